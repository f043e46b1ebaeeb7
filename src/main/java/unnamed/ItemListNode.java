/*
 * A RecordBase record with a state and an items Vector; only the full constructor creates the
 * Vector.
 */
package unnamed;

import java.util.Vector;

public final class ItemListNode extends RecordBase {

	public Vector items;

	public ItemListNode() {
	}

	public ItemListNode(long callId, int sequence, String method, int msgType, int state) {
		super(callId, sequence, method, msgType);
		this.state = state;
		this.items = new Vector();
	}
}
