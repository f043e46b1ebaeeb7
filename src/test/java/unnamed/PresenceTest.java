package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** "我"页显示自己的昵称和在线状态；在"我"页改变在线状态：服务器记下新状态，"我"页显示它。 */
public class PresenceTest {

	@Test
	public void busyIsSentKeptAndShown() throws Exception {
		Phone.start("13900000021");
		Phone.waitForPanel(MainTabScreen.class);
		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		MainScreen screen = Phone.open(18);
		assertEquals(18, screen.screenType);
		((CheckBoxItem) screen.contentPanel.children[1]).setChecked(true);
		screen.onPointer(1, 1);
		String busy = ContactsUi.text("COMPONENT_TEXT.UI_STATE_BUSY");
		TextLabel me = null;
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for up to 10 s and fetches the label again on each pass; after a
		// timeout, me can still be null.
		while ((me == null || me.text.indexOf(busy) < 0) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			me = (TextLabel) MainTabScreen.getInstance().tabs[0].children[0];
		}
		assertEquals(600, StubServers.presenceOf("13900000021"));
		assertTrue(me.text, me.text.indexOf("user0021") > 0 && me.text.indexOf(busy) >= 0);
	}
}
