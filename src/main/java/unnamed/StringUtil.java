package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 字符串工具：分割、格式化、UTF-8编解码与URI处理。
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * 按分隔符分割字符串，空段也保留，例如 "a,,b" 得到 3 段。
	 */
	public static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0;
		int p;
		while ((p = s.indexOf(sep, start)) != -1) {
			parts.addElement(s.substring(start, p));
			start = p + sep.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** 去掉两端的双引号。 */
	public static String unquote(String s) {
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	public static String format(String pattern, String a0) {
		return format(pattern, new String[] { a0 });
	}

	public static String format(String pattern, String a0, String a1) {
		return format(pattern, new String[] { a0, a1 });
	}

	public static String format(String pattern, String a0, String a1, String a2) {
		return format(pattern, new String[] { a0, a1, a2 });
	}

	/**
	 * 依次用参数替换模式中的占位符"{n}"：第 i 个参数填入第 i 个占位符。
	 * 已填入的文本不再参与替换。
	 */
	private static String format(String pattern, String[] args) {
		StringBuffer buffer = new StringBuffer();
		int pos = 0;
		for (int i = 0; i < args.length; i++) {
			int open = pattern.indexOf('{', pos);
			int close = open < 0 ? -1 : pattern.indexOf('}', open);
			if (close < 0) {
				break;
			}
			buffer.append(pattern.substring(pos, open)).append(args[i]);
			pos = close + 1;
		}
		buffer.append(pattern.substring(pos));
		return buffer.toString();
	}

	/** 字符串按UTF-8编码后的字节数（L头）。 */
	public static int byteLength(String s) {
		try {
			return s.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return s.getBytes().length;
		}
	}

	/** 按UTF-8解码字节数组的一段。 */
	public static String bytesToString(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	/** 去掉URI的";"参数部分，如 "sip:123@host;p=1" 得到 "sip:123@host"。 */
	public static String parseUri(String uri) {
		int p = uri.indexOf(';');
		return p < 0 ? uri : uri.substring(0, p);
	}

	/** URI的用户部分：sip:号码@域 或 tel:号码 中的号码。 */
	public static String parseSid(String uri) {
		String s = parseUri(uri);
		int colon = s.indexOf(':');
		int at = s.indexOf('@');
		return s.substring(colon + 1, at > colon ? at : s.length());
	}

	/** 目标是否为 sip: 或 tel: 地址。 */
	public static boolean checkTarget(String target) {
		return target.startsWith("sip:") || target.startsWith("tel:");
	}

	/** null 变为空串。 */
	public static String normalize(String s) {
		return s == null ? "" : s;
	}
}
