/*
 * Holds the fields of an invite request or response on top of RecordBase's call id, sequence,
 * method and message type, and makes independent copies of it. copy() rebuilds the record through
 * the four-argument constructor, which logs. It then carries over state and statusCode and copies
 * the non-empty strings. The copy gets its own attachment and extra vectors, which hold the same
 * element objects as the source.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class InviteMessage extends RecordBase {
    public static int     KIND_NONE       = 0;
    public static int     KIND_CALL       = 1;
    public static int     KIND_REPLY      = 2;
    public static boolean FLAG_ENABLED    = true;
    public static boolean FLAG_SUPPRESSED = false;
    public int            statusCode;
    public String         sessionId;
    public String         userId;
    public String         targetId;
    public String         content;
    public Vector         attachments;
    public Vector         extras;
    public String         remark;

    public InviteMessage() {
    }

    public InviteMessage(long callId, int sequence, String method, int msgType) {
        super(callId, sequence, method, msgType);
        // The no-argument constructor neither logs nor passes these four values to RecordBase.
        Log.log("**************** 开始创建AppRequestOrResponseMsg_Invite", this, (byte)3);
    }

    /**
     * Empties the vector in place, so a copy made earlier keeps its own elements; extras must be
     * non-null here.
     */
    public final void clearExtras() {
        this.extras.removeAllElements();
    }

    public final InviteMessage copy() {
        Log.log("**************** 开始 Clone AppRequestOrResponseMsg_Invite", this, (byte)3);
        InviteMessage copy = new InviteMessage(this.callId, this.sequence, this.method, this.msgType);
        copy.state = this.state;
        copy.statusCode = this.statusCode;
        // A null or empty source string leaves the copy's field null, so an empty sessionId,
        // userId, content, targetId or remark comes back as null.
        if(this.sessionId != null && this.sessionId.length() > 0) {
            copy.sessionId = new String(this.sessionId);
        }

        if(this.userId != null && this.userId.length() > 0) {
            copy.userId = new String(this.userId);
        }

        if(this.content != null && this.content.length() > 0) {
            copy.content = new String(this.content);
        }

        if(this.targetId != null && this.targetId.length() > 0) {
            copy.targetId = new String(this.targetId);
        }

        if(this.remark != null && this.remark.length() > 0) {
            copy.remark = new String(this.remark);
        }

        copy.attachments = null;
        if(this.attachments != null) {
            copy.attachments = new Vector();
            Enumeration attachmentEnum = this.attachments.elements();

            while(attachmentEnum.hasMoreElements()) {
                copy.attachments.addElement(attachmentEnum.nextElement());
            }

        }

        copy.extras = null;
        if(this.extras != null) {
            copy.extras = new Vector();
            Enumeration extraEnum = this.extras.elements();

            while(extraEnum.hasMoreElements()) {
                copy.extras.addElement(extraEnum.nextElement());
            }

        }

        return copy;
    }
}
