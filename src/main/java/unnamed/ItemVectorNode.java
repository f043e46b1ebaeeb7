/*
 * A RecordBase record with a state and an items Vector of initial capacity 10; the no-arg
 * constructor leaves items null.
 */
package unnamed;

import java.util.Vector;

public final class ItemVectorNode extends RecordBase {

	public Vector items;

	public ItemVectorNode() {
	}

	public ItemVectorNode(long callId, int sequence, String method, int msgType, int state) {
		super(callId, sequence, method, msgType);
		this.state = state;
		this.items = new Vector(10);
	}
}
