package unnamed;

/**
 * Group record; the int passed as dataVersion is kept in the inherited state field.
 */
public final class GroupInfo extends RecordBase
{
    
    public GroupInfo()
    {
    }
    
    public String groupId;
    
    public String groupName;
    
    public byte groupType;
    
    public GroupInfo(long recordId, int recordType, String name, int count,
            int dataVersion)
    {
        super(recordId, recordType, name, count);
        state = dataVersion;
    }
    
}
