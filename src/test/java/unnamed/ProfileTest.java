package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** 编辑个人资料：空昵称、保留昵称、超过64字的昵称被拒绝；新昵称经SetPersonalInfo保存，服务器的应答带回新值。 */
public class ProfileTest {

	@Test
	public void invalidNicknamesAreRefusedAndNewNicknameIsSaved() throws Exception {
		Phone.start("13900000025");
		Phone.waitForPanel(MainTabScreen.class);
		MainScreen form = Phone.open(21);
		// An empty name, a reserved name, and 65 digits, one past the 64 limit.
		String[] refused = { "", "guest", "12345678901234567890123456789012345678901234567890123456789012345" };
		for (int i = 0; i < refused.length; i++) {
			((TextInput) form.contentPanel.children[7]).text = refused[i];
			form.onPointer(1, 1);
			// A refused name leaves form screen 21 open. The name is the assertion message.
			assertEquals(refused[i], 21, ((MainScreen) MainCanvas.getMainPanel()).screenType);
		}
		((TextInput) form.contentPanel.children[7]).text = "小明";
		form.onPointer(1, 1);
		// The stored nickname changes only when the server's answer arrives.
		ContactsUi.waitFor(new Callable() {
			public Object call() {
				return ClientConfig.getInstance().personalInfo.nickname;
			}
		}, "小明");
		assertEquals("小明", ClientConfig.getInstance().personalInfo.nickname);
	}
}
