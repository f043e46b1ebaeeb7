/*
 * Walks group management from the tree's group menu. A name equal to an existing group, or to a
 * status label, must raise its own alert before a valid name is accepted. The new group is then
 * renamed and deleted, and deleting the last remaining group is refused. Group names are read back
 * from the tree as a '|'-joined string and polled until they match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** 新建、改名、删除分组；组名的检查（状态名和已有的组名不能用），最后一个组不能删。 */
public class GroupTest {

	@Test
	public void createRenameDeleteGroup() throws Exception {
		Phone.start("13900000025");
		OpenServiceTest.waitForScreen(5);
		groupAction(0, "Friends");
		ContactsUi.assertAlert(ContactsUi.text("ALERT_TEXT.UI_XZMBNHXYZMCF"));
		retype(ChatUiConfig.statusLabels[0]);
		// The reserved-name alert is the status label followed by a resource text, so the expected
		// string is built the same way.
		String reserved = ChatUiConfig.statusLabels[0] + ContactsUi.text("ALERT_TEXT.UI_SXTZMBNSY");
		ContactsUi.assertAlert(reserved);
		retype("同学");
		assertEquals("Friends|同学|", waitForGroups("Friends|同学|"));
		ContactsUi.select("同学");
		groupAction(1, "同事");
		assertEquals("Friends|同事|", waitForGroups("Friends|同事|"));
		ContactsUi.select("同事");
		groupAction(2, null);
		assertEquals("Friends|", waitForGroups("Friends|"));
		ContactsUi.select("Friends");
		groupAction(2, null);
		ContactsUi.assertAlert(ContactsUi.text("COMPONENT_TEXT.UI_ZUIHOUZUBUNENGSHANCHU"));
	}

	/** 在好友树当前选中的组上做分组管理的第i项，名字填进下一页。 */
	static void groupAction(int item, String name) throws Exception {
		// Screen 12 offers three check boxes, and only the one at index item is ticked. The
		// follow-up screen is 13 plus item: 13 for create, 14 for rename. When name is null, as
		// for delete, nothing further is awaited or typed.
		MainTabScreen.getInstance().onPointer(0, 8);
		OpenServiceTest.waitForScreen(12);
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		for (int i = 0; i < 3; i++) {
			((CheckBoxItem) screen.contentPanel.children[i]).checked = i == item;
		}
		screen.onPointer(0, 1);
		if (name != null) {
			OpenServiceTest.waitForScreen(13 + item);
			retype(name);
		}
	}

	/**
	 * Polls groupNames until it equals names and returns what waitFor gives back, so callers can
	 * assert on it.
	 */
	static Object waitForGroups(String names) throws Exception {
		return ContactsUi.waitFor(new Callable() {
			public Object call() {
				return groupNames();
			}
		}, names);
	}

	/**
	 * Each group's display name is followed by '|', so a tree holding only Friends reads
	 * "Friends|".
	 */
	static String groupNames() {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < ContactTree.getInstance().groups.length; i++) {
			names.append(ContactTree.getInstance().groups[i].getDisplayName()).append('|');
		}
		return names.toString();
	}

	/** 在当前页的输入框里重新填写并确定。 */
	static void retype(String name) {
		// Child 1 of the current screen's content panel is taken to be the text input, and
		// onPointer(0, 1) confirms it.
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		((TextInput) screen.contentPanel.children[1]).text = name;
		screen.onPointer(0, 1);
	}
}
