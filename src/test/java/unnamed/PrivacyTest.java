package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J30 隐私设置：改过的权限经SetGlobalPermission存到服务器，重新登录后读回。 */
public class PrivacyTest {

	@Test
	public void changedPermissionComesBackAfterLogin() throws Exception {
		Phone.start("13900000030");
		Phone.waitForPanel(MainTabScreen.class);
		MainScreen privacy = open();
		CheckBox stranger = (CheckBox) privacy.parent2.children[0];
		boolean before = stranger.checked;
		stranger.setChecked(!before);
		privacy.onPointer(1, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));

		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		MainTabScreen.getInstance().onItemChosen(1, 0);
		assertEquals(4, OpenServiceTest.waitForScreen(4));
		MainTabScreen.getInstance().onPointer(0, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		Thread.sleep(500);
		assertTrue(((CheckBox) open().parent2.children[0]).checked != before);
	}

	static MainScreen open() {
		ViewManager.state = 51;
		ViewManager.getInstance().uiLoop();
		return (MainScreen) MainCanvas.getMainPanel();
	}
}
