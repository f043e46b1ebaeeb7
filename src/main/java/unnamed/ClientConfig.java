package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// Builds and sends the client's SIP and HTTP requests and keeps track of the pending ones.
public final class ClientConfig implements EventListener, Listener, Runnable {
    /**
     * Records awaiting a server response. They are removed when a final status is handled.
     *
     * Handlers receive positions into this vector. Each removeElementAt shifts every later request
     * down by one, so an index is only valid against the current contents.
     */
    // 发送缓存
    private Vector pendingRequests;
    /**
     * Handlers append both success and error results here. Error results use the same event type
     * as the success result of the same handler.
     */
    // 接收缓存
    private Vector responses;
    public Listener listener;
    /**
     * Incremented before each request, so every record gets a new id.
     */
    public long callId;
    public ProfileInfo personalInfo;
    public static SipParser contactCache;
    private static ClientConfig instance;
    public long lastTime;
    /**
     * Duration strings use a days.hh:mm:ss form. maxDuration is 36500 days, about 100 years.
     */
    public static String zeroTime = "00:00:00";
    public static String zeroDuration = "0.0:0:0";
    public static String maxDuration = "36500.00:00:00";
    private static boolean ready;
    private boolean batchMode;
    public int state;
    /**
     * delimiter separates entries of a list, while separator (character code 20) splits fields
     * inside one entry, so the two must differ.
     */
    public static String delimiter = "\u007f";
    // 分隔符
    /**
     * A one-character string holding control character U+0014.
     */
    // 0x14
    public static String separator = new String(new char[]{'\u0014'});
    public boolean ivrRinging;
    public boolean ivrEnded;
    public HeartbeatThread callback = null;
    public static String serverUrl;
    public static String clientVersion;
    public static String uriServiceUrl;
    public static String authToken;
    public static String cachedDomain;
    public static String serviceInfo;
    public static String authToken2;
    public static String mobileNo;
    public static String selfUri;
    public static String localUri;
    public static String ivrServiceNo;
    public static boolean connected2;
    public byte connectionState;
    /**
     * Blocked uri mapped to its local name, or to "" when the server sent none.
     *
     * Keyed by contact URI. Only key presence is checked, and a listed sender's messages and IVR
     * calls are refused.
     */
    public Hashtable blackList = new Hashtable();
    public static String localAddress;
    public static String proxyHost;
    public static int proxyPort;
    public static boolean matchEnabled;
    public static long lastSyncTime;
    public static long lastRequestTime;
    public static long subscribeTime;
    /**
     * Upper bound on entries per batched subscribe or info request.
     *
     * This is a byte, so the limit can be at most 127.
     */
    // 批量处理上限
    public byte maxBatch = 30;
    public static boolean batchBusy;
    public static boolean contactsSynced;
    public static boolean localContactsSynced;
    public String[] displayNames = new String[2];
    private Vector pendingBuddies;
    private Vector actionQueue;
    private Vector defaultGroupItems;
    public boolean closing = false;
    /**
     * Default permission strings by index: phone, birthday, contact, buddy, ivr.
     * readPermissionDefaults replaces the whole array.
     */
    public String[] defaultPermissions = {"0", "1", "1", "2", "2"};
    // cached contents of the records 1..8 of the "SystemConfig" store
    private static String[] typeNames;
    private static String[] actionNames;
    private static String[] cachedValues;
    private static String[] serverCache;
    private static String[] resultNames;
    private static String[] eventNames;
    private static String[] codeNames;
    private static String[] clientConfigCache;
    public long ivrSessionId;
    public int ivrSeq;
    public String ivrSipUri;
    public boolean ivrWaitingAck;
    public boolean stopping;
    public static String clientConfig = null;
    public static ClientConfig settings;
    public long lastActiveTime;
    public int clientState;
    public String[] lastContact = new String[2];
    public long timestamp;
    public static String defaultTime = "00:00:00";
    public static String zeroSpan = "0.0:0:0";
    public static String maxSpan = "36500.00:00:00";
    /**
     * These connection and account values are static, so every ClientConfig instance reads and
     * writes the same copy.
     */
    public static String serverHost;
    public static String serverPort;
    public static String userUri;
    public static String userSid;
    public static String nickname;
    public static String configVersion;
    public static String customConfig;
    public static boolean online;
    public int status;
    public Hashtable cache = new Hashtable();
    private Vector eventQueue;
    public boolean statusFlag;
    public static String userId;
    public static String uri;
    public static String boundMobile;
    public static String ssitoken;
    public static String ssicookie;
    public static String password;
    public HeartbeatThread heartbeat = null;
    public static String displayName;
    public static String serverAddress;
    public static String maxTimeText = "36500.00:00:00";
    public int mode;
    public boolean active;
    public ChatSession chatSession = null;
    public static String sessionKey;
    public static String nickName;
    public static boolean forceUpdate;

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
        (httpTask = new HttpTask()).url = new StringBuffer().append(uriServiceUrl).append("?c=").append(StringUtil.urlEncode(clientVersion)).toString();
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
        MessageSender.getInstance().send(SipRequestBuilder.createRegisterRequest(localUri, localAddress, record.callId, record.sequence, "", "2.0.0"));
    }
    public final void sendUnsubscribeIic() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 27);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createLogoutRequest(localUri, localAddress, callId, record.sequence));
    }
    public final void sendSubscribeService(String service) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 28);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSubscribeServiceRequest(localUri, localAddress, callId, record.sequence, service));
    }
    public final void sendUnsubscribeService(String service) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 29);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createUnsubscribeServiceRequest(localUri, localAddress, callId, record.sequence, service));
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
        String listVersion;
        // The stored list version is sent only when the contact tree holds both contacts and ids.
        // Otherwise the list is requested with a null version.
        if ((contactTree = ContactTree.getInstance()) != null && contactTree.contactsById != null && contactTree.contactsById.size() != 0 && contactTree.userIds != null && contactTree.userIds.length != 0) {
            sender = MessageSender.getInstance();
            uri = localUri;
            address = localAddress;
            id = this.callId;
            type = 1;
            listVersion = readListVersion();
        } else {
            Log.log("\u5982\u679c\u4e0a\u8ff0\u6761\u4ef6\u6709\u4e00\u4e2a\u6210\u7acb\uff0c\u5c31\u8ba4\u4e3a\u597d\u53cb\u5217\u8868\u6ca1\u6709\u4ecerms\u6b63\u786e\u5f97\u5230\uff0c\u9700\u8981\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u3002",
                    this, (byte) 4);
            sender = MessageSender.getInstance();
            uri = localUri;
            address = localAddress;
            id = this.callId;
            type = 1;
            listVersion = null;
        }
        sender.send(SipRequestBuilder.createGetContactListRequest(uri, address, id, type, listVersion));
    }
    private void subscribeContacts(String[] ids, Hashtable contacts) {
        Log.log("!!!!!!!!!!!!!!!!!!!!!!^^^^^^^^^^^\u5206\u6307\u8ba2\u9605\u8054\u7cfb\u4eba\u72b6\u6001", this, (byte) 4);
        if (contacts != null) {
            short count = 0;
            short index = 0;
            localContactsSynced = true;
            String[] selected = new String[maxBatch];
            // subscribeTime is set once, on first use, and then shared as the request id by every
            // subscription and by unsubscribePresence until something resets it to 0.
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
                // throws. Contacts already marked sendable, with buddyType 2, or whose userId lacks
                // a sip: prefix are skipped and do not count toward the batch.
                if ((contact = (Contact) contacts.get(ids[index])).sendable || contact.buddyType == 2 || !contact.userId.toLowerCase().startsWith("sip:")) {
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
    public final void sendSetPresence(int key, String value) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 19);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetPresenceRequest(localUri, localAddress, callId, 1, key, value));
    }
    private void unsubscribePresence(String[] ids) {
        if (subscribeTime == 0L) {
            subscribeTime = System.currentTimeMillis();
        }
        RecordBase record = new RecordBase(subscribeTime, 1, "S", 24);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createPresenceUnsubscribeRequest(localUri, localAddress, subscribeTime, 1, ids));
    }
    private void sendGetOfflineMessages() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 22);
        pendingRequests.addElement(record);
        // The record stays queued even when there is no sender to send it.
        if (MessageSender.getInstance() != null) {
            MessageSender.getInstance().send(SipRequestBuilder.createGetOfflineMessagesRequest(localUri, localAddress, record.callId, record.sequence));
        }
    }
    public final void sendSetGlobalPermission(String values) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 37);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetGlobalPermissionRequest(localUri, localAddress, callId, 1, values));
    }
    private void sendGetGlobalPermission() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 4);
        pendingRequests.addElement(record);
        // Addressed by user and domain taken from selfUri, not from localUri.
        MessageSender.getInstance().send(SipRequestBuilder.createGetGlobalPermissionRequest(StringUtil.getShortName(selfUri), StringUtil.extractDomain(selfUri), callId, record.sequence));
    }
    public final void sendGetContactPermission() {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 44);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createGetContactPermissionRequest(StringUtil.getShortName(selfUri), StringUtil.extractDomain(selfUri), callId, record.sequence));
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
            MessageSender.getInstance().send(SipRequestBuilder.createUnregisterRequest(localUri, localAddress, record.callId, record.sequence));
            MessageSender.getInstance().shutdown();
            HeartbeatThread.callId = 0L;
            ContactItem item;
            ViewManager.showAlert((item = new ContactItem(-10000L, 1, "SIPC_LOGOUT", -2, StatusCode.SIPC_LOGOUT,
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
        Vector sessions = ConversationPanel.getInstance().conversations;
        // The copy is sized to the visible list only and grows as the hidden ones are appended.
        if (ConversationPanel.getInstance().hiddenConversations != null) {
            sessions = new Vector<>(ConversationPanel.getInstance().conversations.size());
            Enumeration iter = ConversationPanel.getInstance().conversations.elements();
            while (iter.hasMoreElements()) {
                sessions.addElement(iter.nextElement());
            }
            Enumeration hiddenIter = ConversationPanel.getInstance().hiddenConversations.elements();
            while (hiddenIter.hasMoreElements()) {
                sessions.addElement(hiddenIter.nextElement());
            }
        }
        // When hidden conversations exist, this loop walks a copy of both lists, so
        // removeIvrSessions inside it does not shift the indexes. Without hidden ones it
        // walks the live conversations vector.
        for (int i = 0; sessions != null && i < sessions.size(); i++) {
            ChatSession session;
            if ((session = (ChatSession) sessions.elementAt(i)).mode != 4) {
                if (!session.closed && session.status == 1) {
                    pending.addElement(session);
                }
                if (session.mode == 2 && session.enabled) {
                    session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_IM_MULTI_CLOSE_WINDOWS3"), true);
                    session.setActive(false);
                }
            } else {
                for (int j = 0; session.ivrParticipants != null && j < session.ivrParticipants.length; j++) {
                    String value;
                    // An entry whose column 2 is null or parses to 0 has its callback removed. Any
                    // non-numeric value there throws NumberFormatException out of this method.
                    if ((value = (String) session.ivrParticipants[j][2]) == null || Byte.parseByte(value) == 0) {
                        getInstance().callback.removeCallback((Long) session.ivrParticipants[j][4]);
                    }
                }
                ConversationPanel.getInstance().removeIvrSessions();
            }
        }
        // Sessions are collected in the first pass and handled here. Each is checked again and
        // switched to status 0 before sendBye, so it is not picked up a second time.
        Enumeration iter = pending.elements();
        while (iter.hasMoreElements()) {
            ChatSession session;
            if (!(session = (ChatSession) iter.nextElement()).closed && session.status == 1) {
                session.status = 0;
                sendBye(session.id, session.uri);
            }
        }
    }
    public final void sendSetPersonalInfo(String nickName, String gender, String impresa, String fullName, String birthday, String portrait) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 18);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetPersonalInfoRequest(localUri, localAddress, record.callId, record.sequence, nickName, gender, impresa, fullName, birthday, portrait));
    }
    public final void sendGetContactsInfo(String uri, String attributes, String version) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 6);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createGetContactsInfoRequest(localUri, localAddress, record.callId, record.sequence, uri, attributes, version));
    }
    private void requestContactsInfo(String[] ids, Hashtable contacts, String requestValue) {
        if (contacts != null) {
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
                (record = new RecordBase(callId, 1, "S", 6)).flagged = true;
                pendingRequests.addElement(record);
                MessageSender.getInstance().send(SipRequestBuilder.createGetContactsInfoByArrayRequest(localUri, localAddress, record.callId, record.sequence, names, requestValue, intros));
            }
            return;
        }
    }
    private void requestLocalContactsInfo(String[] ids, Hashtable contacts) {
        if (contacts != null) {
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
                (record = new RecordBase(callId, 1, "S", 47)).flagged = true;
                pendingRequests.addElement(record);
                MessageSender.getInstance().send(SipRequestBuilder.createGetLocalContactsInfoRequest(localUri, localAddress, record.callId, record.sequence, names, cities));
            }
            return;
        }
    }
    public final void sendCreateBuddyList(String name) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 7);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createCreateBuddyListRequest(localUri, localAddress, record.callId, record.sequence, name));
    }
    public final void sendSetBuddyListInfo(byte id, String name) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 8);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetBuddyListInfoRequest(localUri, localAddress, record.callId, record.sequence, id, name));
    }
    public final void sendDeleteBuddyList(byte id) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 9);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createDeleteBuddyListRequest(localUri, localAddress, record.callId, record.sequence, id));
    }
    public final void sendSetBuddyLists(String uri, String buddyLists) {
        callId += 1L;
        RecordBase record = new RecordBase(callId, 1, "S", 20);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createSetBuddyListsRequest(localUri, localAddress, callId, 1, uri, buddyLists));
    }
    public final void sendHandleContactRequest(long requestId, int sequence, String uri, byte result, byte buddyLists, boolean enabled) {
        // Uses the caller's id and sequence and does not advance callId.
        RecordBase record = new RecordBase(requestId, sequence, "S", 11);
        pendingRequests.addElement(record);
        MessageSender.getInstance().send(SipRequestBuilder.createHandleContactRequest(localUri, localAddress, record.callId, record.sequence, uri, result, buddyLists, enabled));
    }
    public final void sendAddBuddy(String uri, byte buddyLists, String desc, boolean telephone) {
        callId += 1L;
        // A prefix is added only when neither "tel:" nor "sip:" appears anywhere in uri.
        // "12345" with telephone set becomes "tel:12345", otherwise "sip:12345".
        if (((uri.indexOf("tel:") >= 0 ? 1 : 0) | (uri.indexOf("sip:") >= 0 ? 1 : 0)) == 0) {
            StringBuffer builder;
            String prefix;
            if (telephone) {
                builder = new StringBuffer();
                prefix = "tel:";
            } else {
                builder = new StringBuffer();
                prefix = "sip:";
            }
            uri = builder.append(prefix).append(uri).toString();
        }
        ExtendedHeader message = new ExtendedHeader(callId, 1, "S", 12, uri, buddyLists, desc);
        pendingRequests.addElement(message);
        MessageSender.getInstance().send(SipRequestBuilder.createAddBuddyRequest(localUri, localAddress, message.callId, message.sequence, message.uri, message.buddyLists, message.desc, telephone));
    }

    /*
     * Tracks outgoing requests in pendingRequests by requestId and passes results to waiters through
     * responses.
     */

  private void sendAddMobileBuddy(String uri, byte buddyLists, String desc)
  {
    // The record is queued before sending, so a fast response can find it.
    this.callId += 1L;
    ExtendedHeader record = new ExtendedHeader(this.callId, 1, "S", 26, uri, buddyLists, desc);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createAddMobileBuddyRequest(localUri, localAddress, record.callId, record.sequence, record.uri, record.buddyLists, record.desc));
  }

  public final void deleteBuddy(String uri)
  {
    // Visible and hidden conversations are copied into one new vector so both get scanned without
    // changing either source.
    Vector vector = ConversationPanel.getInstance().conversations;
    if (ConversationPanel.getInstance().hiddenConversations != null)
    {
      vector = new Vector(ConversationPanel.getInstance().conversations.size());
      Enumeration elements = ConversationPanel.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = ConversationPanel.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    
    for (int i = 0; (vector != null) && (i < vector.size()); i++)
    {
      ChatSession session = (ChatSession)vector.elementAt(i);
      // Sessions of type 4 are skipped. Type 1 sessions also get a notice and are deactivated.
      if ((session.mode != 4) && (session.nicknames != null) && (session.nicknames.containsKey(uri)))
      {
        session.addPendingFriend(uri);
        if (session.mode == 1)
        {
          session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUDDY_NOT_EXIST"), true);
          session.setActive(false);
        }
      }
    }
    
    Contact contact = (Contact)ContactTree.getInstance().contactsById.get(uri);
    // The group sync goes out before the delete request, and only for contacts using a local name.
    if ((contact != null) && contact.useLocalName)
      unsubscribePresence(new String[] { uri });
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 14);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createDeleteBuddyRequest(localUri, localAddress, record.callId, record.sequence, uri));
    ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DELBUDY_FRI"), (byte)1, 2000);
  }

  public final void sendBuddyRequest(String uri)
  {
    ConversationPanel.getInstance();
    Object found = null;
    if (ConversationPanel.getInstance().hiddenConversations != null)
    {
      Vector vector = new Vector(ConversationPanel.getInstance().conversations.size());
      Enumeration elements = ConversationPanel.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = ConversationPanel.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    // Blacklisted targets return before a callId is consumed.
    if ((this.blackList != null) && (this.blackList.containsKey(uri)))
      return;
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 25);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createAddChatFriendRequest(localUri, localAddress, record.callId, record.sequence, uri));
  }

  public final void deleteBuddyByChange(String uri)
  {
    Vector vector = ConversationPanel.getInstance().conversations;
    if (ConversationPanel.getInstance().hiddenConversations != null)
    {
      vector = new Vector(ConversationPanel.getInstance().conversations.size());
      Enumeration elements = ConversationPanel.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = ConversationPanel.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    
    for (int i = 0; (vector != null) && (i < vector.size()); i++)
    {
      ChatSession session = (ChatSession)vector.elementAt(i);
      if ((session.nicknames != null) && (session.nicknames.containsKey(uri)))
        session.addPendingFriend(uri);
    }
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 15);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createDeleteChatFriendRequest(localUri, localAddress, record.callId, record.sequence, uri));
    ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DELBUDY_CHA"), (byte)1, 2000);
  }
  
  public final void deleteBuddyByMobile(String uri)
  {
    Vector vector = ConversationPanel.getInstance().conversations;
    if (ConversationPanel.getInstance().hiddenConversations != null)
    {
      vector = new Vector(ConversationPanel.getInstance().conversations.size());
      Enumeration elements = ConversationPanel.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = ConversationPanel.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    
    for (int i = 0; (vector != null) && (i < vector.size()); i++)
    {
      ChatSession session = (ChatSession)vector.elementAt(i);
      if ((session.nicknames != null) && (session.nicknames.containsKey(uri)))
        session.addPendingFriend(uri);
    }
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 16);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createDeleteMobileBuddyRequest(localUri, localAddress, record.callId, record.sequence, uri));
    ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DELBUDY_MOB"), (byte)1, 2000);
  }
  
  public final void requestBuddyInfo(String s)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 13);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createInviteMobileUserRequest(localUri, localAddress, record.callId, record.sequence, s, ""));
  }
  
  public final void updateContactNames(Vector contacts)
  {
    String[] userIds = new String[contacts.size()];
    // lastContact ends up holding only the last contact's id and nickname. An empty vector leaves
    // it unchanged but still sends an empty array.
    for (int j = 0; (contacts != null) && (j < contacts.size()); j++)
    {
      Contact contact = (Contact)contacts.elementAt(j);
      userIds[j] = contact.userId;
      this.lastContact[0] = contact.userId;
      this.lastContact[1] = contact.nickname;
    }
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 21);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createAddToBlacklistRequest(localUri, localAddress, record.callId, record.sequence, userIds));
  }
  
  public final void requestContactDetail(String userId)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 23);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createRemoveFromBlacklistRequest(localUri, localAddress, record.callId, record.sequence, userId));
  }
  
  public final void setBuddyAlias(String userId, String value)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 31);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createSetBuddyInfoRequest(localUri, localAddress, record.callId, record.sequence, userId, value));
  }
  
  public final void setBuddyLocalName(String userId, String value)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 32);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createSetMobileBuddyInfoRequest(localUri, localAddress, record.callId, record.sequence, userId, value));
  }

  public final void sendMessageToBuddy(String userId, String text)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "M", 41);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createMessageWithHistoryRequest(localUri, localAddress, userId, record.callId, record.sequence, text));
  }
  
  public final void sendMatchFriends(byte pageSize, String nickName, String startAge, String endAge, String gender, boolean flag)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 30);
    String str = null;
    if (flag)
      str = "0";
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createMatchFriendsRequest(localUri, localAddress, this.callId, record.sequence, pageSize, nickName, startAge, endAge, gender, str));
  }
  
  public final void addPendingBuddies(Vector userIds)
  {
    for (int i = 0; i < userIds.size(); i++)
    {
      this.callId += 1L;
      InviteMessage invite = new InviteMessage(this.callId, 1, "I", 33);
      invite.userId = (String)userIds.elementAt(i);
      this.pendingRequests.addElement(invite);
      // One invite and callId per user, but every request carries the whole list.
      MessageSender.getInstance().send(SipRequestBuilder.createInviteVoiceSessionRequest(localUri, localAddress, invite.userId, this.callId, invite.sequence, userIds));
    }
  }
  
  public final void sendBatchMessage(Vector userIds, String content)
  {
    this.callId += 1L;
    // No record is queued, so no response to this request is matched. The retry count is fixed at
    // 1.
    MessageSender.getInstance().send(SipRequestBuilder.createStartVoiceChatRequest(localUri, localAddress, this.callId, 1, content, userIds));
  }
  
  public final void cancelPendingBuddy(String userId)
  {
    RecordBase record = null;
    int i;
    // Linear search for the first invite (type 33) to this user. The loop leaves record at the
    // last element it read, so reaching the end must reset it to null.
    for (i = 0; (i < this.pendingRequests.size()) && ((record = (RecordBase)this.pendingRequests.elementAt(i)).msgType != 33 || !((InviteMessage)record).userId.equals(userId)); i++);
    if (i == this.pendingRequests.size())
      record = null;
    if (record != null)
    {
      // The cast holds because type 33 records are only created as InviteMessage in
      // addPendingBuddies. The record stays pending, re-marked "C".
      MessageSender.getInstance().send(SipRequestBuilder.createCancelRequest(localUri, localAddress, ((InviteMessage)record).userId, record.callId, record.sequence));
      record.method = "C";
    }
  }
  
  private void declinePending(long requestId)
  {
    RecordBase record = null;
    int i;
    // Matches on both requestId and type 33. The record stays pending, re-marked "B".
    for (i = 0; (i < this.pendingRequests.size()) && ((record = (RecordBase)this.pendingRequests.elementAt(i)).callId != requestId || record.msgType != 33); i++);
    if (i == this.pendingRequests.size())
      record = null;
    if (record != null)
    {
      MessageSender.getInstance().send(SipRequestBuilder.createByeRequest(localUri, localAddress, ((InviteMessage)record).userId, record.callId, record.sequence));
      record.method = "B";
    }
  }
  
  public final void endIvrSession(long sessionId, int sequence, String userId, boolean success)
  {
    if (success)
    {
      MessageSender.getInstance().send(SipResponseFactory.buildOkWithIvrSdp(userId, sessionId, sequence, MessageSender.localAddress, MessageSender.localPort));
      this.ivrRinging = false;
      // In mode 1 the method returns after the alert, so ivrEnded is not set on that path.
      int mode = ConversationPanel.isFull();
      if (mode == 1)
      {
        ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_IVR_ALERT"), (byte)1);
        return;
      }
    } else {
      MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(userId, sessionId, sequence));
      // On failure the IVR session id returns to 0, so a later cancel for the old id is ignored.
      this.ivrSessionId = 0L;
      this.ivrRinging = false;
      ConversationPanel.getInstance().ivrActive = false;
    }
    this.ivrEnded = true;
  }
  
  private void cancelIvrInvite(String userId, long sessionId, int sequence)
  {
    // A cancel for any other session is ignored and gets no reply. The result is queued and
    // waiters woken before the 200 goes back.
    if (this.ivrSessionId == sessionId)
    {
      this.ivrRinging = false;
      ConversationPanel.getInstance().ivrActive = false;
      this.responses.addElement(new ContactItem(sessionId, sequence, "C", 45, 200, "邀请方已取消了IVR会话邀请"));
      notifyWaiters();
      MessageSender.getInstance().send(SipResponseFactory.buildOkCancel(userId, sessionId, sequence));
    }
  }
  
  public final void sendGroupMessage(String userId, String text)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "M", 43);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createSendSmsRequest(localUri, localAddress, userId, this.callId, record.sequence, text));
  }
  
  private void addPendingObject(Object buddy)
  {
    if (this.pendingBuddies == null)
      this.pendingBuddies = new Vector(3);
    this.pendingBuddies.addElement(buddy);
  }
  
  private void addContactGroup(ContactGroup cGroup)
  {
    if (this.actionQueue == null)
      this.actionQueue = new Vector(3);
    this.actionQueue.addElement(cGroup);
  }
  
  private void addDefaultGroupItem(ContactGroup cGroup)
  {
    // The first item creates the vector and sends the default group name once. Later items only
    // append.
    if (this.defaultGroupItems == null)
    {
      this.defaultGroupItems = new Vector(3);
      sendCreateBuddyList(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.DEFAULT_GROUP_NAME"));
    }
    this.defaultGroupItems.addElement(cGroup);
  }
  
  public final void flushDefaultGroup()
  {
    // Only forwards when items exist.
    if ((this.defaultGroupItems != null) && (this.defaultGroupItems.size() > 0))
    {
      for (int i = 0; i < this.defaultGroupItems.size(); i++)
        this.responses.addElement(this.defaultGroupItems.elementAt(i));
      notifyWaiters();
      this.defaultGroupItems.removeAllElements();
    }
  }
  
  /**
   * Register responses by step: retryCount 1 is the first attempt, 2 the challenged one, anything
   * else a refresh. Codes not listed leave the record pending. idx is a byte, so callers can only
   * address positions 0 to 127.
   */
  private void handleRequestResponse(RecordBase rec, byte idx, SipMessage response)
  {
    if (rec.sequence == 1)
    {
      StatusCode sipc = (StatusCode)response;
      Log.log("((SipcResponseMessage) srm)._statusCode = " + sipc.code, this, (byte)4);

      if (sipc.code == 401)
      {
        // A 401 at step one is the challenge, not a failure: the same requestId is re-sent as step
        // two and the record stays at its index.
        rec.sequence++;
        MessageSender.getInstance().send(SipRequestBuilder.createCmwapRegisterRequest(localUri, localAddress, rec.callId, rec.sequence, clientVersion, "", "2.0.0"));
        this.pendingRequests.setElementAt(rec, idx);
      } else if (sipc.code == 400)
      {
        this.responses.addElement(new ContactItem(rec.callId, rec.sequence, "R", 0, 400, "请求格式错误"));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
        Log.log("400 请求格式错误", this, (byte)4);
      } else if (sipc.code == 404)
      {
        this.responses.addElement(new ContactItem(rec.callId, rec.sequence, "R", 0, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      } else if (sipc.code == 500)
      {
        this.responses.addElement(new ContactItem(rec.callId, rec.sequence, "R", 0, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      }
    } else if (rec.sequence == 2)
    {
      if (((StatusCode)response).code == 200)
      {
        ContactItem item = new ContactItem(rec.callId, rec.sequence, "R", 0, 200, "OK");
        this.responses.addElement(item);

        // The record leaves the pending list before retryCount is raised, so the heartbeat carries
        // step 3 while nothing pending refers to it.
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();

        rec.sequence++;
        int value = ((IntField)response.getHeader("X")).intValue;
        Log.log("超时时间: " + value, this, (byte)4);
        // Heartbeat period is two thirds of the server's "X" value in ms, divided before scaling:
        // X = 100 gives 100 * 2 / 3 = 66, so 66000 ms.
        this.callback = new HeartbeatThread(localUri, localAddress, rec.callId, rec.sequence, 1000 * (value * 2 / 3));
        if (!PrinofenMIDlet.paused)
        {
          sendGetPersonalInfo();
        } else
        {
          sendSetPresence(400, null);
        }
      } else if (((StatusCode)response).code == 400)
      {
        ContactItem item = new ContactItem(rec.callId, rec.sequence, "R", 0, 400, "请求格式错误");
        this.responses.addElement(item);
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      } else if (((StatusCode)response).code == 401)
      {
        Log.log("401\t认证失败，一般情况下意味着密码错误，此时客户端可提示用户重新输入密码", this, (byte)4);
        this.responses.addElement(new ContactItem(rec.callId, rec.sequence, "R", 0, 401, "认证失败"));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      } else if (((StatusCode)response).code == 404)
      {
        this.responses.addElement(new ContactItem(rec.callId, rec.sequence, "R", 0, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
        Log.log("404 用户不存在。一般情况下意味着用户尚未订购此服务或已经退定，此时可提示用户订购服务。", this, (byte)4);
      } else if (((StatusCode)response).code == 500)
      {
        this.responses.addElement(new ContactItem(rec.callId, rec.sequence, "R", 0, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      }
    }
    else
    {
      Log.log("下一次Rg3超时时间: " + ((IntField)response.getHeader("X")).intValue, this, (byte)4);

      // Scaled before dividing, unlike the first heartbeat: X = 100 gives 100000 * 2 / 3 = 66666
      // ms. This branch relies on callback having been created by an earlier 200 at retryCount 2.
      this.callback.heartbeatTimeout = (1000 * ((IntField)response.getHeader("X")).intValue * 2 / 3);
    }
  }
  
  private void handlePersonalInfoResponse(RecordBase req, byte idx, SipMessage response)
  {
    if (((StatusCode)response).code == 200)
    {
      // The shared personalInfo object is reused and stamped with the current counter, not
      // req.callId.
      this.personalInfo.callId = this.callId;
      this.personalInfo.state = 200;
      String body = response.body;
 
      try
      {
        // If parsing throws, the record stays pending and no waiter is notified. On success the
        // next login step, sendGetGlobalPermission, runs only after waiters have seen the result.
        loadPersonalInfo(this.personalInfo, body, false);
        this.pendingRequests.removeElementAt(idx);
        this.responses.addElement(this.personalInfo);
        savePersonalInfo(this.personalInfo);
        notifyWaiters();
        sendGetGlobalPermission();
      } catch (Exception e) {
        Log.log("eventActionSVC_GetPersonalInfo exception = " + e.toString(), this, (byte)1);
      }
    } else if (((StatusCode)response).code == 400)
    {
      this.responses.addElement(new ContactItem(req.callId, req.sequence, "S", 1, 400, "请求格式错误"));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
    else if (((StatusCode)response).code == 404)
    {
      this.responses.addElement(new ContactItem(req.callId, req.sequence, "S", 1, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    } else if (((StatusCode)response).code == 500)
    {
      this.responses.addElement(new ContactItem(req.callId, req.sequence, "S", 1, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
  }
  
  private void handlePermissionResponse(byte idx, SipMessage response)
  {
    if (((StatusCode)response).code == 200)
    {
      String body = response.body;
      try
      {
        // A blank body skips parsing. The record is removed on any 200, even when parsing fails.
        // Other codes leave it pending.
        if (body.trim().length() != 0)
          readPermissionDefaults(body);
      } catch (Exception e) {
        Log.log("eventActionSVC_SetGlobalPermission exception = " + e.toString(), this, (byte)1);
      }
      this.pendingRequests.removeElementAt(idx);
    }
  }
  
  private void handleContactsListResponse(RecordBase req, byte idx, SipMessage response)
  {
    if (((StatusCode)response).code == 200)
    {
      RecordNode node = new RecordNode(req.callId, req.sequence, "S", 2, 200);
      String body = response.body;

      try {
        // An exception here leaves the record pending with no response queued.
        readContactsList(node, body);

        if (node.listChanged)
        {
          short listCount = (short)node.contacts.size();
          
          // Three selection rows sized to the contact count. Only row 1 starts fully selected.
          boolean[][] selection = new boolean[3][listCount];
          
          short m = 0;
          while (m < listCount) {
            selection[1][m] = true;
            m = (short)(m + 1);
          }
          
          StringUtil.sortGroups(node.groups, node.membership, (short)node.contactIds.length);
          StringUtil.sortContacts(node.contactIds, node.contacts, node.membership, selection);
          saveList(node.version, node.groups, node.contacts, node.membership, this.blackList, node.contactIds);

        } else {
          loadSubscriptionNames();
        }

        // Values 0 to 3 set the two ChatSession flags. Any other value leaves them unchanged.
        byte result = readPersonalSet();
        switch (result) {
        case 0:
          ChatSession.soundEnabled = (true);
          ChatSession.vibrateEnabled = (false);
          break;
        case 1:
          ChatSession.soundEnabled = (false);
          ChatSession.vibrateEnabled = (true);
          break;
        case 2:
          ChatSession.soundEnabled = (true);
          ChatSession.vibrateEnabled = (true);
          break;
        case 3:
          ChatSession.soundEnabled = (false);
          ChatSession.vibrateEnabled = (false);
          break;
        }

        this.pendingRequests.removeElementAt(idx);
        this.responses.addElement(node);

        // Items held back by addPendingObject are released after the list node, so waiters see the
        // list first. Nulling the vector lets addPendingObject create a fresh one.
        if (this.pendingBuddies != null) {
          for (byte m = 0; m < this.pendingBuddies.size(); m++) {
            this.responses.addElement(this.pendingBuddies.elementAt(m));
          }
          this.pendingBuddies.removeAllElements();
          this.pendingBuddies = null;
        }

        notifyWaiters();
        this.batchMode = true;
        // GetContactPermission要读联系人树，由界面线程在装好树之后发出（UIDataManager.handleMessage）
      } catch (Exception e) {
        Log.log("eventActionSVC_GetContactsList exception = " + e.toString(), this, (byte)1);
      }
    } else if (((StatusCode)response).code == 400)
    {
      this.responses.addElement(new ContactItem(req.callId, req.sequence, "S", 2, 400, "请求格式错误"));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
    else if (((StatusCode)response).code == 404)
    {
      this.responses.addElement(new ContactItem(req.callId, req.sequence, "S", 2, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    } else if (((StatusCode)response).code == 500)
    {
      this.responses.addElement(new ContactItem(req.callId, req.sequence, "S", 2, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
  }

    /*
     * Handles replies to queued requests. Each handler maps a status code to a response object in
     * responses, removes the matching entry from pendingRequests by index, and wakes waiters. Status
     * codes not tested in a handler leave the request pending.
     */

private void handleSubscribePresenceResponse(RecordBase record, byte id, SipMessage msg)
{
    StatusCode status = (StatusCode)msg;
    Log.log("\u8ba2\u9605\u8054\u7cfb\u4eba\u8bf7\u6c42\u540e\u7684\u8fd4\u56de SUB_Presense code =" + status.code, this, (byte)4);

    if (status.code == 200)
    {
        ContactItem item200 = new ContactItem(record.callId, record.sequence, "SUB", 3, 200, "OK");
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
        if (record.flagged)
        {
            if (!this.closing)
            {
                // The header value must be an IntField, or the cast throws. This is outside the
                // try block, so that exception propagates to the caller.
                this.lastTime = ((IntField)msg.getHeader("X")).intValue;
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
                    this.requestContactsInfo(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById, "mobile-no;nickname;ivr-enabled;device-type;provisioning");
                }
                else
                {
                    // Uses integer math, so the threshold is 95% rounded down. With 200 contacts
                    // the threshold is 190 and state must be at least 191. Once paused is set, the
                    // next initial-subscribe 200 takes the localContactsSynced branch instead.
                    if (this.state > ContactTree.getInstance().userIds.length * 95 / 100)
                    {
                        PrinofenMIDlet.paused = true;
                    }

                    this.sendGetOfflineMessages();
                }
            }
            else if (!localContactsSynced)
            {
                this.subscribeContacts(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById);
            }
        }
    }
    else if (status.code == 400)
    {
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "SUB", 3, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef\uff0c\u4f8b\u5982\uff1auri\u4e0d\u5408\u6cd5"));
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
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "SUB", 3, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
}

private void handleSetPresenceResponse(RecordBase record, byte id, SipMessage msg)
{
    StatusCode code = (StatusCode)msg;

    if (code.code == 200)
    {
        ContactDetail presence = new ContactDetail(record.callId, record.sequence, "S", 19, 200);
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
                this.sendGetContactList();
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
                this.subscribeContacts(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById);
            }
        }
    }
    else if (code.code == 400)
    {
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 19, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (code.code == 404)
    {
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 19, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (code.code == 500)
    {
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 19, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR")));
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
            this.sendSetPresence(400, (String)null);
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
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 4, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (status.code == 404)
    {
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 4, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(id);
        this.notifyWaiters();
    }
    else if (status.code == 500)
    {
        this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 4, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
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
			if (ContactTree.getInstance().userIds != null) {
				requestContactsInfo(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById, "mobile-no;nickname;ivr-enabled;provisioning");
				Enumeration blackListUris = this.blackList.keys();
				while (blackListUris.hasMoreElements()) {
					String backListUri = (String) blackListUris.nextElement();
					Log.log("!!!!_htBlackList.get(backListUri) = " + backListUri, this, (byte) 4);
					// Each blacklisted URI gets its nickname alias set with a null value, once per
					// key in blackList.
					sendGetContactsInfo(backListUri, "nickname", (String) null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Removed even if the try block threw. There is no 404 branch, so a 404 leaves this
		// request pending with no waiter woken.
		this.pendingRequests.removeElementAt(id);
	} else if (status.code == 400) {
		this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 4,
				400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
		this.pendingRequests.removeElementAt(id);
		this.notifyWaiters();
	} else if (status.code == 500) {
		this.responses
				.addElement(new ContactItem(record.callId, record.sequence, "S", 4, 500,
						PrinofenMIDlet.instance.textResource
								.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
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
            ContactItem item200 = new ContactItem(record.callId, 1, "S", 5, 200, "OK");
            this.pendingRequests.removeElementAt(id);
            this.responses.addElement(item200);
        }
        else if (status.code == 400)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 5, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 5, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 5, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR")));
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
            ItemListNode contactsNode = new ItemListNode(record.callId, 1, "S", 6, 200);
            String body = msg.body;

            try
            {
                this.parseContactInfo(record, contactsNode, body);

                // Only requests flagged subscribeOnContactsInfo, and only before contactsSynced is
                // true, trigger the unsubscribe pass. It runs before this response is queued.
                if (record.flagged && !contactsSynced)
                {
                    this.requestLocalContactsInfo(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById);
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
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 6, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 6, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 6, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleGetLocalContactsInfoResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            HeaderTable localContacts = new HeaderTable(record.callId, 1, "S", 47, 200);
            String body = msg.body;

            try
            {
                this.parseContactNames(localContacts, body);

                // Only flagged requests, and only while localContactsSynced is false, start the
                // contact subscription. It runs before this reply is queued.
                if (record.flagged && !localContactsSynced)
                {
                    this.subscribeContacts(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById);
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
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 47, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 47, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 47, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleCreateBuddyListResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            GroupInfo groups = new GroupInfo(record.callId, 1, "S", 7, 200);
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
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 7, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 7, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 520)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 7, 520, "\u8d85\u8fc7\u6700\u5927\u597d\u53cb\u7ec4\u6570"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleSetBuddyListInfoResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            GroupInfo groups = new GroupInfo(record.callId, 1, "S", 8, 200);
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
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 8, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 8, 404, "\u597d\u53cb\u7ec4\u4e0d\u5b58\u5728"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 8, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleDeleteBuddyListResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            GroupInfo groups = new GroupInfo(record.callId, 1, "S", 9, 200);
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
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 9, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 9, 404, "\u597d\u53cb\u7ec4\u4e0d\u5b58\u5728"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 461)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 9, 461, "\u8be5\u597d\u53cb\u7ec4\u4e0d\u4e3a\u7a7a"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 9, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

private void handleContactRequestResponse(RecordBase record, byte id, SipMessage msg)
{
        StatusCode status = (StatusCode)msg;

        if (status.code == 200)
        {
            ContactDetail detail = new ContactDetail(record.callId, record.sequence, "S", 11, 200);
            String body = msg.body;

            try
            {
                this.parseBuddies(detail, body);

                // Only result 1 completes the request. Any other parsed result leaves it in
                // pendingRequests with no response and no notification.
                if (detail.count == 1)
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
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 11, 400, "\u8bf7\u6c42\u683c\u5f0f\u9519\u8bef"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 404)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 11, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 500)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 11, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 520)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 11, 520, "\u8d85\u8fc7\u6700\u5927\u597d\u53cb\u6570\u91cf"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
        else if (status.code == 522)
        {
            this.responses.addElement(new ContactItem(record.callId, record.sequence, "S", 11, 522, "\u5bf9\u65b9\u672a\u5f00\u901aIIC\u670d\u52a1"));
            this.pendingRequests.removeElementAt(id);
            this.notifyWaiters();
        }
}

    /*
     * The per-request handlers below follow one pattern. Each matches the response status and builds a
     * result from the request's sender and receiver, "S" and the handler's own event type. It then
     * queues that result in responses, removes the request from pendingRequests by index, and calls
     * notifyWaiters. A status a handler does not list leaves the request pending with nothing queued.
     */

    /**
     * 执行添加好友请求
     */
    private void handleAddBuddyResult(RecordBase request, byte index, SipMessage response) {
        // The response must be a StatusCode, because each branch casts it and any other Message
        // throws ClassCastException before a branch is chosen. The index is a byte, so only
        // positions 0 to 127 of pendingRequests can be reached.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 12, 200);
            String body = response.body;
            try {
                // Parsing runs before removal. If it throws, the request stays in pendingRequests,
                // nothing is queued, notifyWaiters is not called and the alert is skipped; only
                // the log line records it.
                parseBuddyRelations(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
                ViewManager.showAlert(
                        PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ADDBUDY"),
                        (byte) 1, 2 * 1000);
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_AddBuddy exception = " + ex.toString(),
                        this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    12, 400,
                    "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    12, 404,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(
                    request.callId,
                    request.sequence,
                    "S",
                    12,
                    500,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 520) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    12, 520,
                    PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MAX_BUDDY"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 521) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    12, 521,
                    PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUDDY_EXIST"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 522) {
            // The 522 path requires an ExtendedHeader at this index, because anything else throws
            // ClassCastException here. It must be read before the removeElementAt below, since
            // removing first would shift the vector and return the next request or go out of
            // range.
            ExtendedHeader requestedBuddy = (ExtendedHeader) this.pendingRequests.elementAt(index);
            // 地址为 tel: 号码时改走另一条请求，否则提示好友已存在
            boolean isDirectory = (requestedBuddy.uri.indexOf("tel:")) >= 0;
            // Only the first match of "tel:" anywhere in uri is checked, so the text does
            // not have to start with it.
            if (isDirectory) {
                sendAddMobileBuddy(
                        requestedBuddy.uri,
                        (requestedBuddy.buddyLists),
                        requestedBuddy.desc);
            } else {
                ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                        12, 522,
                        PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUDDY_EXIST"));
                responses.addElement(result);
                notifyWaiters();
            }
            // Removal sits after both paths, so the tel: path drops the request without queuing a
            // result or calling notifyWaiters, while the other path queues and notifies before
            // removing.
            pendingRequests.removeElementAt(index);
        }
    }
/**
* 执行添加手机好友请求
*/
private void handleAddMobileBuddyResult(RecordBase request, byte index, SipMessage response) {
        // This handler lists no 404 branch, so a 404 leaves the request pending with no result.
        if (((StatusCode) response).code == 200) {
            // Unlike handleAddBuddyResult, the alert is shown before parsing, so it appears even
            // when parsing then fails and the request stays pending.
            ViewManager.showAlert(
                    PrinofenMIDlet.instance.textResource
                            .getString("ALERT_TEXT.UI_ADDBUDY"), (byte) 1,
                    2 * 1000);
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 26, 200);
            String body = response.body;
            try {
                // A parse failure here leaves the request pending after the success alert has
                // already been shown.
                parseMobileBuddies(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_AddMobileBuddy exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 26,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 26,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 520) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 26, 520,
                    PrinofenMIDlet.instance.textResource
                            .getString("ALERT_TEXT.UI_MAX_BUDDY"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 521) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 26, 521,
                    PrinofenMIDlet.instance.textResource
                            .getString("ALERT_TEXT.UI_BUDDY_EXIST"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * 执行邀请手机用户
     */
    private void handleInviteMobileUserResult(RecordBase request, byte index, SipMessage response) {
        // Type 13 handles 460 separately from 400 and 500. It has no 404 branch, so a 404 leaves
        // the request pending.
        if (((StatusCode) response).code == 200) {
            Record mobileFilterList = new Record(request.callId, request.sequence,
                    "S", 13, 200);
            String body = response.body;
            try {
                // The success result for type 13 is a Record, not a ContactDetail. It is
                // queued only if parsing succeeds.
                parseContactUris(mobileFilterList, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(mobileFilterList);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_InviteMobileUser exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 13,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 460) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 13, 460,
                    "对方已经开通了服务");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 13,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
}

    /**
     * 执行删除好友请求
     */
    private void handleDeleteBuddyResult(RecordBase request, byte index, SipMessage response) {
        // A status other than 200, 400, 404 or 500 leaves the type 14 request pending.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 14, 200);
            String body = response.body;
            try {
                parseBuddyUris(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_DeleteBuddy exception = "
                                + ex.toString(), this, (byte) 1);
            }

        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 14,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 14,
                    404, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 14,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行删除乐聊成员
     */
    private void handleDeleteChatFriendResult(RecordBase request, byte index, SipMessage response) {
        // A status other than 200, 400, 404 or 500 leaves the type 15 request pending.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 15, 200);
            String body = response.body;
            try {
                parseChatFriends(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_DeleteChatFriend exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 15,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 15,
                    404, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 15,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * 执行删除手机好友
     */
    private void handleDeleteMobileBuddyResult(RecordBase request, byte index, SipMessage response) {
        // A status other than 200, 400, 404 or 500 leaves the type 16 request pending.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 16, 200);
            String body = response.body;
            try {
                parseMobileBuddyUris(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_DeleteMobileBuddy exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 16,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 16,
                    404, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 16,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行更新个人信息
     */
    private void handleSetPersonalInfoResult(RecordBase request, byte index, SipMessage response) {
        if (((StatusCode) response).code == 200) {
            // The shared personalInfo instance is used as the result rather than a new object. It
            // is stamped with this.callId, not a value taken from the request, and that same
            // reference is queued and saved. Later changes to personalInfo therefore also show
            // through the queued entry.
            this.personalInfo.callId = this.callId;
            this.personalInfo.msgType = 18;
            this.personalInfo.state = 200;
            String body = response.body;
            try {
                loadPersonalInfo(this.personalInfo, body, true);
                pendingRequests.removeElementAt(index);
                responses.addElement(this.personalInfo);
                // savePersonalInfo is reached only after parsing succeeded and the entry was
                // queued. If parsing fails, neither saving nor removal happens.
                savePersonalInfo(this.personalInfo);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_SetPersonalInfo exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    18, 400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    18, 404,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    18, 500,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * 执行设置名单列表
     */
    private void handleSetBuddyListsResult(RecordBase request, byte index, SipMessage response) {
        // The 404 reply for type 20 carries a fixed message about client and server data
        // differing, not a resource text.
        if (((StatusCode) response).code == 200) {
            ContactEntry result = new ContactEntry(request.callId, request.sequence,
                    "S", 20, 200);
            String body = response.body;
            try {
                // The success result for type 20 is a ContactEntry. Parsing must succeed before
                // the request is removed.
                parseBuddyEntries(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_SetBuddyLists exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 20,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 20,
                    404, "指定的好友或好友组不存在。一般情况下这是由于客户端和服务器端数据不一致导致的，"
                            + "此时建议客户端重新刷新联系人列表信息。");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 20,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行加入黑名单
     */
    private void handleAddToBlacklistResult(RecordBase request, byte index, SipMessage response) {
        // Type 21 also handles 520, which type 23 below does not.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 21, 200);
            String body = response.body;
            try {
                // Types 21 and 23 use the same parser on their success bodies and differ only in
                // the event type stamped on the result.
                parseBlacklist(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_AddToBlacklist exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 21,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 21,
                    404, "指定的好友或好友组不存在。一般情况下这是由于客户端和服务器端数据不一致导致的，"
                            + "此时建议客户端重新刷新联系人列表信息。");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 21,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 520) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S",
                    21, 520, "超过最大好友数量");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行移除黑名单
     */
    private void handleRemoveFromBlacklistResult(RecordBase request, byte index, SipMessage response) {
        // Type 23 has no 404 branch, so a 404 leaves the request pending.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 23, 200);
            String body = response.body;
            try {
                parseBlacklist(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "eventActionSVC_RemoveFromBlacklist exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 23,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 23,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 处理类型 22 的服务响应
     */
    private void handleGetOfflineMessagesResult(RecordBase request, byte index, SipMessage response) {
        if (((StatusCode) response).code == 200) {
            // Success removes the request silently, with no result queued and no notifyWaiters
            // call. Only the 400 and 500 outcomes produce a queued entry for type 22.
            pendingRequests.removeElementAt(index);
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 22,
                    400, "请求格式错误.");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 22,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
}
/**
* 处理类型 24 的服务响应，400 与 404 不做处理
*/
private void handleUnsubscribePresenceResult(RecordBase request, byte index, SipMessage response) {
        if (((StatusCode) response).code == 200) {
            // As with type 22, success removes the request without queuing a result or calling
            // notifyWaiters.
            pendingRequests.removeElementAt(index);
        } else if (((StatusCode) response).code == 400) {

        } else if (((StatusCode) response).code == 404) {

        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 24,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行注销
     */
    private void handleLogoutResult(RecordBase request, byte index, SipMessage response) {
        if (((StatusCode) response).code == 200) {
            // The flag is set only on a 200 reply; 400 and 500 leave it unchanged.
            StatusCode.IIC_LOGOUT_PENDING = true;
            // Even success is reported as a ContactItem carrying status 200 and the logout text,
            // so the result type alone does not mean failure here.
            ContactItem result = new ContactItem(
                    request.callId,
                    request.sequence,
                    "S",
                    27,
                    200,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.INSIDE_IIC_LOGOUT"));
            // On success the request is removed before the result is queued, while the other
            // branches queue first. In every handled case both steps finish before the single
            // notifyWaiters below.
            pendingRequests.removeElementAt(index);
            responses.addElement(result);
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 27,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 27,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
        } else {
            // Unlisted statuses return early, which skips notifyWaiters and leaves the request
            // pending.
            return;
        }
        notifyWaiters();
    }

    /**
     * 执行订阅服务
     */
    private void handleSubscribeServiceResult(RecordBase request, byte index, SipMessage response) {
        // A status other than 200, 400, 404, 409 or 500 leaves the type 28 request pending.
        if (((StatusCode) response).code == 200) {
            ContactDetail result = new ContactDetail(request.callId, request.sequence,
                    "S", 28, 200);
            String body = response.body;
            try {
                // If parsing fails, the request stays pending and nothing is queued for type 28.
                parseServices(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Log.log(
                        "evetnActionSVC_SubscribeService exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).code == 400) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 28,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 404) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 28,
                    404, "希望订购的服务不存在");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();

        } else if (((StatusCode) response).code == 409) {
            // A 409 is reported separately from a 404, so an already subscribed service and a
            // missing one produce distinct results.
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 28, 409,
                    "Service is already subscribed");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).code == 500) {
            ContactItem result = new ContactItem(request.callId, request.sequence, "S", 28,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * Request type 29. On 200 the body is parsed before anything else. If parsing throws, the
     * exception is only logged, the request stays pending and no waiter is woken. 400, 404 and 500
     * queue an error item and drop the request, and any other code leaves it pending.
     */
    private void onUnsubscribeServiceResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 退订成功，解析返回内容
            ContactDetail detail = new ContactDetail(request.callId, request.sequence, "S", 29, 200);
            String body = message.body;
            try {
                parseServices(detail, body);
                pendingRequests.removeElementAt(index);
                // The result is queued before notifyWaiters, so a woken waiter finds it.
                responses.addElement(detail);
                notifyWaiters();
            } catch (Exception e) {
                Log.log(new StringBuffer().append("eventActionSVC_UnsubscribeService exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 29, 400, "请求格式错误");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 404) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 29, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 29, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * Unlike the other handlers, this one removes the request for every status code, including 200
     * and codes it does not list. Only 404 and 520 produce a result.
     */
    private void onOfflineMessageResponse(RecordBase request, byte index, SipMessage message) {
        // 查看响应码
        int code = ((StatusCode)message).code;
        if (code == 200) {
            // 操作成功,什么也不做
        } else if (code == 404 || code == 520) {
            InviteMessage invite = new InviteMessage(request.callId, request.sequence, request.method, 906);
            invite.statusCode = InviteMessage.KIND_REPLY;
            invite.userId = ((TargetHeader)message.getHeader("T")).value;
            // The body is stored first but always replaced below, since only 404 and 520 reach
            // this branch.
            invite.remark = message.body;
            // The type change is made on the pending request object, which is removed further down
            // in any case.
            request.msgType = 906;
            if (code == 404) {
                invite.remark = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR");
            } else if (code == 520) {
                invite.remark = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MESSAGE_REACH_lIMIT");
            }
            responses.addElement(invite.copy());
            notifyWaiters();
        }
        pendingRequests.removeElementAt(index);
    }

    /**
     * Type 30, handled the same way as type 29. A parse failure on 200 or an unlisted code leaves
     * the request pending.
     */
    private void onMatchFriendsResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 命令成功，解析返回内容
            ItemVectorNode listNode = new ItemVectorNode(request.callId, request.sequence, "S", 30, 200);
            String body = message.body;
            try {
                parseFriends(listNode, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(listNode);
                notifyWaiters();
            } catch (Exception e) {
                Log.log(new StringBuffer().append("eventActionSVC_MatchFriends exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 30, 400, "查询所需返回的细节描述不符合规范");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 403) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 30, 403, "速配交友服务已暂停");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 30, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * Type 31, handled the same way as type 29. A parse failure on 200 or an unlisted code leaves
     * the request pending.
     */
    private void onSetBuddyInfoResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 命令成功
            ItemListNode listNode = new ItemListNode(request.callId, request.sequence, "S", 31, 200);
            String body = message.body;
            try {
                parseBuddy(listNode, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(listNode);
                notifyWaiters();
            } catch (Exception e) {
                Log.log(new StringBuffer().append("eventActionSVC_SetBuddyInfo exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 31, 400, "请求格式错误");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 404) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 31, 404, "指定的好友不存在");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 31, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * Type 32, handled the same way as type 29. A parse failure on 200 or an unlisted code leaves
     * the request pending.
     */
    private void onSetMobileBuddyInfoResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            ItemListNode listNode = new ItemListNode(request.callId, request.sequence, "S", 32, 200);
            String body = message.body;
            try {
                parseMobileBuddy(listNode, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(listNode);
                notifyWaiters();
            } catch (Exception e) {
                Log.log(new StringBuffer().append("eventActionSVC_SetMobileBuddyInfo exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 32, 400, "请求格式错误");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 404) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 32, 404, "指定的好友不存在");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequence, "S", 32, 500, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * For 200, a copy is queued with responseCode 200, then a C (cancel) request is sent for the
     * invite and it is removed. For 504 and 603, the request itself is queued with responseCode 504
     * and removed, with no C request. Any other code of 400 or more sets responseCode 487 but
     * queues nothing and wakes no one, then sends the C request and removes. Other codes below 400
     * return early and leave the request pending, so a later response with the same call id can
     * still match it.
     */
    private void onInviteResponse(RecordBase request, byte index, SipMessage message) {
        InviteMessage invite;
        int code = ((StatusCode)message).code;
        if (code == 200) {
            // 发出请求成功
            invite = ((InviteMessage)request).copy();
            invite.state = 200;
            responses.addElement(invite);
            notifyWaiters();
        } else if (code == 504 || code == 603) { // 对方拒绝
            System.out.println("对方拒绝!");
            // Here the queued object is the pending request itself, not a copy as in the 200 case.
            invite = (InviteMessage)request;
            invite.state = 504;
            responses.addElement(invite);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
            return;
        } else if (code >= 400) {
            // 请求出错
            invite = (InviteMessage)request;
            invite.state = 487;
        } else {
            return;
        }
        // The C request uses the invite's own user, call id and sequence id, and is sent before the
        // request is removed.
        MessageSender.getInstance().send(SipRequestBuilder.createCancelRequest(localUri, localAddress, invite.userId, invite.callId, invite.sequence));
        pendingRequests.removeElementAt(index);
    }

    /**
     * declinePending runs for every status code. Only 200 removes the request; any other code
     * leaves it pending and queues nothing.
     */
    private void onVoiceChatResponse(RecordBase request, byte index, SipMessage message) {
        declinePending(request.callId);
        if (((StatusCode)message).code == 200) {
            Log.log(new StringBuffer().append("开如语音聊天请求后的成功返回  srm._body == ").append(message.body).toString(), this, (byte)4);
            pendingRequests.removeElementAt(index);
        }
    }

    /**
     * This takes no index and never removes the request, so the entry stays in pendingRequests
     * even after a 200. Other codes are ignored.
     */
    private void onContactAcceptedResponse(RecordBase request, SipMessage message) {
        InviteMessage invite = (InviteMessage)request;
        if (((StatusCode)message).code == 200) {
            ContactDetail detail = new ContactDetail(invite.callId, invite.sequence, "C", 35, 200);
            detail.uri = invite.userId;
            responses.addElement(detail);
            notifyWaiters();
        }
    }

    /**
     * Type 25. Only 200 is handled. Any other code, or a parse failure, leaves the request pending
     * and wakes no one.
     */
    private void onAddChatFriendResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 添加成功，解析返回内容
            ContactDetail detail = new ContactDetail(request.callId, request.sequence, "S", 25, 200);
            String body = message.body;
            try {
                parseChatFriend(detail, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(detail);
                notifyWaiters();
            } catch (Exception e) {
                Log.log(new StringBuffer().append("eventActionSVC_AddChatFriend exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        }
    }

    /**
     * Type 43. Success here is 280, not 200. Every listed code removes the request and wakes
     * waiters, while an unlisted code returns early and leaves it pending.
     */
    private void onSendSmsResponse(RecordBase request, byte index, SipMessage message) {
        ContactItem result;
        if (((StatusCode)message).code == 280) {
            // 发送成功
            result = new ContactItem(request.callId, request.sequence, "M", 43, 280, "发送到短信成功");
            responses.addElement(result);
        } else if (((StatusCode)message).code == 401) {
            // 发送失败,没有对方权限
            result = new ContactItem(request.callId, request.sequence, "M", 43, 401, "没有给对方发送短信的授权");
            responses.addElement(result);
        } else if (((StatusCode)message).code == 404) {
            result = new ContactItem(request.callId, request.sequence, "M", 43, 404, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
        } else if (((StatusCode)message).code == 405) {
            result = new ContactItem(request.callId, request.sequence, "M", 43, 405, "目的用户不接受");
            responses.addElement(result);
        } else if (((StatusCode)message).code == 486) {
            // A 486 needs a non-null body, or indexOf throws. Any 486 body without
            // "sms-daily-limit" is reported as MONTH, including an empty one.
            if (message.body.indexOf("sms-daily-limit") != -1) {
                result = new ContactItem(request.callId, request.sequence, "M", 43, 486, "DAY");
                responses.addElement(result);
            } else {
                result = new ContactItem(request.callId, request.sequence, "M", 43, 486, "MONTH");
                responses.addElement(result);
            }
        } else if (((StatusCode)message).code == 500) {
            // A 500 queues no result but still removes the request and wakes waiters. An open
            // conversation with the target mobile is marked inactive instead.
            ConversationPanel.getInstance();
            String mobile = ((TargetHeader)message.getHeader("T")).value;
            ChatSession chat = ConversationPanel.findConversation(mobile);
            if (chat != null) {
                Log.log("检查到有删除手机好友的会话，设置会话为不可用", this, (byte)3);
                chat.addMessage(null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_CHAT_DELETE_MOBILEBUDDY2"), true);
                chat.setActive(false);
            }
        } else {
            return;
        }
        pendingRequests.removeElementAt(index);
        notifyWaiters();
    }

    /**
     * Event names are compared case-insensitively. Events other than contact, presence, group and
     * registration are dropped without a trace. Parse errors are printed or swallowed and never
     * reach the caller.
     */
    private void onNotification(PendingMessage notification) {
        String event = ((NotifyHeader)notification.getHeader("N")).value;
        if (event.toLowerCase().equals("contact")) {
            String body = notification.body;
            try {
                parseEvents(notification, body);
                return;
            } catch (Exception err) {
                err.printStackTrace();
                return;
            }
        }

        if (event.toLowerCase().equals("presence")) {
            // The group takes the notification's own call id and sequence number, since no pending
            // request is involved.
            long callId = ((LongField)notification.getHeader("I")).longValue;
            int seqId = ((CSeqHeader)notification.getHeader("Q")).seqNumber;
            ItemGroup group = new ItemGroup(callId, seqId, "BN", 17);
            String body = notification.body;
            try {
                Log.log(new StringBuffer().append("获得订阅信息异步:callId = ").append(callId).toString(), this, (byte)4);
                readPresenceEvent(group, body);
                // In batch mode the presence group is queued and waiters are woken at once.
                // Otherwise it goes through addPendingObject.
                if (batchMode) {
                    responses.addElement(group);
                    notifyWaiters();
                    return;
                } else {
                    addPendingObject(group);
                    return;
                }
            } catch (Exception err) {
                err.printStackTrace();
                return;
            }
        }

        if (event.toLowerCase().equals("group")) {
            try {
                onMessageResponse(notification);
            } catch (Exception e) {
            }
            return;
        }

        if (event.toLowerCase().equals("registration")) {
            handleStatusReply(notification);
            return;
        }
    }

    /**
     * Synchronized, so every handler and every change to both vectors runs under this object's
     * lock. A received StatusCode is matched to a pending request by call id. An internal
     * StatusCode is a stack event. A received PendingMessage is routed by method, and anything
     * else (an internal one: a timed-out request) goes to handleFailure.
     */
    public final synchronized void onResponse(SipMessage message) throws Exception {
        // Internal messages come from inside the client and are logged whole.
        // Others are logged by call id and CSeq only.
        StringBuffer sb = new StringBuffer().append(message.internal ? new StringBuffer().append("LOGIC收到内部消息=").append(message.toString()) :
                new StringBuffer().append("^^^^^LOGIC收到消息:CAllID = ").append(((LongField)message.getHeader("I")).longValue).append("  CSEQID = ").append(((CSeqHeader)message.getHeader("Q")).seqNumber));
        Log.log(sb.toString(), this, (byte)4);
        if (message instanceof StatusCode) {
            if (!((StatusCode)message).internal) {
                String method = ((CSeqHeader)message.getHeader("Q")).method;
                // The handlers receive outgoing_count as the index of their request, and they
                // remove at that same index. This holds only because nothing else changes
                // pendingRequests while onResponse holds the lock. Indices are bytes, so this
                // assumes fewer than 128 pending requests.
                byte incoming_count = 0;
                byte outgoing_count = incoming_count;
                // The scan goes by position. The first request with a matching call id decides the
                // outcome, and the scan stops there whether or not any branch handled it.
                while (outgoing_count < pendingRequests.size()) {
                    RecordBase request = (RecordBase)pendingRequests.elementAt(outgoing_count);
                    if (((LongField)message.getHeader("I")).longValue == request.callId) {
                        if (request.msgType == 0) {
                            handleRequestResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 1) {
                            handlePersonalInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 37) {
                            handlePermissionResponse(outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 2) {
                            handleContactsListResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 3) {
                            handleSubscribePresenceResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 19) {
                            handleSetPresenceResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 4) {
                            handleGetGlobalPermissionResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 44) {
                            handleGetPersonalInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 5) {
                            handleSimpleResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 6) {
                            handleGetContactsInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 47) {
                            handleGetLocalContactsInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 7) {
                            handleCreateBuddyListResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 8) {
                            handleSetBuddyListInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 9) {
                            handleDeleteBuddyListResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 11) {
                            handleContactRequestResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 12) {
                            handleAddBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 26) {
                            handleAddMobileBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 13) {
                            handleInviteMobileUserResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 14) {
                            handleDeleteBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 15) {
                            handleDeleteChatFriendResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 16) {
                            handleDeleteMobileBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 18) {
                            handleSetPersonalInfoResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 20) {
                            handleSetBuddyListsResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 21) {
                            handleAddToBlacklistResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 23) {
                            handleRemoveFromBlacklistResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 22) {
                            handleGetOfflineMessagesResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 24) {
                            handleUnsubscribePresenceResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 27) {
                            handleLogoutResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 28) {
                            handleSubscribeServiceResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 29) {
                            onUnsubscribeServiceResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 41) {
                            onOfflineMessageResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 30) {
                            onMatchFriendsResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 31) {
                            onSetBuddyInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 32) {
                            onSetMobileBuddyInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (method.equals("I") && request.msgType == 33) {
                            onInviteResponse(request, outgoing_count, message);
                            return;
                        }
                        if (method.equals("C") && request.msgType == 33) {
                            onContactAcceptedResponse(request, message);
                            return;
                        }
                        if (method.equals("B") && request.msgType == 33) {
                            return;
                        }
                        if (request.msgType == 34) {
                            onVoiceChatResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.msgType == 25) {
                            onAddChatFriendResponse(request, outgoing_count, message);
                            return;
                        }
                        // The 9xx handlers take no index, so nothing at this level removes their
                        // request.
                        if (request.msgType == 900) {
                            onInviteResponse((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        if (request.msgType == 904) {
                            markStatus((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        if (request.msgType == 907) {
                            onCancelResponse((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        if (request.msgType == 911) {
                            onCloseResponse((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        // Errors from the temporary-group handler are logged and swallowed, so
                        // they never propagate out of onResponse.
                        if (request.msgType == 913) {
                            try {
                                onGroupResponse((StatusCode)message, (InviteMessage)request);
                            } catch (Exception e) {
                                String temp = new StringBuffer().append("处理群组会话：创建临时组(SVC_RSP_CreateTemporaryGroup)错误").append(e.getMessage()).toString();
                                Log.log(temp, this, (byte)1);
                            }
                            return;
                        }
                        if (request.msgType == 43) {
                            onSendSmsResponse(request, outgoing_count, message);
                            return;
                        }
                        // A matched request of an unlisted type stays in pendingRequests, and the
                        // message is dropped.
                        return;
                    }
                    // This is logged once for each non-matching entry passed before a match, not
                    // only when no entry matches.
                    Log.log("返回的消息在发送缓存中没有找到对应的CALLID", this, (byte)4);
                    outgoing_count++;
                }
                return;
            }
            if (((StatusCode)message).code == StatusCode.CONNECT_ERROR) {
                // Stack events carry call id -10000 and type -2, which ties them to no pending
                // request. The third argument names the event for consumers.
                ContactItem item = new ContactItem(-10000L, 1, "CONNECT_ERROR", -2, StatusCode.CONNECT_ERROR, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_STACK_CONNECT_ERROR"));
                responses.addElement(item);
                notifyWaiters();
            } else if (((StatusCode)message).code == StatusCode.NO_GPRS) {
                Log.log(new StringBuffer().append("========= 收到连接关闭信息，原因： ").append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_STACK_NOGPS")).append(" ==========").toString(), this, (byte)4);
                ContactItem connectionClosedResponse = new ContactItem(-10000L, 1, "NOGPS", -2, StatusCode.NO_GPRS, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_STACK_NOGPS"));
                responses.addElement(connectionClosedResponse);
                notifyWaiters();
            } else if (((StatusCode)message).code == StatusCode.CONNECT_CLOSE) {
                ContactItem connectionClosedResponse = new ContactItem(-10000L, 1, "CONNECT_CLOSE", -2, StatusCode.CONNECT_CLOSE, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_STACK_CONNECT_CLOSE"));
                responses.addElement(connectionClosedResponse);
                notifyWaiters();
            } else if (((StatusCode)message).code == StatusCode.SIPC_LOGOUT) {
            } else if (((StatusCode)message).code == StatusCode.IIC_LOGOUT) {
                ContactItem connectionClosedResponse = new ContactItem(-10000L, 1, "IIC_LOGOUT", -2, StatusCode.IIC_LOGOUT, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_IIC_LOGOUT"));
                responses.addElement(connectionClosedResponse);
                notifyWaiters();
            } else {
                // Other internal status codes are only scanned against pending requests. Nothing is
                // queued, removed or dispatched here.
                long callId = ((LongField)message.getHeader("I")).longValue;
                message.getHeader("Q");
                String method = ((CSeqHeader)message.getHeader("Q")).method;
                byte i = 0;
                while (i < pendingRequests.size()) {
                    RecordBase request = (RecordBase)pendingRequests.elementAt(i);
                    if (callId != request.callId) {
                        i = (byte)(i + 1);
                        continue;
                    }

                    if (method.equals("I")) {
                        // 暂不处理
                    }
                    i = (byte)(i + 1);
                }
            }
        } else if (!((PendingMessage)message).internal) {
            // A message that is neither a StatusCode nor a PendingMessage fails the cast in the
            // test above with ClassCastException.
            PendingMessage pm = (PendingMessage)message;
            // N and BN are both handled as notifications.
            if (pm.method.equals("N") || pm.method.equals("BN")) {
                onNotification(pm);
            } else if (pm.method.equals("I")) {
                onInvite(pm);
            } else if (pm.method.equals("A")) {
                onAck(pm);
            } else if (pm.method.equals("M")) {
                onMessageReceived(pm);
            } else if (pm.method.equals("B")) {
                onBye(pm);
            } else if (pm.method.equals("O")) {
                handleSendMessage(pm);
            } else {
                // Errors from group handling are swallowed, and the method returns either way.
                if (pm.method.equals("IN")) {
                    try {
                        handleGroupResponse(pm);
                    } catch (Exception e) {
                    }
                    return;
                }
                // C cancels the IVR invite using the stored ivr fields, so those must already hold
                // the invite's values when a C arrives.
                if (pm.method.equals("C")) {
                    cancelIvrInvite(ivrSipUri, ivrSessionId, ivrSeq);
                }
            }
        } else {
            // Only an internal message that is not a status code reaches this point.
            handleFailure(message);
        }
    }

    /**
     * Writes the contact list store: record 1 holds the domain, record 2 the groups,
     * record 3 the contacts, record 4 the flag matrix and record 5 the black list keys.
     */
    public final void saveList(String listVersion, Contact[] contacts, Hashtable contactNames, boolean lists[][], Hashtable blacks, String aliases[]) {
        RecordStore listStore = openStore("list");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        StringBuffer sb;
        try {
            // A new store first gets five placeholder records (ids 1 to 5), because setRecord
            // below only replaces records that already exist. The two zero bytes read back as an
            // empty black list when record 5 is not rewritten.
            if (listStore.getNumRecords() < 1) {
                dos.writeShort(0);
                byte[] _zero_ = bos.toByteArray();
                byte bd[] = StringUtil.toBytes("0");
                listStore.addRecord(bd, 0, bd.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                // Drops the placeholder zero bytes so that record 2 starts with the contact count.
                bos.reset();
            }
            byte[] data;
            // A null or blank listVersion is stored as "0", the same text as the new-store placeholder.
            data = StringUtil.toBytes(listVersion == null || listVersion.trim().length() == 0 ? "0" : listVersion);
            listStore.setRecord(1, data, 0, data.length);
            if (contacts == null || contacts.length == 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(contacts.length);
                sb = new StringBuffer();
                for (byte i = 0; i < contacts.length; i++) {
                    sb.append(encodeEntry(contacts[i], true));
                    if (i != contacts.length - 1) {
                        sb.append(delimiter);
                    }
                }
                // The joined text must fit writeUTF's 65535-byte encoded limit. Longer text
                // throws, the catch below logs it, and records already set stay changed.
                dos.writeUTF(sb.toString());
            }
            data = bos.toByteArray();
            listStore.setRecord(2, data, 0, data.length);
            bos.reset();
            if (aliases == null || aliases.length == 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(aliases.length);
                sb = new StringBuffer();
                for (int i = 0; i < aliases.length; i++) {
                    // Every alias must be a key of contactNames. A missing one yields null,
                    // encodeEntry then fails, and the save ends at this record.
                    Contact buddy = (Contact) contactNames.get(aliases[i]);
                    sb.append(encodeEntry(buddy, false));
                    if (i != aliases.length - 1) {
                        sb.append(delimiter);
                    }
                }
                dos.writeUTF(sb.toString());
            }
            data = bos.toByteArray();
            listStore.setRecord(3, data, 0, data.length);
            bos.reset();
            // With no rows, only the row count is written. loadList reads the width only when that
            // count is above zero.
            if (lists != null && lists.length != 0) {
                dos.writeInt(lists.length);
                // The width comes from row 0 only. Every row must have that same length, because
                // loadList rebuilds all rows with this one width and reads the booleans back row
                // by row.
                dos.writeInt(lists[0] != null && lists[0].length != 0 ? lists[0].length : 0);
            } else {
                dos.writeInt(0);
            }
            for (int i = 0; lists != null && i < lists.length; i++) {
                for (int j = 0; j < lists[i].length; j++) {
                    dos.writeBoolean(lists[i][j]);
                }
            }
            data = bos.toByteArray();
            listStore.setRecord(4, data, 0, data.length);
            bos.reset();
            // When blacks is null, record 5 keeps whatever it held before.
            if (blacks != null) {
                dos.writeShort(blacks.size());
                Enumeration e = blacks.keys();
                while (e.hasMoreElements()) {
                    dos.writeUTF((String) e.nextElement());
                }
                data = bos.toByteArray();
                listStore.setRecord(5, data, 0, data.length);
                bos.close();
                dos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(listStore);
        }
    }

    /**
     * Group entries hold kind and nickname. Contact entries hold eleven fields in the order
     * decodeEntry reads them by index. No field may contain separator or delimiter, or the split
     * on load shifts fields. Null fields other than localName and portrait are stored as the text
     * "null".
     */
    private static String encodeEntry(Contact cc, boolean forGroup) {
        StringBuffer sb;
        if (forGroup) {
            sb = new StringBuffer(3);
            sb.append(cc.kind);
            sb.append(separator);
            sb.append(cc.nickname);
        } else {
            sb = new StringBuffer(20);
            sb.append(cc.userId);
            sb.append(separator);
            sb.append(cc.nickname);
            sb.append(separator);
            sb.append((cc.localName == null ? "" : cc.localName));
            sb.append(separator);
            sb.append(cc.buddyType);
            sb.append(separator);
            sb.append(cc.sex);
            sb.append(separator);
            sb.append((cc.portrait == null ? "" : cc.portrait));
            sb.append(separator);
            sb.append(cc.relationStatus);
            sb.append(separator);
            sb.append(cc.intro);
            sb.append(separator);
            sb.append(cc.hasGroup);
            sb.append(separator);
            sb.append(cc.useLocalName);
            sb.append(separator);
            sb.append(cc.cityCode);
        }
        return sb.toString();
    }

    /**
     * buddyType, sex and relationStatus must parse as bytes (-128 to 127), or NumberFormatException
     * escapes to loadList, which skips that entry. An entry with fewer than eleven fields throws
     * ArrayIndexOutOfBoundsException instead, which fails the whole loadList. Booleans read as
     * true for any text except "false".
     */
    private static Contact decodeEntry(String entry) {
        Contact cc = new Contact();
        String _data_[] = StringUtil.split(entry, separator);
        cc.userId = _data_[0];
        cc.nickname = _data_[1];
        cc.localName = _data_[2];
        cc.buddyType = Byte.parseByte(_data_[3]);
        cc.sex = Byte.parseByte(_data_[4]);
        cc.portrait = _data_[5];
        cc.relationStatus = Byte.parseByte(_data_[6]);
        cc.intro = _data_[7];
        cc.hasGroup = !_data_[8].equals("false");
        cc.useLocalName = !_data_[9].equals("false");
        cc.cityCode = _data_[10];
        return cc;
    }

    /**
     * Returns the saved domain, "0" when it was saved blank, or null when the store is empty or
     * reading fails.
     */
    private String readListVersion() {
        RecordStore listStore = openStore("list");
        try {
            if (listStore.getNumRecords() > 0) {
                byte[] data = listStore.getRecord(1);
                return StringUtil.fromBytes(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(listStore);
        }
        return null;
    }

    public final RecordNode loadList() {
        RecordStore listStore = openStore("list");
        try {
            byte[] data;
            DataInputStream dis;
            String _data_[];
            int numRecords = listStore.getNumRecords();
            if (numRecords > 0) {
                RecordNode root = new RecordNode();
                // These defaults give empty arrays, not null, for sections saved as empty.
                root.contactIds = new String[0];
                root.groups = new Contact[0];
                root.contacts = new Hashtable();
                root.membership = new boolean[0][];
                data = listStore.getRecord(1);
                root.version = StringUtil.fromBytes(data, 0, data.length);
                data = listStore.getRecord(2);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                // The stored count is only checked for being above zero. The entry count comes
                // from splitting the text.
                if (dis.readInt() > 0) {
                    _data_ = StringUtil.split(dis.readUTF(), delimiter);
                    root.groups = new Contact[_data_.length];
                    for (byte j = 0; j < _data_.length; j++) {
                        try {
                            Contact gp = new Contact();
                            String _entries_[] = StringUtil.split(_data_[j], separator);
                            Log.log("groupAttribute[0] = " + _entries_[0], this, (byte) 4);
                            gp.kind = Byte.parseByte(_entries_[0]);
                            gp.nickname = _entries_[1];
                            root.groups[j] = gp;
                            Log.log(("cGroups[" + j) + "].id = " + root.groups[j].kind + "   cGroups[" + j + "].name = " + root.groups[j].nickname, this, (byte) 4);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                data = listStore.getRecord(3);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                if (dis.readInt() > 0) {
                    _data_ = StringUtil.split(dis.readUTF(), delimiter);
                    root.contacts = new Hashtable(_data_.length);
                    root.contactIds = new String[_data_.length];
                    for (short j = 0; j < _data_.length; j++) {
                        try {
                            Contact contact = decodeEntry(_data_[j]);
                            root.contactIds[j] = contact.userId;
                            root.contacts.put(root.contactIds[j], contact);
                        } catch (NumberFormatException numberformatexception) {
                            numberformatexception.printStackTrace();
                        }
                    }
                }
                data = listStore.getRecord(4);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                int numEntries = dis.readInt();
                boolean[][] lists = new boolean[numEntries][];
                if (lists.length > 0) {
                    int h = dis.readInt();
                    for (int i = 0; i < lists.length; i++) {
                        lists[i] = new boolean[h];
                    }
                }
                for (short i = 0; i < lists.length; i++) {
                    for (short j = 0; j < lists[i].length; j++) {
                        if (dis.readBoolean()) {
                            lists[i][j] = true;
                        }
                    }
                }
                root.membership = lists;
                // Record 5 is read only if present. Its keys are added with an empty display name,
                // and existing blackList entries stay.
                if (numRecords > 4) {
                    data = listStore.getRecord(5);
                    dis = new DataInputStream(new ByteArrayInputStream(data));
                    short num = dis.readShort();
                    for (short i = 0; i < num; i++) {
                        blackList.put(dis.readUTF(), "");
                    }
                }
                return root;
            }
            return null;
        } catch (Exception e) {
            Log.log("readRMS start exception start!!!!!!!!", this, (byte) 4);
            e.printStackTrace();
            Log.log("readRMS start exception end!!!!!!!!", this, (byte) 4);
            return null;
        } finally {
            closeStore(listStore);
        }
    }

    private void loadSubscriptionNames() {
        RecordStore listStore = openStore("list");
        try {
            if (listStore.getNumRecords() > 4) {
                byte[] data = listStore.getRecord(5);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                short size = dis.readShort();
                final ContactTree cm = ContactTree.getInstance();
                for (short i = 0; i < size; i++) {
                    String key = dis.readUTF();
                    // Display names come from ContactTree when it knows the key. Otherwise they
                    // stay empty, as in loadList.
                    if (cm.contactsById != null && cm.contactsById.containsKey(key)) {
                        blackList.put(key, ((Contact) cm.contactsById.get(key)).getDisplayName());
                    } else {
                        blackList.put(key, "");
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(listStore);
        }
    }

    /**
     * The four fields are joined into record 1 in the order loadPhoneUriSid splits them. Null
     * arguments are stored as "null", and a field containing separator shifts the rest.
     */
    public static void savePhoneUriSid(String mobile, String uri, String sip_auth_user, String domain) {
        RecordStore psidStore = openStore("PhoneUriSidDomain");
        try {
            byte[] md;
            StringBuffer sb;
            if (psidStore.getNumRecords() < 1) {
                sb = new StringBuffer();
                sb.append(mobile);
                sb.append(separator);
                sb.append(uri);
                sb.append(separator);
                sb.append(sip_auth_user);
                sb.append(separator);
                sb.append(domain);
                md = StringUtil.toBytes(sb.toString());
                psidStore.addRecord(md, 0, md.length);
            } else {
                sb = new StringBuffer();
                sb.append(mobile);
                sb.append(separator);
                sb.append(uri);
                sb.append(separator);
                sb.append(sip_auth_user);
                sb.append(separator);
                sb.append(domain);
                md = StringUtil.toBytes(sb.toString());
                psidStore.setRecord(1, md, 0, md.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(psidStore);
        }
    }

    public static String[] loadPhoneUriSid() {
        RecordStore psidStore = openStore("PhoneUriSidDomain");
        // With no stored record, four nulls are returned. Otherwise the array length is whatever
        // the split yields.
        String psd[] = new String[4];
        try {
            if (psidStore.getNumRecords() > 0) {
                byte[] data = psidStore.getRecord(1);
                String s = StringUtil.fromBytes(data, 0, data.length);
                psd = StringUtil.split(s, separator);
            }
        } catch (Exception e) {
        } finally {
            closeStore(psidStore);
        }
        return psd;
    }

    public static void savePersonalSet(byte[] personalSet) {
        RecordStore pSetStore = openStore("PersonalSet");
        try {
            if (pSetStore.getNumRecords() < 1) {
                pSetStore.addRecord(personalSet, 0, personalSet.length);
            } else {
                pSetStore.setRecord(1, personalSet, 0, personalSet.length);
            }
        } catch (Exception e) {
            Log.log("savePersonalSetToRms Exception start!!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("savePersonalSetToRms Exception end!!!", null, (byte) 4);
        } finally {
            closeStore(pSetStore);
        }
    }

    /**
     * Without a stored record the setting defaults to 2. Only the first stored byte is returned.
     */
    private static byte readPersonalSet() {
        RecordStore pSetStore = openStore("PersonalSet");
        byte _personalSet_[] = new byte[1];
        try {
            if (pSetStore.getNumRecords() < 1) {
                _personalSet_[0] = (byte) 2;
            } else {
                _personalSet_ = pSetStore.getRecord(1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.log("readPSetFromRms Exception start!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("readPSetFromRms Exception end!!!", null, (byte) 4);
        } finally {
            closeStore(pSetStore);
        }
        return _personalSet_[0];
    }

    private void savePersonalInfo(ProfileInfo info) {
        RecordStore infoStore = openStore("PersonalInfo");
        try {
            if (infoStore.getNumRecords() < 1) {
                byte[] md = StringUtil.toBytes(info.name);
                infoStore.addRecord(md, 0, md.length);
                StringBuffer sb = new StringBuffer();
                sb.append(info.email);
                sb.append(separator);
                sb.append(info.nickname);
                sb.append(separator);
                sb.append(info.gender);
                sb.append(separator);
                sb.append(info.sign);
                sb.append(separator);
                sb.append(info.mobile);
                sb.append(separator);
                sb.append(info.city);
                md = StringUtil.toBytes(sb.toString());
                infoStore.addRecord(md, 0, md.length);
            } else {
                byte[] data = infoStore.getRecord(1);
                String s = StringUtil.fromBytes(data, 0, data.length);
                // Both records are rewritten only when the stored name differs. A call with the
                // same name leaves record 2's earlier details in place.
                if (!s.equals(info.name)) {
                    byte[] md = StringUtil.toBytes(info.name);
                    infoStore.setRecord(1, md, 0, md.length);
                    StringBuffer sb = new StringBuffer();
                    sb.append(info.email);
                    sb.append(separator);
                    sb.append(info.nickname);
                    sb.append(separator);
                    sb.append(info.gender);
                    sb.append(separator);
                    sb.append(info.sign);
                    sb.append(separator);
                    sb.append(info.mobile);
                    sb.append(separator);
                    sb.append(info.city);
                    md = StringUtil.toBytes(sb.toString());
                    infoStore.setRecord(2, md, 0, md.length);
                }
            }
        } catch (Exception e) {
            Log.log("savePersonalInfoToRms Exception start!!!", this, (byte) 4);
            e.printStackTrace();
            Log.log("savePersonalInfoToRms Exception end!!!", this, (byte) 4);
        } finally {
            closeStore(infoStore);
        }
    }

    /**
     * Creates the store if it is missing. Returns null on failure, so callers then fail inside
     * their own try, and closeStore logs the failed close.
     */
    private static RecordStore openStore(String path) {
        try {
            return RecordStore.openRecordStore(path, true);
        } catch (Exception e) {
            Log.log("openRMS start exception start!!!!!!!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("openRMS start exception end!!!!!!!!", null, (byte) 4);
            return null;
        }
    }

    /**
     * The collection and the 5 ms pause run after every close, failed or not, so each store access
     * costs at least that much.
     */
    private static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            Log.log("closeRMS start exception start!!!!!!!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("closeRMS start exception end!!!!!!!!", null, (byte) 4);
        } finally {
            System.gc();
            try {
                Thread.currentThread();
                Thread.sleep(5);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Clears closing and resets contact states before resubscribing every known contact.
     */
    public final synchronized void onComplete() {
        Log.log("上次分批订阅已过期,重新续订开始", this, (byte) 4);
        this.closing = false;
        UIDataManager.getInstance();
        UIDataManager.resetContactStates(false);
        subscribeContacts(ContactTree.getInstance().userIds, ContactTree.getInstance().contactsById);
    }

    /**
     * Runs until the static ready flag is set. When the queue is empty the thread waits on this
     * object, so producers must notify on it after queuing, and stopping also needs a notify.
     */
    public final void run() {
        while (!ready) {
            if (listener == null) {
                listener = UIDataManager.getInstance();
            }
            // Queued responses go to the listener in order and are then cleared, even when no
            // listener is available.
            if (responses.size() > 0) {
                // Each response is taken off the queue before it is handled, so one the receiver
                // adds meanwhile is handled in the next round rather than cleared unseen.
                RecordBase response = (RecordBase) responses.elementAt(0);
                responses.removeElementAt(0);
                if (listener != null) {
                    listener.handleMessage(response);
                }
            } else {
                synchronized (this) {
                    try {
                        // Checked again under the lock: a response added after the check above
                        // has its notify come after this wait, so it is not missed.
                        if (responses.size() == 0) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.log("RUN is Exception in Manager Class!!", this, (byte) 4);
                    }
                }
            }
        }
    }

    /**
     * deleteRecordStore throws when the store is absent or still open, and that is only logged.
     */
    public final void clearSystemConfig() {
        try {
            RecordStore.deleteRecordStore("SystemConfig");
        } catch (Exception e) {
            Log.log("ClearAndReloadSystemConfig: " + e.toString(), this, (byte) 1);
        }
    }

    /**
     * Each delete throws when its store does not exist; that is ignored, and the other deletes and
     * the blackList reset still run.
     */
    public final void clearUserStores() {
        try {
            RecordStore.deleteRecordStore("PhoneUriSidDomain");
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore("PersonalInfo");
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore("list");
        } catch (Exception e) {
        }
        if (blackList != null && blackList.size() > 0) {
            blackList = new Hashtable();
        }
    }

    /*
     * Parses server XML responses and persists the config sections into the eight records of the
     * "SystemConfig" store.
     */

    /**
     * Each array is written as a count byte followed by that many UTF strings into its fixed
     * record: 1 versions, 2 mobile number, 3 client, 4 servers, 5 service numbers, 6 parameters, 7
     * hints, 8 client config. Null entries are stored as "".
     */
    private void saveConfig(String[] v, String mob, String[] c, String[] s, String[] sn, String[] p, String[] h, String cc) {
        RecordStore rs;
        DataOutputStream dos;
       
        rs = openStore("SystemConfig");
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            // an empty store gets its eight records first
            if(rs.getNumRecords() < 1) {
                // Each placeholder is a single zero count byte, which loadConfigRecords reads as
                // an empty array; the eight adds give a fresh store the IDs 1..8 that setRecord
                // needs below.
                dos.writeByte(0);
                byte emptyData[] = bos.toByteArray();
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                // Clear the placeholder byte so it does not prefix the first real record.
                bos.reset();
            }
            // A null argument leaves that record as stored, so one call can rewrite only some
            // records.
            if(v != null) {
                // The count is one byte and the loop index is a byte, so each array must keep at
                // most 127 entries; a larger count reads back as negative and the load fails.
                dos.writeByte(v.length);
                for(byte index = 0; index < v.length; index++)
                    dos.writeUTF(v[index] != null ? v[index] : "");

                byte versionData[] = bos.toByteArray();
                rs.setRecord(1, versionData, 0, versionData.length);
                // Reset after each record; without it the next record would carry this one's bytes
                // in front.
                bos.reset();
            }
            if(mob != null) {
                // Single strings are stored as a one-entry array so all records read back the same
                // way.
                dos.writeByte(1);
                dos.writeUTF(mob);
                byte mobileData[] = bos.toByteArray();
                rs.setRecord(2, mobileData, 0, mobileData.length);
                bos.reset();
            }
            if(c != null) {
                dos.writeByte(c.length);
                for(byte index = 0; index < c.length; index++)
                    dos.writeUTF(c[index] != null ? c[index] : "");

                byte clientData[] = bos.toByteArray();
                rs.setRecord(3, clientData, 0, clientData.length);
                bos.reset();
            }
            if(s != null) {
                dos.writeByte(s.length);
                for(byte index = 0; index < s.length; index++)
                    dos.writeUTF(s[index] != null ? s[index] : "");

                byte serverData[] = bos.toByteArray();
                rs.setRecord(4, serverData, 0, serverData.length);
                bos.reset();
            }
            if(sn != null) {
                dos.writeByte(sn.length);
                for(byte index = 0; index < sn.length; index++)
                    dos.writeUTF(sn[index] != null ? sn[index] : "");

                byte serviceNoData[] = bos.toByteArray();
                rs.setRecord(5, serviceNoData, 0, serviceNoData.length);
                bos.reset();
            }
            if(p != null) {
                dos.writeByte(p.length);
                for(byte index = 0; index < p.length; index++)
                    dos.writeUTF(p[index] != null ? p[index] : "");

                byte parameterData[] = bos.toByteArray();
                rs.setRecord(6, parameterData, 0, parameterData.length);
                bos.reset();
            }
            if(h != null) {
                dos.writeByte(h.length);
                for(byte index = 0; index < h.length; index++)
                    dos.writeUTF(h[index] != null ? h[index] : "");

                byte hintData[] = bos.toByteArray();
                rs.setRecord(7, hintData, 0, hintData.length);
                bos.reset();
            }
            if(cc != null) {
                dos.writeByte(1);
                dos.writeUTF(cc);
                byte clientConfigData[] = bos.toByteArray();
                rs.setRecord(8, clientConfigData, 0, clientConfigData.length);
            }
            bos.close();
            dos.close();
        }
        catch(Exception exception) { 
        	   // Records written before the failure stay written; the store is still closed in
        	   // finally.
        	   exception.printStackTrace();
               return; 
        	   } 
        finally { 
        	closeStore(rs);  
        	// The caches are dropped so the next getConfigValue reads the records just saved.
        	typeNames = actionNames = cachedValues = serverCache = resultNames = eventNames = codeNames = clientConfigCache = null;
        	}
       
    }

    public static String getConfigValue(String path, byte key) {
        if(path.equals("versions")) {
            if(typeNames == null)
              try {
                    // The cache is assigned before indexing, so an out-of-range key on this first
                    // load returns null, while later calls index the cached array directly and let
                    // ArrayIndexOutOfBoundsException escape. If the load returns null, the cache
                    // stays null and the next call tries again.
                    typeNames = loadConfigRecords((byte)1);
                    return typeNames[key];
                }
              catch(Exception e) { return null;  }
            else return typeNames[key];
        }
        if(path.equals("mobile_no")) {
            if(actionNames == null)
                try {
                    actionNames = loadConfigRecords((byte)2);
                    return actionNames[key];
                }
                catch(Exception e) { 
                  return null;  
                }
            else return actionNames[key];
        }
        if(path.equals("client")) {
            if(cachedValues == null)
                try {
                    cachedValues = loadConfigRecords((byte)3);
                    return cachedValues[key];
                }
                catch(Exception e) {
                  return null;  
                }
            else return cachedValues[key];
        }
        if(path.equals("server")) {
            if(serverCache == null)
                try {
                    serverCache = loadConfigRecords((byte)4);
                    return serverCache[key];
                }
                catch(Exception e) {
                  return null;  
                }
            else return serverCache[key];
        }
        if(path.equals("service_no")) {
            if(resultNames == null)
                try {
                    resultNames = loadConfigRecords((byte)5);
                    return resultNames[key];
                }
               catch(Exception e) {
                   return null; 
               }
            else  return resultNames[key];
        }
        if(path.equals("parameters")) {
            if(eventNames == null)
                try {
                    eventNames = loadConfigRecords((byte)6);
                    return eventNames[key];
                }
                catch(Exception e) { 
                   return null; 
                }
            else  return eventNames[key];
        }
        if(path.equals("hints")) {
            if(codeNames == null)
                try {
                    codeNames = loadConfigRecords((byte)7);
                    return codeNames[key];
                }
                catch(Exception e) {  
                   return null;
                }
            else  return codeNames[key];
        }
        if(path.equals("client_config")) {
            if(clientConfigCache == null)
                try {
                    clientConfigCache = loadConfigRecords((byte)8);
                    return clientConfigCache[key];
                }
                catch(Exception e) {
                  return null;  
                }
            else  return clientConfigCache[key];
        }
        // Any other path returns null.
        return null;
    }

    /**
     * The key is the record ID. Returns null when the store has fewer records than the key or when
     * reading fails.
     */
    private static String[] loadConfigRecords(byte key) {
        RecordStore store = openStore("SystemConfig");
        try {
            if(store.getNumRecords() >= key) {
                byte record[] = store.getRecord(key);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                String values[] = new String[dis.readByte()];
                for(byte index = 0; index < values.length; index++)
                    values[index] = dis.readUTF();

                return values;
            }
        }
        catch(Exception exception) { 
        	return null;  
        	}
        finally { 
        	closeStore(store); 
        	}
        return null;
    }

	/**
	 * With config set, reads the config document into the store and the static fields; otherwise
	 * reads the user URI from a results document.
	 */
	public final void parseResponse(String result, boolean config) throws Exception {
        int index;
 
        // Drop the XML declaration so the parser starts at the root element.
        if((index = result.indexOf("?>")) >= 0)
            result = result.substring(index + 2);
        InputStreamReader inputStreamReader = StringUtil.toReader(result, HttpTask.defaultEncoding);
		KXmlParser xmlParser = new KXmlParser();
		xmlParser.setInput(inputStreamReader);
		Log.log("HttpHandlerNew._enc=="+HttpTask.defaultEncoding, this, (byte) 5);
		xmlParser.next();
		if(config) {
			while(!xmlParser.getName().equals("config")){
				xmlParser.nextTag();
			}
	        // Without the attribute, the earlier mobileNo is kept and saved again below.
	        if(xmlParser.getAttributeValue("", "mobile-no") != null){
	        	mobileNo = xmlParser.getAttributeValue("", "mobile-no");
	        	Log.log("\u771F\u5B9E\u624B\u673A\u53F7:"+mobileNo, this, (byte) 5);
	        }else {
	        	Log.log("\u65E0\u6CD5\u62FF\u5230\u771F\u5B9E\u624B\u673A\u53F7"+mobileNo, this, (byte) 5);
	        }
	        
	        String versions[];
	        // Versions start from the stored record, so sections missing from this response keep
	        // their stored version.
	        if((versions = loadConfigRecords((byte)1)) == null)
	            versions = new String[6];
	        String clientInfo[] = null;
	        String serverUrls[] = null;
	        String serviceNumbers[] = null;
	        String parameters[] = null;
	        String hints[] = null;
	        String clientConfigValue = null;
			while(xmlParser.nextTag() == 2) {
			    if(xmlParser.getName().equals("client")) {
			        // Array slot positions below are the stored layout that getConfigValue keys
			        // index into, so they must not be reordered.
			        versions[0] = xmlParser.getAttributeValue("", "version");
			        //client content
			        clientInfo = new String[4];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.getName();
			            if(event == 2) {
			                if(tag.equals("compatible"))
			                    clientInfo[0] = xmlParser.nextText();
			                else
			                if(tag.equals("date"))
			                    clientInfo[1] = xmlParser.nextText();
			                else
			                if(tag.equals("install-uri")) {
			                    clientInfo[2] = xmlParser.getAttributeValue("", "size");
			                    clientInfo[3] = xmlParser.nextText();
			                }
			            } else
			            if(event == 3 && tag.equals("client"))
			                break;
			        }
			        
			    } else
			    if(xmlParser.getName().equals("servers")) {
			        versions[1] = xmlParser.getAttributeValue("", "version");
			        //servers content
			        serverUrls = new String[8];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.getName();
			            if(event == 2) {
			                if(tag.equals("apply-sub-service"))
			                    serverUrls[0]="http" + xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-general-info"))
			                    serverUrls[1] = "http" + xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-svc-order-status"))
			                    serverUrls[2] ="http" + xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-system-status"))
			                    serverUrls[3] = "http" +xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-uri"))
			                    serverUrls[4] = "http" +xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("sipc-proxy"))
			                    serverUrls[5] = xmlParser.nextText();
			                else
			                if(tag.equals("ssi-app-sign-in"))
			                    serverUrls[6] = "http" +xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("sub-service"))
			                    serverUrls[7] = "http" + xmlParser.nextText().substring(4);
			            } else
			            if(event == 3 && tag.equals("servers"))
			                break;
			        }

			    } else
			    if(xmlParser.getName().equals("service-no")) {
			        versions[2] = xmlParser.getAttributeValue("", "version");
			        //service content
			        serviceNumbers = new String[4];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.getName();
			            if(event == 2) {
			                if(tag.equals("help-desk"))
			                    serviceNumbers[0] = xmlParser.nextText();
			                else
			                if(tag.equals("ivr"))
			                    serviceNumbers[1] = xmlParser.nextText();
			                else
			                if(tag.equals("rbt"))
			                    serviceNumbers[2] = xmlParser.nextText();
			                else
			                if(tag.equals("sms"))
			                    serviceNumbers[3] = xmlParser.nextText();
			            } else
			            if(event == 3 && tag.equals("service-no"))
			                break;
			        }

			    } else
			    if(xmlParser.getName().equals("parameters")) {
			        versions[3] = xmlParser.getAttributeValue("", "version");
			        //parameter content
			        parameters = new String[12];
			        int event;
			        while((event = xmlParser.next()) > 0){
			            String tag = xmlParser.getName();
			            if(event == 2) {
			                if(tag.equals("batch-sms-max-receivers"))
			                    parameters[0] = xmlParser.nextText();
			                else
			                if(tag.equals("ivr-invite-timeout"))
			                    parameters[1] = xmlParser.nextText();
			                else
			                if(tag.equals("max-ivr-participants"))
			                    parameters[2] = xmlParser.nextText();
			                else
			                if(tag.equals("max-msg-convert-sms"))
			                    parameters[3] = xmlParser.nextText();
			                else
			                if(tag.equals("max-msg-length"))
			                    parameters[4] = xmlParser.nextText();
			                else
			                if(tag.equals("max-sms-length"))
			                    parameters[5] = xmlParser.nextText();
			                else
			                if(tag.equals("max-sms-unicode"))
			                    parameters[6] = xmlParser.nextText();
			                else
			                if(tag.equals("single-sms-max-length"))
			                    parameters[7] = xmlParser.nextText();
			                else
			                if(tag.equals("max-blacklist"))
			                    parameters[8] = xmlParser.nextText();
			                else
			                if(tag.equals("max-buddies"))
			                    parameters[9] = xmlParser.nextText();
			                else
			                if(tag.equals("max-buddy-list"))
			                    parameters[10] = xmlParser.nextText();
			                else
			                if(tag.equals("max-chat-buddies"))
			                    parameters[11] = xmlParser.nextText();
			            } else
			            if(event == 3 && tag.equals("parameters"))
			                break;
			        }

			    } else
			    if(xmlParser.getName().equals("hints")) {
			        versions[4] = xmlParser.getAttributeValue("", "version");
			        //hints content
			        hints = new String[7];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.getName();
			            if(event == 2) {
			                if(tag.equals("i-not-log-on"))
			                    hints[0] = xmlParser.nextText();
			                else
			                if(tag.equals("i-not-online"))
			                    hints[1] = xmlParser.nextText();
			                else
			                if(tag.equals("participants-not-online"))
			                    hints[2] = xmlParser.nextText();
			                else
			                if(tag.equals("user-busy"))
			                    hints[3] = xmlParser.nextText();
			                else
			                if(tag.equals("user-in-blacklist"))
			                    hints[4] = xmlParser.nextText();
			                else
			                if(tag.equals("user-offline"))
			                    hints[5] = xmlParser.nextText();
			                else
			                if(tag.equals("user-sms-status"))
			                    hints[6] = xmlParser.nextText();
			            } else
			            if(event == 3 && tag.equals("hints"))
			                break;
			        }

			    } else
			    if(xmlParser.getName().equals("client-config")) {
			        versions[5] = xmlParser.getAttributeValue("", "version");
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.getName();
			            if(event == 2) {
			                if(tag.equals("item")){
			                    // Only the item keyed mobile-no-dist is kept; its value becomes
			                    // record 8 and is later parsed by parseTimestamps.
			                    if(xmlParser.getAttributeValue("", "key").equals("mobile-no-dist")) {
			                        String temp = xmlParser.getAttributeValue("", "value");
			                        clientConfigValue = temp;
			                        xmlParser.nextTag();
			                        xmlParser.require(3, "", "item");
			                    } else {
			                        xmlParser.nextTag();
			                        xmlParser.require(3, "", "item");
			                    }
			                }
			            } else
			            if(event == 3 && tag.equals("client-config")){
			                break;
			            }
			        }
			        
			    } else
			    if(!xmlParser.getName().equals("http-applications")) {
			         xmlParser.nextText();
			    } 
			}

			saveConfig(versions, mobileNo, clientInfo, serverUrls, serviceNumbers, parameters, hints, clientConfigValue);
			// saveConfig has dropped the caches, so these reads load the values just saved.
			cachedDomain = getConfigValue("server", (byte)1);
			authToken2 = getConfigValue("server", (byte)2);
			uriServiceUrl = getConfigValue("server", (byte)4);
			ivrServiceNo = getConfigValue("service_no", (byte)1);
			String proxy = getConfigValue("server", (byte)5);
			if(proxy != null && proxy.trim().length() > 0)
			    try{
			    	proxyHost = StringUtil.split(proxy, ":")[0];
			    	proxyPort = Integer.parseInt(StringUtil.split(proxy, ":")[1]);
			    } catch(NumberFormatException e){
			    	e.printStackTrace();
			    }
			else{
			    // A missing or blank proxy aborts the call after the config has already been
			    // saved.
			    throw new Exception("0");
			}
			serverUrl = getConfigValue("server", (byte)6);
			authToken = getConfigValue("server", (byte)7);
			try {
				// A failure here is only printed, and recentIds then keeps its earlier value.
				parseTimestamps(getConfigValue("client_config", (byte)0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Slot 2 holds max-ivr-participants; a missing value or one outside -128..127 falls
			// back to 8.
			String maxIvrParticipants = getConfigValue("parameters", (byte)2);
			try {
				ChatSession.sessionType = Byte.parseByte(maxIvrParticipants);
			} catch (NumberFormatException e) {
				ChatSession.sessionType = 8;
			}
		} else {
			while(!xmlParser.getName().equals("results")) {
				xmlParser.nextTag();
			}
			xmlParser.require(2, "", "results");
			while(xmlParser.nextTag() == 2) {
			    if(xmlParser.getName().equals("uri")){
			        xmlParser.require(2, "", "uri");
			        // The uri element carries the address in "value", the user element in "uri";
			        // whichever comes last wins.
			        selfUri = xmlParser.getAttributeValue("", "value");
			        localUri = StringUtil.getShortName(selfUri);
			        localAddress = StringUtil.extractDomain(selfUri);
			        xmlParser.nextText();
			        xmlParser.require(3, "", "uri");
			    } else if(xmlParser.getName().equals("user")){
			    	xmlParser.require(2, "", "user");
			        selfUri = xmlParser.getAttributeValue("", "uri");
			        localUri = StringUtil.getShortName(selfUri);
			        localAddress = StringUtil.extractDomain(selfUri);
			        xmlParser.nextText();
			        xmlParser.require(3, "", "user");
					
				} else {
					xmlParser.nextText();
				} 
				
			}
			xmlParser.require(3, "", "results");
		}
		
		
	}
	
	/**
	 * Reads <d s=".." e=".."/> pairs under <c> into ChatUiConfig.recentIds, flattened in document
	 * order, e.g. two elements with s=1 e=2 and s=3 e=4 give {1, 2, 3, 4}. A missing or
	 * non-numeric attribute throws NumberFormatException, and more than 127 values overflow the
	 * byte index.
	 */
	private static void parseTimestamps(String xml) throws Exception {
		InputStreamReader inputStreamReader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		KXmlParser xmlParser = new KXmlParser();
		xmlParser.setInput(inputStreamReader);
		xmlParser.next();
			
		while (!xmlParser.getName().equals("c"))
			xmlParser.nextTag();
		xmlParser.require(2, "", "c");
		// each <d> element adds its "s" and "e" values
		Vector vector = new Vector(8);
		while (xmlParser.nextTag() == 2) {
			if(xmlParser.getName().equals("d")){
				xmlParser.require(2, "", "d");
				vector.addElement(xmlParser.getAttributeValue("", "s"));
				vector.addElement(xmlParser.getAttributeValue("", "e"));
				xmlParser.nextTag();
				xmlParser.require(3, "", "d");
			}
		}
		xmlParser.require(3, "", "c");
		byte index;
		ChatUiConfig.recentIds = new long[vector.size()];
		for (index = 0; index < vector.size(); index++){
			ChatUiConfig.recentIds[index] = Long.parseLong((String) vector.elementAt(index));
			System.out.println(ChatUiConfig.recentIds[index]);
		}
	}
	
	/**
	 * Fee texts join with a newline onto serviceInfo, also across calls, since nothing here
	 * resets it; an agreement element replaces everything gathered so far, so a fee after it is
	 * appended to the agreement text.
	 */
	public final void parseFeeText(String xml) throws Exception {
		InputStreamReader inputStreamReader  = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		KXmlParser xmlParser = new KXmlParser();
		xmlParser.setInput(inputStreamReader);
		xmlParser.next();
		while(!xmlParser.getName().equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while(xmlParser.nextTag() == 2) {
		    if(xmlParser.getName().equals("fee")) {
		        xmlParser.require(2, "", "fee");
		        serviceInfo = serviceInfo == null ? xmlParser.getAttributeValue("", "text") : (new StringBuffer(String.valueOf(serviceInfo))).append("\n").append(xmlParser.getAttributeValue("", "text")).toString();
		        xmlParser.nextTag();
		        xmlParser.require(3, "", "fee");
		    } else
		    if(xmlParser.getName().equals("agreement")) {
		        xmlParser.require(2, "", "agreement");
		        serviceInfo = xmlParser.nextText();
		        xmlParser.require(3, "", "agreement");
		    }
		}
		xmlParser.require(3, "", "results");
	}

	/**
	 * Copies the attributes of each personal element into info. A missing attribute leaves the old
	 * value in place.
	 */
	private static void loadPersonalInfo(final ProfileInfo info, final String xml,
			final boolean forceBirthDate) throws Exception 
	{
		final InputStreamReader reader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		KXmlParser parser;
		(parser = new KXmlParser()).setInput(reader);
		parser.next();
		// ########## 用户资料 ##########
		parser.require(2, "", "results");
		// #### 用户 ####
		while (parser.nextTag() == 2) 
		{
			if (parser.getName().equals("personal")) 
			{
				try 
				{
					parser.require(2, "",
							"personal");
					// 版本号

					info.email = parser.getAttributeValue("", "version");

					final String nickname = parser.getAttributeValue("", "nickname");
					
						// match-enabled is parsed as a byte and only "1" turns it on. If the
						// attribute is absent, the static flag keeps its value.
						if (parser.getAttributeValue("", "match-enabled") != null)
							ClientConfig.matchEnabled = Byte
									.parseByte(parser.getAttributeValue("", "match-enabled")) == 1;
							
					if (nickname != null)
						info.nickname = nickname;
					
					// 性别
					final String gender = parser.getAttributeValue("", "gender");
					
					if (gender != null)
						info.gender = Byte.parseByte(gender);
					
					final String impresa = parser.getAttributeValue("", "impresa");
					
					if (impresa != null)
						info.sign = impresa;

					// 姓名
					final String name = parser.getAttributeValue("", "name");
					
					if (name != null)
						info.name = name;

					String birthDate;
					// With forceBirthDate the birth-date is taken as sent. Otherwise it is taken
					// only when birthday-valid is "1".
					if (forceBirthDate) 
					{
						// 生日
						birthDate = parser.getAttributeValue("", "birth-date");
						if (birthDate != null)
							info.birthDate = birthDate;
					} 
					else 
					{
						final String birthdayValid = parser.getAttributeValue("", "birthday-valid");
						if (birthdayValid != null && birthdayValid.equals("1")) 
						{
							// 生日
							birthDate = parser.getAttributeValue("", "birth-date");
							
							if (birthDate != null)
								info.birthDate = birthDate;
						}
					}
					
					final String profile = parser.getAttributeValue("", "profile");
					if (profile != null)
						info.city = profile;
					// The personal element must hold no child elements, because the very next tag
					// has to be its closing one.
					parser.nextTag();
					parser.require(3,
							"", "personal");
				} 
				catch (NumberFormatException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				} 
				catch (XmlPullParserException e) 
				{
					e.printStackTrace();
				}
			}
		}
		parser.require(3, "", "results");
	}

	/**
	 * Builds record's groups, uri list, uri table and group membership from the contact list
	 * reply, and records blocked uris in blackList.
	 */
	private void readContactsList(final RecordNode record, final String xml)
			throws Exception 
	{
		String localVersion = null;
		Contact[] groups = null;
		final InputStreamReader reader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		Log.log("===readXmlGetContactsList=========1===" + xml, this, (byte) 4);
		final Vector groupList = new Vector();
		final Vector contactList = new Vector();
		final Vector contactGroups = new Vector();
		KXmlParser parser;
		(parser = new KXmlParser()).setInput(reader);
		parser.next();
		// ########## 联系人列表 ##########
		while (!parser.getName().equals("results"))
		parser.nextTag();
		parser.require(2, "", "results");
		// #### 联系人 ####
		while (parser.nextTag() == 2) 
		{
			if (parser.getName().equals("contacts")) 
			{
				parser.require(2, "",
						"contacts");
				// ### 版本号 ###

				record.version = parser.getAttributeValue("", "version");
				// 与上一版本进行比较，版本号一致 则使用本地通讯录数据
				localVersion = readListVersion();

				// If the server version equals the stored header, this returns before groups, uris
				// and membership are assigned and before blacklisted contacts are marked.
				// record.listChanged = false signals that the local data stays in use.
				if ((record.version).equals(localVersion)) 
				{
					record.listChanged = false;
					return;
				}

				boolean strangerGroupAdded = false;

				// ### 联系人分组 ###
				while (parser.nextTag() == 2) 
				{
					if (parser.getName().equals("buddy-lists"))
					{
						parser.require(2, "",
								"buddy-lists");
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("buddy-list"))
							{
								try
								{
									parser.require(2, "",
											"buddy-list");
								// #### 分组ID ####
								final String groupId = parser.getAttributeValue("", "id");
								// #### 分组名称 ####

								final String groupName = parser.getAttributeValue("", "name");
								// 组到组集

								groupList.addElement(new Contact(Byte
												.parseByte(groupId),
												groupName));
								parser.nextTag();
								parser.require(3,
										"", "buddy-list");
								}
								catch(NumberFormatException e) 
								{
									e.printStackTrace();
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								} 
								catch (XmlPullParserException e) 
								{
									e.printStackTrace();
								}
							}
						}
						parser.require(3, "", "buddy-lists");
					} 
					else if (parser.getName().equals("buddies"))
					{
						parser.require(2, "",
								"buddies");
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("buddy")) 
							{
								try {
									parser
											.require(2, "", "buddy");
									// #### 好友ID ####
									final String uri = parser.getAttributeValue("", "uri");
									// #### 好友备注信息 ####

									final String localName = parser.getAttributeValue("", "local-name");
									// #### 关系 ####

									final String relationStatus = parser.getAttributeValue(
											"", "relation-status");
									// 联系到联系人集

									contactList.addElement(new Contact(
											uri, null,
											localName, Byte
													.parseByte(relationStatus),
											(byte) 0));
									// #### 好友对应的分组（ID） ####

									final String buddyListIds = parser.getAttributeValue("",
											"buddy-lists");
									boolean noGroup = false;
									byte[] groupIds;
									// 获取好友分组

									if (buddyListIds.trim().length() == 0) 
									{
										noGroup = true;
									} 
									else 
									{
										groupIds = getValidRingtones(buddyListIds, groupList);
										if (groupIds == null || groupIds.length <= 0) 
										{
											noGroup = true;
										} 
										else 
										{
											contactGroups.addElement(groupIds);
										}
									}
									// A buddy whose buddy-lists attribute is blank, or whose ids
									// match no known group, goes into a -2 group. That group is
									// added to groupList the first time it is needed and only once
									// per parse, using ChatUiConfig.statusLabels[5] as its name.
									if (noGroup) 
									{
										if (!strangerGroupAdded) 
										{
											strangerGroupAdded = true;
											groupList.addElement(new Contact((byte) -2,
													ChatUiConfig.statusLabels[5]));
										}
										byte[] tmp = new byte[1];
										tmp[0] = -2;
										contactGroups.addElement(tmp);
									}
									parser.nextTag();
									parser.require(3,
											"", "buddy");
								} 
								catch (NumberFormatException e) 
								{
									e.printStackTrace();
									// The buddy is dropped; stepping to its end tag keeps the rest of the list in step.
									parser.nextTag();
								}
								catch (IOException e) 
								{
									e.printStackTrace();
								}
								catch (XmlPullParserException e) 
								{
									e.printStackTrace();
								}
							}
						}
						parser.require(3, "", "buddies");
					}
					else if (parser.getName().equals("mobile-buddies")) 
					{
						parser.require(2, "",
								"mobile-buddies");
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("mobile-buddy"))
							{
								try
								{
									parser.require(2,
											"", "mobile-buddy");
									// #### 号码 ####
									final String uri = parser.getAttributeValue("", "uri");
									// #### 好友备注信息 ####

									final String localName = parser.getAttributeValue("", "local-name");
									// #### 关系 ####

									final String relationStatus = parser.getAttributeValue("",
											"relation-status");
									// 联系到联系人集

									contactList.addElement(new Contact(
															uri,
															null,
													localName, Byte
															.parseByte(relationStatus),
													(byte) 1));

									// #### 手机好友对应的分组（ID） ####
									final String buddyListIds = parser.getAttributeValue("",
											"buddy-lists");
									boolean noGroup = false;
									byte[] groupIds;
									// 获取手机好友分组

									if (buddyListIds.trim().length() == 0) 
									{
										noGroup = true;
									} 
									else 
									{
										groupIds = getValidRingtones(buddyListIds, groupList);
										if (groupIds == null || groupIds.length <= 0) 
										{
											noGroup = true;
										} 
										else 
										{
											contactGroups.addElement(groupIds);
										}
									}
									if (noGroup)
									{
										if (!strangerGroupAdded) 
										{
											strangerGroupAdded = true;
											groupList.addElement(new Contact(
															(byte) -2,
															ChatUiConfig.statusLabels[5]));
										}
										byte[] tmp = new byte[1];
										tmp[0] = -2;
										contactGroups.addElement(tmp);
									}
									parser.nextTag();
									parser.require(3, "",
											"mobile-buddy");
								} 
								catch (NumberFormatException e)
								{
									e.printStackTrace();
									// The mobile buddy is dropped; stepping to its end tag keeps the rest of the list in step.
									parser.nextTag();
								} 
								catch (IOException e)
								{
									e.printStackTrace();
								} 
								catch (XmlPullParserException e) 
								{
									e.printStackTrace();
								}
							}
						}
						parser.require(3, "",
								"mobile-buddies");
					} 
					else if (parser.getName().equals("chat-friends")) 
					{
						parser.require(2, "",
								"chat-friends");
						boolean chatGroupAdded = false;
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("chat-friend")) 
							{
								parser.require(2, "",
										"chat-friend");
								// 添加聊聊组
								if (!chatGroupAdded) 
								{
									chatGroupAdded = true;
									groupList.addElement(new Contact((byte) -1,
													PrinofenMIDlet.instance.textResource
															.getString("COMPONENT_TEXT.UI_CHAT_BUDDY")));
								}
								// #### uri ####
								final String uri = parser.getAttributeValue("", "uri");
								// 联系到联系人集
								contactList.addElement(new Contact(uri, 
										null,
										null, (byte) 1,
										(byte) 2));

								byte[] tmp = new byte[1];
								tmp[0] = -1;
								contactGroups.addElement(tmp);

								parser.nextTag();
								parser.require(3,
										"", "chat-friend");
							}
						}
						parser.require(3, "", "chat-friends");
					} 
					else if (parser.getName().equals("blacklist")) 
					{
						parser.require(2, "", "blacklist");
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("blocked")) 
							{
								parser.require(2, "", "blocked");
								String localName = parser.getAttributeValue("", "local-name");
								final String uri = parser.getAttributeValue("", "uri");
								if (localName == null) 
								{
									localName = "";
								}
								// Hashtable rejects null values, so a missing local-name is stored
								// as "". Below, that "" means a nickname has to be requested.
								blackList.put(uri, localName);
								parser.nextTag();
								parser.require(3,
										"", "blocked");
							}
						}
						parser.require(3, "", "blacklist");
					}
				}
				parser.require(3, "", "contacts");
			}
		}
		parser.require(3, "", "results");
		groupList.copyInto(groups = new Contact[groupList.size()]);
		record.groups = groups;
		record.contactIds = new String[contactList.size()];
		record.contacts = new Hashtable(contactList.size());
		for (int i = 0; i < contactList.size(); i++) 
		{
			final String uri = ((Contact) contactList.elementAt(i)).userId;
			record.contactIds[i] = uri;
			record.contacts.put(uri, contactList.elementAt(i));
		}

		// Rows follow record.groups and columns follow record.contactIds. Column i is taken from the
		// i-th entry of contactGroups, so every contact parsed above must add exactly one
		// contactGroups entry in the same order as contactList, or the rows shift onto the wrong
		// contacts.
		record.membership = new boolean[record.groups.length][record.contactIds.length];
		for (int i = 0; i < contactGroups.size(); i++) 
		{
			final byte[] groupIds = (byte[]) contactGroups.elementAt(i);
			for (int j = 0; j < groupIds.length; j++) 
			{
				for (int k = 0; k < record.groups.length; k++) 
				{
					if (groupIds[j] == record.groups[k].kind) 
					{
						record.membership[k][i] = true;
						break;
					}
				}
			}
		}
		//添加黑名单到好友列表
		Enumeration keys = blackList.keys();
		while (keys.hasMoreElements()) 
		{
			String blackListUri = (String) (keys.nextElement());
			if (blackList.get(blackListUri).equals("")) 
			{
				Log.log("!!!!_htBlackList.get(blackListUri) = " + blackListUri, this, (byte)4);
				sendGetContactsInfo(blackListUri, "nickname", null);
			}
			if (record.contacts.containsKey(blackListUri))
				 ((Contact)record.contacts.get(blackListUri)).blocked=true;
		}
	}

	private void readSubscriptionResults(final ContactItem request,
			final String xml) throws Exception 
	{
		String statusCode = null;
		ContactDetail detail = null;
		final InputStreamReader reader = StringUtil.toReader(xml,
				HttpTask.defaultEncoding);
		KXmlParser parser;
		(parser = new KXmlParser()).setInput(reader);
		parser.next();
		while (!parser.getName().equals("results")) 
		{
			parser.nextTag();
		}

		parser.require(2, "", "results");
		// #### 订阅记录 ####
		while (parser.nextTag() == 2) 
		{
			if (parser.getName().equals("subscription"))
			{
				parser.require(2, "",
						"subscription");
				// #### 联系人列表 ####
				while (parser.nextTag() == 2) 
				{
					if (parser.getName().equals("contacts"))
					{
						parser.require(2, "",
								"contacts");
						// #### 联系人 ####
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("contact"))
							{
								// #### 状态码 ####
								statusCode = parser.getAttributeValue("",
										"status-code");
								// Only a non-empty status code other than "200" produces a
								// response. Each failing contact adds one ContactDetail of type
								// -3, which copies the request's callId, sequence, method and
								// state, and wakes the waiters right away.
								if (statusCode != null && statusCode.trim().length() > 0) 
								{
									if (!statusCode.equals("200"))
									{
										try 
										{
											detail = new ContactDetail(request.callId,
													request.sequence, request.method,
													-3,
													request.state);
											detail.uri = (parser
													.getAttributeValue("", "uri"));
									
											detail.state = (Integer
													.parseInt(statusCode));
											responses.addElement(detail);
											notifyWaiters();
										}
										catch(NumberFormatException e)
										{
											e.printStackTrace();
										}
									} 
								}
								parser.nextTag();
								parser.require(3,
										"", "contact");
							}
						}
						parser.require(3, "", "contacts");
					}
				}
			}
		}
	}

	private void readPresenceEvent(final ItemGroup group, final String xml)
	{
		Log.log("订问状态的BN PresenceChanged返回", this, (byte) 4);
		final InputStreamReader reader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		String type = null;
		String deviceCaps = null;
		String uri = null;
		KXmlParser parser;
		try
		{
			(parser = new KXmlParser()).setInput(reader);
			parser.next();
			while (!parser.getName().equals("event")) 
			{
				parser.nextTag();
			}
			parser.require(2, "", "event");
			// #### 订阅状态 ####

			while (parser.nextTag() == 2) 
			{
				if (parser.getName().equals("presence"))
				{
					parser.require(2, "",
							"presence");
					uri = parser.getAttributeValue("", "uri");
					// Presence of the own uri updates only connectionState, which comes from
					// element [1] of the sms text result. Every other uri yields a fresh Contact
					// that is appended to group.items.
					if (uri.equals(selfUri)) 
					{
						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("basic")) 
							{
								deviceCaps = parser.getAttributeValue("",
										"device-caps");
								if (deviceCaps != null)
									deviceCaps.indexOf("temp-group");
								parser.nextTag();
								parser.require(
										3, "",
										"basic");
							} 
							else if (parser.getName().equals("personal"))
							{

								parser.nextTag();
								parser.require(3, "",
										"personal");
							}
							else if (parser.getName().equals("extended")) 
							{
								parser.require(2, "",
										"extended");
								// The sms branch reads the element text with nextText instead of
								// walking to the closing extended tag, as the other branches do.
								type = parser.getAttributeValue("", "type");
								if (type.equals("sms")) 
								{
									connectionState = ((Byte) (buildSmsLeftText(parser.nextText()))[1])
											.byteValue();
								} 
								else if ((parser.getAttributeValue("", "type")).equals("location")) 
								{
									parser.nextTag();
									parser.require(2, "",
											"location");
									parser.nextTag();
									parser.require(3, "",
											"location");
									parser.nextTag();
									parser.require(3, "",
											"extended");
								} else if ((parser.getAttributeValue("", "type")).equals("mobile-device-status")) 
								{
									parser.nextTag();
									parser.require(2, "",
											"mobile-device-status");
									parser.nextTag();
									parser.require(3, "",
											"mobile-device-status");
									parser.nextTag();
									parser.require(3, "",
											"extended");
								} else
								{
									parser.nextTag();
									parser.require(3, "",
											"extended");
								}
							}
						}
						parser.require(3, "", "presence");
					}
					else
					{ //由自己好友产生的变化
						Contact contact = new Contact();
						contact.userId = parser.getAttributeValue("", "uri");
						Log.log("BN返回 tempContactor.uri:"
								+ contact.userId, this, (byte) 4);

						while (parser.nextTag() == 2) 
						{
							if (parser.getName().equals("basic")) 
							{
								parser.require(2,"", "basic");
								if(parser.getAttributeValue("", "value") != null)
								{
									try
									{
										contact.presenceCode = Integer.parseInt(parser.getAttributeValue("", "value"));
									}
									catch (NumberFormatException e)
									{
										e.printStackTrace();
									}
								}
								contact.serviceCode = parser.getAttributeValue("", "device-id");
								
								deviceCaps = parser.getAttributeValue("", "device-caps");
								// Temp-group support is a substring test on device-caps. A missing
								// attribute means false.
								if (deviceCaps != null)
									contact.vip = deviceCaps.indexOf("temp-group") != -1;
								else
									contact.vip = false;
									
								parser.getAttributeValue("", "desc");
								parser.nextTag();
								parser.require(3,"", "basic");
							}
							else if(parser.getName().equals("personal")) 
							{
								parser.require(2, "", "personal");
								contact.nickname = parser.getAttributeValue("", "nickname");
								contact.remark = parser.getAttributeValue("", "impresa");
								parser.nextTag();
								parser.require(3, "","personal");
							}
							else if(parser.getName().equals("extended")) 
							{
								
								parser.require(2, "","extended");
								type = parser.getAttributeValue("", "type");
								if (type.equals("sms")) 
								{
									contact.relation = parser.nextText();
								}
								else if(((parser.getAttributeValue("", "type"))).equals("location")) 
								{
									parser.nextTag();
									parser.require(2, "","location");
									parser.nextTag();
									parser.require(3, "","location");
									parser.nextTag();
									parser.require(3, "","extended");
								}
								else if(((parser.getAttributeValue("", "type"))).equals("mobile-device-status"))
								{
									parser.nextTag();
									parser.require(2, "","mobile-device-status");
									contact.verified=true;
									parser.nextTag();
									parser.require(3, "","mobile-device-status");
									parser.nextTag();
									parser.require(3, "","extended");
								}
								else
								{
									parser.nextTag();
									parser.require(3, "","extended");
								}
							}
						}
						parser.require(3, "", "presence");
						// Only the fields present in the event are set. The rest keep the defaults
						// of a new Contact.
						group.items.addElement(contact);
					}
				}
			}
		}
		catch (IOException e)
		{
			return;
		} 
		catch (XmlPullParserException e) 
		{
			return;
		}
	}

	private void readPermissionDefaults(final String xml) throws Exception 
	{
		String values = null;
		String[] permissions = null;
		String[] entries = null;
		final InputStreamReader reader = StringUtil
				.toReader(xml, HttpTask.defaultEncoding);
		KXmlParser parser;
		(parser = new KXmlParser()).setInput(reader);
		parser.next();
		while (!parser.getName().equals("results"))
		{
			parser.nextTag();
		}
		parser.require(2, "", "results");
		// Each call starts again from the built-in defaults, so keys that are missing from the
		// reply fall back to these values rather than to the previous reply.
		permissions = new String[] 
		{
		"0", "1", "1", "2", "2" };
		while (parser.nextTag() == 2) 
		{
			if (parser.getName().equals("permissions"))
			{
				parser.require(2, "",
						"permissions");
				values = parser.getAttributeValue("", "values");
				entries = StringUtil.split(
						values, ";");
				
				for (byte i = 0; i < entries.length; i++)
				{
					final String[] pair = StringUtil.split(
							entries[i], "=");
					// Index mapping: phone 0, birthday 1, contact 2, buddy 3, ivr 4. Other keys
					// are ignored.
					if ((pair[0]).equals("phone")) 
					{
						permissions[0] = pair[1];
					} 
					else if ((pair[0]).equals("birthday")) 
					{
						permissions[1] = pair[1];
					}
					else if ((pair[0]).equals("contact")) 
					{
						permissions[2] = pair[1];
					}
					else if ((pair[0]).equals("buddy")) 
					{
						permissions[3] = pair[1];
					}
					else if ((pair[0]).equals("ivr")) 
					{
						permissions[4] = pair[1];
					}
				}
			parser.nextTag();
			parser.require(3, "", "permissions");
			}
		}
		// Assigned only after every entry is read. If parsing throws partway through, the previous
		// defaults stay. For example, "contact=0;ivr=1" gives {"0","1","0","2","1"}.
		defaultPermissions = permissions;
		parser.require(3, "", "results");
	}

	private byte getIvrPermission(final String uri) 
	{
		if (ContactTree.getInstance().contactsById.containsKey(uri)) 
		{
			final Contact contact = (Contact) ContactTree.getInstance()
					.contactsById.get(uri);
			// -1 means no per-contact value, so the default at index 4 is used, and it is also
			// used for uris not in the tree.
			if (contact.sendMode != -1) 
			{
				return contact.sendMode;
			}

			return Byte.parseByte(defaultPermissions[4]);
		}
		return Byte.parseByte(defaultPermissions[4]);
	}

	public final byte getContactPermission(final String uri) 
	{
		// With no contact tree yet, the answer is always 1.
		if (ContactTree.getInstance() == null)
			return 1;

		if (ContactTree.getInstance().contactsById.containsKey(uri)) 
		{
			final Contact contact = (Contact) ContactTree.getInstance()
					.contactsById.get(uri);
			// -1 means no per-contact value. The fallback is the default at index 2.
			if (contact.subscription != -1) 
			{
				return contact.subscription;
			}

			return Byte.parseByte(defaultPermissions[2]);
		}
		return Byte.parseByte(defaultPermissions[2]);
	}

	public static boolean isPlainContact(final String uri) 
	{
		// A uri that begins with "sip:TG" is never plain. An unknown uri is plain, and a known one
		// is plain only when userType is 2.
		if (uri.startsWith("sip:TG"))
		{
			return false;
		}
		else
		{
			Contact contact = (Contact) ContactTree.getInstance()
			.contactsById.get(uri);
			if(contact == null)
				return true;
			else 
			{
				if (contact.buddyType != 2)
					return false;
			}
		}
		return true;
	}

	private static void readContactPermissions(final String xml)
			throws Exception {
		String values = null;
		String uri = null;
		String[] entries = null;
		Contact contact = null;
		final InputStreamReader reader = StringUtil.toReader(xml,
				HttpTask.defaultEncoding);
		KXmlParser parser;
		(parser = new KXmlParser()).setInput(reader);
		parser.next();
		while (!parser.getName().equals("permissions")) 
		{
			parser.nextTag();
		}
		parser.require(2, "", "permissions");
		while (parser.nextTag() == 2) 
		{
			if (parser.getName().equals("permission"))
			{
				parser.require(2, "",
						"permission");
				values = parser.getAttributeValue("", "values");
				uri = parser.getAttributeValue("", "uri");
				contact = null;
				// Permissions for uris not in the contact tree are parsed but dropped. Only the
				// ivr and contact keys are stored.
				if (ContactTree.getInstance().contactsById != null
						&& ContactTree.getInstance().contactsById
								.containsKey(uri)) 
				{
					contact = (Contact) ContactTree
							.getInstance().contactsById.get(uri);
				}
				entries = StringUtil.split(
						values, ";");
				for (short i = 0; i < entries.length; i++) 
				{
					final String[] pair = StringUtil.split(
							entries[i], "=");
					if ((pair[0]).equals("ivr")) 
					{
						if ((pair[1]) != null && contact != null) 
						{
							contact.sendMode = Byte
									.parseByte(pair[1]);
						}
					} 
					else if ((pair[0]).equals("contact")) 
					{
						if ((pair[1]) != null && contact != null) 
						{
							contact.subscription = Byte
									.parseByte(pair[1]);
						}
					}
				}
				parser.nextTag();
				parser.require(3, "", "permission");
			}
		}
	}

    /*
     * Parses XML response bodies, each method filling the holder object it is given.
     */

	/**
	 * Fills node with one Contact per contact entry in the results document. Entries may be full
	 * records or uri-only placeholders.
	 */
	private void parseContactInfo(final RecordBase request, final ItemListNode node, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		// The scan skips any elements before "results". Each parser here starts the same way,
		// scanning forward to its own root name.
		while (!xmlParser.getName().equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("contacts")) {
				xmlParser.require(2, "", "contacts");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("contact")) {
						// state is only ever added to here, so with counting on it keeps adding up
						// across calls and responses.
						if (request.flagged) {
							state++;
						}
						xmlParser.require(2, "", "contact");
						final String attribute = xmlParser.getAttributeValue("", "uri");
						// Any status other than 200 gives a placeholder contact with only the uri,
						// marked unprovisioned and modified.
						if (xmlParser.getAttributeValue("", "status-code").equals("200")) {
							while (xmlParser.nextTag() == 2) {
								if (xmlParser.getName().equals("personal")) {
									xmlParser.require(2, "", "personal");
									// provisioning "0" gives the same placeholder and reads no
									// detail attributes. A missing attribute takes the full-detail
									// branch.
									if (xmlParser.getAttributeValue("", "provisioning") != null
											&& xmlParser.getAttributeValue("", "provisioning").equals("0")) {
										final Contact contact;
										(contact = new Contact()).userId = attribute;
										contact.useLocalName = false;
										contact.modified = true;
										node.items.addElement(contact);
									} else {
										try {
											final String version = xmlParser.getAttributeValue("", "version");
											final Contact cachedContact = (Contact) ContactTree.getInstance().contactsById.get(attribute);
											final Contact detail = new Contact();
											// mark as changed when not cached or the cached version differs
											if (cachedContact == null || !cachedContact.intro.equals(version)) {
												detail.modified = true;
											}
											detail.userId = attribute;
											detail.portrait = xmlParser.getAttributeValue("", "mobile-no");
											detail.nickname = xmlParser.getAttributeValue("", "nickname");
											detail.extraText = xmlParser.getAttributeValue("", "name");
											detail.remark = xmlParser.getAttributeValue("", "impresa");
											detail.phones[0] = xmlParser.getAttributeValue("", "personal-email");
											detail.phones[1] = xmlParser.getAttributeValue("", "work-email");
											detail.phones[2] = xmlParser.getAttributeValue("", "other-email");
											final String primaryEmail;
											if ((primaryEmail = xmlParser.getAttributeValue("", "primary-email")) != null
													&& primaryEmail.trim().length() > 0) {
												detail.sortOrder = Integer.parseInt(primaryEmail);
											}
											if (xmlParser.getAttributeValue("", "birthday-valid") != null
													&& xmlParser.getAttributeValue("", "birthday-valid").equals("1")) {
												detail.avatarUrl = xmlParser.getAttributeValue("", "birth-date");
											}
											final String gender;
											if ((gender = xmlParser.getAttributeValue("", "gender")) != null) {
												try {
													detail.sex = Byte.parseByte(gender);
												} catch (NumberFormatException ex2) {
												}
											}
											final String ivrEnabled;
											if ((ivrEnabled = xmlParser.getAttributeValue("", "ivr-enabled")) != null) {
												detail.selected = ivrEnabled.equals("1");
											}
											// intro holds the server version string, and line 64
											// compares against it on the next sync.
											detail.intro = version;
											node.items.addElement(detail);
										} catch (NumberFormatException ex) {
											ex.printStackTrace();
										}
									}
									// personal must be empty: the next tag has to be its closing
									// tag.
									xmlParser.nextTag();
									xmlParser.require(3, "", "personal");
								}
							}
						} else {
							final Contact placeholder;
							(placeholder = new Contact()).userId = attribute;
							placeholder.useLocalName = false;
							placeholder.modified = true;
							node.items.addElement(placeholder);
							// Moves to the closing contact tag that line 113 requires, so a
							// non-200 contact must have no children.
							xmlParser.nextTag();
						}
						// In the parser calls, 2 marks an opening element and 3 its closing one,
						// matching every require pair in this class.
						xmlParser.require(3, "", "contact");
					}
				}
				xmlParser.require(3, "", "contacts");
			}
		}
		// Both counts are integers, so the threshold rounds down: with 200 contacts, 200 * 95 /
		// 100 = 190 and pausing needs state of 191 or more; with 10 contacts, 10 * 95 / 100 = 9
		// and all 10 must be counted. It also requires the local contacts to be synced.
		if (request.flagged && state > ContactTree.getInstance().userIds.length * 95 / 100 && localContactsSynced) {
			PrinofenMIDlet.paused = true;
			Log.log("getContactorInfoCount = " + state, this, (byte) 4);
		}
	}

	/**
	 * Collects local names from a contacts document into headerTable.params.
	 */
	private static void parseContactNames(final HeaderTable headerTable, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("contact")) {
				xmlParser.require(2, "", "contact");
				final String[] pair;
				(pair = new String[2])[0] = xmlParser.getAttributeValue("", "version");
				pair[1] = xmlParser.getAttributeValue("", "local-name");
				// Only contacts with a non-empty local-name are stored, keyed by uri as [version,
				// local-name]. A repeated uri replaces the earlier pair.
				if (pair[1] != null
						&& !pair[1].equals("")) {
					headerTable.params.put(
							xmlParser.getAttributeValue("", "uri"),
							pair);
				}
				// The next tag is taken as contact's end without a require check.
				xmlParser.nextTag();
			}
		}
	}

	/**
	 * Reads the contacts version and buddy-list entries into groupInfo. Each entry overwrites the
	 * same fields, so only the last one is kept.
	 */
	private static void parseBuddyListGroups(final GroupInfo groupInfo, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("contacts")) {
				xmlParser.require(2, "", "contacts");
				groupInfo.version = xmlParser.getAttributeValue("",
						"version");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("buddy-lists")) {
						xmlParser.require(2, "", "buddy-lists");
						while (xmlParser.nextTag() == 2) {
							if (xmlParser.getName().equals("buddy-list")) {
								try {
									// The name attribute goes to groupId and the numeric id
									// attribute to groupType.
									groupInfo.groupId = xmlParser.getAttributeValue("",
											"name");
									groupInfo.groupType = Byte
											.parseByte(xmlParser.getAttributeValue(
													"", "id"));
									xmlParser.nextTag();
									xmlParser.require(3, "", "buddy-list");
								} catch (IOException ex) {
									ex.printStackTrace();
								} catch (XmlPullParserException ex2) {
									ex2.printStackTrace();
								} catch (NumberFormatException ex3) {
									ex3.printStackTrace();
								}
							}
						}
						xmlParser.require(3, "", "buddy-lists");
					}
				}
				xmlParser.require(3, "", "contacts");
			}
		}
		xmlParser.require(3, "", "results");
	}

	/**
	 * Fills contactDetail from each buddy. The fields are overwritten per entry, so the last buddy
	 * wins.
	 */
	private static void parseBuddies(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("contacts")) {
				xmlParser.require(2, "", "contacts");
				contactDetail.version = xmlParser.getAttributeValue("",
						"version");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("buddies")) {
						xmlParser.require(2, "", "buddies");
						while (xmlParser.nextTag() == 2) {
							if (xmlParser.getName().equals("buddy")) {
								try {
									xmlParser.require(2, "", "buddy");
									contactDetail.uri = xmlParser.getAttributeValue("", "uri");
									// result is parsed before buddy-lists. If it is not numeric,
									// uri is already set but buddyList keeps its previous value.
									contactDetail.count = Byte.parseByte(xmlParser.getAttributeValue("", "result"));
									final String buddyLists;
									if ((buddyLists = xmlParser
											.getAttributeValue("", "buddy-lists")) != null
											&& buddyLists.trim().length() > 0) {
										contactDetail.buddyLists = Byte
												.parseByte(buddyLists);
									} else {
										// -100 marks a buddy whose buddy-lists attribute is
										// missing or blank.
										contactDetail.buddyLists = -100;
									}
									xmlParser.nextTag();
									xmlParser.require(3, "", "buddy");
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
								} catch (IOException ex2) {
									ex2.printStackTrace();
								} catch (XmlPullParserException ex3) {
									ex3.printStackTrace();
								}
							}
						}
						xmlParser.require(3, "", "buddies");
					}
				}
				xmlParser.require(3, "", "contacts");
			}
		}
		xmlParser.require(3, "", "results");
	}

	/**
	 * Unlike parseBuddies, a missing or blank buddy-lists or relation-status leaves the earlier
	 * value in place.
	 */
	private static void parseBuddyRelations(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser
				.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("buddies")) {
				xmlParser.require(2, "", "buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("buddy")) {
						try {
							xmlParser.require(2, "", "buddy");
							contactDetail.uri = xmlParser.getAttributeValue("", "uri");
							final String buddyLists;
							if ((buddyLists = xmlParser
									.getAttributeValue("", "buddy-lists")) != null
									&& buddyLists.trim().length() > 0) {
								contactDetail.buddyLists = Byte
										.parseByte(buddyLists);
							}
							final String relationStatus;
							if ((relationStatus = xmlParser.getAttributeValue("",
									"relation-status")) != null
									&& relationStatus.trim().length() > 0) {
								contactDetail.count = Byte
										.parseByte(relationStatus);
							}
							xmlParser.nextTag();
							xmlParser.require(3, "", "buddy");
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						} catch (IOException ex2) {
							ex2.printStackTrace();
						} catch (XmlPullParserException ex3) {
							ex3.printStackTrace();
						}
					}
				}
				xmlParser.require(3, "", "buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Both numeric attributes are required. A failure on buddy-lists leaves relationStatus
	 * unchanged.
	 */
	private static void parseMobileBuddies(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser
				.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("mobile-buddies")) {
				xmlParser.require(2, "", "mobile-buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("mobile-buddy")) {
						try {
							xmlParser.require(2, "", "mobile-buddy");
							contactDetail.mobileUri = xmlParser.getAttributeValue("", "uri");
							contactDetail.buddyLists = Byte
									.parseByte(xmlParser.getAttributeValue("",
											"buddy-lists"));
							contactDetail.count = Byte.parseByte(xmlParser.getAttributeValue("", "relation-status"));
							xmlParser.nextTag();
							xmlParser.require(3, "", "mobile-buddy");
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						} catch (IOException ex2) {
							ex2.printStackTrace();
						} catch (XmlPullParserException ex3) {
							ex3.printStackTrace();
						}
					}
				}
				xmlParser.require(3, "", "mobile-buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	private static void parseContactUris(final Record record, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("contact")) {
				xmlParser.require(2, "", "contact");
				xmlParser.getAttributeValue("", "uri");
				xmlParser.nextTag();
				xmlParser.require(3, "", "contact");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Keeps the version and the uri of the last buddy entry.
	 */
	private static void parseBuddyUris(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("buddies")) {
				xmlParser.require(2, "", "buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("buddy")) {
						xmlParser.require(2, "", "buddy");
						contactDetail.uri = xmlParser.getAttributeValue("", "uri");
						xmlParser.nextTag();
						xmlParser.require(3, "", "buddy");
					}
				}
				xmlParser.require(3, "", "buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Keeps the version and the uri of the last chat-friend.
	 */
	private static void parseChatFriends(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser())
				.setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser
				.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("chat-friends")) {
				xmlParser.require(2, "", "chat-friends");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("chat-friend")) {
						xmlParser.require(2, "", "chat-friend");
						contactDetail.uri = xmlParser.getAttributeValue("", "uri");
						xmlParser.nextTag();
						xmlParser.require(3, "", "chat-friend");
					}
				}
				xmlParser.require(3, "", "chat-friends");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Keeps the version and the uri of the last mobile-buddy, in mobileUri rather than uri.
	 */
	private static void parseMobileBuddyUris(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("mobile-buddies")) {
				xmlParser.require(2, "", "mobile-buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("mobile-buddy")) {
						xmlParser.require(2, "", "mobile-buddy");
						contactDetail.mobileUri = xmlParser.getAttributeValue("",
								"uri");
						xmlParser.nextTag();
						xmlParser.require(3, "", "mobile-buddy");
					}
				}
				xmlParser.require(3, "", "mobile-buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Buddies and mobile buddies write to the same two fields, so only the last entry of either
	 * kind is kept.
	 */
	private static void parseBuddyEntries(final ContactEntry contactEntry, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactEntry.version = xmlParser
				.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("buddies")) {
				xmlParser.require(2, "", "buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("buddy")) {
						xmlParser.require(2, "", "buddy");
						contactEntry.uri = xmlParser.getAttributeValue("", "uri");
						contactEntry.buddyLists = xmlParser.getAttributeValue("", "buddy-lists");
						xmlParser.nextTag();
						xmlParser.require(3, "", "buddy");
					}
				}
				xmlParser.require(3, "", "buddies");
				// Skips the mobile-buddies check for an element already handled as buddies.
				continue;
			}
			if (xmlParser.getName().equals("mobile-buddies")) {
				xmlParser.require(2, "", "mobile-buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("mobile-buddy")) {
						xmlParser.require(2, "", "mobile-buddy");
						contactEntry.uri = xmlParser.getAttributeValue("", "uri");
						contactEntry.buddyLists = xmlParser.getAttributeValue("", "buddy-lists");
						xmlParser.nextTag();
						xmlParser.require(3, "", "mobile-buddy");
					}
				}
				xmlParser.require(3, "", "mobile-buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Appends each blocked uri to contactDetail.items and records the document version.
	 */
	private static void parseBlacklist(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("blacklist")) {
				xmlParser.require(2, "", "blacklist");
				// The vector is created only once and never cleared, so repeated calls append to
				// the same list.
				if (contactDetail.items == null) {
					contactDetail.items = (new Vector(3));
				}
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.getName().equals("blocked")) {
						xmlParser.require(2, "", "blocked");
						contactDetail.items.addElement(xmlParser.getAttributeValue("", "uri"));
						xmlParser.nextTag();
						xmlParser.require(3, "", "blocked");
					}
				}
				xmlParser.require(3, "", "blacklist");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Reads the status code from basic and the SMS text from extended. The closing presence tag is
	 * not checked.
	 */
	private void parsePresence(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("presence")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "presence");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("basic")) {
				xmlParser.require(2, "", "basic");
				try {
					// A non-numeric value is printed and leaves presenceStatus unchanged.
					contactDetail.presenceStatus = Integer.parseInt(xmlParser.getAttributeValue("", "value"));
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
				xmlParser.nextTag();
				xmlParser.require(3, "", "basic");
			} else if (xmlParser.getName().equals("extended")) {
				xmlParser.require(2, "", "extended");
				if (xmlParser.getAttributeValue("", "type").equals("sms")) {
					// nextText reads the element's text and leaves the parser at its end, so no
					// separate nextTag or require follows. Only element 1 of the returned array is
					// kept.
					connectionState = (Byte) buildSmsLeftText(xmlParser.nextText())[1];
				} else {
					xmlParser.nextTag();
					xmlParser.require(3, "", "extended");
				}
			} else {
				// unknown element: fall back to the own status and skip its content
				contactDetail.presenceStatus = personalInfo.presenceStatus;
				xmlParser.nextText();
			}
		}
	}

	/**
	 * Keeps the services version and the id of the last service entry.
	 */
	private static void parseServices(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("services")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "services");
		contactDetail.version = xmlParser.getAttributeValue("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("service")) {
				xmlParser.require(2, "", "service");
				contactDetail.uri = xmlParser.getAttributeValue("", "id");
				xmlParser.nextTag();
				xmlParser.require(3, "", "service");
			}
		}
		xmlParser.require(3, "", "services");
	}

	/**
	 * Appends one Contact per friend element. The closing friends tag is not checked.
	 */
	private static void parseFriends(final ItemVectorNode itemVectorNode, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("friends")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "friends");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.getName().equals("friend")) {
				try {
					xmlParser.require(2, "", "friend");
					final Contact value;
					(value = new Contact()).userId = xmlParser.getAttributeValue("", "uri");
					value.nickname = xmlParser.getAttributeValue("", "nickname");
					// gender is required to be numeric. Otherwise the friend is not added.
					value.sex = Byte.parseByte(xmlParser.getAttributeValue("", "gender"));
					value.ageText = xmlParser.getAttributeValue("", "age");
					value.remark = xmlParser.getAttributeValue("", "impresa");
					// Only an explicit "0" gives 400. A missing or other value gives 0.
					value.presenceCode = ("0".equals(xmlParser.getAttributeValue("", "smart-client-online"))) ? 400 : 0;
					itemVectorNode.items.addElement(value);
					xmlParser.nextTag();
					xmlParser.require(3, "", "friend");
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} catch (IOException ex3) {
					ex3.printStackTrace();
				} catch (XmlPullParserException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads a single buddy element into a new Contact with version, uri and local name.
	 */
	private static void parseBuddy(final ItemListNode itemListNode, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("buddy")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "buddy");
		final Contact value;
		(value = new Contact()).intro = xmlParser.getAttributeValue("", "version");
		value.userId = xmlParser.getAttributeValue("", "uri");
		value.localName = xmlParser.getAttributeValue("", "local-name");
		// hasLocalName is set whenever the attribute is present, even if it is empty.
		if (value.localName != null) {
			value.blocked = true;
		}
		xmlParser.nextTag();
		xmlParser.require(3, "", "buddy");
		// Added only after the closing check passes, so a malformed buddy adds nothing.
		itemListNode.items.addElement(value);
	}

	private static void parseMobileBuddy(final ItemListNode itemListNode, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("mobile-buddy")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "mobile-buddy");
		final Contact value;
		(value = new Contact()).intro = xmlParser.getAttributeValue("", "version");
		value.userId = xmlParser.getAttributeValue("", "uri");
		value.localName = xmlParser.getAttributeValue("", "local-name");
		if (value.localName != null) {
			value.blocked = true;
		}
		// Unlike parseBuddy, the contact is added before the closing check, so it stays in the
		// list even if require then throws.
		itemListNode.items.addElement(value);
		xmlParser.nextTag();
		xmlParser.require(3, "", "mobile-buddy");
	}

	/**
	 * Reads one chat-friend element and keeps only its uri.
	 */
	private static void parseChatFriend(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, HttpTask.defaultEncoding);
		final KXmlParser xmlParser;
		(xmlParser = new KXmlParser()).setInput(reader);
		xmlParser.next();
		while (!xmlParser.getName().equals("chat-friend")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "chat-friend");
		contactDetail.uri = xmlParser.getAttributeValue("", "uri");
		xmlParser.nextTag();
		xmlParser.require(3, "", "chat-friend");
	}

    /*
     * Parses server event XML into contact responses. These are either queued for a waiting batch or
     * handed on as pending objects.
     */

    /**
     * notifyAll needs this object's monitor, so the method is synchronized. Without that it would
     * throw IllegalMonitorStateException.
     */
    private synchronized void notifyWaiters() {
        notifyAll();
    }

    // Parses a ';'-separated id list; returns it only if one of the given contacts has one of these ids.
    private static byte[] getValidRingtones(String list, Vector contacts) {
        final String[] tokens = StringUtil.split(list, ";");
        final byte[] result = new byte[tokens.length];

        for (byte b = 0; b < tokens.length; ++b) {
            try {
                // The int is cast to a byte, so 300 is stored as 44.
                result[b] = (byte) Integer.parseInt(tokens[b]);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        for (int i = 0; i < result.length; ++i) {
            for (int j = 0; j < contacts.size(); ++j) {
                if (((Contact) contacts.elementAt(j)).kind == result[i]) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Only types 914, 915, 918 and 921 are handled. Any other type builds the reader and then
     * ignores it.
     */
    private void dispatchResponse(final RecordBase record, final String response) throws Exception {
        final InputStreamReader reader = StringUtil.toReader(response, HttpTask.defaultEncoding);

        if (record.msgType == 914) {
            this.parseTemporaryGroup(record, reader);
        } else if (record.msgType == 915) {
            this.parseGroupEvents(record, reader);
        } else if (record.msgType == 918) {
            this.skipTemporaryGroup(record, reader);
        } else if (record.msgType == 921) {
            this.parseUpgradeSession(record, reader);
        }
    }

    private static void markReady() {
        ready = true;
    }

    /**
     * Clears batch mode and all queued requests, responses and buddies. With resetAll it also
     * clears the MIDlet flags and the shared instance.
     */
    private void reset(final boolean resetAll) {
        Log.log("aaaa", this, (byte) 3);
        ConversationPanel.getInstance().ivrActive = false;

        if (MainCanvas.getOverlayPanel() != null) {
            Log.log("222", this, (byte) 3);
            MainCanvas.clearOverlayPanel();
        }

        this.batchMode = false;
        Log.log("3", this, (byte) 3);
        this.pendingRequests.removeAllElements();
        this.responses.removeAllElements();
        Log.log("444", this, (byte) 3);

        if (this.pendingBuddies != null) {
            Log.log("555", this, (byte) 3);
            this.pendingBuddies.removeAllElements();
        }
        // The buddy list is emptied before the reference is dropped, so any other holder of the
        // same Vector also sees it empty.
        this.pendingBuddies = null;
        this.listener = null;
        Log.log("56654", this, (byte) 3);

        if (resetAll) {
            Log.log("34875", this, (byte) 3);
            PrinofenMIDlet.debugMode = false;
            PrinofenMIDlet.paused = false;
            // After this, the shared instance is null until something sets it again.
            ClientConfig.instance = null;
        }
        Log.log("75839", this, (byte) 3);
    }

    private void parseEvents(final PendingMessage request, final String response) throws Exception {
        final InputStreamReader reader = StringUtil.toReader(response, HttpTask.defaultEncoding);
        final KXmlParser parser = new KXmlParser();
        parser.setInput(reader);
        parser.next();
        // Every response built from this message reuses the call id from header "I" and the
        // sequence number from header "Q".
        final long callId = ((LongField) request.getHeader("I")).longValue;
        final int seq = ((CSeqHeader) request.getHeader("Q")).seqNumber;
        // Skips any leading elements until the events element is current.
        while (!parser.getName().equals("events")) {
            parser.nextTag();
        }
        parser.require(2, "", "events");
        // Event type 2 is a start tag and 3 an end tag. The loop ends at the first end tag, which
        // closes events.
        while (parser.nextTag() == 2) {
            if (parser.getName().equals("event")) {
                parser.require(2, "", "event");
                final String attr = parser.getAttributeValue("", "type");
                if (attr.equals("AddBuddy")) {
                    final ContactDetail re = new ContactDetail(callId, seq, "S", 12, 200);
                    parser.nextTag();
                    parser.require(2, "", "contacts");
                    re.version = parser.getAttributeValue("", "version");
                    // One ContactDetail serves every buddy, so each buddy overwrites the uri,
                    // flags and prev-uri of the one before. Only the last buddy's values survive.
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("buddies")) {
                            parser.require(2, "", "buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("buddy")) {
                                    try {
                                        parser.require(2, "", "buddy");
                                        re.uri = parser.getAttributeValue("", "uri");
                                        final String buddyListsAttr = parser.getAttributeValue("", "buddy-lists");
                                        if (buddyListsAttr != null && buddyListsAttr.trim().length() > 0) {
                                            re.buddyLists = Byte.parseByte(buddyListsAttr);
                                        }
                                        final String relationStatus = parser.getAttributeValue("", "relation-status");
                                        if (relationStatus != null && relationStatus.trim().length() > 0) {
                                            re.count = Byte.parseByte(relationStatus);
                                        }
                                        final String prevUri = parser.getAttributeValue("", "prev-uri");
                                        if (prevUri != null && prevUri.trim().length() > 0) {
                                            // A non-blank prev-uri switches the response type to
                                            // 48 and stores the old uri in mobileUri.
                                            re.msgType = 48;
                                            re.mobileUri = prevUri;
                                        }
                                        parser.nextTag();
                                        parser.require(3, "", "buddy");
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } catch (XmlPullParserException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            parser.require(3, "", "buddies");
                        }
                    }
                    // The contacts end tag is expected next, followed by the event's own end tag.
                    parser.require(3, "", "contacts");
                    parser.nextTag();
                    parser.require(3, "", "event");
                    // In batch mode the result is queued and waiters are woken. Otherwise it goes
                    // straight to addPendingObject. Every event below follows the same rule.
                    if (this.batchMode) {
                        this.responses.addElement(re);
                        this.notifyWaiters();
                    } else {
                        this.addPendingObject(re);
                    }
                } else if (attr.equals("UpdateBuddy")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -2, [1] version, [2] uri, [3] buddy-lists, [4]
                    // relation-status, [5] online-notify, [6] whether the uri is in blackList.
                    // Only one element is added, so with several buddies the last one wins.
                    final Object[] element = new Object[7];
                    element[0] = (byte) -2;
                    // Unlike AddBuddy, this loop scans for the contacts element instead of
                    // requiring it as the first child.
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("contacts")) {
                            parser.require(2, "", "contacts");
                            element[1] = parser.getAttributeValue("", "version");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("buddies")) {
                                    parser.require(2, "", "buddies");
                                    while (parser.nextTag() == 2) {
                                        if (parser.getName().equals("buddy")) {
                                            try {
                                                parser.require(2, "", "buddy");
                                                element[2] = parser.getAttributeValue("", "uri");
                                                if (parser.getAttributeValue("", "buddy-lists") != null) {
                                                    element[3] = new Byte(Byte.parseByte(parser.getAttributeValue("", "buddy-lists")));
                                                }
                                                if (parser.getAttributeValue("", "relation-status") != null) {
                                                    element[4] = new Byte(Byte.parseByte(parser.getAttributeValue("", "relation-status")));
                                                }
                                                if (parser.getAttributeValue("", "online-notify") != null) {
                                                    // Only the exact value "0" means false. Any other
                                                    // value, including an empty one, means true.
                                                    if (parser.getAttributeValue("", "online-notify").equals("0")) {
                                                        element[5] = new Boolean(false);
                                                    } else {
                                                        element[5] = new Boolean(true);
                                                    }
                                                }
                                                // The blacklist lookup uses the uri just read. It
                                                // runs even if no uri attribute was present.
                                                if (this.blackList.containsKey(element[2])) {
                                                    element[6] = new Boolean(true);
                                                } else {
                                                    element[6] = new Boolean(false);
                                                }
                                                parser.nextTag();
                                                parser.require(3, "", "buddy");
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                            } catch (XmlPullParserException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    parser.require(3, "", "buddies");
                                }
                            }
                            parser.require(3, "", "contacts");
                        }
                    }
                    // The element is added even when no buddy was seen. In that case only the
                    // marker and perhaps the version are set.
                    resp.members.addElement(element);
                    if (this.batchMode) {
                        this.responses.addElement(resp);
                        this.notifyWaiters();
                    } else {
                        this.addPendingObject(resp);
                    }
                } else if (attr.equals("DeleteBuddy")) {
                    final ContactDetail re = new ContactDetail(callId, seq, "BN", 14, 200);
                    parser.nextTag();
                    parser.require(2, "", "contacts");
                    re.version = parser.getAttributeValue("", "version");
                    String nextUri = null;
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("buddies")) {
                            parser.require(2, "", "buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("buddy")) {
                                    parser.require(2, "", "buddy");
                                    re.uri = parser.getAttributeValue("", "uri");
                                    nextUri = parser.getAttributeValue("", "next-uri");
                                    parser.nextTag();
                                    parser.require(3, "", "buddy");
                                }
                            }
                            parser.require(3, "", "buddies");
                        }
                    }
                    parser.require(3, "", "contacts");
                    parser.nextTag();
                    parser.require(3, "", "event");
                    // The response is posted only when the last buddy read had no next-uri
                    // attribute. Otherwise the event is parsed and dropped.
                    if (nextUri == null) {
                        if (this.batchMode) {
                            this.responses.addElement(re);
                            this.notifyWaiters();
                        } else {
                            this.addPendingObject(re);
                        }
                    }
                } else if (attr.equals("AddMobileBuddy")) {
                    final ContactDetail re = new ContactDetail(callId, seq, "S", 26, 200);
                    parser.nextTag();
                    parser.require(2, "", "contacts");
                    re.version = parser.getAttributeValue("", "version");
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("mobile-buddies")) {
                            parser.require(2, "", "mobile-buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("mobile-buddy")) {
                                    try {
                                        parser.require(2, "", "mobile-buddy");
                                        re.mobileUri = parser.getAttributeValue("", "uri");
                                        try {
                                            // Byte.parseByte throws NumberFormatException on a
                                            // missing attribute as well as on a bad one. Either
                                            // way, buddyLists keeps its earlier value.
                                            re.buddyLists = Byte.parseByte(parser.getAttributeValue("", "buddy-lists"));
                                        } catch (NumberFormatException ex) {
                                        }
                                        try {
                                            re.count = Byte.parseByte(parser.getAttributeValue("", "relation-status"));
                                        } catch (NumberFormatException ex) {
                                        }
                                        final String prevUri = parser.getAttributeValue("", "prev-uri");
                                        if (prevUri != null && prevUri.length() > 0) {
                                            // For mobile buddies the roles are swapped compared
                                            // with AddBuddy. The uri goes to mobileUri, a prev-uri
                                            // goes to uri, and the type becomes 49.
                                            re.msgType = 49;
                                            re.uri = prevUri;
                                        }
                                        parser.nextTag();
                                        parser.require(3, "", "mobile-buddy");
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } catch (XmlPullParserException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            parser.require(3, "", "mobile-buddies");
                        }
                    }
                    parser.require(3, "", "contacts");
                    parser.nextTag();
                    parser.require(3, "", "event");
                    if (this.batchMode) {
                        this.responses.addElement(re);
                        this.notifyWaiters();
                    } else {
                        this.addPendingObject(re);
                    }
                } else if (attr.equals("UpdateMobileBuddy")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -5, [1] version, [2] uri, [3] relation-status. A
                    // missing relation-status leaves [3] null, and then the event is not posted.
                    final Object[] element = new Object[4];
                    element[0] = (byte) -5;
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("contacts")) {
                            parser.require(2, "", "contacts");
                            element[1] = parser.getAttributeValue("", "version");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("mobile-buddies")) {
                                    parser.require(2, "", "mobile-buddies");
                                    while (parser.nextTag() == 2) {
                                        if (parser.getName().equals("mobile-buddy")) {
                                            try {
                                                parser.require(2, "", "mobile-buddy");
                                                element[2] = parser.getAttributeValue("", "uri");
                                                try {
                                                    element[3] = new Byte(Byte.parseByte(parser.getAttributeValue("", "relation-status")));
                                                } catch (NumberFormatException ex) {
                                                    ex.printStackTrace();
                                                }
                                                parser.nextTag();
                                                parser.require(3, "", "mobile-buddy");
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                            } catch (XmlPullParserException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    parser.require(3, "", "mobile-buddies");
                                }
                            }
                            parser.require(3, "", "contacts");
                        }
                    }
                    if (element[3] == null) {
                        continue;
                    }
                    resp.members.addElement(element);
                    if (this.batchMode) {
                        this.responses.addElement(resp);
                        this.notifyWaiters();
                    } else {
                        this.addPendingObject(resp);
                    }
                } else if (attr.equals("DeleteMobileBuddy")) {
                    final ContactDetail re = new ContactDetail(callId, seq, "S", 16, 200);
                    parser.nextTag();
                    parser.require(2, "", "contacts");
                    re.version = parser.getAttributeValue("", "version");
                    String nextUri = null;
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("mobile-buddies")) {
                            parser.require(2, "", "mobile-buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("mobile-buddy")) {
                                    parser.require(2, "", "mobile-buddy");
                                    re.mobileUri = parser.getAttributeValue("", "uri");
                                    nextUri = parser.getAttributeValue("", "next-uri");
                                    parser.nextTag();
                                    parser.require(3, "", "mobile-buddy");
                                }
                            }
                            parser.require(3, "", "mobile-buddies");
                        }
                    }
                    parser.require(3, "", "contacts");
                    parser.nextTag();
                    parser.require(3, "", "event");
                    // Same rule as DeleteBuddy: nothing is posted when the last mobile-buddy
                    // carried a next-uri.
                    if (nextUri == null) {
                        if (this.batchMode) {
                            this.responses.addElement(re);
                            this.notifyWaiters();
                        } else {
                            this.addPendingObject(re);
                        }
                    }
                } else if (attr.equals("AddChatFriend")) {
                    // Not handled here; its children are skipped so the events after it are read.
                    parser.skipSubTree();
                } else if (attr.equals("DeleteChatFriend")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -7, [1] version, [2] chat-friend uri.
                    final Object[] element = new Object[3];
                    element[0] = (byte) -7;
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("contacts")) {
                            parser.require(2, "", "contacts");
                            element[1] = parser.getAttributeValue("", "version");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("chat-friends")) {
                                    parser.require(2, "", "chat-friends");
                                    while (parser.nextTag() == 2) {
                                        if (parser.getName().equals("chat-friend")) {
                                            parser.require(2, "", "chat-friend");
                                            element[2] = parser.getAttributeValue("", "uri");
                                            parser.nextTag();
                                            parser.require(3, "", "chat-friend");
                                        }
                                    }
                                    parser.require(3, "", "chat-friends");
                                }
                            }
                            parser.require(3, "", "contacts");
                        }
                    }
                    // As with UpdateBuddy, the element is posted even if no chat-friend was found.
                    resp.members.addElement(element);
                    if (this.batchMode) {
                        this.responses.addElement(resp);
                        this.notifyWaiters();
                    } else {
                        this.addPendingObject(resp);
                    }
                    // When hidden conversations exist, visible and hidden sessions are copied into
                    // a new Vector. This lets one loop cover both without changing the panel's own
                    // lists.
                    Vector conversationVector = ConversationPanel.getInstance().conversations;
                    if (ConversationPanel.getInstance().hiddenConversations != null) {
                        conversationVector = new Vector(ConversationPanel.getInstance().conversations.size());
                        for (Enumeration visible = ConversationPanel.getInstance().conversations.elements(); visible.hasMoreElements(); ) {
                            conversationVector.addElement(visible.nextElement());
                        }
                        for (Enumeration hidden = ConversationPanel.getInstance().hiddenConversations.elements(); hidden.hasMoreElements(); ) {
                            conversationVector.addElement(hidden.nextElement());
                        }
                    }
                    for (int k = 0; conversationVector != null && k < conversationVector.size(); ++k) {
                        final ChatSession cs = (ChatSession) conversationVector.elementAt(k);
                        // A session is told about the friend only if its nicknames table already
                        // holds that uri.
                        if (cs.nicknames != null && cs.nicknames.containsKey((String) element[2])) {
                            cs.addPendingFriend((String) element[2]);
                        }
                    }
                } else if (attr.equals("AddToBlacklist")) {
                    parser.skipSubTree();
                } else if (attr.equals("RemoveFromBlacklist")) {
                    parser.skipSubTree();
                } else if (attr.equals("AddBuddyApplication")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -11, [1] applicant uri, [2] desc, [3] whether
                    // type is non-zero. Slots 4 to 7 stay null here.
                    final Object[] element = new Object[8];
                    element[0] = (byte) -11;
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("application")) {
                            try {
                                parser.require(2, "", "application");
                                element[1] = parser.getAttributeValue("", "uri");
                                element[2] = parser.getAttributeValue("", "desc");
                                final byte parseByte = Byte.parseByte(parser.getAttributeValue("", "type"));
                                if (parseByte == 0) {
                                    element[3] = new Boolean(false);
                                } else {
                                    element[3] = new Boolean(true);
                                }
                                parser.nextTag();
                                parser.require(3, "", "application");
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (XmlPullParserException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    resp.members.addElement(element);
                    // This object is registered for the applicant's uri, and those profile fields
                    // are requested before the group is added. This event never goes through the
                    // batch queue.
                    UIDataManager.getInstance().registerCallback((String) ((Object[]) resp.members.elementAt(0))[1], this);
                    this.sendGetContactsInfo((String) ((Object[]) resp.members.elementAt(0))[1], "mobile-no;nickname;gender;ivr-enabled", null);
                    this.addContactGroup(resp);
                } else if (attr.equals("SmsInviteSucceeded")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -12, [1] tel-uri, [2] sip-uri.
                    final Object[] element = new Object[3];
                    element[0] = (byte) -12;
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("contact")) {
                            parser.require(2, "", "contact");
                            element[1] = parser.getAttributeValue("", "tel-uri");
                            element[2] = parser.getAttributeValue("", "sip-uri");
                            parser.nextTag();
                            parser.require(3, "", "contact");
                        }
                    }
                    resp.members.addElement(element);
                    if (this.batchMode) {
                        this.responses.addElement(resp);
                        this.notifyWaiters();
                    } else {
                        this.addPendingObject(resp);
                    }
                } else if (attr.equals("ServiceResult")) {
                    Log.log("获得联系人信息异部:callId = " + this.callId, this, (byte) 4);
                    final ItemListNode re = new ItemListNode(callId, seq, "BN", 6, 200);
                    // Skips ahead to the results element. Earlier siblings are not read.
                    while (!parser.getName().equals("results")) {
                        parser.nextTag();
                    }
                    parser.require(2, "", "results");
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("contacts")) {
                            parser.require(2, "", "contacts");
                            while (parser.nextTag() == 2) {
                                if (parser.getName().equals("contact")) {
                                    // The counter grows once per contact element, whatever its
                                    // status code. It is never reset in this method, so it keeps
                                    // counting across ServiceResult events.
                                    ++this.state;
                                    parser.require(2, "", "contact");
                                    final String keyUri = parser.getAttributeValue("", "uri");
                                    final String statusCode = parser.getAttributeValue("", "status-code");
                                    if (statusCode.equals("200")) {
                                        while (parser.nextTag() == 2) {
                                            if (parser.getName().equals("personal")) {
                                                parser.require(2, "", "personal");
                                                // A provisioning value of "0" yields the same
                                                // placeholder as a non-200 status: only the uri is
                                                // set, useLocalName is false and modified is true.
                                                if (parser.getAttributeValue("", "provisioning") != null && parser.getAttributeValue("", "provisioning").equals("0")) {
                                                    final Contact detail = new Contact();
                                                    detail.userId = keyUri;
                                                    detail.useLocalName = false;
                                                    detail.modified = true;
                                                    re.items.addElement(detail);
                                                } else {
                                                    try {
                                                        final String attrVal = parser.getAttributeValue("", "version");
                                                        final Contact prevContact = (Contact) ContactTree.getInstance().contactsById.get(keyUri);
                                                        final Contact detail = new Contact();
                                                        // The contact is flagged as modified when no contact
                                                        // is known for this uri, or when its stored intro
                                                        // differs from the version attribute.
                                                        if (prevContact == null || !prevContact.intro.equals(attrVal)) {
                                                            detail.modified = true;
                                                        }
                                                        detail.userId = keyUri;
                                                        detail.portrait = parser.getAttributeValue("", "mobile-no");
                                                        detail.nickname = parser.getAttributeValue("", "nickname");
                                                        detail.extraText = parser.getAttributeValue("", "name");
                                                        detail.remark = parser.getAttributeValue("", "impresa");
                                                        detail.phones[0] = parser.getAttributeValue("", "personal-email");
                                                        detail.phones[1] = parser.getAttributeValue("", "work-email");
                                                        detail.phones[2] = parser.getAttributeValue("", "other-email");
                                                        final String primaryEmail = parser.getAttributeValue("", "primary-email");
                                                        if (primaryEmail != null && primaryEmail.trim().length() > 0) {
                                                            detail.sortOrder = Integer.parseInt(primaryEmail);
                                                        }
                                                        // The birth date is kept only when birthday-valid is
                                                        // exactly "1".
                                                        if (parser.getAttributeValue("", "birthday-valid") != null && parser.getAttributeValue("", "birthday-valid").equals("1")) {
                                                            detail.avatarUrl = parser.getAttributeValue("", "birth-date");
                                                        }
                                                        final String gender;
                                                        if ((gender = parser.getAttributeValue("", "gender")) != null) {
                                                            try {
                                                                detail.sex = Byte.parseByte(gender);
                                                            } catch (NumberFormatException ignored) {
                                                            }
                                                        }
                                                        final String ivrEnabled;
                                                        if ((ivrEnabled = parser.getAttributeValue("", "ivr-enabled")) != null) {
                                                            // Any value other than "1" turns selected off. A
                                                            // missing attribute leaves it unchanged.
                                                            detail.selected = ivrEnabled.equals("1");
                                                        }
                                                        re.items.addElement(detail);
                                                    } catch (NumberFormatException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                                parser.nextTag();
                                                parser.require(3, "", "personal");
                                            }
                                        }
                                    } else {
                                        // Any status code other than 200 gets a placeholder
                                        // contact. The single nextTag is expected to land on the
                                        // contact's end tag.
                                        final Contact detail = new Contact();
                                        detail.userId = keyUri;
                                        detail.useLocalName = false;
                                        detail.modified = true;
                                        re.items.addElement(detail);
                                        parser.nextTag();
                                    }
                                    parser.require(3, "", "contact");
                                }
                            }
                            parser.require(3, "", "contacts");
                        }
                    }
                    // Unlike the other events, this result always goes to the responses queue,
                    // even when batch mode is off.
                    this.responses.addElement(re);
                    // Once more than 95% of the contacts have been fetched, flag the MIDlet
                    if (this.state > ContactTree.getInstance().userIds.length * 95 / 100 && localContactsSynced) {
                        PrinofenMIDlet.paused = true;
                        Log.log("getContactorInfoCount = " + this.state, this, (byte) 4);
                    }
                    this.notifyWaiters();
                    parser.require(3, "", "results");
                }
            }
        }
    }

    /**
     * stopping is set before anything else so the IVR ring thread can tell a shutdown from a real
     * timeout. The sender stops before the parser and the heartbeat, so nothing new is sent while
     * state is torn down. cleanAll then clears the rest.
     */
    public final void stopAll(final boolean resetAll) {
        this.stopping = true;
        markReady();
        if (!MessageSender.isNotStarted()) {
            MessageSender.getInstance().shutdown();
        }
        Log.log("!!!!!!!!!!!!!!!!!! Sender stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        if (ClientConfig.contactCache != null) {
            SipParser.disable();
            ClientConfig.contactCache = null;
            SipParser.reset();
        }
        Log.log("!!!!!!!!!!!!!!!!!! Spr stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        if (this.callback != null) {
            this.callback.halt();
            Log.log("!!!!!!!!!!!!!!!!!! Rg3 stop !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
        }
        this.cleanAll(resetAll);
    }

    private void cleanAll(final boolean resetAll) {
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
        this.reset(resetAll);
        Log.log("!!!!!!!!!!!!!!!!!! Manager Clean !!!!!!!!!!!!!!!!!!!!!", this, (byte)4);
    }

    public final long sendInvite(final String uri) {
        // callId is pre-incremented, so the new record's id is one past the previous call.
        // startGroupChat shares the same counter. The returned id is what resendMessage and
        // sendBye look up later.
        ++this.callId;
        final InviteMessage e = new InviteMessage(this.callId, 1, "I", 900);
        e.statusCode = InviteMessage.KIND_NONE;
        e.msgType = 900;
        e.sessionId = ClientConfig.selfUri;
        e.userId = uri;
        this.pendingRequests.addElement(e);
        MessageSender.getInstance().send(SipRequestBuilder.createInviteSessionRequest(ClientConfig.localUri, ClientConfig.localAddress, uri, e.callId, e.sequence, MessageSender.localAddress, MessageSender.localPort));
        return this.callId;
    }

    private void onInviteResponse(final StatusCode statusCode, final InviteMessage inviteMessage) {
        // On 200 the dialog stays in pendingRequests and is acknowledged with the call id (I),
        // target (T) and CSeq (Q) taken from the response. Any other code removes it. A copy is
        // queued so later changes to the live entry do not alter the posted event.
        if (statusCode.code == 200) {
            inviteMessage.state = 200;
            inviteMessage.msgType = 901;
            final long ackCallId = ((LongField)statusCode.getHeader("I")).longValue;
            final String target = ((TargetHeader)statusCode.getHeader("T")).value;
            MessageSender.getInstance().send(SipRequestBuilder.createAckRequest(ClientConfig.localUri, ClientConfig.localAddress, target, ackCallId, ((CSeqHeader)statusCode.getHeader("Q")).seqNumber));
            this.responses.addElement(inviteMessage.copy());
            this.notifyWaiters();
        }
        else {
            inviteMessage.state = statusCode.code;
            inviteMessage.msgType = 901;
            this.responses.addElement(inviteMessage.copy());
            this.pendingRequests.removeElement(inviteMessage);
            this.notifyWaiters();
        }
    }

    public final void resendMessage(final long recordId, final String body) {
        // The loop does not stop at the first match. Every pending entry with this id is updated
        // and sent.
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (recordId == record.callId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.method = "M";
                inviteMessage.msgType = 904;
                // Each request in the dialog raises the CSeq. An INVITE sent with 1 makes the
                // first message 2, the next 3.
                ++inviteMessage.sequence;
                MessageSender.getInstance().send(SipRequestBuilder.createMessageWithHistoryRequest(ClientConfig.localUri, ClientConfig.localAddress, inviteMessage.userId, inviteMessage.callId, inviteMessage.sequence, body));
            }
        }
    }

    private static void markStatus(final StatusCode statusCode, final InviteMessage inviteMessage) {
        inviteMessage.msgType = 905;
        // resultCode is only touched on 200. Other codes leave the earlier value in place.
        if (statusCode.code == 200) {
            inviteMessage.state = 200;
        }
    }

    public final void sendBye(final long recordId, final String uri) {
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (recordId == record.callId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.method = "B";
                inviteMessage.msgType = 907;
                ++inviteMessage.sequence;
                MessageSender.getInstance().send(SipRequestBuilder.createByeRequest(ClientConfig.localUri, ClientConfig.localAddress, uri, inviteMessage.callId, inviteMessage.sequence));
                this.removeTransaction(inviteMessage);
            }
        }
    }

    private void onCancelResponse(final StatusCode statusCode, final InviteMessage item) {
        item.msgType = 908;
        final int code = statusCode.code;
        // 481 and 408 mean the dialog is already gone or timed out, so they count as a successful
        // close. The entry is removed whatever the code.
        if (code == 200 || code == 481 || code == 408) {
            item.state = 200;
            this.pendingRequests.removeElement(item);
        }
        else {
            this.pendingRequests.removeElement(item);
        }
    }

    private void onCloseResponse(final StatusCode statusCode, final InviteMessage item) {
        // Same rule as onCancelResponse: 200, 481 and 408 count as success, and the entry is
        // removed in every case.
        item.msgType = 908;
        final int code = statusCode.code;
        if (code == 200 || code == 481 || code == 408) {
            item.state = 200;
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
            final long inviteCallId = ((LongField)pendingMessage.getHeader("I")).longValue;
            final int inviteSeq = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
            final String fromUri = ((NoticeItem)pendingMessage.getHeader("F")).value;
            // A re-INVITE on a dialog we already track only refreshes the entry and answers 200
            // with SDP. The permission checks below are skipped.
            for (byte index = 0; index < this.pendingRequests.size(); ++index) {
                final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
                if (inviteCallId == record.callId) {
                    final InviteMessage inviteMessage = (InviteMessage)record;
                    inviteMessage.sequence = inviteSeq;
                    inviteMessage.msgType = 902;
                    inviteMessage.userId = fromUri;
                    inviteMessage.statusCode = InviteMessage.KIND_CALL;
                    inviteMessage.sessionId = ((SoRequest)pendingMessage.getHeader("SO")).value;
                    inviteMessage.attachments = new Vector();
                    inviteMessage.attachments.addElement(ClientConfig.selfUri);
                    MessageSender.getInstance().send(SipResponseFactory.buildOkWithSdp(fromUri, inviteCallId, inviteSeq, MessageSender.localAddress, MessageSender.localPort));
                    return;
                }
            }
            String s;
            if (!this.blackList.containsKey(fromUri)) {
                final byte contactPermission = this.getContactPermission(fromUri);
                Log.log(String.valueOf(fromUri) + "的Permisson为：" + contactPermission, this, (byte)3);
                if ((contactPermission == 0 && !isPlainContact(fromUri)) || contactPermission == 1) {
                    // Without an RQ header the invite is answered but no session entry is created.
                    if ((RequireHeader)pendingMessage.getHeader("RQ") == null) {
                        MessageSender.getInstance().send(SipResponseFactory.buildTrying(fromUri, inviteCallId, inviteSeq));
                        MessageSender.getInstance().send(SipResponseFactory.buildRinging(fromUri, inviteCallId, inviteSeq));
                        MessageSender.getInstance().send(SipResponseFactory.buildOkWithSdp(fromUri, inviteCallId, inviteSeq, MessageSender.localAddress, MessageSender.localPort));
                        return;
                    }
                    final InviteMessage item = new InviteMessage(inviteCallId, inviteSeq, pendingMessage.method, 902);
                    item.msgType = 902;
                    item.sequence = inviteSeq;
                    item.userId = fromUri;
                    item.sessionId = fromUri;
                    item.statusCode = InviteMessage.KIND_CALL;
                    item.sessionId = ((SoRequest)pendingMessage.getHeader("SO")).value;
                    item.attachments = new Vector();
                    item.attachments.addElement(ClientConfig.selfUri);
                    // Its copies (903, 906, 915) go to the UI, which shows only 2xx records.
                    item.state = 200;
                    if (hasSessionQueue()) {
                        // When the session queue is full, the invite is declined with CSeq one
                        // past the request's.
                        MessageSender.getInstance().send(SipResponseFactory.buildDecline(item.callId, item.sequence + 1));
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
            MessageSender.getInstance().send(SipResponseFactory.buildTrying(fromUri, inviteCallId, inviteSeq));
            MessageSender.getInstance().send(SipResponseFactory.buildRinging(fromUri, inviteCallId, inviteSeq));
            MessageSender.getInstance().send(SipResponseFactory.buildOkWithSdp(fromUri, inviteCallId, inviteSeq, MessageSender.localAddress, MessageSender.localPort));
        }
        else if (pendingMessage.body.indexOf("m=ivr") >= 0) {
            final String fromUri = ((NoticeItem)pendingMessage.getHeader("F")).value;
            if (!this.blackList.containsKey(fromUri)) {
                // Only one IVR session is handled at a time. ivrActive is the guard and must be
                // cleared on every exit of the session.
                if (!ConversationPanel.getInstance().ivrActive) {
                    ConversationPanel.getInstance().ivrActive = true;
                    this.ivrSessionId = ((LongField)pendingMessage.getHeader("I")).longValue;
                    this.ivrSeq = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                    this.ivrSipUri = ((NoticeItem)pendingMessage.getHeader("F")).value;
                    final Contact contact = (Contact)ContactTree.getInstance().contactsById.get(this.ivrSipUri);
                    System.out.println("getIVRPermisson(temSF) = " + this.getIvrPermission(this.ivrSipUri));
                    // Unknown contacts and buddyType 2 refuse permissions 0, 3 and 5 and
                    // auto-answer 1. Known contacts refuse 0 and auto-answer 1, 2 and 3. Every
                    // other value falls through to ringing. Each early exit clears ivrActive and
                    // ivrSessionId, so a later IVR can start and this call id stops matching in
                    // onAck and onMessageReceived.
                    if (contact == null || contact.buddyType == 2) {
                        if (this.getIvrPermission(this.ivrSipUri) == 0 || this.getIvrPermission(this.ivrSipUri) == 3 || this.getIvrPermission(this.ivrSipUri) == 5) {
                            MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                            ConversationPanel.getInstance().ivrActive = false;
                            this.ivrSessionId = 0L;
                            return;
                        }
                        if (this.getIvrPermission(this.ivrSipUri) == 1) {
                            MessageSender.getInstance().send(SipResponseFactory.buildTrying(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                            MessageSender.getInstance().send(SipResponseFactory.buildOkWithIvrSdp(this.ivrSipUri, this.ivrSessionId, this.ivrSeq, MessageSender.localAddress, MessageSender.localPort));
                            ConversationPanel.getInstance().ivrActive = false;
                            this.ivrSessionId = 0L;
                            return;
                        }
                    }
                    else if (this.getIvrPermission(this.ivrSipUri) == 0) {
                        MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                        ConversationPanel.getInstance().ivrActive = false;
                        this.ivrSessionId = 0L;
                        return;
                    }
                    else if (this.getIvrPermission(this.ivrSipUri) == 1 || this.getIvrPermission(this.ivrSipUri) == 2 || this.getIvrPermission(this.ivrSipUri) == 3) {
                        MessageSender.getInstance().send(SipResponseFactory.buildTrying(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
                        MessageSender.getInstance().send(SipResponseFactory.buildOkWithIvrSdp(this.ivrSipUri, this.ivrSessionId, this.ivrSeq, MessageSender.localAddress, MessageSender.localPort));
                        ConversationPanel.getInstance().ivrActive = false;
                        this.ivrSessionId = 0L;
                        return;
                    }
                    // Event 38 is queued before the ringing thread starts, so listeners learn of
                    // the incoming IVR before the first 180 goes out.
                    final InviteMessage ivrEvent = new InviteMessage(this.ivrSessionId, this.ivrSeq, "I", 38);
                    ivrEvent.sessionId = this.ivrSipUri;
                    ivrEvent.state = 200;
                    this.responses.addElement(ivrEvent);
                    this.notifyWaiters();
                    // The ring loop runs until ivrRinging is cleared, by the loop itself or from
                    // outside. An interrupt during the sleep is ignored and does not end it. Six
                    // rings at 10 s each give about 60 s before the timeout response.
                    final Thread thread = new Thread() {
                        public final void run() {
                            int n = 0;
                            ClientConfig.this.ivrEnded = false;
                            ClientConfig.this.ivrRinging = true;
                            // Rings the caller every 10 seconds and gives up after the sixth ring.
                            while (ClientConfig.this.ivrRinging) {
                                MessageSender.getInstance().send(SipResponseFactory.buildRinging(ClientConfig.this.ivrSipUri, ClientConfig.this.ivrSessionId, ClientConfig.this.ivrSeq));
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
                                        ClientConfig.getInstance().responses.addElement(new ContactItem(ClientConfig.this.ivrSessionId, ClientConfig.this.ivrSeq, "C", 46, 200, "\u9080\u8bf7\u65b9\u5df2\u53d6\u6d88\u4e86IVR\u4f1a\u8bdd\u9080\u8bf7"));
                                        ClientConfig.getInstance().notifyWaiters();
                                    }
                                    else {
                                        ClientConfig.this.stopping = false;
                                    }
                                    ClientConfig.this.ivrSessionId = 0L;
                                    ConversationPanel.getInstance().ivrActive = false;
                                    ClientConfig.this.ivrRinging = false;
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
            this.ivrSessionId = ((LongField)pendingMessage.getHeader("I")).longValue;
            this.ivrSeq = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
            this.ivrSipUri = ((NoticeItem)pendingMessage.getHeader("F")).value;
            MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
            this.ivrWaitingAck = true;
        }
    }

    private void onAck(final PendingMessage pendingMessage) {
        // An ACK for the IVR call id completes the incoming voice call (event 42), unless it
        // acknowledges a rejection flagged by ivrWaitingAck.
        if (((LongField)pendingMessage.getHeader("I")).longValue == this.ivrSessionId) {
            if (ConversationPanel.getInstance().ivrActive) {
                if (!this.ivrWaitingAck) {
                    final ContactDetail item = new ContactDetail(this.ivrSessionId, 1, "A", 42, 200);
                    item.uri = ((NoticeItem)pendingMessage.getHeader("F")).value;
                    this.responses.addElement(item);
                    this.notifyWaiters();
                    ConversationPanel.getInstance().ivrActive = false;
                }
                else {
                    this.ivrWaitingAck = false;
                }
            }
        }
        else {
            for (byte index = 0; index < this.pendingRequests.size(); ++index) {
                final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
                if (((LongField)pendingMessage.getHeader("I")).longValue == record.callId) {
                    final InviteMessage inviteMessage = (InviteMessage)record;
                    inviteMessage.sequence = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                    inviteMessage.method = "A";
                    inviteMessage.msgType = 903;
                    this.responses.addElement(inviteMessage.copy());
                    this.notifyWaiters();
                }
            }
        }
    }

    private void onMessageReceived(final PendingMessage pendingMessage) {
        final long value = ((LongField)pendingMessage.getHeader("I")).longValue;
        final CSeqHeader cSeqHeader = (CSeqHeader)pendingMessage.getHeader("Q");
        final NoticeItem noticeItem = (NoticeItem)pendingMessage.getHeader("F");
        final String bodyText = getBodyText(pendingMessage);
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase item = (RecordBase)this.pendingRequests.elementAt(index);
            if (item instanceof InviteMessage) {
                final InviteMessage inviteMessage = (InviteMessage)item;
                // Matching on the sender URI as well as the call id routes a message from a known
                // peer into its existing session, even when it arrives on another dialog.
                if (value == item.callId || noticeItem.value.equals(inviteMessage.userId)) {
                    MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(inviteMessage.userId, value, cSeqHeader.seqNumber));
                    if (!this.blackList.containsKey(inviteMessage.userId)) {
                        inviteMessage.method = "M";
                        inviteMessage.msgType = 906;
                        inviteMessage.sequence = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                        final SoRequest soRequest = (SoRequest)pendingMessage.getHeader("SO");
                        if (soRequest != null) {
                            inviteMessage.content = soRequest.value;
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
        final String text = noticeItem.value;
        String s;
        if (!this.blackList.containsKey(text)) {
            final byte contactPermission = this.getContactPermission(text);
            Log.log(String.valueOf(text) + "的Permisson为：" + contactPermission, this, (byte)3);
            final NotifyHeader elementHeader = (NotifyHeader)pendingMessage.getHeader("N");
            // Accepted when permission is 0 and the sender is not a plain contact, when permission
            // is 1, or when the N header marks a system message. A refused message still gets 200
            // OK.
            if ((contactPermission != 0 || isPlainContact(text)) && contactPermission != 1 && (elementHeader == null || !elementHeader.value.equals("system-message"))) {
                s = "对方授权不支持该双方会话，拒绝此消息";
                Log.log(s, this, (byte)3);
                MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(text, value, ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber));
                return;
            }
            final InviteMessage received = new InviteMessage(value, cSeqHeader.seqNumber, pendingMessage.method, 906);
            received.sequence = cSeqHeader.seqNumber;
            received.statusCode = InviteMessage.KIND_NONE;
            received.userId = text;
            received.sessionId = text;
            if (elementHeader != null) {
                received.targetId = elementHeader.value;
            }
            received.remark = bodyText;
            // An accepted message is a successful record for the UI, which shows only 2xx ones.
            received.state = 200;
            // With a full session queue the message is dropped without any response, unlike the
            // refusal paths that answer 200 OK.
            if (hasSessionQueue()) {
                s = "后台会话Full,不接收";
                Log.log(s, this, (byte)3);
                return;
            }
            this.pendingRequests.addElement(received);
            this.sendMessageAck(received);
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
        MessageSender.getInstance().send(SipResponseFactory.buildOkMessage(item.userId, item.callId, item.sequence));
        this.responses.addElement(item.copy());
        this.notifyWaiters();
    }

    private void onBye(final PendingMessage pendingMessage) {
        // A request on the IVR call id gets the IVR bye response. Any other id is matched against
        // pending chat sessions.
        if (((LongField)pendingMessage.getHeader("I")).longValue == this.ivrSessionId) {
            MessageSender.getInstance().send(SipResponseFactory.buildOkBye(this.ivrSipUri, this.ivrSessionId, this.ivrSeq));
        }
        else {
            final long value = ((LongField)pendingMessage.getHeader("I")).longValue;
            for (byte index = 0; index < this.pendingRequests.size(); ++index) {
                final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
                if (value == record.callId) {
                    final InviteMessage inviteMessage = (InviteMessage)record;
                    inviteMessage.method = "B";
                    inviteMessage.msgType = 909;
                    inviteMessage.sequence = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                    MessageSender.getInstance().send(SipResponseFactory.buildOkBye(ClientConfig.selfUri, inviteMessage.callId, inviteMessage.sequence));
                    this.responses.addElement(inviteMessage.copy());
                    this.notifyWaiters();
                    // Only KIND_NONE sessions, the ones opened by sendInvite or an incoming
                    // message, are handed to removeTransaction on termination. Group sessions stay
                    // pending.
                    if (inviteMessage.statusCode == InviteMessage.KIND_NONE) {
                        this.removeTransaction(inviteMessage);
                    }
                }
            }
        }
    }

    public final void startGroupChat(final Vector value) {
        ++this.callId;
        final InviteMessage item = new InviteMessage(this.callId, 1, "I", 913);
        item.statusCode = InviteMessage.KIND_CALL;
        item.msgType = 913;
        // sessionId equal to selfUri marks a group we are creating. inviteToGroup relies on it to
        // resend the create request instead of adding members.
        item.sessionId = ClientConfig.selfUri;
        item.attachments = new Vector();
        item.attachments.addElement(ClientConfig.selfUri);
        this.pendingRequests.addElement(item);
        MessageSender.getInstance().send(SipRequestBuilder.createCreateTemporaryGroupRequest(ClientConfig.localUri, ClientConfig.localAddress, item.callId, item.sequence, value));
    }

    public final void inviteToGroup(final long recordId, final Vector value) {
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (recordId == record.callId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.statusCode = InviteMessage.KIND_CALL;
                if (inviteMessage.sessionId.equals(ClientConfig.selfUri)) {
                    inviteMessage.msgType = 913;
                    ++inviteMessage.sequence;
                    // A resent create request starts the member list over with only ourselves, and
                    // the response parsing appends the rest.
                    inviteMessage.attachments = new Vector();
                    inviteMessage.attachments.addElement(ClientConfig.selfUri);
                    MessageSender.getInstance().send(SipRequestBuilder.createCreateTemporaryGroupRequest(ClientConfig.localUri, ClientConfig.localAddress, inviteMessage.callId, inviteMessage.sequence, value));
                    return;
                }
                this.sendInvite(inviteMessage, value);
                return;
            }
        }
        // With no matching session a new group is started, and its id is recorded as the current
        // call with state 2.
        this.startGroupChat(value);
        ConversationPanel.getInstance().current.id = this.callId;
        ConversationPanel.getInstance().current.mode = 2;
    }

    private void onGroupResponse(final StatusCode statusCode, final InviteMessage item) throws Exception {
        item.sequence = ((CSeqHeader)statusCode.getHeader("Q")).seqNumber;
        item.msgType = 914;
        // On 200 the session stays pending. 504 and 403 post an error event. Every non-200 code
        // removes the entry, and codes other than 504 and 403 do so silently.
        if (statusCode.code == 200) {
            item.state = 200;
            // The group uri and participants of the reply go to the UI, which opens the group chat.
            this.dispatchResponse(item, statusCode.body);
            this.responses.addElement(item.copy());
            this.notifyWaiters();
            return;
        }
        if (statusCode.code == 504) {
            this.responses.addElement(new ContactItem(item.callId, item.sequence, "I", 914, 504, "请求格式错误"));
            this.notifyWaiters();
        }
        else if (statusCode.code == 403) {
            this.responses.addElement(new ContactItem(item.callId, item.sequence, "I", 914, 403, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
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
            final KXmlParser xmlParser = new KXmlParser();
            xmlParser.setInput(reader);
            xmlParser.next();
            while (!xmlParser.getName().equals("results")) {
                xmlParser.nextTag();
            }
            xmlParser.require(2, "", "results");
            while (xmlParser.nextTag() == 2) {
                if (xmlParser.getName().equals("temporary-group")) {
                    xmlParser.require(2, "", "temporary-group");
                    inviteMessage.userId = xmlParser.getAttributeValue("", "uri");
                    while (xmlParser.nextTag() == 2) {
                        if (xmlParser.getName().equals("participants")) {
                            xmlParser.require(2, "", "participants");
                            while (xmlParser.nextTag() == 2) {
                                if (xmlParser.getName().equals("participant")) {
                                    xmlParser.require(2, "", "participant");
                                    final String attribute = xmlParser.getAttributeValue("", "uri");
                                    inviteMessage.attachments.addElement(attribute);
                                    xmlParser.nextTag();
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
        catch (XmlPullParserException ex2) {}
    }

    private void onMessageResponse(final PendingMessage pendingMessage) throws Exception {
        for (byte index = 0; index < this.pendingRequests.size(); ++index) {
            final RecordBase record = (RecordBase)this.pendingRequests.elementAt(index);
            if (((LongField)pendingMessage.getHeader("I")).longValue == record.callId) {
                final InviteMessage inviteMessage = (InviteMessage)record;
                inviteMessage.sequence = ((CSeqHeader)pendingMessage.getHeader("Q")).seqNumber;
                inviteMessage.msgType = 915;
                this.dispatchResponse(inviteMessage, pendingMessage.body);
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
     * Each UserEntered or UserLeft event becomes a [flag, uri] pair in extras. UserEntered adds
     * the member to attachments and UserLeft removes it. With several member children only the
     * last URI is kept.
     */
    private static void parseGroupEvents(final RecordBase recordBase, final InputStreamReader reader) {
        try {
            final InviteMessage inviteMessage = (InviteMessage)recordBase;
            // extras is created on first use, so callers need not set it up.
            if (inviteMessage.extras == null) {
                inviteMessage.extras = new Vector();
            }
            final KXmlParser xmlParser = new KXmlParser();
            xmlParser.setInput(reader);
            xmlParser.next();
            while (!xmlParser.getName().equals("events")) {
                xmlParser.nextTag();
            }
            xmlParser.require(2, "", "events");
            while (xmlParser.nextTag() == 2) {
                if (xmlParser.getName().equals("event")) {
                    final String[] array = new String[2];
                    xmlParser.require(2, "", "event");
                    final String attribute = xmlParser.getAttributeValue("", "type");
                    if (attribute.equals("UserEntered")) {
                        array[0] = String.valueOf(InviteMessage.FLAG_ENABLED);
                    }
                    else if (attribute.equals("UserLeft")) {
                        array[0] = String.valueOf(InviteMessage.FLAG_SUPPRESSED);
                    }
                    while (xmlParser.nextTag() == 2) {
                        if (xmlParser.getName().equals("member")) {
                            xmlParser.require(2, "", "member");
                            array[1] = xmlParser.getAttributeValue("", "uri");
                            xmlParser.nextTag();
                            xmlParser.require(3, "", "member");
                        }
                    }
                    xmlParser.require(3, "", "event");
                    // Events of any other type carry no flag and are skipped.
                    if (array[0] == null) {
                        continue;
                    }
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
        catch (XmlPullParserException ex2) {}
    }

    /**
     * 将联系人逐个加入会话
     */
    public final void sendGroupMessages(long callId, Vector contacts) {
        for (byte j = 0; j < pendingRequests.size();) {
            RecordBase ss = (RecordBase) pendingRequests.elementAt(j);
            if (callId == ss.callId) {
                InviteMessage message = (InviteMessage) ss;
                message.method = "S";
                message.msgType = 917;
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
     * 获取到临时会话：只读过应答，不保留任何值
     */
    private static void skipTemporaryGroup(RecordBase base,
                                             InputStreamReader input) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(input);
            parser.next();
            // Events are skipped until the "results" element; require then checks that the parser
            // stands on its start tag (2). End tags are checked with 3.
            while (!parser.getName().equals("results")) {
                parser.nextTag();
            }
            parser.require(2, "", "results");
            while (parser.nextTag() == 2) {
                if (parser.getName().equals("temporary-group")) {
                    parser.require(2, "", "temporary-group");
                    parser.getAttributeValue("", "uri");

                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("participant")) {
                            parser.require(2, "", "participant");
                            parser.getAttributeValue("", "uri");
                            parser.nextTag();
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
        catch (XmlPullParserException ex) {
        }
    }

    private void sendInvite(InviteMessage message, Vector contacts) {

        message.statusCode = InviteMessage.KIND_CALL;
        message.method = "IN";
        message.msgType = 919;

        // 邀请人参加到临时组
        message.sequence++;
        message.attachments = new Vector();
        message.attachments.addElement(selfUri);
        PendingMessage sipUpgradeSession = SipRequestBuilder.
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
                StatusCode sipResponseOk = SipResponseFactory.buildOkUpgradeSession(
                    notitype.value, message.callId, cSeqHeader.seqNumber);
                MessageSender.getInstance().send(sipResponseOk);

                // Only a sender outside a temporary group (URI not starting with "sip:TG")
                // triggers the upgrade to a temporary group.
                if (!notitype.value.startsWith("sip:TG")) { // 发起方不是临时组
                    message.statusCode = InviteMessage.KIND_CALL;
                    message.method = "IN";
                    message.msgType = 921;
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

            KXmlParser parser = new KXmlParser();
            parser.setInput(input);
            parser.next();
            // Events are skipped until the "upgrade-session" start tag.
            while (!parser.getName().equals("upgrade-session")) {
                parser.nextTag();
            }
            parser.require(2, "", "upgrade-session");
            while (parser.nextTag() == 2) {
                if (parser.getName().equals("participants")) {
                    parser.require(2, "", "participants");
                    while (parser.nextTag() == 2) {
                        if (parser.getName().equals("participant")) {
                            parser.require(2, "", "participant");
                            String participantUri = parser.getAttributeValue("",
                                    "uri");
                            // Participants already listed are skipped, so repeated URIs are kept
                            // once.
                            if (! (im.attachments.contains(participantUri))) {
                                im.attachments.addElement(participantUri);
                            }
                            parser.nextTag();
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
        catch (XmlPullParserException ex1) {
        }
    }

    public static void removeTransaction(InviteMessage session) {
        getInstance().pendingRequests.removeElement(session);
    }

    public final void handleMessage(RecordBase session) {
    }

    public final void onContactReceived(Contact contact) {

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
                if (batchMode) {
                    if (MainTabScreen.hasGroupMembers()) {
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
                continue;
            }

            i++;
        }
    }

    private void handleStatusReply(PendingMessage message) {

        LongField fieldI = (LongField) message.getHeader("I");
        CSeqHeader headerQ = (CSeqHeader) message.getHeader("Q");
        // 应答
        if (message.method.equals("N")) {
            MessageSender.getInstance().send(SipResponseFactory.buildOk(fieldI.
                longValue, headerQ.seqNumber));
        }
        MessageSender.getInstance().shutdown();
        ContactItem ext = new ContactItem(fieldI.longValue, headerQ.seqNumber, "BN",
                                        923, 200, "OK");
        responses.addElement( (Object) ext);
        notifyWaiters();
    }

    private void handleFailure(SipMessage message) {
        // With no connection, a single close notice with call id -10000 is posted and pending
        // requests are left untouched.
        if (!batchMode) {
            ContactItem notice = new ContactItem(-10000L, 1, "CONNECT_CLOSE", -2, StatusCode.CONNECT_CLOSE,
                                               PrinofenMIDlet.instance.textResource.getString(
                                                   "SERVER_TEXT.INSIDE_STACK_CONNECT_CLOSE"));
            responses.addElement( (Object) notice);
            notifyWaiters();
            return;
        }

        LongField fieldI = (LongField) message.getHeader("I");
        long callId = fieldI.longValue;
        for (byte j = 0; j < pendingRequests.size();) {
            RecordBase session = (RecordBase) pendingRequests.elementAt(j);
            if (callId == session.callId) {
                // Marks the request as failed before it is reported.
                session.state = -1;
                CSeqHeader headerQ = (CSeqHeader) message.getHeader("Q");
                if (session instanceof InviteMessage) {
                    InviteMessage im = (InviteMessage) session;
                    // A failed "M" request carries its body as the remark, under code 906.
                    if (headerQ.method.equals("M")) {
                        im.msgType = 906;
                        im.remark = message.body; // 消息正文
                    }
                    // A copy is posted so listeners see the failed state, then the live session is
                    // reset to 0 and stays in the pending list for reuse.
                    responses.addElement( (Object) im.copy());
                    notifyWaiters();
                    im.state = 0;
                }
                else if (session.msgType == 19) {
                    pendingRequests.removeElementAt(j);
                    sendSetPresence(400, null);
                }
                else if (session.msgType != 3) {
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
        Vector keyHeaders = message.getKeyHeaders();
        Vector replyHeaders = new Vector();
        // Only recognised content headers are echoed back in the reply.
        if (keyHeaders != null) {
            replyHeaders = new Vector(keyHeaders.size());
            for (Enumeration e = keyHeaders.elements(); e.hasMoreElements(); ) {
                KeyValue header = (KeyValue) e.nextElement();
                if (header.value.equals("SaveHistory")) {
                    replyHeaders.addElement(new KeyValue("SaveHistory"));
                }
                else if (header.value.equals("text/plain")) {
                    replyHeaders.addElement(new KeyValue("text/plain"));
                }
                else if (header.value.equals("TempGroup")) {
                    replyHeaders.addElement(new KeyValue("TempGroup"));
                }
                else if (header.value.equals("ShareContent")) {
                    replyHeaders.addElement(new UnknownHeader("ShareContent"));
                }
                else if (header.value.equals("text/html-fragment")) {
                    replyHeaders.addElement(new UnknownHeader("text/html-fragment"));
                }
            }
        }

        // A lone ShareContent attachment is answered with 420; several attachments, or none, get
        // 200; a lone attachment of any other kind gets no reply.
        if (keyHeaders != null && keyHeaders.size() == 1) {
            KeyValue k = (KeyValue) keyHeaders.elementAt(0);
            if (k.value.equals("ShareContent")
                || k.value.equals("ShareContent")) {
                StatusCode response = SipResponseFactory.buildOkWithHeaders(note.
                    value, fieldI.longValue, headerQ.seqNumber, 420, replyHeaders);
                MessageSender.getInstance().send(response);
            }
        }
        else {
            StatusCode response = SipResponseFactory.buildOkWithHeaders(note.value,
                fieldI.longValue, headerQ.seqNumber, 200, replyHeaders);
            MessageSender.getInstance().send(response);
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
     *如果后台会话至少2个
     */
    private static boolean hasSessionQueue() {
        // True only when the session list exists and holds two or more sessions.
        if ( (ConversationPanel.getInstance().hiddenConversations != null)
            &&
            (ConversationPanel.getInstance().hiddenConversations.size() >= 2)) {
            return true;
        }
        return false;
    }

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
            // The state is set before showScreen runs, so it builds the update screen; the verify
            // window is stopped only for the forced case.
            ViewManager.state = 8;
            ViewManager.getInstance().showScreen();
            ViewManager.getInstance().verifyWindow.running = false;
            return false;
        }
        else if (isVersionNewer(buildVersion, currentVersion)) {
            forceUpdate = false;
            ViewManager.state = 8;
            ViewManager.getInstance().showScreen();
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
