/*
 * Static string helpers: splitting, placeholder formatting, UTF-8 conversion with a
 * platform-default fallback, URI parsing, width-based truncation, HTML tag stripping, URL and
 * Base64 handling, SMS sending, and two insertion sorts that keep side tables aligned. The two
 * sort methods rearrange their arrays in place, while the others return new values. Several
 * helpers build on each other: getShortName and extractDomain first drop URI parameters with
 * parseUri, utf8Length goes through toBytes, and stripTags finishes with replace.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 字符串工具：分割、格式化、UTF-8编解码与URI处理。
 */
public final class StringUtil {

	/**
	 * No instances; every member is static.
	 */
	private StringUtil() {
	}

	/**
	 * 按分隔符分割字符串，空段也保留，例如 "a,,b" 得到 3 段。
	 */
	public static String[] split(String s, String sep) {
		// Each separator found closes one piece, and the tail after the last separator is always
		// added, so "a," gives "a" and "", and a string with no separator comes back as its single
		// piece.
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
		// Requiring at least two characters stops a lone '"' from counting as both the opening and
		// the closing quote.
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
			// Placeholders are matched by position, not by the digit inside the braces, so "{1} to
			// {0}" with "a","b" gives "a to b": "" plus "a", then " to " plus "b".
			int open = pattern.indexOf('{', pos);
			int close = open < 0 ? -1 : pattern.indexOf('}', open);
			// Once the pattern has no more placeholders, the remaining arguments are dropped.
			if (close < 0) {
				break;
			}
			buffer.append(pattern.substring(pos, open)).append(args[i]);
			pos = close + 1;
		}
		// Pattern text after the last filled placeholder, including any unfilled placeholders, is
		// copied unchanged.
		buffer.append(pattern.substring(pos));
		return buffer.toString();
	}

	/** 字符串按UTF-8编码后的字节数（L头）。 */
	public static int utf8Length(String s) {
		return toBytes(s).length;
	}

	/** 按UTF-8解码字节数组的一段。 */
	public static String fromBytes(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The platform default charset is used when the runtime lacks UTF-8.
			return new String(data, offset, length);
		}
	}

	/** 去掉URI的";"参数部分，如 "sip:123@host;p=1" 得到 "sip:123@host"。 */
	public static String parseUri(String uri) {
		int p = uri.indexOf(';');
		return p < 0 ? uri : uri.substring(0, p);
	}

	/** URI的用户部分：sip:号码@域 或 tel:号码 中的号码。 */
	public static String getShortName(String uri) {
		String s = parseUri(uri);
		int colon = s.indexOf(':');
		int at = s.indexOf('@');
		// For "tel:123" there is no '@', so the user part runs to the end of the string; for
		// "sip:123@host" it stops at '@'. With no colon, colon+1 is 0 and the user part starts at
		// the beginning.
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

	/** 去掉两端的空白字符。 */
	public static String trim(String s) {
		return s.trim();
	}

	/** 把所有的 from 替换为 to。 */
	public static String replace(String s, String from, String to) {
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int p;
		while ((p = s.indexOf(from, start)) != -1) {
			buffer.append(s.substring(start, p)).append(to);
			start = p + from.length();
		}
		buffer.append(s.substring(start));
		return buffer.toString();
	}

	/**
	 * 截断文本使"文本+后缀"不超过给定宽度；放不下时文本截短并以"..."结尾，后缀保留在最后。
	 */
	public static String truncate(String s, String suffix, int width, Font f) {
		s = normalize(s);
		// The whole text plus the suffix is returned when it fits; only otherwise are characters
		// counted one by one.
		if (f.stringWidth(s + suffix) <= width) {
			return s + suffix;
		}
		// room is what remains for text after "..." and the suffix. If it is negative, no
		// character fits and the result is just "..." plus the suffix.
		int room = width - f.stringWidth("..." + suffix);
		int end = 0;
		// Characters are taken from the left while each one still fits in the room left over by
		// the previous ones.
		while (end < s.length() && f.charWidth(s.charAt(end)) <= room) {
			room -= f.charWidth(s.charAt(end));
			end++;
		}
		return new StringBuffer().append(s.substring(0, end)).append("...").append(suffix).toString();
	}

	/** 按UTF-8编码为字节数组。 */
	public static byte[] toBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/** 用给定编码读取字符串内容的Reader，供XML解析使用。 */
	public static InputStreamReader toReader(String s, String encoding) {
		try {
			// The text is encoded and read back with the same charset. For an unknown charset,
			// both steps fall back to the platform default.
			return new InputStreamReader(new ByteArrayInputStream(s.getBytes(encoding)), encoding);
		} catch (UnsupportedEncodingException e) {
			return new InputStreamReader(new ByteArrayInputStream(s.getBytes()));
		}
	}

	/** URI的域部分：sip:号码@域;参数 中的域，没有"@"时为空串。 */
	public static String extractDomain(String uri) {
		String s = parseUri(uri);
		int at = s.indexOf('@');
		return at < 0 ? "" : s.substring(at + 1);
	}

	/** 去掉HTML片段中的标签，并还原常见的字符实体。 */
	public static String stripTags(String html) {
		StringBuffer buffer = new StringBuffer();
		boolean inTag = false;
		// Everything from '<' to the next '>' is dropped, brackets included; a stray '>' outside a
		// tag is dropped too.
		for (int i = 0; i < html.length(); i++) {
			char c = html.charAt(i);
			if (c == '<') {
				inTag = true;
			} else if (c == '>') {
				inTag = false;
			} else if (!inTag) {
				buffer.append(c);
			}
		}
		String text = buffer.toString();
		text = replace(text, "&lt;", "<");
		text = replace(text, "&gt;", ">");
		text = replace(text, "&quot;", "\"");
		text = replace(text, "&apos;", "'");
		text = replace(text, "&nbsp;", " ");
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return replace(text, "&amp;", "&");
	}

	/** URL编码（UTF-8）：字母数字和"-_.*"保留，空格为"+"，其余为"%XX"。 */
	public static String urlEncode(String s) {
		byte[] data = toBytes(s);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Masking gives the unsigned value 0 to 255, so each byte of a multi-byte UTF-8
			// character becomes two hex digits, e.g. byte 0xE4 gives "%E4".
			int b = data[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				buffer.append((char) b);
			} else if (b == ' ') {
				buffer.append('+');
			} else {
				buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0x0F));
			}
		}
		return buffer.toString();
	}

	/** 把参数接在URL后面；encode 为 true 时参数先做URL编码。 */
	public static String appendParam(String url, String param, boolean encode) {
		return url + (encode ? urlEncode(param) : param);
	}

	/** Base64解码（服务器下发的登录凭证），忽略字母表以外的字符，遇"="结束。 */
	public static byte[] decodeBytes(String s) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		// Each 4 input characters yield at most 3 bytes; the extra room is cut off when copying
		// into result.
		byte[] out = new byte[s.length() * 3 / 4 + 3];
		int length = 0;
		int bits = 0;
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '=') {
				break;
			}
			int v = alphabet.indexOf(c);
			if (v < 0) {
				continue;
			}
			// Bits collect six at a time. Once 8 or more are pending, the top 8 form the next byte
			// and count keeps the leftover. For "TQ" (19, 16): count reaches 12, drops to 4, and
			// (19<<6|16)>>4 gives 77.
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out[length++] = (byte) (bits >> count);
			}
		}
		byte[] result = new byte[length];
		System.arraycopy(out, 0, result, 0, length);
		return result;
	}

	/** 前4个字节按大端序组成整数。 */
	public static int toInt(byte[] b) {
		// Needs at least 4 bytes. Each byte is masked before shifting, so a negative byte does not
		// fill the higher positions with ones.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** 通过WMA向号码发送一条文本短信。 */
	public static void sendMessage(String number, String text) throws IOException {
		// The finally block closes the connection even when creating or sending the message
		// throws.
		MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		} finally {
			connection.close();
		}
	}

	/**
	 * 联系人排序：在线的在前，其次按显示名。ids 与两张成员表的列一起移动，保持对齐。
	 */
	public static void sortContacts(String[] ids, Hashtable contacts, boolean[][] groupMembership,
			boolean[][] presenceMembership) {
		// This is a stable insertion sort: a contact moves left one adjacent swap at a time past
		// neighbours that compare greater, and each swap of ids is repeated as a column swap in
		// both tables. Every id must map to a Contact in contacts, because the comparison calls
		// its methods.
		for (int i = 1; i < ids.length; i++) {
			for (int j = i; j > 0 && compareContacts((Contact) contacts.get(ids[j - 1]),
					(Contact) contacts.get(ids[j])) > 0; j--) {
				String id = ids[j];
				ids[j] = ids[j - 1];
				ids[j - 1] = id;
				swapColumns(groupMembership, j);
				swapColumns(presenceMembership, j);
			}
		}
	}

	private static int compareContacts(Contact a, Contact b) {
		// A presence tier above 0 counts as online, and online sorts first. Display names decide
		// the order only between two contacts with the same status.
		boolean aOnline = a.getPresenceTier() > 0;
		if (aOnline != (b.getPresenceTier() > 0)) {
			return aOnline ? -1 : 1;
		}
		return a.getDisplayName().compareTo(b.getDisplayName());
	}

	/** 交换每一行的第 j-1 列和第 j 列。 */
	private static void swapColumns(boolean[][] table, int j) {
		// Every row must have at least j+1 columns.
		for (int r = 0; r < table.length; r++) {
			boolean b = table[r][j];
			table[r][j] = table[r][j - 1];
			table[r][j - 1] = b;
		}
	}

	/**
	 * 分组排序：自定义分组（id不小于0）按名称在前，系统分组（未分组、聊友等负id）保持原顺序排在后面。
	 * 成员表的行（每行 count 列）随分组一起移动。
	 */
	public static void sortGroups(Contact[] groups, boolean[][] membership, short count) {
		// This is the same stable insertion sort, but each swap of groups also swaps the first
		// count entries of their two membership rows.
		for (int i = 1; i < groups.length; i++) {
			for (int j = i; j > 0 && compareGroups(groups[j - 1], groups[j]) > 0; j--) {
				Contact group = groups[j];
				groups[j] = groups[j - 1];
				groups[j - 1] = group;
				for (int k = 0; k < count; k++) {
					boolean b = membership[j][k];
					membership[j][k] = membership[j - 1][k];
					membership[j - 1][k] = b;
				}
			}
		}
	}

	private static int compareGroups(Contact a, Contact b) {
		// A negative kind sorts after any non-negative one. Two negative kinds compare equal, so
		// they never swap and keep their order; other pairs compare by nickname, with null taken
		// as empty.
		if ((a.kind < 0) != (b.kind < 0)) {
			return a.kind < 0 ? 1 : -1;
		}
		if (a.kind < 0) {
			return 0;
		}
		return normalize(a.nickname).compareTo(normalize(b.nickname));
	}

}
