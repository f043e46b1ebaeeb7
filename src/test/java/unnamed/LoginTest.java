package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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

		// 再次取到的系统配置换了服务器地址：用新的地址
		ClientConfig.getInstance().parseResponse("<config><servers version=\"2\"><sipc-proxy>127.0.0.1:5060</sipc-proxy>"
				+ "<ssi-app-sign-in>http://127.0.0.1:1/ssi/signin.aspx</ssi-app-sign-in></servers></config>", true);
		assertEquals("http://127.0.0.1:1/ssi/signin.aspx", ClientConfig.serverUrl);

		// 清除用户数据时没有凭证库，其余的库照样删掉；新库里存一个没有分组标记和黑名单的列表，能读回来
		try {
			RecordStore.deleteRecordStore("PhoneUriSidDomain");
		} catch (RecordStoreException e) {
		}
		ClientConfig.getInstance().clearUserStores();
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("list"));
		ClientConfig.getInstance().saveList("d", null, null, null, null, null);
		assertNotNull(ClientConfig.getInstance().loadList());
	}
}
