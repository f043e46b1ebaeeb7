package unnamed;

/**
 * Despite the name, this is a message whose start line is the protocol tag, the numeric code and
 * the reason text.
 */
public final class StatusCode extends SipMessage {
    public static byte   TYPE_TEXT     = 1;
    public static byte   TYPE_IMAGE    = 2;
    public static byte   TYPE_VOICE    = 3;
    public static byte   TYPE_VIDEO    = 4;
    public static byte   TYPE_FILE     = 5;
    public static boolean ENABLE_LOG    = false;
    public static boolean ENABLE_CACHE  = false;
    public int           code;
    private String       message       = "";

    public StatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final String getStartLine() {
        // E.g. code 200 with message "OK" gives the tag followed by "200 OK".
        return StringUtil.format(SipParser.protocolTag + " {0} {1}", String.valueOf(this.code), this.message);
    }
}
