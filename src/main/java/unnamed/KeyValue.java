/*
 * Header named "K" that adds no parsing to its SipHeader base.
 */
package unnamed;

public final class KeyValue extends SipHeader {
	public KeyValue() {
		super("K");
	}

	public KeyValue(String value) {
		super("K", value);
	}

}
