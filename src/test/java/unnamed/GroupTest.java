package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.prinofen.ui.PrinofenMIDlet;

/** J23 新建、改名、删除分组；组名的检查（状态名和已有的组名不能用），最后一个组不能删。 */
public class GroupTest {

	@Test
	public void createRenameDeleteGroup() throws Exception {
		Phone.start("13900000025");
		OpenServiceTest.waitForScreen(5);
		groupAction(0, "Friends");
		assertEquals(text("ALERT_TEXT.UI_XZMBNHXYZMCF"), alertText(text("ALERT_TEXT.UI_XZMBNHXYZMCF")));
		retype(ChatUiConfig.statusLabels[0]);
		String reserved = ChatUiConfig.statusLabels[0] + text("ALERT_TEXT.UI_SXTZMBNSY");
		assertEquals(reserved, alertText(reserved));
		retype("同学");
		assertEquals("Friends|同学|", waitForGroups("Friends|同学|"));
		select("同学");
		groupAction(1, "同事");
		assertEquals("Friends|同事|", waitForGroups("Friends|同事|"));
		select("同事");
		groupAction(2, null);
		assertEquals("Friends|", waitForGroups("Friends|"));
		select("Friends");
		groupAction(2, null);
		assertEquals(text("COMPONENT_TEXT.UI_ZUIHOUZUBUNENGSHANCHU"), alertText(text("COMPONENT_TEXT.UI_ZUIHOUZUBUNENGSHANCHU")));
	}

	/** 在好友树当前选中的组上做分组管理的第i项，名字填进下一页。 */
	static void groupAction(int item, String name) throws Exception {
		MainTabScreen.getInstance().onPointer(0, 8);
		OpenServiceTest.waitForScreen(12);
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		for (int i = 0; i < 3; i++) {
			((CheckBoxItem) screen.parent2.children[i]).checked = i == item;
		}
		screen.onPointer(0, 1);
		if (name != null) {
			OpenServiceTest.waitForScreen(13 + item);
			retype(name);
		}
	}

	/** 在好友树里按下键，直到选中给定名字的一项（至多20次）。 */
	static void select(String name) {
		for (int i = 0; i < 20 && !name.equals(MainTabScreen.getSelectedBuddy().getDisplayName()); i++) {
			MainCanvas.instance.keyPressed(ChatUiConfig.downKeyCode);
		}
		assertEquals(name, MainTabScreen.getSelectedBuddy().getDisplayName());
	}

	static String waitForGroups(String names) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!names.equals(groupNames()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return groupNames();
	}

	static String groupNames() {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < ContactTree.getInstance().groups.length; i++) {
			names.append(ContactTree.getInstance().groups[i].getDisplayName()).append('|');
		}
		return names.toString();
	}

	static String text(String key) {
		return PrinofenMIDlet.instance.textResource.getString(key);
	}

	/** 在当前页的输入框里重新填写并确定。 */
	static void retype(String name) {
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		((TextInput) screen.parent2.children[1]).text = name;
		screen.onPointer(0, 1);
	}

	/** 等到显示给定文字的提示框（至多10秒），返回当前提示框的文字。 */
	static String alertText(String expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(alertText()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return alertText();
	}

	static String alertText() {
		Object current = Display.getDisplay(PrinofenMIDlet.instance).getCurrent();
		return current instanceof Alert ? ((Alert) current).getString() : null;
	}
}
