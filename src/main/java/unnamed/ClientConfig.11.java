package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public final class ClientConfig implements EventListener, Listener, Runnable {
    public static String serverUrl;

    /**
     * Duration strings use a days.hh:mm:ss form. maxDuration is 36500 days, about 100 years.
     */
    public static String zeroTime = "00:00:00";
    public static String zeroDuration = "0.0:0:0";
    public static String maxDuration = "36500.00:00:00";

    public static String cachedDomain;
    public static String clientVersion;
    public static String authToken;
    public static String displayName;

    public static String selfUri;
    public static String localUri;
    public static String serverAddress;
    /**
     * Keyed by contact URI. Only key presence is checked, and a listed sender's messages and IVR
     * calls are refused.
     */
    public Hashtable blackList = new Hashtable();
    public static String localAddress;
    private static String[] cachedValues;
    private boolean batchMode;
    public long callId;
    public int state;
    private Vector pendingRequests;
    private Vector responses;
    public Listener listener;
    public static SipParser contactCache;
    public boolean connected;
    public long ivrSessionId;
    public int ivrSeq;
    public String ivrSipUri;
    public boolean ivrWaitingAck;
    public boolean ivrEnded;
    public HeartbeatThread callback = null;
    public long lastTime;
    public boolean stopping;

    /**
     * stopping is set before anything else so the IVR ring thread can tell a shutdown from a real
     * timeout. The sender stops before the parser and the heartbeat, so nothing new is sent while
     * state is torn down. cleanAll2 then clears the rest.
     */
    public final void stopAll(final boolean b) {
        this.stopping = true;
        markReady();
        if (!MessageSender.isNotStarted()) {
            MessageSender.getInstance().stop();
        }
        Log.log("!!!!!!!!!!!!!!!!!! Sender stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        if (ClientConfig.contactCache != null) {
            SipParser.disable();
            ClientConfig.contactCache = null;
            SipParser.reset();
        }
        Log.log("!!!!!!!!!!!!!!!!!! Spr stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        if (this.callback != null) {
            this.callback.stop();
            Log.log("!!!!!!!!!!!!!!!!!! Rg3 stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        }
        this.cleanAll2(b);
    }

    private void cleanAll2(final boolean b) {
        Log.log("!!!!!!!!!!!!!!!!!! 开始执行 cleanAll() !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        this.callback = null;
        // Waiters are woken before the sender and parser are cleaned, so blocked threads return
        // instead of waiting on torn-down state.
        this.notifyWaiters();
        if (!MessageSender.isNotStarted()) {
            MessageSender.getInstance().cleanup();
            Log.log("!!!!!!!!!!!!!!!!!! Sender Clean !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        }
        if (ClientConfig.contactCache != null) {
            Log.log("spr clean", this, (byte)3);
            ClientConfig.contactCache.destroy();
            ClientConfig.contactCache = null;
            Log.log("!!!!!!!!!!!!!!!!!! Spr Clean !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        }
        this.reset(b);
        Log.log("!!!!!!!!!!!!!!!!!! Manager Clean !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
    }

    public final long sendInvite(final String s) {
        // callId is pre-incremented, so the new record's id is one past the previous call.
        // startGroupChat shares the same counter. The returned id is what resendMessage and
        // sendBye look up later.
        ++this.callId;
        final InviteMessage e = new InviteMessage(this.callId, 1, "I", 900);
        e.statusCode = InviteMessage.KIND_NONE;
        e.eventCode = 900;
        e.sessionId = ClientConfig.selfUri;
        e.userId = s;
        this.pendingRequests.addElement(e);
        MessageSender.getInstance().send(SipRequestBuilder.createInviteSessionRequest(ClientConfig.localUri, ClientConfig.localAddress, s, e.recordId, e.seqNumber, MessageSender.localAddress, MessageSender.localPort));
        return this.callId;
    }

    private void onInviteResponse(final StatusCode statusCode, final InviteMessage inviteMessage) {
        // On 200 the dialog stays in pendingRequests and is acknowledged with the call id (I),
        // target (T) and CSeq (Q) taken from the response. Any other code removes it. A copy is
        // queued so later changes to the live entry do not alter the posted event.
        if (statusCode.code == 200) {
            inviteMessage.resultCode = 200;
            inviteMessage.eventCode = 901;
            final long value = ((LongField)statusCode.getHeader("I")).value;
            final String value2 = ((TargetHeader)statusCode.getHeader("T")).getValue();
            MessageSender.getInstance().send(SipRequestBuilder.createAckRequest(ClientConfig.localUri, ClientConfig.localAddress, value2, value, ((CSeqHeader)statusCode.getHeader("Q")).seqNumber));
            this.responses.addElement(inviteMessage.copy());
            this.notifyWaiters();
        }
        else {
            inviteMessage.resultCode = statusCode.code;
            inviteMessage.eventCode = 901;
            this.responses.addElement(inviteMessage.copy());
            this.pendingRequests.removeElement(inviteMessage);
        }
    }

    public final void resendMessage(final long recordId, final String body) {
        // The loop does not stop at the first match. Every pending entry with this id is updated
        // and sent.
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (recordId == record.recordId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.action = "M";
                inviteMessage.eventCode = 904;
                final InviteMessage inviteMessage2 = inviteMessage;
                // Each request in the dialog raises the CSeq. An INVITE sent with 1 makes the
                // first message 2, the next 3.
                ++inviteMessage2.seqNumber;
                MessageSender.getInstance().send(SipRequestBuilder.createMessageWithHistoryRequest(ClientConfig.localUri, ClientConfig.localAddress, inviteMessage.userId, inviteMessage.recordId, inviteMessage.seqNumber, body));
            }
        }
    }

    private static void markStatus(final StatusCode statusCode, final InviteMessage inviteMessage) {
        inviteMessage.eventCode = 905;
        // resultCode is only touched on 200. Other codes leave the earlier value in place.
        if (statusCode.code == 200) {
            inviteMessage.resultCode = 200;
        }
    }

    public final void sendBye(final long recordId, final String s) {
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (recordId == record.recordId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.action = "B";
                inviteMessage.eventCode = 907;
                final InviteMessage inviteMessage2 = inviteMessage;
                ++inviteMessage2.seqNumber;
                MessageSender.getInstance().send(SipRequestBuilder.createBuddyNotifyRequest(ClientConfig.localUri, ClientConfig.localAddress, s, inviteMessage.recordId, inviteMessage.seqNumber));
                this.handleSession(inviteMessage);
            }
        }
    }

    private void onCancelResponse(final StatusCode statusCode, final InviteMessage item) {
        item.eventCode = 908;
        final int code = statusCode.code;
        // 481 and 408 mean the dialog is already gone or timed out, so they count as a successful
        // close. The entry is removed whatever the code.
        if (code == 200 || code == 481 || code == 408) {
            item.resultCode = 200;
            this.pendingRequests.removeElement(item);
        }
        else {
            this.pendingRequests.removeElement(item);
        }
    }

    private void onCloseResponse(final StatusCode statusCode, final InviteMessage item) {
        // Same rule as onCancelResponse: 200, 481 and 408 count as success, and the entry is
        // removed in every case.
        item.eventCode = 908;
        final int code = statusCode.code;
        if (code == 200 || code == 481 || code == 408) {
            item.resultCode = 200;
            this.pendingRequests.removeElement(item);
        }
        else {
            this.pendingRequests.removeElement(item);
        }
    }

    private void onInvite(final PendingMessage pendingMessage) {
        // The SDP media line in the body selects the branch: m=message for chat, m=ivr for voice.
        // An INVITE with neither gets no response.
        if (pendingMessage.body.indexOf("m=message") >= 0) {
            final long value = ((LongField)pendingMessage.getHeader("I")).value;
            final int value2 = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
            final String text = ((NoticeItem)pendingMessage.getHeader("F")).getText();
            // A re-INVITE on a dialog we already track only refreshes the entry and answers 200
            // with SDP. The permission checks below are skipped.
            for (byte index = 0; index < this.pendingRequests.size(); ++index) {
                final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
                if (value == record.recordId) {
                    final InviteMessage inviteMessage = (InviteMessage)record;
                    inviteMessage.seqNumber = value2;
                    inviteMessage.eventCode = 902;
                    inviteMessage.userId = text;
                    inviteMessage.statusCode = InviteMessage.KIND_CALL;
                    inviteMessage.sessionId = ((SoRequest)pendingMessage.getHeader("SO")).getValue();
                    inviteMessage.attachments = new Vector();
                    inviteMessage.attachments.addElement(ClientConfig.selfUri);
                    MessageSender.getInstance().send(SipResponseFactory.buildOkWithSdp(text, value, value2, MessageSender.localAddress, MessageSender.localPort));
                    return;
                }
            }
            String s;
            if (!this.blackList.containsKey(text)) {
                final byte contactPermission = this.getContactPermission(text);
                Log.log(String.valueOf(text) + "的Permisson为：" + contactPermission, this, (byte)3);
                if ((contactPermission == 0 && !isPlainContact(text)) || contactPermission == 1) {
                    // Without an RQ header the invite is answered but no session entry is created.
                    if ((RequestHeader)pendingMessage.getHeader("RQ") == null) {
                        MessageSender.getInstance().send(SipResponseFactory.buildTrying(text, value, value2));
                        MessageSender.getInstance().send(SipResponseFactory.buildRinging(text, value, value2));
                        MessageSender.getInstance().send(SipResponseFactory.buildOkWithSdp(text, value, value2, MessageSender.localAddress, MessageSender.localPort));
                        return;
                    }
                    final InviteMessage item = new InviteMessage(value, value2, pendingMessage.keyword, 902);
                    item.eventCode = 902;
                    item.seqNumber = value2;
                    item.userId = text;
                    item.sessionId = text;
                    item.statusCode = InviteMessage.KIND_CALL;
                    item.sessionId = ((SoRequest)pendingMessage.getHeader("SO")).getValue();
                    item.attachments = new Vector();
                    item.attachments.addElement(ClientConfig.selfUri);
                    if (hasSessionQueue()) {
                        // When the session queue is full, the invite is declined with CSeq one
                        // past the request's.
                        MessageSender.getInstance().send(SipResponseFactory.buildDecline(item.recordId, item.seqNumber + 1));
                        return;
                    }
                    this.pendingRequests.addElement(item);
                }
                else {
                    s = "对方授权不支持该会话，拒绝此消息";
                    Log.log(s, this, (byte)3);
                }
            }
            else {
                s = "INVITE_IM_UAS对方被阻止，拒绝此消息";
                Log.log(s, this, (byte)3);
            }
            // Accepted, blocked and denied callers all reach this point, so every sender gets 100,
            // 180 and 200 with SDP. Only an accepted request with an RQ header has added a pending
            // entry above. Blocked or denied sessions are answered but never surface.
            MessageSender.getInstance().send(SipResponseFactory.buildTrying(text, value, value2));
            MessageSender.getInstance().send(SipResponseFactory.buildRinging(text, value, value2));
            MessageSender.getInstance().send(SipResponseFactory.buildOkWithSdp(text, value, value2, MessageSender.localAddress, MessageSender.localPort));
        }
        else if (pendingMessage.body.indexOf("m=ivr") >= 0) {
            final String text2 = ((NoticeItem)pendingMessage.getHeader("F")).getText();
            if (!this.blackList.containsKey(text2)) {
                // Only one IVR session is handled at a time. ivrActive is the guard and must be
                // cleared on every exit of the session.
                if (!SessionManager.getInstance().ivrActive) {
                    SessionManager.getInstance().ivrActive = true;
                    this.ivrSessionId = ((LongField)pendingMessage.getHeader("I")).value;
                    this.ivrSeq = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                    this.ivrSipUri = ((NoticeItem)pendingMessage.getHeader("F")).getText();
                    final Contact contact = (Contact)ContactTree.getInstance().contactMap.get(this.ivrSipUri);
                    System.out.println("getIVRPermisson(temSF) = " + this.getIvrPermission(this.ivrSipUri));
                    // Unknown contacts and nameMode 2 refuse permissions 0, 3 and 5 and
                    // auto-answer 1. Known contacts refuse 0 and auto-answer 1, 2 and 3. Every
                    // other value falls through to ringing. Each early exit clears ivrActive and
                    // ivrSessionId, so a later IVR can start and this call id stops matching in
                    // onAck and onMessageReceived.
                    if (contact == null || contact.nameMode == 2) {
                        if (this.getIvrPermission(this.ivrSipUri) == 0 || this.getIvrPermission(this.ivrSipUri) == 3 || this.getIvrPermission(this.ivrSipUri) == 5) {
                            MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                            SessionManager.getInstance().ivrActive = false;
                            this.ivrSessionId = 0L;
                            return;
                        }
                        if (this.getIvrPermission(this.ivrSipUri) == 1) {
                            MessageSender.getInstance().send(SipResponseFactory.buildTryingResponse(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                            MessageSender.getInstance().send(SipResponseFactory.buildOkWithIvrSdp(this.ivrSipUri, this.ivrSessionId, this.ivrSeq, MessageSender.localAddress, MessageSender.localPort));
                            SessionManager.getInstance().ivrActive = false;
                            this.ivrSessionId = 0L;
                            return;
                        }
                    }
                    else if (this.getIvrPermission(this.ivrSipUri) == 0) {
                        MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                        SessionManager.getInstance().ivrActive = false;
                        this.ivrSessionId = 0L;
                        return;
                    }
                    else if (this.getIvrPermission(this.ivrSipUri) == 1 || this.getIvrPermission(this.ivrSipUri) == 2 || this.getIvrPermission(this.ivrSipUri) == 3) {
                        MessageSender.getInstance().send(SipResponseFactory.buildTryingResponse(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                        MessageSender.getInstance().send(SipResponseFactory.buildOkWithIvrSdp(this.ivrSipUri, this.ivrSessionId, this.ivrSeq, MessageSender.localAddress, MessageSender.localPort));
                        SessionManager.getInstance().ivrActive = false;
                        this.ivrSessionId = 0L;
                        return;
                    }
                    // Event 38 is queued before the ringing thread starts, so listeners learn of
                    // the incoming IVR before the first 180 goes out.
                    final InviteMessage item2 = new InviteMessage(this.ivrSessionId, this.ivrSeq, "I", 38);
                    item2.sessionId = this.ivrSipUri;
                    this.responses.addElement(item2);
                    this.notifyWaiters();
                    // The ring loop runs until connected is cleared, by the loop itself or from
                    // outside. An interrupt during the sleep is ignored and does not end it. Six
                    // rings at 10 s each give about 60 s before the timeout response.
                    final Thread thread = new Thread() {
                        public final void run() {
                            int n = 0;
                            ClientConfig.this.ivrEnded = false;
                            ClientConfig.this.connected = true;
                            // Rings the caller every 10 seconds and gives up after the sixth ring.
                            while (ClientConfig.this.connected) {
                                MessageSender.getInstance().send(SipResponseFactory.buildRingingResponse(ClientConfig.this.ivrSipUri, ClientConfig.this.ivrSessionId, ClientConfig.this.ivrSeq));
                                try {
                                    Thread.sleep(10000L);
                                }
                                catch (InterruptedException ex) {}
                                ++n;
                                if (n > 5) {
                                    MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(ClientConfig.this.ivrSipUri, ClientConfig.this.ivrSessionId, ClientConfig.this.ivrSeq));
                                    // stopAll sets stopping first, so a shutdown during ringing
                                    // posts no cancellation event. The flag is reset here, which
                                    // means only the first ring timeout after a stop is silenced.
                                    if (!ClientConfig.this.stopping) {
                                        ClientConfig.getInstance().responses.addElement(new ErrorMessage(ClientConfig.this.ivrSessionId, ClientConfig.this.ivrSeq, "C", 46, 200, "\u9080\u8bf7\u65b9\u5df2\u53d6\u6d88\u4e86IVR\u4f1a\u8bdd\u9080\u8bf7"));
                                        ClientConfig.getInstance().notifyWaiters();
                                    }
                                    else {
                                        ClientConfig.this.stopping = false;
                                    }
                                    ClientConfig.this.ivrSessionId = 0L;
                                    SessionManager.getInstance().ivrActive = false;
                                    ClientConfig.this.connected = false;
                                }
                            }
                        }
                    };
                    thread.start();
                    return;
                }
            }
            else {
                Log.log("对方被阻止，拒绝语聊", this, (byte)3);
            }
            // Blocked callers reach this point, and so does an IVR INVITE that arrives while
            // another is active. The call fields are overwritten with this request's values and it
            // is refused with a timeout. ivrWaitingAck makes onAck swallow the next matching ACK
            // while ivrActive is set, instead of reporting a connected call.
            this.ivrSessionId = ((LongField)pendingMessage.getHeader("I")).value;
            this.ivrSeq = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
            this.ivrSipUri = ((NoticeItem)pendingMessage.getHeader("F")).getText();
            MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
            this.ivrWaitingAck = true;
        }
    }

    private void onAck(final PendingMessage pendingMessage) {
        // An ACK for the IVR call id completes the incoming voice call (event 42), unless it
        // acknowledges a rejection flagged by ivrWaitingAck.
        if (((LongField)pendingMessage.getHeader("I")).value == this.ivrSessionId) {
            if (SessionManager.getInstance().ivrActive) {
                if (!this.ivrWaitingAck) {
                    final ContactDetail item = new ContactDetail(this.ivrSessionId, 1, "A", 42, 200);
                    item.uri = ((NoticeItem)pendingMessage.getHeader("F")).getText();
                    this.responses.addElement(item);
                    this.notifyWaiters();
                    SessionManager.getInstance().ivrActive = false;
                }
                else {
                    this.ivrWaitingAck = false;
                }
            }
        }
        else {
            for (byte index = 0; index < this.pendingRequests.size(); ++index) {
                final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
                if (((LongField)pendingMessage.getHeader("I")).value == record.recordId) {
                    final InviteMessage inviteMessage = (InviteMessage)record;
                    inviteMessage.seqNumber = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                    inviteMessage.action = "A";
                    inviteMessage.eventCode = 903;
                    this.responses.addElement(inviteMessage.copy());
                    this.notifyWaiters();
                }
            }
        }
    }

    private void onBye(final PendingMessage pendingMessage) {
        final long value = ((LongField)pendingMessage.getHeader("I")).value;
        final CSeqHeader cSeqHeader = (CSeqHeader)pendingMessage.getHeader("Q");
        final NoticeItem noticeItem = (NoticeItem)pendingMessage.getHeader("F");
        final String bodyText = getBodyText(pendingMessage);
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase item = (RecordBase)this.pendingRequests.elementAt(index);
            if (item instanceof InviteMessage) {
                final InviteMessage inviteMessage = (InviteMessage)item;
                // Matching on the sender URI as well as the call id routes a message from a known
                // peer into its existing session, even when it arrives on another dialog.
                if (value == item.recordId || noticeItem.getText().equals(inviteMessage.userId)) {
                    MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(inviteMessage.userId, value, cSeqHeader.seqNumber));
                    if (!this.blackList.containsKey(inviteMessage.userId)) {
                        inviteMessage.action = "M";
                        inviteMessage.eventCode = 906;
                        inviteMessage.seqNumber = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                        final SoRequest soRequest = (SoRequest)pendingMessage.getHeader("SO");
                        if (soRequest != null) {
                            inviteMessage.content = soRequest.getValue();
                        }
                        inviteMessage.remark = bodyText;
                        this.responses.addElement(inviteMessage.copy());
                        this.notifyWaiters();
                        return;
                    }
                    Log.log("MSG_IM_UAS对方被阻止，拒绝此消息", this, (byte)3);
                    return;
                }
            }
        }
        final String text = noticeItem.getText();
        String s;
        if (!this.blackList.containsKey(text)) {
            final byte contactPermission = this.getContactPermission(text);
            Log.log(String.valueOf(text) + "的Permisson为：" + contactPermission, this, (byte)3);
            final ElementHeader elementHeader = (ElementHeader)pendingMessage.getHeader("N");
            // Accepted when permission is 0 and the sender is not a plain contact, when permission
            // is 1, or when the N header marks a system message. A refused message still gets 200
            // OK.
            if ((contactPermission != 0 || isPlainContact(text)) && contactPermission != 1 && (elementHeader == null || !elementHeader.eventType.equals("system-message"))) {
                s = "对方授权不支持该双方会话，拒绝此消息";
                Log.log(s, this, (byte)3);
                MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(text, value, ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber));
                return;
            }
            final InviteMessage item2 = new InviteMessage(value, cSeqHeader.seqNumber, pendingMessage.keyword, 906);
            item2.seqNumber = cSeqHeader.seqNumber;
            item2.statusCode = InviteMessage.KIND_NONE;
            item2.userId = text;
            item2.sessionId = text;
            if (elementHeader != null) {
                item2.targetId = elementHeader.eventType;
            }
            item2.remark = bodyText;
            // With a full session queue the message is dropped without any response, unlike the
            // refusal paths that answer 200 OK.
            if (hasSessionQueue()) {
                s = "后台会话Full,不接收";
                Log.log(s, this, (byte)3);
                return;
            }
            this.pendingRequests.addElement(item2);
            this.sendMessageAck(item2);
        }
        else {
            s = "MSG_IM_UAS对方被阻止，拒绝此消息";
            Log.log(s, this, (byte)3);
            MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(text, value, ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber));
        }
    }

    private static String getBodyText(final PendingMessage pendingMessage) {
        final ContentTypeHeader contentTypeHeader = (ContentTypeHeader)pendingMessage.getHeader("C");
        // HTML fragments are reduced to text. A missing content type or any other type keeps the
        // raw body.
        if (contentTypeHeader == null || !contentTypeHeader.value.equals("text/html-fragment")) {
            return pendingMessage.body;
        }
        return StringUtil.stripTags(pendingMessage.body);
    }

    private void sendMessageAck(final InviteMessage item) {
        MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(item.userId, item.recordId, item.seqNumber));
        this.responses.addElement(item.copy());
        this.notifyWaiters();
    }

    private void onMessageReceived(final PendingMessage pendingMessage) {
        // A request on the IVR call id gets the IVR bye response. Any other id is matched against
        // pending chat sessions.
        if (((LongField)pendingMessage.getHeader("I")).value == this.ivrSessionId) {
            MessageSender.getInstance().send(SipResponseFactory.buildOkBye(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
        }
        else {
            final long value = ((LongField)pendingMessage.getHeader("I")).value;
            for (byte index = 0; index < this.pendingRequests.size(); ++index) {
                final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
                if (value == record.recordId) {
                    final InviteMessage inviteMessage = (InviteMessage)record;
                    inviteMessage.action = "B";
                    inviteMessage.eventCode = 909;
                    inviteMessage.seqNumber = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                    MessageSender.getInstance().send(SipResponseFactory.buildOkTerminate(ClientConfig.selfUri, inviteMessage.recordId, inviteMessage.seqNumber));
                    this.responses.addElement(inviteMessage.copy());
                    this.notifyWaiters();
                    // Only KIND_NONE sessions, the ones opened by sendInvite or an incoming
                    // message, are handed to handleSession on termination. Group sessions stay
                    // pending.
                    if (inviteMessage.statusCode == InviteMessage.KIND_NONE) {
                        this.handleSession(inviteMessage);
                    }
                }
            }
        }
    }

    public final void startGroupChat(final Vector value) {
        ++this.callId;
        final InviteMessage item = new InviteMessage(this.callId, 1, "I", 913);
        item.statusCode = InviteMessage.KIND_CALL;
        item.eventCode = 913;
        // sessionId equal to selfUri marks a group we are creating. inviteToGroup relies on it to
        // resend the create request instead of adding members.
        item.sessionId = ClientConfig.selfUri;
        item.attachments = new Vector();
        item.attachments.addElement(ClientConfig.selfUri);
        this.pendingRequests.addElement(item);
        MessageSender.getInstance().send(SipRequestBuilder.createCreateTemporaryGroupRequest(ClientConfig.localUri, ClientConfig.localAddress, item.recordId, item.seqNumber, value));
    }

    public final void inviteToGroup(final long recordId, final Vector value) {
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (recordId == record.recordId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.statusCode = InviteMessage.KIND_CALL;
                if (inviteMessage.sessionId.equals(ClientConfig.selfUri)) {
                    inviteMessage.eventCode = 913;
                    final InviteMessage inviteMessage2 = inviteMessage;
                    ++inviteMessage2.seqNumber;
                    // A resent create request starts the member list over with only ourselves, and
                    // the response parsing appends the rest.
                    inviteMessage.attachments = new Vector();
                    inviteMessage.attachments.addElement(ClientConfig.selfUri);
                    MessageSender.getInstance().send(SipRequestBuilder.createCreateTemporaryGroupRequest(ClientConfig.localUri, ClientConfig.localAddress, inviteMessage.recordId, inviteMessage.seqNumber, value));
                    return;
                }
                this.addGroupMembers(inviteMessage, value);
                return;
            }
        }
        // With no matching session a new group is started, and its id is recorded as the current
        // call with state 2.
        this.startGroupChat(value);
        SessionManager.getInstance().callState.callId = this.callId;
        SessionManager.getInstance().callState.stateCode = 2;
    }

    private void onGroupResponse(final StatusCode statusCode, final InviteMessage item) throws Exception {
        item.seqNumber = ((CSeqHeader)statusCode.getHeader("Q")).seqNumber;
        item.eventCode = 914;
        // On 200 the session stays pending. 504 and 403 post an error event. Every non-200 code
        // removes the entry, and codes other than 504 and 403 do so silently.
        if (statusCode.code == 200) {
            item.resultCode = 200;
            return;
        }
        if (statusCode.code == 504) {
            this.responses.addElement(new ErrorMessage(item.recordId, item.seqNumber, "I", 914, 504, "请求格式错误"));
            this.notifyWaiters();
        }
        else if (statusCode.code == 403) {
            this.responses.addElement(new ErrorMessage(item.recordId, item.seqNumber, "I", 914, 403, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.notifyWaiters();
        }
        this.pendingRequests.removeElement(item);
    }

    /**
     * attachments must already exist, since startGroupChat and inviteToGroup create it. A parse
     * error is swallowed, so the group URI and participants read before it are kept.
     */
    private static void parseTemporaryGroup(final RecordBase recordBase, final InputStreamReader reader) {
        try {
            final InviteMessage inviteMessage = (InviteMessage)recordBase;
            final XmlParser xmlParser = new XmlParser();
            xmlParser.setInput(reader);
            xmlParser.next();
            while (!xmlParser.currentName.equals("results")) {
                xmlParser.nextEvent();
            }
            xmlParser.require(2, "", "results");
            while (xmlParser.nextEvent() == 2) {
                if (xmlParser.currentName.equals("temporary-group")) {
                    xmlParser.require(2, "", "temporary-group");
                    inviteMessage.userId = xmlParser.getAttribute("", "uri");
                    while (xmlParser.nextEvent() == 2) {
                        if (xmlParser.currentName.equals("participants")) {
                            xmlParser.require(2, "", "participants");
                            while (xmlParser.nextEvent() == 2) {
                                if (xmlParser.currentName.equals("participant")) {
                                    xmlParser.require(2, "", "participant");
                                    final String attribute = xmlParser.getAttribute("", "uri");
                                    inviteMessage.attachments.addElement(attribute);
                                    xmlParser.require(3, "", "participant");
                                }
                            }
                            xmlParser.require(3, "", "participants");
                        }
                    }
                    xmlParser.require(3, "", "temporary-group");
                }
            }
            xmlParser.require(3, "", "results");
        }
        catch (IOException ex) {}
        catch (PositionedException ex2) {}
    }

    private void onMessageResponse(final PendingMessage pendingMessage) throws Exception {
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (((LongField)pendingMessage.getHeader("I")).value == record.recordId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.seqNumber = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                inviteMessage.eventCode = 915;
                this.applyGroupEvents(inviteMessage, pendingMessage.body);
                // In batch mode the event is posted and extras is emptied for the next batch.
                // Otherwise a copy is queued and extras keeps growing.
                if (this.batchMode) {
                    this.responses.addElement(inviteMessage.copy());
                    inviteMessage.clearExtras();
                    this.notifyWaiters();
                }
                else {
                    this.addPendingObject(inviteMessage.copy());
                }
            }
        }
    }

    /**
     * Each event becomes a [flag, uri] pair in extras. UserEntered adds the member to attachments
     * and UserLeft removes it. With several member children only the last URI is kept.
     */
    private static void parseGroupEvents(final RecordBase recordBase, final InputStreamReader reader) {
        try {
            final InviteMessage inviteMessage = (InviteMessage)recordBase;
            // extras is created on first use, so callers need not set it up.
            if (inviteMessage.extras == null) {
                inviteMessage.extras = new Vector();
            }
            final XmlParser xmlParser = new XmlParser();
            xmlParser.setInput(reader);
            xmlParser.next();
            while (!xmlParser.currentName.equals("events")) {
                xmlParser.nextEvent();
            }
            xmlParser.require(2, "", "events");
            while (xmlParser.nextEvent() == 2) {
                if (xmlParser.currentName.equals("event")) {
                    final String[] array = new String[2];
                    xmlParser.require(2, "", "event");
                    final String attribute = xmlParser.getAttribute("", "type");
                    if (attribute.equals("UserEntered")) {
                        array[0] = String.valueOf(InviteMessage.FLAG_ENABLED);
                    }
                    else if (attribute.equals("UserLeft")) {
                        array[0] = String.valueOf(InviteMessage.FLAG_SUPPRESSED);
                    }
                    while (xmlParser.nextEvent() == 2) {
                        if (xmlParser.currentName.equals("member")) {
                            xmlParser.require(2, "", "member");
                            array[1] = xmlParser.getAttribute("", "uri");
                            xmlParser.nextEvent();
                            xmlParser.require(3, "", "member");
                        }
                    }
                    xmlParser.require(3, "", "event");
                    inviteMessage.extras.addElement(array);
                    if (array[0].equals(String.valueOf(InviteMessage.FLAG_ENABLED))) {
                        inviteMessage.attachments.addElement(array[1]);
                    }
                    else {
                        if (!array[0].equals(String.valueOf(InviteMessage.FLAG_SUPPRESSED))) {
                            continue;
                        }
                        inviteMessage.attachments.removeElement(array[1]);
                    }
                }
            }
            xmlParser.require(3, "", "events");
        }
        catch (IOException ex) {}
        catch (PositionedException ex2) {}
    }
}
