package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** J25 在线发短信：经服务器（SendSMS）送到对方的账号。 */
public class SendSmsTest {

	@Test
	public void smsToChatFriendReachesTheirAccount() throws Exception {
		Phone.start("13900000023");
		Phone.waitForPanel(MainTabScreen.class);
		Phone.servers.addPhone(0, "13900000024");
		StubServers.grant("13900000024");
		new Peer("13900000024").send("M " + StubServers.uriOf("13900000023"), "Q: 1 M\r\nT: " + StubServers.uriOf("13900000023"), "hi");
		String friend = StringUtil.parseUri(StubServers.uriOf("13900000024"));
		long end = System.currentTimeMillis() + 10000;
		while (ContactTree.getInstance().getContact(friend) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		MainScreen.attributes.put("curContactor", ContactTree.getInstance().getContact(friend));
		ViewManager.state = 35;
		ViewManager.getInstance().uiLoop();
		MainScreen screen = (MainScreen) MainCanvas.getMainPanel();
		assertEquals(35, screen.screenType);
		((TextInput) screen.parent2.children[2]).text = "短信内容";
		screen.onPointer(1, 1);
		while (StubServers.smsSent().isEmpty() && System.currentTimeMillis() < end + 10000) {
			Thread.sleep(50);
		}
		assertTrue(StubServers.smsSent().toString().indexOf("短信内容") >= 0);
	}
}
