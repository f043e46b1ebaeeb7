package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 从好友树向在线好友发起会话：第一句触发邀请，对方接受后确认并在会话里发出；对方离线后作离线消息。 */
public class StartChatTest {

	@Test
	public void firstLineInvitesThenGoesInTheSession() throws Exception {
		Phone.start("13900000015");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000016");
		Contact buddy = peer.befriend("13900000015", "13900000016");
		// 选中好友时改为没有选中的联系人，树页菜单照常
		ContactsUi.select(buddy.userId);
		MainTabScreen.getInstance().onSelectionChanged(null);
		assertSame(MainTabScreen.menuCommands[1], MainTabScreen.getInstance().actionCodes);
		MainTabScreen.getInstance().onPointer(0, 10);
		InputField field = (InputField) MainTabScreen.getInstance().tabs[2].children[1];
		field.text = "你好";
		field.commit();
		// The first line only triggers the invite. The text follows after the answer and the A
		// acknowledgement.
		String[] invite = peer.readUntil("I ");
		peer.answer(invite);
		assertEquals("A ", peer.readUntil("A ")[0].substring(0, 2));
		assertEquals("你好", peer.readUntil("M ")[2]);
		// Once the peer's connection drops, the chat counts as closed and the next line goes to
		// the offline store.
		peer.socket.close();
		final ChatSession chat = ConversationPanel.findConversation(buddy.userId);
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(chat.closed);
			}
		}, Boolean.TRUE);
		field.text = "你下线了";
		field.commit();
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(StubServers.offlineMessagesOf("13900000016").isEmpty());
			}
		}, Boolean.FALSE);
		assertEquals("你下线了", StubServers.offlineMessagesOf("13900000016").get(0).text);

		// 对方拒绝邀请：会话随即关闭
		ContactsUi.toTreeTab();
		Peer other = Peer.login("13900000017");
		Contact second = other.befriend("13900000015", "13900000017");
		MainTabScreen.getInstance().onPointer(0, 10);
		field = (InputField) MainTabScreen.getInstance().tabs[2].children[1];
		field.text = "在吗";
		field.commit();
		// The second friend refuses with 603, and the phone must close that chat.
		other.reply(other.readUntil("I "), "603 Decline");
		final ChatSession declined = ConversationPanel.findConversation(second.userId);
		assertEquals(Boolean.TRUE, ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(declined.closed);
			}
		}, Boolean.TRUE));
	}
}
