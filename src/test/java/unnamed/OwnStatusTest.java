package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J8 “我”页显示自己的昵称和在线状态。 */
public class OwnStatusTest {

	@Test
	public void meTabShowsNicknameAndStatus() throws Exception {
		Phone.start("13900000039");
		OpenServiceTest.waitForScreen(5);
		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		assertEquals(0, MainTabScreen.getInstance().currentTab);
		String text = ((TextLabel) MainTabScreen.getInstance().tabs[0].children[0]).text;
		assertTrue(text, text.indexOf("user0039") > 0 && text.indexOf(UIDataManager.getInstance().getStatusText()) > 0);
	}
}
