package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 发消息：回复对方发起的会话，消息在会话里发出，到达对方。 */
public class SendMessageTest {

	@Test
	public void replyGoesOutInTheSession() throws Exception {
		Phone.start("13900000013");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000014");
		peer.message("13900000013", "在吗");
		final ChatSession chat = ContactsUi.waitForChat(StubServers.uriOf("13900000014"));
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(chat.writeIndex == 0);
			}
		}, Boolean.FALSE);
		// 界面线程打开新会话时会把会话里存的输入恢复到输入框，等它做完再输入
		Thread.sleep(500);
		// The chat is made current directly, so the commit goes to it whatever tab is shown.
		ConversationPanel.getInstance().current = chat;
		InputField field = (InputField) MainTabScreen.getInstance().tabs[2].children[1];
		field.text = "在，你好";
		field.commit();
		String[] message = peer.readMessage();
		// readMessage gives the start line at index 0 and the body at index 2.
		assertEquals("M ", message[0].substring(0, 2));
		assertEquals("在，你好", message[2]);
		// 写线程拿到锁之前排上11条（第11条时队列已满）：都发出去，次序不变
		final MessageSender sender = MessageSender.getInstance();
		new Thread() {
			public void run() {
				synchronized (sender) {
					for (int i = 1; i <= 11; i++) {
						sender.send(SipRequestBuilder.createMessageWithHistoryRequest(ClientConfig.localUri,
								ClientConfig.localAddress, StubServers.uriOf("13900000014"), 900, i, "第" + i + "条"));
					}
				}
			}
		}.start();
		for (int i = 1; i <= 11; i++) {
			// Each message is checked in turn, so a reordered or dropped one fails here.
			assertEquals("第" + i + "条", peer.readUntil("M ")[2]);
		}

		// 历史里只有刚发的一条：按下键先取回它
		field.handleKeyPress(ChatUiConfig.downKeyCode);
		assertEquals("在，你好", field.text);
		// 发送线程已停时发送失败：提示出错，输入留着
		sender.shutdown();
		synchronized (sender) {
			// This wakes a sender thread waiting on this monitor so it can see the shutdown and
			// end.
			sender.notifyAll();
		}
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(MessageSender.getInstance() == null);
			}
		}, Boolean.TRUE);
		field.text = "再见";
		field.commit();
		// The alert wraps the unsent text between the two TIMEOUT texts.
		ContactsUi.assertAlert(ContactsUi.text("SERVER_TEXT.SYS_MSG_TIMEOUT1") + "再见" + ContactsUi.text("SERVER_TEXT.SYS_MSG_TIMEOUT2"));
		assertEquals("再见", field.text);
	}
}
