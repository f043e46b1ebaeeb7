/*
 * Carries the fields that match a reply to its request (Call-ID, CSeq number, method, message
 * type), plus a reply state and a request flag that the constructors leave at 0 and false.
 */
package unnamed;

/**
 * 应用层请求/应答记录的基类：在请求队列里等待应答，应答到达后交给Listener处理。
 */
public class RecordBase {

	/** 请求的Call-ID（I头） */
	public long callId;
	/** CSeq序号（Q头） */
	public int sequence;
	/** 请求方法，如"R"、"S"、"SUB"、"M" */
	public String method;
	/** 消息类型，决定由哪个处理过程接收 */
	public int msgType;
	/** 应答状态码，2xx为成功，-1为超时 */
	public int state;
	/** 请求标志，如订阅请求是否为首次订阅 */
	public boolean flagged;

	public RecordBase() {
	}

	public RecordBase(long callId, int sequence, String method, int msgType) {
		this.callId = callId;
		this.sequence = sequence;
		this.method = method;
		this.msgType = msgType;
	}
}
