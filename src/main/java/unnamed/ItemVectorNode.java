package unnamed;

import java.util.Vector;

/**
 * Record node holding a list of items, sized for 10 at first.
 */
public final class ItemVectorNode extends RecordBase {

	public Vector items;

	public ItemVectorNode() {
	}

	public ItemVectorNode(long timestamp, int groupId, String name, int recordId, int f) {
		super(timestamp, groupId, name, recordId);
		this.state = f;
		this.items = new Vector(10);
	}
}
