package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J17 回答别人的加好友请求：同意后对方成为好友。 */
public class AnswerAddRequestTest {

	@Test
	public void acceptedApplicantBecomesBuddy() throws Exception {
		Phone.start("13900000023");
		OpenServiceTest.waitForScreen(5);
		Peer peer = Peer.login("13900000024");
		assertEquals("SIP-C/2.0 200 OK", peer.send("S prinofen.com.cn", "N: AddBuddy\r\nQ: 1 S", "<args><contacts><buddies><buddy uri=\""
				+ StubServers.uriOf("13900000023") + "\" desc=\"我是老王\"/></buddies></contacts></args>"));
		assertEquals(17, OpenServiceTest.waitForScreen(17));
		((MainScreen) MainCanvas.getMainPanel()).onPointer(0, 1);
		String[] event = peer.readRequest();
		assertTrue(event[2], event[2].indexOf("relation-status=\"1\"") > 0);
		assertTrue(StubServers.buddiesOf("13900000023").contains(StubServers.uriOf("13900000024") + " 1"));
	}
}
