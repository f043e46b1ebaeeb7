package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J30 系统设置：新消息提示方式存入RMS，离线不收短信存到服务器，重新登录时都读回。 */
public class SettingsTest {

	@Test
	public void alertAndOfflineSmsSettingsComeBackAtLogin() throws Exception {
		Phone.start("13900000029");
		Phone.waitForPanel(MainTabScreen.class);
		ViewManager.state = 37;
		ViewManager.getInstance().uiLoop();
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		assertEquals(61, screen.screenType);
		((CheckBoxItem) screen.parent2.children[2]).setChecked(true);
		screen.onPointer(1, 1);
		ChatSession.trace = true;
		ChatSession.vibrateEnabled = false;
		ViewManager.state = 36;
		ViewManager.getInstance().uiLoop();
		screen = (MainScreen) MainCanvas.getMainPanel();
		((CheckBoxItem) screen.parent2.children[1]).setChecked(true);
		screen.onPointer(1, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		Thread.sleep(500);
		ClientConfig.getInstance().connectionState = 0;

		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		MainTabScreen.getInstance().onItemChosen(1, 0);
		assertEquals(4, OpenServiceTest.waitForScreen(4));
		MainTabScreen.getInstance().onPointer(0, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		assertFalse(ChatSession.trace);
		assertTrue(ChatSession.vibrateEnabled);
		assertEquals(4, ClientConfig.getInstance().connectionState);
	}
}
