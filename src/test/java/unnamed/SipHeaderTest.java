package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SIP-C 头域与报文文本的解析和输出。 */
public class SipHeaderTest {

	@Test
	public void headerKeepsValueAndRebuildsParameters() {
		SipHeader header = new SipHeader(" f ", "sip:123@host;Tag=\"x\";lr");
		assertEquals("F", header.name);
		assertEquals("sip:123@host", header.value);
		// The name is trimmed and upper-cased. Parameter names are lower-cased, quotes are
		// dropped, and a bare parameter stays bare.
		assertEquals("F: sip:123@host;tag=x;lr", header.toString());
	}

	@Test
	public void cseqParsesNumberAndMethodAndPrintsThem() {
		CSeqHeader q = new CSeqHeader("12 sub");
		assertEquals(12, q.seqNumber);
		assertEquals("SUB", q.method);
		assertEquals("Q: 12 SUB", q.toString());
		assertEquals("Q: 2 R", new CSeqHeader(2, "R").toString());
	}

	@Test
	public void challengeGivesNonceAndIsPrintedBack() {
		AuthHeader w = new AuthHeader("Digest algorithm=\"MD5-R\",nonce=\"AB12\"");
		assertEquals("Digest", w.scheme);
		assertEquals("MD5-R", w.algorithm);
		assertEquals("AB12", w.nonce);
		assertEquals("W: Digest algorithm=\"MD5-R\",nonce=\"AB12\"", w.toString());
		// Trailing '=' characters inside a quoted nonce are kept, not taken as separators.
		assertEquals("QUI9PQ==", new AuthHeader("Digest algorithm=\"MD5-R\",nonce=\"QUI9PQ==\"").nonce);
		assertEquals("A: CMWAP ssic=\"tok\"", new AuthorizationHeader("CMWAP", "tok").toString());
	}

	@Test
	public void messageTextCountsBodyLengthInUtf8Bytes() {
		SipMessage message = new SipMessage() {
			public String getStartLine() {
				return "M prinofen.com.cn SIP-C/2.0";
			}
		};
		message.addHeader(new LongField("5"));
		message.addHeader(new NumberItem(99));
		message.body = "你好";
		assertEquals("M prinofen.com.cn SIP-C/2.0\r\nI: 5 \r\nL: 6\r\n\r\n你好", message.toString());
		// Header lookup ignores case.
		assertEquals("I", message.getHeader("i").name);
	}

	@Test
	public void splitKeepsEmptyPartsAndFormatFillsInOrder() {
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtil.split("a,,b", ","));
		// The separator is matched literally as backslash then n, not as a newline or a regex.
		assertArrayEquals(new String[] { "x", "y" }, StringUtil.split("x\\ny", "\\n"));
		// An inserted value is not expanded again, so "{b}" stays as it is.
		assertEquals("1-{b}", StringUtil.format("{0}-{1}", "1", "{b}"));
		assertEquals("1234", StringUtil.getShortName("sip:1234@host;p=5"));
	}
}
