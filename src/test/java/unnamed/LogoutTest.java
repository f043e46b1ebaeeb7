/*
 * Logs out and back in twice while a befriended peer stays online. The buddy's presence tier is
 * then polled until it reads 400, the value the peer registered with. Two TextLabel paint checks
 * follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import stubs.StubServers;

/** 注销到短信模式，再从短信模式的菜单重新登录；好友列表没变时，在线的好友仍显示在线。 */
public class LogoutTest {

	@Test
	public void logoutGoesToSmsModeAndLoginComesBack() throws Exception {
		Phone.start("13900000002");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000003");
		peer.befriend("13900000002", "13900000003");
		// The second round logs in with the buddy list unchanged from the first round.
		for (int i = 0; i < 2; i++) {
			Phone.logout();
			assertFalse(StubServers.isOnline("13900000002"));
			Phone.login();
			assertTrue(StubServers.isOnline("13900000002"));
			Phone.waitForPanel(MainTabScreen.class);
		}
		final Contact buddy = ContactTree.getInstance().getContact(StubServers.uriOf("13900000003"));
		// The peer's sid is the failure message, so a wrong tier shows which buddy was checked.
		assertEquals(peer.sid, new Integer(400), ContactsUi.waitFor(new Callable() {
			public Object call() {
				return new Integer(buddy.getPresenceTier());
			}
		}, new Integer(400)));
		// "我"页那样不折行的文字标签以换行开头也照常画出；宽度放不下"..."时只剩"..."
		Graphics g = Image.createImage(240, 320).getGraphics();
		TextLabel label = new TextLabel(null, "\n" + ContactsUi.text("COMPONENT_TEXT.UI_NICHENG"), 0);
		label.singleLine = false;
		label.width = 100;
		label.paint(g);
		// Width 5 is too narrow even for "...", and fitText must then return "..." alone.
		assertEquals("...", TextLabel.fitText(ContactsUi.text("COMPONENT_TEXT.UI_NICHENG"), ChatUiConfig.smallFont, 5));
	}
}
