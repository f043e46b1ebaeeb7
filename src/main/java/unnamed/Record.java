package unnamed;

public final class Record extends RecordBase {
	public Record() {
	}

	/**
	 * Same as RecordBase but also stores the flag argument into state after the base constructor
	 * runs.
	 */
	public Record(long id, int type, String name, int data, int flag) {
		super(id, type, name, data);
		this.state = flag;
	}
}
