package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 配置应答宣布新版本：提示更新，选择继续后照常登录。 */
public class VersionPromptTest {

	@Test
	public void newerClientIsOfferedAndContinueLogsIn() throws Exception {
		String number = "13900000006";
		// Servers start before the MIDlet, so the newer version is in the first configuration
		// answer.
		Phone.servers = StubServers.startLocal(new String[] { number });
		StubServers.grant(number);
		Phone.servers.setClientVersion("2.1.0");
		Phone.servers.setCompatibleVersion("1.0.0");
		Phone.startMidlet(number, Phone.servers.gatewayPort(number));
		// Screen 7 is the update prompt, and the right soft key continues.
		assertEquals(7, OpenServiceTest.waitForScreen(7));
		MainCanvas.instance.keyPressed(ChatUiConfig.rightSoftKey);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		assertTrue(StubServers.isOnline(number));
	}
}
