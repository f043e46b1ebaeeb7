/*
 * Header named XI, created empty or with a given value.
 */
package unnamed;

public final class XiItem extends SipHeader {
    public XiItem() {
        super("XI");
    }

    public XiItem(String value) {
        super("XI", value);
    }
}
