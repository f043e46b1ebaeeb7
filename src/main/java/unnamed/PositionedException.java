/*
 * Exception whose message joins an optional text, the parser position and the cause, each part
 * left out when null.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class PositionedException extends Exception {
    public Throwable cause;

    public PositionedException(String message, XmlPullParser parser, Throwable cause) {
        super((message != null?message + " ":"") + (parser != null?"(position:" + parser.getPositionDescription() + ") ":"") + (cause != null?"caused by: " + cause:""));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if(this.cause == null) {
            super.printStackTrace();
        } else {
            // Prints the message and then the cause's trace instead of its own, holding the
            // System.err lock so the two stay together.
            synchronized(System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                this.cause.printStackTrace();
            }

        }
    }
}
