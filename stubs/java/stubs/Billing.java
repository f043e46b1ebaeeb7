// Stand-in for the billing / service-order system: which numbers have paid for the IM service and
// for add-ons such as FriendMatching. Only a test's own Java call can grant them; every request
// from the client is answered as for an unpaid account.
package stubs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Billing {
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Set<String>> paidAddOns = new HashMap<>();

    private Billing() {
    }

    /** Gives the number the IM service; creates its account on first use. Returns its sid. */
    public static String grant(String number) {
        synchronized (Directory.LOCK) {
            paid.add(number);
            return Directory.create(number).sid;
        }
    }

    /** Gives a number (which gets the service too) a paid add-on, e.g. "FriendMatching". */
    public static void grantAddOn(String number, String service) {
        synchronized (Directory.LOCK) {
            grant(number);
            Set<String> s = paidAddOns.get(number);
            if (s == null) {
                paidAddOns.put(number, s = new HashSet<>());
            }
            s.add(service);
            Directory.byNumber(number).addOns.add(service);
        }
    }

    /** Takes the service away again (the account and its data stay). */
    public static void revoke(String number) {
        synchronized (Directory.LOCK) {
            paid.remove(number);
        }
    }

    public static boolean hasService(String number) {
        synchronized (Directory.LOCK) {
            return number != null && paid.contains(number);
        }
    }

    public static boolean hasAddOn(String number, String service) {
        synchronized (Directory.LOCK) {
            Set<String> s = paidAddOns.get(number);
            return s != null && s.contains(service);
        }
    }
}
