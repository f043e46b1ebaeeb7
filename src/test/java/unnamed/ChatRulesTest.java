/*
 * The peer sends a text/html-fragment message. The chat line must read the text of
 * COMPONENT_TEXT.UI_SHUO followed by 你&我, with the tags removed and &amp; decoded.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StubServers;

/** 会话的规则：HTML片段消息去掉标签显示。 */
public class ChatRulesTest {

	@Test
	public void htmlFragmentIsShownWithoutTags() throws Exception {
		Phone.start("13900000026");
		Phone.waitForPanel(MainTabScreen.class);
		Peer.login("13900000027").send("M " + StubServers.uriOf("13900000026"), "Q: 1 M\r\nT: "
				+ StubServers.uriOf("13900000026") + "\r\nC: text/html-fragment", "<font color=\"red\">你&amp;<b>我</b></font>");
		assertTrue(VoiceChatTest.waitForLine(ContactsUi.text("COMPONENT_TEXT.UI_SHUO") + "你&我"));
	}
}
