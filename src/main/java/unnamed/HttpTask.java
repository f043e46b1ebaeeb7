/*
 * Runs one HTTP request when run() is called, usually on its own thread; the caller sets url,
 * requestHeaders, requestBody and the flags first, then reads result, or failed and errorMessage,
 * afterwards. Each attempt opens a connection through openConnection, which points it at a gateway
 * and moves the real host into X-Online-Host, then copies the headers and lets sendRequest set the
 * method and write the body. The body is read either by a raw copy or by readResponseBody. A WML
 * page containing both "go href" and "<wml>" is treated as a confirmation page and fetched again,
 * with at most two attempts.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP请求任务类，实现Runnable接口用于异步执行HTTP请求
 * 支持文本和二进制模式，GET和POST请求
 */
public final class HttpTask implements Runnable {
	
	public static String defaultEncoding = "UTF-8";
	
	public static boolean debugEnabled = false;
	
	/** 请求的URL地址 */
	public String url;
	
	/** 响应内容 */
	public String result;
	
	/** 是否请求失败 */
	public boolean failed;
	
	/** 错误信息 */
	public String errorMessage;
	
	/** HTTP请求头映射表 */
	public Hashtable requestHeaders = new Hashtable(5);
	
	/** 请求体内容 */
	public String requestBody;
	
	/** 是否使用POST方法（true=POST, false=GET） */
	public boolean usePost = true;
	
	/** 是否按默认编码直接读取响应 */
	public boolean binaryMode;
	
	/** 错误信息的前缀 */
	public String errorPrefix;
	
	/** 是否记录响应内容 */
	public boolean logResponse = false;
	
	/** 是否输出详细日志 */
	public boolean verbose = false;
	
	/**
	 * 取转换后字节数组的第1至3个字节组成整数
	 * @param text 待转换的字符串
	 * @return 提取的整数值
	 */
	public static int firstIntOf(String text) {
		byte[] byteArray1 = StringUtil.decodeBytes(text);
		byte[] byteArray2 = new byte[4];
		// Copies decoded bytes 1, 2 and 3 into slots 0 to 2 and leaves slot 3 zero, so the decoded
		// text must be at least four bytes long.
		for (int i = 1; i < byteArray2.length; i++) {
			byteArray2[i - 1] = byteArray1[i];
		}
		return StringUtil.toInt(byteArray2);
	}
	
