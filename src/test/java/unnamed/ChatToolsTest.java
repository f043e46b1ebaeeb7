package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J13 会话工具：表情选择插入表情文字，查看成员，关闭会话（对方收到BYE）。 */
public class ChatToolsTest {

	@Test
	public void emoticonMembersAndClose() throws Exception {
		Phone.start("13900000017");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000018");
		peer.message("13900000017", "在吗");
		MainTabScreen main = MainTabScreen.getInstance();
		ContactsUi.waitForChat(StubServers.uriOf("13900000018"));
		assertEquals(Integer.valueOf(2), ContactsUi.waitForChatTab());
		main.onPointer(0, 1);
		MainCanvas.instance.keyPressed(ChatUiConfig.selectKeyCode);
		InputField field = (InputField) main.tabs[2].children[1];
		assertEquals(ChatUiConfig.emoticonAliases[0][0], field.text);
		field.commit();
		assertEquals(ChatUiConfig.emoticonAliases[0][0], peer.readUntil("M ")[2]);
		main.onPointer(0, 3);
		String members = ContactsUi.alertText();
		assertTrue(members, members.indexOf("user0018") >= 0);
		main.onPointer(0, 0);
		assertEquals("B ", peer.readUntil("B ")[0].substring(0, 2));
		assertNull(ConversationPanel.scrollToPrevious().scrollToNext());
		// 没有当前会话时，会话页的菜单只有关闭
		main.handleSwitch((byte) 4);
		assertSame(MainTabScreen.menuCommands[6], main.actionCodes);
	}
}
