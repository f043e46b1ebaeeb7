/*
 * Record with version, buddy-list and URI strings; its full constructor also stores status in the
 * inherited state field.
 */
package unnamed;

public final class ContactEntry extends RecordBase {

	/**
	 * 联系人列表版本。
	 */
	public String version;
	
	/**
	 * 联系人所属的好友分组。
	 */
	public String buddyLists;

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
