package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 我的服务：未付费时开通速配被拒绝；付费后退订、再开通都成功；退订服务本身后程序退出。 */
public class ServicesTest {

	@Test
	public void friendMatchingIsRefusedUnpaidAndWorksWhenPaid() throws Exception {
		Phone.start("13900000028");
		Phone.waitForPanel(MainTabScreen.class);
		subscribe();
		// There is no answer to wait for, so the flag is checked after 1.5 s.
		Thread.sleep(1500);
		assertFalse(ClientConfig.matchEnabled);
		StubServers.grantAddOn("13900000028", "FriendMatching");
		// After paying, item 1 of screen 25 unsubscribes, so the flag must still be false.
		Phone.open(25).onItemChosen(1, 1);
		Thread.sleep(1500);
		assertFalse(ClientConfig.matchEnabled);
		subscribe();
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(ClientConfig.matchEnabled);
			}
		}, Boolean.TRUE);
		assertTrue(ClientConfig.matchEnabled);

		// 退订Prinofen服务本身：清掉保存的数据并退出
		Phone.open(25).onItemChosen(1, 2);
		assertTrue(Phone.waitForQuit());
	}

	private static void subscribe() {
		Phone.open(26).onPointer(1, 1);
	}
}
