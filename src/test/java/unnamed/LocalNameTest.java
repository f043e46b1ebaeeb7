/*
 * Sets a local name for a contact that was added by number. Popup item 29 leads to screen 30, and
 * the name is typed into child 1. After the confirmation alert, the tree must show the name at
 * once, while the stub server's stored copy is polled until it matches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** 给联系人设本地名：好友树显示新名字，服务器记下它。 */
public class LocalNameTest {

	@Test
	public void localNameIsShownAndStored() throws Exception {
		Phone.start("13900000033");
		OpenServiceTest.waitForScreen(5);
		LocateContactTest.addByNumber("13900000096");
		ContactsUi.popup("tel:13900000096", 6).onPointer(0, 29);
		assertEquals(30, OpenServiceTest.waitForScreen(30));
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		((TextInput) screen.contentPanel.children[1]).text = "小王";
		screen.onPointer(0, 1);
		ContactsUi.assertAlert(ContactsUi.text("ALERT_TEXT.UI_SET_BUDDYNAME"));
		assertEquals("小王", ContactTree.getInstance().getContact("tel:13900000096").getDisplayName());
		assertEquals("小王", ContactsUi.waitFor(new Callable() {
			public Object call() throws Exception {
				return ContactsUi.serverLocalName("13900000033", "tel:13900000096");
			}
		}, "小王"));
	}
}
