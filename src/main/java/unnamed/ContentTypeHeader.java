/*
 * SipHeader subclass fixed to the name C, built empty or from text.
 */
package unnamed;

/**
 * 内容类型头（C）。
 */
public final class ContentTypeHeader extends SipHeader {

	public ContentTypeHeader() {
		super("C");
	}
	
	public ContentTypeHeader(String text) {
		super("C", text);
	}
	
}
