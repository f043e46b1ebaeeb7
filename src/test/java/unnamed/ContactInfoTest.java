/*
 * Action 18 from a chat friend's menu must open screen 39. Its first label must contain the
 * friend's sid and, somewhere past the start, the name user0036.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 查看联系人资料：服务器返回的资料显示在资料页上。 */
public class ContactInfoTest {

	@Test
	public void detailsOfAChatFriendAreShown() throws Exception {
		Phone.start("13900000035");
		OpenServiceTest.waitForScreen(5);
		ChatFriendToBuddyTest.chatFriend("13900000036", "13900000035");
		ContactsUi.popup(StringUtil.parseUri(StubServers.uriOf("13900000036")), 1).onPointer(0, 18);
		assertEquals(39, OpenServiceTest.waitForScreen(39));
		String info = ((TextLabel) ((MainScreen) MainCanvas.getMainPanel()).contentPanel.children[0]).text;
		assertTrue(info, info.indexOf(StubServers.sidOf("13900000036")) >= 0 && info.indexOf("user0036") > 0);
	}
}
