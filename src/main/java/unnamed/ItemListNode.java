package unnamed;

import java.util.Vector;

/**
 * Record node holding a list of items.
 */
public final class ItemListNode extends RecordBase {

	public Vector items;

	public ItemListNode() {
	}

	public ItemListNode(long timestamp, int groupId, String name, int recordId, int f) {
		super(timestamp, groupId, name, recordId);
		this.state = f;
		this.items = new Vector();
	}
}
