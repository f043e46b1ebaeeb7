// Stand-in part: one SIP-C/2.0 message (request or response) of the IM server, with the
// framing the client expects: CRLF lines, "Name: value" headers, L = UTF-8 byte length of the body.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class SipMsg {
    static final String VERSION = "SIP-C/2.0";

    String method;       // request method, null for a response
    String uri = "";     // request-URI
    int code;            // response code
    String reason = "";  // response reason phrase
    final List<String[]> headers = new ArrayList<>();
    String body = "";

    static SipMsg response(int code, String reason) {
        SipMsg m = new SipMsg();
        m.code = code;
        m.reason = reason;
        return m;
    }

    boolean isRequest() {
        return method != null;
    }

    /** First value of a header (names compared without case), or null. */
    String get(String name) {
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) return h[1];
        }
        return null;
    }

    SipMsg add(String name, String value) {
        if (value != null) {
            headers.add(new String[] {name, value});
        }
        return this;
    }

    SipMsg body(String text) {
        body = text == null ? "" : text;
        return this;
    }

    long callId() {
        return Long.parseLong(get("I").trim());
    }

    /** Number part of the Q header. */
    int cseq() {
        String q = get("Q").trim();
        return Integer.parseInt(q.substring(0, q.indexOf(' ')));
    }

    /** Method part of the Q header. */
    String cseqMethod() {
        String q = get("Q").trim();
        return q.substring(q.indexOf(' ') + 1).trim();
    }

    byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        if (isRequest()) {
            sb.append(method).append(' ').append(uri).append(' ').append(VERSION);
        } else {
            sb.append(VERSION).append(' ').append(code).append(' ').append(reason);
        }
        sb.append("\r\n");
        for (String[] h : headers) {
            if (!h[0].equalsIgnoreCase("L")) {
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
            }
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        if (b.length > 0) {
            sb.append("L: ").append(b.length).append("\r\n");
        }
        sb.append("\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** Reads one message; returns null at end of stream. Header values are trimmed. */
    static SipMsg read(InputStream in) throws IOException {
        String start;
        do {
            start = readLine(in);
            if (start == null) return null;
        } while (start.isEmpty());
        SipMsg m = new SipMsg();
        String[] parts = start.split(" ", 3);
        if (start.startsWith(VERSION + " ")) {
            m.code = Integer.parseInt(parts[1].trim());
            m.reason = parts.length > 2 ? parts[2] : "";
        } else {
            if (parts.length != 3 || !parts[2].trim().equals(VERSION)) {
                throw new IOException("bad start line: " + start);
            }
            m.method = parts[0];
            m.uri = parts[1];
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int p = line.indexOf(':');
            if (p > 0) {
                m.headers.add(new String[] {line.substring(0, p).trim().toUpperCase(), line.substring(p + 1).trim()});
            }
        }
        String len = m.get("L");
        if (len != null && Integer.parseInt(len.trim()) > 0) {
            byte[] b = new byte[Integer.parseInt(len.trim())];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) {
                    throw new IOException("body cut short");
                }
                n += r;
            }
            m.body = new String(b, StandardCharsets.UTF_8);
        }
        return m;
    }

    /** A line without its CRLF (a bare LF is accepted too); null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] b = buf.toByteArray();
                int n = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
                return new String(b, 0, n, StandardCharsets.UTF_8);
            }
            buf.write(c);
        }
        return buf.size() == 0 ? null : buf.toString("UTF-8");
    }
}
