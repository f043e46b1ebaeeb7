/*
 * A peer who messages the local user becomes a chat friend. Action 14 from that contact's menu,
 * followed by the matching choice on the tab screen, must open screen 33; confirming it must send
 * the peer an AddBuddyApplication.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 把聊天好友加为好友：选组的页面由自己的处理过程接手，发出加好友请求。 */
public class ChatFriendToBuddyTest {

	@Test
	public void chatFriendIsAskedToBecomeBuddy() throws Exception {
		Phone.start("13900000029");
		OpenServiceTest.waitForScreen(5);
		Peer peer = chatFriend("13900000030", "13900000029");
		String uri = StringUtil.parseUri(StubServers.uriOf("13900000030"));
		ContactsUi.popup(uri, 1).onPointer(0, 14);
		MainTabScreen.getInstance().onItemChosen(1, 14);
		assertEquals(33, OpenServiceTest.waitForScreen(33));
		((MainScreen) MainCanvas.getMainPanel()).onPointer(0, 1);
		String[] application = peer.readMessage();	// 先是关闭会话的B
		// Up to three more messages are read, because other requests can reach the peer before the
		// application.
		for (int i = 0; i < 3 && application[2].indexOf("AddBuddyApplication") < 0; i++) {
			application = peer.readMessage();
		}
		assertTrue(application[2], application[2].indexOf("AddBuddyApplication") > 0);
	}

	/** 新用户number给本机用户me发一条消息，成为聊天好友；关掉打开的会话，回到好友树。 */
	static Peer chatFriend(String number, String me) throws Exception {
		Peer peer = Peer.login(number);
		peer.message(me, "你好");
		// The contact tree is keyed by the uri without its parameters, hence parseUri.
		ContactsUi.waitForContact(StringUtil.parseUri(StubServers.uriOf(number)));
		ContactsUi.waitForChatTab();
		MainTabScreen.getInstance().onPointer(0, 0);
		return peer;
	}
}
