package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J32 注销到短信模式，再从短信模式的菜单重新登录；好友列表没变时，在线的好友仍显示在线。 */
public class LogoutTest {

	@Test
	public void logoutGoesToSmsModeAndLoginComesBack() throws Exception {
		Phone.start("13900000002");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000003");
		peer.befriend("13900000002", "13900000003");
		for (int i = 0; i < 2; i++) {
			MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
			MainTabScreen.getInstance().onItemChosen(1, 0);
			assertEquals(4, OpenServiceTest.waitForScreen(4));
			assertFalse(StubServers.isOnline("13900000002"));
			MainTabScreen.getInstance().onPointer(0, 1);
			assertEquals(5, OpenServiceTest.waitForScreen(5));
			assertTrue(StubServers.isOnline("13900000002"));
			Phone.waitForPanel(MainTabScreen.class);
		}
		Contact buddy = ContactTree.getInstance().getContact(StubServers.uriOf("13900000003"));
		for (long end = System.currentTimeMillis() + 10000; buddy.getPresenceTier() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(peer.sid, buddy.getPresenceTier() > 0);
	}
}
