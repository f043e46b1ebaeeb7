/*
 * Record that stores the given status in the inherited state field and adds a text label.
 */
package unnamed;

public final class ContactItem extends RecordBase
{
    public String label;

    public ContactItem(long callId, int sequence, String method, int msgType, int status, String label)
    {
        super(callId, sequence, method, msgType);
        this.state = status;
        this.label = label;
    }
}
