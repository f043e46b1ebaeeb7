/*
 * Starts stub servers for one number, grants it service, writes a jad carrying the number and
 * gateway port, and boots the MIDlet headlessly at 240x320 with record stores kept in memory. The
 * static servers field holds the current stubs, so Peer and the tests reach the same instance. The
 * remaining helpers set screens directly, drive menus, or poll the main panel and the running
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.FileWriter;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.prinofen.ui.PrinofenMIDlet;

import stubs.StubServers;

/** 测试用：启动服务器替身，并在MicroEmulator（Headless）中以一个号码启动MIDlet。 */
final class Phone {

	/**
	 * Replaced on each start. Peer.login reads it, so peers must be created after the phone's
	 * servers exist.
	 */
	static StubServers servers;

	/** 启动替身（号码已开通服务），再以该号码启动MIDlet。 */
	static void start(String number) throws Exception {
		servers = StubServers.startLocal(new String[] { number });
		StubServers.grant(number);
		startMidlet(number, servers.gatewayPort(number));
	}

	/** 以给定号码和网关端口启动MIDlet；系统类加载器下设备属性由测试给出。 */
	static void startMidlet(String number, int gatewayPort) throws Exception {
		// One jad per number under target, handed to the emulator with --propertiesjad.
		String jad = "target/phone-" + number + ".jad";
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Prinofen, , com.prinofen.ui.PrinofenMIDlet\r\nMIDlet-Name: Prinofen\r\n"
				+ "MIDlet-Version: 2.0.0\r\nMIDlet-Vendor: Prinofen\r\nMobile-No: " + number
				+ "\r\nGateway-Host: 127.0.0.1\r\nGateway-Port: " + gatewayPort + "\r\n");
		out.close();
		System.setProperty("microedition.locale", "zh-CN");
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "com.prinofen.ui.PrinofenMIDlet" });
	}

	/** 以给定的ViewManager.state建出界面，返回它。 */
	static MainScreen open(int state) {
		ViewManager.state = (byte) state;
		// The panel returned is whatever is main right after showScreen returns.
		ViewManager.getInstance().showScreen();
		return (MainScreen) MainCanvas.getMainPanel();
	}

	/** 从"我"页的菜单注销，等到短信模式。 */
	static void logout() throws InterruptedException {
		// The left key opens the menu, and onItemChosen(1, 0) picks logout; screen 4 is then
		// expected.
		MainCanvas.instance.keyPressed(ChatUiConfig.leftKeyCode);
		MainTabScreen.getInstance().onItemChosen(1, 0);
		assertEquals(4, OpenServiceTest.waitForScreen(4));
	}

	/** 从短信模式的菜单登录，等到主窗口。 */
	static void login() throws InterruptedException {
		MainTabScreen.getInstance().onPointer(0, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
	}

	/** 等到MIDlet结束（至多10秒），返回它是否已结束。 */
	static boolean waitForQuit() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms. The result is false if a PrinofenMIDlet is still current after 10
		// seconds.
		while (MIDletBridge.getCurrentMIDlet() instanceof PrinofenMIDlet && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return !(MIDletBridge.getCurrentMIDlet() instanceof PrinofenMIDlet);
	}

	/** 等待当前主面板成为给定类型。 */
	static FilledRect waitForPanel(Class type) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Does not fail on timeout. It returns whatever panel is current after the extra second.
		while (!type.isInstance(MainCanvas.getMainPanel()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// 登录后的请求链（权限、联系人信息、订阅）还在界面线程上走，等它走完再操作
		Thread.sleep(1000);
		return MainCanvas.getMainPanel();
	}
}
