/*
 * An ungranted number must stop on screen 6 with "getGetSvcOrderStatus:99". Two left soft-key
 * presses lead to screen 60 and then 62, where subscribing fails with 403 and the number never
 * comes online. waitForScreen is also the shared screen-polling helper for the other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import stubs.StubServers;

/** 开通服务：未开通的号码看到服务状态页，开通请求被计费替身拒绝。 */
public class OpenServiceTest {

	@Test
	public void unpaidNumberIsOfferedTheServiceAndRefused() throws Exception {
		Phone.servers = StubServers.startLocal(new String[] { "13900000009" });
		Phone.startMidlet("13900000009", Phone.servers.gatewayPort("13900000009"));
		assertEquals(6, waitForScreen(6));
		assertEquals("getGetSvcOrderStatus:99", MainScreen.attributes.get("error"));
		MainCanvas.instance.keyPressed(ChatUiConfig.leftSoftKey);
		assertEquals(60, waitForScreen(60));
		MainCanvas.instance.keyPressed(ChatUiConfig.leftSoftKey);
		assertEquals(62, waitForScreen(62));
		assertEquals("subSubscribeIIC:403", MainScreen.attributes.get("error"));
		assertFalse(StubServers.isOnline("13900000009"));
		// 开通的回复（用户数据）载不进时，验证以错误结束，不一直停在这一步
		assertEquals(LoginTest.XML_ERROR, LoginTest.loadFails(31, "<results><user uri=\""));
	}

	/** 等到给定类型的页面成为主面板，返回主面板的类型。 */
	static int waitForScreen(int type) throws InterruptedException {
		// Polls every 50 ms for up to 20 seconds. On timeout it returns the current screen's type,
		// so the caller's assertEquals shows where the client ended up. It throws
		// ClassCastException if the main panel is not a MainScreen.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			FilledRect panel = MainCanvas.getMainPanel();
			if (panel instanceof MainScreen && ((MainScreen) panel).screenType == type) {
				return type;
			}
			Thread.sleep(50);
		}
		return ((MainScreen) MainCanvas.getMainPanel()).screenType;
	}
}
