package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 收到消息：新的发送人打开新的会话，消息出现在会话里。 */
public class ReceiveMessageTest {

	@Test
	public void messageFromNewSenderOpensChat() throws Exception {
		Phone.start("13900000011");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000012");
		// 先到一条未知方法的报文和一条缺I头的报文，各自完整：丢掉它们，后面的消息照收
		byte[] bad = "XX sip:1 SIP-C/2.0\r\nI: 1\r\nQ: 1 XX\r\nL: 2\r\n\r\nabM sip:2 SIP-C/2.0\r\nQ: 1 M\r\n\r\n"
				.getBytes("UTF-8");
		ClientConfig.contactCache.onData(bad, bad.length);
		assertEquals("SIP-C/2.0 200 OK", peer.message("13900000011", "你好，Prinofen"));
		String lines = ContactsUi.lines(ContactsUi.waitForChat(StubServers.uriOf("13900000012")));
		assertTrue(lines, lines.indexOf("你好，Prinofen") >= 0);

		// 不带K头的O请求也要应答，不抛异常
		PendingMessage options = new PendingMessage("O", StubServers.sidOf("13900000011"));
		options.addHeader(new NoticeItem(StubServers.uriOf("13900000012")));
		options.addHeader(new LongField(9L));
		options.addHeader(new CSeqHeader(1, "O"));
		ClientConfig.getInstance().onResponse(options);

		// 两个换行各起一行：末行在首行之下两行
		peer.message("13900000011", "一\r\r三");
		final ChatSession chat = ContactsUi.waitForChat(StubServers.uriOf("13900000012"));
		// The earlier message is entry 1, so 2 means the three-line message has been stored.
		assertEquals(Integer.valueOf(2), ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Integer.valueOf(chat.writeIndex);
			}
		}, Integer.valueOf(2)));
		int top = -1;
		int bottom = -1;
		for (int i = 0; i < chat.layoutLines.size(); i++) {
			int[] token = (int[]) chat.layoutLines.elementAt(i);
			if (token[0] != 30 && token[10] == 1) {
				// top keeps the y of the first matching token and bottom that of the last.
				top = top < 0 ? token[4] : top;
				bottom = token[4];
			}
		}
		assertEquals(2 * TextLayout.lineHeight, bottom - top);
	}
}
