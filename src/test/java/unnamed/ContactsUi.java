/*
 * Polling helpers shared by the UI tests. They press ChatUiConfig key codes on MainCanvas, read
 * tree, session and alert state directly, and retry with short sleeps until a condition holds or
 * about ten seconds pass. popup builds on select: it clears any overlay, selects the contact,
 * presses select and compares the menu's action codes. select first waits for the contact's group
 * row and opens that group when needed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import com.prinofen.ui.PrinofenMIDlet;

/** 测试用：好友树和提示框上的小操作。 */
final class ContactsUi {

	/** 在好友树里按键，直到选中给定的一项（组名或联系人URI）；联系人所在的组收起时先展开它。 */
	static void select(String nameOrUri) throws InterruptedException {
		// The wait applies only to uris, meaning a colon after the first character. It ends when
		// the item is already selected, when its group row is found, or after ten seconds.
		int[] header = null;
		for (long end = System.currentTimeMillis() + 10000; nameOrUri.indexOf(':') > 0 && !isSelected(nameOrUri)
				&& (header = groupRowOf(nameOrUri)) == null && System.currentTimeMillis() < end;) {
			Thread.sleep(100);	// 好友树定时重建后才有这一行
		}
		if (header != null) {
			press(ContactTree.getInstance().items[header[1]].getDisplayName());
			// A header whose element 5 is 0 gets one select press on its group row before the
			// cursor moves to the contact.
			if (header[5] == 0) {
				MainCanvas.instance.keyPressed(ChatUiConfig.selectKeyCode);
			}
		}
		press(nameOrUri);
	}

	/** 好友树里第一个含有该联系人的组的行头（int[6]），没有时为null。 */
	static int[] groupRowOf(String uri) {
		ContactTree tree = ContactTree.getInstance();
		for (int r = 0; r < tree.rows.size(); r++) {
			java.util.Vector row = (java.util.Vector) tree.rows.elementAt(r);
			// Entry 0 of each row is its header; entries from 1 on are int arrays whose element 1
			// indexes userIds.
			for (int k = 1; k < row.size(); k++) {
				if (uri.equals(tree.userIds[((int[]) row.elementAt(k))[1]])) {
					return (int[]) row.elementAt(0);
				}
			}
		}
		return null;
	}

	/** 好友树里第一个含有该联系人的组的名字。 */
	static String groupOf(String uri) {
		int[] header = groupRowOf(uri);
		return header == null ? null : ContactTree.getInstance().items[header[1]].getDisplayName();
	}

	private static void press(String nameOrUri) {
		// The cursor moves up, then down, at most 30 presses each way. If the target is still not
		// selected, the assertion shows the display name that is.
		for (int i = 0; i < 30 && !isSelected(nameOrUri); i++) {
			MainCanvas.instance.keyPressed(ChatUiConfig.upKeyCode);
		}
		for (int i = 0; i < 30 && !isSelected(nameOrUri); i++) {
			MainCanvas.instance.keyPressed(ChatUiConfig.downKeyCode);
		}
		assertEquals(nameOrUri, isSelected(nameOrUri) ? nameOrUri : MainTabScreen.getSelectedBuddy().getDisplayName());
	}

	private static boolean isSelected(String nameOrUri) {
		Contact c = MainTabScreen.getSelectedBuddy();
		// A contact matches by userId; an entry without a userId matches by display name instead.
		return nameOrUri.equals(c.userId) || c.userId == null && nameOrUri.equals(c.getDisplayName());
	}

