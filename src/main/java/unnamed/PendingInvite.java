/*
 * Expiry timer with two uses: the no-argument form opens a rate window with one attempt counted,
 * and expiry clears pending. The uri-and-session form reports result 3 for that invitee on expiry.
 */
package unnamed;

/**
 * 挂在心跳线程上的IVR邀请定时器（键为到期时间）。
 * 无参构造的是一分钟的发起频率窗口；带uri和会话构造的是单个被邀请人的应答超时。
 */
final class PendingInvite implements EventListener {

	/** 频率窗口是否还在计时 */
	public boolean pending;
	/** 本窗口内已发起的邀请次数，创建窗口的那一次算第一次 */
	public int attempts;
	private String uri;
	private ChatSession chat;

	public PendingInvite() {
		this.pending = true;
		this.attempts = 1;
	}

	public PendingInvite(String uri, ChatSession chat) {
		this.uri = uri;
		this.chat = chat;
	}

	public final void onResponse(SipMessage response) {
	}

	/**
	 * 到期：频率窗口结束；被邀请人未应答时按取消处理（result 3），撤回对他的邀请。
	 */
	public final void onComplete() {
		// Only the window form leaves chat null.
		if (this.chat == null) {
			this.pending = false;
		} else {
			this.chat.onIvrStatus(this.uri, (byte)3, System.currentTimeMillis());
		}
	}
}
