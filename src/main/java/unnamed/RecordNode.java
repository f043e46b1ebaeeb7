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
	public RecordNode(long timestamp, int groupId, String name, int recordId, int f) {
		super(timestamp, groupId, name, recordId);
		this.state = f;
	}
}
