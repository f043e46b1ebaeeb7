package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J1 离线消息：用户不在线时好友发来的消息，登录后由GetOfflineMessages取回，在好友的会话里显示。 */
public class OfflineMessageTest {

	@Test
	public void messageSentWhileOfflineIsShownAfterLogin() throws Exception {
		Phone.servers = StubServers.startLocal(new String[] { "13900000041" });
		StubServers.grant("13900000041");
		String uri = StubServers.uriOf("13900000041");
		// 用户先在别处登录，加了一位好友，然后下线
		Peer self = new Peer("13900000041");
		Peer buddy = Peer.login("13900000042");
		self.send("S prinofen.com.cn", "N: AddBuddy\r\nQ: 1 S", "<args><contacts><buddies><buddy uri=\""
				+ StubServers.uriOf("13900000042") + "\" buddy-lists=\"\"/></buddies></contacts></args>");
		buddy.acceptBuddy("13900000041");
		self.socket.close();
		for (long end = System.currentTimeMillis() + 5000; StubServers.isOnline("13900000041") && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		buddy.send("M " + uri, "Q: 1 M\r\nT: " + uri + "\r\nC: text/plain", "你不在时发的");
		for (long end = System.currentTimeMillis() + 5000; StubServers.offlineMessagesOf("13900000041").isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		Phone.startMidlet("13900000041", Phone.servers.gatewayPort("13900000041"));
		Phone.waitForPanel(MainTabScreen.class);
		String lines = ContactsUi.lines(ContactsUi.waitForChat(StubServers.uriOf("13900000042")));
		assertTrue(buddy.sid + lines, lines.indexOf("你不在时发的") >= 0);
	}
}
