/*
 * Runs an add-buddy round trip with a second logged-in peer. The peer reads and answers the
 * application, then sends a request reporting result 1 for the local user; the test polls the tree
 * until relation status is 1 and presence tier is 400. Closing the peer's socket must bring the
 * tier back to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 按手机号加好友、对方同意、好友出现在好友树里，在线状态随对方变化。 */
public class AddContactTest {

	@Test
	public void addedBuddyAcceptsAndShowsPresence() throws Exception {
		Phone.start("13900000021");
		OpenServiceTest.waitForScreen(5);
		Peer peer = Peer.login("13900000022");
		final String uri = StubServers.uriOf("13900000022");
		LocateContactTest.addByNumber("13900000022");
		ContactsUi.popup(uri, 4);	// 对方尚未同意
		MainCanvas.clearOverlayPanel();
		String[] application = peer.readMessage();
		assertTrue(application[2], application[2].indexOf("AddBuddyApplication") > 0);
		peer.answer(application);
		// The reply line must be 200 OK before any polling starts.
		assertEquals("SIP-C/2.0 200 OK", peer.send("S prinofen.com.cn", "N: HandleContactRequest\r\nQ: 1 S",
				"<args><contacts><buddies><buddy uri=\"" + StubServers.uriOf("13900000021")
						+ "\" result=\"1\" buddy-lists=\"1\"/></buddies></contacts></args>"));
		assertEquals(new Integer(1), ContactsUi.waitFor(new Callable() {
			public Object call() {
				return new Integer(ContactTree.getInstance().getContact(uri).relationStatus);
			}
		}, new Integer(1)));
		Callable presence = new Callable() {
			public Object call() {
				return new Integer(ContactTree.getInstance().getContact(uri).getPresenceTier());
			}
		};
		assertEquals(new Integer(400), ContactsUi.waitFor(presence, new Integer(400)));
		ContactsUi.popup(uri, 0);	// 已是好友
		MainCanvas.clearOverlayPanel();
		// Dropping the peer's connection is what the last wait expects to take the presence tier
		// down to 0.
		peer.socket.close();
		assertEquals(new Integer(0), ContactsUi.waitFor(presence, new Integer(0)));
	}
}
