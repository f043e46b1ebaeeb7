package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

import stubs.StubServers;

/** J34 同一号码在第二个客户端登录：服务器的registration事件结束第一个客户端的登录。 */
public class LoggedInElsewhereTest {

	@Test
	public void secondLoginEndsTheFirst() throws Exception {
		String number = "13900000003";
		Phone.start(number);
		Phone.waitForPanel(MainTabScreen.class);

		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ Phone.servers.gatewayPort(number) + "/ssi/signin.aspx").openConnection();
		http.setRequestProperty("X-Online-Host", "ssi.prinofen.com.cn");
		String token = new String(readAll(http.getInputStream()), "UTF-8").trim();
		Socket second = new Socket("127.0.0.1", Phone.servers.imPort());
		String body = "<args><device type=\"J2ME\"/></args>";
		OutputStream out = second.getOutputStream();
		out.write(("R prinofen.com.cn SIP-C/2.0\r\nF: " + StubServers.sidOf(number) + "\r\nI: 1\r\nQ: 2 R\r\nA: CMWAP ssic=\""
				+ token + "\"\r\nL: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
		byte[] reply = new byte[12];
		second.getInputStream().read(reply);
		assertEquals("SIP-C/2.0 20", new String(reply, "UTF-8"));

		assertEquals(4, OpenServiceTest.waitForScreen(4));
		assertTrue(MessageSender.stopped);
		second.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			buffer.write(b);
		}
		return buffer.toByteArray();
	}
}
