package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.prinofen.ui.PrinofenMIDlet;

import stubs.StubServers;

/** J29 我的服务：未付费时开通速配被拒绝；付费后退订、再开通都成功；退订服务本身后程序退出。 */
public class ServicesTest {

	@Test
	public void friendMatchingIsRefusedUnpaidAndWorksWhenPaid() throws Exception {
		Phone.start("13900000028");
		Phone.waitForPanel(MainTabScreen.class);
		subscribe();
		Thread.sleep(1500);
		assertFalse(ClientConfig.matchEnabled);
		StubServers.grantAddOn("13900000028", "FriendMatching");
		myServices().onItemChosen(1, 1);
		Thread.sleep(1500);
		assertFalse(ClientConfig.matchEnabled);
		subscribe();
		long end = System.currentTimeMillis() + 10000;
		while (!ClientConfig.matchEnabled && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(ClientConfig.matchEnabled);

		// 退订Prinofen服务本身：清掉保存的数据并退出
		myServices().onItemChosen(1, 2);
		end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() instanceof PrinofenMIDlet && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof PrinofenMIDlet);
	}

	private static void subscribe() {
		ViewManager.state = 26;
		ViewManager.getInstance().uiLoop();
		((MainScreen) MainCanvas.getMainPanel()).onPointer(1, 1);
	}

	private static MainScreen myServices() {
		ViewManager.state = 25;
		ViewManager.getInstance().uiLoop();
		return (MainScreen) MainCanvas.getMainPanel();
	}
}
