package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles replies to queued requests. Each handler maps a status code to a response object in
 * responses, removes the matching entry from pendingRequests by index, and wakes waiters. Status
 * codes not tested in a handler leave the request pending.
 */
public final class ClientConfig implements EventListener, Listener, Runnable {
    private Vector pendingRequests;
    private Vector responses;
    public Listener listener;

    public long callId;
    public static SipParser contactCache;
    public long lastTime;

    public static String zeroTime = "00:00:00";
    public static String zeroDuration = "0.0:0:0";
    public static String maxDuration = "36500.00:00:00";
    private boolean batchMode;

    public int state;
    public static String separator = new String(new char[]{20});

    public boolean connected;

    public HeartbeatThread callback = null;

    public static String serverUrl;

    public static String authToken;
    public static String cachedDomain;
    public static String authToken2;
    public static String localUri;

    public Hashtable blackList = new Hashtable();
    public static boolean batchBusy;
    public static boolean contactsSynced;
    public static boolean localContactsSynced;
    private Vector defaultGroupItems;
    public boolean closing = false;

private void handleSubscribePresenceResponse(RecordBase record, byte id, SipMessage msg)
{
    StatusCode status = (StatusCode)msg;
    Log.log("\u8ba2\u9605\u8054\u7cfb\u4eba\u8bf7\u6c42\u540e\u7684\u8fd4\u56de SUB_Presense code =" + status.code, this, (byte)4);

    if (status.code == 200)
    {
        ContactItem item200 = new ContactItem(record.requestId, record.sequence, "SUB", 3, 200, "OK");
        String body = msg.body;

        try
        {
            Log.log("\u8ba2\u9605\u8054\u7cfb\u4eba\u8bf7\u6c42\u540e\u7684200\u8fd4\u56de:callId = " + this.callId, this, (byte)4);
            this.readSubscriptionResults(item200, body);
            this.responses.addElement(item200);
            // id is a byte index into pendingRequests, and removing it shifts every later entry
            // down by one. This removal and the response are reached only if parsing did not
            // throw. On an exception the request stays pending and no waiter is woken.
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        catch (Exception ex)
        {
            Log.log("eventActionSUB_Presense exception = " + ex.toString(), this, (byte)1);
        }

        // Only the reply to the initial subscription drives the follow-up steps below. Other
        // subscribe 200s just queue their result.
        if (record.initialSubscribe)
        {
            if (!this.closing)
            {
                // The header value must be an IntField, or the cast throws. This is outside the
                // try block, so that exception propagates to the caller.
                this.lastTime = ((IntField)msg.getHeader("X")).value2;
                // schedule a callback before the subscription expires
                this.callback.addCallback(new Long(System.currentTimeMillis() + (this.lastTime - 2000L) * 1000L), this);
                Log.log("\u8fc7\u671f\u65f6\u95f4:" + this.lastTime, this, (byte)4);
                // Set after the first scheduling, so later initial-subscribe 200s on this object
                // neither re-read lastTime nor add another callback.
                this.closing = true;
            }

            // While not paused, the next step is chosen by batchBusy. While paused, contacts are
            // subscribed once, until localContactsSynced is true.
            if (!PrinofenMIDlet.paused)
            {
                if (!batchBusy)
                {
                    this.subscribeGroupMembers(ContactManager.getInstance().contactIds, ContactManager.getInstance().contactMap, "mobile-no;nickname;ivr-enabled;device-type;provisioning");
                }
                else
                {
                    // Uses integer math, so the threshold is 95% rounded down. With 200 contacts
                    // the threshold is 190 and state must be at least 191. Once paused is set, the
                    // next initial-subscribe 200 takes the localContactsSynced branch instead.
                    if (this.state > ContactManager.getInstance().contactIds.length * 95 / 100)
                    {
                        PrinofenMIDlet.paused = true;
                    }

                    this.sendQueryProfile();
                }
            }
            else if (!localContactsSynced)
            {
                this.subscribeContacts(ContactManager.getInstance().contactIds, ContactManager.getInstance().contactMap);
            }
        }
    }
    else if (status.code == 400)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "SUB", 3, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef\uff0c\u4f8b\u5982\uff1auri\u4e0d\u5408\u6cd5"));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (status.code == 404)
    {
        // A 404 adds no response and wakes no waiter, and the request stays in pendingRequests.
        ;
    }
    else if (status.code == 500)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "SUB", 3, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
}

private void handleSetPresenceResponse(RecordBase record, byte id, SipMessage msg)
{
    StatusCode code = (StatusCode)msg;

    if (code.code == 200)
    {
        ContactDetail presence = new ContactDetail(record.requestId, record.sequence, "S", 19, 200);
        String body = msg.body;

        try
        {
            this.parsePresence(presence, body);

            // A negative presence state is dropped from responses, but the pending request is
            // still removed and waiters are still notified.
            if (presence.state >= 0)
            {
                this.responses.addElement(presence);
            }

            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        catch (Exception ex)
        {
            Log.log("eventActionSVC_SetPresence exception = " + ex.toString(), this, (byte)1);
        }

        // While not paused, the buddy list is requested only if batch mode has not yet started.
        if (!PrinofenMIDlet.paused)
        {
            if (!this.batchMode)
            {
                // Collects garbage before the large buddy-list reply arrives. The logged figures
                // are bytes / 1024 with integer division, so 2,097,152 bytes logs as 2048 KB.
                System.gc();
                Log.log("\u51c6\u5907\u53d1\u9001\u83b7\u53d6\u8054\u7cfb\u4eba\u5217\u8868\u7684\u6d88\u606f, \u5df2\u4f7f\u7528<USED>MEM=" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L + " KB" + "  ,\u5269\u4f59<FREE>MEM=" + Runtime.getRuntime().freeMemory() / 1024L + " KB" + "  ,\u603b\u5bb9\u91cf<TOTAL>MEM=" + Runtime.getRuntime().totalMemory() / 1024L + " KB", this, (byte) -1);
                this.sendBuddyListRequest();
            }
        }
        else if (!this.batchMode)
        {
            // batchMode is set once here. From then on, later 200s do not repeat this block, and
            // unpaused 200s no longer send the buddy list request.
            this.batchMode = true;
            ViewManager.getInstance().handleEvent((byte) 4);

            if (!localContactsSynced)
            {
                this.subscribeContacts(ContactManager.getInstance().contactIds, ContactManager.getInstance().contactMap);
            }
        }
    }
    else if (code.code == 400)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 19, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (code.code == 404)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 19, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (code.code == 500)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 19, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_INFO_SERVER_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
}

private void handleGetGlobalPermissionResponse(RecordBase record, byte id, SipMessage msg)
{
    StatusCode status = (StatusCode)msg;

    if (status.code == 200)
    {
        String body = msg.body;

        try
        {
            // A blank or whitespace-only body skips parsing but still reaches
            // handlePermissionResponse. A null body throws, is caught, and skips it.
            if (body.trim().length() != 0)
            {
                this.readPermissionDefaults(body);
            }

            // Runs after every 200 that parses without throwing, including one with an empty body,
            // and always passes 400 and null.
            this.handlePermissionResponse(400, (String)null);
        }
        catch (Exception ex)
        {
            Log.log("eventActionSVC_GetGlobalPermission exception = " + ex.toString(), this, (byte)1);
        }

        // Outside the try, so the request is removed even when parsing threw. On a 200, no
        // response is queued and waiters are not notified.
        this.pendingRequests.removeElementAt(id);
    }
    else if (status.code == 400)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 4, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (status.code == 404)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 4, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (status.code == 500)
    {
        this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 4, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
}

private void handleGetPersonalInfoResponse(RecordBase record, byte id, SipMessage msg)
{
	StatusCode status = (StatusCode)msg;
	if (status.code == 200) {
		try {
			readContactPermissions(msg.body);
			System.gc();
			Log.log("\u51c6\u5907\u5f00\u59cb\u83b7\u53d6\u8054\u7cfb\u4eba\u4fe1\u606fGetContactsInfo, \u5df2\u4f7f\u7528<USED>MEM=" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L + " KB" + "  ,\u5269\u4f59<FREE>MEM=" + Runtime.getRuntime().freeMemory() / 1024L + " KB" + "  ,\u603b\u5bb9\u91cf<TOTAL>MEM=" + Runtime.getRuntime().totalMemory() / 1024L + " KB", this, (byte) -1);
			// Group subscription and the blacklist pass run only when contact ids are loaded.
			// Otherwise only the permissions are read.
			if (ContactManager.getInstance().contactIds != null) {
				subscribeGroupMembers(ContactManager.getInstance().contactIds, ContactManager.getInstance().contactMap, "mobile-no;nickname;ivr-enabled;provisioning");
				Enumeration blackListUris = this.blackList.keys();
				while (blackListUris.hasMoreElements()) {
					String backListUri = (String) blackListUris.nextElement();
					Log.log("!!!!_htBlackList.get(backListUri) = " + backListUri, this, (byte) 4);
					// Each blacklisted URI gets its nickname alias set with a null value, once per
					// key in blackList.
					setBuddyAlias(backListUri, "nickname", (String) null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Removed even if the try block threw. There is no 404 branch, so a 404 leaves this
		// request pending with no waiter woken.
		this.pendingRequests.removeElementAt(id);
	} else if (status.code == 400) {
		this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 4,
				400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
		this.pendingRequests.removeElementAt(id);
		this.notifyWaiters();
	} else if (status.code == 500) {
		this.responses
				.addElement(new ContactItem(record.requestId, record.sequence, "S", 4, 500,
						PrinofenMIDlet.instance.textResource
								.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
		this.pendingRequests.removeElementAt(id);
		this.notifyWaiters();
	}
}

private void handleSimpleResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            // The 200 reply is queued with sequence 1, not record.sequence. The error replies keep
            // the record's sequence.
            ContactItem item200 = new ContactItem(record.requestId, 1, "S", 5, 200, "OK");
            this.pendingRequests.removeElementAt(id);
            this.responses.addElement(item200);
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 5, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 5, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 5, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_INFO_SERVER_ERROR")));
            this.pendingRequests.removeElementAt(id);
        }
        else
        {
            // Unlisted codes return early, so the request stays pending and no waiter is woken.
            // Listed codes share the single notifyWaiters call below.
            return;
        }

        this.notifyWaiters();
}

private void handleGetContactsInfoResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            // The sequence is always 1 for a successful contacts-info reply.
            ItemListNode contactsNode = new ItemListNode(record.requestId, 1, "S", 6, 200);
            String body = msg.body;

            try
            {
                this.parseContactInfo(record, contactsNode, body);

                // Only requests flagged subscribeOnContactsInfo, and only before contactsSynced is
                // true, trigger the unsubscribe pass. It runs before this response is queued.
                if (record.subscribeOnContactsInfo && !contactsSynced)
                {
                    this.unsubscribeContacts(ContactManager.getInstance().contactIds, ContactManager.getInstance().contactMap);
                }

                this.pendingRequests.removeElementAt(id);
                this.responses.addElement(contactsNode);
                this.notifyWaiters();
            }
            catch (Exception ex)
            {
                Log.log("eventActionSVC_GetContactsInfo exception = " + ex.toString(), this, (byte)1);
            }
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 6, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 6, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 6, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleGetLocalContactsInfoResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            HeaderTable localContacts = new HeaderTable(record.requestId, 1, "S", 47, 200);
            String body = msg.body;

            try
            {
                this.parseContactNames(localContacts, body);

                // Only flagged requests, and only while localContactsSynced is false, start the
                // contact subscription. It runs before this reply is queued.
                if (record.subscribeOnLocalContactsInfo && !localContactsSynced)
                {
                    this.subscribeContacts(ContactManager.getInstance().contactIds, ContactManager.getInstance().contactMap);
                }

                this.pendingRequests.removeElementAt(id);
                this.responses.addElement(localContacts);
                this.notifyWaiters();
            }
            catch (Exception ex)
            {
                Log.log("eventActionSVC_GetLocalContactsInfo exception = " + ex.toString(), this, (byte)1);
            }
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 47, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 47, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 47, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleCreateBuddyListResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            GroupInfo groups = new GroupInfo(record.requestId, 1, "S", 7, 200);
            String body = msg.body;

            try
            {
                // If group parsing throws, the request is neither removed nor answered. The same
                // holds for the other buddy-list handlers.
                this.parseBuddyListGroups(groups, body);
                this.pendingRequests.removeElementAt(id);
                this.responses.addElement(groups);
                this.notifyWaiters();
            }
            catch (Exception ex)
            {
                Log.log("eventActinSVC_CreateBuddyList exception = " + ex.toString(), this, (byte)1);
            }
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 7, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 7, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 520)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 7, 520, "\u8d85\u8fc7\u6700\u5927\u597d\u53cb\u7ec4\u6570"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleSetBuddyListInfoResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            GroupInfo groups = new GroupInfo(record.requestId, 1, "S", 8, 200);
            String body = msg.body;

            try
            {
                this.parseBuddyListGroups(groups, body);
                this.pendingRequests.removeElementAt(id);
                this.responses.addElement(groups);
                this.notifyWaiters();
            }
            catch (Exception ex)
            {
                Log.log("eventActionSVC_SetBuddyListInfo exception = " + ex.toString(), this, (byte)1);
            }
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 8, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 8, 404, "\u597d\u53cb\u7ec4\u4e0d\u5b58\u5728"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 8, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleDeleteBuddyListResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            GroupInfo groups = new GroupInfo(record.requestId, 1, "S", 9, 200);
            String body = msg.body;

            try
            {
                this.parseBuddyListGroups(groups, body);
                this.pendingRequests.removeElementAt(id);
                this.responses.addElement(groups);
                this.notifyWaiters();
            }
            catch (Exception ex)
            {
                Log.log("eventActionSVC_DeleteBuddyList exception = " + ex.toString(), this, (byte)1);
            }
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 9, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 9, 404, "\u597d\u53cb\u7ec4\u4e0d\u5b58\u5728"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 461)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 9, 461, "\u8be5\u597d\u53cb\u7ec4\u4e0d\u4e3a\u7a7a"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 9, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleContactRequestResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            ContactDetail detail = new ContactDetail(record.requestId, record.sequence, "S", 11, 200);
            String body = msg.body;

            try
            {
                this.parseBuddies(detail, body);

                // Only result 1 completes the request. Any other parsed result leaves it in
                // pendingRequests with no response and no notification.
                if (detail.result == 1)
                {
                    this.pendingRequests.removeElementAt(id);
                    this.responses.addElement(detail);
                    this.notifyWaiters();
                }
            }
            catch (Exception ex)
            {
                Log.log("eventActionSVC_HandleContactRequest exception = " + ex.toString(), this, (byte)1);
            }
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 11, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 11, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 11, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 520)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 11, 520, "\u8d85\u8fc7\u6700\u5927\u597d\u53cb\u6570\u91cf"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 522)
        {
            this.responses.addElement(new ContactItem(record.requestId, record.sequence, "S", 11, 522, "\u5bf9\u65b9\u672a\u5f00\u901aIIC\u670d\u52a1"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}
}
