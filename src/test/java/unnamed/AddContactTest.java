package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** J16 按手机号加好友、J17 对方同意、J6 好友出现在好友树里，在线状态随对方变化。 */
public class AddContactTest {

	@Test
	public void addedBuddyAcceptsAndShowsPresence() throws Exception {
		Phone.start("13900000021");
		OpenServiceTest.waitForScreen(5);
		Phone.servers.addPhone(0, "13900000022");
		StubServers.grant("13900000022");
		final String uri = StubServers.uriOf("13900000022");
		Peer peer = new Peer("13900000022");
		peer.socket.setSoTimeout(15000);
		MainTabScreen.getInstance().onPointer(0, 3);
		OpenServiceTest.waitForScreen(16);
		MainScreen form = (MainScreen) MainCanvas.getMainPanel();
		((TextInput) form.parent2.children[3]).text = "13900000022";
		form.onPointer(0, 1);
		String[] application = peer.readRequest();
		assertTrue(application[2], application[2].indexOf("AddBuddyApplication") > 0);
		peer.answer(application);
		assertEquals("SIP-C/2.0 200 OK", peer.send("S prinofen.com.cn", "N: HandleContactRequest\r\nQ: 1 S",
				"<args><contacts><buddies><buddy uri=\"" + StubServers.uriOf("13900000021")
						+ "\" result=\"1\" buddy-lists=\"1\"/></buddies></contacts></args>"));
		assertEquals(400, waitFor(new Callable() {
			public Object call() {
				Contact c = ContactTree.getInstance().getContact(uri);
				return new Integer(c == null ? -1 : c.getPresenceTier());
			}
		}, new Integer(400)));
		peer.socket.close();
		assertEquals(0, waitFor(new Callable() {
			public Object call() {
				return new Integer(ContactTree.getInstance().getContact(uri).getPresenceTier());
			}
		}, new Integer(0)));
	}

	/** 等到值等于期望值（至多10秒），返回最后的值。 */
	static int waitFor(Callable value, Object expected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(value.call()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return ((Integer) value.call()).intValue();
	}
}
