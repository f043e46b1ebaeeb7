/*
 * A raw Peer logs the same number in again. The first client must then reach screen 4 with its
 * message sender stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 同一号码在第二个客户端登录：服务器的registration事件结束第一个客户端的登录。 */
public class LoggedInElsewhereTest {

	@Test
	public void secondLoginEndsTheFirst() throws Exception {
		String number = "13900000003";
		Phone.start(number);
		Phone.waitForPanel(MainTabScreen.class);
		Peer second = new Peer(number);
		assertEquals(4, OpenServiceTest.waitForScreen(4));
		assertTrue(MessageSender.stopped);
		second.socket.close();
	}
}
