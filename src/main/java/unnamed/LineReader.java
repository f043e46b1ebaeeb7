/*
 * Reads one line at a time from a shared ByteBuffer, moving its position past the CR LF that ends
 * the line. The bytes are converted by StringUtil.fromBytes and trimmed, and null is returned at
 * the end of data or when the read fails.
 */
package unnamed;

/** 由换行符终止的逐行字节读取器。 */
public final class LineReader {

    public ByteBuffer source;
	
	public final String readLine() {
		char[] NEWLINE = { '\r', '\n' };
		try {
			long start = source.position;
			while (source.position < source.length) {
				if (source.readByte() == NEWLINE[0]
						&& source.position < source.length
						&& source.readByte() == NEWLINE[1]) {
					break;
				}
			}
			long end = source.position;
			if (end <= start) {
				return null;
			}
			String line = StringUtil.fromBytes(source.data, (int)start, (int)(end - start));
			if (line == null) {
				return null;
			}
			return line.trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
