package unnamed;

/**
 * SIP RT 头域
 */
public final class RouteHeader extends SipHeader {
	
	/** 创建空的Route Header */
	public RouteHeader() {
		// Header name "RT"; the value can be set later.
		super("RT");
	}
	
	/**
	 * 使用指定值创建Route Header
	 * @param value Route值
	 */
	public RouteHeader(String value) {
		super("RT", value);
	}
	
}
