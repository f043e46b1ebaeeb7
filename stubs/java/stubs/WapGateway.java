// Stand-in for the carrier's WAP gateway and the HTTP servers behind it (system configuration,
// sign-in, user address, service order status, general info, service subscription). Each
// listening port stands for one phone number, the way a real gateway tells the servers the
// subscriber's number. The real host is in X-Online-Host; requests are served by path.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WapGateway {
    // Settings announced by getsystemconfig (tests may change them).
    volatile String clientVersion = "2.0.0";
    volatile String compatibleVersion = "2.0.0";
    final String mobileNoDist = "13400000000-13999999999;15000000000-15999999999";
    volatile String imHostPort = "127.0.0.1:8060";

    private final String host;
    private final Map<Integer, String> numberByPort = new LinkedHashMap<>();
    private final List<ServerSocket> sockets = new ArrayList<>();

    WapGateway(String host) {
        this.host = host;
    }

    /** Starts listening on port (0 = any free port) for the given number; returns the port. */
    int addPhone(int port, String number) throws IOException {
        ServerSocket ss = StubServers.listen(host, port, "wap", s -> serve(s));
        synchronized (this) {
            numberByPort.put(ss.getLocalPort(), number);
            sockets.add(ss);
        }
        return ss.getLocalPort();
    }

    synchronized Map<Integer, String> phones() {
        return new LinkedHashMap<>(numberByPort);
    }

    synchronized void stop() {
        for (ServerSocket ss : sockets) {
            try {
                ss.close();
            } catch (IOException e) {
                // already closed
            }
        }
        sockets.clear();
        numberByPort.clear();
    }

    private void serve(Socket s) {
        int port = s.getLocalPort();
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = sock.getInputStream();
            String requestLine = SipMsg.readLine(in);
            if (requestLine == null) return;
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = SipMsg.readLine(in)) != null && !line.isEmpty()) {
                int p = line.indexOf(':');
                if (p > 0) {
                    headers.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
                }
            }
            // Only Content-Length is read. A chunked body, which an HTTP/1.1 server must accept,
            // is taken as empty here, unlike a real server that decodes it. A missing or
            // unparsable length also gives an empty body.
            int len = 0;
            try {
                len = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            } catch (NumberFormatException e) {
                len = 0;
            }
            byte[] body = new byte[Math.max(0, len)];
            int n = 0;
            while (n < body.length) {
                int r = in.read(body, n, body.length - n);
                if (r < 0) break;
                n += r;
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            if (target.startsWith("http://")) {          // absolute form: keep path?query only
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            String number;
            synchronized (this) {
                number = numberByPort.get(port);
            }
            String[] reply = handle(number, target, new String(body, 0, n, StandardCharsets.UTF_8));
            byte[] out = reply[2].getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream os = sock.getOutputStream();
            os.write(head.getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    /** Returns {status line rest, content type, body}. */
    String[] handle(String number, String target, String body) {
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).toLowerCase();
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        Directory.Account acc;
        synchronized (Directory.LOCK) {
            acc = Directory.byNumber(number);
        }
        boolean paid = Billing.hasService(number);
        if (path.endsWith("/getsystemconfig.aspx")) {                          // H1
            return ok("text/xml; charset=utf-8", systemConfig(number));
        }
        if (path.endsWith("/ssi/signin.aspx")) {                               // H2
            return paid ? ok("text/plain", SignIn.issue(number)) : error("404 Not Found");
        }
        if (path.endsWith("/ssi/geturi.aspx")) {                               // H3
            String owner = SignIn.numberOf(query.get("c"));
            if (owner == null || !owner.equals(number) || !paid || acc == null) return error("404 Not Found");
            return ok("text/xml; charset=utf-8", "<results><uri value=\"" + Xml.esc(acc.uri) + "\"></uri></results>");
        }
        if (path.endsWith("/ssi/svcorderstatus.aspx")) {                       // H4
            // 99 = service closed: the client then offers "Open" (H5/H6). "1" for a paid number
            // is no code the client knows, so it offers to log in again.
            return ok("text/plain", paid ? "1" : "99");
        }
        if (path.endsWith("/ssi/generalinfo.aspx")) {                          // H5
            String service = query.getOrDefault("p1", "Imps");
            if ("FeeText".equals(query.get("T"))) {
                return ok("text/xml; charset=utf-8", "<results><fee text=\"" + Xml.esc(service
                        + ": fee information is not available on this test system.") + "\"/></results>");
            }
            return ok("text/xml; charset=utf-8", "<results><agreement>" + Xml.esc(service
                    + " service agreement (test system). Opening the service needs a paid subscription.")
                    + "</agreement></results>");
        }
        if (path.endsWith("/ssi/subscribe.aspx") || path.endsWith("/ssi/applysubscribe.aspx")) {   // H6
            if (!paid || acc == null) {
                return error("403 Forbidden");      // unpaid: the order is refused
            }
            return ok("text/xml; charset=utf-8", "<results><user uri=\"" + Xml.esc(acc.uri) + "\"></user></results>");
        }
        if (path.endsWith("/client/download")) {
            return ok("text/plain", "Client " + clientVersion + " for " + query.getOrDefault("model", "?"));
        }
        return error("404 Not Found");
    }

    private String systemConfig(String number) {
        String base = "http://" + host + ":" + portOf(number);
        StringBuilder sb = new StringBuilder();
        sb.append("<config").append(Xml.attrs("mobile-no", number)).append('>');
        sb.append("<client").append(Xml.attrs("version", clientVersion)).append('>')
                .append(leaf("compatible", compatibleVersion)).append(leaf("date", "2008-06-01"))
                .append("<install-uri size=\"350\">").append(Xml.esc(base + "/client/download?model="))
                .append("</install-uri></client>");
        sb.append("<servers version=\"1\">")
                .append(leaf("apply-sub-service", base + "/ssi/applysubscribe.aspx"))
                .append(leaf("get-general-info", base + "/ssi/generalinfo.aspx"))
                .append(leaf("get-svc-order-status", base + "/ssi/svcorderstatus.aspx"))
                .append(leaf("get-system-status", base + "/ssi/systemstatus.aspx"))
                .append(leaf("get-uri", base + "/ssi/geturi.aspx"))
                .append(leaf("sipc-proxy", imHostPort))
                .append(leaf("ssi-app-sign-in", base + "/ssi/signin.aspx"))
                .append(leaf("sub-service", base + "/ssi/subscribe.aspx"))
                .append("</servers>");
        section(sb, "service-no", "help-desk", "10000", "ivr", "10001", "rbt", "10002", "sms", "10003");
        section(sb, "parameters", "batch-sms-max-receivers", "32", "ivr-invite-timeout", "60", "max-ivr-participants", "8",
                "max-msg-convert-sms", "180", "max-msg-length", "400", "max-sms-length", "180", "max-sms-unicode", "70",
                "single-sms-max-length", "70", "max-blacklist", "100", "max-buddies", "300", "max-buddy-list", "20",
                "max-chat-buddies", "50");
        section(sb, "hints", "i-not-log-on", "You are not logged on.", "i-not-online", "You are not online.",
                "participants-not-online", "The other participants are not online.", "user-busy", "The user is busy.",
                "user-in-blacklist", "The user is in your blacklist.", "user-offline",
                "The user is offline; the message will be delivered later.", "user-sms-status",
                "The user receives messages as SMS.");
        StringBuilder dist = new StringBuilder("<c>");
        for (String range : mobileNoDist.split(";")) {
            String[] se = range.trim().split("-");
            if (se.length == 2) {
                dist.append("<d s=\"").append(se[0].trim()).append("\" e=\"").append(se[1].trim()).append("\"/>");
            }
        }
        dist.append("</c>");
        sb.append("<client-config version=\"1\"><item").append(Xml.attrs("key", "mobile-no-dist", "value", dist.toString()))
                .append("/></client-config>");
        sb.append("</config>");
        return sb.toString();
    }

    private synchronized int portOf(String number) {
        for (Map.Entry<Integer, String> e : numberByPort.entrySet()) {
            if (e.getValue().equals(number)) return e.getKey();
        }
        return 80;
    }

    /** Appends <name version="1"> with text-only children given as name/text pairs. */
    private static void section(StringBuilder sb, String name, String... pairs) {
        sb.append('<').append(name).append(" version=\"1\">");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append(leaf(pairs[i], pairs[i + 1]));
        }
        sb.append("</").append(name).append('>');
    }

    private static String leaf(String name, String text) {
        return "<" + name + ">" + Xml.esc(text) + "</" + name + ">";
    }

    private static String[] ok(String type, String body) {
        return new String[] {"200 OK", type, body};
    }

    private static String[] error(String status) {
        return new String[] {status, "text/plain", status};
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                try {
                    m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    m.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
        }
        return m;
    }
}
