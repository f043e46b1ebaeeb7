package unnamed;

/**
 * SIP RQ 头域
 */
public final class RequireHeader extends SipHeader {

	/** 创建空的Require Header */
	public RequireHeader() {
		// Both constructors use the same header name "RQ".
		super("RQ");
	}

	/**
	 * 使用指定值创建Require Header
	 * @param value Require值
	 */
	public RequireHeader(String value) {
		super("RQ", value);
	}

}
