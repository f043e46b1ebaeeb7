/*
 * Builds a temporary group from the contact picker (screen 15), invites a third buddy later, and
 * checks the join lines, the delivery of one committed line to all three peers, and the leave
 * lines. Two peers are befriended before the first picker opens and the third only before the
 * second picker. Because every row is ticked, each picker invites exactly the buddies intended.
 * Leaving is checked three ways: a peer's socket closing, a group notify where UserLeft follows
 * another event type, and a type-915 InviteMessage that lists two leaving members.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import stubs.StubServers;

/** 多人聊天：从好友树选两位好友建立临时群，再邀请第三位，他们进入，消息发给群里每个人，有人离开时显示。 */
public class GroupChatTest {

	@Test
	public void buddiesJoinGetTheLineAndOneLeaves() throws Exception {
		Phone.start("13900000023");
		Phone.waitForPanel(MainTabScreen.class);
		Peer[] peers = new Peer[3];
		for (int i = 0; i < 3; i++) {
			// The last digit of each peer's number runs 4, 5, 6, which matches the user0024 to
			// user0026 display names asserted below.
			peers[i] = Peer.login("1390000002" + (4 + i));
		}
		peers[0].befriend("13900000023", "13900000024");
		peers[1].befriend("13900000023", "13900000025");
		MainTabScreen.getInstance().onPointer(0, 1);
		assertEquals(15, OpenServiceTest.waitForScreen(15));
		MainScreen picker = (MainScreen) MainCanvas.getMainPanel();
		// 选中第二行后筛选到只剩一人，再按确认键：勾选的是剩下的那一人
		ContactList list = (ContactList) picker.contentPanel;
		// Row 1 is selected before the filter leaves one row. The select key must then act on that
		// remaining row, not on the old index.
		list.select(1, false);
		list.filter("0025");
		list.handleKeyPress(ChatUiConfig.selectKeyCode);
		assertEquals("user0025", ((Contact) list.getSelectedContacts().elementAt(0)).getDisplayName());
		// 文字栏比"..."还窄时，长名字照样能画
		ContactList narrow = new ContactList();
		narrow.setBounds(0, 0, 8, 40);
		narrow.setContacts(list.contacts);
		narrow.layoutVertically();
		narrow.paint(Image.createImage(240, 320).getGraphics());
		// Every row is ticked and onPointer(0, 2) sends an invite to each. Each peer must answer
		// its invite with 200 before its join line appears.
		Arrays.fill(((ContactList) picker.contentPanel).checked, true);
		picker.onPointer(0, 2);
		for (int i = 0; i < 2; i++) {
			peers[i].answer(peers[i].readUntil("I "));
		}
		assertTrue(VoiceChatTest.waitForLine("user0025" + ContactsUi.text("COMPONENT_TEXT.UI_JINRUHUIHUA")));
		peers[2].befriend("13900000023", "13900000026");
		MainTabScreen.getInstance().onPointer(0, 2);
		assertEquals(15, OpenServiceTest.waitForScreen(15));
		picker = (MainScreen) MainCanvas.getMainPanel();
		Arrays.fill(((ContactList) picker.contentPanel).checked, true);
		picker.onPointer(0, 2);
		peers[2].answer(peers[2].readUntil("I "));
		assertTrue(VoiceChatTest.waitForLine("user0026" + ContactsUi.text("COMPONENT_TEXT.UI_JINRUHUIHUA")));
		InputField field = (InputField) MainTabScreen.getInstance().tabs[2].children[1];
		field.text = "大家好";
		field.commit();
		assertEquals("大家好", peers[0].readUntil("M ")[2]);
		assertEquals("大家好", peers[1].readUntil("M ")[2]);
		assertEquals("大家好", peers[2].readUntil("M ")[2]);
		// Closing the second peer's socket is what makes it leave, so user0025 must then appear
		// with the leave text.
		peers[1].socket.close();
		assertTrue(VoiceChatTest.waitForLine("user0025" + ContactsUi.text("COMPONENT_TEXT.UI_LIKAIHUIHUA")));

		// 群通知里前面是别的类型的事件，其后的离开照样显示
		PendingMessage notify = new PendingMessage("N", StubServers.sidOf("13900000023"));
		notify.addHeader(new NotifyHeader("group"));
		notify.addHeader(new LongField(ConversationPanel.getInstance().getCurrent().id));
		notify.addHeader(new CSeqHeader(5, "N"));
		notify.body = "<events><event type=\"UserMuted\"><member uri=\"" + StubServers.uriOf("13900000026")
				+ "\"/></event><event type=\"UserLeft\"><member uri=\"" + StubServers.uriOf("13900000024") + "\"/></event></events>";
		ClientConfig.getInstance().onResponse(notify);
		assertTrue(VoiceChatTest.waitForLine("user0024" + ContactsUi.text("COMPONENT_TEXT.UI_LIKAIHUIHUA")));

		// 一条通知带两个离开的成员，只剩自己：后一个的离开也显示
		ChatSession chat = ConversationPanel.getInstance().getCurrent();
		// The message is built by hand: state 200, type 915, the current session's id and uri, the
		// client's own uri as the only attachment, and two extras. Each extra holds the flag
		// "false" and a leaving member's uri. The second member's leave line is the one awaited.
		InviteMessage leave = new InviteMessage();
		leave.state = 200;
		leave.msgType = 915;
		leave.callId = chat.id;
		leave.userId = chat.uri;
		leave.attachments = new Vector();
		leave.attachments.addElement(ClientConfig.selfUri);
		leave.extras = new Vector();
		leave.extras.addElement(new String[] { "false", StubServers.uriOf("13900000024") });
		leave.extras.addElement(new String[] { "false", StubServers.uriOf("13900000026") });
		UIDataManager.getInstance().handleMessage(leave);
		assertTrue(VoiceChatTest.waitForLine("user0026" + ContactsUi.text("COMPONENT_TEXT.UI_LIKAIHUIHUA")));
	}
}
