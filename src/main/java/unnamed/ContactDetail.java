package unnamed;

import java.util.Vector;

/**
 * Contact record; the int passed as status is kept in the inherited state field.
 */
public final class ContactDetail extends RecordBase
{
    
    public ContactDetail()
    {
    }
    
    public String uri;
    
    public String version;
    
    public String mobileUri;
    
    public Vector items;
    
    public int count;
    
    /**
     * -2 is the initial buddy-lists value before any is assigned.
     */
    public byte buddyLists = -2;
    
    public ContactDetail(long callId, int sequence, String method,
            int msgType, int status)
    {
        super(callId, sequence, method, msgType);
        state = status;
    }
    
    public int presenceStatus = -1;
    
}
