package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.StubServers;

/** 会话的规则：HTML片段消息去掉标签显示；会话满7个后新的会话转为隐藏会话。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatRulesTest {

	@BeforeClass
	public static void login() throws Exception {
		Phone.start("13900000026");
		Phone.waitForPanel(MainTabScreen.class);
	}

	@Test
	public void htmlFragmentIsShownWithoutTags() throws Exception {
		Peer.login("13900000027").send("M " + StubServers.uriOf("13900000026"), "Q: 1 M\r\nT: "
				+ StubServers.uriOf("13900000026") + "\r\nC: text/html-fragment", "<font color=\"red\">你&amp;<b>我</b></font>");
		assertTrue(VoiceChatTest.waitForLine(VoiceChatTest.text("COMPONENT_TEXT.UI_SHUO") + "你&我"));
	}

	@Test
	public void sevenChatsFillThePanelAndTheNextIsHidden() {
		ConversationPanel panel = ConversationPanel.scrollToPrevious();
		while (panel.conversations == null || panel.conversations.size() < 7) {
			assertEquals(0, ConversationPanel.isFull());
			panel.addConversation(new ChatSession((byte) 0));
		}
		assertEquals(1, ConversationPanel.isFull());
		ChatSession eighth = new ChatSession((byte) 0);
		panel.addConversation(eighth);
		assertEquals(7, panel.conversations.size());
		assertTrue(panel.hiddenConversations.contains(eighth));
	}
}
