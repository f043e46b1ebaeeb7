package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J32 注销到短信模式，再从短信模式的菜单重新登录。 */
public class LogoutTest {

	@Test
	public void logoutGoesToSmsModeAndLoginComesBack() throws Exception {
		Phone.start("13900000002");
		Phone.waitForPanel(MainTabScreen.class);
		MainTabScreen main = MainTabScreen.getInstance();
		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		main.onItemChosen(1, 0);
		assertEquals(4, OpenServiceTest.waitForScreen(4));
		assertFalse(StubServers.isOnline("13900000002"));
		MainTabScreen.getInstance().onPointer(0, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		assertTrue(StubServers.isOnline("13900000002"));
	}
}
