/*
 * A record with a params table: the full constructor stores status as state and creates an empty
 * table, while the no-argument one leaves it null.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 带参数表的记录
 */
public final class HeaderTable extends RecordBase {
	
	/** 参数的键值对映射表 */
	public Hashtable params;
	
	/** 创建空的HeaderTable实例 */
	public HeaderTable() {
	}
	
	public HeaderTable(long callId, int sequence, String method, int msgType, int status) {
		super(callId, sequence, method, msgType);
		this.state = status;
		this.params = new Hashtable();
	}
	
}
