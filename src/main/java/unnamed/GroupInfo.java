package unnamed;

/**
 * Group record; the int passed as status is kept in the inherited state field.
 */
public final class GroupInfo extends RecordBase
{
    
    public GroupInfo()
    {
    }
    
    public String groupId;
    
    public String version;
    
    public byte groupType;
    
    public GroupInfo(long callId, int sequence, String method, int msgType,
            int status)
    {
        super(callId, sequence, method, msgType);
        state = status;
    }
    
}
