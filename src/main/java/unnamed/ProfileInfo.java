package unnamed;

/**
 * Profile record; the int passed as status is kept in the inherited state field.
 */
public final class ProfileInfo extends RecordBase
{
    
    public ProfileInfo()
    {
    }
    
    public String name;
    
    public String nickname;
    
    public String mobile;
    
    public String email;
    
    public String sign;
    
    public String city;
    
    /** Birthday as "yyyy-mm-dd"; the year 1900 means not set. */
    public String birthDate;
    
    public int presenceStatus;
    
    public byte gender;
    
    public ProfileInfo(long callId, int sequence, String method, int msgType,
            int status)
    {
        super(callId, sequence, method, msgType);
        this.state = status;
    }
    
}
