package unnamed;

/** IntField。 */
public final class IntField extends SipHeader {

	public int intValue;
	public IntField() {
		super("X");
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric value; value and intValue stay
	 * in step only through these setters.
	 */
	public IntField(String value) {
		super("X", value);
		this.parseValue(value);
	}
	
	/** 根据整数值number生成一个IntField对象。 */
	public IntField(int number) {
		super("X");
		this.value = String.valueOf(number);
		this.intValue = number;
	}
	
	public final void parseValue(String value){
		this.value = value;
		this.intValue = Integer.parseInt(value);
	}
	
	public final String toString() {
		return StringUtil.format("{0}: {1} ", "X", String.valueOf(intValue));
	}
}
