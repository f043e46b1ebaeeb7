// Stand-in for the sign-in service: issues the SSIC token a subscriber's client gets over the WAP
// gateway and checks it for the getUri request and the IM server's REGISTER.
//
// Token = Base64 (standard alphabet, no padding) of 18 bytes: byte 0 = 0x01 (format), bytes 1..3 =
// the top three bytes of the big-endian int (lifetime + 100) seconds (so that value is a multiple
// of 256), bytes 4..17 = random. The client's HttpTask.firstIntOf reads exactly bytes 1..3 of
// StringUtil.decodeBytes(token) and computes (value - 100) * 1000 ms.
package stubs;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class SignIn {
    /** Requested lifetime of a token in seconds (rounded up so lifetime + 100 is a multiple of 256). */
    static final int lifetimeSeconds = 86400;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Object[]> tokens = new HashMap<>();   // token -> {number, expiry ms}

    private SignIn() {
    }

    static String issue(String number) {
        synchronized (Directory.LOCK) {
            int value = (lifetimeSeconds + 100 + 255) & ~255;
            byte[] b = new byte[18];
            random.nextBytes(b);
            b[0] = 1;
            b[1] = (byte) (value >>> 24);
            b[2] = (byte) (value >>> 16);
            b[3] = (byte) (value >>> 8);
            String token = Base64.getEncoder().withoutPadding().encodeToString(b);
            tokens.put(token, new Object[] {number, System.currentTimeMillis() + (value - 100) * 1000L});
            return token;
        }
    }

    /** The number a valid, unexpired token was issued to, or null. */
    static String numberOf(String token) {
        synchronized (Directory.LOCK) {
            Object[] t = token == null ? null : tokens.get(token.trim());
            if (t == null || System.currentTimeMillis() > (Long) t[1]) return null;
            return (String) t[0];
        }
    }
}
