/*
 * SipHeader named T; building it from text also runs StringUtil.checkTarget and
 * StringUtil.normalize on the value.
 */
package unnamed;

/**
 * 目标头（T）。
 */
public final class TargetHeader extends SipHeader {

	public TargetHeader() {
		super("T");
	}
	
	public TargetHeader(String text) {
		super("T", text);
		prepare(text);
	}
	
	/**
	 * 格式化header值并进行校验。
	 * @param text 待格式化的内容。
	 */
	private void prepare(String text) {
		StringUtil.checkTarget(text);
		StringUtil.normalize(text);
	}
	
}
