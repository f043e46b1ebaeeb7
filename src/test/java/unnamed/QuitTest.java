package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import org.microemu.MIDletBridge;

import com.prinofen.ui.PrinofenMIDlet;

/** J33 退出：主窗口菜单的退出结束MIDlet。 */
public class QuitTest {

	@Test
	public void quitFromMainMenuEndsTheMidlet() throws Exception {
		Phone.start("13900000007");
		Phone.waitForPanel(MainTabScreen.class);
		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		MainTabScreen.getInstance().onItemChosen(1, 99);
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() instanceof PrinofenMIDlet && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof PrinofenMIDlet);
	}
}
