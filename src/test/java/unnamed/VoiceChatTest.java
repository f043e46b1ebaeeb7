package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 语音聊天：邀请好友，对方接受后开始通话；对方拒绝；一分钟内第三次被拒绝；无人应答的邀请到时撤回；用户取消邀请。 */
public class VoiceChatTest {

	@Test
	public void inviteIsAcceptedRefusedLimitedTimedOutAndCancelled() throws Exception {
		Phone.start("13900000021");
		Phone.waitForPanel(MainTabScreen.class);
		Peer peer = Peer.login("13900000022");
		peer.befriend("13900000021", "13900000022");
		inviteFromTree();
		String[] invite = peer.readUntil("I ");
		assertTrue(invite[2], invite[2].indexOf("m=ivr") >= 0);
		peer.answer(invite);
		assertTrue(waitForLine(ContactsUi.text("SERVER_TEXT.UI_IVR_JSYQ")));
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(StubServers.voiceChats().isEmpty());
			}
		}, Boolean.FALSE);
		assertEquals(StubServers.sidOf("13900000021") + " -> " + peer.sid, StubServers.voiceChats().get(0));
		inviteFromTree();
		peer.reply(peer.readUntil("I "), "603 Decline");
		assertTrue(waitForLine(ContactsUi.text("SERVER_TEXT.UI_IVR_JJYQ")));
		inviteFromTree();
		// The third invite within the minute is stopped on the phone with this alert.
		ContactsUi.assertAlert(ContactsUi.text("ALERT_TEXT.UI_YFZNBNFQCGSCYSIVR"));
		HeartbeatThread timers = ClientConfig.getInstance().callback;
		PendingInvite window = null;
		for (Enumeration keys = timers.callbacks.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			// Only the limit window that is still pending is taken out. It is put back under key 1
			// and awaited for up to 5 s.
			if (timers.callbacks.get(key) instanceof PendingInvite && ((PendingInvite) timers.callbacks.get(key)).pending) {
				window = (PendingInvite) timers.callbacks.remove(key);
			}
		}
		timers.addCallback(new Long(1), window);
		for (long end = System.currentTimeMillis() + 5000; window.pending && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		inviteFromTree();
		peer.readUntil("I ");
		ChatSession chat = ConversationPanel.getInstance().getCurrent();
		// The invite's timer, keyed by ivrParticipants[0][4], is re-added under key 2. The
		// unanswered invite is then withdrawn with a YQCH line and a C request.
		timers.addCallback(new Long(2), (EventListener) timers.callbacks.remove(chat.ivrParticipants[0][4]));
		assertTrue(waitForLine(ContactsUi.text("SERVER_TEXT.UI_IVR_YQCH")));
		assertEquals("C ", peer.readUntil("C ")[0].substring(0, 2));
		inviteFromTree();
		peer.readUntil("I ");
		// Pointer (0, 2) cancels the ringing invite, and the peer gets a C request.
		MainTabScreen.getInstance().onPointer(0, 2);
		assertTrue(waitForLine(ContactsUi.text("SERVER_TEXT.UI_IVR_CGQX")));
		assertEquals("C ", peer.readUntil("C ")[0].substring(0, 2));
	}

	/** 等上一次语音聊天结束后，回到好友树（好友仍选中），从好友菜单发起语音聊天。 */
	static void inviteFromTree() throws Exception {
		// Each invite first waits for the previous voice chat to end.
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(ConversationPanel.getInstance().ivrActive);
			}
		}, Boolean.FALSE);
		ContactsUi.toTreeTab();
		MainTabScreen.getInstance().onPointer(0, 12);
	}

	/** 等当前会话里出现含text的一行。 */
	static boolean waitForLine(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ChatSession chat = ConversationPanel.getInstance().getCurrent();
			// Only entries below writeIndex are read. With no current chat, it keeps waiting until
			// the 10 s pass.
			for (int i = 0; chat != null && i < chat.writeIndex; i++) {
				if (chat.ringBuffer[i].indexOf(text) >= 0) {
					return true;
				}
			}
		}
		return false;
	}
}
