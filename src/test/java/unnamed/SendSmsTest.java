package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 发短信：在线时经服务器（SendSMS）；注销后用手机短信发往短信服务号。 */
public class SendSmsTest {

	@Test
	public void smsToChatFriendReachesTheirAccount() throws Exception {
		Phone.start("13900000023");
		Phone.waitForPanel(MainTabScreen.class);
		// The peer's message makes 13900000024 a contact, which waitForContact then finds.
		Peer.login("13900000024").message("13900000023", "hi");
		String friend = StringUtil.parseUri(StubServers.uriOf("13900000024"));
		Contact contact = ContactsUi.waitForContact(friend);
		long end = System.currentTimeMillis() + 10000;
		send(contact, "短信内容");
		while (StubServers.smsSent().isEmpty() && System.currentTimeMillis() < end + 10000) {
			Thread.sleep(50);
		}
		assertTrue(StubServers.smsSent().toString().indexOf("短信内容") >= 0);

		// 注销后的短信模式：用手机自己的短信发往短信服务号
		Phone.logout();
		send(contact, "离线短信");
		while (org.microemu.cldc.sms.Connection.sent.isEmpty() && System.currentTimeMillis() < end + 20000) {
			Thread.sleep(50);
		}
		assertEquals(ClientConfig.getConfigValue("service_no", (byte) 3) + ": FS#" + StubServers.sidOf("13900000024") + "#离线短信",
				org.microemu.cldc.sms.Connection.sent.get(0));
	}

	private static void send(Contact contact, String text) {
		// Screen 35 takes its recipient from curContactor, so it must be set before the screen
		// opens.
		MainScreen.attributes.put("curContactor", contact);
		MainScreen screen = Phone.open(35);
		assertEquals(35, screen.screenType);
		// 短信长度上限取自服务器参数max-sms-length
		assertEquals(Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte) 5)),
				((TextInput) screen.contentPanel.children[2]).maxLength);
		((TextInput) screen.contentPanel.children[2]).text = text;
		screen.onPointer(1, 1);
	}
}
