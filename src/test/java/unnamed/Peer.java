package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import stubs.StubServers;

/** 测试用：第二个用户，直接用SIP-C登录IM服务器替身并发消息。 */
final class Peer {

	final String sid;
	final Socket socket;
	/**
	 * Starts at 100 and goes up once for each send without an explicit id, so the constructor's
	 * register uses 100.
	 */
	private int callId = 100;

	/** 给号码开一个网关端口并开通服务，再以它登录。 */
	static Peer login(String number) throws Exception {
		Phone.servers.addPhone(0, number);
		StubServers.grant(number);
		return new Peer(number);
	}

	/** 取得号码的登录凭证，注册到IM服务器。 */
	Peer(String number) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ Phone.servers.gatewayPort(number) + "/ssi/signin.aspx").openConnection();
		// The request goes to the local gateway port, and this header carries the sign-in host
		// name.
		http.setRequestProperty("X-Online-Host", "ssi.prinofen.com.cn");
		// The whole response body, trimmed, is the credential sent in the register's A header.
		String token = new String(readAll(http.getInputStream()), "UTF-8").trim();
		sid = StubServers.sidOf(number);
		socket = new Socket("127.0.0.1", Phone.servers.imPort());
		// 等服务器转来的请求时最多等20秒，测试不会一直挂住
		socket.setSoTimeout(20000);
		send("R prinofen.com.cn", "A: CMWAP ssic=\"" + token + "\"\r\nQ: 2 R", "<args><presence><basic value=\"400\"/></presence></args>");
	}

	/** 发一个请求；返回应答的第一行。 */
	String send(String startLine, String headers, String body) throws Exception {
		return send(callId++, startLine, headers, body);
	}

	/** 给号码为number的用户发一条消息；返回应答的第一行。 */
	String message(String number, String text) throws Exception {
		return send("M " + StubServers.uriOf(number), "Q: 1 M\r\nT: " + StubServers.uriOf(number), text);
	}

	/** 在给定的会话（call id）里发一个请求；返回应答的第一行。 */
	String send(long id, String startLine, String headers, String body) throws Exception {
		byte[] bytes = body.getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		// headers must not end with CRLF, because one is added before L. The final blank line ends
		// the header block. L counts UTF-8 bytes, so "大家好" gives L: 9.
		out.write((startLine + " SIP-C/2.0\r\nF: " + sid + "\r\nI: " + id + "\r\n" + headers + "\r\nL: "
				+ bytes.length + "\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
		return readMessage()[0];
	}

	/** 读出服务器发来的下一个请求或应答（起始行、头、消息体各一行）。 */
	String[] readMessage() throws Exception {
		String first = readLine();
		StringBuffer headers = new StringBuffer();
		int length = 0;
		// Stops at the first empty line. If no L header arrives, length stays 0 and the body is
		// empty.
		for (String line = readLine(); line.length() > 0; line = readLine()) {
			headers.append(line).append("\r\n");
			if (line.startsWith("L: ")) {
				length = Integer.parseInt(line.substring(3).trim());
			}
		}
		byte[] body = new byte[length];
		// read may return fewer bytes than asked for, so the loop adds each count to n until
		// length bytes are in.
		for (int n = 0; n < length; n += socket.getInputStream().read(body, n, length - n)) {
		}
		return new String[] { first, headers.toString(), new String(body, "UTF-8") };
	}

	/** 对收到的请求回200，I和Q照原样带回。 */
	void answer(String[] request) throws Exception {
		reply(request, "200 OK");
	}

	private String readLine() throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		int b;
		// Reads byte by byte up to '\n', and trim then drops the '\r' of CRLF. At end of stream it
		// returns whatever was read, possibly "".
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		return line.toString("UTF-8").trim();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			buffer.write(b);
		}
		return buffer.toByteArray();
	}

	/** 读请求或应答，跳过其它的，直到起始行以prefix开头的那个。 */
	String[] readUntil(String prefix) throws Exception {
		// Messages that do not match are discarded, not queued, so a later readUntil cannot see
		// them.
		String[] request = readMessage();
		while (!request[0].startsWith(prefix)) {
			request = readMessage();
		}
		return request;
	}

	/** 接受号码为number的用户加自己为好友（回应服务器转来的加好友请求）。 */
	void acceptBuddy(String number) throws Exception {
		// Waits for the server's forwarded notify before answering with result 1.
		readUntil("N ");
		send("S prinofen.com.cn", "N: HandleContactRequest\r\nQ: 1 S", "<args><contacts><buddies><buddy uri=\""
				+ StubServers.uriOf(number) + "\" result=\"1\" buddy-lists=\"\"/></buddies></contacts></args>");
	}

	/** MIDlet的用户（号码number）加自己（号码own）为好友，自己接受；等到好友树里自己在线并被选中，返回这个联系人。 */
	Contact befriend(String number, String own) throws Exception {
		// Calls the MIDlet's own ClientConfig to add this peer by sid. The loop then polls every
		// 100 ms, refocusing the contact each time, until it exists, has a non-zero presence tier
		// and is selected. After 20 seconds it gives up and returns whatever it found, possibly
		// null.
		ClientConfig.getInstance().sendAddBuddy(sid, (byte) 1, "", false);
		acceptBuddy(number);
		Contact buddy = null;
		long end = System.currentTimeMillis() + 20000;
		while ((buddy == null || buddy.getPresenceTier() == 0 || ContactTree.getInstance().getSelectedContact() != buddy)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
			buddy = ContactTree.getInstance().getContact(StubServers.uriOf(own));
			ContactTree.getInstance().focusContact(buddy);
		}
		return buddy;
	}

	/** 以给定的状态行（如"603 Decline"）应答收到的请求，I和Q照原样带回。 */
	void reply(String[] request, String status) throws Exception {
		StringBuffer reply = new StringBuffer("SIP-C/2.0 " + status + "\r\n");
		String[] headers = StringUtil.split(request[1], "\r\n");
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].startsWith("I: ") || headers[i].startsWith("Q: ")) {
				reply.append(headers[i]).append("\r\n");
			}
		}
		socket.getOutputStream().write(reply.append("\r\n").toString().getBytes("UTF-8"));
	}
}