	/** 选中联系人后按确认键，等到（至多10秒）弹出菜单的命令是MainTabScreen.menuActionIds的给定行，返回菜单。 */
	static PopupMenu popup(String uri, int expectedRow) throws InterruptedException {
		// Codes are joined with a trailing space after each, e.g. "1 2 3 ", so the menu and the
		// expected row compare as plain strings.
		StringBuffer expected = new StringBuffer();
		for (int i = 0; i < MainTabScreen.menuActionIds[expectedRow].length; i++) {
			expected.append(MainTabScreen.menuActionIds[expectedRow][i]).append(' ');
		}
		String actions = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// Each retry clears the overlay and selects again, so the menu read is the one just
			// opened.
			MainCanvas.clearOverlayPanel();
			select(uri);
			MainCanvas.instance.keyPressed(ChatUiConfig.selectKeyCode);
			PopupMenu menu = (PopupMenu) MainCanvas.getOverlayPanel();
			StringBuffer codes = new StringBuffer();
			for (int i = 0; i < menu.contentPanel.childCount; i++) {
				codes.append(((TextLabel) menu.contentPanel.children[i]).actionCode).append(' ');
			}
			if ((actions = codes.toString()).equals(expected.toString())) {
				return menu;
			}
		}
		// Reached only on timeout, where the assertion fails with the last codes seen.
		assertEquals(expected.toString(), actions);
		return null;
	}

	/** 等到值等于期望值（至多10秒），返回最后的值。 */
	static Object waitFor(Callable value, Object expected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// equals is called on expected, so a null result from value does not throw. value is
		// called once more after the loop, and that result is returned even after a timeout.
		while (!expected.equals(value.call()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return value.call();
	}

	/** 等到好友树里有这个联系人（至多10秒）。 */
	static Contact waitForContact(final String uri) throws Exception {
		waitFor(new Callable() {
			public Object call() {
				// The lookup is turned into a Boolean for "missing" and waited on against FALSE,
				// because waitFor needs a non-null expected value.
				return Boolean.valueOf(ContactTree.getInstance().getContact(uri) == null);
			}
		}, Boolean.FALSE);
		return ContactTree.getInstance().getContact(uri);
	}

	/** 等到有与该发送人（uri）的会话（至多10秒）。 */
	static ChatSession waitForChat(final String uri) throws Exception {
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(ConversationPanel.findConversation(StringUtil.parseUri(uri)) == null);
			}
		}, Boolean.FALSE);
		return ConversationPanel.findConversation(StringUtil.parseUri(uri));
	}

	/** 等到（至多10秒）主窗口切到会话页（会话先进列表，随后才切页），返回当前的页。 */
	static Object waitForChatTab() throws Exception {
		return waitFor(new Callable() {
			public Object call() {
				return Integer.valueOf(MainTabScreen.getInstance().currentTab);
			}
		}, Integer.valueOf(2));
	}

	/** 按左键回到好友树页。 */
	static void toTreeTab() {
		// At most nine left presses, stopping as soon as tab 1 is current.
		for (int i = 0; i < 9 && MainTabScreen.getInstance().currentTab != 1; i++) {
			MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		}
	}

	/** 会话里的各行，以'|'隔开。 */
	static String lines(ChatSession chat) {
		StringBuffer lines = new StringBuffer();
		// Only entries below writeIndex are read, and a null chat gives an empty string.
		for (int i = 0; chat != null && i < chat.writeIndex; i++) {
			lines.append(chat.ringBuffer[i]).append('|');
		}
		return lines.toString();
	}

	/** 服务器替身里号码的联系人uri的本地名（替身没有对外的读法，用反射读）。 */
	static String serverLocalName(String number, String uri) throws Exception {
		Method byNumber = Class.forName("stubs.Directory").getDeclaredMethod("byNumber", String.class);
		byNumber.setAccessible(true);
		Object account = byNumber.invoke(null, number);
		// A tel: prefix selects the mobileBuddies map; any other uri uses buddies.
		Field buddies = account.getClass().getDeclaredField(uri.startsWith("tel:") ? "mobileBuddies" : "buddies");
		buddies.setAccessible(true);
		Object buddy = ((Map) buddies.get(account)).get(uri);
		Field localName = buddy.getClass().getDeclaredField("localName");
		localName.setAccessible(true);
		return (String) localName.get(buddy);
	}

	static String text(String key) {
		return PrinofenMIDlet.instance.textResource.getString(key);
	}

	/** 断言（至多等10秒）出现显示给定文字的提示框。 */
	static void assertAlert(String text) throws Exception {
		// alertText returns the last text seen, so a timeout fails showing the alert actually on
		// screen, or null if there is none.
		assertEquals(text, alertText(text));
	}

	/** 等到显示给定文字的提示框（至多10秒），返回当前提示框的文字。 */
	static Object alertText(String expected) throws Exception {
		return waitFor(new Callable() {
			public Object call() {
				return alertText();
			}
		}, expected);
	}

	static String alertText() {
		Object current = Display.getDisplay(PrinofenMIDlet.instance).getCurrent();
		// This is null whenever the current displayable is not an Alert.
		return current instanceof Alert ? ((Alert) current).getString() : null;
	}
}
