package unnamed;

import java.util.Vector;

/**
 * A group record whose members vector starts empty with room for 6; the no-argument constructor
 * leaves members null.
 */
public final class ContactGroup extends RecordBase {
	public Vector members;

	public ContactGroup() {
	}

	public ContactGroup(long callId, int sequence, String method, int msgType) {
		super(callId, sequence, method, msgType);
		members = new Vector(6);
		// Built from a server notification (N/BN), which has no status of its own: delivered as 2xx.
		this.state = 200;
	}
}
