/*
 * Drives contact deletion end to end. A contact is added by number, and popup item 30 leads to
 * screen 44. Confirming there must remove the contact both from the client's tree and from the
 * stub server's buddy list for this number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 删除联系人：确认后联系人从服务器和好友树里消失。 */
public class DeleteContactTest {

	@Test
	public void deletedContactLeavesTheTree() throws Exception {
		Phone.start("13900000032");
		OpenServiceTest.waitForScreen(5);
		LocateContactTest.addByNumber("13900000097");
		ContactsUi.popup("tel:13900000097", 6).onPointer(0, 30);
		assertEquals(44, OpenServiceTest.waitForScreen(44));
		((MainScreen) MainCanvas.getMainPanel()).onPointer(0, 1);
		// The tree changes only after the server answers, so the lookup is polled until it returns
		// null instead of being asserted at once.
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(ContactTree.getInstance().getContact("tel:13900000097") == null);
			}
		}, Boolean.TRUE);
		assertNull(ContactTree.getInstance().getContact("tel:13900000097"));
		assertEquals(0, StubServers.buddiesOf("13900000032").size());
	}
}
