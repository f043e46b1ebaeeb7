/*
 * Background loop that wakes every sleepInterval ms. While not paused, every 20th wake it hands
 * expired PendingMessage entries to the dispatcher's listener and drops them. Once more than
 * heartbeatTimeout / sleepInterval wakes have passed, it sends a heartbeat request and advances
 * the sequence. On every wake, paused or not, it fires and removes any callback whose Long key, an
 * expiry time in ms, has passed. Both constructors start the thread at once, and halt ends the
 * loop after the current sleep.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HeartbeatThread extends Thread {
	/**
	 * Static, so it is shared by all instances; each call to the five-argument constructor
	 * overwrites it.
	 */
	public static long callId;
	public Hashtable callbacks = new Hashtable();
	public SipParser dispatcher;
	public boolean stopped;
	public String account;
	public String domain;
	public long heartbeatTimeout = 510000L;
	public long sleepInterval = 1000L;
	public int sequence;
	public int tickCount;
	public Vector pendingList;
	public boolean paused;
	/**
	 * Counts wakes up to 20 and is then reset, so expiry checks run about every 20 s at the
	 * default 1000 ms interval.
	 */
	private byte ticks = 0;

	public HeartbeatThread(String account, String domain, long callId,
			int initialSeq, long heartbeatTimeout) {
		this.stopped = false;
		this.account = account;
		this.domain = domain;
		HeartbeatThread.callId = callId;
		this.sequence = initialSeq;
		this.heartbeatTimeout = heartbeatTimeout;
		this.dispatcher = ClientConfig.contactCache;
		this.pendingList = dispatcher.pendingRequests;
		// Called last, so run sees every field already assigned.
		start();
	}

	/**
	 * Starts paused with no dispatcher or pending list, so until paused is cleared the loop only
	 * services callbacks.
	 */
	public HeartbeatThread() {
		this.stopped = false;
		this.paused = true;
		start();
	}

	/**
	 * The Hashtable is keyed by expiry time, so a second listener with an equal expiry replaces
	 * the first.
	 */
	public final void addCallback(Long expiryTime, EventListener listener) {
		callbacks.put(expiryTime, listener);
	}

	public final void removeCallback(Long expiryTime) {
		callbacks.remove(expiryTime);
	}

	 
	public final void halt() {
		stopped = true;
	}

	public final void run() {
		try {
			Log.log("------ 启动心跳进程 ------Rg3HandlerIsStop = " + stopped,
					this, Log.WARN);

			while (!stopped) {
				Thread.sleep(sleepInterval);
				if (!paused) {
					if (stopped)
						return;
					ticks++;
					if (ticks == 20) {
						ticks = 0;
						if (pendingList != null && !pendingList.isEmpty()) {
							Enumeration enu = pendingList.elements();
							while (enu.hasMoreElements()) {
								PendingMessage request = (PendingMessage) enu
										.nextElement();
								if (System.currentTimeMillis() > request.expireTime) {
									Log.log("============== 信息超时，上抛Manager =================", this,
											Log.WARN);

									// The request is flagged internal before the listener sees it.
									request.internal = true;
									if (dispatcher.listener != null) {
										dispatcher.listener.onResponse(request);
									}
									pendingList.removeElement(request);
								}
							}
						}
					}
					tickCount++;
					// With the defaults, 510000 / 1000 = 510, so the heartbeat goes out on the
					// 511th wake and tickCount then restarts at 0.
					if (tickCount > heartbeatTimeout / sleepInterval) {
						if (!stopped) {
							Log.log("发送心跳", this, Log.MOBILE_LOG);
							PendingMessage heartbeatMessage = SipRequestBuilder
									.createHeartbeatRequest(account, domain,
											callId, sequence);
							if (MessageSender.getInstance() != null)
								MessageSender.getInstance().send(
										heartbeatMessage);
							// The sequence runs up to 65535 and then wraps: from 65534, ++ gives
							// 65535, and on the next heartbeat 65535 > 65534 resets it to 1.
							sequence = ((sequence > 65534) ? 1 : ++sequence);
							tickCount = 0;
						}
					}
				}

				for (Enumeration timeouts = this.callbacks.keys(); timeouts
						.hasMoreElements();) {
					Long expiryTime = (Long) timeouts.nextElement();
					if (System.currentTimeMillis() > expiryTime.longValue()) {
						EventListener listener = (EventListener) this.callbacks
								.get(expiryTime);
						listener.onComplete();
						removeCallback(expiryTime);
					}
				}

			}

			Log.log("------ RG3 Closed ------Rg3HandlerIsStop = " + stopped,
					this, Log.WARN);
		} catch (Exception e) {
			Log.log(e.getMessage(), this, Log.STAT);
		}
	}
}
