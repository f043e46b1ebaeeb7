package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SIP协议报文解析类。
 *
 */
public final class SipParser {

	/**
	 * A start line beginning with this tag is parsed as a response; a request line must have it as
	 * its third word.
	 */
	public static String protocolTag = "SIP-C/2.0";
	/**
	 * Request methods that get dispatched; a line with any other method and the tag is read
	 * through and dropped.
	 */
	private static final String[] methodNames = { "A", "B", "BN", "C", "IN", "I", "M", "N", "NEG", "O", "REF", "R", "S", "SUB" };
	private ByteBuffer buffer;
	private LineReader lineReader;

	/**
	 * 当收到完整SIP包的时候呈交的接口。
	 */
	public EventListener listener;
	/**
	 * 发送成功后等待接收的列表
	 */
	public Vector pendingRequests;
	public ByteArrayOutputStream outputStream; // 字节输出流

	private static SipParser instance;

	public SocketReceiver receiver;

	public static boolean disabled = false;
	/**
	 * Set from the first L header seen and reset to -1 after each dispatched message.
	 */
	public int contentLength = -1;
	/** 解析失败是否因为数据还不完整（否则是完整但错误的报文） */
	private boolean incomplete;
	
	/**
	 * 私有构造。
	 */
	private SipParser() {
		disabled = false;
		buffer = new ByteBuffer();
		lineReader = new LineReader();
		pendingRequests = new Vector();
		outputStream = new ByteArrayOutputStream();
		new DataOutputStream(outputStream);
		lineReader.source = buffer;
	}
	
	/**
	 * disable回来之后重置
	 */
	public static void reset(){
		// Only drops the reference; after disable() the disabled flag still stops getInstance from
		// building a new parser.
		SipParser.instance =null;
	}
	
	/**
	 * 获取解析器的实例对象。
	 * @return 解析器实例，被禁用时可能为null。
	 */
	public synchronized static SipParser getInstance() {
		// An existing instance is returned even after disable(); disable only prevents a new one
		// from being created.
		if (instance == null && !disabled) {
				instance = new SipParser();
			}
		
		return instance;
	}
	
	/**
	 * 网络层数据通过此方法反馈进来。
	 * @param buf 数据缓冲区。
	 * @param len 数据有效长度。
	 */
	public final synchronized void onData(byte[] buf, int len) {
		// Only the first len bytes of buf are copied in.
		byte[] data = new byte[len];
		System.arraycopy(buf, 0, data, 0, len);
		buffer.writeBytes(data);
		parseBuffer();
	}
	
	/**
	 * 解析内部缓存中的数据，获取所有可构造的SIP头和消息体。
	 */
	private synchronized void parseBuffer() {
		// The first line is handled without a completeness check. incomplete is primed here and
		// may be set again by header or body parsing.
		String line = lineReader.readLine();
		// 首行读到了数据末尾时可能还没收全
		incomplete = buffer.position >= buffer.length;
		boolean valid;
		if (line.indexOf(protocolTag) == 0) {
			valid = handleStatusLine(line);
		} else {
			valid = handleRequestLine(line);
		}
		// offset records where the line being tried starts, and compactBuffer keeps the bytes from
		// there. If the first message is unfinished, the loop never runs, and offset 0 rewinds so
		// the whole message is reparsed with the next chunk.
		int offset = 0;
		// 完整但错误的报文被跳过，接着解析其后的数据，否则之后的数据都会卡在它上面
		while (valid || !incomplete) {
			offset = buffer.position;
			line = lineReader.readLine();
			if (isLineComplete(line)) {
				if (line.indexOf(protocolTag) == 0) {
					valid = handleStatusLine(line);
				} else {
					valid = handleRequestLine(line);
				}
			} else {
				break;
			}
		}
		compactBuffer(offset);
	}
	
