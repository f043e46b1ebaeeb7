/*
 * Locating with a key that matches nobody must raise the LOCATE_ONLY_ONE alert. After going back
 * to screen 5 and selecting Friends, locating by part of the number must make the added contact
 * the selected buddy. addByNumber and locate are also used by other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 查找（定位）联系人：找到的联系人被选中；谁也不匹配的关键字不会出错。先按号码加一个手机好友（522转手机好友）。 */
public class LocateContactTest {

	@Test
	public void locateFocusesTheMatchAndSurvivesNoMatch() throws Exception {
		Phone.start("13900000027");
		OpenServiceTest.waitForScreen(5);
		addByNumber("13900000099");
		ContactsUi.popup("tel:13900000099", 6);
		MainCanvas.clearOverlayPanel();
		// The stub server stores the buddy entry as its uri followed by " 1".
		assertTrue(StubServers.buddiesOf("13900000027").contains("tel:13900000099 1"));
		locate("zzz");
		ContactsUi.assertAlert(ContactsUi.text("ALERT_TEXT.LOCATE_ONLY_ONE"));
		((MainScreen) MainCanvas.getMainPanel()).onPointer(0, 0);
		OpenServiceTest.waitForScreen(5);
		ContactsUi.select("Friends");
		locate("0099");
		assertEquals("tel:13900000099", MainTabScreen.getSelectedBuddy().userId);
	}

	/** 在加好友页按手机号加人（号码不是用户时服务器回522，改加手机好友）。 */
	static void addByNumber(String number) throws Exception {
		// Menu item 3 opens the add-buddy form (screen 16), and the number goes into child 3 of
		// its content panel.
		MainTabScreen.getInstance().onPointer(0, 3);
		OpenServiceTest.waitForScreen(16);
		MainScreen form = (MainScreen) MainCanvas.getMainPanel();
		((TextInput) form.contentPanel.children[3]).text = number;
		form.onPointer(0, 1);
	}

	/**
	 * Waits for screen 5 and opens locate with item 9, then waits for screen 15. The key is typed
	 * into child 1 of the screen itself, not of its content panel, and onPointer(0, 3) submits it.
	 */
	static void locate(String key) throws Exception {
		OpenServiceTest.waitForScreen(5);
		MainTabScreen.getInstance().onPointer(0, 9);
		OpenServiceTest.waitForScreen(15);
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		((TextInput) screen.children[1]).text = key;
		screen.onPointer(0, 3);
	}
}
