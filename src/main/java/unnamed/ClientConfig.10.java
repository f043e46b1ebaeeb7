package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses server event XML into contact responses. These are either queued for a waiting batch or
 * handed on as pending objects.
 */
public final class ClientConfig implements EventListener, Listener, Runnable {
    private static String[] cachedValues;

    public long callId;
    public long lastTime;
    public int state;
    public boolean connected;
    private boolean batchMode;
    private static boolean ready;
    private Vector pendingRequests;
    private Vector responses;
    public Hashtable blackList = new Hashtable();
    private static ClientConfig instance;
    public Listener listener;
    private Vector pendingBuddies;
    public static String serverUrl;
    public static String authToken;
    public static String authToken2;
    public static String localUri;
    public static SipParser contactCache;
    public static boolean localContactsSynced;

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
        final InputStreamReader reader = StringUtil.toReader(response, Charsets.encoding);

        if (record.type == 914) {
            this.parseTemporaryGroup(record, reader);
        } else if (record.type == 915) {
            this.parseGroupEvents(record, reader);
        } else if (record.type == 918) {
            this.parseTemporaryGroup2(record, reader);
        } else if (record.type == 921) {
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
        ConversationPanel.getInstance().dirty = false;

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
        final InputStreamReader reader = StringUtil.toReader(response, Charsets.encoding);
        final XmlParser parser = new XmlParser();
        parser.setInput(reader);
        parser.next();
        // Every response built from this message reuses the call id from header "I" and the
        // sequence number from header "Q".
        final long callId = ((LongField) request.getHeader("I")).value;
        final int seq = ((CSeqHeader) request.getHeader("Q")).seqNumber;
        // Skips any leading elements until the events element is current.
        while (!parser.name.equals("events")) {
            parser.nextTag();
        }
        parser.require(2, "", "events");
        // Event type 2 is a start tag and 3 an end tag. The loop ends at the first end tag, which
        // closes events.
        while (parser.nextTag() == 2) {
            if (parser.name.equals("event")) {
                parser.require(2, "", "event");
                final String attr = parser.getAttributeValue("", "type");
                if (attr.equals("AddBuddy")) {
                    final ContactDetail re = new ContactDetail(callId, seq, "S", 12, 200);
                    parser.nextTag();
                    parser.require(2, "", "contacts");
                    re.name = parser.getAttributeValue("", "version");
                    // One ContactDetail serves every buddy, so each buddy overwrites the uri,
                    // flags and prev-uri of the one before. Only the last buddy's values survive.
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("buddies")) {
                            parser.require(2, "", "buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("buddy")) {
                                    try {
                                        parser.require(2, "", "buddy");
                                        re.uri = parser.getAttributeValue("", "uri");
                                        final String buddyListsAttr = parser.getAttributeValue("", "buddy-lists");
                                        if (buddyListsAttr != null && buddyListsAttr.trim().length() > 0) {
                                            re.status = Byte.parseByte(buddyListsAttr);
                                        }
                                        final String relationStatus = parser.getAttributeValue("", "relation-status");
                                        if (relationStatus != null && relationStatus.trim().length() > 0) {
                                            re.count = Byte.parseByte(relationStatus);
                                        }
                                        final String prevUri = parser.getAttributeValue("", "prev-uri");
                                        if (prevUri != null && prevUri.trim().length() > 0) {
                                            // A non-blank prev-uri switches the response type to
                                            // 48 and stores the old uri in signature.
                                            re.type = 48;
                                            re.signature = prevUri;
                                        }
                                        parser.nextTag();
                                        parser.require(3, "", "buddy");
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } catch (PositionedException ex) {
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
                        if (parser.name.equals("contacts")) {
                            parser.require(2, "", "contacts");
                            element[1] = parser.getAttributeValue("", "version");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("buddies")) {
                                    parser.require(2, "", "buddies");
                                    while (parser.nextTag() == 2) {
                                        if (parser.name.equals("buddy")) {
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
                                            } catch (PositionedException ex) {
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
                    re.name = parser.getAttributeValue("", "version");
                    String nextUri = null;
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("buddies")) {
                            parser.require(2, "", "buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("buddy")) {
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
                    re.name = parser.getAttributeValue("", "version");
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("mobile-buddies")) {
                            parser.require(2, "", "mobile-buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("mobile-buddy")) {
                                    try {
                                        parser.require(2, "", "mobile-buddy");
                                        re.signature = parser.getAttributeValue("", "uri");
                                        try {
                                            // Byte.parseByte throws NumberFormatException on a
                                            // missing attribute as well as on a bad one. Either
                                            // way, status keeps its earlier value.
                                            re.status = Byte.parseByte(parser.getAttributeValue("", "buddy-lists"));
                                        } catch (NumberFormatException ex) {
                                        }
                                        try {
                                            re.count = Byte.parseByte(parser.getAttributeValue("", "relation-status"));
                                        } catch (NumberFormatException ex) {
                                        }
                                        final String prevUri = parser.getAttributeValue("", "prev-uri");
                                        if (prevUri != null && prevUri.length() > 0) {
                                            // For mobile buddies the roles are swapped compared
                                            // with AddBuddy. The uri goes to signature, a prev-uri
                                            // goes to uri, and the type becomes 49.
                                            re.type = 49;
                                            re.uri = prevUri;
                                        }
                                        parser.nextTag();
                                        parser.require(3, "", "mobile-buddy");
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } catch (PositionedException ex) {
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
                    // missing relation-status leaves [3] null.
                    final Object[] element = new Object[4];
                    element[0] = (byte) -5;
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("contacts")) {
                            parser.require(2, "", "contacts");
                            element[1] = parser.getAttributeValue("", "version");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("mobile-buddies")) {
                                    parser.require(2, "", "mobile-buddies");
                                    while (parser.nextTag() == 2) {
                                        if (parser.name.equals("mobile-buddy")) {
                                            try {
                                                parser.require(2, "", "mobile-buddy");
                                                element[2] = parser.getAttributeValue("", "uri");
                                                element[3] = new Byte(Byte.parseByte(parser.getAttributeValue("", "relation-status")));
                                                parser.nextTag();
                                                parser.require(3, "", "mobile-buddy");
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                            } catch (PositionedException ex) {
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
                    re.name = parser.getAttributeValue("", "version");
                    String nextUri = null;
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("mobile-buddies")) {
                            parser.require(2, "", "mobile-buddies");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("mobile-buddy")) {
                                    parser.require(2, "", "mobile-buddy");
                                    re.signature = parser.getAttributeValue("", "uri");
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
                } else if (attr.equals("DeleteChatFriend")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -7, [1] version, [2] chat-friend uri.
                    final Object[] element = new Object[3];
                    element[0] = (byte) -7;
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("contacts")) {
                            parser.require(2, "", "contacts");
                            element[1] = parser.getAttributeValue("", "version");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("chat-friends")) {
                                    parser.require(2, "", "chat-friends");
                                    while (parser.nextTag() == 2) {
                                        if (parser.name.equals("chat-friend")) {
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
                } else if (attr.equals("RemoveFromBlacklist")) {
                } else if (attr.equals("AddBuddyApplication")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -11, [1] applicant uri, [2] desc, [3] whether
                    // type is non-zero. Slots 4 to 7 stay null here.
                    final Object[] element = new Object[8];
                    element[0] = (byte) -11;
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("application")) {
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
                            } catch (PositionedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    resp.members.addElement(element);
                    // This object is registered for the applicant's uri, and those profile fields
                    // are requested before the group is added. This event never goes through the
                    // batch queue.
                    UIDataManager.getInstance().registerCallback((String) ((Object[]) resp.members.elementAt(0))[1], this);
                    this.sendGroupUpdate((String) ((Object[]) resp.members.elementAt(0))[1], "mobile-no;nickname;gender;ivr-enabled", null);
                    this.addContactGroup(resp);
                } else if (attr.equals("SmsInviteSucceeded")) {
                    final ContactGroup resp = new ContactGroup(callId, seq, "N", 10);
                    // Element layout: [0] marker -12, [1] tel-uri, [2] sip-uri.
                    final Object[] element = new Object[3];
                    element[0] = (byte) -12;
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("contact")) {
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
                    while (!parser.name.equals("results")) {
                        parser.nextTag();
                    }
                    parser.require(2, "", "results");
                    while (parser.nextTag() == 2) {
                        if (parser.name.equals("contacts")) {
                            parser.require(2, "", "contacts");
                            while (parser.nextTag() == 2) {
                                if (parser.name.equals("contact")) {
                                    // The counter grows once per contact element, whatever its
                                    // status code. It is never reset in this method, so it keeps
                                    // counting across ServiceResult events.
                                    ++this.state;
                                    parser.require(2, "", "contact");
                                    final String keyUri = parser.getAttributeValue("", "uri");
                                    final String statusCode = parser.getAttributeValue("", "status-code");
                                    if (statusCode.equals("200")) {
                                        while (parser.nextTag() == 2) {
                                            if (parser.name.equals("personal")) {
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
                                                        final Contact prevContact = (Contact) ContactTree.getInstance().contactMap.get(keyUri);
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
                                                        detail.statusText = parser.getAttributeValue("", "name");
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
                    if (this.state > ContactTree.getInstance().contactIds.length * 95 / 100 && localContactsSynced) {
                        PrinofenMIDlet.paused = true;
                        Log.log("getContactorInfoCount = " + this.state, this, (byte) 4);
                    }
                    this.notifyWaiters();
                    parser.require(3, "", "results");
                }
            }
        }
    }
}
