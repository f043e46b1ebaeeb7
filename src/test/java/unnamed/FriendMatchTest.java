/*
 * Exercises friend matching between two subscribers that both hold the same add-on. The first
 * search, with choice 2 selected, must list the other subscriber's sid among the contacts stored
 * under "matchResult". A search for a name nobody has must go back to screen 23 and store no
 * result. Before searching, the client's pending-request list is replaced by a subclass that waits
 * 500 ms before recording a message of type 30. This way a reply that arrives before its request
 * is recorded must still be paired with it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.StubServers;

/** 速配：已开通速配的用户按条件匹配服务器上的账号，结果页列出匹配到的人；无人匹配时回到条件页。 */
public class FriendMatchTest {

	@Test
	public void matchListsTheOtherSubscriber() throws Exception {
		StubServers.grantAddOn("13900000027", "FriendMatching");
		StubServers.grantAddOn("13900000026", "FriendMatching");
		Phone.start("13900000026");
		Phone.waitForPanel(MainTabScreen.class);
		// 发请求的线程记下速配请求前停一下：回复先到时也要对得上请求
		Field field = ClientConfig.class.getDeclaredField("pendingRequests");
		field.setAccessible(true);
		field.set(ClientConfig.getInstance(), new Vector((Vector) field.get(ClientConfig.getInstance())) {
			public void addElement(Object record) {
				if (record instanceof RecordBase && ((RecordBase) record).msgType == 30) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				super.addElement(record);
			}
		});
		MainScreen form = Phone.open(24);
		assertEquals(23, form.screenType);
		((ChoiceGroup) form.contentPanel.children[3]).select(2);
		form.onPointer(1, 1);
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(MainScreen.attributes.get("matchResult") == null);
			}
		}, Boolean.FALSE);
		// Each match is a Contact. Their userIds are joined with '|' so the assertion message
		// shows every result when the expected "sid@" prefix is missing.
		Vector matches = (Vector) MainScreen.attributes.get("matchResult");
		StringBuffer uris = new StringBuffer();
		for (int i = 0; i < matches.size(); i++) {
			uris.append(((Contact) matches.elementAt(i)).userId).append('|');
		}
		assertTrue(uris.toString(), uris.toString().indexOf(StubServers.sidOf("13900000027") + "@") >= 0);

		// 没有人符合条件：提示后回到速配条件页
		MainScreen.attributes.remove("matchResult");
		form = Phone.open(24);
		((TextInput) form.contentPanel.children[1]).text = "没有这个人";
		form.onPointer(1, 1);
		assertEquals(23, OpenServiceTest.waitForScreen(23));
		assertTrue(MainScreen.attributes.get("matchResult") == null);
	}
}
