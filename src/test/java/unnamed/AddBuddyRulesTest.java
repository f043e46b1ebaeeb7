/*
 * The account first adds a mobile buddy, so the last case has an existing buddy to collide with.
 * refused opens the add-buddy form from the main tabs, sets its choice and text fields directly,
 * confirms, and waits for the alert.
 */
package unnamed;

import org.junit.Test;

/** 加好友时号码的检查：飞信号长度、自己的号码、号段、非数字；已是好友时服务器回521。 */
public class AddBuddyRulesTest {

	@Test
	public void badNumbersAreRefusedWithTheirAlerts() throws Exception {
		Phone.start("13900000037");
		OpenServiceTest.waitForScreen(5);
		LocateContactTest.addByNumber("13900000094");
		ContactsUi.waitForContact("tel:13900000094");
		refused(0, "123", "ALERT_TEXT.UI_SID_ERROR");
		refused(1, "13900000037", "ALERT_TEXT.UI_BNTJZZ");
		refused(1, "12000000000", "ALERT_TEXT.UI_SRDBSYDDSJHM");
		refused(1, "1390000abcd", "ALERT_TEXT.UI_SJHMDGSYW");
		refused(1, "13900000094", "ALERT_TEXT.UI_BUDDY_EXIST");
	}

	/** 在加好友页（类型0飞信号、1手机号）填入号码并确定，断言出现给定的提示。 */
	static void refused(int type, String number, String alertKey) throws Exception {
		OpenServiceTest.waitForScreen(5);
		MainTabScreen.getInstance().onPointer(0, 3);
		OpenServiceTest.waitForScreen(16);
		MainScreen form = (MainScreen) MainCanvas.getMainPanel();
		((ChoiceGroup) form.contentPanel.children[1]).select(type);
		((TextInput) form.contentPanel.children[3]).text = number;
		form.onPointer(0, 1);
		ContactsUi.assertAlert(ContactsUi.text(alertKey));
		// When the alert leaves the form showing, action 0 is sent to it so the next call can wait
		// for screen 5 again.
		if (MainCanvas.getMainPanel() == form) {
			form.onPointer(0, 0);
		}
	}
}
