package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** J12 收到消息：新的发送人打开新的会话，消息出现在会话里。 */
public class ReceiveMessageTest {

	@Test
	public void messageFromNewSenderOpensChat() throws Exception {
		Phone.start("13900000011");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000012");
		assertEquals("SIP-C/2.0 200 OK", peer.message("13900000011", "你好，Prinofen"));
		String lines = ContactsUi.lines(ContactsUi.waitForChat(StubServers.uriOf("13900000012")));
		assertTrue(lines, lines.indexOf("你好，Prinofen") >= 0);
		// 两个换行各起一行：末行在首行之下两行
		peer.message("13900000011", "一\r\r三");
		final ChatSession chat = ContactsUi.waitForChat(StubServers.uriOf("13900000012"));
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
				top = top < 0 ? token[4] : top;
				bottom = token[4];
			}
		}
		assertEquals(2 * TextLayout.lineHeight, bottom - top);
	}
}
