package unnamed;

import java.util.Vector;

/**
 * 挂起的发送消息，超时未得到回复时会抛到上层
 */
public final class PendingMessage extends SipMessage {

	/**
	 * Holds the request method, trimmed and upper-cased, which becomes the first token of the
	 * start line.
	 */
	public String keyword = "";
	public String content = "";

	public long expireTime;

	/** 升级会话（IN）请求带来的参与者URI */
	public Vector participants;

	 
	public PendingMessage(String topic, String body) {
		this.keyword = topic.trim().toUpperCase();
		this.content = body;
		// Expires 90 s after creation; the heartbeat thread reports it through onTimeout after
		// that.
		expireTime = System.currentTimeMillis()
				+ 90000L;
	}

	public final String getStartLine() {
		String sip = "{0} {1} " + SipParser.protocolTag;
		return StringUtil.format(sip, keyword, content);
	}
}
