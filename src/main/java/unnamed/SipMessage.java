/*
 * Base for received and outgoing messages: an ordered header list plus a text body, with
 * subclasses supplying the start line. getHeader and getKeyHeaders scan the list in insertion
 * order, and toString rebuilds the wire text.
 */
package unnamed;

import java.util.Vector;

/**
 * 报文基类。
 *
 * @see SipParser
 */
public abstract class SipMessage {

	/**
	 * 是否为客户端内部产生的消息（连接事件或超时的请求），而不是收到的报文。
	 */
	public boolean internal;
	
	/**
	 * 用于保存message的所有头的列表。
	 */
	public Vector headers = new Vector();
	
	/**
	 * 消息体内容。
	 */
	public String body = "";
	
	/**
	 * 添加一个头。
	 * @param header 待添加的头。
	 */
	public final void addHeader(SipHeader header) {
		headers.addElement(header);
	}
	
	/**
	 * 用外部传入的字符串去匹配所使用的头名称。
	 * @param name 不区分大小写的头名称。
	 * @return 匹配后的头对象。
	 */
	public final SipHeader getHeader(String name) {
		// Only the query is uppercased, and the first match in insertion order wins.
		String key = name.toUpperCase();
		for (int i=0; i<headers.size(); i++) {
			SipHeader header = (SipHeader) headers.elementAt(i);
			// 由于在参数初始化的时候，header的名称已经转化为大写了，
			// 这里为了性能考虑，就不再进行相同的转化了。
			if (header.name.equals(key)) {
				return header;
			}
		}
		return null;
	}
	
	/**
	 * 查询所有K头，可能包含多个。
	 * @return K头列表，没有时为null。
	 */
	public final Vector getKeyHeaders() {
		// Stays null when no K header exists, so callers must check for null rather than an empty
		// Vector.
		Vector keyHeaders = null;
		for (int i=0; i<headers.size(); i++) {
			SipHeader header = (SipHeader) headers.elementAt(i);
			// 由于在参数初始化的时候，header的名称已经转化为大写了，
			// 这里为了性能考虑，就不再进行相同的转化了。
			if (header.name == "K") {
				if (keyHeaders == null) keyHeaders = new Vector(1);
				keyHeaders.addElement(header);
			}
		}
		return keyHeaders;
	}
	
	/**
	 * 以文本的形式返回完整报文信息。
	 * @return 文本形式的完整报文。
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(StringUtil.format("{0}\r\n", getStartLine()));
		for (int i=0; i<headers.size(); i++) {
			SipHeader header = (SipHeader) headers.elementAt(i);
			// Any stored L header is skipped because the length line is regenerated from the
			// current body after all other headers.
			if (header.name == "L") {
				continue;
			}
			buffer.append(StringUtil.format("{0}\r\n", header.toString()));
		}
		if (getBody().length() > 0) {
			// The L value comes from StringUtil.utf8Length of the body. Lines end with CRLF, and
			// an empty body yields only the blank line that ends the headers, with no L line.
			String length = String.valueOf(StringUtil.utf8Length(getBody()));
			buffer.append(StringUtil.format("{0}: {1}\r\n\r\n{2}", "L", length, getBody()));
		} else {
			buffer.append("\r\n");
		}	
		return buffer.toString();
	}
	
	/**
	 * 发送时写出的消息体。
	 * @return 消息体文本。
	 */
	public String getBody() {
		return body;
	}

	/**
	 * 获取起始行内容（调试用）。
	 * @return 起始行文本。
	 */
	public abstract String getStartLine();
	
}
