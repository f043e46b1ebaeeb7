package unnamed;

public final class AuthHeader extends SipHeader {
	/** 认证方案 */
	public String scheme = "";
	/** 加密算法 */
	public String algorithm = "";
	/** 随机数 */
	public String nonce = "";

	public AuthHeader() {
		super("W");
	}

	public AuthHeader(String value) {
		super("W", value);
		this.parseValue(value);
	}

	/**
	 * For "Digest algorithm=\"MD5\",nonce=\"ab\"" scheme is "Digest", algorithm "MD5", nonce "ab";
	 * without a space only value is set.
	 */
	public final void parseValue(String value) {
		this.value = value;
		int p = value.indexOf(" ");
		if (p < 0) {
			return;
		}
		scheme = value.substring(0, p).trim();
		String[] info = StringUtil.split(value.substring(p + 1), ",");
		for (int i = 0; i < info.length; ++i) {
			String[] keyValue = StringUtil.split(info[i].trim(), "=");
			if (keyValue.length > 1) {
				// Keys are matched case-insensitively; other keys and parts without '=' are
				// ignored.
				// The value is all the text after the first '=', so a nonce may hold '=' itself.
				String v = info[i].trim().substring(keyValue[0].length() + 1).trim();
				if (keyValue[0].toLowerCase().equals("algorithm")) {
					algorithm = StringUtil.unquote(v);
				} else if (keyValue[0].toLowerCase().equals("nonce")) {
					nonce = StringUtil.unquote(v);
				}
			}
		}
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(StringUtil.format("{0}: {1} ", "W", scheme));
		buffer.append(StringUtil.format("algorithm=\"{2}\",nonce=\"{3}\"", algorithm, nonce));
		return buffer.toString();
	}
}
