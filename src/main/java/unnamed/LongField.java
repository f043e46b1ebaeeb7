package unnamed;

/** LongField。 */
public final class LongField extends SipHeader {

	/** 值 */
	public long value3;

	public LongField() {
		super("I");
	}

	/**
	 * Long.parseLong throws on a non-numeric value, so a bad header fails at construction.
	 */
	public LongField(String value) {
		super("I", value);
		this.parseValue(value);
	}

	/** 根据长整数值index生成一个LongField对象。 */
	public LongField(long index) {
		super("I");
		this.value3 = index;
		this.value = String.valueOf(index);
	}

	public final void parseValue(String value) {
		this.value = value;
		this.value3 = Long.parseLong(value);
	}

	public final String toString() {
		return StringUtil.format("{0}: {1} ", "I", String.valueOf(value3));
	}
}
