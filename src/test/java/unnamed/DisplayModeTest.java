/*
 * Checks the contact tree's two display modes. Mode 1 relabels the top node with a status label
 * and makes group management raise an alert. Mode 0 brings back the server's groups. Reloading the
 * tree, or removing a node while in mode 1, must keep the status grouping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 好友树的显示方式：按在线状态显示时，分组管理被拒绝；再切回按组显示。 */
public class DisplayModeTest {

	@Test
	public void onlineModeRegroupsTheTree() throws Exception {
		Phone.start("13900000038");
		OpenServiceTest.waitForScreen(5);
		displayMode(1);
		assertEquals(ChatUiConfig.statusLabels[2], ContactTree.getInstance().items[0].getDisplayName());
		MainTabScreen.getInstance().onPointer(0, 8);
		ContactsUi.assertAlert(ContactsUi.text("ALERT_TEXT.UI_CANT_MANAGE_GROUP"));
		// 按在线状态显示时重新装载好友列表，或删去一个组，树仍按在线状态显示
		ContactTree tree = ContactTree.getInstance();
		// The reload is fed the tree's own current arrays, so any change in the top node's label
		// can only come from the reload dropping mode 1.
		ContactTree.load(tree.groups, tree.userIds, tree.contactsById, tree.groupMembership);
		assertEquals(ChatUiConfig.statusLabels[2], tree.items[0].getDisplayName());
		displayMode(0);
		assertEquals("Friends", ContactTree.getInstance().items[0].getDisplayName());
		tree.setMode((byte) 1);
		tree.removeContact(tree.groups[0].kind);
		assertEquals(ChatUiConfig.statusLabels[2], tree.items[0].getDisplayName());
	}

	/**
	 * Switches the mode through screen 36. It ticks child 0 for mode 0 or child 1 for mode 1,
	 * clears the other, confirms, and waits for screen 5. The last assertion fails if the tree's
	 * mode field did not follow.
	 */
	static void displayMode(int mode) throws Exception {
		MainTabScreen.getInstance().onPointer(0, 6);
		OpenServiceTest.waitForScreen(36);
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		((CheckBoxItem) screen.contentPanel.children[0]).checked = mode == 0;
		((CheckBoxItem) screen.contentPanel.children[1]).checked = mode == 1;
		screen.onPointer(0, 1);
		OpenServiceTest.waitForScreen(5);
		assertEquals(mode, ContactTree.getInstance().mode);
	}
}
