/*
 * A messaging peer opens a session. Pressing select on the first chat tool must insert the first
 * emoticon alias, and committing must send it to the peer as an M request. Taps on the picker grid
 * check which cell gets selected. The members alert must list the peer, closing must send BYE, and
 * with no current session the menu falls back to menuCommands[6].
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import stubs.StubServers;

/** 会话工具：表情选择插入表情文字，查看成员，关闭会话（对方收到BYE）。 */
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
		// 点中的是画出的那一格（每格22像素）；第52格之后的点不动选择
		main.onPointer(0, 1);
		// The assertion on alias 48 implies seven cells per row: column 6 of row 6 is cell 48. The
		// next tap, column 5 of row 7, is cell 54 and must leave 48 selected.
		tap(ChatUiConfig.marginX + 6 * 22 + 11, ChatUiConfig.marginY + 6 * 22 + 11);
		tap(ChatUiConfig.marginX + 5 * 22 + 11, ChatUiConfig.marginY + 7 * 22 + 11);
		MainCanvas.getOverlayPanel().paint(Image.createImage(240, 320).getGraphics());
		MainCanvas.instance.keyPressed(ChatUiConfig.selectKeyCode);
		assertEquals(ChatUiConfig.emoticonAliases[48][0], field.text);
		// 以换行开头的提示文字照常画出
		new EmotionPicker((byte) 1, "\n" + ContactsUi.text("ALERT_TEXT.UI_QDYTCCXM"), null, 0)
				.paint(Image.createImage(240, 320).getGraphics());
		main.onPointer(0, 3);
		String members = ContactsUi.alertText();
		assertTrue(members, members.indexOf("user0018") >= 0);
		main.onPointer(0, 0);
		assertEquals("B ", peer.readUntil("B ")[0].substring(0, 2));
		assertNull(ConversationPanel.getInstance().getCurrent());
		// 没有当前会话时，会话页的菜单只有关闭
		main.handleSwitch((byte) 4);
		assertSame(MainTabScreen.menuCommands[6], main.actionCodes);
	}

	private static void tap(int x, int y) {
		MainCanvas.instance.pointerPressed(x, y);
		MainCanvas.instance.pointerReleased(x, y);
	}
}
