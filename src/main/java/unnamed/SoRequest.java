/*
 * Header fixed to the name SO, with an optional second value.
 */
package unnamed;

/**
 * SO请求对象
 * 
 * 
 */
public final class SoRequest extends SipHeader {

	public SoRequest() {
		super("SO");
	}

	public SoRequest(String type) {
		super("SO", type);
	}

}
