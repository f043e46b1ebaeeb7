/*
 * Launches the MIDlet from the packaged jad and waits up to 20 seconds for the login window. It
 * then walks the tab screen and the login window, collecting every text label, soft-key label and
 * container title. The joined text must be non-empty and contain no "null:". Last, a pointer
 * release in the bottom strip must reach a temporary main panel exactly once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** 在MicroEmulator中启动MIDlet：主窗口和登录窗口都由资源文件建成。 */
public class MidletStartTest {

	@Test
	public void mainWindowAndLoginWindowShowResourceTexts() throws Exception {
		// 系统类加载器下没有MicroEmulator代答的设备属性
		System.setProperty("microedition.locale", "zh-CN");
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", "src/main/jad/prinofen.jad", "com.prinofen.ui.PrinofenMIDlet" });
		long end = System.currentTimeMillis() + 20000;
		while (!(MainCanvas.getMainPanel() instanceof LoginVerifyWindow) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		LoginVerifyWindow login = (LoginVerifyWindow) MainCanvas.getMainPanel();
		assertNotNull(MainTabScreen.getInstance());
		StringBuffer texts = new StringBuffer(login.statusText);
		collect(MainTabScreen.getInstance(), texts);
		collect(login, texts);
		assertTrue(texts.toString(), texts.length() > 0 && texts.toString().indexOf("null:") < 0);
		// 底部一条里抬起点笔，主面板只收到一次
		final int[] releases = new int[1];
		// The anonymous panel only counts releaseAt calls. The login window is put back before the
		// count is asserted.
		MainCanvas.setMainPanel(new FilledRect() {
			public void releaseAt(int x, int y) {
				releases[0]++;
			}
		});
		// y lies 5 pixels above the bottom edge, inside the bottom strip.
		MainCanvas.instance.pointerReleased(10, MainCanvas.screenHeight - 5);
		MainCanvas.setMainPanel(login);
		assertEquals(1, releases[0]);
	}

	/**
	 * Appends each widget's text with '|': TextLabel text, every SoftKeyScreen label, and each
	 * TabContainer's title. A widget can match more than one check. Only containers are descended,
	 * over the first childCount children.
	 */
	private static void collect(Widget widget, StringBuffer texts) {
		if (widget instanceof TextLabel) {
			texts.append(((TextLabel) widget).text).append('|');
		}
		if (widget instanceof SoftKeyScreen) {
			for (int i = 0; i < ((SoftKeyScreen) widget).labels.length; i++) {
				texts.append(((SoftKeyScreen) widget).labels[i]).append('|');
			}
		}
		if (widget instanceof TabContainer) {
			TabContainer container = (TabContainer) widget;
			texts.append(container.title).append('|');
			for (int i = 0; i < container.childCount; i++) {
				collect(container.children[i], texts);
			}
		}
	}
}
