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
    
    public String name;
    
    public String signature;
    
    public Vector items;
    
    public int count;
    
    /**
     * -2 is the initial status before any is assigned.
     */
    public byte status = -2;
    
    public ContactDetail(long callId, int sequence, String method,
            int msgType, int status)
    {
        super(callId, sequence, method, msgType);
        state = status;
    }
    
    public int index = -1;
    
}
