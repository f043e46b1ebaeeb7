/*
 * After a mobile buddy is added, menu action 28 on it must switch its popup menu to row 2. On
 * screen 32 the test checks that the first check box shows the number, ticks it and confirms. The
 * contact's menu must then be back at row 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 黑名单：从联系人菜单加入黑名单，再在黑名单管理页里解除。 */
public class BlacklistTest {

	@Test
	public void blockThenRemoveFromBlacklist() throws Exception {
		Phone.start("13900000031");
		OpenServiceTest.waitForScreen(5);
		LocateContactTest.addByNumber("13900000098");
		ContactsUi.popup("tel:13900000098", 6).onPointer(0, 28);
		ContactsUi.popup("tel:13900000098", 2);	// 已在黑名单里
		MainCanvas.clearOverlayPanel();
		MainTabScreen.getInstance().onPointer(0, 4);
		assertEquals(32, OpenServiceTest.waitForScreen(32));
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		assertEquals("13900000098", ((CheckBox) screen.contentPanel.children[0]).text);
		((CheckBox) screen.contentPanel.children[0]).checked = true;
		screen.onPointer(0, 1);
		OpenServiceTest.waitForScreen(5);
		ContactsUi.popup("tel:13900000098", 6);
	}
}
