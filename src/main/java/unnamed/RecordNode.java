package unnamed;

import java.util.Hashtable;

/**
 * Record node holding the contact list: its version, whether it changed, the groups, contact ids, contacts and group membership.
 */
public final class RecordNode extends RecordBase {

	public String version;
	public boolean listChanged = true;
	public Contact[] groups;
    public String[] contactIds;
    public boolean[][] membership;
    public Hashtable contacts;

	public RecordNode() {
	}

	/**
	 * The last argument goes to field state, set after the base constructor runs.
	 */
	public RecordNode(long callId, int sequence, String method, int msgType, int state) {
		super(callId, sequence, method, msgType);
		this.state = state;
	}
}
