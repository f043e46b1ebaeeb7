package unnamed;

public final class Record extends RecordBase {
	public Record() {
	}

	/**
	 * Same as RecordBase but also stores the state argument into state after the base constructor
	 * runs.
	 */
	public Record(long callId, int sequence, String method, int msgType, int state) {
		super(callId, sequence, method, msgType);
		this.state = state;
	}
}
