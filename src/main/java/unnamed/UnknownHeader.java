/*
 * SipHeader subclass fixed to the name UK, built empty or from text.
 */
package unnamed;

/**
 * 未知头（UK）。
 */
public final class UnknownHeader extends SipHeader {

	public UnknownHeader() {
		super("UK");
	}
	
	public UnknownHeader(String text) {
		super("UK", text);
	}
	
}
