/*
 * A listening socket that never answers keeps login on screen 3 with its request open. The right
 * soft key must raise an EmotionPicker overlay, and choosing item 1 must lead to screen 6 with the
 * error HttpRequestCanceled:408 stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** 取消登录：请求还没有应答时取消，回到服务状态页。 */
public class CancelLoginTest {

	@Test
	public void cancelDuringSystemConfigRequestShowsStatusScreen() throws Exception {
		// Port 0 lets the system pick a free port.
		ServerSocket silentGateway = new ServerSocket(0);
		Phone.startMidlet("13900000005", silentGateway.getLocalPort());
		assertEquals(3, OpenServiceTest.waitForScreen(3));
		LoginVerifyWindow login = (LoginVerifyWindow) MainCanvas.getMainPanel();
		MainCanvas.instance.keyPressed(ChatUiConfig.rightSoftKey);
		assertTrue(MainCanvas.getOverlayPanel() instanceof EmotionPicker);
		login.onItemChosen(1, 0);
		assertEquals(6, OpenServiceTest.waitForScreen(6));
		assertEquals("HttpRequestCanceled:408", MainScreen.attributes.get("error"));
		silentGateway.close();
	}
}