	/**
	 * 执行HTTP请求，遇到确认页面时最多请求两次
	 */
	public final void run() {
		// Declared outside the loop so that the finally block can close the last connection and
		// stream opened.
		HttpConnection conn = null;
		DataInputStream is = null;
		String responseStr = null;
		int retryCount = 0;
		try {
			// Both a confirmation page and a non-200 code count as an attempt, and a real page
			// breaks out at once. If both attempts return a confirmation page, result stays null
			// and failed stays false.
			while (retryCount < 2) {
				
				conn = openConnection(this.url);
				
				if (this.verbose) {
					Log.log("HTTP Connection create OK... _serverUrl = " + this.url + "  assignConn.getUrl() = " + conn.getURL() + "  assignConn.x-online-host = "
							+ conn.getRequestProperty("X-Online-Host"), this, Log.XWI_DEBUG);
				}
				
				// Each attempt opens a fresh connection, so the headers are copied onto it again
				// every time.
				if (this.requestHeaders != null) {
					Enumeration headerKeys = this.requestHeaders.keys();
					while (headerKeys.hasMoreElements()) {
						String headerName = (String) headerKeys.nextElement();
						String headerValue = (String) this.requestHeaders.get(headerName);
						conn.setRequestProperty(headerName, headerValue);
						
						Log.log("key =" + headerName + "  value =" + headerValue, this, Log.XWI_DEBUG);
					}
					
					if (this.verbose) {
						Log.log("HTTP REQUEST PROPERTY SET OK...", this, Log.XWI_DEBUG);
					}
				}
				
				// With no body, sendRequest is skipped and the connection keeps its default GET
				// method, whatever usePost says.
				if (this.requestBody != null) {
					
					Log.log("_strREQUEST = " + this.requestBody, this, Log.XWI_DEBUG);
					
					sendRequest(conn, this.requestBody, this.usePost);
					
					if (this.verbose) {
						Log.log("HTTP REQUEST STRING SEND OK...", this, Log.XWI_DEBUG);
					}
				}
				
				// Asking for the response code sends the request, so headers and body must already
				// be set at this point.
				if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
					
					if (this.verbose) {
						Log.log("HTTP RESPONSE CODE = HTTP_OK...", this, Log.XWI_DEBUG);
					}
					
					// This branch decodes with the platform default charset through
					// ByteArrayOutputStream.toString(), not through the StringUtil decoding used
					// below.
					if (this.binaryMode || this.logResponse) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dataOut = new DataOutputStream(bos);
						byte[] buffer = new byte[128];
						int bytesRead = 0;
						
						is = conn.openDataInputStream();
						while ((bytesRead = is.read(buffer)) != -1) {
							dataOut.write(buffer, 0, bytesRead);
						}
						dataOut.close();
						String rslt = bos.toString();
						
						if (this.logResponse) {
							Log.log(rslt, this, Log.INFOR);
						}
						
						responseStr = rslt;
					}
					else {
						// The helper opens and closes its own stream; reassigning its parameter
						// does not change the local is here, which stays null on this path.
						responseStr = readResponseBody(is, conn);
						// A body that could not be read fails the task like a connection error.
						if (responseStr == null) {
							throw new IOException("response body not read");
						}
					}
					
					Log.log("tmpRslt = " + responseStr, this, Log.XWI_DEBUG);
					
					// The page is accepted unless both markers appear. For example,
					// "<wml><card>hi</card></wml>" has no "go href" and is taken as the real page.
					if ((responseStr.indexOf("go href") < 0) || (responseStr.indexOf("<wml>") < 0)) {
						Log.log("获取到真正的页面!", this, Log.XWI_DEBUG);
						this.result = responseStr;
						break;
					}
					
					Log.log("确认页面，重新再请求一次同样的地址", this, Log.XWI_DEBUG);
				}
				else {
					
					// The error text is the prefix followed by the code, for example prefix "E"
					// and code 404 give "E404".
					this.failed = true;
					this.errorMessage = (this.errorPrefix + conn.getResponseCode());
					
					Log.log("_exceptionMessage 返回码错误= " + this.errorMessage, this, Log.XWI_DEBUG);
				}
				retryCount++;
			}
		}
		catch (IOException e) {
			// Any I/O failure while opening, sending or reading ends the whole loop; no second
			// attempt is made.
			Log.log("Http request ERROR错误:" + e.toString(), this, Log.XWI_DEBUG);
			this.failed = true;
			this.errorMessage = (this.errorPrefix + "connError");
		}
		catch (SecurityException e) {
			// Connector throws SecurityException when network access is refused, and that is
			// reported the same way as a connection error.
			Log.log("Http security exception错误: " + e.toString(), this, Log.XWI_DEBUG);
			this.failed = true;
			this.errorMessage = (this.errorPrefix + "connError");
		}
		finally {
			// Closing errors are logged and swallowed so that cleanup never throws out of run.
			if (conn != null) {
				try {
					conn.close();
					if (is != null) {
						is.close();
					}
				}
				catch (Throwable e) {
					Log.log("Http finally exception: " + e.toString(), this, Log.XWI_DEBUG);
				}
			}
		}
	}
	
	/**
	 * 从输入流读取响应体内容
	 * 先用StringUtil解码，失败或为空时按UTF-8解析
	 * @param is HTTP输入流
	 * @param conn HTTP连接
	 * @return 响应内容字符串
	 */
	private static String readResponseBody(DataInputStream is, HttpConnection conn) {
		String result = null;
		try {
			is = conn.openDataInputStream();
			byte[] buffer = new byte[256];
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int bytesRead = 0;
			
			while ((bytesRead = is.read(buffer)) != -1) {
				stream.write(buffer, 0, bytesRead);
			}
			
			byte[] responseBytes = stream.toByteArray();
			stream.close();
			try {
				// StringUtil decoding is tried first. A null or empty result, or any exception
				// from it, falls back to UTF-8. A failure while opening or reading leaves the
				// result null, which run turns into an IOException.
				if ((result = StringUtil.fromBytes(responseBytes, 0, responseBytes.length)) == null || result.length() == 0) {
					throw new Exception("ENCODE ERROR");
				}
			}
			catch (Exception e2) {
				result = new String(responseBytes, "UTF-8");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * 发送HTTP请求
	 * 支持GET和POST方法
	 * @param conn HTTP连接对象
	 * @param content 请求内容
	 * @param isPost 是否使用POST方法
	 */
	private static void sendRequest(HttpConnection conn, String content, boolean isPost) {
		OutputStream cos = null;
		try {
			
			// The method must be set before the output stream is opened, because HttpConnection
			// accepts it only in its setup state.
			if (isPost) {
				conn.setRequestMethod("POST");
				Log.log("--------- conn.setRequestMethod===---------POST", null, Log.XWI_DEBUG);
			}
			else {
				conn.setRequestMethod("GET");
			}
			
			conn.setRequestProperty("User-Agent", "IIC2.0/J2ME 2.0.0");
			if (content != null) {
				
				// Content-Length is the byte count of the UTF-8 body written below.
				conn.setRequestProperty("Content-Length", String.valueOf(StringUtil.utf8Length(content)));
				
				Log.log("--------- ok1 Content-Length:---------" + StringUtil.utf8Length(content) + "   conn.getHost ==" + conn.getHost(), null, Log.XWI_DEBUG);
				
				cos = conn.openOutputStream();
				
				Log.log("--------- ok2 ---------" + conn.getPort(), null, Log.XWI_DEBUG);
				
				if (cos != null) {
					
					cos.write(StringUtil.toBytes(content));
					Log.log("--------- ok3: OS不等于空 ---------" + content + "!!   " + conn.getURL(), null, Log.XWI_DEBUG);
				}
				else {
					Log.log("--------- error3:发送流没有创建成功" + conn.getURL(), null, Log.XWI_DEBUG);
				}
			}
		}
		catch (Exception e) {
			// Failures here are logged and swallowed, so run still goes on to ask for the response
			// code.
			e.printStackTrace();
			Log.log("--------- ok5(error):" + e.toString(), null, Log.XWI_DEBUG);
		}
		finally {
			// Closing the output stream finishes the body before run reads the reply.
			try {
				if (cos != null) {
					cos.close();
					Log.log("--------- ok6------------发送请求完毕", null, Log.XWI_DEBUG);
				}
				else {
					Log.log("--------- error6------------发送流为空", null, Log.XWI_DEBUG);
				}
			}
			catch (IOException e) {
				Log.log("--------- error7------------os.close ==" + e.toString(), null, Log.XWI_DEBUG);
			}
		}
	}
	
	/**
	 * 打开HTTP连接
	 * 经由10.0.0.172:80网关连接，原主机名和端口放入X-Online-Host头
	 * （JAD属性Gateway-Host、Gateway-Port可另指定网关）
	 * @param httpUrl HTTP URL地址
	 * @return HTTP连接对象，非http://地址时为null
	 * @throws IOException 连接失败时抛出
	 */
	private static HttpConnection openConnection(String httpUrl) throws IOException {
		// The gateway host and port default to the literals below and can be replaced by the
		// application properties Gateway-Host and Gateway-Port. A non-numeric port throws
		// NumberFormatException, which run does not catch.
		int colonPos = 0;
		int slashPos = 0;
		int proxyPort = 80;
		String proxyHost = "10.0.0.172";
		String gatewayHost = PrinofenMIDlet.instance.getAppProperty("Gateway-Host");
		String gatewayPort = PrinofenMIDlet.instance.getAppProperty("Gateway-Port");
		if (gatewayHost != null) {
			proxyHost = gatewayHost;
		}
		if (gatewayPort != null) {
			proxyPort = Integer.parseInt(gatewayPort);
		}
		String tmpUrl = httpUrl;
		
		if (!tmpUrl.toLowerCase().startsWith("http://")) {
			return null;
		}
		
		tmpUrl = tmpUrl.substring("http://".length());
		slashPos = tmpUrl.indexOf("/");
		String filePath = "";
		if (slashPos != -1) {
			filePath = tmpUrl.substring(slashPos);
			tmpUrl = tmpUrl.substring(0, slashPos);
		}
		
		String portStr = null;
		String hostName = tmpUrl;
		if ((colonPos = hostName.indexOf(":")) != -1) {
			hostName = tmpUrl.substring(0, colonPos);
			portStr = tmpUrl.substring(colonPos + 1);
		}
		
		// Only the path and query go to the gateway; the original host and port travel in
		// X-Online-Host.
		String proxyUrl = "http://" + proxyHost + ":" + proxyPort + filePath;
		HttpConnection conn = (HttpConnection) Connector.open(proxyUrl);
		if (portStr == null) {
			conn.setRequestProperty("X-Online-Host", hostName);
		}
		else {
			conn.setRequestProperty("X-Online-Host", hostName + ":" + portStr);
		}
		return conn;
	}
	
}
