package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ClientConfig
    implements EventListener, Listener, Runnable {

    private Vector pendingRequests;
    private Vector responses;
    public Listener listener;
    public long callId;
    public static AppSettings settings;
    public long lastTime;
    public static String idleTimeText = "00:00:00";
    public static String maxTimeText = "36500.00:00:00";
    private boolean connected;
    public int mode;
    public static String separator = new String(new char[] {
        20}); // 0x14
    public boolean active;
    public ChatSession chatSession = null;
    public static String serverUrl;
    public static String cachedDomain;
    public static String sessionKey;
    public static String nickName;
    public static String mobileNo;
    public static String selfUri;
    public static String localUri;
    public static boolean forceUpdate;
    public static String localAddress;
    private Vector actionQueue;
    private static String[] cachedValues;

    /**
     * 将联系人逐个加入会话
     */
    public final void sendGroupMessages(long callId, Vector contacts) {
        for (byte j = 0; j < pendingRequests.size();) {
            RecordBase ss = (RecordBase) pendingRequests.elementAt(j);
            if (callId == ss.callId) {
                InviteMessage message = (InviteMessage) ss;
                message.direction = "S";
                message.code = 917;
                for (Enumeration e = contacts.elements(); e.hasMoreElements(); ) {
                    // The sequence is bumped before every add-participant request, so each one
                    // carries its own CSeq.
                    message.sequence++;
                    String uri = (String) e.nextElement();
                    MessageSender.getInstance().send(SipRequestBuilder.
                        createAddParticipantRequest(localUri, localAddress,
                                                    message.userId,
                                                    message.callId,
                                                    message.sequence, uri));
                }
            }

            j++;
        }
    }

    /**
     * 获取到临时会话
     */
    private static void parseTemporaryGroup2(RecordBase base,
                                             InputStreamReader input) {
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(input);
            parser.next();
            // Events are skipped until the "results" element; require then checks that the parser
            // stands on its start tag (2). End tags are checked with 3.
            while (!parser.name.equals("results")) {
                parser.nextEvent();
            }
            parser.require(2, "", "results");
            while (parser.nextEvent() == 2) {
                if (parser.name.equals("temporary-group")) {
                    parser.require(2, "", "temporary-group");
                    parser.getAttributeValue("", "uri");

                    while (parser.nextEvent() == 2) {
                        if (parser.name.equals("participant")) {
                            parser.require(2, "", "participant");
                            parser.getAttributeValue("", "uri");
                            parser.nextEvent();
                            parser.require(3, "", "participant");
                        }
                    }

                    parser.require(3, "", "temporary-group");
                }
            }
            parser.require(3, "", "results");
        }
        catch (IOException ex) {
        }
        catch (ParseException ex) {
        }
    }

    private void sendInvite(InviteMessage message, Vector contacts) {

        message.statusCode = InviteMessage.KIND_CALL;
        message.direction = "IN";
        message.code = 919;

        // 邀请人参加到临时组
        message.sequence++;
        message.attachments = new Vector();
        message.attachments.addElement(selfUri);
        String sipUpgradeSession = SipRequestBuilder.
            createUpgradeSessionRequest(localUri, localAddress,
                                        message.sessionId, message.callId,
                                        message.sequence, contacts);
        MessageSender.getInstance().send(sipUpgradeSession);
    }

    private void handleGroupResponse(PendingMessage msg) throws Exception {

        for (byte i = 0; i < pendingRequests.size();) {
            RecordBase session = (RecordBase) pendingRequests.elementAt(i);

            if (callId == session.callId) {
                InviteMessage message = ( (InviteMessage) session);
                NoticeItem notitype = (NoticeItem) msg.getHeader("F");
                CSeqHeader cSeqHeader = (CSeqHeader) msg.getHeader("Q");
                // The OK is sent before any group handling so the sender gets its acknowledgement
                // even when no upgrade follows.
                String sipResponseOk = SipResponseFactory.buildOkRegister(
                    notitype.sender, message.callId, cSeqHeader.seqNumber);
                MessageSender.getInstance().send(sipResponseOk);

                // Only a sender outside a temporary group (URI not starting with "sip:TG")
                // triggers the upgrade to a temporary group.
                if (!notitype.getUri().startsWith("sip:TG")) { // 发起方不是临时组
                    message.statusCode = InviteMessage.KIND_CALL;
                    message.direction = "IN";
                    message.code = 921;
                    message.attachments = new Vector();
                    message.attachments.addElement(message.userId);
                    sendInvite(message, msg.participants);
                    inviteToGroup(message.callId, message.attachments);
                    message.attachments.addElement(selfUri);
                }
            }
            i++;
        }
    }

    /**
     *获取临时会话成员
     */
    private static void parseUpgradeSession(RecordBase session,
                                            InputStreamReader input) {
        try {
            InviteMessage im = (InviteMessage) session;

            XmlParser parser = new XmlParser();
            parser.setInput(input);
            parser.next();
            // Events are skipped until the "upgrade-session" start tag.
            while (!parser.name.equals("upgrade-session")) {
                parser.nextEvent();
            }
            parser.require(2, "", "upgrade-session");
            while (parser.nextEvent() == 2) {
                if (parser.name.equals("participants")) {
                    parser.require(2, "", "participants");
                    while (parser.nextEvent() == 2) {
                        if (parser.name.equals("participant")) {
                            parser.require(2, "", "participant");
                            String participantUri = parser.getAttributeValue("",
                                    "uri");
                            // Participants already listed are skipped, so repeated URIs are kept
                            // once.
                            if (! (im.attachments.contains(participantUri))) {
                                im.attachments.addElement(participantUri);
                            }
                            parser.nextEvent();
                            parser.require(3, "", "participant");
                        }
                    }
                    parser.require(3, "", "participants");
                }
            }
            parser.require(3, "", "upgrade-session");
        }
        catch (IOException ex1) {
        }
        catch (ParseException ex1) {
        }
    }

    public static void removeTransaction(InviteMessage session) {
        getInstance().pendingRequests.removeElement(session);
    }

    public final void onStarted(RecordBase session) {
    }

    public final void applyUpdate(Contact contact) {

        for (byte i = 0; i < actionQueue.size();) {
            ContactGroup group = (ContactGroup) actionQueue.elementAt(i);
            // The first member row holds the contact id at index 1; slots 4 to 7 take the
            // nickname, sex, selected flag and service code.
            Object[] objArr = (Object[]) group.members.elementAt(0);
            if (objArr[1].equals(contact.userId)) {
                objArr[4] = contact.nickname;
                objArr[5] = new Byte(contact.sex);
                objArr[6] = new Boolean(contact.selected);
                objArr[7] = contact.serviceCode;
                // When connected, the group is either queued for waiters or added as a default
                // item; offline it is parked as a pending object.
                if (connected) {
                    if (MainTabScreen.scrollDown()) {
                        responses.addElement( (Object) group);
                        notifyWaiters();
                    }
                    else {
                        addDefaultGroupItem(group);
                    }
                }
                else {
                    addPendingObject( (Object) group);
                }
                actionQueue.removeElementAt(i);
            }

            i++;
        }
    }

    private void handleStatusReply(PendingMessage message) {

        LongField fieldI = (LongField) message.getHeader("I");
        CSeqHeader headerQ = (CSeqHeader) message.getHeader("Q");
        // 应答
        if (message.keyword.equals("N")) {
            MessageSender.getInstance().send(SipResponseFactory.buildOk(fieldI.
                value3, headerQ.seqNumber));
        }
        MessageSender.getInstance().stop();
        StatusItem ext = new StatusItem(fieldI.value3, headerQ.seqNumber, "BN",
                                        923, 200, "OK");
        responses.addElement( (Object) ext);
        notifyWaiters();
    }

    private void handleFailure(SipMessage message) {
        // With no connection, a single close notice with call id -10000 is posted and pending
        // requests are left untouched.
        if (!connected) {
            StatusItem notice = new StatusItem(-10000L, 1, "CONNECT_CLOSE", -2, StatusCode.TYPE_VOICE,
                                               PrinofenMIDlet.instance.resources.getText(
                                                   "SERVER_TEXT.INSIDE_STACK_CONNECT_CLOSE"));
            responses.addElement( (Object) notice);
            notifyWaiters();
            return;
        }

        LongField fieldI = (LongField) message.getHeader("I");
        long callId = fieldI.value3;
        for (byte j = 0; j < pendingRequests.size();) {
            RecordBase session = (RecordBase) pendingRequests.elementAt(j);
            if (callId == session.callId) {
                // Marks the request as failed before it is reported.
                session.status = -1;
                CSeqHeader headerQ = (CSeqHeader) message.getHeader("Q");
                if (session instanceof InviteMessage) {
                    InviteMessage im = (InviteMessage) session;
                    // A failed "M" request carries its body as the remark, under code 906.
                    if (headerQ.method.equals("M")) {
                        im.code = 906;
                        im.remark = message.body; // 消息正文
                    }
                    // A copy is posted so listeners see the failed state, then the live session is
                    // reset to 0 and stays in the pending list for reuse.
                    responses.addElement( (Object) im.copy());
                    notifyWaiters();
                    im.status = 0;
                }
                else if (session.type == 19) {
                    pendingRequests.removeElementAt(j);
                    sendSettingValue(400, null);
                }
                else if (session.type != 3) {
                    responses.addElement( (Object) session);
                    notifyWaiters();
                }

            }

            j++;
        }
    }

    /**
     * 处理收到的sip message
     */
    private static void handleSendMessage(PendingMessage message) {

        LongField fieldI = (LongField) message.getHeader("I");
        CSeqHeader headerQ = (CSeqHeader) message.getHeader("Q");
        NoticeItem note = (NoticeItem) message.getHeader("F");
        Vector vector = message.getAttachments();
        Vector vector2 = null;
        // Only recognised content headers are echoed back in the reply.
        if (vector != null) {
            vector2 = new Vector(vector.size());
            for (Enumeration e = vector.elements(); e.hasMoreElements(); ) {
                KeyValue header = (KeyValue) e.nextElement();
                if (header.key.equals("SaveHistory")) {
                    vector2.addElement(new KeyValue("SaveHistory"));
                }
                else if (header.key.equals("text/plain")) {
                    vector2.addElement(new KeyValue("text/plain"));
                }
                else if (header.key.equals("TempGroup")) {
                    vector2.addElement(new KeyValue("TempGroup"));
                }
                else if (header.key.equals("ShareContent")) {
                    vector2.addElement(new UnknownHeader("ShareContent"));
                }
                else if (header.key.equals("text/html-fragment")) {
                    vector2.addElement(new UnknownHeader("text/html-fragment"));
                }
            }
        }

        // A lone ShareContent attachment is answered with 420; several attachments get 200; a lone
        // attachment of any other kind gets no reply.
        if (vector.size() == 1) {
            KeyValue k = (KeyValue) vector.elementAt(0);
            if (k.key.equals("ShareContent")
                || k.key.equals("ShareContent")) {
                String buildOk = SipResponseFactory.buildOkWithHeaders(note.
                    getUri(), fieldI.value3, headerQ.seqNumber, 420, vector2);
                MessageSender.getInstance().send(buildOk);
            }
        }
        else {
            String buildOk2 = SipResponseFactory.buildOkWithHeaders(note.getUri(),
                fieldI.value3, headerQ.seqNumber, 200, vector2);
            MessageSender.getInstance().send(buildOk2);
        }
    }

    /**
     * 名称为空白或与保留名称相同时返回 true
     */
    public static boolean isKeyword(String addName) {
        // Null is never a keyword; blank names always are. The name is upper-cased before
        // comparison, so guestLabels entries must be upper case to match.
        if (addName != null) {
            if (addName.trim().length() == 0) {
                return true;
            }
            if (addName.trim().length() > 0) {
                for (int i = 0; i < ChatUiConfig.guestLabels.length; i++) {
                    if (addName.toUpperCase().
                        equals(ChatUiConfig.guestLabels[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *如果打开的会话至少2个
     */
    private static boolean hasSessionQueue() {
        // True only when the session list exists and holds two or more sessions.
        if ( (SessionManager.getInstance().sessions != null)
            &&
            (SessionManager.getInstance().sessions.size() >= 2)) {
            return true;
        }
        return false;
    }

    public static String clientConfig = null;

    /**
     * The task runs on its own thread; the window keeps the reference to read the result later.
     */
    public static void startVersionFetch(LoginVerifyWindow ui) {
        HttpTask httpTask = new HttpTask();
        httpTask.url = getConfigValue("client", (byte)0x03);
        httpTask.errorPrefix = "getVersionList:";
        httpTask.logResponse = true;
        Log.log("getVersionList from URL !!", null, (byte) 5);
        new Thread(httpTask).start();

        ui.httpResult = httpTask;
    }

    /**
     *检查客户端版本是否为最新
     */
    public final boolean checkClientVersion() throws Exception {
        getInstance();
        clientConfig = getConfigValue("client", (byte)0x00);
        if (clientConfig == null) {
            throw new Exception("服务器没有配置该client节点:" + PrinofenMIDlet.platformName);
        }
        String keyName = "UpdateList";
        ByteArrayOutputStream arrayOutput = null;
        DataOutputStream dataOutput = null;

        RecordStore store = null;
        store = openStore(keyName);
        try {
            arrayOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(arrayOutput);
            // RMS record ids start at 1, so addRecord creates record 1 with a placeholder byte and
            // setRecord then replaces it with the UTF version string.
            if (store.getNumRecords() < 1) { // 未存储过
                if (clientConfig != null) {
                    dataOutput.writeByte(0);
                    byte[] data = arrayOutput.toByteArray();
                    store.addRecord(data, 0, data.length);
                    arrayOutput.reset();
                    dataOutput.writeUTF(clientConfig);
                    byte[] versionData = arrayOutput.toByteArray();
                    store.setRecord(1, versionData, 0, versionData.length);
                }
                arrayOutput.close();
                dataOutput.close();
            }
            else {
                byte[] data = store.getRecord(1); // 客户端版本
                DataInputStream dataInput = new DataInputStream(new
                    ByteArrayInputStream(data));
                PrinofenMIDlet.version = dataInput.readUTF();
                dataInput.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // The store is closed on every path, including after a failed read.
            closeStore(store);
        }

        if (!clientConfig.equals(PrinofenMIDlet.version)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when login may continue and false once the update screen has been shown.
     * Missing "versions" or "client" config also counts as continue.
     */
    public final boolean checkVersionUpdate() {
        String buildVersion = getConfigValue("versions", (byte)0x00);
        String clientVersion = getConfigValue("client", (byte)0x00);
        if (buildVersion == null || clientVersion == null) {
            return true;
        }

        String currentVersion = "2.0.0";
        if (currentVersion.equals(buildVersion) ) {
            return true;
        }

        // A newer "client" value forces the update; a newer "versions" value only offers it.
        if (isVersionNewer(clientVersion, currentVersion)) {
            // 强制更新
            forceUpdate = true;
            // The state is set before uiLoop runs, so the loop draws the update screen; the verify
            // window is stopped only for the forced case.
            ViewManager.state = 8;
            ViewManager.getInstance().uiLoop();
            ViewManager.getInstance().verifyWindow.running = false;
            return false;
        }
        else if (isVersionNewer(buildVersion, currentVersion)) {
            forceUpdate = false;
            ViewManager.state = 8;
            ViewManager.getInstance().uiLoop();
            return false;
        }
        // Reached when neither config value is newer than the local "2.0.0".
        Log.log("版本比较中发现本地版本比最新版本还要新，服务器配置错误", null, (byte) 6);
        return true;

    }

    /**
     * Compares dot-separated numeric parts left to right, e.g. "2.1.0" against "2.0.0" ties on 2,
     * then 1 > 0 gives true; equal versions give false. The second version must have at least as
     * many parts as the first, and every part must parse as an int.
     */
    private static boolean isVersionNewer(String newVersion, String oldVersion) {
        // 判断第一个版本号是否比第二个新
        String[] version1Array = StringUtil.split(newVersion, ".");
        String[] version2Array = StringUtil.split(oldVersion, ".");
        for (int i = 0; i < version1Array.length; i++) {
            if (Integer.parseInt(version1Array[i]) < Integer.parseInt(version2Array[i])) {
                return false;
            }
            else if (Integer.parseInt(version1Array[i]) > Integer.parseInt(version2Array[i])) {
                return true;
            }
        }
        return false;
    }

}
