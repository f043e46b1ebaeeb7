/*
 * Opens the usage, fees and about pages by setting the view state directly to 41, 42 and 43, and
 * reads each page's first text label. The usage page is also scrolled down with key 9 and back to
 * the top with key 3. The fees text must be non-empty and free of the "getGeneralGetInfo:" prefix.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** 帮助与关于：使用说明取自/help_cn.s，资费取自通用信息服务，关于页显示版本2.0.0 Build 1。 */
public class HelpTest {

	@Test
	public void usageFeesAndAboutPagesShowTheirTexts() throws Exception {
		Phone.start("13900000022");
		Phone.waitForPanel(MainTabScreen.class);
		assertTrue(page(41).indexOf("Prinofen") >= 0);
		// 使用说明页：9键往下翻，3键翻回顶上
		TabContainer view = ((MainScreen) MainCanvas.getMainPanel()).contentPanel;
		MainCanvas.instance.keyPressed(Canvas.KEY_NUM9);
		assertTrue(view.scrollOffset > 0);
		MainCanvas.instance.keyPressed(Canvas.KEY_NUM3);
		assertEquals(0, view.scrollOffset);
		String fees = page(42);
		assertTrue(fees, fees.length() > 0 && fees.indexOf("getGeneralGetInfo:") < 0);
		assertTrue(page(43).indexOf("2.0.0\nBuild:1") >= 0);
	}

	/**
	 * Asserting the screen type first makes a wrong page fail here rather than in a text check.
	 */
	private static String page(int state) throws InterruptedException {
		MainScreen screen = Phone.open(state);
		assertEquals(state, screen.screenType);
		return ((TextLabel) screen.contentPanel.children[0]).text;
	}
}
