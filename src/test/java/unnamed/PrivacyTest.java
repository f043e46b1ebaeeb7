package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 隐私设置：改过的权限经SetGlobalPermission存到服务器，重新登录后读回。 */
public class PrivacyTest {

	@Test
	public void changedPermissionComesBackAfterLogin() throws Exception {
		Phone.start("13900000030");
		Phone.waitForPanel(MainTabScreen.class);
		MainScreen privacy = Phone.open(51);
		CheckBox stranger = (CheckBox) privacy.contentPanel.children[0];
		// Only the current value is flipped, so the test holds whatever the default is.
		boolean before = stranger.checked;
		stranger.setChecked(!before);
		privacy.onPointer(1, 1);
		// Logout starts only once screen 5 is back.
		assertEquals(5, OpenServiceTest.waitForScreen(5));

		Phone.logout();
		Phone.login();
		Thread.sleep(500);
		privacy = Phone.open(51);
		assertTrue(((CheckBox) privacy.contentPanel.children[0]).checked != before);
		// 下拉列表按它自己的项数定高，各项都在两条滚动条之间
		((ChoiceGroup) privacy.contentPanel.children[2]).activate();
		PopupMenu list = (PopupMenu) MainCanvas.getOverlayPanel();
		assertEquals(list.contentPanel.getPreferredHeight(), list.contentPanel.height);
		// 删掉选中的末项后按下键：不读空格子，选中剩下的一项
		TabContainer rows = new TabContainer();
		// This is a fresh container, separate from the privacy screen.
		rows.addChild(new TextLabel(null, "1", 0), false);
		rows.addChild(new TextLabel(null, "2", 0), false);
		rows.select(1, false);
		rows.removeChild(rows.children[1], false);
		// true means the key was consumed even though the selected row is gone.
		assertTrue(rows.handleKeyPress(ChatUiConfig.downKeyCode));
		assertEquals(0, rows.selectedIndex);
	}
}
