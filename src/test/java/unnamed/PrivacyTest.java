package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J30 隐私设置：改过的权限经SetGlobalPermission存到服务器，重新登录后读回。 */
public class PrivacyTest {

	@Test
	public void changedPermissionComesBackAfterLogin() throws Exception {
		Phone.start("13900000030");
		Phone.waitForPanel(MainTabScreen.class);
		MainScreen privacy = Phone.open(51);
		CheckBox stranger = (CheckBox) privacy.parent2.children[0];
		boolean before = stranger.checked;
		stranger.setChecked(!before);
		privacy.onPointer(1, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));

		Phone.logout();
		Phone.login();
		Thread.sleep(500);
		assertTrue(((CheckBox) Phone.open(51).parent2.children[0]).checked != before);
	}
}
