package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Builds and sends the client's SIP and HTTP requests and keeps track of the pending ones.
public final class ClientConfig implements EventListener, Listener, Runnable {
    private Vector pendingRequests;
    private Vector responses;
    public Listener listener;
    public long callId;
    public ProfileInfo personalInfo;
    public static SipParser contactCache;
    private static ClientConfig instance;
    public long lastTime;
    public static String zeroTime = "00:00:00";
    public static String zeroDuration = "0.0:0:0";
    public static String maxDuration = "36500.00:00:00";
    private static boolean ready;
    private boolean batchMode;
    public int state;
    public static String delimiter = "\u007f";
    public static String separator = new String(new char[]{'\u0014'});
    public boolean connected;
    public boolean ivrEnded;
    public HeartbeatThread callback = null;
    public static String serverUrl;
    public static String clientVersion;
    public static String idleTimeText;
    public static String authToken;
    public static String cachedDomain;
    public static String feeAgreement;
    public static String authToken2;
    public static String mobileNo;
    public static String selfUri;
    public static String localUri;
    public static String deviceId2;
    public static boolean connected2;
    public byte connectionState;
    public Hashtable blackList = new Hashtable<>();
    public static String localAddress;
    public static String deviceId;
    public static int counter;
    public static boolean matchEnabled;
    public static long lastSyncTime;
    public static long lastRequestTime;
    public static long subscribeTime;
    /**
     * Upper bound on entries per batched subscribe or info request.
     */
    public byte maxBatch = 30;
    public static boolean batchBusy;
    public static boolean contactsSynced;
    public static boolean localContactsSynced;
    public String[] displayNames = new String[2];
    private Vector pendingBuddies;
    private Vector actionQueue;
    private Vector defaultGroupItems;
    public boolean closing = false;
    public String[] defaultPermissions = {"0", "1", "1", "2", "2"};
    private static String[] typeNames;
    private static String[] actionNames;
    private static String[] cachedValues;
    private static String[] serverCache;
    private static String[] resultNames;
    private static String[] eventNames;
    private static String[] codeNames;
    private static String[] clientConfigCache;
    public long ivrSessionId;
    public int ivrCode;
    public String ivrSipUri;
    public boolean ivrWaitingAck;
    public boolean stopping;
    public static String clientConfig = null;
    /**
     * Creates the singleton on first call. On later calls, if ready has been set, it re-registers
     * with the parser and starts a new worker thread on the same instance.
     */
    public static synchronized ClientConfig getInstance() {
        if (instance == null) {
            instance = new ClientConfig();
        } else if (ready) {
            // The worker thread has stopped: reattach to the parser and start it again.
            Log.log("Manager's run is stop", null, (byte) 4);
            contactCache = SipParser.getInstance();
            ready = false;
            contactCache.listener = instance;
            new Thread(instance).start();
        }
        return instance;
    }
    private ClientConfig() {
        if (pendingRequests == null) {
            pendingRequests = new Vector<>(5);
        }
        if (responses == null) {
            responses = new Vector<>(5);
        }
        contactCache = SipParser.getInstance();
        ready = false;
        callId = 1L;
        // With callId at 1, this profile record gets id -99.
        personalInfo = new ProfileInfo(callId - 100L, 1, "S", 1, 200);
        contactCache.listener = this;
        // The worker thread starts at the end of the constructor, once the vectors exist and the
        // parser listener points here.
        new Thread(this).start();
    }
    private Object[] buildSmsLeftText(String leftTime) {
        Object[] result = new Object[2];
        // Both spellings of a zero remaining time map to level 0 and the receive-SMS text.
        if (leftTime.equals(zeroTime) || leftTime.equals(zeroDuration)) {
            connectionState = 0;
            result[0] = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.RECEIVE_SMS");
        } else {
            String daysPart;
            // Splits off the day/hour part before the first colon. "5.03:00:00" gives parts {"5",
            // "03"}, while "07:00:00" gives the single part {"07"}.
            String[] parts = StringUtil.split(daysPart = StringUtil.split(leftTime, ":")[0], ".");
            try {
                if (parts.length > 1) {
                    int days = Integer.parseInt(parts[0]);
                    int hours = Integer.parseInt(parts[1]);
                    ClientConfig target;
                    byte level;
                    // The level reflects days left: over 7 gives 4, 4 to 7 gives 3, exactly 3
                    // gives 2, and 0 to 2 gives 1. maxDuration ("36500.00:00:00") lands in level 4
                    // and shows the never-receive text.
                    if (days > 7) {
                        target = this;
                        level = 4;
                    } else if (days > 3) {
                        target = this;
                        level = 3;
                    } else if (days > 2) {
                        target = this;
                        level = 2;
                    } else {
                        target = this;
                        level = 1;
                    }
                    // Set only after both numbers parse. If parsing fails, connectionState keeps
                    // its earlier value and result[0] stays null.
                    target.connectionState = level;
                    if (days > 7) {
                        result[0] = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.NEVER_RECEIVE_SMS");
                    } else if (days != 0 && hours != 0) {
                        result[0] = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SMS_LEFT_TIME"))
                                .append(":").append(parts[0]).append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DAY"))
                                .append(parts[1]).append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HOUR")).toString();
                    } else if (days != 0 && hours == 0) {
                        result[0] = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SMS_LEFT_TIME"))
                                .append(":").append(parts[0]).append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DAY"))
                                .toString();
                    }
                } else {
                    // With no day part, parts[0] is hours. "07:00:00" gives level 1 and the hour
                    // text, and "00:10:00" gives the less-than-an-hour text.
                    connectionState = 1;
                    if (Integer.parseInt(parts[0]) != 0) {
                        result[0] = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SMS_LEFT_TIME"))
                                .append(parts[0]).append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HOUR")).toString();
                    } else if (Byte.parseByte(parts[0]) == 0) {
                        result[0] = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SMS_LEFT_TIME"))
                                .append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LESS_HOUR")).toString();
                    }
                }
            } catch (NumberFormatException ex) {
                NumberFormatException copy = ex;
                ex.printStackTrace();
            }
        }
        // Element 1 is always the current connectionState, even when element 0 is null.
        result[1] = new Byte(connectionState);
        return result;
    }
    public final void requestSystemConfig(LoginVerifyWindow window) {
        String appProperty;
        // Falls back to a fixed number when the application property is missing or shorter than
        // two characters.
        mobileNo = (appProperty = PrinofenMIDlet.instance.getAppProperty("Mobile-No")) != null && appProperty.length() > 1
                ? appProperty : "13900000000";
        HttpTask httpTask;
        (httpTask = new HttpTask()).verbose = true;
        httpTask.url = "http://nav.prinofen.com.cn/nav/getsystemconfig.aspx";
        Log.log(httpTask.url, this, (byte) 5);
        httpTask.requestHeaders.put("Content-Type", "text/xml");
        httpTask.errorPrefix = "getSystemConfig:";
        String[] parts;
        // Indexes 0 to 5 are read below, so any stored record array must hold at least six
        // entries. Without stored records, all six versions go out as "-1".
        if ((parts = loadConfigRecords((byte) 1)) == null) {
            parts = new String[6];
        }
        // Any version that is null or empty is sent as "-1".
        String clientXml = new StringBuffer().append("<config><client type=\"J2ME\" version=\"")
                .append(parts[0] != null && !parts[0].equals("") ? parts[0] : "-1").append("\" platform=\"")
                .append(PrinofenMIDlet.platformName).append("\"/>").toString();
        Object placeholder = null;
        String withEmpty = new StringBuffer().append(clientXml).append("").toString();
        String fullXml = new StringBuffer().append(withEmpty).append("<servers version=\"")
                .append(parts[1] != null && !parts[1].equals("") ? parts[1] : "-1").append("\"/>")
                .append("<service-no version=\"").append(parts[2] != null && !parts[2].equals("") ? parts[2] : "-1")
                .append("\"/>").append("<parameters version=\"")
                .append(parts[3] != null && !parts[3].equals("") ? parts[3] : "-1").append("\"/>").append("<hints version=\"")
                .append(parts[4] != null && !parts[4].equals("") ? parts[4] : "-1").append("\"/>")
                .append("<client-config version=\"").append(parts[5] != null && !parts[5].equals("") ? parts[5] : "-1")
                .append("\"/>").append("</config>").toString();
        httpTask.requestBody = fullXml;
        Log.log(new StringBuffer().append("HTTP_STEP_1: GetSystemConfig:\n").append(fullXml).toString(), this, (byte) 5);
        // The task runs on its own thread. The window receives it to read the result later, so
        // this method returns before any response arrives.
        new Thread(httpTask).start();
        window.httpResult = httpTask;
    }
    public final void requestServiceOrderStatus(LoginVerifyWindow window) {
        HttpTask httpTask;
        (httpTask = new HttpTask()).url = new StringBuffer().append(authToken2).append("?SvcCode=Imps").toString();
        httpTask.requestHeaders.put("Content-Length", "0");
        httpTask.errorPrefix = "getGetSvcOrderStatus:";
        Log.log("HTTP_STEP_4: GetServiceOrderStatus", this, (byte) 5);
        new Thread(httpTask).start();
        window.httpResult = httpTask;
    }
    public final void requestSSIC(LoginVerifyWindow window) {
        HttpTask httpTask;
        (httpTask = new HttpTask()).url = serverUrl;
        httpTask.requestHeaders.put("Content-Type", "text/xml");
        httpTask.errorPrefix = "getSSIC:";
        httpTask.binaryMode = true;
        Log.log("HTTP_STEP_2: GetSSIC", this, (byte) 5);
        new Thread(httpTask).start();
        window.httpResult = httpTask;
    }
    public final void requestUri(LoginVerifyWindow window) {
        HttpTask httpTask;
        (httpTask = new HttpTask()).url = new StringBuffer().append(idleTimeText).append("?c=").append(StringUtil.urlEncode(clientVersion)).toString();
        httpTask.requestHeaders.put("Content-Length", "0");
        httpTask.errorPrefix = "getUri:";
        Log.log("HTTP_STEP_3: GetUri", this, (byte) 5);
        new Thread(httpTask).start();
        window.httpResult = httpTask;
    }
    public static void requestGeneralGetInfo(LoginVerifyWindow window, byte type, byte scope) {
        String feeType = null;
        String feeValue;
        // A type other than 1 or 2, or a scope outside 1 to 3, leaves the value null, which
        // StringBuffer appends as the text "null".
        if (type == 1) {
            feeValue = "SvcAgreement";
            feeType = feeValue;
        } else if (type == 2) {
            feeValue = "FeeText";
            feeType = feeValue;
        }
        String serviceType = null;
        String serviceValue;
        if (scope == 1) {
            serviceValue = "Imps";
            serviceType = serviceValue;
        } else if (scope == 2) {
            serviceValue = "FriendMatching";
            serviceType = serviceValue;
        } else if (scope == 3) {
            serviceValue = "VodafoneFederation";
            serviceType = serviceValue;
        }
        HttpTask httpTask;
        (httpTask = new HttpTask()).url = new StringBuffer().append(ClientConfig.cachedDomain).append("?T=").append(feeType).append("&p1=").append(serviceType)
                .append("&p2=L").toString();
        httpTask.requestHeaders.put("Content-Length", "0");
        httpTask.errorPrefix = "getGeneralGetInfo:";
        new Thread(httpTask).start();
        window.httpResult = httpTask;
    }
    public static void requestSubscribeIIC(LoginVerifyWindow window) {
        HttpTask httpTask;
        (httpTask = new HttpTask()).url = authToken;
        httpTask.requestBody = "MobileNo=&Password=&ValidateCode=&RequestSource=Client.Mobile.Java.&ExternalOrderFlag=01000000000000000000000000000000&SendSuccessNotifySms=false&OemTag=";
        httpTask.requestHeaders.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        httpTask.errorPrefix = "subSubscribeIIC:";
        new Thread(httpTask).start();
        window.httpResult = httpTask;
    }
    public final synchronized void sendRegister() throws Exception {
        // Registration restarts the sequence at 1. The other senders increment callId before use,
        // so the first one after this sends 2.
        callId = 1L;
        RecordBase record = new RecordBase(callId, 1, "R", 0);
        // The record is queued before the message is built and sent, so it is already pending when
        // the request leaves.
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createRegisterRequest(localUri, localAddress, record.id, record.type, "", "2.0.0"));
    }
    public final void sendKeepAlive() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 27);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createLogoutRequest(localUri, localAddress, callId, record.type));
    }
    public final void sendPresence(String presence) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 28);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSubscribeServiceRequest(localUri, localAddress, callId, record.type, presence));
    }
    public final void sendPresenceOffline(String presence) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 29);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createUnsubscribeServiceRequest(localUri, localAddress, callId, record.type, presence));
    }
    private void sendGetPersonalInfo() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 1);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createGetPersonalInfoRequest(localUri, localAddress, callId, 1));
    }
    private void sendGetContactList() {
        this.callId += 1L;
        RecordBase record = new RecordBase(this.callId, 1, "S", 2);
        pendingRequests.addElement(record);
        ContactTree contactTree;
        MessageSender sender;
        String uri;
        String address;
        long id;
        int type;
        String listHeader;
        // The stored list header is sent only when the contact tree holds both contacts and ids.
        // Otherwise the list is requested with a null header.
        if ((contactTree = ContactTree.getInstance()) != null && contactTree.contactMap != null && contactTree.contactMap.size() != 0 && contactTree.contactIds != null && contactTree.contactIds.length != 0) {
            sender = MessageSender.getInstance();
            uri = localUri;
            address = localAddress;
            id = this.callId;
            type = 1;
            listHeader = readListHeader();
        } else {
            Log.log("\u5982\u679c\u4e0a\u8ff0\u6761\u4ef6\u6709\u4e00\u4e2a\u6210\u7acb\uff0c\u5c31\u8ba4\u4e3a\u597d\u53cb\u5217\u8868\u6ca1\u6709\u4ecerms\u6b63\u786e\u5f97\u5230\uff0c\u9700\u8981\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u3002",
                    this, (byte) 4);
            sender = MessageSender.getInstance();
            uri = localUri;
            address = localAddress;
            id = this.callId;
            type = 1;
            listHeader = null;
        }
        sender.send(SipRequestBuilder.createGetContactListRequest(uri, address, id, type, listHeader));
    }
    private void subscribeContacts(String[] ids, Hashtable contacts) {
        Log.log("!!!!!!!!!!!!!!!!!!!!!!^^^^^^^^^^^\u5206\u6307\u8ba2\u9605\u8054\u7cfb\u4eba\u72b6\u6001", this, (byte) 4);
        if (contacts != null) {
            Object unused = null;
            short count = 0;
            short index = 0;
            localContactsSynced = true;
            String[] selected = new String[maxBatch];
            // subscribeTime is set once, on first use, and then shared as the request id by every
            // subscription and by sendGroupSync until something resets it to 0.
            if (subscribeTime == 0L) {
                subscribeTime = System.currentTimeMillis();
            }
            int limit = maxBatch == ids.length ? maxBatch + 1 : (int) maxBatch;
            // When ids holds exactly maxBatch entries the limit becomes maxBatch + 1, so the loop
            // can never reach it and the completion flag is not cleared. For example, 30 eligible
            // ids all fit and localContactsSynced stays true, while 45 ids stop at 30 and set it
            // to false.
            while (index < ids.length) {
                Contact contact;
                // Every id must be a key in contacts, or the lookup returns null and this line
                // throws. Contacts already marked sendable, with nameMode 2, or whose userId lacks
                // a sip: prefix are skipped and do not count toward the batch.
                if ((contact = (Contact) contacts.get(ids[index])).sendable || contact.nameMode == 2 || !contact.userId.toLowerCase().startsWith("sip:")) {
                    index++;
                    continue;
                }
                contact.sendable = true;
                selected[count] = contact.userId;
                count++;
                index++;
                if (count >= limit) {
                    localContactsSynced = false;
                    break;
                }
            }
            // Nothing is sent when no contact qualified. The selected array may still end in nulls
            // after the last filled slot.
            if (selected[0] != null) {
                RecordBase record = new RecordBase(subscribeTime, 1, "SUB", 3);
                pendingRequests.addElement(record);
                record.flagged = true;
                MessageSender.getInstance().send(SipRequestBuilder.createPresenceSubscribeListRequest(localUri, localAddress, subscribeTime, 1, selected));
            }
            return;
        }
    }
    public final void subscribeContact(String uri) {
        if (uri.toLowerCase().startsWith("sip:")) {
            if (subscribeTime == 0L) {
                subscribeTime = System.currentTimeMillis();
            }
            RecordBase record = new RecordBase(subscribeTime, 1, "SUB", 3);
            pendingRequests.addElement(record);
            MessageSender.getInstance().send(SipRequestBuilder.createPresenceSubscribeRequest(localUri, localAddress, subscribeTime, 1, uri));
        }
    }
    public final void sendSettingValue(int key, String value) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 19);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetPresenceRequest(localUri, localAddress, callId, 1, key, value));
    }
    private void sendGroupSync(String[] ids) {
        if (subscribeTime == 0L) {
            subscribeTime = System.currentTimeMillis();
        }
        RecordBase record = new RecordBase(subscribeTime, 1, "S", 24);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createPresenceUnsubscribeRequest(localUri, localAddress, subscribeTime, 1, ids));
    }
    private void sendQueryProfile() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 22);
        pendingRequests.addElement(record);
        // The record stays queued even when there is no sender to send it.
        if (MessageSender.getInstance() != null) {
            MessageSender.getInstance().send(SipRequestBuilder.createGetOfflineMessagesRequest(localUri, localAddress, record.id, record.type));
        }
    }
    public final void sendNickname(String nickname) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 37);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetGlobalPermissionRequest(localUri, localAddress, callId, 1, nickname));
    }
    private void sendAuthRequest() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 4);
        pendingRequests.addElement(record);
        // Addressed by user and domain taken from selfUri, not from localUri.
        MessageSender.getInstance().send(SipRequestBuilder.createGetGlobalPermissionRequest(StringUtil.extractUser(selfUri), StringUtil.extractDomain(selfUri), callId, record.type));
    }
    private void sendDeviceAuth() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 44);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createGetContactPermissionRequest(StringUtil.extractUser(selfUri), StringUtil.extractDomain(selfUri), callId, record.type));
    }
    public final void logout(boolean exit) {
        // Logging out without exiting sends a final request, stops the sender, clears the
        // heartbeat call id, and then hands over to the UI logout.
        if (!exit) {
            clientVersion = null;
            callId = 1L;
            RecordBase record = new RecordBase(callId, 1, "R", 5);
            pendingRequests.addElement(record);
            flushPendingOperations();
            PrinofenMIDlet.paused = false;
            // Sent before stop() so this last request goes out while the sender still runs.
            MessageSender.getInstance().send(SipRequestBuilder.createEmptyReplyRequest(localUri, localAddress, record.id, record.type));
            MessageSender.getInstance().stop();
            HeartbeatThread.callId = 0L;
            ContactItem item;
            ViewManager.showAlert((item = new ContactItem(-10000L, 1, "SIPC_LOGOUT", -2, StatusCode.TYPE_VIDEO,
                    PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_STACK_LOGOUT"))).label, (byte) 1);
            UIDataManager.getInstance().logout(true);
            return;
        }
        // Exiting skips any logout request and ends the MIDlet directly after flushing.
        clientVersion = null;
        callId = 1L;
        flushPendingOperations();
        ViewManager.midlet.notifyDestroyed();
    }
    public final void flushPendingOperations() {
        Vector pending = new Vector<>();
        Vector sessions = SessionManager.getInstance().conversations;
        // The copy is sized to the visible list only and grows as the hidden ones are appended.
        if (SessionManager.getInstance().hiddenConversations != null) {
            sessions = new Vector<>(SessionManager.getInstance().conversations.size());
            Enumeration iter = SessionManager.getInstance().conversations.elements();
            while (iter.hasMoreElements()) {
                sessions.addElement(iter.nextElement());
            }
            Enumeration iter2 = SessionManager.getInstance().hiddenConversations.elements();
            while (iter2.hasMoreElements()) {
                sessions.addElement(iter2.nextElement());
            }
        }
        // When hidden conversations exist, this loop walks a copy of both lists, so
        // removeHiddenConversations inside it does not shift the indexes. Without hidden ones it
        // walks the live conversations vector.
        for (int i = 0; sessions != null && i < sessions.size(); i++) {
            ChatSession session;
            if ((session = (ChatSession) sessions.elementAt(i)).kind != 4) {
                if (!session.closed && session.mode == 1) {
                    pending.addElement(session);
                }
                if (session.kind == 2 && session.enabled) {
                    session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_IM_MULTI_CLOSE_WINDOWS3"), true);
                    session.setActive(false);
                }
            } else {
                for (int j = 0; session.ivrEntries != null && j < session.ivrEntries.length; j++) {
                    String value;
                    // An entry whose column 2 is null or parses to 0 has its callback removed. Any
                    // non-numeric value there throws NumberFormatException out of this method.
                    if ((value = (String) session.ivrEntries[j][2]) == null || Byte.parseByte(value) == 0) {
                        getInstance().callback.removeCallback((Long) session.ivrEntries[j][4]);
                    }
                }
                SessionManager.getInstance().removeHiddenConversations();
            }
        }
        // Sessions are collected in the first pass and handled here. Each is checked again and
        // switched to mode 0 before setBuddyAlias, so it is not picked up a second time.
        Enumeration iter = pending.elements();
        while (iter.hasMoreElements()) {
            ChatSession session;
            if (!(session = (ChatSession) iter.nextElement()).closed && session.mode == 1) {
                session.mode = 0;
                setBuddyAlias(session.id, session.uri);
            }
        }
    }
    public final void sendContactUpdate(String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, String sixthValue) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 18);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetPersonalInfoRequest(localUri, localAddress, record.id, record.type, firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue));
    }
    public final void sendGroupUpdate(String firstValue, String secondValue, String thirdValue) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 6);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createGetContactsInfoRequest(localUri, localAddress, record.id, record.type, firstValue, secondValue, thirdValue));
    }
    private void subscribeGroupMembers(String[] ids, Hashtable contacts, String requestValue) {
        if (contacts != null) {
            Object unused = null;
            Object unused2 = null;
            short index = 0;
            short scan = 0;
            batchBusy = true;
            String[] names;
            String[] intros = new String[(names = new String[maxBatch]).length];
            // Same batching rule as subscribeContacts: exactly maxBatch ids fit in one request,
            // and a full batch from a longer list clears batchBusy.
            int limit = maxBatch == ids.length ? maxBatch + 1 : (int) maxBatch;
            while (scan < ids.length) {
                Contact contact;
                // Contacts already bound are skipped. Intro values travel at the same index as
                // their userId.
                if ((contact = (Contact) contacts.get(ids[scan])).bound) {
                    scan++;
                    continue;
                }
                contact.bound = true;
                names[index] = contact.userId;
                intros[index] = contact.intro;
                index++;
                scan++;
                if (index >= limit) {
                    batchBusy = false;
                    break;
                }
            }
            if (names[0] != null) {
                callId += 1L;
                RecordBase record;
                (record = new RecordBase(callId, 1, "S", 6)).memberFlag = true;
                pendingRequests.addElement(record);
                MessageSender.getInstance().send(SipRequestBuilder.createGetContactsInfoByArrayRequest(localUri, localAddress, record.id, record.type, names, requestValue, intros));
            }
            return;
        }
    }
    private void unsubscribeContacts(String[] ids, Hashtable contacts) {
        if (contacts != null) {
            Object unused = null;
            Object unused2 = null;
            short count = 0;
            short index = 0;
            contactsSynced = true;
            String[] names;
            String[] cities = new String[(names = new String[maxBatch]).length];
            // Same batching rule. A full batch from a longer list clears contactsSynced, and city
            // codes stay index-aligned with names.
            int limit = maxBatch == ids.length ? maxBatch + 1 : (int) maxBatch;
            while (index < ids.length) {
                Contact contact;
                if ((contact = (Contact) contacts.get(ids[index])).visible) {
                    index++;
                    continue;
                }
                contact.visible = true;
                names[count] = contact.userId;
                cities[count] = contact.cityCode;
                count++;
                index++;
                if (count >= limit) {
                    contactsSynced = false;
                    break;
                }
            }
            if (names[0] != null) {
                callId += 1L;
                RecordBase record;
                (record = new RecordBase(callId, 1, "S", 47)).groupFlag = true;
                pendingRequests.addElement(record);
                MessageSender.getInstance().send(SipRequestBuilder.createGetLocalContactsInfoRequest(localUri, localAddress, record.id, record.type, names, cities));
            }
            return;
        }
    }
    public final void sendSignature(String signature) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 7);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createCreateBuddyListRequest(localUri, localAddress, record.id, record.type, signature));
    }
    public final void sendPresenceStatus(byte status, String text) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 8);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetBuddyStatusRequest(localUri, localAddress, record.id, record.type, status, text));
    }
    public final void sendPresenceType(byte type) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 9);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetPresenceTypeRequest(localUri, localAddress, record.id, record.type, type));
    }
    public final void sendPersonalInfo(String name, String value) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 20);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetBuddyListsRequest(localUri, localAddress, callId, 1, name, value));
    }
    public final void sendCallRecord(long id, int type, String target, byte firstCode, byte secondCode, boolean enabled) {
        // Uses the caller's id and type and does not advance callId.
        RecordBase record = new RecordBase(id, type, "S", 11);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createHandleContactRequest(localUri, localAddress, record.id, record.type, target, firstCode, secondCode, enabled));
    }
    public final void sendMessage(String target, byte kind, String text, boolean telephone) {
        callId += 1L;
        // A prefix is added only when neither "tel:" nor "sip:" appears anywhere in target.
        // "12345" with telephone set becomes "tel:12345", otherwise "sip:12345".
        if (((target.indexOf("tel:") >= 0 ? 1 : 0) | (target.indexOf("sip:") >= 0 ? 1 : 0)) == 0) {
            StringBuffer builder;
            String prefix;
            if (telephone) {
                builder = new StringBuffer();
                prefix = "tel:";
            } else {
                builder = new StringBuffer();
                prefix = "sip:";
            }
            target = builder.append(prefix).append(target).toString();
        }
        ExtendedHeader message = new ExtendedHeader(callId, 1, "S", 12, target, kind, text);
        pendingRequests.addElement(message);
        MessageSender.getInstance().send(SipRequestBuilder.createAddBuddyRequest(localUri, localAddress, message.id, message.type, message.displayName, message.kind, message.address, telephone));
    }
}
