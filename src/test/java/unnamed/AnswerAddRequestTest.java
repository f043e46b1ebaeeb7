/*
 * The peer sends an AddBuddy request naming the local user, which must bring up screen 17.
 * Confirming there must send the peer an event with relation-status 1 and record the pair in the
 * server's buddy list. The second part builds a notify by hand and passes it straight to the
 * client config's response handler, with no network involved. It then polls the stored
 * application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 回答别人的加好友请求：同意后对方成为好友。 */
public class AnswerAddRequestTest {

	@Test
	public void acceptedApplicantBecomesBuddy() throws Exception {
		Phone.start("13900000023");
		OpenServiceTest.waitForScreen(5);
		Peer peer = Peer.login("13900000024");
		assertEquals("SIP-C/2.0 200 OK", peer.send("S prinofen.com.cn", "N: AddBuddy\r\nQ: 1 S", "<args><contacts><buddies><buddy uri=\""
				+ StubServers.uriOf("13900000023") + "\" desc=\"我是老王\"/></buddies></contacts></args>"));
		assertEquals(17, OpenServiceTest.waitForScreen(17));
		((MainScreen) MainCanvas.getMainPanel()).onPointer(0, 1);
		String[] event = peer.readMessage();
		assertTrue(event[2], event[2].indexOf("relation-status=\"1\"") > 0);
		assertTrue(StubServers.buddiesOf("13900000023").contains(StubServers.uriOf("13900000024") + " 1"));

		// 同一通知里前面有带子元素的AddChatFriend和没有relation-status的UpdateMobileBuddy，其后的申请照样弹出
		Peer.login("13900000025");
		final String applicant = StubServers.uriOf("13900000025");
		// The notify is addressed to the local user's sid and carries an event header, a long
		// field of 7 and CSeq 1 N.
		PendingMessage notify = new PendingMessage("N", StubServers.sidOf("13900000023"));
		notify.addHeader(new NotifyHeader("contact"));
		notify.addHeader(new LongField(7L));
		notify.addHeader(new CSeqHeader(1, "N"));
		notify.body = "<events><event type=\"AddChatFriend\"><contacts><chat-friends><chat-friend uri=\"" + applicant
				+ "\"/></chat-friends></contacts></event><event type=\"UpdateMobileBuddy\"><contacts version=\"3\"><mobile-buddies>"
				+ "<mobile-buddy uri=\"tel:13900000099\"/></mobile-buddies></contacts></event><event type=\"AddBuddyApplication\">"
				+ "<application uri=\"" + applicant + "\" desc=\"小李\" type=\"0\"/></event></events>";
		ClientConfig.getInstance().onResponse(notify);
		// The application is kept in MainScreen.attributes under "addbuddyApply". Element 3 holds
		// the applicant's uri, and an empty string means none has arrived yet.
		assertEquals(applicant, ContactsUi.waitFor(new Callable() {
			public Object call() {
				Object[] apply = (Object[]) MainScreen.attributes.get("addbuddyApply");
				return apply == null ? "" : apply[3];
			}
		}, applicant));
	}
}
