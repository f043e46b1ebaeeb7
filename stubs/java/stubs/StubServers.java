// Entry point of the local stand-ins for the servers the client needs (WAP gateway with the HTTP
// servers behind it, and the SIP-C IM server), plus a small Java API for tests.
//
// Command line:
//   java -cp <classes> stubs.StubServers --im 127.0.0.1:8060 --phone 8081=13900000001 \
//        [--phone 8082=13900000002 ...] [--client-version 2.0.0] [--compatible 2.0.0]
// No option can give a number the service: only a test's Billing.grant(...) call can.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class StubServers {
    private final String host;
    private final ImServer im;
    private final WapGateway gateway;

    public StubServers() {
        this("127.0.0.1");
    }

    public StubServers(String host) {
        this.host = host;
        this.im = new ImServer(host);
        this.gateway = new WapGateway(host);
    }

    /** Starts the IM server on imPort (0 = a free port); returns the port. */
    public int startIm(int imPort) throws IOException {
        int port = im.start(imPort);
        gateway.imHostPort = host + ":" + port;
        return port;
    }

    /** Starts a gateway port (0 = a free port) standing for the phone number; returns the port. */
    public int addPhone(int port, String number) throws IOException {
        return gateway.addPhone(port, number);
    }

    /** Listens on host:port (0 = a free port) and serves each connection on its own daemon thread. */
    static ServerSocket listen(String host, int port, String name, Consumer<Socket> handler) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread w = new Thread(() -> handler.accept(s), name + "-" + s.getPort());
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name + "-accept-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** IM server on a free port and one gateway port (free) per number. */
    public static StubServers startLocal(String... numbers) throws IOException {
        StubServers s = new StubServers();
        s.startIm(0);
        for (String n : numbers) {
            s.addPhone(0, n);
        }
        return s;
    }

    public void stop() {
        gateway.stop();
        im.stop();
    }

    public int imPort() {
        return im.port();
    }

    /** The gateway port standing for number, or -1. */
    public int gatewayPort(String number) {
        for (Map.Entry<Integer, String> e : gateway.phones().entrySet()) {
            if (e.getValue().equals(number)) return e.getKey();
        }
        return -1;
    }

    /** Client version announced by getsystemconfig (a newer one makes the client offer an update). */
    public void setClientVersion(String version) {
        gateway.clientVersion = version;
    }

    /** Oldest client version still allowed (a newer one forces the update screen). */
    public void setCompatibleVersion(String version) {
        gateway.compatibleVersion = version;
    }

    // ---------------------------------------------------------------- billing (test-only calls)

    /** Gives the number the service and creates its account; returns the account's sid. */
    public static String grant(String number) {
        return Billing.grant(number);
    }

    public static void grantAddOn(String number, String service) {
        Billing.grantAddOn(number, service);
    }

    // ---------------------------------------------------------------- state for test checks

    /** Reads from the number's account under the state lock; unknown numbers throw. */
    private static <T> T read(String number, Function<Directory.Account, T> f) {
        synchronized (Directory.LOCK) {
            Directory.Account a = Directory.byNumber(number);
            if (a == null) {
                throw new IllegalArgumentException("no account for " + number);
            }
            return f.apply(a);
        }
    }

    public static String sidOf(String number) {
        return read(number, a -> a.sid);
    }

    public static String uriOf(String number) {
        return read(number, a -> a.uri);
    }

    /** Whether a client is logged in (REGISTERed) for the number. */
    public static boolean isOnline(String number) {
        synchronized (Directory.LOCK) {
            Directory.Account a = Directory.byNumber(number);
            return a != null && a.online();
        }
    }

    /** Presence code others see (0 offline, 400 online, 100 away, 600 busy, ...). */
    public static int presenceOf(String number) {
        return read(number, a -> a.visiblePresence());
    }

    /** Messages stored for the number until its client asks for offline messages. */
    public static List<Directory.Message> offlineMessagesOf(String number) {
        return read(number, a -> Directory.copy(a.offline));
    }

    /** Every SMS (kind "sms") and SMS invitation (kind "invite") sent through the IM server. */
    public static List<Directory.Message> smsSent() {
        synchronized (Directory.LOCK) {
            return Directory.copy(Directory.sms);
        }
    }

    /** "callerSid -> calleeSid[,..]" for every voice chat reported as started. */
    public static List<String> voiceChats() {
        synchronized (Directory.LOCK) {
            return Directory.copy(Directory.voiceCalls);
        }
    }

    /** Buddy and mobile-buddy uris with their relation status, e.g. "sip:100000002@...;p=1002 1". */
    public static List<String> buddiesOf(String number) {
        return read(number, a -> {
            List<String> list = new ArrayList<>();
            for (Directory.Buddy b : a.buddies.values()) {
                list.add(b.uri + " " + b.relation);
            }
            for (Directory.Buddy b : a.mobileBuddies.values()) {
                list.add(b.uri + " " + b.relation);
            }
            return list;
        });
    }

    // ---------------------------------------------------------------- command line

    public static void main(String[] args) throws Exception {
        String imHostPort = "127.0.0.1:8060";
        List<String[]> phones = new ArrayList<>();
        Map<String, String> versions = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--im")) {
                imHostPort = args[i + 1];
            } else if (args[i].equals("--phone") && args[i + 1].contains("=")) {
                phones.add(args[i + 1].split("=", 2));
            } else {
                versions.put(args[i], args[i + 1]);
            }
        }
        if (args.length % 2 != 0 || phones.isEmpty() || !versions.keySet().stream().allMatch(
                k -> k.equals("--client-version") || k.equals("--compatible"))) {
            System.err.println("usage: StubServers --im host:port --phone port=number [--phone port=number ...]"
                    + " [--client-version 2.0.0] [--compatible 2.0.0]");
            System.exit(2);
        }
        int colon = imHostPort.lastIndexOf(':');
        String host = colon > 0 ? imHostPort.substring(0, colon) : "127.0.0.1";
        StubServers s = new StubServers(host);
        int imPort = s.startIm(Integer.parseInt(imHostPort.substring(colon + 1)));
        s.setClientVersion(versions.getOrDefault("--client-version", "2.0.0"));
        s.setCompatibleVersion(versions.getOrDefault("--compatible", "2.0.0"));
        System.out.println("IM server (SIP-C/2.0 over TCP) listening on " + host + ":" + imPort);
        for (String[] p : phones) {
            int port = s.addPhone(Integer.parseInt(p[0]), p[1]);
            System.out.println("WAP gateway for " + p[1] + " listening on " + host + ":" + port);
        }
        System.out.println("No number has the service; only a test's Billing.grant(number) call gives it.");
        Thread.currentThread().join();
    }
}
