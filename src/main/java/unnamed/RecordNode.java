package unnamed;

import java.util.Hashtable;

/**
 * Record node holding a display name, visibility and child contacts.
 */
public final class RecordNode extends RecordBase {

	public String name;
	public boolean visible = true;
	public Contact[] children;
    public String[] labels;
    public boolean[][] flags;
    public Hashtable attributes;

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
