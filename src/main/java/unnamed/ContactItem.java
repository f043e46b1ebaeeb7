package unnamed;

/**
 * Contact record that adds a status and a display label to the base record fields.
 */
public final class ContactItem extends RecordBase
{
    public String label;

    public ContactItem(long localId, int serverId, String phone, int timestamp, int status, String label)
    {
        super(localId, serverId, phone, timestamp);
        this.state = status;
        this.label = label;
    }
}