	/**
	 * 判断一个单词是否是SIP请求方法。
	 * @param word 待判断的单词。
	 */
	private static boolean isKnownMethod(String word) {
		for (int i=0; i<methodNames.length; i++) {
			if (methodNames[i].equals(word)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 处理请求行。
	 * @return 是否成功处理了请求行。
	 */
	private boolean handleRequestLine(String line) {
		// An empty line, such as a stray CRLF between messages, counts as handled.
		if (line.length() < 1) {
			return true;
		}
		String[] items = StringUtil.split(line, " ");
		// Example: M 12 SIP-C/2.0 splits into three words with a known method, so it is parsed and
		// dispatched.
		if (items.length == 3 && items[2].equals(protocolTag) && isKnownMethod(items[0])) {
			PendingMessage request = new PendingMessage(items[0], items[1]);
			boolean valid = parseHeaders(request);
			if (!valid || !isValidRequest(request)) {
				return false;
			}
			contentLength = -1;
			// receiver.running is false while the message is dispatched.
			receiver.running=false;
			Log.log("收到一个Request:["+request.hashCode()+"]"+System.currentTimeMillis(), this, Log.XMEM_DEBUG);
			dispatchRequest(request);
			Log.log("处理完Request:["+request.hashCode()+"]"+System.currentTimeMillis(), this, Log.XMEM_DEBUG);
			receiver.running=true;
			return true;
		} else if (items.length == 3 && items[2].equals(protocolTag)) {
			// 未知方法：读完头和消息体后丢弃
			return parseHeaders(new PendingMessage(items[0], items[1]));
		} else {
			return false;
		}
	}
	
	/**
	 * 处理起始行。
	 * @return 是否成功处理了起始行。
	 */
	private boolean handleStatusLine(String line) {
		// 只取纯数字信息
		int firstSpace = line.indexOf(" ");
		int secondSpace = line.indexOf(" ", firstSpace + 1);
		// Example: SIP-C/2.0 200 OK has spaces at 9 and 13, giving code 200 and reason OK. A line
		// with one space gives secondSpace -1 and is rejected.
		if (firstSpace < 1 || secondSpace < 1) {
			return false;
		}

		try {
			StatusCode response = new StatusCode(Integer.parseInt(line.substring(firstSpace + 1, secondSpace)),
					line.substring(secondSpace + 1));
	
			boolean valid = parseHeaders(response);
			if (!valid || !isValidResponse(response)) {
				return false;
			}
			contentLength = -1;
			Log.log("收到一个Response:["+response.hashCode()+"]"+System.currentTimeMillis(), this, Log.XMEM_DEBUG);
			receiver.running =false;
	
			Log.log("======== 准备处理 Response Message ========", this, Log.INFOR);
			Log.log(response.toString(), this, Log.INFOR);
			dispatchResponse(response);
			Log.log("处理完Response:[" + response.hashCode() + "]" + System.currentTimeMillis(), this, Log.XMEM_DEBUG);
			receiver.running =true;
	
			return true;
		} catch (Exception e) {
			// A non-numeric code throws here, and the line is reported as not handled.
			e.printStackTrace();
			return false;
		}
	}
	
	private void dispatchRequest(PendingMessage request) {
		Log.log("-------- Server Request Message --------", this, Log.INFOR);
		Log.log(request.toString(), this, Log.INFOR);
		//请求消息ID
		LongField headerReqNumber = (LongField) request.getHeader("I");
		//序列号
		CSeqHeader headerReqSeq = (CSeqHeader) request.getHeader("Q");
		long reqNumber = headerReqNumber.longValue;
		int reqseq = headerReqSeq.seqNumber;
		String method = request.method;
		if (listener != null) {
			try {
				listener.onResponse(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The OK reply for N is sent only when a listener is set, and is still sent if the
			// listener threw.
			if (method.equals("N")) {
				MessageSender.getInstance().send(SipResponseFactory.buildOkSubscribe(reqNumber,reqseq));
			}
		}
	}
	
	private void dispatchResponse(StatusCode response) {
		LongField headerReqNumber = (LongField) response.getHeader("I");
		CSeqHeader headerReqSeq = (CSeqHeader) response.getHeader("Q");
		long reqNumber = headerReqNumber.longValue;
		long reqseq = headerReqSeq.seqNumber;
		int statusCode = response.code;
		// A response with no matching pending request is dropped without reaching the listener.
		PendingMessage pending = findPendingRequest(reqNumber, reqseq,headerReqSeq.method);
		if (pending != null) {
	
			// 200 through 522 and 603 are final, and the request leaves the pending list. Other
			// codes such as 180 or 604 are only logged; 100 extends the wait instead.
			if (statusCode >= 200 && statusCode <= 522 || statusCode == 603) {
				Log.log("+++++++++++++++++++++ Remove CheckTimeOutMessagesBuffer，CallID=【"+reqNumber+"】，cseq =【"
						+reqseq+"】", this, Log.WARN);
				pendingRequests.removeElement(pending);
	
				//长连接并且为重新注册
				if (reqNumber == HeartbeatThread.callId && headerReqSeq.method.equals("R")) {
					// 异地注册处理
					IntField headerX = (IntField) response.getHeader("X");
					if (headerX != null && headerX.value.equals("0")) {
						Log.log("-------- 过滤信息 （UNREG）Server Response Message --------", this, Log.INFOR);
						Log.log(response.toString(), this, Log.INFOR);
						return;
					}
				}else if (listener != null) {
					Log.log("-------- Server Response Message --------", this, Log.INFOR);
					Log.log(response.toString(), this, Log.INFOR);
					try {
						listener.onResponse(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else {
				Log.log("-------- 过滤信息 Response Message --------", this, Log.INFOR);
				Log.log(response.toString(), this, Log.INFOR);
				if(statusCode == 100 ){
					Enumeration iterator = pendingRequests.elements();
					while (iterator.hasMoreElements()) {
						PendingMessage tempMsg = (PendingMessage) iterator.nextElement();
						
						LongField reqTempNumber = (LongField) tempMsg.getHeader("I");
						if(reqNumber == reqTempNumber.longValue){
							tempMsg.expireTime+=60000;
							Log.log("======== 收到 100 Trying，超时时间再加为60秒 ========", this, Log.INFOR);
						}
					}
				}
			}
		}

		}
	
	private PendingMessage findPendingRequest(long reqNumber, long reqseq,String method) {
		PendingMessage tempMsg;
		LongField reqNumberHeader;
		CSeqHeader reqSeqHeader;
		for (int i=0; i<pendingRequests.size(); i++) {
			tempMsg = (PendingMessage) pendingRequests.elementAt(i);
			reqNumberHeader = (LongField) tempMsg.getHeader("I");
			reqSeqHeader = (CSeqHeader) tempMsg.getHeader("Q");
			if (reqNumberHeader.longValue == reqNumber && reqSeqHeader.seqNumber == reqseq && method.equals(reqSeqHeader.method)) {
				return tempMsg;
			}
		}
		return null;
	}
	
	/**
	 * 解析所有相关头信息。
	 * @param message start line 已经解析过的报文。
	 * @return 是否成功解析了所有头信息。
	 */
	private boolean parseHeaders(SipMessage message) {
		// A line not yet ending in CRLF marks the message incomplete so parseBuffer waits for more
		// data. The blank line ends the headers and hands over to parseBody.
		for (;;) {
			String line = lineReader.readLine();
			if (!isLineComplete(line)) {
				incomplete = true;
				return false;
			}
			if (line.length() < 1) {
				return parseBody(message);
			}
			int index = line.indexOf(": ");
			if (index < 1) {   // 没有头名称或分隔符
				return false;
			}
			SipHeader header;
			try {
				header = createHeader(line.substring(0, index), line.substring(index + 2));
			} catch (RuntimeException e) {
				return false;
			}
			// Headers for which createHeader returns null, such as E, M or unlisted names, are
			// dropped.
			if (header != null) {
				message.addHeader(header);
			}
		}
	}
	
 	private SipHeader createHeader(String name, String value) {
		// Uppercasing here lets SipMessage.getHeader match stored names against its uppercased
		// query.
		name = name.toUpperCase(); // 将头名字转化为大写
 	
 		if (name.equals("A")) {
 			return new AuthorizationHeader(value);
 		} else if (name.equals("C")) {
 			return new ContentTypeHeader(value);
 		} else if (name.equals("E")) {
 			return null;
 		} else if (name.equals("Q")) {
 			return new CSeqHeader(value);
 		} else if (name.equals("F")) {
 			return new NoticeItem(value);
 		} else if (name.equals("I")) {
 			return new LongField(value);
 		} else if (name.equals("L")) {
 			if (contentLength < 0) {
 				contentLength = Integer.parseInt(value);
 			}
 			return new NumberItem(value);
 		} else if (name.equals("M")) {
			return null;
		} else if (name.equals("N")) {
			return new NotifyHeader(value);
 		} else if (name.equals("X")) {
 			return new IntField(value);
 		} else if (name.equals("K")) {
 			return new KeyValue(value);
 		} else if (name.equals("T")) {
 			return new TargetHeader(value);
 		} else if (name.equals("W")) {
 			return new AuthHeader(value);
		} else if (name.equals("RM")) {
			return new RemoveItem(value);
		} else if (name.equals("EP")) {
			return new EventPackageHeader(value);
 		} else if (name.equals("RT")) {
 			return new RouteHeader(value);
 		} else if (name.equals("RB")) {
 			return new RecordRouteHeader(value);
 		} else if (name.equals("RQ")) {
 			return new RequireHeader(value);
 		} else if (name.equals("UK")) {
 			return new UnknownHeader(value);
 		} else if (name.equals("SO")) {
 			return new SoRequest(value);
 		} else if (name.equals("XI")) {
 			return new XiItem(value);
 		}
 		
 		return null;
	}
 
	/**
	 * 解析消息体。
	 * @param message 已经解析了所有头部的报文。
	 * @return 是否成功解析了消息体。
	 */
	private boolean parseBody(SipMessage message) {
		NumberItem lengthHeader = (NumberItem) message.getHeader("L");
		// A missing or non-positive length means no body, and the message keeps its empty body.
		if (lengthHeader == null || lengthHeader.number < 1) {
			return true;
		}
		// Example: L 5 with buffer.length 100 and position 97 leaves 3 bytes, so the message waits
		// for more data.
		if (buffer.length - buffer.position < lengthHeader.number) {   // 如果buff中数据达到数据长度，则继续下边处理否则 返回false
			incomplete = true;
			return false;
		} else {
			byte[] data = new byte[lengthHeader.number];
			System.arraycopy(buffer.data, buffer.position, data, 0, data.length);
			String bodyText = StringUtil.fromBytes(data, 0, data.length);
			buffer.setOffset(buffer.position, lengthHeader.number);
			message.body = bodyText;
			return true;
		}
	}
	
	/**
	 * 判断行数据是否完整。
	 * @param line LineReader读出的行数据。
	 * @return 是否完整。
	 */
	private boolean isLineComplete(String line) {
		if (line == null) {
			return false;
		}

		byte[] data = buffer.data;
		// Complete means the two bytes just before the read position are CR then LF; a line cut
		// off at the end of the data fails this.
		if (data[buffer.position - 1] == '\n' && data[buffer.position - 2] == '\r') {
			line.length();
			return true;
		}
		return false;
	}
	
	/**
	 * 处理解析失败的内部缓存，其核心在于截取，避免缓存无限增大。
	 */
	private void compactBuffer(int offset) {
		// offset 0 only rewinds the read position, keeping every byte for a full reparse.
		if (offset == 0) {
			buffer.position = 0;
		} else if (offset >= 0 && offset < buffer.length) {
			Log.log("========== 开始定位下一个数据 =============", this, Log.WARN); 
			// Example: length 120 and offset 80 keep the last 40 bytes and move them to the start
			// of the buffer.
			byte[] t = new byte[buffer.length - offset];  
			System.arraycopy(buffer.data, offset, t, 0, t.length);
			buffer.seek(0);	//流移到头
			buffer.writeBytes(t);
		} else {  
			// An offset at or past the data length keeps nothing.
			buffer.position = 0;
			buffer.seek(0); 
			Log.log("========== 重置 MemoryStream 的数据，buffer 的长度： =============" + buffer.data.length,
					this, Log.WARN);
		}
	}
	
	/**
	 * 判断主体是否是有效请求。
	 * @param request 待判断的请求。
	 * @return 请求是否有效。
	 */
	private boolean isValidRequest(PendingMessage request) {
		LongField headerRequestNumber = (LongField) request.getHeader("I");
		CSeqHeader headerRequestSequenceNumber = (CSeqHeader) request.getHeader("Q");
		if (headerRequestNumber == null || headerRequestSequenceNumber == null
				|| !headerRequestSequenceNumber.method.equals(request.method)) {  //请求方法和头的方法是否一样
			return false;
		}
		//判断长度是否溢出
		NumberItem lengthHeader = (NumberItem) request.getHeader("L");
		// The length must be below the buffer's array size; a 4096-byte array rejects L 4096.
		if (lengthHeader != null && (lengthHeader.number < 0 || lengthHeader.number >= buffer.data.length)) {
			return false;
		}
		
		return true;
	}
	//判断是不是有效消息 拿出头里面的值 判断是否为空
	private boolean isValidResponse(StatusCode response) {
		LongField headerRequestNumber = (LongField) response.getHeader("I");
		CSeqHeader headerRequestSequenceNumber = (CSeqHeader) response.getHeader("Q");
		NumberItem lengthHeader = (NumberItem) response.getHeader("L");
		// Unlike requests, responses are not checked for a Q method matching the start line.
		if (headerRequestNumber == null || headerRequestSequenceNumber == null
				|| lengthHeader != null
					&& (lengthHeader.number < 0 || lengthHeader.number >= buffer.data.length)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 清空缓存。
	 */
	private void clearBuffer() {
		buffer.seek(0);
	}
	
	/**
	 * 禁用后不再创建新的实例。
	 */
	public static void disable() {
        disabled = true;
    }
	
	/**
	 * 释放资源。
	 */
	public final void destroy() {
		// Rewinds the buffer and drops the shared instance, so the next getInstance builds a fresh
		// parser unless disabled.
		clearBuffer();
		instance = null;
	}
	
}
