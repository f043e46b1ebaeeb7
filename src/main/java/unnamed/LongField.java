/*
 * Header named "I" that holds a long; parseValue and the long constructor set the string and
 * numeric forms together, and toString prints the numeric one. Long.parseLong throws
 * NumberFormatException on text that is not a number.
 */
package unnamed;

/** LongField。 */
public final class LongField extends SipHeader {

	/** 值 */
	public long longValue;

	public LongField() {
		super("I");
	}

	public LongField(String value) {
		super("I", value);
		this.parseValue(value);
	}

	/** 根据长整数值number生成一个LongField对象。 */
	public LongField(long number) {
		super("I");
		this.longValue = number;
		this.value = String.valueOf(number);
	}

	public final void parseValue(String value) {
		this.value = value;
		this.longValue = Long.parseLong(value);
	}

	public final String toString() {
		return StringUtil.format("{0}: {1} ", "I", String.valueOf(longValue));
	}
}
