package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J1 登录：HTTP取配置、凭证和URI，再经SIP-C注册，进入联系人树。 */
public class LoginTest {

	@Test
	public void loginReachesContactTreeWithServerGroups() throws Exception {
		Phone.start("13900000001");
		assertTrue(Phone.waitForPanel(MainTabScreen.class) instanceof MainTabScreen);
		assertTrue(StubServers.isOnline("13900000001"));
		assertEquals(StubServers.sidOf("13900000001"), ClientConfig.localUri);
		StringBuffer groups = new StringBuffer();
		for (int i = 0; i < ContactTree.getInstance().groups.length; i++) {
			groups.append(ContactTree.getInstance().groups[i].nickname).append('|');
		}
		assertTrue(groups.toString(), groups.toString().indexOf("Friends|") >= 0);
	}
}
