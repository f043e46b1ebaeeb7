package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 退出：主窗口菜单的退出结束MIDlet。 */
public class QuitTest {

	@Test
	public void quitFromMainMenuEndsTheMidlet() throws Exception {
		Phone.start("13900000007");
		Phone.waitForPanel(MainTabScreen.class);
		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		// Item 99 of menu 1 is chosen directly, with no menu navigation.
		MainTabScreen.getInstance().onItemChosen(1, 99);
		assertTrue(Phone.waitForQuit());
	}
}
