package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 隐藏与恢复会话：八个人先后发来消息，前七个会话打开，第八个被隐藏；关掉一个后从菜单恢复它。 */
public class RestoreHiddenChatTest {

	@Test
	public void eighthChatIsHiddenAndRestored() throws Exception {
		Phone.start("13900000028");
		Phone.waitForPanel(MainTabScreen.class);
		Peer[] peers = new Peer[8];
		for (int i = 0; i < peers.length; i++) {
			// Peers are 13900000100 to 13900000107. Concatenation keeps this valid only while i is
			// one digit.
			peers[i] = Peer.login("1390000010" + i);
			assertEquals("SIP-C/2.0 200 OK", peers[i].message("13900000028", "hello number " + i));
			// Only seven chats open. The eighth sender, i = 7, gets the hide alert instead.
			if (i < 7) {
				String lines = ContactsUi.lines(ContactsUi.waitForChat(StubServers.uriOf("1390000010" + i)));
				assertTrue(lines, lines.indexOf("hello number " + i) >= 0);
			}
		}
		// The alert text starts with the hidden sender's sid.
		ContactsUi.assertAlert(peers[7].sid + ContactsUi.text("ALERT_TEXT.UI_HIDE_CHAT_ALERT"));
		assertEquals(Integer.valueOf(1), ContactsUi.waitFor(new Callable() {	// 提示先弹出，会话随后才进后台列表
			public Object call() {
				Vector list = ConversationPanel.getInstance().hiddenConversations;
				return Integer.valueOf(list == null ? 0 : list.size());
			}
		}, Integer.valueOf(1)));
		final ChatSession hidden = (ChatSession) ConversationPanel.getInstance().hiddenConversations.elementAt(0);
		assertEquals("user0107", ContactsUi.waitFor(new Callable() {	// 昵称到了以后再打开菜单，列表里的标题才不会变
			public Object call() {
				return hidden.getTitle();
			}
		}, "user0107"));
		MainTabScreen.getInstance().onPointer(0, 0);	// 关掉当前的会话
		ContactsUi.toTreeTab();
		MainTabScreen.getInstance().onPointer(0, 7);
		assertEquals(59, OpenServiceTest.waitForScreen(59));
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		// There are three rows, and the single hidden chat is at index 2.
		assertEquals(3, screen.contentPanel.childCount);
		assertEquals(hidden.getTitle(), ((CheckBoxItem) screen.contentPanel.children[2]).text);
		((CheckBoxItem) screen.contentPanel.children[2]).checked = true;
		screen.onPointer(0, 1);
		// Restoring puts the same session object back among the open conversations.
		assertTrue(ConversationPanel.getInstance().conversations.contains(hidden));
		String lines = ContactsUi.lines(hidden);
		assertTrue(lines, lines.indexOf("hello number 7") >= 0);
	}
}
