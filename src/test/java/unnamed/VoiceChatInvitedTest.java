package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 语音聊天的被邀请方：好友的邀请弹出对话框，拒绝和接受都回答给邀请方，接通后会话里显示开始通话。 */
public class VoiceChatInvitedTest {

	@Test
	public void invitationIsShownRefusedAndAccepted() throws Exception {
		Phone.start("13900000051");
		Phone.waitForPanel(MainTabScreen.class);
		// 隐私设置：好友邀请语音聊天时先问我
		MainScreen privacy = Phone.open(51);
		((ChoiceGroup) privacy.contentPanel.children[5]).select(1);
		privacy.onPointer(1, 1);
		assertEquals(5, OpenServiceTest.waitForScreen(5));
		Peer peer = Peer.login("13900000052");
		peer.befriend("13900000051", "13900000052");
		invite(peer);
		MainCanvas.instance.keyPressed(ChatUiConfig.rightSoftKey);
		// A refusal reaches the inviter as 504 Server Time-out, not as a decline.
		assertEquals("SIP-C/2.0 504 Server Time-out", peer.readUntil("SIP-C/2.0 5")[0]);
		long call = invite(peer);
		MainCanvas.instance.keyPressed(ChatUiConfig.leftSoftKey);
		String[] ok = peer.readUntil("SIP-C/2.0 2");
		// The 200 answer carries an m=ivr line in its body, at index 2.
		assertTrue(ok[2], ok[2].indexOf("m=ivr") >= 0);
		// 邀请方确认接通
		peer.send(call, "C " + StubServers.uriOf("13900000051"), "Q: 2 C\r\nT: " + StubServers.uriOf("13900000051"), "");
		assertTrue(VoiceChatTest.waitForLine(ContactsUi.text("SERVER_TEXT.UI_IVR_KSIVR")));
	}

	/** 好友发来语音聊天邀请，等到邀请对话框出现；返回邀请的call id。 */
	private static long invite(Peer peer) throws Exception {
		String uri = StubServers.uriOf("13900000051");
		// The current time is the call id, so two invites in the same millisecond would share one.
		long call = System.currentTimeMillis();
		// Cleared first so the wait below sees the new invitation dialog, not the previous one.
		MainCanvas.clearOverlayPanel();
		peer.send(call, "I " + uri, "Q: 1 I\r\nT: " + uri, "v=0\r\nc=IN IP4 127.0.0.1\r\nm=ivr 0 sip " + peer.sid);
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(MainCanvas.instance.overlayPanel instanceof EmotionPicker);
			}
		}, Boolean.TRUE);
		FilledRect dialog = MainCanvas.instance.overlayPanel;
		assertTrue(dialog instanceof EmotionPicker && ((EmotionPicker) dialog).mode == 2);
		return call;
	}
}
