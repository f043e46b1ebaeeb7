package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 连接断开：服务器停止后客户端报告断开；服务器再启动后，重新登录成功。 */
public class ReloginTest {

	@Test
	public void droppedConnectionIsReportedAndReloginWorks() throws Exception {
		String number = "13900000004";
		Phone.start(number);
		Phone.waitForPanel(MainTabScreen.class);
		int imPort = Phone.servers.imPort();
		int gatewayPort = Phone.servers.gatewayPort(number);
		Phone.servers.stop();

		assertEquals(6, OpenServiceTest.waitForScreen(6));
		StubServers servers = new StubServers();
		servers.startIm(imPort);
		servers.addPhone(gatewayPort, number);
		// From the disconnect screen, the left soft key logs in again.
		MainCanvas.instance.keyPressed(ChatUiConfig.leftSoftKey);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		assertTrue(StubServers.isOnline(number));
	}
}
