package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J27 恢复隐藏的会话：列表里是隐藏的会话，选中的那个被恢复。 */
public class RestoreHiddenChatTest {

	@Test
	public void chosenHiddenChatIsRestored() throws Exception {
		Phone.start("13900000028");
		OpenServiceTest.waitForScreen(5);
		ChatSession[] chats = new ChatSession[9];
		for (int i = 0; i < chats.length; i++) {
			// 与离线联系人的会话，如同MainScreen.startChat所建；第8、9个被隐藏
			UIDataManager.ensureMainScreen((byte) 1);
			chats[i] = UIDataManager.createSession(ClientConfig.selfUri, "sip:20000000" + i + "@prinofen.com.cn;p=1");
			chats[i].closed = true;
			ConversationPanel.scrollToPrevious().addConversation(chats[i]);
			Thread.sleep(300);	// 每个会话发两个请求；发送队列满（10个）时send会一直阻塞
		}
		MainTabScreen.getInstance().onPointer(0, 0);
		for (int i = 0; i < 9 && MainTabScreen.getInstance().currentTab != 1; i++) {
			MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		}
		MainTabScreen.getInstance().onPointer(0, 7);
		assertEquals(59, OpenServiceTest.waitForScreen(59));
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		assertEquals(4, screen.parent2.childCount);
		assertEquals(chats[8].getTitle(), ((CheckBoxItem) screen.parent2.children[3]).text);
		((CheckBoxItem) screen.parent2.children[2]).checked = false;
		((CheckBoxItem) screen.parent2.children[3]).checked = true;
		screen.onPointer(0, 1);
		assertTrue(ConversationPanel.scrollToPrevious().conversations.contains(chats[8]));
		assertEquals(chats[7], ConversationPanel.scrollToPrevious().hiddenConversations.elementAt(0));
	}
}
