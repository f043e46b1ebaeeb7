package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 系统设置：新消息提示方式存入RMS，离线不收短信存到服务器，重新登录时都读回。 */
public class SettingsTest {

	@Test
	public void alertAndOfflineSmsSettingsComeBackAtLogin() throws Exception {
		Phone.start("13900000029");
		Phone.waitForPanel(MainTabScreen.class);
		MainScreen screen = Phone.open(37);
		assertEquals(61, screen.screenType);
		((CheckBoxItem) screen.contentPanel.children[2]).setChecked(true);
		screen.onPointer(1, 1);
		// These are the opposite of the stored values, so the asserts after login show values read
		// back.
		ChatSession.soundEnabled = true;
		ChatSession.vibrateEnabled = false;
		screen = Phone.open(36);
		((CheckBoxItem) screen.contentPanel.children[1]).setChecked(true);
		screen.onPointer(1, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		Thread.sleep(500);
		// Cleared so that the 4 seen after login can only come from the server.
		ClientConfig.getInstance().connectionState = 0;

		Phone.logout();
		Phone.login();
		assertFalse(ChatSession.soundEnabled);
		assertTrue(ChatSession.vibrateEnabled);
		assertEquals(4, ClientConfig.getInstance().connectionState);
	}
}
