// Stand-in for the IM server: SIP-C/2.0 over plain TCP (REGISTER with the CMWAP ssic token,
// personal info, permissions, presence, contact lists, buddies, blacklist, offline messages,
// friend matching, services, SMS, chat and voice-chat invitations, temporary groups). All state
// lives in memory (Directory); requests are handled one at a time under Directory.LOCK.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Directory.Account;
import stubs.Directory.Buddy;
import stubs.Directory.Message;

final class ImServer {
    static final int EXPIRES = 600;            // X of the REGISTER 200 (client heartbeat every 400 s)
    static final int MAX_OFFLINE = 100;        // stored messages per user before 520
    private static final String CAPS = "simple-im;im-session;temp-group";
    private static final Pattern SSIC = Pattern.compile("ssic=\"([^\"]*)\"");

    private final String host;
    private ServerSocket serverSocket;
    private final List<Conn> conns = Collections.synchronizedList(new ArrayList<Conn>());
    private long nextCallId = 900000000L;      // server-side Call-IDs, far from the clients' counters
    private int groupCounter;
    /** Messages to send once the current request is answered (the answer always goes first). */
    private final List<Object[]> outbox = new ArrayList<>();

    /** One side of a routed dialog: the user (sid) and the Call-ID that user knows it by. */
    private static final class Leg {
        final String sid;
        final long callId;
        Leg peer;
        boolean answered;       // the callee answered 200 to the INVITE
        Conn inviter;           // on the callee's leg while an INVITE waits for its answer
        SipMsg invite;

        Leg(String sid, long callId) {
            this.sid = sid;
            this.callId = callId;
        }
    }

    private static final class Group {
        final String uri;
        final Map<String, Long> members = new LinkedHashMap<>();   // sid -> that member's Call-ID
        final Map<String, Long> invited = new LinkedHashMap<>();
        int seq = 1;

        Group(String uri) {
            this.uri = uri;
        }
    }

    private final Map<String, Leg> legs = new HashMap<>();          // key "sid#callId"
    private final Map<String, Group> groups = new HashMap<>();      // key "sid#callId" of members/invitees

    ImServer(String host) {
        this.host = host;
    }

    int start(int port) throws IOException {
        serverSocket = StubServers.listen(host, port, "sipc", s -> new Conn(s).run());
        return serverSocket.getLocalPort();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (conns) {
            for (Conn c : conns) {
                c.close();
            }
        }
    }

    /** One client TCP connection. */
    final class Conn implements Runnable {
        final Socket sock;
        private OutputStream out;
        Account acc;            // set by a successful REGISTER

        Conn(Socket sock) {
            this.sock = sock;
        }

        void send(SipMsg m) {
            try {
                synchronized (out) {
                    out.write(m.toBytes());
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                sock.close();
            } catch (IOException e) {
                // ignore
            }
        }

        @Override
        public void run() {
            conns.add(this);
            try {
                out = sock.getOutputStream();
                InputStream in = sock.getInputStream();
                SipMsg m;
                while ((m = SipMsg.read(in)) != null) {
                    process(this, m);
                }
            } catch (IOException | RuntimeException e) {
                // connection lost or unreadable data
            } finally {
                process(this, null);
                conns.remove(this);
                close();
            }
        }
    }

    /** Handles one message (null = the connection ended), then sends the answer and the outbox. */
    private void process(Conn c, SipMsg m) {
        synchronized (Directory.LOCK) {
            SipMsg answer = null;
            try {
                if (m == null) {
                    if (c.acc != null && c.acc.conn == c) {
                        logout(c.acc);
                    }
                } else if (m.isRequest()) {
                    answer = handle(c, m);
                } else {
                    handleResponse(c, m);
                }
            } catch (RuntimeException e) {
                outbox.clear();
                answer = m != null && m.isRequest() && m.get("I") != null && m.get("Q") != null ? reply(m, 400) : null;
            }
            if (answer != null) {
                c.send(answer);
            }
            for (Object[] o : outbox) {
                ((Conn) o[0]).send((SipMsg) o[1]);
            }
            outbox.clear();
        }
    }

    // ---------------------------------------------------------------- message helpers

    private static final String REASONS = "200 OK;280 Send SMS OK;400 Bad Request;401 Unauthorized;403 Forbidden;"
            + "404 Not Found;409 Conflict;461 Buddy List Not Empty;480 Temporarily Unavailable;481 Call Leg Does Not Exist;"
            + "500 Server Internal Error;501 Not Implemented;520 Limit Reached;521 Already Exists;522 Not A Service User";

    static String reason(int code) {
        for (String r : REASONS.split(";")) {
            if (r.startsWith(code + " ")) return r.substring(4);
        }
        return "Status";
    }

    private static SipMsg reply(SipMsg req, int code) {
        return SipMsg.response(code, reason(code)).add("I", req.get("I")).add("Q", req.get("Q"));
    }

    private static SipMsg ok(SipMsg req, String body) {
        return reply(req, 200).body(body);
    }

    private long newCallId() {
        return ++nextCallId;
    }

    /** Queues a request from the server to a logged-in user. */
    private void post(Account to, String method, long callId, int cseq, SipMsg m) {
        if (to.online()) {
            m.method = method;
            m.uri = to.uri;
            m.headers.add(0, new String[] {"Q", cseq + " " + method});
            m.headers.add(0, new String[] {"I", String.valueOf(callId)});
            outbox.add(new Object[] {to.conn, m});
        }
    }

