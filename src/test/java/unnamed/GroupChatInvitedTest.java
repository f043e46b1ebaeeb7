/*
 * Plays the invited side of a temporary group chat. A befriended peer sends CreateTemporaryGroup
 * naming the client and a second peer, using the current time as the group's call id. After the
 * second peer answers its invite, the client must show both members entering and the inviter's
 * text. A line committed in the client's input field must then reach both peers. Finally the
 * second peer is taken out of the tree, and starting voice chat must still send it an invite
 * carrying "m=ivr".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 多人聊天的被邀请方：好友建临时群邀请它和另一人，它看到群聊、进入的人和邀请方的话，它说的话发到每个人。 */
public class GroupChatInvitedTest {

	@Test
	public void invitedMemberGetsTheGroupChat() throws Exception {
		Phone.start("13900000053");
		Phone.waitForPanel(MainTabScreen.class);
		Peer inviter = Peer.login("13900000054");
		Peer other = Peer.login("13900000055");
		inviter.befriend("13900000053", "13900000054");
		long group = System.currentTimeMillis();
		inviter.send(group, "S prinofen.com.cn", "N: CreateTemporaryGroup\r\nQ: 1 S", "<args><participants><participant uri=\""
				+ StubServers.uriOf("13900000053") + "\"/><participant uri=\"" + StubServers.uriOf("13900000055")
				+ "\"/></participants></args>");
		other.answer(other.readUntil("I "));
		String entered = ContactsUi.text("COMPONENT_TEXT.UI_JINRUHUIHUA");
		assertTrue(VoiceChatTest.waitForLine("user0054" + entered));
		assertTrue(VoiceChatTest.waitForLine("user0055" + entered));
		inviter.send(group, "M prinofen.com.cn", "Q: 2 M\r\nC: text/plain", "欢迎");
		assertTrue(VoiceChatTest.waitForLine("欢迎"));
		InputField field = (InputField) MainTabScreen.getInstance().tabs[2].children[1];
		field.text = "大家好";
		field.commit();
		assertEquals("大家好", inviter.readUntil("M ")[2]);
		// The first M the second peer reads is skipped; only the next one is expected to carry the
		// client's line.
		other.readUntil("M ");
		assertEquals("大家好", other.readUntil("M ")[2]);
		// 群里有不在联系人列表中的人（删去other）时，也能和成员语音聊天
		Contact stranger = ContactsUi.waitForContact(StubServers.uriOf("13900000055"));
		ContactTree.getInstance().setMember(stranger, (byte) -1, false);
		MainTabScreen.getInstance().onPointer(0, 5);
		assertTrue(other.readUntil("I ")[2].indexOf("m=ivr") >= 0);
		// 语音聊天的会话（没有对方uri）开着时，按uri找会话照常
		assertNull(ConversationPanel.findConversation(StubServers.uriOf("13900000054")));
	}
}
