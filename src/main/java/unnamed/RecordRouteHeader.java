/*
 * SipHeader subclass fixed to the name RB, built empty or from text.
 */
package unnamed;

/**
 * Record-Route头（RB）。
 */
public final class RecordRouteHeader extends SipHeader {

	public RecordRouteHeader() {
		super("RB");
	}
	
	public RecordRouteHeader(String text) {
		super("RB", text);
	}
	
}
