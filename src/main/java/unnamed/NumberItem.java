package unnamed;

/**
 * Header named "L" whose value is also kept as an int.
 */
public final class NumberItem extends SipHeader {
    public int number;
    
    public NumberItem() {
        super("L");
    }
    
    public NumberItem(String num) {
        super("L", num);
        // Throws NumberFormatException when num is not a decimal integer.
        this.parseValue(num);
    }
    
    /**
     * SipHeader's constructor calls parseValue, so number is set from the value here too.
     */
    public NumberItem(int number) {
        super("L", String.valueOf(number));
    }
    
    public final void parseValue(String value) {
        this.value = value;
        this.number = Integer.parseInt(value);
    }
    
    public final String toString() {
        return StringUtil.format("{0}: {1} ", "L", String.valueOf(this.number));
    }
}
