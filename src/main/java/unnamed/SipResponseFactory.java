package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * SIP响应工厂类
 * 用于构建各种类型的SIP响应消息
 */
public final class SipResponseFactory {
	
	/**
	 * 构建CSeq方法为N的OK响应
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOk(long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "N"));
		return response;
	}
	
	/**
	 * 构建带SDP的OK响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param sequence CSeq序列号
	 * @param ip SDP中的IP地址
	 * @param port SDP端口号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkWithSdp(String fromUri, long callId, int sequence, String ip, int port) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(sequence, "I"));
		StringBuffer sdpBuffer;
		(sdpBuffer = new StringBuffer()).append("v=0\r\n");
		sdpBuffer.append("o=- 0 0 IN IP4 ");
		sdpBuffer.append(ip);
		sdpBuffer.append("\r\n");
		sdpBuffer.append("s=session\r\n");
		sdpBuffer.append("c=IN IP4 ");
		sdpBuffer.append(ip);
		sdpBuffer.append("\r\n");
		sdpBuffer.append("t=0 0\r\n");
		sdpBuffer.append("m=message ");
		sdpBuffer.append(port);
		sdpBuffer.append(" sip ");
		sdpBuffer.append(ClientConfig.localUri);
		String sdpContent = new String(sdpBuffer);
		// The length header is the character count of the body, which matches the byte count only
		// for single-byte text.
		response.addHeader(new NumberItem(sdpContent.length()));
		response.body = sdpContent;
		return response;
	}
	
	/**
	 * 构建CSeq方法为S的OK响应
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkSubscribe(long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "S"));
		return response;
	}
	
	/**
	 * 构建试图（Trying）响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param sequence CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildTrying(String fromUri, long callId, int sequence) {
		StatusCode response;
		(response = new StatusCode(100, "Trying")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(sequence, "I"));
		return response;
	}
	
	/**
	 * 构建振铃（Ringing）响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param sequence CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildRinging(String fromUri, long callId, int sequence) {
		StatusCode response;
		(response = new StatusCode(180, "Ringing")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(sequence, "I"));
		return response;
	}
	
	/**
	 * 构建带IVR SDP的OK响应
	 * @param fromUri F头（NoticeItem）的值，也写入SDP的m行
	 * @param callId Call-ID
	 * @param sequence CSeq序列号
	 * @param ip SDP中的IP地址
	 * @param port SDP端口号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkWithIvrSdp(String fromUri, long callId, int sequence, String ip, int port) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(sequence, "I"));
		StringBuffer sdpBuffer;
		(sdpBuffer = new StringBuffer()).append("v=0\r\n");
		sdpBuffer.append("o=- 0 0 IN IP4 ");
		sdpBuffer.append(ip);
		// Unlike buildOkWithSdp, the o= and c= lines carry "ip:port" and the m= line ends with
		// fromUri rather than the local URI.
		sdpBuffer.append(":");
		sdpBuffer.append(port);
		sdpBuffer.append("\r\n");
		sdpBuffer.append("s=session\r\n");
		sdpBuffer.append("c=IN IP4 ");
		sdpBuffer.append(ip);
		sdpBuffer.append(":");
		sdpBuffer.append(port);
		sdpBuffer.append("\r\n");
		sdpBuffer.append("t=0 0\r\n");
		sdpBuffer.append("m=ivr ");
		sdpBuffer.append(port);
		sdpBuffer.append(" sip ");
		sdpBuffer.append(fromUri);
		String sdpContent = new String(sdpBuffer);
		response.addHeader(new NumberItem(sdpContent.length()));
		response.body = sdpContent;
		return response;
	}
	
	/**
	 * 构建CSeq方法为M的OK响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkMessage(String fromUri, long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "M"));
		return response;
	}
	
	/**
	 * 构建CSeq方法为B的OK响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkBye(String fromUri, long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "B"));
		return response;
	}
	
	/**
	 * 构建CSeq方法为IN的OK响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkUpgradeSession(String fromUri, long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "IN"));
		return response;
	}
	
	/**
	 * 构建服务器超时响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param sequence CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildServerTimeout(String fromUri, long callId, int sequence) {
		StatusCode response;
		(response = new StatusCode(504, "Server Time-out")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(sequence, "I"));
		return response;
	}
	
	/**
	 * 构建CSeq方法为C的OK响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkCancel(String fromUri, long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(200, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "C"));
		return response;
	}
	
	/**
	 * 构建带自定义头的OK响应
	 * @param fromUri F头（NoticeItem）的值
	 * @param callId Call-ID
	 * @param sequence CSeq序列号
	 * @param statusCode 状态码
	 * @param customHeaders 自定义头列表
	 * @return SIP响应消息
	 */
	public static StatusCode buildOkWithHeaders(String fromUri, long callId, int sequence, int statusCode, Vector customHeaders) {
		StatusCode response;
		(response = new StatusCode(statusCode, "OK")).addHeader(new NoticeItem(fromUri));
		response.addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(sequence, "O"));
		Enumeration customHeadersEnum = customHeaders.elements();
		while (customHeadersEnum.hasMoreElements()) {
			response.addHeader((SipHeader) customHeadersEnum.nextElement());
		}
		return response;
	}
	
	/**
	 * 构建拒绝（Decline）响应
	 * @param callId Call-ID
	 * @param cseq CSeq序列号
	 * @return SIP响应消息
	 */
	public static StatusCode buildDecline(long callId, int cseq) {
		StatusCode response;
		(response = new StatusCode(603, "Decline")).addHeader(new LongField(callId));
		response.addHeader(new CSeqHeader(cseq, "I"));
		return response;
	}
	
}
