/*
 * Sets up the offline case without the MIDlet. The user first logs in as a raw Peer, adds a buddy
 * that accepts, and closes its socket. Once the server reports it offline, the buddy sends a
 * message. When the server holds that message as offline, the MIDlet starts on the same stub
 * servers, and the text must appear in the buddy's chat.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 离线消息：用户不在线时好友发来的消息，登录后由GetOfflineMessages取回，在好友的会话里显示。 */
public class OfflineMessageTest {

	@Test
	public void messageSentWhileOfflineIsShownAfterLogin() throws Exception {
		Phone.servers = StubServers.startLocal(new String[] { "13900000041" });
		StubServers.grant("13900000041");
		// 用户先在别处登录，加了一位好友，然后下线
		Peer self = new Peer("13900000041");
		Peer buddy = Peer.login("13900000042");
		self.send("S prinofen.com.cn", "N: AddBuddy\r\nQ: 1 S", "<args><contacts><buddies><buddy uri=\""
				+ StubServers.uriOf("13900000042") + "\" buddy-lists=\"\"/></buddies></contacts></args>");
		buddy.acceptBuddy("13900000041");
		self.socket.close();
		// The server notices the closed socket on its own schedule. Sending before it marks the
		// user offline would not exercise the offline path.
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(StubServers.isOnline("13900000041"));
			}
		}, Boolean.FALSE);
		buddy.message("13900000041", "你不在时发的");
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(StubServers.offlineMessagesOf("13900000041").isEmpty());
			}
		}, Boolean.FALSE);
		// startMidlet is used instead of Phone.start so the running servers and the stored message
		// are kept.
		Phone.startMidlet("13900000041", Phone.servers.gatewayPort("13900000041"));
		Phone.waitForPanel(MainTabScreen.class);
		String lines = ContactsUi.lines(ContactsUi.waitForChat(StubServers.uriOf("13900000042")));
		assertTrue(buddy.sid + lines, lines.indexOf("你不在时发的") >= 0);
	}
}
