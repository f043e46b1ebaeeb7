package unnamed;

/**
 * 加好友请求的记录：对方地址、好友分组和附言
 */
public final class ExtendedHeader extends RecordBase {
	
	/** 对方地址（sip: 或 tel:） */
	public String uri;
	/** 好友分组 */
	public byte buddyLists;
	/** 附言 */
	public String desc;
	
	/** 创建空的ExtendedHeader实例 */
	public ExtendedHeader() {
	}
	
	/**
	 * 创建带初始值的ExtendedHeader
	 * @param uri 对方地址
	 * @param buddyLists 好友分组
	 * @param desc 附言
	 */
	public ExtendedHeader(long callId, int sequence, String method, int msgType, String uri, byte buddyLists, String desc) {
		// The first four arguments go to RecordBase unchanged.
		super(callId, sequence, method, msgType);
		this.uri = uri;
		this.buddyLists = buddyLists;
		this.desc = desc;
	}
	
}
