// Stand-in part: the in-memory user database shared by the stand-in servers (accounts with their
// profile, contact list, presence, messages). Accounts are created only by Billing.grant.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class Directory {
    /** Every state change of the stand-ins happens while holding this lock. */
    static final Object LOCK = new Object();

    static String domain = "prinofen.com.cn";
    private static final Map<String, Account> byNumber = new LinkedHashMap<>();
    private static final Map<String, Account> bySid = new LinkedHashMap<>();
    private static int nextSid = 100000001;
    /** Every SMS sent through the IM server (to accounts and to plain phone numbers). */
    static final List<Message> sms = new ArrayList<>();
    /** "caller -> callee" for every voice chat the server was told had started. */
    static final List<String> voiceCalls = new ArrayList<>();

    private Directory() {
    }

    /** A message as handed to a user, or an SMS as sent. */
    public static final class Message {
        public final String from;   // sender uri
        public final String to;     // receiver uri (sip: or tel:)
        public final String text;
        public final String kind;   // "offline", "sms", "invite"

        Message(String from, String to, String text, String kind) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.kind = kind;
        }

        @Override
        public String toString() {
            return kind + " " + from + " -> " + to + ": " + text;
        }
    }

    static final class Buddy {
        final String uri;
        String localName = "";
        int relation;          // 0 waiting, 1 accepted, 2 refused
        String lists = "";     // ";"-separated group ids

        Buddy(String uri, int relation, String lists) {
            this.uri = uri;
            this.relation = relation;
            this.lists = lists == null ? "" : lists;
        }
    }

    static final class Account {
        final String number;
        final String sid;
        final String uri;
        String nickname;
        String name = "";
        String gender = "0";
        String impresa = "";
        String birthDate = "1985-01-01";
        String birthdayValid = "0";
        String profile = "";
        int personalVersion = 1;
        final Map<String, String> permissions = new LinkedHashMap<>();
        int presence;                    // 0 when offline
        String smsState = "0.0:0:0";     // SMS forwarding: 0.0:0:0 = receives SMS
        int listVersion = 1;
        final TreeMap<Integer, String> groups = new TreeMap<>();
        final Map<String, Buddy> buddies = new LinkedHashMap<>();
        final Map<String, Buddy> mobileBuddies = new LinkedHashMap<>();
        final Set<String> chatFriends = new LinkedHashSet<>();
        final Map<String, String> blacklist = new LinkedHashMap<>();   // uri -> local name
        final List<Message> offline = new ArrayList<>();
        final List<String[]> applications = new ArrayList<>();         // {applicant uri, desc}
        final Set<String> addOns = new LinkedHashSet<>();               // subscribed add-on services
        int servicesVersion = 1;
        final Set<String> watching = new LinkedHashSet<>();             // sids whose presence we get
        ImServer.Conn conn;                                             // null when logged out

        Account(String number, String sid, int p) {
            this.number = number;
            this.sid = sid;
            this.uri = "sip:" + sid + "@" + domain + ";p=" + p;
            this.nickname = "user" + number.substring(Math.max(0, number.length() - 4));
            this.profile = "Account of " + number;
            for (String kv : "phone=0;birthday=1;contact=1;buddy=2;ivr=2".split(";")) {
                permissions.put(kv.split("=")[0], kv.split("=")[1]);
            }
            groups.put(1, "Friends");
        }

        boolean online() {
            return conn != null;
        }

        /** Presence as others see it (0 when logged out). */
        int visiblePresence() {
            return conn == null ? 0 : presence;
        }

        String permissionValues() {
            return permissions.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(";"));
        }

        int age() {
            try {
                int year = Integer.parseInt(birthDate.substring(0, 4));
                return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - year;
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** Creates the account of a number on its first grant. */
    static Account create(String number) {
        Account a = byNumber.get(number);
        if (a == null) {
            int n = nextSid++;
            a = new Account(number, String.valueOf(n), 1000 + (n % 1000));
            byNumber.put(number, a);
            bySid.put(a.sid, a);
        }
        return a;
    }

    static Account byNumber(String number) {
        return byNumber.get(number);
    }

    static Account bySid(String sid) {
        return sid == null ? null : bySid.get(sid.trim());
    }

    /** Account for "sip:sid@domain;p=..", "tel:number", a bare sid or a bare number. */
    static Account byUri(String uri) {
        if (uri == null) return null;
        String s = uri.trim();
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        if (s.startsWith("tel:")) return byNumber.get(s.substring(4));
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        Account a = bySid.get(s);
        return a != null ? a : byNumber.get(s);
    }

    static List<Account> accounts() {
        return new ArrayList<>(byNumber.values());
    }

    static <T> List<T> copy(List<T> list) {
        return Collections.unmodifiableList(new ArrayList<>(list));
    }
}
