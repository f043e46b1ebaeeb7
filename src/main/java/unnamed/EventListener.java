package unnamed;

/**
 * 事件监听器接口
 */
public interface EventListener {
	
	/**
	 * 处理一条SIP消息
	 * @param response SIP消息
	 * @throws Exception 处理过程中可能抛出的异常
	 */
	void onResponse(SipMessage response) throws Exception;
	
	/**
	 * Called once the work is finished.
	 */
	void onComplete();
	
}