    private static SipMsg headers(String... pairs) {
        SipMsg m = new SipMsg();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.add(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private void sendEvent(Account to, String event, String body) {
        post(to, "N", newCallId(), 1, headers("N", event).body(body));
    }

    private void deliver(Account to, String fromUri, long callId, int cseq, String text, String so, String type) {
        post(to, "M", callId, cseq, headers("F", fromUri, "C", type == null ? "text/plain" : type, "K", "SaveHistory", "SO", so)
                .body(text));
    }

    // ---------------------------------------------------------------- dispatch

    private SipMsg handle(Conn c, SipMsg m) {
        if (m.method.equals("R")) return register(c, m);
        Account me = c.acc;
        if (me == null) return reply(m, 401);
        String event = m.get("N") == null ? "" : m.get("N");
        switch (m.method) {
            case "S": return service(me, m, event);
            case "SUB": return subscribe(me, m);
            case "M": return "SendSMS".equalsIgnoreCase(event) ? sendSms(me, m) : message(me, m);
            case "I": return invite(c, me, m);
            case "A": forwardInDialog(me, m, "A"); return null;
            case "B": return bye(me, m);
            case "C": return cancel(me, m);
            default: return reply(m, 501);     // IN (session upgrade), O, NEG, REF
        }
    }

    private SipMsg service(Account me, SipMsg m, String event) {
        switch (event) {
            case "GetPersonalInfo": return ok(m, personalXml(me));
            case "SetPersonalInfo": return setPersonalInfo(me, m);
            case "GetGlobalPermission":
            case "SetGlobalPermission": return globalPermission(me, m);
            case "GetContactPermission": return contactPermission(me, m);
            case "SetPresence": return setPresence(me, m);
            case "GetContactList": return ok(m, contactListXml(me));
            case "GetContactsInfo": return contactsInfo(me, m);
            case "GetLocalContactsInfo": return localContactsInfo(me, m);
            case "CreateBuddyList":
            case "SetBuddyListInfo":
            case "DeleteBuddyList": return buddyList(me, m, event);
            case "AddBuddy": return addBuddy(me, m);
            case "AddMobileBuddy": return addMobileBuddy(me, m);
            case "HandleContactRequest": return handleContactRequest(me, m);
            case "DeleteBuddy":
            case "DeleteMobileBuddy":
            case "DeleteChatFriend":
            case "AddChatFriend": return simpleListChange(me, m, event);
            case "SetBuddyInfo": return setLocalName(me, m, false);
            case "SetMobileBuddyInfo": return setLocalName(me, m, true);
            case "SetBuddyLists": return setBuddyLists(me, m);
            case "AddToBlacklist": return blacklist(me, m, true);
            case "RemoveFromBlacklist": return blacklist(me, m, false);
            case "GetOfflineMessages": return offlineMessages(me, m);
            case "InviteMobileUser": return inviteMobileUser(me, m);
            case "SubscribeService": return services(me, m, true);
            case "UnsubscribeService": return services(me, m, false);
            case "UnsubcribeIIC":             // (sic) cancelling the service is always allowed
            case "UnsubscribeIIC":
                Billing.revoke(me.number);
                logout(me);
                return reply(m, 200);
            case "MatchFriends": return matchFriends(me, m);
            case "CreateTemporaryGroup": return createGroup(me, m);
            case "AddParticipant": return addParticipant(me, m);
            case "StartVoiceChat":            // the call runs in the phone network; just note it
                StringBuilder who = new StringBuilder();
                for (Map<String, String> u : Xml.all(m.body, "user")) {
                    who.append(who.length() > 0 ? "," : "").append(u.get("sid"));
                }
                Directory.voiceCalls.add(me.sid + " -> " + who);
                return reply(m, 200);
            default: return reply(m, 501);
        }
    }

    // ---------------------------------------------------------------- registration and presence

    private SipMsg register(Conn c, SipMsg m) {
        if (c.acc != null && m.body.isEmpty()) {
            if ("0".equals(trim(m.get("X")))) {          // logout
                logout(c.acc);
                return reply(m, 200);
            }
            return reply(m, 200).add("X", String.valueOf(EXPIRES));      // heartbeat
        }
        String auth = m.get("A");
        if (auth == null) {                              // first REGISTER: challenge
            return reply(m, 401).add("W", "Digest algorithm=\"MD5\",nonce=\"" + Long.toHexString(newCallId()) + "\"");
        }
        Matcher t = SSIC.matcher(auth);
        String number = t.find() ? SignIn.numberOf(t.group(1)) : null;
        Account acc = Directory.bySid(m.get("F"));
        if (number == null || acc == null || !acc.number.equals(number)) return reply(m, 401);
        if (!Billing.hasService(number)) return reply(m, 404);
        if (acc.conn != null && acc.conn != c) {         // logged in elsewhere: tell the old client
            post(acc, "N", newCallId(), 1, headers("N", "registration")
                    .body("<events><event type=\"deregistered\"></event></events>"));
            acc.conn.acc = null;
            acc.watching.clear();
            leaveGroups(acc);
        }
        boolean wasOnline = acc.online();
        c.acc = acc;
        acc.conn = c;
        Map<String, String> basic = Xml.first(m.body, "basic");
        acc.presence = parseInt(basic == null ? null : basic.get("value"), 400);
        if (!wasOnline) {
            notifyPresence(acc);
        }
        return reply(m, 200).add("X", String.valueOf(EXPIRES));
    }

    private void logout(Account acc) {
        if (acc.conn != null) {
            acc.conn.acc = null;
        }
        acc.conn = null;
        acc.watching.clear();
        leaveGroups(acc);
        notifyPresence(acc);
    }

    private String presenceXml(Account who, Account viewer) {
        int p = who.blacklist.containsKey(viewer.uri) ? 0 : who.visiblePresence();   // blocked: seen offline
        return "<presence" + Xml.attrs("uri", who.uri) + "><basic" + Xml.attrs("value", String.valueOf(p), "device-id",
                p == 0 ? null : "J2ME", "device-caps", p == 0 ? null : CAPS, "desc", "") + "/><personal"
                + Xml.attrs("nickname", who.nickname, "impresa", who.impresa) + "/><extended type=\"sms\">"
                + Xml.esc(who.smsState) + "</extended></presence>";
    }

    private void sendPresence(Account viewer, List<Account> of) {
        if (of.isEmpty()) return;
        StringBuilder sb = new StringBuilder("<events><event type=\"PresenceChanged\">");
        for (Account a : of) {
            sb.append(presenceXml(a, viewer));
        }
        post(viewer, "BN", newCallId(), 1, headers("N", "presence").body(sb.append("</event></events>").toString()));
    }

    /** Tells everyone who subscribed to acc's presence about its current state. */
    private void notifyPresence(Account acc) {
        for (Account w : Directory.accounts()) {
            if (w != acc && w.online() && w.watching.contains(acc.sid)) {
                sendPresence(w, Collections.singletonList(acc));
            }
        }
    }

    private SipMsg subscribe(Account me, SipMsg m) {
        boolean unsubscribe = "0".equals(trim(m.get("X")));
        StringBuilder sb = new StringBuilder("<results><subscription><contacts>");
        List<Account> found = new ArrayList<>();
        for (Map<String, String> ct : Xml.all(m.body, "contact")) {
            String uri = ct.getOrDefault("uri", "");
            Account a = Directory.byUri(uri);
            boolean tel = uri.startsWith("tel:");        // phone contacts have no presence
            if (a != null && !tel) {
                if (unsubscribe) {
                    me.watching.remove(a.sid);
                } else {
                    me.watching.add(a.sid);
                    found.add(a);
                }
            }
            sb.append("<contact").append(Xml.attrs("uri", uri, "status-code", a != null || tel ? "200" : "404")).append("/>");
        }
        if (unsubscribe) return reply(m, 200);
        sendPresence(me, found);
        return ok(m, sb.append("</contacts></subscription></results>").toString()).add("X", "86400");
    }

    private SipMsg setPresence(Account me, SipMsg m) {
        Map<String, String> basic = Xml.first(m.body, "basic");
        if (basic != null) {
            me.presence = parseInt(basic.get("value"), me.presence);
        }
        String sms = Xml.text(m.body, "extended");
        if (sms != null) {
            me.smsState = sms.trim();
        }
        notifyPresence(me);
        return ok(m, "<results><presence><basic value=\"" + me.presence + "\"/><extended type=\"sms\">"
                + Xml.esc(me.smsState) + "</extended></presence></results>");
    }

    // ---------------------------------------------------------------- personal info and permissions

    private String personalXml(Account a) {
        return "<results><personal" + Xml.attrs("version", String.valueOf(a.personalVersion), "nickname", a.nickname,
                "gender", a.gender, "impresa", a.impresa, "name", a.name, "birth-date", a.birthDate, "birthday-valid",
                a.birthdayValid, "profile", a.profile, "match-enabled", a.addOns.contains("FriendMatching") ? "1" : "0")
                + "/></results>";
    }

    private SipMsg setPersonalInfo(Account me, SipMsg m) {
        Map<String, String> p = Xml.first(m.body, "personal");
        if (p == null) return reply(m, 400);
        me.nickname = p.getOrDefault("nickname", me.nickname);
        me.gender = p.getOrDefault("gender", me.gender);
        me.impresa = p.getOrDefault("impresa", me.impresa);
        me.name = p.getOrDefault("name", me.name);
        me.birthDate = p.getOrDefault("birth-date", me.birthDate);
        me.birthdayValid = p.getOrDefault("birthday-valid", me.birthdayValid);
        me.profile = p.getOrDefault("profile", me.profile);
        me.personalVersion++;
        notifyPresence(me);
        return ok(m, personalXml(me));
    }

    private SipMsg globalPermission(Account me, SipMsg m) {
        Map<String, String> p = Xml.first(m.body, "permissions");
        String values = p == null ? null : p.get("values");
        if (values != null) {                    // SetGlobalPermission: "contact=1;buddy=2;ivr=3;"
            for (String kv : values.split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    me.permissions.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
                }
            }
        }
        return ok(m, "<results><permissions" + Xml.attrs("values", me.permissionValues()) + "/></results>");
    }

    private SipMsg contactPermission(Account me, SipMsg m) {
        StringBuilder sb = new StringBuilder("<results><permissions>");
        List<String> uris = new ArrayList<>(me.buddies.keySet());
        uris.addAll(me.mobileBuddies.keySet());
        uris.addAll(me.chatFriends);
        for (String uri : uris) {
            sb.append("<permission").append(Xml.attrs("uri", uri, "values", "ivr=" + me.permissions.get("ivr")
                    + ";contact=" + (me.blacklist.containsKey(uri) ? "0" : "1"))).append("/>");
        }
        return ok(m, sb.append("</permissions></results>").toString());
    }

    // ---------------------------------------------------------------- contact list

    private static String firstList(String lists) {
        String f = lists == null ? "" : lists.split(";")[0].trim();
        return f.isEmpty() ? null : f;
    }

    private static String defaultList(Account a, String lists) {
        if (lists != null && !lists.trim().isEmpty()) return lists.trim();
        return a.groups.isEmpty() ? "" : String.valueOf(a.groups.firstKey());
    }

    private static String contactsXml(Account a, String inner) {
        return "<contacts version=\"" + a.listVersion + "\">" + inner + "</contacts>";
    }

    /** 200 with <results><contacts version="v"><list><tag .../></list></contacts></results>. */
    private static SipMsg listReply(SipMsg m, Account a, String list, String tag, String attrs) {
        return ok(m, "<results>" + contactsXml(a, "<" + list + "><" + tag + attrs + "/></" + list + ">") + "</results>");
    }

    private String contactListXml(Account a) {
        StringBuilder sb = new StringBuilder("<buddy-lists>");
        for (Map.Entry<Integer, String> g : a.groups.entrySet()) {
            sb.append("<buddy-list").append(Xml.attrs("id", String.valueOf(g.getKey()), "name", g.getValue())).append("/>");
        }
        sb.append("</buddy-lists><buddies>");
        for (Buddy bd : a.buddies.values()) {
            sb.append("<buddy").append(buddyAttrs(bd)).append("/>");
        }
        sb.append("</buddies><mobile-buddies>");
        for (Buddy bd : a.mobileBuddies.values()) {
            sb.append("<mobile-buddy").append(buddyAttrs(bd)).append("/>");
        }
        sb.append("</mobile-buddies><chat-friends>");
        for (String uri : a.chatFriends) {
            sb.append("<chat-friend").append(Xml.attrs("uri", uri)).append("/>");
        }
        sb.append("</chat-friends><blacklist>");
        for (Map.Entry<String, String> e : a.blacklist.entrySet()) {
            sb.append("<blocked").append(Xml.attrs("uri", e.getKey(), "local-name", e.getValue())).append("/>");
        }
        return "<results>" + contactsXml(a, sb.append("</blacklist>").toString()) + "</results>";
    }

    private static String buddyAttrs(Buddy bd) {
        return Xml.attrs("uri", bd.uri, "local-name", bd.localName, "relation-status", String.valueOf(bd.relation),
                "buddy-lists", bd.lists);
    }

    private SipMsg contactsInfo(Account me, SipMsg m) {
        StringBuilder sb = new StringBuilder("<results><contacts>");
        for (Map<String, String> ct : Xml.all(m.body, "contact")) {
            String uri = ct.getOrDefault("uri", "");
            Account a = Directory.byUri(uri);
            boolean tel = uri.startsWith("tel:");
            if (a == null && !tel) {
                sb.append("<contact").append(Xml.attrs("uri", uri, "status-code", "404")).append("/>");
                continue;
            }
            sb.append("<contact").append(Xml.attrs("uri", uri, "status-code", "200")).append("><personal");
            if (a == null || !Billing.hasService(a.number)) {          // a phone number, not a user
                sb.append(Xml.attrs("version", "0", "provisioning", "0", "mobile-no", tel ? uri.substring(4) : null));
            } else {
                Buddy theirs = a.buddies.get(me.uri);
                boolean showMobile = tel || a == me || "1".equals(a.permissions.get("phone"))
                        || theirs != null && theirs.relation == 1;
                sb.append(Xml.attrs("version", String.valueOf(a.personalVersion), "mobile-no", showMobile ? a.number : null,
                        "nickname", a.nickname, "name", a.name, "impresa", a.impresa, "gender", a.gender, "birth-date",
                        a.birthDate, "birthday-valid", a.birthdayValid, "ivr-enabled", "1", "provisioning", "1",
                        "personal-email", "", "work-email", "", "other-email", "", "primary-email", "0"));
            }
            sb.append("/></contact>");
        }
        return ok(m, sb.append("</contacts></results>").toString());
    }

    private SipMsg localContactsInfo(Account me, SipMsg m) {
        StringBuilder sb = new StringBuilder("<results><contacts>");
        for (Map<String, String> ct : Xml.all(m.body, "contact")) {
            String uri = ct.get("uri");
            Buddy bd = me.buddies.containsKey(uri) ? me.buddies.get(uri) : me.mobileBuddies.get(uri);
            Account a = Directory.byUri(uri);
            sb.append("<contact").append(Xml.attrs("uri", uri, "version", a == null ? "0" : String.valueOf(a.personalVersion),
                    "local-name", bd == null ? "" : bd.localName)).append("/>");
        }
        return ok(m, sb.append("</contacts></results>").toString());
    }

    private SipMsg buddyList(Account me, SipMsg m, String event) {
        Map<String, String> bl = Xml.first(m.body, "buddy-list");
        if (bl == null) return reply(m, 400);
        int id;
        if (event.equals("CreateBuddyList")) {
            id = me.groups.isEmpty() ? 1 : me.groups.lastKey() + 1;
            if (me.groups.size() >= 20 || id > 127) return reply(m, 520);
            me.groups.put(id, bl.getOrDefault("name", "Group " + id));
        } else {
            id = parseInt(bl.get("id"), -1);
            if (!me.groups.containsKey(id)) return reply(m, 404);
            if (event.equals("SetBuddyListInfo")) {
                me.groups.put(id, bl.getOrDefault("name", me.groups.get(id)));
            } else {
                List<Buddy> all = new ArrayList<>(me.buddies.values());
                all.addAll(me.mobileBuddies.values());
                for (Buddy bd : all) {
                    if ((";" + bd.lists.replace(" ", "") + ";").contains(";" + id + ";")) return reply(m, 461);
                }
            }
        }
        String name = event.equals("DeleteBuddyList") ? me.groups.remove(id) : me.groups.get(id);
        me.listVersion++;
        return listReply(m, me, "buddy-lists", "buddy-list", Xml.attrs("id", String.valueOf(id), "name", name));
    }

    private SipMsg addBuddy(Account me, SipMsg m) {
        Map<String, String> req = Xml.first(m.body, "buddy");
        String uri = req == null ? null : req.get("uri");
        if (uri == null) return reply(m, 400);
        Account target = Directory.byUri(uri);
        if (target == null || !Billing.hasService(target.number)) {
            return reply(m, uri.startsWith("tel:") ? 522 : 404);   // 522: the client adds a mobile buddy
        }
        if (target == me) return reply(m, 400);
        if (me.buddies.containsKey(target.uri)) return reply(m, 521);
        if (me.buddies.size() >= 300) return reply(m, 520);
        Buddy theirs = target.buddies.get(me.uri);
        boolean mutual = theirs != null && theirs.relation == 1;
        Buddy bd = new Buddy(target.uri, mutual ? 1 : 0, defaultList(me, req.get("buddy-lists")));
        me.buddies.put(target.uri, bd);
        me.listVersion++;
        if (mutual) {
            me.watching.add(target.sid);
        } else if (!target.blacklist.containsKey(me.uri)) {       // blocked: silently dropped
            String[] application = {me.uri, req.getOrDefault("desc", me.nickname)};
            target.applications.removeIf(a -> a[0].equals(me.uri));
            target.applications.add(application);     // kept until answered, sent again at each login
            sendApplication(target, application);
        }
        return listReply(m, me, "buddies", "buddy", Xml.attrs("uri", bd.uri, "buddy-lists", firstList(bd.lists),
                "relation-status", String.valueOf(bd.relation)));      // the client parses one number here
    }

    private void sendApplication(Account to, String[] app) {
        sendEvent(to, "contact", "<events><event type=\"AddBuddyApplication\"><application" + Xml.attrs("uri", app[0],
                "desc", app[1], "type", "0") + "/></event></events>");
    }

    /** The answer to an AddBuddyApplication (carries the I and Q of that NOTIFY). */
    private SipMsg handleContactRequest(Account me, SipMsg m) {
        Map<String, String> req = Xml.first(m.body, "buddy");
        Account applicant = Directory.byUri(req == null ? null : req.get("uri"));
        if (applicant == null) return reply(m, 404);
        int result = parseInt(req.get("result"), 0);         // 1 accept, 0 refuse, 2 refuse and block
        me.applications.removeIf(a -> a[0].equals(applicant.uri));
        String lists = "";
        if (result == 1) {
            Buddy mine = me.buddies.get(applicant.uri);
            if (mine == null) {
                mine = new Buddy(applicant.uri, 1, defaultList(me, req.get("buddy-lists")));
                me.buddies.put(applicant.uri, mine);
            }
            mine.relation = 1;
            lists = mine.lists;
            me.watching.add(applicant.sid);
            applicant.watching.add(me.sid);
        } else if (result == 2) {
            me.blacklist.put(applicant.uri, applicant.nickname);
        }
        me.listVersion++;
        Buddy entry = applicant.buddies.get(me.uri);
        if (entry != null) {                    // tell the applicant the outcome
            entry.relation = result == 1 ? 1 : 2;
            applicant.listVersion++;
            sendEvent(applicant, "contact", "<events><event type=\"AddBuddy\">" + contactsXml(applicant, "<buddies><buddy"
                    + Xml.attrs("uri", me.uri, "buddy-lists", firstList(entry.lists), "relation-status",
                    String.valueOf(entry.relation)) + "/></buddies>") + "</event></events>");
        }
        if (result == 1) {
            sendPresence(me, Collections.singletonList(applicant));
            sendPresence(applicant, Collections.singletonList(me));
        }
        return listReply(m, me, "buddies", "buddy", Xml.attrs("uri", applicant.uri, "result", String.valueOf(result),
                "buddy-lists", firstList(lists)));
    }

    private SipMsg addMobileBuddy(Account me, SipMsg m) {
        Map<String, String> req = Xml.first(m.body, "mobile-buddy");
        String uri = req == null ? null : req.get("uri");
        if (uri == null || !uri.startsWith("tel:")) return reply(m, 400);
        if (me.mobileBuddies.containsKey(uri)) return reply(m, 521);
        Buddy bd = new Buddy(uri, 1, defaultList(me, req.get("buddy-lists")));
        me.mobileBuddies.put(uri, bd);
        me.listVersion++;
        String first = firstList(bd.lists);      // the client parses a single number here
        return listReply(m, me, "mobile-buddies", "mobile-buddy", Xml.attrs("uri", uri, "buddy-lists",
                first == null ? "0" : first, "relation-status", "1"));
    }

    /** DeleteBuddy, DeleteMobileBuddy, DeleteChatFriend, AddChatFriend. */
    private SipMsg simpleListChange(Account me, SipMsg m, String event) {
        String tag = event.equals("DeleteBuddy") ? "buddy" : event.equals("DeleteMobileBuddy") ? "mobile-buddy" : "chat-friend";
        Map<String, String> req = Xml.first(m.body, tag);
        String uri = req == null ? null : req.get("uri");
        if (uri == null) return reply(m, 400);
        Account a = Directory.byUri(uri);
        boolean done;
        if (event.equals("DeleteBuddy")) {
            done = me.buddies.remove(uri) != null;
            if (a != null) {
                me.watching.remove(a.sid);
            }
        } else if (event.equals("DeleteMobileBuddy")) {
            done = me.mobileBuddies.remove(uri) != null;
        } else if (event.equals("DeleteChatFriend")) {
            done = me.chatFriends.remove(uri);
        } else {
            done = a != null;                            // adding an existing chat friend is fine
            if (done) {
                me.chatFriends.add(uri);
            }
        }
        if (!done) return reply(m, 404);
        me.listVersion++;
        String list = tag.equals("buddy") ? "buddies" : tag.equals("mobile-buddy") ? "mobile-buddies" : "chat-friends";
        return listReply(m, me, list, tag, Xml.attrs("uri", uri));
    }

    private SipMsg setLocalName(Account me, SipMsg m, boolean mobile) {
        String tag = mobile ? "mobile-buddy" : "buddy";
        Map<String, String> req = Xml.first(m.body, tag);
        Buddy bd = req == null ? null : (mobile ? me.mobileBuddies : me.buddies).get(req.get("uri"));
        if (bd == null) return reply(m, 404);
        bd.localName = req.getOrDefault("local-name", "").trim();
        me.listVersion++;
        return listReply(m, me, mobile ? "mobile-buddies" : "buddies", tag, Xml.attrs("version",
                String.valueOf(me.listVersion), "uri", bd.uri, "local-name", bd.localName));
    }

    private SipMsg setBuddyLists(Account me, SipMsg m) {
        boolean mobile = Xml.first(m.body, "mobile-buddy") != null;
        String tag = mobile ? "mobile-buddy" : "buddy";
        String list = mobile ? "mobile-buddies" : "buddies";
        StringBuilder sb = new StringBuilder("<" + list + ">");
        for (Map<String, String> req : Xml.all(m.body, tag)) {
            Buddy bd = (mobile ? me.mobileBuddies : me.buddies).get(req.get("uri"));
            if (bd == null) return reply(m, 404);
            bd.lists = req.getOrDefault("buddy-lists", "");
            sb.append("<").append(tag).append(Xml.attrs("uri", bd.uri, "buddy-lists", bd.lists)).append("/>");
        }
        me.listVersion++;
        return ok(m, "<results>" + contactsXml(me, sb.append("</").append(list).append(">").toString()) + "</results>");
    }

    private SipMsg blacklist(Account me, SipMsg m, boolean add) {
        StringBuilder sb = new StringBuilder("<blacklist>");
        for (Map<String, String> req : Xml.all(m.body, "blocked")) {
            String uri = req.get("uri");
            Account a = Directory.byUri(uri);
            if (add && me.blacklist.size() >= 100) {
                return reply(m, 520);
            } else if (add) {
                Buddy bd = me.buddies.get(uri);
                me.blacklist.put(uri, bd != null && !bd.localName.isEmpty() ? bd.localName : a != null ? a.nickname : null);
            } else {
                me.blacklist.remove(uri);
            }
            if (a != null && a.online() && a.watching.contains(me.sid)) {
                sendPresence(a, Collections.singletonList(me));      // a blocked user sees us offline
            }
            sb.append("<blocked").append(Xml.attrs("uri", uri)).append("/>");
        }
        me.listVersion++;
        return ok(m, "<results>" + contactsXml(me, sb.append("</blacklist>").toString()) + "</results>");
    }

    private SipMsg offlineMessages(Account me, SipMsg m) {
        for (Message msg : me.offline) {
            deliver(me, msg.from, newCallId(), 1, msg.text, null, null);
        }
        me.offline.clear();
        for (String[] app : me.applications) {
            sendApplication(me, app);
        }
        return reply(m, 200);
    }

    private SipMsg inviteMobileUser(Account me, SipMsg m) {
        StringBuilder sb = new StringBuilder("<results><contacts>");
        for (Map<String, String> ct : Xml.all(m.body, "contact")) {
            Directory.sms.add(new Message(me.uri, ct.get("uri"), ct.getOrDefault("desc", ""), "invite"));
            sb.append("<contact").append(Xml.attrs("uri", ct.get("uri"))).append("/>");
        }
        return ok(m, sb.append("</contacts></results>").toString());
    }

    // ---------------------------------------------------------------- add-on services and friend matching

    private SipMsg services(Account me, SipMsg m, boolean subscribe) {
        Map<String, String> s = Xml.first(m.body, "service");
        String id = s == null ? null : s.get("id");
        if (id == null) return reply(m, 400);
        if (subscribe && me.addOns.contains(id)) return reply(m, 409);
        if (subscribe && !Billing.hasAddOn(me.number, id)) {
            // Unpaid add-on: refused with 404, the refusal code this request's handler in the
            // client knows ("the service to order does not exist" - for this account).
            return reply(m, 404);
        }
        if (subscribe) {
            me.addOns.add(id);
        } else if (!me.addOns.remove(id)) {
            return reply(m, 404);
        }
        me.servicesVersion++;
        return ok(m, "<results><services version=\"" + me.servicesVersion + "\"><service" + Xml.attrs("id", id)
                + "/></services></results>");
    }

    private SipMsg matchFriends(Account me, SipMsg m) {
        if (!me.addOns.contains("FriendMatching")) return reply(m, 403);
        Map<String, String> cond = Xml.first(m.body, "conditions");
        cond = cond == null ? new HashMap<String, String>() : cond;
        Map<String, String> page = Xml.first(m.body, "page-size");
        int max = parseInt(page == null ? null : page.get("value"), 5);
        int startAge = parseInt(cond.get("start-age"), 0);
        int endAge = parseInt(cond.get("end-age"), 200);
        String nick = cond.get("nickname");
        StringBuilder sb = new StringBuilder("<results><friends>");
        int n = 0;
        for (Account a : Directory.accounts()) {
            boolean online = a.visiblePresence() != 0;
            if (n >= max || a == me || !Billing.hasService(a.number) || a.blacklist.containsKey(me.uri)
                    || nick != null && !nick.isEmpty() && !a.nickname.contains(nick) || a.age() < startAge || a.age() > endAge
                    || cond.get("gender") != null && !cond.get("gender").equals(a.gender)
                    || "0".equals(cond.get("smart-client-online")) && !online) {
                continue;
            }
            // The client shows a match as online when smart-client-online is "0".
            sb.append("<friend").append(Xml.attrs("uri", a.uri, "nickname", a.nickname, "gender", parseInt(a.gender, 0) + "",
                    "age", String.valueOf(a.age()), "impresa", a.impresa, "smart-client-online", online ? "0" : "1")).append("/>");
            n++;
        }
        return ok(m, sb.append("</friends></results>").toString());
    }

    // ---------------------------------------------------------------- SMS and messages

    private SipMsg sendSms(Account me, SipMsg m) {
        String to = trim(m.get("T"));
        if (to == null || to.isEmpty()) return reply(m, 500);
        Account target = Directory.byUri(to);
        if (target == null && !to.startsWith("tel:")) return reply(m, 404).add("T", to);
        Directory.sms.add(new Message(me.uri, to, m.body, "sms"));
        if (target != null && !target.blacklist.containsKey(me.uri)) {
            if (target.online()) {
                deliver(target, me.uri, newCallId(), 1, m.body, null, null);
            } else {
                target.offline.add(new Message(me.uri, target.uri, m.body, "sms"));
            }
        }
        return reply(m, 280).add("T", to);
    }

    /** Finds or creates the routed dialog for (me, I) towards target; returns target's leg. */
    private Leg route(Account me, SipMsg m, Account target) {
        String key = me.sid + "#" + m.callId();
        Leg mine = legs.get(key);
        if (mine == null || !mine.peer.sid.equals(target.sid)) {
            mine = new Leg(me.sid, m.callId());
            mine.peer = new Leg(target.sid, newCallId());
            mine.peer.peer = mine;
            legs.put(key, mine);
            legs.put(target.sid + "#" + mine.peer.callId, mine.peer);
        }
        return mine.peer;
    }

    private SipMsg message(Account me, SipMsg m) {
        Group g = groups.get(me.sid + "#" + m.callId());
        if (g != null && g.members.containsKey(me.sid)) {            // temporary group: to all others
            for (Map.Entry<String, Long> e : g.members.entrySet()) {
                Account a = Directory.bySid(e.getKey());
                if (a != me && a != null && a.online()) {
                    deliver(a, g.uri, e.getValue(), ++g.seq, m.body, me.uri, m.get("C"));
                }
            }
            return reply(m, 200);
        }
        String to = trim(m.get("T"));
        Account target = Directory.byUri(to);
        if (target == null) return reply(m, 404).add("T", to);
        if (target.blacklist.containsKey(me.uri)) {
            return reply(m, 200).add("T", to);                       // dropped silently
        }
        if (target.online()) {
            deliver(target, me.uri, route(me, m, target).callId, m.cseq(), m.body, null, m.get("C"));
        } else if (target.offline.size() >= MAX_OFFLINE) {
            return reply(m, 520).add("T", to);
        } else {
            target.offline.add(new Message(me.uri, target.uri, m.body, "offline"));
        }
        return reply(m, 200).add("T", to);
    }

    // ---------------------------------------------------------------- chat / voice invitations

    /** INVITE (chat m=message or voice m=ivr): forwarded to the callee, its answers sent back. */
    private SipMsg invite(Conn c, Account me, SipMsg m) {
        String to = trim(m.get("T"));
        Account target = Directory.byUri(to);
        if (target == null) return reply(m, 404).add("T", to);
        if (!target.online()) return reply(m, 480).add("T", to);
        Leg theirs = route(me, m, target);
        theirs.answered = false;
        theirs.inviter = c;
        theirs.invite = m;
        post(target, "I", theirs.callId, m.cseq(), headers("F", me.uri, "C", m.get("C")).body(m.body));
        return null;
    }

    /** Sends an in-dialog request on to the peer; false when there is no such dialog. */
    private boolean forwardInDialog(Account me, SipMsg m, String method) {
        Leg mine = legs.get(me.sid + "#" + m.callId());
        Account peer = mine == null ? null : Directory.bySid(mine.peer.sid);
        if (peer == null || !peer.online()) return false;
        post(peer, method, mine.peer.callId, m.cseq(), headers("F", me.uri).body(m.body));
        return true;
    }

    private SipMsg bye(Account me, SipMsg m) {
        Group g = groups.get(me.sid + "#" + m.callId());
        if (g != null) {
            leave(g, me);
            return reply(m, 200);
        }
        return reply(m, forwardInDialog(me, m, "B") ? 200 : 481).add("T", m.get("T"));
    }

    /** C from a voice-chat caller: after the callee's 200 it confirms the call (A), else cancels it. */
    private SipMsg cancel(Account me, SipMsg m) {
        Leg mine = legs.get(me.sid + "#" + m.callId());
        if (mine != null) {
            forwardInDialog(me, m, mine.peer.answered ? "A" : "C");
            mine.peer.invite = null;
        }
        return reply(m, 200).add("T", m.get("T"));
    }

    private void handleResponse(Conn c, SipMsg r) {
        if (c.acc == null || r.get("I") == null || r.get("Q") == null || !"I".equals(r.cseqMethod())) {
            return;                                  // answers to N, BN, M, B need no routing
        }
        String key = c.acc.sid + "#" + r.callId();
        Group g = groups.get(key);
        if (g != null && g.invited.containsKey(c.acc.sid) && r.code >= 200) {    // answer to a group invitation
            long id = g.invited.remove(c.acc.sid);
            if (r.code < 300) {
                post(c.acc, "A", id, r.cseq(), headers("F", g.uri));     // the answered INVITE is acknowledged
                join(g, c.acc, id);
            } else {
                groups.remove(key);
            }
            return;
        }
        Leg leg = legs.get(key);
        if (leg == null || leg.invite == null) return;
        SipMsg req = leg.invite;
        if (r.code >= 200) {
            leg.invite = null;
            leg.answered = r.code < 300;
        }
        outbox.add(new Object[] {leg.inviter, SipMsg.response(r.code, r.reason).add("I", req.get("I")).add("Q", req.get("Q"))
                .add("T", req.get("T")).add("C", r.get("C")).body(r.body)});
    }

    // ---------------------------------------------------------------- temporary groups

    private SipMsg createGroup(Account me, SipMsg m) {
        Group g = new Group("sip:TG" + (++groupCounter) + "@" + Directory.domain);
        g.members.put(me.sid, m.callId());
        groups.put(me.sid + "#" + m.callId(), g);
        for (Map<String, String> p : Xml.all(m.body, "participant")) {
            inviteToGroup(g, me, Directory.byUri(p.get("uri")));
        }
        return ok(m, "<results><temporary-group" + Xml.attrs("uri", g.uri) + "><participants><participant"
                + Xml.attrs("uri", me.uri) + "/></participants></temporary-group></results>");
    }

    private SipMsg addParticipant(Account me, SipMsg m) {
        Group g = groups.get(me.sid + "#" + m.callId());
        if (g == null || !g.members.containsKey(me.sid)) return reply(m, 404);
        for (Map<String, String> p : Xml.all(m.body, "participant")) {
            inviteToGroup(g, me, Directory.byUri(p.get("uri")));
        }
        return reply(m, 200);
    }

    private void inviteToGroup(Group g, Account inviter, Account who) {
        if (who == null || !who.online() || g.members.containsKey(who.sid) || g.invited.containsKey(who.sid)) return;
        long id = newCallId();
        g.invited.put(who.sid, id);
        groups.put(who.sid + "#" + id, g);
        String sdp = "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=session\r\nc=IN IP4 " + host + "\r\nt=0 0\r\nm=message 0 sip " + g.uri;
        post(who, "I", id, 1, headers("F", g.uri, "RQ", "temp-group", "SO", inviter.uri).body(sdp));
    }

    private static String groupEvent(String type, Account member) {
        return "<event type=\"" + type + "\"><member" + Xml.attrs("uri", member.uri) + "/></event>";
    }

    private void groupNotify(Group g, Account to, String events) {
        Long id = g.members.get(to.sid);
        if (id != null) {
            post(to, "N", id, ++g.seq, headers("N", "group").body("<events>" + events + "</events>"));
        }
    }

    private void join(Group g, Account who, long id) {
        StringBuilder others = new StringBuilder();
        for (String sid : g.members.keySet()) {
            Account a = Directory.bySid(sid);
            groupNotify(g, a, groupEvent("UserEntered", who));
            others.append(groupEvent("UserEntered", a));
        }
        g.members.put(who.sid, id);
        groupNotify(g, who, others.toString());
    }

    private void leave(Group g, Account who) {
        Long id = g.members.remove(who.sid);
        Long inv = g.invited.remove(who.sid);
        groups.remove(who.sid + "#" + (id != null ? id : inv));
        for (String sid : g.members.keySet()) {
            if (id != null) {
                groupNotify(g, Directory.bySid(sid), groupEvent("UserLeft", who));
            }
        }
    }

    private void leaveGroups(Account acc) {
        List<Group> mine = new ArrayList<>();
        for (Map.Entry<String, Group> e : groups.entrySet()) {
            if (e.getKey().startsWith(acc.sid + "#") && !mine.contains(e.getValue())) {
                mine.add(e.getValue());
            }
        }
        for (Group g : mine) {
            leave(g, acc);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
