/*
 * Header named "RM" that adds no parsing to its SipHeader base.
 */
package unnamed;

/** RemoveItem。 */
public final class RemoveItem extends SipHeader {

	public RemoveItem() {
		super("RM");
	}

	public RemoveItem(String value) {
		super("RM", value);
	}

}
