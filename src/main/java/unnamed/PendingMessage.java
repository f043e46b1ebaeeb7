/*
 * An outgoing request kept until it is answered or it expires. The constructor trims and
 * upper-cases the method and sets expireTime 90 s ahead, and HeartbeatThread compares that time
 * against the clock. A null method throws.
 */
package unnamed;

import java.util.Vector;

/**
 * 挂起的发送消息，超时未得到回复时会抛到上层
 */
public final class PendingMessage extends SipMessage {

	public String method = "";
	public String content = "";

	/** 起始行中的请求URI */
	public String uri = "";

	public long expireTime;

	/** 升级会话（IN）请求带来的参与者URI */
	public Vector participants;

	 
	public PendingMessage(String method, String uri) {
		this.method = method.trim().toUpperCase();
		this.uri = uri;
		expireTime = System.currentTimeMillis()
				+ 90000L;
	}

	public final String getStartLine() {
		String sip = "{0} {1} " + SipParser.protocolTag;
		return StringUtil.format(sip, method, uri);
	}

	/**
	 * SipRequestBuilder把要发送的消息体写在content中；收到的请求（SipParser）写在body中。
	 */
	public final String getBody() {
		return content.length() > 0 ? content : body;
	}
}
