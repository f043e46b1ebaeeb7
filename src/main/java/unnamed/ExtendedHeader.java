package unnamed;

/**
 * 带显示名称、类型和地址的记录
 */
public final class ExtendedHeader extends RecordBase {
	
	/** 显示名称 */
	public String displayName;
	/** 类型标识 */
	public byte kind;
	/** 地址信息 */
	public String address;
	
	/** 创建空的ExtendedHeader实例 */
	public ExtendedHeader() {
	}
	
	/**
	 * 创建带初始值的ExtendedHeader
	 * @param displayName 显示名称
	 * @param type 类型标识
	 * @param address 地址信息
	 */
	public ExtendedHeader(long callId, int sequence, String method, int msgType, String displayName, byte type, String address) {
		// The first four arguments go to RecordBase unchanged.
		super(callId, sequence, method, msgType);
		this.displayName = displayName;
		this.kind = type;
		this.address = address;
	}
	
}
