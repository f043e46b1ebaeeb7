package unnamed;

/**
 * SIP Q 头域：序列号和方法
 */
public final class CSeqHeader extends SipHeader {
	
	public int seqNumber;
	public String method = "";
	
	/** 创建空的CSeq Header */
	public CSeqHeader() {
		super("Q");
	}
	
	/**
	 * 创建并解析CSeq Header
	 * @param value CSeq值
	 */
	public CSeqHeader(String value) {
		super("Q", value);
		parseValue(value);
	}
	
	/**
	 * 创建指定CSeq Header
	 * @param seqNumber 序列号
	 * @param method 方法
	 */
	public CSeqHeader(int seqNumber, String method) {
		super("Q");
		this.seqNumber = seqNumber;
		this.method = method;
	}
	
	public final void parseValue(String value) {
		this.value = value;
		String[] parts;
		// A value with fewer than two space-separated parts leaves seqNumber and method as they
		// were; a non-numeric first part throws NumberFormatException.
		if ((parts = StringUtil.split(value, " ")).length < 2) {
			return;
		}
		this.seqNumber = Integer.parseInt(parts[0]);
		this.method = parts[1].trim().toUpperCase();
	}
	
	public final String toString() {
		// Renders as "Q: 12 M".
		return StringUtil.format("{0}: {1} {2}", "Q", String.valueOf(this.seqNumber), this.method);
	}
	
}
