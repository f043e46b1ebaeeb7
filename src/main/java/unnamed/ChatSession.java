/*
 * Holds the state of one conversation: a nickname table, wrapped layout lines for display, and a
 * 100-slot ring of the raw message strings. addMessage is the central path. It settles pending
 * friend requests, marks the session unread, builds the display string with a sender prefix, wraps
 * it into layout lines stamped with a ring slot, then stores the string and trims layout lines
 * whose message dropped out of the ring. The mode values 1, 2 and 4 each take their own branches,
 * and mode 4 keeps IVR participants in ivrParticipants. Nicknames that are not known locally are
 * requested through ClientConfig and arrive later through onContactReceived, after
 * registerCallback.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class ChatSession implements Listener {
   public long id;
   public String uri;
   public byte mode;
   public byte status;
   public boolean initiated;
   public boolean closed;
   public static byte sessionType;
   /**
    * Each element is an int[] from TextLayout. Index 4 is shifted by a running start offset, index
    * 6 is added to it to find where the next message starts, and index 10 holds the ring slot of
    * the message.
    */
   public Vector layoutLines;
   /**
    * One row per participant: column 0 is the uri, 1 the call time as a Long, 2 the result byte as
    * a decimal string, 3 the display name, and 4 the Long key that is passed to removeCallback.
    */
   public Object[][] ivrParticipants;
   public byte ivrState;
   public Vector cachedInputs;
   public String text;
   public boolean dirty;
   public static int maxLines;
   public Vector pendingFriends;
   public boolean enabled;
   public boolean systemSession;
   public boolean cancelled;
   public static boolean vibrateEnabled;
   public Hashtable nicknames;
   public int lastIndex;
   public static boolean soundEnabled;
   public static int sessionCounter;
   public String title;
   /**
    * readIndex is the oldest slot still held, and writeIndex is the next slot to be written.
    */
   public String[] ringBuffer;
   public int readIndex;
   public int writeIndex;

   static {
      maxLines = 32;
      vibrateEnabled = true;
      soundEnabled = true;
      sessionCounter = 0;
   }

   public ChatSession(long id, int kind, String uri, String title, byte mode, boolean initiated) {
      this.title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DRLT");
      this.status = 0;
      this.initiated = false;
      this.closed = false;
      this.text = "";
      this.dirty = false;
      this.enabled = true;
      this.systemSession = false;
      this.cancelled = false;
      this.lastIndex = -2;
      this.ringBuffer = new String[100];
      this.readIndex = 0;
      this.writeIndex = 0;
      // Mode 4 sessions start disabled.
      if (mode == 4) {
         this.enabled = false;
      }

      this.id = id;
      this.uri = uri;
      this.mode = mode;
      this.initiated = initiated;
      // For mode 1 the input field is the second child of tab 2, and its maxLength is taken from
      // config parameter 4 or 5. Integer.parseInt throws NumberFormatException on null as well as
      // on non-numeric text, so a missing value also falls back to 400 or 180.
      if (this.mode == 1) {
         Contact contact = ContactTree.getInstance().getContact(this.uri);
         if (contact != null && contact.getPresenceTier() == 0) {
            // With buddyType 2 the offline contact gets no hint and the length limit is left
            // unchanged.
            if (contact.buddyType == 2) {
               return;
            }

            // Offline contact without SMS delivery: show the hint and use the offline message length limit
            if (contact.buddyType != 1 && (!contact.isNormalRelation() || !contact.useLocalName)) {
               this.addMessage((String)null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_HINT"), true);

               try {
                  InputField view = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
                  ClientConfig.getInstance();
                  view.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)4));
                  return;
               } catch (NumberFormatException e) {
                  e.printStackTrace();
                  ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 400;
                  return;
               }
            }

            // This path is reached when buddyType is 1, or when the relation is normal and the
            // local name is used. It shows the SMS hint with the configured limit, or 180 when
            // none is set.
            ClientConfig.getInstance();
            String smsLimit = ClientConfig.getConfigValue("parameters", (byte)5);
            if (smsLimit != null) {
               this.addMessage((String)null, new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS")).append(smsLimit).append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1")).toString(), true);
            } else {
               this.addMessage((String)null, new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS")).append(180).append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1")).toString(), true);
            }

            try {
               InputField view = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
               ClientConfig.getInstance();
               view.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)5));
               return;
            } catch (NumberFormatException e) {
               e.printStackTrace();
               ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 180;
               return;
            }
         }

         try {
            InputField view = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
            ClientConfig.getInstance();
            view.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)4));
         } catch (NumberFormatException e) {
            e.printStackTrace();
            ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 400;
         }
      }

   }

   /**
    * Creates the nickname table on first use. If the peer's nickname is missing or just the number
    * taken from its uri, the number is used and the real nickname is fetched. onContactReceived then
    * receives the result.
    */
   public final void init() {
      if (this.nicknames == null) {
         this.nicknames = new Hashtable();
      }

      if (this.mode == 1) {
         // Seeding our own nickname makes a two-entry table mean self plus one peer, which
         // getTitle relies on.
         this.nicknames.put(ClientConfig.selfUri, ClientConfig.getInstance().personalInfo.nickname);
         String nickname = ContactTree.getInstance().getNickname(this.uri);
         if (nickname != null && !nickname.equals(StringUtil.getShortName(this.uri))) {
            this.nicknames.put(this.uri, nickname);
         } else if (!this.systemSession) {
            ClientConfig.getInstance().sendBuddyRequest(this.uri);
            this.nicknames.put(this.uri, StringUtil.getShortName(this.uri));
            ClientConfig.getInstance().sendGetContactsInfo(this.uri, "nickname", (String)null);
            UIDataManager.getInstance().registerCallback(this.uri, this);
         }
      } else if (this.mode == 2) {
         this.nicknames.put(ClientConfig.selfUri, ClientConfig.getInstance().personalInfo.nickname);
      }
   }

   /**
    * When adding, a nickname from the contact tree replaces text; when there is none, the given
    * text is kept and the nickname is requested, unless the uri is blacklisted. Mode 2 announces a
    * join only if the uri was not yet in the table, so repeated adds do not repeat the notice.
    * Mode 4 writes the name into column 3 of the matching participant row instead of the table.
    * Either way, the panel title is refreshed when this is the conversation on screen.
    */
   public final void setParticipantName(boolean add, String uri, String text) {
      if (add) {
         String name = ContactTree.getInstance().getNickname(uri);
         if (name != null) {
            text = name;
            if (this.mode == 2 && !this.nicknames.containsKey(uri)) {
               this.addMessage((String)null, new StringBuffer().append(text).append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_JINRUHUIHUA")).toString(), true);
            }
         } else if (!ClientConfig.getInstance().blackList.contains(uri)) {
            ClientConfig.getInstance().sendBuddyRequest(uri);
            ClientConfig.getInstance().sendGetContactsInfo(uri, "nickname", (String)null);
            UIDataManager.getInstance().registerCallback(uri, this);
         }

         if (this.mode == 4) {
            for(int i = 0; this.ivrParticipants != null && i < this.ivrParticipants.length; ++i) {
               if (uri.equals(this.ivrParticipants[i][0])) {
                  this.ivrParticipants[i][3] = text;
                  break;
               }
            }
         } else {
            this.nicknames.put(uri, text);
         }
      } else {
         this.nicknames.remove(uri);
      }

      if (ConversationPanel.getInstance().getCurrent() == this) {
         ConversationPanel.getInstance().title = this.getTitle();
         MainTabScreen.getInstance().notifyChanged();
      }

   }

   // A null uri marks a system message
   public final synchronized void addMessage(String uri, String body, boolean scroll) {
      if (uri != null) {
         // A message from ourselves accepts every pending friend at once. A message from a pending
         // friend re-enables the session if needed and accepts only that friend.
         if (uri.equals(ClientConfig.selfUri) && this.pendingFriends != null) {
            // Walks from the end, since acceptFriend removes the element from the same Vector.
            for(int i = this.pendingFriends.size() - 1; i >= 0; i--) {
               String friend = (String)this.pendingFriends.elementAt(i);
               if (this.isPendingFriend(friend)) {
                  this.acceptFriend(friend);
               }
            }
         } else if (this.isPendingFriend(uri)) {
            if (!this.enabled) {
               this.setActive(true);
            }

            this.acceptFriend(uri);
         }
      }

      // The session is marked unread when another conversation is current, or when the current tab
      // index is 0 or 1, but never for a hidden conversation. By Java precedence the two screen
      // tests are ORed together first, and the hidden check is then ANDed with that result.
      if ((ConversationPanel.getInstance() != null && ConversationPanel.getInstance().getCurrent() != null && !ConversationPanel.getInstance().getCurrent().equals(this) || MainTabScreen.getInstance().currentTab <= 1)
            && (ConversationPanel.getInstance().hiddenConversations == null || !ConversationPanel.getInstance().hiddenConversations.contains(this))) {
         this.dirty = true;
         MainTabScreen.getInstance().notifyChanged();
      }

      // New lines continue after the last existing line. For example, with last[4]=40 and
      // last[6]=12, every new line's index 4 is shifted by 52.
      int start = 0;
      if (this.layoutLines != null && this.layoutLines.size() > 0) {
         int[] last = (int[])this.layoutLines.elementAt(this.layoutLines.size() - 1);
         start += last[4] + last[6];
      }

      if (this.layoutLines == null) {
         this.layoutLines = new Vector();
      }

      String name;
      if (uri == null) {
         name = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XTXX")).append(" ").append(body).toString();
      } else if (this.systemSession) {
         name = new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XTXX")).append(" ").append(StringUtil.stripTags(body)).toString();
      } else {
         String sender;
         if (!uri.equals(ClientConfig.selfUri)) {
            Contact contact = (Contact)ContactTree.getInstance().contactsById.get(uri);
            // In mode 1, messages from a contact with hasGroup are dropped before any sound,
            // vibration or layout.
            if (this.mode == 1 && contact != null && contact.hasGroup) {
               return;
            }

            if (soundEnabled) {
               new ResourceLoader();
               ResourceLoader.playMusic();
            }

            if (vibrateEnabled) {
               Display.getDisplay(PrinofenMIDlet.instance).vibrate(1500);
            }

            sender = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_GUEST");
            Enumeration keys = this.nicknames.keys();

            // The sender is the first table key that contains the uri as a substring. When no key
            // matches, the guest text is shown.
            while(keys.hasMoreElements()) {
               String key = keys.nextElement().toString();
               if (key.indexOf(uri) >= 0) {
                  sender = (String)this.nicknames.get(key);
                  break;
               }
            }
         } else {
            sender = (String)this.nicknames.get(ClientConfig.selfUri);
         }

         // Sender names wider than 80 pixels in the small font are cut to fit.
         if (ChatUiConfig.smallFont.stringWidth(sender) > 80) {
            sender = StringUtil.truncate(sender, "", 80, ChatUiConfig.smallFont);
         }

         name = new StringBuffer().append(sender).append(" ").append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SHUO")).append(body).toString();
      }

      Vector lines = TextLayout.parseText(name);
      // The wrap width is the width of the first child of tab 2, less 2 pixels.
      lines = TextLayout.wrapLines(name, lines, MainTabScreen.getInstance().tabs[2].children[0].width - 2);

      for(int index = 0; index < lines.size(); ++index) {
         int[] parts = (int[])lines.elementAt(index);
         // Lines whose index 0 is 30 are not stamped with a slot. Every other line gets writeIndex
         // before storeLine advances it, which is the slot this message is about to occupy.
         if (parts[0] != 30) {
            parts[10] = this.writeIndex;
         }

         parts[4] += start;
         this.layoutLines.addElement(parts);
      }

      this.storeLine(name);
      ((TextLayout)ConversationPanel.getInstance().children[0]).updateScroll(this, scroll);
      if (scroll) {
         ConversationPanel.getInstance().notifyChanged();
      }

   }

   /**
    * When the write index wraps onto the read index, the ring is full. The oldest slot is given up
    * by advancing readIndex, and trimHistory drops the layout lines that belong to it.
    */
   private void storeLine(String line) {
      this.ringBuffer[this.writeIndex] = line;
      // With 100 slots, writing slot 99 wraps writeIndex to 0.
      this.writeIndex = this.writeIndex == this.ringBuffer.length - 1 ? 0 : this.writeIndex + 1;
      if (this.readIndex == this.writeIndex) {
         ++this.readIndex;
         if (this.readIndex >= this.ringBuffer.length) {
            this.readIndex = 0;
         }

         this.trimHistory(this.readIndex);
      }

   }

   /**
    * Removes layout lines from the front until the first one stamped with slot lastReadIndex-1, or
    * slot 99 when lastReadIndex is 0. For example, trimHistory(2) removes leading lines until one
    * with index 10 equal to 1 is found.
    */
   private void trimHistory(int lastReadIndex) {
      int i = 0;

      while(i < this.layoutLines.size()) {
         int[] parts = (int[])this.layoutLines.elementAt(i);
         int currentWriteIndex = lastReadIndex == 0 ? this.ringBuffer.length : lastReadIndex;
         if (parts[10] == currentWriteIndex - 1) {
            break;
         }

         this.layoutLines.removeElementAt(i);
      }

   }

   /**
    * Outside mode 4, sends a new invite to the peer and queues the unsent input in cachedInputs.
    * The Vector is created on first use and only grows here.
    */
   public final void rebuildSession(String input) {
      if (this.mode != 4) {
         Log.log("当前会话状态不可用，开始重建...", this, (byte)4);
         ClientConfig.getInstance().sendInvite(this.uri);
         if (this.cachedInputs == null) {
            this.cachedInputs = new Vector();
         }

         Log.log((new StringBuffer()).append("缓存用户输入的信息[").append(input).append("]").toString(), this, (byte)4);
         this.cachedInputs.addElement(input);
      }

   }

   /**
    * The counter is static, so it is shared by all sessions. The third call in the program yields
    * the base text followed by "3".
    */
   public final void nextTitle() {
      ++sessionCounter;
      this.title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DRLT");
      this.title = this.title + sessionCounter;
   }

   /**
    * Mode 4 shows one of two texts, depending on whether there are at least two participants.
    * Modes 1 and 2 use the single non-self nickname, but only when the table holds exactly two
    * entries. Otherwise mode 2 falls back to the numbered title, and other modes return null.
    * System sessions use a fixed text.
    */
   public final String getTitle() {
      String title = null;
      if (this.mode == 4) {
         if (this.ivrParticipants != null && this.ivrParticipants.length >= 2) {
            title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DHHY");
         } else {
            title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SJYL");
         }
      } else if (this.mode == 2) {
         if (this.nicknames != null && this.nicknames.size() == 2) {
            Enumeration uris = this.nicknames.keys();

            while(uris.hasMoreElements()) {
               String key = (String)uris.nextElement();
               if (!key.equals(ClientConfig.selfUri)) {
                  title = (String)this.nicknames.get(key);
                  break;
               }
            }
         } else {
            title = this.title;
         }
      } else if (this.systemSession) {
         title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XTXX_TIT");
      } else {
         if (this.nicknames != null && this.nicknames.size() == 2) {
            Enumeration uris = this.nicknames.keys();

            while(uris.hasMoreElements()) {
               String key = (String)uris.nextElement();
               if (!key.equals(ClientConfig.selfUri)) {
                  title = (String)this.nicknames.get(key);
                  break;
               }
            }
         }
      }

      return title;
   }

   public final void handleMessage(RecordBase notif) {
   }

   /**
    * Callback for a requested nickname. Mode 4 updates the name column of the matching row. Mode 2
    * posts a join notice for every contact received. The nickname table is updated only for uris
    * it already holds and only when the name is not null, and mode 1 then refreshes the screen
    * title.
    */
   public final void onContactReceived(Contact contact) {
      String uri = contact.userId;
      String name = contact.getDisplayName();
      int i;
      if (this.mode == 4) {
         for(i = 0; this.ivrParticipants != null && i < this.ivrParticipants.length; ++i) {
            if (uri.equals(this.ivrParticipants[i][0])) {
               this.ivrParticipants[i][3] = name;
               break;
            }
         }
      } else {
         if (this.mode == 2) {
            this.addMessage((String)null, new StringBuffer().append(name).append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_JINRUHUIHUA")).toString(), true);
         }

         if (this.nicknames.containsKey(uri)) {
            if (name != null) {
               this.nicknames.put(uri, name);
            }

            if (this.mode == 1) {
               MainTabScreen.getInstance().refreshTitle();
            }
         }
      }

   }

   /**
    * Builds a mode 4 session with no id or uri, then keeps the given IVR state.
    */
   public ChatSession(byte ivrState) {
      this(0L, -1, (String)null, (String)null, (byte)4, false);
      this.ivrState = ivrState;
      this.enabled = false;
   }

   /**
    * Ignored once ivrState is 2 or 3, which startIvrTalk and finishIvr set. The matching row gets
    * the call time and the result as text, for example 1 becomes "1". Results 1, 2 and 3 each post
    * their own notice, and 3 also cancels the pending buddy. The row's callback is removed, and
    * finishIvr then checks whether every participant has answered.
    */
   public final synchronized void onIvrStatus(String uriOfState, byte result, long callTime) {
      if (this.ivrState != 2 && this.ivrState != 3) {
         for(int i = 0; this.ivrParticipants != null && i < this.ivrParticipants.length; ++i) {
            if (this.ivrParticipants[i][0].equals(uriOfState)) {
               this.ivrParticipants[i][1] = new Long(callTime);
               this.ivrParticipants[i][2] = (new StringBuffer()).append(result).append("").toString();
               if (result == 1) {
                  this.addMessage((String)null, new StringBuffer().append(this.ivrParticipants[i][3]).append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_JSYQ")).toString(), true);
                  refreshUi();
               } else if (result == 2) {
                  this.addMessage((String)null, new StringBuffer().append(this.ivrParticipants[i][3]).append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_JJYQ")).toString(), true);
               } else if (result == 3) {
                  this.addMessage((String)null, new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_XIANG")).append(this.ivrParticipants[i][3]).append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_YQCH")).toString(), true);
                  ClientConfig.getInstance().cancelPendingBuddy((String)this.ivrParticipants[i][0]);
               }

               ClientConfig.getInstance().callback.removeCallback((Long)this.ivrParticipants[i][4]);
               break;
            }
         }

         this.finishIvr();
      }

   }

   private static void refreshUi() {
      if (MainTabScreen.getInstance().currentTab == 2) {
         MainTabScreen.getInstance().handleSwitch((byte)4);
      }

      MainTabScreen.getInstance().notifyChanged();
   }

   /**
    * Returns early while any row has no result or has "0", meaning still waiting. Once all have
    * answered, the talk starts if at least one row is "1"; otherwise ivrState becomes 3 and an end
    * notice is shown. For example, "1","2" starts the talk, "2","3" ends it, and "1",null keeps
    * waiting.
    */
   private void finishIvr() {
      boolean start = false;
      if (this.ivrParticipants != null) {
         String result;
         for(int i = 0; this.ivrParticipants != null && i < this.ivrParticipants.length; ++i) {
            if ((result = (String)this.ivrParticipants[i][2]) == null || Byte.parseByte(result) == 0) {
               return;
            }

            if (Byte.parseByte(result) == 1) {
               start = true;
            }
         }

         if (start) {
            this.startIvrTalk();
            if (MainTabScreen.getInstance().currentTab == 2) {
               MainTabScreen.getInstance().handleSwitch((byte)4);
            }

            MainTabScreen.getInstance().notifyChanged();
         } else {
            this.ivrState = 3;
            if (MainTabScreen.getInstance().currentTab == 2) {
               MainTabScreen.getInstance().handleSwitch((byte)4);
            }

            this.addMessage((String)null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_YQJS"), true);
            MainTabScreen.getInstance().notifyChanged();
         }

         ConversationPanel.getInstance().ivrActive = false;
      }

   }

   public final void cancelIvr() {
      Log.log("send IVR CANCEL request to every URI in current ivr.", this, (byte)4);
      // The cancelled flag makes the cancel run only once. Only rows with no answer or "0" get a
      // cancel request.
      if (!this.cancelled) {
         this.cancelled = true;

         for(int i = 0; this.ivrParticipants != null && i < this.ivrParticipants.length; ++i) {
            String callSucc;
            if ((callSucc = (String)this.ivrParticipants[i][2]) == null || Byte.parseByte(callSucc) == 0) {
               ClientConfig.getInstance().cancelPendingBuddy((String)this.ivrParticipants[i][0]);
            }
         }

         this.addMessage((String)null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_CGQX"), true);
      }

   }

   public final void startIvrTalk() {
      Log.log("start IVR talk...", this, (byte)4);
      // Setting state 2 makes onIvrStatus ignore later results.
      this.ivrState = 2;
      this.addMessage((String)null, new StringBuffer().append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_KSIVR")).append(ClientConfig.ivrServiceNo).append(ClientConfig.localUri).append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_DLD")).toString(), false);
      Calendar instance = Calendar.getInstance();
      // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so 9 hours, 5
      // minutes and 3 seconds gives 9:5:3.
      String time = (new StringBuffer()).append(instance.get(1)).append("-").append(instance.get(2) + 1).append("-").append(instance.get(5)).append(" ").append(instance.get(11)).append(":").append(instance.get(12)).append(":").append(instance.get(13)).toString();
      Log.log((new StringBuffer()).append("IVR START TIME is [").append(time).append("]").toString(), this, (byte)4);
      Vector vCallSuccessedUris = new Vector(8);

      // Rows with result "1" are collected for the batch message, and unanswered rows are
      // cancelled; both drop their callback. Rows with any other result skip through continue.
      for(int i = 0; this.ivrParticipants != null && i < this.ivrParticipants.length; ++i) {
         if (this.ivrParticipants[i][2] != null && Byte.parseByte((String)this.ivrParticipants[i][2]) != 0) {
            if (Byte.parseByte((String)this.ivrParticipants[i][2]) != 1) {
               continue;
            }

            vCallSuccessedUris.addElement(this.ivrParticipants[i][0]);
         } else {
            ClientConfig.getInstance().cancelPendingBuddy((String)this.ivrParticipants[i][0]);
         }

         ClientConfig.getInstance().callback.removeCallback((Long)this.ivrParticipants[i][4]);
      }

      ClientConfig.getInstance().sendBatchMessage(vCallSuccessedUris, time);
   }

   public final void addPendingFriend(String uri) {
      if (this.pendingFriends == null) {
         this.pendingFriends = new Vector();
      }

      this.pendingFriends.addElement(uri);
   }

   private void acceptFriend(String uri) {
      Log.log("双方会话：找到添加聊友的条件", this, (byte)4);
      ClientConfig.getInstance().sendBuddyRequest(uri);
      this.pendingFriends.removeElement(uri);
   }

   /**
    * Returns false for null, for our own uri and when the list is missing or empty.
    */
   private boolean isPendingFriend(String uri) {
      if (uri != null && !uri.equals(ClientConfig.selfUri)) {
         if (this.pendingFriends != null && this.pendingFriends.size() != 0) {
            if (this.pendingFriends.contains(uri)) {
               return true;
            }

            return false;
         }

         return false;
      }

      return false;
   }

   /**
    * On tab 2 the screen is re-switched with code 4 so the change is shown, the same as refreshUi
    * does.
    */
   public final void setActive(boolean enabled) {
      this.enabled = enabled;
      ConversationPanel.getInstance().notifyChanged();
      MainTabScreen currentPane = MainTabScreen.getInstance();
      if (currentPane.currentTab == 2) {
         currentPane.handleSwitch((byte)4);
      }

      currentPane.notifyChanged();
   }
}
