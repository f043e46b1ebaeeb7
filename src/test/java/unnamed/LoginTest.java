/*
 * Checks the full login path. Once the tab screen appears, the stub server must report the number
 * online, the local uri must equal its sid, and the tree's group nicknames must include Friends.
 * The same run then feeds a second config whose sign-in url must replace the current one. It
 * clears the user stores with the credential store already gone, saves and reloads a list whose
 * optional parts are all null, and makes the uri step fail on an unreadable reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

import stubs.StubServers;

/** 登录：HTTP取配置、凭证和URI，再经SIP-C注册，进入联系人树。 */
public class LoginTest {

	@Test
	public void loginReachesContactTreeWithServerGroups() throws Exception {
		Phone.start("13900000001");
		assertTrue(Phone.waitForPanel(MainTabScreen.class) instanceof MainTabScreen);
		assertTrue(StubServers.isOnline("13900000001"));
		assertEquals(StubServers.sidOf("13900000001"), ClientConfig.localUri);
		StringBuffer groups = new StringBuffer();
		// Group nicknames are joined with '|', so the "Friends|" search cannot match a longer name
		// that only starts with Friends.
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
			// Deleting the store first makes clearUserStores run without it. The exception thrown
			// when the store is already absent is ignored.
			RecordStore.deleteRecordStore("PhoneUriSidDomain");
		} catch (RecordStoreException e) {
		}
		ClientConfig.getInstance().clearUserStores();
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("list"));
		ClientConfig.getInstance().saveList("d", null, null, null, null, null);
		assertNotNull(ClientConfig.getInstance().loadList());

		// 取URI这步的回复载不进时，验证以错误结束，不带着没载入的数据去登录
		assertEquals(XML_ERROR, loadFails(54, "<results><uri value=\""));
	}

	/**
	 * Compared verbatim with the error string the verify window records.
	 */
	static final String XML_ERROR = "XML\u683C\u5F0F\u4E0D\u80FD\u6B63\u786E\u8BC6\u522B";

	/** 让验证窗口的一步收到载不进的回复，等到（至多10秒）它记下这个错误，返回记下的错误。 */
	static Object loadFails(int step, String reply) throws Exception {
		// The window gets the given step and a canned HttpTask result, then runs on its own
		// thread. Clearing running afterwards lets that thread stop however the wait ended.
		LoginVerifyWindow window = new LoginVerifyWindow((byte) step, (byte) 1, null, null, null, 0);
		window.httpResult = new HttpTask();
		window.httpResult.result = reply;
		new Thread(window).start();
		Object error = ContactsUi.waitFor(new Callable() {
			public Object call() {
				return MainScreen.attributes.get("error");
			}
		}, XML_ERROR);
		window.running = false;
		return error;
	}
}
