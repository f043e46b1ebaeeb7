package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tracks outgoing requests in pendingRequests by requestId and passes results to waiters through
 * responses.
 */
public final class ClientConfig
  implements EventListener, Listener, Runnable
{
  /**
   * Records awaiting a server response. They are removed when a final status is handled.
   */
  private Vector pendingRequests;
  private Vector responses;
  public Listener listener;
  /**
   * Incremented before each request, so every record gets a new id.
   */
  public long callId;
  public ProfileInfo personalInfo;
  public static Settings settings;
  public long lastActiveTime;
  public static String zeroTime = "00:00:00";
  public static String zeroDuration = "0.0:0:0";
  public static String maxDuration = "36500.00:00:00";
  private boolean batchMode;
  public int clientState;
  public static String separator = new String(new char[] { '\024' });
  public boolean connected;
  public boolean ivrEnded;
  public HeartbeatThread callback = null;
  public static String clientVersion;
  public static String authToken;
  public static String authToken2;
  public static String cachedDomain;
  public static String localAddress;
  public static String localUri;
  public Hashtable blackList = new Hashtable();
  public static String localTag;
  public String[] lastContact = new String[2];
  private Vector pendingBuddies;
  private Vector actionQueue;
  private Vector defaultGroupItems;
  public long ivrSessionId;

  private void sendOptionRequest(String target, byte option, String value)
  {
    // The record is queued before sending, so a fast response can find it.
    this.callId += 1L;
    OptionRecord record = new OptionRecord(this.callId, 1, "S", 26, target, option, value);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createOptionRequest(localUri, localTag, record.requestId, record.retryCount, record.target, record.option, record.value));
  }

  public final void deleteBuddy(String s)
  {
    // Visible and hidden conversations are copied into one new vector so both get scanned without
    // changing either source.
    Vector vector = SessionManager.getInstance().conversations;
    if (SessionManager.getInstance().hiddenConversations != null)
    {
      vector = new Vector(SessionManager.getInstance().conversations.size());
      Enumeration elements = SessionManager.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = SessionManager.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    
    for (int i = 0; (vector != null) && (i < vector.size()); i++)
    {
      ChatSession session = (ChatSession)vector.elementAt(i);
      // Sessions of type 4 are skipped. Type 1 sessions also get a notice and are deactivated.
      if ((session.sessionType != 4) && (session.nicknames != null) && (session.nicknames.containsKey(s)))
      {
        session.addPendingFriend(s);
        if (session.sessionType == 1)
        {
          session.addMessage(null, PrinofenMIDlet.instance.textResource.getText("ALERT_TEXT.UI_BUDDY_NOT_EXIST"), true);
          session.setActive(false);
        }
      }
    }
    
    Contact contact = (Contact)ContactTree.getInstance().contactMap.get(s);
    // The group sync goes out before the delete request, and only for contacts using a local name.
    if ((contact != null) && contact.useLocalName)
      sendGroupSync(new String[] { s });
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 14);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createDeleteBuddyRequest(localUri, localTag, record.requestId, record.retryCount, s));
    ViewManager.showAlertFor(PrinofenMIDlet.instance.textResource.getText("ALERT_TEXT.UI_DELBUDY_FRI"), (byte)1, 2000);
  }

  public final void sendBuddyRequest(String s)
  {
    SessionManager.getInstance();
    Object found = null;
    if (SessionManager.getInstance().hiddenConversations != null)
    {
      Vector vector = new Vector(SessionManager.getInstance().conversations.size());
      Enumeration elements = SessionManager.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = SessionManager.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    // Blacklisted targets return before a callId is consumed.
    if ((this.blackList != null) && (this.blackList.containsKey(s)))
      return;
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 25);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createBuddyRequest(localUri, localTag, record.requestId, record.retryCount, s));
  }

  public final void deleteBuddyByChange(String s)
  {
    Vector vector = SessionManager.getInstance().conversations;
    if (SessionManager.getInstance().hiddenConversations != null)
    {
      vector = new Vector(SessionManager.getInstance().conversations.size());
      Enumeration elements = SessionManager.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = SessionManager.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    
    for (int i = 0; (vector != null) && (i < vector.size()); i++)
    {
      ChatSession session = (ChatSession)vector.elementAt(i);
      if ((session.nicknames != null) && (session.nicknames.containsKey(s)))
        session.addPendingFriend(s);
    }
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 15);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createDeleteChatFriendRequest(localUri, localTag, record.requestId, record.retryCount, s));
    ViewManager.showAlertFor(PrinofenMIDlet.instance.textResource.getText("ALERT_TEXT.UI_DELBUDY_CHA"), (byte)1, 2000);
  }
  
  public final void deleteBuddyByMobile(String s)
  {
    Vector vector = SessionManager.getInstance().conversations;
    if (SessionManager.getInstance().hiddenConversations != null)
    {
      vector = new Vector(SessionManager.getInstance().conversations.size());
      Enumeration elements = SessionManager.getInstance().conversations.elements();
      while (elements.hasMoreElements())
        vector.addElement(elements.nextElement());
      
      Enumeration hiddenElements = SessionManager.getInstance().hiddenConversations.elements();
      while (hiddenElements.hasMoreElements())
        vector.addElement(hiddenElements.nextElement());
    }
    
    for (int i = 0; (vector != null) && (i < vector.size()); i++)
    {
      ChatSession session = (ChatSession)vector.elementAt(i);
      if ((session.nicknames != null) && (session.nicknames.containsKey(s)))
        session.addPendingFriend(s);
    }
    
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 16);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createDeleteMobileBuddyRequest(localUri, localTag, record.requestId, record.retryCount, s));
    ViewManager.showAlertFor(PrinofenMIDlet.instance.textResource.getText("ALERT_TEXT.UI_DELBUDY_MOB"), (byte)1, 2000);
  }
  
  public final void requestBuddyInfo(String s)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 13);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createInviteMobileUserRequest(localUri, localTag, record.requestId, record.retryCount, s, ""));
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
    MessageSender.getInstance().send(SipRequestBuilder.createAddToBlacklistRequest(localUri, localTag, record.requestId, record.retryCount, userIds));
  }
  
  public final void requestContactDetail(String userId)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 23);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createRemoveFromBlacklistRequest(localUri, localTag, record.requestId, record.retryCount, userId));
  }
  
  public final void setBuddyAlias(String userId, String value)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 31);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createSetBuddyInfoRequest(localUri, localTag, record.requestId, record.retryCount, userId, value));
  }
  
  public final void setBuddyLocalName(String userId, String value)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 32);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createSetMobileBuddyInfoRequest(localUri, localTag, record.requestId, record.retryCount, userId, value));
  }

  public final void sendMessageToBuddy(String userId, String text)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "M", 41);
    this.pendingRequests.addElement(record);
    MessageSender.getInstance().send(SipRequestBuilder.createSendSmsWithHistoryRequest(localUri, localTag, userId, record.requestId, record.retryCount, text));
  }
  
  public final void sendPersonalInfo(byte kind, String first, String second, String third, String fourth, boolean flag)
  {
    this.callId += 1L;
    RecordBase record = new RecordBase(this.callId, 1, "S", 30);
    String str = null;
    if (flag)
      str = "0";
    // Unlike the other senders, the record is queued only after the request is sent.
    MessageSender.getInstance().send(SipRequestBuilder.createMatchFriendsRequest(localUri, localTag, this.callId, record.retryCount, kind, first, second, third, fourth, str));
    this.pendingRequests.addElement(record);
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
      MessageSender.getInstance().send(SipRequestBuilder.createInviteVoiceSessionRequest(localUri, localTag, invite.userId, this.callId, invite.retryCount, userIds));
    }
  }
  
  public final void sendBatchMessage(Vector userIds, String content)
  {
    this.callId += 1L;
    // No record is queued, so no response to this request is matched. The retry count is fixed at
    // 1.
    MessageSender.getInstance().send(SipRequestBuilder.createStartVoiceChatRequest(localUri, localTag, this.callId, 1, content, userIds));
  }
  
  public final void cancelPendingBuddy(String userId)
  {
    RecordBase record = null;
    int i;
    // Linear search for the first invite (type 33) to this user. The loop leaves record at the
    // last element it read, so reaching the end must reset it to null.
    for (i = 0; (i < this.pendingRequests.size()) && ((record = (RecordBase)this.pendingRequests.elementAt(i)).type != 33 || !((InviteMessage)record).userId.equals(userId)); i++);
    if (i == this.pendingRequests.size())
      record = null;
    if (record != null)
    {
      // The cast holds because type 33 records are only created as InviteMessage in
      // addPendingBuddies. The record stays pending, re-marked "C".
      MessageSender.getInstance().send(SipRequestBuilder.createClosingRequest(localUri, localTag, ((InviteMessage)record).userId, record.requestId, record.retryCount));
      record.methodType = "C";
    }
  }
  
  private void declinePending(long requestId)
  {
    RecordBase record = null;
    int i;
    // Matches on both requestId and type 33. The record stays pending, re-marked "B".
    for (i = 0; (i < this.pendingRequests.size()) && ((record = (RecordBase)this.pendingRequests.elementAt(i)).requestId != requestId || record.type != 33); i++);
    if (i == this.pendingRequests.size())
      record = null;
    if (record != null)
    {
      MessageSender.getInstance().send(SipRequestBuilder.createReleaseRequest(localUri, localTag, ((InviteMessage)record).userId, record.requestId, record.retryCount));
      record.methodType = "B";
    }
  }
  
  public final void endIvrSession(long sessionId, int sequence, String userId, boolean success)
  {
    if (success)
    {
      MessageSender.getInstance().send(SipResponseFactory.buildOkWithIvrSdp(userId, sessionId, sequence, MessageSender.localAddress, MessageSender.localPort));
      this.connected = false;
      // In mode 1 the method returns after the alert, so ivrEnded is not set on that path.
      int mode = SessionManager.getMode();
      if (mode == 1)
      {
        ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getText("ALERT_TEXT.UI_HIDE_IVR_ALERT"), (byte)1);
        return;
      }
    } else {
      MessageSender.getInstance().send(SipResponseFactory.buildServerTimeout(userId, sessionId, sequence));
      // On failure the IVR session id returns to 0, so a later cancel for the old id is ignored.
      this.ivrSessionId = 0L;
      this.connected = false;
      SessionManager.getInstance().dirty = false;
    }
    this.ivrEnded = true;
  }
  
  private void cancelIvrInvite(String userId, long sessionId, int sequence)
  {
    // A cancel for any other session is ignored and gets no reply. The result is queued and
    // waiters woken before the 200 goes back.
    if (this.ivrSessionId == sessionId)
    {
      this.connected = false;
      SessionManager.getInstance().dirty = false;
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
    MessageSender.getInstance().send(SipRequestBuilder.createSendSmsRequest(localUri, localTag, userId, this.callId, record.retryCount, text));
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
      sendSignature(PrinofenMIDlet.instance.textResource.getText("COMPONENT_TEXT.DEFAULT_GROUP_NAME"));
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
      this.actionQueue.removeAllElements();
    }
  }
  
  /**
   * Register responses by step: retryCount 1 is the first attempt, 2 the challenged one, anything
   * else a refresh. Codes not listed leave the record pending. idx is a byte, so callers can only
   * address positions 0 to 127.
   */
  private void handleRequestResponse(RecordBase rec, byte idx, SipMessage response)
  {
    if (rec.retryCount == 1)
    {
      StatusCode sipc = (StatusCode)response;
      Log.log("((SipcResponseMessage) srm)._statusCode = " + sipc.code, this, (byte)4);

      if (sipc.code == 401)
      {
        // A 401 at step one is the challenge, not a failure: the same requestId is re-sent as step
        // two and the record stays at its index.
        rec.retryCount++;
        MessageSender.getInstance().send(SipRequestBuilder.createCmwapRegisterRequest(localUri, localTag, rec.requestId, rec.retryCount, clientVersion, "", "2.0.0"));
        this.pendingRequests.setElementAt(rec, idx);
      } else if (sipc.code == 400)
      {
        this.responses.addElement(new ContactItem(rec.requestId, rec.retryCount, "R", 0, 400, "请求格式错误"));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
        Log.log("400 请求格式错误", this, (byte)4);
      } else if (sipc.code == 404)
      {
        this.responses.addElement(new ContactItem(rec.requestId, rec.retryCount, "R", 0, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      } else if (sipc.code == 500)
      {
        this.responses.addElement(new ContactItem(rec.requestId, rec.retryCount, "R", 0, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      }
    } else if (rec.retryCount == 2)
    {
      if (((StatusCode)response).code == 200)
      {
        ContactItem item = new ContactItem(rec.requestId, rec.retryCount, "R", 0, 200, "OK");
        this.responses.addElement(item);

        // The record leaves the pending list before retryCount is raised, so the heartbeat carries
        // step 3 while nothing pending refers to it.
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();

        rec.retryCount++;
        int value = ((IntField)response.getHeader("X")).value2;
        Log.log("超时时间: " + value, this, (byte)4);
        // Heartbeat period is two thirds of the server's "X" value in ms, divided before scaling:
        // X = 100 gives 100 * 2 / 3 = 66, so 66000 ms.
        this.callback = new HeartbeatThread(localUri, localTag, rec.requestId, rec.retryCount, 1000 * (value * 2 / 3));
        if (!PrinofenMIDlet.paused)
        {
          sendOnlineState();
        } else
        {
          sendSettingValue(400, null);
        }
      } else if (((StatusCode)response).code == 400)
      {
        ContactItem item = new ContactItem(rec.requestId, rec.retryCount, "R", 0, 400, "请求格式错误");
        this.responses.addElement(item);
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      } else if (((StatusCode)response).code == 401)
      {
        Log.log("401\t认证失败，一般情况下意味着密码错误，此时客户端可提示用户重新输入密码", this, (byte)4);
        this.responses.addElement(new ContactItem(rec.requestId, rec.retryCount, "R", 0, 401, "认证失败"));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      } else if (((StatusCode)response).code == 404)
      {
        this.responses.addElement(new ContactItem(rec.requestId, rec.retryCount, "R", 0, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
        Log.log("404 用户不存在。一般情况下意味着用户尚未订购此服务或已经退定，此时可提示用户订购服务。", this, (byte)4);
      } else if (((StatusCode)response).code == 500)
      {
        this.responses.addElement(new ContactItem(rec.requestId, rec.retryCount, "R", 0, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
        this.pendingRequests.removeElementAt(idx);
        notifyWaiters();
      }
    }
    else
    {
      Log.log("下一次Rg3超时时间: " + ((IntField)response.getHeader("X")).value2, this, (byte)4);

      // Scaled before dividing, unlike the first heartbeat: X = 100 gives 100000 * 2 / 3 = 66666
      // ms. This branch relies on callback having been created by an earlier 200 at retryCount 2.
      this.callback.heartbeatTimeout = (1000 * ((IntField)response.getHeader("X")).value2 * 2 / 3);
    }
  }
  
  private void handlePersonalInfoResponse(RecordBase req, byte idx, SipMessage response)
  {
    if (((StatusCode)response).code == 200)
    {
      // The shared personalInfo object is reused and stamped with the current counter, not
      // req.requestId.
      this.personalInfo.requestId = this.callId;
      this.personalInfo.statusCode = 200;
      String body = response.body;
 
      try
      {
        // If parsing throws, the record stays pending and no waiter is notified. On success the
        // next login step, sendAuthRequest, runs only after waiters have seen the result.
        loadPersonalInfo(this.personalInfo, body, false);
        this.pendingRequests.removeElementAt(idx);
        this.responses.addElement(this.personalInfo);
        savePersonalInfo(this.personalInfo);
        notifyWaiters();
        sendAuthRequest();
      } catch (Exception e) {
        Log.log("eventActionSVC_GetPersonalInfo exception = " + e.toString(), this, (byte)1);
      }
    } else if (((StatusCode)response).code == 400)
    {
      this.responses.addElement(new ContactItem(req.requestId, req.retryCount, "S", 1, 400, "请求格式错误"));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
    else if (((StatusCode)response).code == 404)
    {
      this.responses.addElement(new ContactItem(req.requestId, req.retryCount, "S", 1, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    } else if (((StatusCode)response).code == 500)
    {
      this.responses.addElement(new ContactItem(req.requestId, req.retryCount, "S", 1, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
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
      RecordNode node = new RecordNode(req.requestId, req.retryCount, "S", 2, 200);
      String body = response.body;

      try {
        // An exception here leaves the record pending with no response queued.
        readContactsList(node, body);

        if (node.visible)
        {
          short listCount = (short)node.attributes.size();
          
          // Three selection rows sized to the attribute count. Only row 1 starts fully selected.
          boolean[][] selection = new boolean[3][listCount];
          
          short m = 0;
          while (m < listCount) {
            selection[1][m] = true;
            m = (short)(m + 1);
          }
          
          StringUtil.setupFlags(node.children, node.flags, (short)node.labels.length);
          StringUtil.setupEntries(node.labels, node.attributes, node.flags, selection);
          saveList(node.name, node.children, node.attributes, node.flags, this.blackList, node.labels);

        } else {
          loadSubscriptionNames();
        }

        // Values 0 to 3 set the two ChatSession flags. Any other value leaves them unchanged.
        byte result = readPersonalSet();
        switch (result) {
        case 0:
          ChatSession.trace = (true);
          ChatSession.vibrateEnabled = (false);
          break;
        case 1:
          ChatSession.trace = (false);
          ChatSession.vibrateEnabled = (true);
          break;
        case 2:
          ChatSession.trace = (true);
          ChatSession.vibrateEnabled = (true);
          break;
        case 3:
          ChatSession.trace = (false);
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
        sendDeviceAuth();
      } catch (Exception e) {
        Log.log("eventActionSVC_GetContactsList exception = " + e.toString(), this, (byte)1);
      }
    } else if (((StatusCode)response).code == 400)
    {
      this.responses.addElement(new ContactItem(req.requestId, req.retryCount, "S", 2, 400, "请求格式错误"));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
    else if (((StatusCode)response).code == 404)
    {
      this.responses.addElement(new ContactItem(req.requestId, req.retryCount, "S", 2, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    } else if (((StatusCode)response).code == 500)
    {
      this.responses.addElement(new ContactItem(req.requestId, req.retryCount, "S", 2, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR")));
      this.pendingRequests.removeElementAt(idx);
      notifyWaiters();
    }
  }
}
