/*
 * Response start line built from SipParser.protocolTag, a numeric code and a message.
 */
package unnamed;

public final class StatusCode extends SipMessage {
    public static byte   CONNECT_ERROR = 1;
    public static byte   NO_GPRS       = 2;
    public static byte   CONNECT_CLOSE = 3;
    public static byte   SIPC_LOGOUT   = 4;
    public static byte   IIC_LOGOUT    = 5;
    public static boolean SIPC_LOGOUT_PENDING = false;
    public static boolean IIC_LOGOUT_PENDING  = false;
    public int           code;
    private String       message       = "";

    public StatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final String getStartLine() {
        // Fills {0} with the decimal code and {1} with the message, so code 200 gives the tag,
        // then 200, then the text.
        return StringUtil.format(SipParser.protocolTag + " {0} {1}", String.valueOf(this.code), this.message);
    }
}
