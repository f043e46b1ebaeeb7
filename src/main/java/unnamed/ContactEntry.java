package unnamed;

public final class ContactEntry extends RecordBase {

	public String name;
	
	/**
	 * 联系人昵称。
	 */
	public String displayName;

	/**
	 * 联系人URI。
	 */
	public String uri;
	
	/**
	 * 默认构造。
	 */
	public ContactEntry() {
	
	}
	
	public ContactEntry(long callId, int sequence, String method, int msgType, int status) {
		super(callId, sequence, method, msgType);
		this.state = status;
	}
	
}
