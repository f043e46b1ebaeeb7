package unnamed;

/**
 * 应用层消息的回调：请求的应答和联系人信息到达时通知。
 */
public interface Listener {

	/** 一条请求的应答（或超时）到达 */
	void handleMessage(RecordBase msg);

	/** 服务器返回了联系人信息 */
	void onContactReceived(Contact contact);
}
