/*
 * SipHeader subclass fixed to the name EP, built empty or from text.
 */
package unnamed;

/**
 * 事件包头（EP）。
 */
public final class EventPackageHeader extends SipHeader {

	public EventPackageHeader() {
		super("EP");
	}
	
	public EventPackageHeader(String text) {
		super("EP", text);
	}
	
}
