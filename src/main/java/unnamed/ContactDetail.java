package unnamed;

import java.util.Vector;

/**
 * Contact record; the int passed as dataVersion is kept in the inherited state field.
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
    
    public ContactDetail(long recordId, int recordType, String blank,
            int count, int dataVersion)
    {
        super(recordId, recordType, blank, count);
        state = dataVersion;
    }
    
    public int index = -1;
    
}
