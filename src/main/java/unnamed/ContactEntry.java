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
	
	public ContactEntry(long id, int type, String uri, int hashcode, int status) {
		super(id, type, uri, hashcode);
		this.state = status;
	}
	
}
