package unnamed;

/** IntField。 */
public final class IntField extends SipHeader {

	public int value2;
	public IntField() {
		super("X");
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric value; value and value2 stay
	 * in step only through these setters.
	 */
	public IntField(String value) {
		super("X", value);
		this.parseValue(value);
	}
	
	/** 根据整数值index生成一个IntField对象。 */
	public IntField(int index) {
		super("X");
		this.value = String.valueOf(index);
		this.value2 = index;
	}
	
	public final void parseValue(String value){
		this.value = value;
		this.value2 = Integer.parseInt(value);
	}
	
	public final String toString() {
		return StringUtil.format("{0}: {1} ", "X", String.valueOf(value2));
	}
}
