/*
 * Adds a contact, creates a second group, and moves the contact with popup item 31 and screen 20.
 * It then polls until the contact's group reads the new group's name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** 把联系人移到另一个组。 */
public class MoveContactTest {

	@Test
	public void contactMovesToTheChosenGroup() throws Exception {
		Phone.start("13900000034");
		OpenServiceTest.waitForScreen(5);
		LocateContactTest.addByNumber("13900000095");
		ContactsUi.select("Friends");
		GroupTest.groupAction(0, "同学");
		assertEquals("Friends|同学|", GroupTest.waitForGroups("Friends|同学|"));
		ContactsUi.popup("tel:13900000095", 6).onPointer(0, 31);
		assertEquals(20, OpenServiceTest.waitForScreen(20));
		((MainScreen) MainCanvas.getMainPanel()).onPointer(0, 1);
		assertEquals("同学", ContactsUi.waitFor(new Callable() {
			public Object call() {
				return ContactsUi.groupOf("tel:13900000095");
			}
		}, "同学"));
	}
}
