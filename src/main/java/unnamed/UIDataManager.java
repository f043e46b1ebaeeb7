/*
 * Receives the backend's result and notification messages and turns each into updates of the
 * contact tree, the chat conversations, the client configuration and the visible screen. The
 * single instance registers itself as the ClientConfig listener when created, so messages reach
 * handleMessage only after getInstance has run once. handleMessage sends any status outside
 * 200–299 to handleErrorState and dispatches the rest by message type to private handlers. These
 * handlers share state through MainScreen.attributes ("myInfo", "matchResult", "addbuddyApply"),
 * ClientConfig's blackList and personalInfo, and the callbacks table of listeners waiting for one
 * contact's details.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 负责处理返回信息的类，主要处理后台的返回信息，针对不同的状态，进行不同的页面处理<BR>
 */
public final class UIDataManager implements Listener, ItemSelectListener {

	//单例
	private static UIDataManager instance;

	/**
	 * Maps a contact uri to the Listener waiting for that contact's details. handleInviteRequest
	 * fills it through registerCallback. handleContactsInfo hands over the matching contact and
	 * removes the entry, and that contact then skips the normal tree update.
	 */
	private Hashtable callbacks = new Hashtable();

	/**
	 * Private so that getInstance is the only way in; creating the instance is what makes
	 * ClientConfig deliver messages here.
	 */
	private UIDataManager() {
		ClientConfig.getInstance().listener = this;
	}
	
	/**
	 * 获取UIDataManager的唯一实例。
	 * @return  UIDataManager实例。
	 */
	public static UIDataManager getInstance() {
		// The instance is created lazily on the first call, and later calls return that same
		// object.
		if (instance == null) {
			Log.log("创建UIDataManager",
					"UIDataManager.java Line52", (byte) 4);

			instance = new UIDataManager();
		}
		return instance;
	}

	/**
	 * Entry point for every backend message. Example: state 200 with msgType 12 goes to
	 * handleAddBuddyResult with kind 0; state 404 or -1 goes to handleErrorState. Some cases
	 * return instead of break, which has the same effect because nothing follows the switch.
	 */
	public final void handleMessage(RecordBase msg) {

		Log.log("收到AppMsg["+msg.toString()+"]，消息类型是：["+
				msg.msgType+"]，消息state是：["+msg.state+"]", this, (byte) 4);

		// Success is the range 200 to 299 inclusive: 200 and 299 are dispatched here, while 300,
		// 199 and -1 take the error path.
		if (msg.state < 200 || msg.state >= 300) {
			//出错了，开始处理错误
			Log.log("进入错误信息处理过程", this, (byte) 4);
			handleErrorState(msg);
		} else {
			switch (msg.msgType) {
			case -3:
				Log.log("订阅联系人时，部分联系人状态订阅失败", this, (byte) 4);
				break;
			case 0:
				// Login response: assumes the login window is the main panel, since the cast has
				// no instanceof check. progress moves to 4 here and to 5 when the self info
				// arrives in case 1.
				LoginVerifyWindow win = (LoginVerifyWindow)MainCanvas.getMainPanel();
				win.progress = 4;
				setLoginStatusText(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGON_HQGRXX")+"...");
				break;
			case 1:
				//获得个人信息
				LoginVerifyWindow window = (LoginVerifyWindow)MainCanvas.getMainPanel();
				window.progress = 5;
				Log.log("获得个人信息", this, (byte) 4);
				handleSelfInfo(msg);
				break;
			case 2:
				//好友列表获取成功，可以显示登录成功的页面了
				Log.log("好友列表获取成功，可以显示登录成功的页面了", this, (byte) 3);
				// The contact list tree is rebuilt from the node only when listChanged is set;
				// otherwise the existing tree is kept. The permission request and view event 4 run
				// in both cases.
				RecordNode nd = (RecordNode) msg;
				if (nd.listChanged) {
					handleLoginSuccess(nd);
				}
				ClientConfig.getInstance().sendGetContactPermission();
				ViewManager.getInstance().handleEvent((byte) 4);
				break;
			case 3:
				break;
			case 5:
				Log.log("退出到短信模式或直接退出请求已返回", 
						this, (byte) 4);
				break;
			case 6:
				Log.log("获得联系人信息", this, (byte) 4);
				handleContactsInfo(msg);
				break;
			case 7:
			case 8:
			case 9:
				Log.log("处理好友组的管理操作", this, (byte) 4);
				handleGroupOperation((GroupInfo) msg);
				break;
			case 10:
				handleBuddyApplications((ContactGroup) msg);
				break;
			case 11:
				Log.log("处理HandleContactRequest的返回消息", this, (byte) 4);
				handleMobileBuddyAdd(msg);
				break;
			case 12:
				Log.log("处理 AddBuddy 的返回消息", this, (byte) 4);
				handleAddBuddyResult(msg,(byte)0);
				break;
			case 13:
				Log.log("XXXXXXXXXXX！！！这里(AppMsg.SVC_InviteMobileUser)没有作任务处理！！！XXXXXXXXXXXXXX",this, (byte) 4);
				Log.log("XXXXXXXXXXX处理InviteMobileUser的返回信息XXXXXXXXXXXXXX", this, (byte) 4);
				break;
			case 14:
			case 15:
			case 16: {
				ContactDetail cd = (ContactDetail) msg;
				// The record's version string is carried in a variable called name and ends up as
				// the tree's listVersion.
				String name = cd.version;
				// For msgType 16 the removed contact is identified by the mobileUri field. For 14
				// and 15 it is identified by uri.
				String uri = cd.msgType == 16 ? cd.mobileUri : cd.uri;
				// A placeholder Contact with an empty name only carries the uri and count.
				// setMember with group -1 and flag false is the same call that the delete
				// notifications -7 and -6 use below.
				Contact removed = new Contact(uri, "", null, (byte) 0, cd.count);
				ContactTree.getInstance().setMember(removed, (byte) -1, false);
				ContactTree.getInstance().removeEmptySpecialGroups();
				ContactTree.getInstance().listVersion = name;
				break;
			}
			case 17:
				//获得联系人Presence变化信息通知
				Log.log("获得联系人Presence变化信息通知", this, (byte) 4);
				updateContactInfoBatch(msg);
				break;
			case 18:
				//设置个人信息
				Log.log("设置个人信息", this, (byte) 4);
				handleSelfInfo(msg);
				break;
			case 19:
				Log.log("设定本人的在线状态成功", this, (byte) 4);
				ContactDetail statusDetail = (ContactDetail)msg;
				// The self-info keeps the presence status, which getStatusText reads
				// back.
				ClientConfig.getInstance().personalInfo.presenceStatus=statusDetail.presenceStatus;
				// 刷新我的在线状态
				setMyStatus(statusDetail.presenceStatus);
				break;
			case 20:
				// Moves contact entryUri into the groups listed in the buddyLists string and
				// records the new list version. Special groups left empty by the move are then
				// dropped.
				ContactEntry ccd = (ContactEntry)msg;
				String buddyLists = ccd.buddyLists;
				String entryUri = ccd.uri;
				String version = ccd.version;

				ContactTree.getInstance().setContactGroups(entryUri, buddyLists, version);
				ContactTree.getInstance().removeEmptySpecialGroups();
				break;
			case 21:
			case 23:
				//阻止或取消阻止联系人
				Log.log("阻止或取消阻止联系人", this, (byte) 4);
				handleBlockChange(msg);
				break;
			case 25:
				Log.log("处理 SVC_AddChatFriend 的返回消息", this, (byte) 4);
				handleAddBuddyResult(msg,(byte)2);
				break;
			case 26:
				Log.log("处理 SVC_AddMobileBuddy 的返回消息", this, (byte) 4);
				handleAddBuddyResult(msg,(byte)1);
				break;
			case 27:
				Log.log("收到退订IIC服务的回应", this, (byte) 4);
				// Pending operations are flushed before notifyDestroyed ends the application,
				// since this handler runs nothing after it.
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.INSIDE_IIC_LOGOUT"), (byte) 1);
				ClientConfig.getInstance().flushPendingOperations();
				PrinofenMIDlet.instance.notifyDestroyed();
				break;
			case 28: {
				ContactDetail cd = (ContactDetail) msg;
				// Only the "FriendMatching" uri is handled; any other uri falls to break with no
				// effect. After enabling, the "opttype" attribute picks the screen: "goMatch"
				// leads to state 24 and anything else to state 11.
				if (cd.uri.equals("FriendMatching")) {
					Log.log("订阅服务，这里指速配服务", this, (byte) 4);
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_FRIENDMATCHING_ENABLED"), (byte) 1);
					ClientConfig.matchEnabled = true;
					if ("goMatch".equals((String) MainScreen.attributes.get("opttype"))) {
						ViewManager.state = 24;
						ViewManager.getInstance().showScreen();
						return;
					}
					ViewManager.state = 11;
					ViewManager.getInstance().showScreen();
					return;
				}
				break;
			}
			case 29: {
				ContactDetail cd = (ContactDetail) msg;
				// Unsubscribing from "FriendMatching" only clears the flag and alerts; the screen
				// is left unchanged.
				if (cd.uri.equals("FriendMatching")) {
					Log.log("退订服务，这里指速配服务", this, (byte) 4);
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_FRIENDMATCHING_UNSUBSCRIBE_SUCCEED"), (byte) 1);
					ClientConfig.matchEnabled = false;
					return;
				}
				break;
			}
			case 30: {
				Log.log("收到速配的返回消息", this, (byte) 4);
				// A non-empty result list is stored under "matchResult" for screen 27. A null or
				// empty list shows the alert and returns to screen 24 instead.
				ItemVectorNode result = (ItemVectorNode) msg;
				if (result.items != null && result.items.size() > 0) {
					MainScreen.attributes.put("matchResult", result.items);
					ViewManager.state = 27;
					ViewManager.getInstance().showScreen();
					return;
				}
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MSPDHY"), (byte) 1);
				ViewManager.state = 24;
				ViewManager.getInstance().showScreen();
				return;
			}
			case 31:
			case 32: {
				Log.log("获得设置好友、手机好友好友名称操作的返回信息", this, (byte) 4);
				// Each returned contact is merged through updateContactInfo. The tree is reloaded,
				// laid out and repainted once, and only if at least one merge reported a change. A
				// null items vector ends the loop at once.
				ItemListNode list = (ItemListNode) msg;
				boolean changed = false;
				for (int i = 0; list.items != null && i < list.items.size(); i++) {
					if (updateContactInfo((Contact) list.items.elementAt(i))) {
						changed = true;
					}
				}
				if (changed) {
					ContactTree.getInstance().reload();
					ContactTree.getInstance().layout(-1, 0);
					ContactTree.getInstance().notifyChanged();
				}
				break;
			}
			case 33:
				handleIvrReject(msg);
				break;
			case 34:
				break;
			case 35:
				handleIvrAccept(msg);
				break;
			case 36:
				break;
			case 38:
				handleInviteRequest(msg);
				break;
			case 42:
				// Creates the chat tab with style 4 if it is missing, removes existing IVR
				// sessions, then opens a session of kind 3. Its first line joins the service
				// number with the short name of the record's uri.
				if (MainTabScreen.getInstance().tabs[2] == null) {
					MainTabScreen.getInstance().initChatTab((byte) 4);
				}
				ConversationPanel.getInstance().removeIvrSessions();
				ChatSession session = new ChatSession((byte) 3);
				session.init();
				session.addMessage(null,PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_KSIVR")+ClientConfig.ivrServiceNo+StringUtil.getShortName(((ContactDetail)msg).uri)+PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_DLD"), false);
				ConversationPanel.getInstance().addConversation(session);
				break;
			case 43:
				break;
			case 45:
				MainCanvas.clearOverlayPanel();
				// The overlay is cleared in every case; the alert appears only while ivrEnded is
				// false.
				if(!ClientConfig.getInstance().ivrEnded){
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_DFQXYQ"), (byte) 1);
				}
				break;
			case 46:
				MainCanvas.clearOverlayPanel();
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_DFYQCS"), (byte) 1);
				break;
			case 47:
				// params maps each uid to a String[] of city code and local name, consumed by
				// updateContactNames.
				updateContactNames(((HeaderTable)msg).params);
				break;
			case 48:
				Log.log("处理 好友升级 ", this, (byte) 4);
				ContactDetail upgradeDetail = (ContactDetail)msg;
				// Renames the contact from its mobile uri to its normal uri; case 49 below renames
				// in the opposite direction.
				ContactTree.getInstance().renameContact(upgradeDetail.mobileUri, upgradeDetail.uri);
				break;
			case 49:
				Log.log("处理 好友降级", this, (byte) 4);
				ContactDetail downgradeDetail = (ContactDetail)msg;
				ContactTree.getInstance().renameMobileContact(downgradeDetail.uri, downgradeDetail.mobileUri);
				break;
			case 901:
				handleSessionRestored(msg);
				break;
			case 914:
			case 903:
				Log.log("[UI]模块收到ACK_IM_UAS消息",this, (byte) 4);
				handleCreateSessionResult(msg);
				break;
			case 906:
				handleSessionMessage(msg);
				break;
			case 909:
				Log.log("收到一个服务器发来的BYE_IM_UAS信息", this, (byte) 4);
				handleCallIdReset(msg);
				break;
			case 915:
				handleGroupNotify(msg);
				break;
			case 923:
				Log.log("收到其他客户端登录通知的回应",this, (byte) 4);
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_REGISTRATION"), (byte) 1);
				// Reports the notice, then logs out with stopSelf true, so the contact list is
				// saved before resources are released.
				UIDataManager.getInstance().logout(true);
				break;
			default: 
				break;      
			}
		}
	}
	
	/**
	 * Updates the profile tab only when the tab screen is the main panel and its content style is
	 * 2, 3 or 4. In that case nickname, email and sign are normalized in place before display. The
	 * message is stored as "myInfo" in every case, and the login status text moves on; that text
	 * shows only while the login window is up.
	 */
	private void handleSelfInfo(RecordBase msg) {
		//个人信息返回
		MainTabScreen main = MainTabScreen.getInstance();
		if ((MainCanvas.getMainPanel() == main)
				&& (main.contentPanel.style == 3 || main.contentPanel.style == 2 || main.contentPanel.style == 4)) {
			ProfileInfo pi = (ProfileInfo) msg;
			pi.nickname = StringUtil.normalize(pi.nickname);
			pi.email = StringUtil.normalize(pi.email);
			pi.sign = StringUtil.normalize(pi.sign);
			updateSelfInfo(pi);
		}
		// 保存个人信息
		MainScreen.attributes.put("myInfo", msg);
		setLoginStatusText(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGON_HQHYLB")+"...");
	}

	/**
	 * Rebuilds the status text from ClientConfig.personalInfo and getStatusText, which reads the
	 * presenceStatus the caller has just stored. It writes into the first child of tab 0, the
	 * label that updateSelfInfo creates. The status is then copied into the stored "myInfo", which
	 * handleSelfInfo must already have saved.
	 */
	private void setMyStatus(int status){
		//更新在线状态, 并保存下来
		MainTabScreen main = MainTabScreen.getInstance();
		if ((MainCanvas.getMainPanel() == main) && (main.contentPanel.style == 2)){
			ProfileInfo pi=ClientConfig.getInstance().personalInfo;

			String statusLabel = getStatusText();
			String info = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NICHENG")+"："+pi.nickname+
				"\n"+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ONLINE_STATUS")+"："+statusLabel+
				"\n"+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XQDY")+"："+pi.sign;
			TextLabel label = (TextLabel) main.tabs[0].children[0];
			label.setText(info);
			main.notifyChanged();
			Log.log("刷新个人状态完成。", this, (byte) 4);
		}
		ProfileInfo selfInfo = (ProfileInfo) MainScreen.attributes.get("myInfo");
		selfInfo.state = status;
		MainScreen.attributes.put("myInfo", selfInfo);
	}
    
	/**
	 * 添加陌生联系人
	 * 
	 * @param msg
	 * @param kind
	 *            联系人类型
	 */
	private static void handleAddBuddyResult(RecordBase msg,byte kind) {
		// Callers pass kind 0 for msgType 12, kind 1 for 26 and kind 2 for 25. Example: kind 2
		// with uri U builds Contact(U, short name of U, null, 2, 1) whatever count the reply
		// carries.
		ContactDetail contactDetail = (ContactDetail) msg;
		String uri = null;
		Contact newContact=null;
		
		// Kind 1 (mobile) identifies the contact by mobileUri. Kind 2 forces the buddy status
		// count to 1. Any other kind uses uri and the received count.
		if(kind == 1){//添加手机用户
			newContact = new Contact(contactDetail.mobileUri,
							StringUtil.getShortName(contactDetail.mobileUri), null, kind,
							contactDetail.count);
			uri = contactDetail.mobileUri;
			
		}else if(kind ==2){
			newContact = new Contact(contactDetail.uri,
					StringUtil.getShortName(contactDetail.uri), null, kind,
					1);
			uri = contactDetail.uri;
		}else {
			newContact = new Contact(contactDetail.uri,
					StringUtil.getShortName(contactDetail.uri), null, kind,
					contactDetail.count);
			uri = contactDetail.uri;
		}
		
		// The lookup uses the same uri chosen above, so kind 1 is matched by mobile uri. An
		// existing contact only takes the new relation status and a refresh; the listVersion
		// update at the end is skipped for it.
		Contact existedContact = ContactTree.getInstance().getContact(uri);
		if (existedContact != null) {
			existedContact.relationStatus = contactDetail.count;
			ContactTree.getInstance().startRefresh();
			return;
		}

		ContactTree.getInstance().startRefresh();
		// hasGroup is the flag this class sets on blacklisted contacts (see handleBlockChange), so
		// a re-added blocked user keeps it.
		if(ClientConfig.getInstance().blackList!=null&&ClientConfig.getInstance().blackList.containsKey(newContact.userId)){
			newContact.hasGroup=true;
		}
		// Kind 2 contacts go into special group 0 with group id -1. They get the shorter detail
		// request and, in this branch, no presence subscription.
		if (kind == 2) { 
			ContactTree.getInstance().toggleSpecialGroup(true, (byte) 0);
			ContactTree.getInstance().setMember(newContact, (byte) -1, true);
			ClientConfig.getInstance().sendGetContactsInfo(newContact.userId, "nickname;gender;ivr-enabled;device-type", newContact.intro);
		} else {
			// buddyLists -2 needs the special group of type 1 to exist before setMember places the
			// contact there.
			if(contactDetail.buddyLists == -2){
				ContactTree.getInstance().toggleSpecialGroup(true, (byte) 1);
			}
			newContact.relationStatus = contactDetail.count;
			ContactTree.getInstance().setMember(
					newContact, contactDetail.buddyLists, true);
			// Count 1 means the add was accepted, so the contact's presence is subscribed.
			if(contactDetail.count ==1){
				ClientConfig.getInstance().subscribeContact(newContact.userId);
				if(!newContact.hasGroup&&existedContact!=null){
					ChatSession session = ConversationPanel.getInstance().findConversation(existedContact.userId);
					if(session != null){
						session.setActive(true);
					}
				}
			}
			// Mobile contacts (kind 1) skip the detail request. Other kinds request the wider field
			// list including mobile-no.
			if(kind != 1){
				//保存联系人信息
				ClientConfig.getInstance().sendGetContactsInfo(newContact.userId, "mobile-no;nickname;gender;ivr-enabled;device-type", newContact.intro);
				ClientConfig.getInstance().subscribeContact(newContact.userId);
			}
		}
		// Records the version from the reply so later list requests start from it.
		ContactTree.getInstance().listVersion =contactDetail.version;
	}
	
	/**
	 * Handles presence batch 17. Each item is matched by userId in contactsById, and items without
	 * a tree contact are skipped after any detail request. Nickname, remark, service code,
	 * relation, presence and vip are merged field by field. One refresh runs at the end if
	 * anything visible changed, and notifyChanged runs in every case.
	 */
	private void updateContactInfoBatch(RecordBase cd){
		boolean shouldReload = false;
		ItemGroup contactUpdateMessage=(ItemGroup)cd;
		Hashtable contacts=ContactTree.getInstance().contactsById;
		Vector buddyList = contactUpdateMessage.items;
		
		Contact item = null;
		for ( int i = 0; buddyList!=null && i < buddyList.size(); i++ ) {
			item = (Contact) buddyList.elementAt(i);
			// Contact info is requested for verified items before the null check and before the
			// lookup, so items that are not in the contact map are still requested.
			if(item.verified) 
				ClientConfig.getInstance().sendGetContactsInfo(item.userId, "mobile-no;nickname;ivr-enabled", item.intro);
			Contact contact = null;
			if(item != null){
				contact = (Contact)contacts.get(item.userId);
			
				if(contact == null){
					continue;
				}
				
				// A nickname must be non-blank and different to be copied. Sessions are refreshed
				// only when the contact has no localName.
				if(item.nickname != null && item.nickname.trim().length() > 0 && !item.nickname.equals(contact.nickname)) {
					contact.nickname = item.nickname;
					if(contact.localName == null){
						shouldReload = true;
						refreshContactSessions(contact);
					}
				}
				
				if (item.remark != null)
					contact.remark = item.remark;
				// A remark is copied whenever present, but a buddyType 2 contact keeps its service
				// code.
				if (item.serviceCode != null && contact.buddyType != 2)
					contact.serviceCode = item.serviceCode;
				
				// On a relation change, an update without known presence for a contact at tier 0
				// sends the offline hint (level 0) to its sessions before the tree presence is
				// updated.
				if(item.relation != null && !item.relation.equals(contact.relation)) {
					contact.relation = item.relation;
					
					if(!item.isPresenceKnown() && contact.getPresenceTier()==0)
						notifySessionsPresence(contact.userId, contact.getPresenceTier());
					
					shouldReload = true;
					
					ContactTree.getInstance().updatePresence(contact);
				}
				// Presence is applied only when the update knows it, the contact is not in
				// buddyType 2, and the tier actually changed. This avoids duplicate hints in
				// sessions.
				if(item.isPresenceKnown() && contact.buddyType != 2 && contact.getPresenceTier() != item.getPresenceTier()) {
					contact.presenceCode = item.getPresenceTier();
					notifySessionsPresence(contact.userId, contact.getPresenceTier());
					
					shouldReload = true;
					
					ContactTree.getInstance().updatePresence(contact);
				}
				
				// vip is copied from every matched item, changed or not.
				contact.vip = item.vip;
			}
		}

		if(shouldReload)
			ContactTree.getInstance().startRefresh();
		
		ContactTree.getInstance().notifyChanged();
	}
	
	/**
	 * Uses the live conversations vector when there are no hidden conversations; otherwise it
	 * builds a merged copy, visible ones first. Every session that lists the contact gets the new
	 * display name. A disabled kind 1 session also gets a notice and is re-enabled. Exceptions are
	 * caught per session, so one failure does not stop the rest.
	 */
	public static void refreshContactSessions(Contact con){
		Vector sessions = ConversationPanel.getInstance().conversations;
		if(ConversationPanel.getInstance().hiddenConversations!=null){
			sessions = new Vector(ConversationPanel.getInstance().conversations.size());
			for ( Enumeration e = ConversationPanel.getInstance().conversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
			for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			} 
		}
		// refreshTitle runs once for each session that lists the contact, not once overall.
		for(int i=0 ; sessions != null && i<sessions.size(); i++){
			try{
				ChatSession session = (ChatSession)sessions.elementAt(i);
				if(session != null &&con != null && session.nicknames != null && session.nicknames.containsKey(con.userId)){
					session.nicknames.put(con.userId, con.getDisplayName());
					if(!session.enabled && (session.mode == 1)){
						session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_IIC_APPLIED"), true);
						session.setActive(true);
					}
					MainTabScreen.getInstance().refreshTitle();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts on the first conversation, visible or hidden, whose uri equals accountId, and stops
	 * there through the break or one of the returns. Only kind 1 sessions get a hint, the input
	 * length limit and the open/close handling. Levels 850, 400, 0, 600, 500, 300, 150 and 100
	 * each add one line; any other level, such as 800, adds none.
	 */
	private static void notifySessionsPresence(String accountId, int level) {
		Vector sessions = ConversationPanel.getInstance().conversations;
		if(ConversationPanel.getInstance().hiddenConversations!=null){
			sessions = new Vector(ConversationPanel.getInstance().conversations.size());
			for ( Enumeration e = ConversationPanel.getInstance().conversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
			for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			} 
		}
		for(int i=0; sessions != null && i<sessions.size(); i++){
			ChatSession session = (ChatSession)sessions.elementAt(i);
			
			if(!accountId.equals(session.uri)){
				continue;
			}
			
			Contact contact = ContactTree.getInstance().getContact(accountId);
			if (session.mode == 1) {
				// An unparsable parameter 4 falls back to a length limit of 400.
				try{
					((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = Integer.parseInt(ClientConfig.getInstance().getConfigValue("parameters", (byte) 4));
				}catch (NumberFormatException e) {
					e.printStackTrace();
					((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 400;
				}
				if(level == 850){
					String text = contact.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_MEETING")+"\"。";
					session.addMessage(null, text, true);
				} else if (level == 400) {
					String text = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_ONLINE_MSG");
					session.addMessage(null, text, true);
				} else if (level == 0) {						
					// The SMS hint is shown only for buddyType 1, or for a normal-relation contact
					// with useLocalName set. Other offline contacts get the plain offline hint.
					if(contact.buddyType == 1 || (contact.isNormalRelation() && contact.useLocalName)){
						// Example: parameter 5 is "70": the hint shows 70 and the limit becomes
						// 70. If it is null, the hint shows 180 and Integer.parseInt(null) throws
						// NumberFormatException, so the limit falls back to 180.
						String costInfo = ClientConfig.getInstance().getConfigValue("parameters", (byte) 5);
						if(costInfo!=null){
							String text = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS")+costInfo+
							PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1");
							session.addMessage(null, text, true);
						} else {
							String text = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS")+180+
							PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1");
							session.addMessage(null, text, true);
						}
						try{
							((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = Integer.parseInt(ClientConfig.getInstance().getConfigValue("parameters", (byte) 5));
						}catch (NumberFormatException e) {
							e.printStackTrace();
							((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 180;
						}
					}else {
						String text = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_HINT");
						session.addMessage(null, text, true);
					}
				} else if (level == 600) {
					String text = contact.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_BUSY")+"\"。";
					session.addMessage(null, text, true);
				} else if (level == 500) {
					String text = contact.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_PHONEING")+"\"。";
					session.addMessage(null, text, true);
				} else if (level == 300) {
					String text = contact.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_RIGHT_BACK")+"\"。";
					session.addMessage(null, text, true);
				} else if (level == 150) {
					String text = contact.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_OUT_LUNCH")+"\"。";
					session.addMessage(null, text, true);
				}else if (level == 100) {
					String text = contact.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_AWAY")+"\"。";
					session.addMessage(null, text, true);
				}
				// Presence drives the closed flag of a kind 1 conversation. Coming back (level >
				// 0) reopens it and invites a new session. Going offline (level 0) closes it and
				// ends the session with BYE.
				if(session.closed && level > 0){
					session.closed = false;
					ClientConfig.getInstance().sendInvite(session.uri);
					return;
				}
				if (!session.closed&&level==0){
					session.closed = true;
					ClientConfig.getInstance().sendBye(session.id,session.uri);
					return;
				}
			}
			// Stops after the first uri match, even when that session is not kind 1.
			break;
		}
	}

	/**
	 * Handles success 901. Only visible conversations are searched, and the first one whose uri
	 * matches takes the new call id. Cached inputs are resent in order through that id and the
	 * cache is emptied, so nothing is sent twice. The session is then marked active (status 1) and
	 * open.
	 */
	private void handleSessionRestored(RecordBase rb) {
		ChatSession session = null;
		InviteMessage im = (InviteMessage) rb;
		Vector sessions = ConversationPanel.getInstance().conversations;
		for(int i=0; sessions != null && i<sessions.size(); i++){
			session = (ChatSession)sessions.elementAt(i);
			if(session.uri != null && session.uri.equals(im.userId)){
				
				Log.log("找到对应的会话Session对象", this, (byte) 4);
				session.id = im.callId;
				if(session.cachedInputs != null){
					for(int j=0; j<session.cachedInputs.size(); j++){
						Log.log("发送缓存的消息：["+session.cachedInputs.elementAt(j)+"]", this, (byte) 4);
						ClientConfig.getInstance().resendMessage(session.id,
								(String) session.cachedInputs.elementAt(j));
					}
					session.cachedInputs.removeAllElements();
				}
				session.status = 1;
				session.closed = false;
				Log.log("恢复会话的有效性。sessionState="+session.status, this, (byte) 4);
				return;
			}
		}
	}

	/**
	 * 会话建立失败，以离线方式发送缓存的消息。
	 * @param rb
	 */
	private void handleSessionFailed(RecordBase rb) {
		ChatSession session = null;
		InviteMessage im = (InviteMessage) rb;
		Vector sessions = ConversationPanel.getInstance().conversations;
		for(int i=0; sessions != null && i<sessions.size(); i++){
			session = (ChatSession)sessions.elementAt(i);
			if(session.uri != null && session.uri.equals(im.userId)){	
				Log.log("会话建立不成功，建立简单会话", this, (byte) 4);
				session.status = 0;
				session.closed = true;
				
				if(session.cachedInputs != null){
					session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_UNSUCCESSFUL"), true);
					for(int j=0; j<session.cachedInputs.size(); j++){
						Log.log("以离线方式发送缓存的消息：["+session.cachedInputs.elementAt(j)+"]",this, (byte) 4);
						ClientConfig.getInstance().sendMessageToBuddy(session.uri,
								(String) session.cachedInputs.elementAt(j));
					}
					session.cachedInputs.removeAllElements();
				}
				return;
			}
		}
	}
	
	/**
	 * 创建单人聊天对话
	 * @param userId
	 * @param targetId
	 */
	public static ChatSession createSession(String userId,String targetId) {
		boolean multiparty = false;
		
		if(ClientConfig.selfUri.equals(userId)){
			multiparty = true;
		}
		
		ChatSession session = new ChatSession(0L,0, targetId, null,
				(byte) 1, multiparty);
		session.init();
		
		return session;
	}
	
	/**
	 * Handles contact details, msgType 6. A registered callback for a uri takes precedence: it
	 * receives the contact and is removed, so it fires once. All other contacts are merged into
	 * the tree and their conversation's participant name is updated. An exception outside the
	 * callback block is logged and ends processing, skipping the refresh.
	 */
	private void handleContactsInfo(RecordBase msg) {
		boolean shouldReload = false;
		try{
			ItemListNode buddycc = (ItemListNode) msg;
			Contact item = null;
			for ( int i = 0; buddycc.items!=null && i < buddycc.items.size(); i++ ) {
				item = (Contact) buddycc.items.elementAt(i);
				String uri = item.userId;		
				if(callbacks.containsKey(item.userId)){
					try {
						Listener cl = (Listener)callbacks.get(uri);
						cl.onContactReceived(item);
						// If onContactReceived throws, this removal is skipped and the callback
						// stays registered for the next reply.
						callbacks.remove(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if(updateContactInfo(item)){
						shouldReload = true;
					}
					
					ChatSession cs = ConversationPanel.getInstance().findConversation(item.userId);
					if(cs != null){
						cs.setParticipantName(true,item.userId,item.getDisplayName());
					}
				}
			}
			if(shouldReload)
				ContactTree.getInstance().startRefresh();
			ContactTree.getInstance().notifyChanged();
		}catch (Exception e) {
			Log.log("HandleGetContactsINfo(): "+e.getMessage(), this,
					(byte) 1);
			return;
		}
	}

	/**
	 * Handles incoming chat messages (906), including the timeout case forwarded from
	 * handleErrorState with state -1. The chat tab is created first with style 1. The first
	 * session matching by call id or uri gets the message. With no match, a new session is opened,
	 * but only for plain messages of KIND_NONE.
	 */
	private void handleSessionMessage(RecordBase msg){
		boolean win = false;
		InviteMessage im = (InviteMessage) msg;
		ensureChatTab((byte) 1);
		Vector sessions = ConversationPanel.getInstance().conversations;
		if(ConversationPanel.getInstance().hiddenConversations!=null){
			sessions = new Vector(ConversationPanel.getInstance().conversations.size());
			for ( Enumeration e = ConversationPanel.getInstance().conversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
			for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
		} 
		for(int i=0; sessions != null && i<sessions.size(); i++){
			ChatSession session = (ChatSession)sessions.elementAt(i);
			
			if(session.mode == 4){
				continue;
			}
			byte permission = ClientConfig.getInstance()
					.getContactPermission(session.uri);
			Log.log(session.uri+"的Permisson为："+permission,this, (byte) 3);
			// Example of the filter below: permission 1 shows; permission 0 for a non-plain
			// contact shows; permission 0 for a plain contact returns; permission 2 returns.
			if(session.id == im.callId || session.uri.equals(im.userId)){
				// 只有权限为1，或权限为0且未被允许时，才显示消息
				if((permission != 0 || ClientConfig.getInstance().isPlainContact(session.uri))
						&& permission != 1){
					return;
				}
				Log.log("匹配到对应的会话对象["+i+"]了。追加消息",this, (byte) 4);

				// currentIndex refers to the visible list. The merged vector puts visible
				// conversations first, so the same index i only lines up with visible entries.
				if(ConversationPanel.getInstance().currentIndex == i){
					Log.log("当前会话在显示中，更新新加入的会话内容",
							this, (byte) 4);
					win = true;
				}
				
				// State -1 marks a timed-out message: remark is placed between the two timeout
				// texts.
				if(im.state == -1){
					String hint = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_MSG_TIMEOUT1")+im.remark+PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_MSG_TIMEOUT2");
					session.addMessage(null, hint, win);
				}else{
					// KIND_NONE is shown as sent by the peer and KIND_REPLY as a system line. Any
					// other kind is dropped for a disabled session, and otherwise uses content as
					// the sender.
					if(im.statusCode == InviteMessage.KIND_NONE){
						session.addMessage(im.userId, im.remark, win);
					}else if(im.statusCode == InviteMessage.KIND_REPLY){
						session.addMessage(null,im.remark, win);
					} else{
						if(!session.enabled){
							return;
						}
						session.addMessage(im.content, im.remark, win);
					}
				}
				return;
			}
		}
		
		Log.log("我收到的单人对话对方发的消息，开始弹出对话框", this, (byte) 4);

		boolean multiparty = false;
		
		Log.log("step_0",this, (byte) 4);
		Log.log(String.valueOf(im.sessionId.equals(ClientConfig.selfUri)),this, (byte) 4);
		// sessionId equal to the local uri marks the new session as multiparty, as in
		// createSession.
		if(im.sessionId.equals(ClientConfig.selfUri)){
			multiparty = true;
		}
		
		Log.log("step_1",this, (byte) 4);
		Log.log(String.valueOf(im.statusCode == InviteMessage.KIND_NONE),this, (byte) 4);
		if(im.statusCode == InviteMessage.KIND_NONE){
			Log.log("step_2",this, (byte) 4);
			ChatSession session = new ChatSession(im.callId, im.sequence,
					im.userId, null, (byte) 1, multiparty);
			
			Log.log("step_3",this, (byte) 4);
			Log.log(String.valueOf(im.targetId!=null && im.targetId.equals("system-message")),this, (byte) 4);
			// A "system-message" conversation skips init and is added inactive. It also skips the
			// length-limit setup below.
			if((im.targetId!=null)&&im.targetId.equals("system-message")){
				session.systemSession = true;
			}
			else{
				Log.log("step_4",this, (byte) 4);
				session.init();
			}
			// Status 1 is set before the first message is added and before the session is placed
			// in the panel.
			session.status = 1;
			Log.log("step_5",this, (byte) 4);
			session.addMessage(im.userId, im.remark, true);
			Log.log("step_6",this, (byte) 4);
			ConversationPanel.getInstance().addConversation(session);
			Log.log("step_7",this, (byte) 4);
			if(session.systemSession){
				session.setActive(false);
				return;
			}
			Log.log("step_8",this, (byte) 4);
			
			Contact c = (Contact) ContactTree.getInstance().contactsById
					.get(im.userId);
			
			Log.log("step_9",this, (byte) 4);
			Log.log(String.valueOf(c!= null && c.getPresenceTier() != 0),this, (byte) 4);
			// A peer known to be present gets the length limit from parameter 4 (default 400). An
			// offline or unknown peer gets parameter 5 (default 180). An unparsable value falls
			// back to the default.
			if (c != null && c.getPresenceTier() != 0) {
				try{
					Log.log("step_10",this, (byte) 4);
					((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = Integer.parseInt(ClientConfig.getInstance().getConfigValue("parameters", (byte) 4));
				}catch (NumberFormatException e) {
					Log.log("step_10_ex",this, (byte) 4);
					e.printStackTrace();
					((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 400;
				}
			}else{
				try{
					((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = Integer.parseInt(ClientConfig.getInstance().getConfigValue("parameters", (byte) 5));
				}catch (NumberFormatException e) {
					Log.log("ex",this, (byte) 4);
					e.printStackTrace();
					((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 180;
				}	
			}
			
			Log.log("step_11",this, (byte) 4);
		}
	}
	
	/**
	 * Handles BYE (909). The first session matching by call id or uri stops the search, and only a
	 * kind 1 session is changed, to status -1. Other kinds keep their status.
	 */
	private void handleCallIdReset(RecordBase msg){
		InviteMessage im = (InviteMessage) msg;
		Vector sessions = ConversationPanel.getInstance().conversations;
		if(ConversationPanel.getInstance().hiddenConversations!=null){
			sessions = new Vector(ConversationPanel.getInstance().conversations.size());
			for ( Enumeration e = ConversationPanel.getInstance().conversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
			for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
		} 
		for(int i=0; sessions != null && i<sessions.size(); i++){
			ChatSession session = (ChatSession)sessions.elementAt(i);
			if(session.id == im.callId || 
					(session.uri != null && session.uri.equals(im.userId))){
				Log.log("匹配到对应的会话对象["+i+"]了。Reset CallID",this, (byte) 4);
				if(session.mode == 1){
					session.status = -1;
				}
				break;
			}
		}
	}
	
	/**
	 * Handles join and leave notices (915). extras holds String[] pairs of flag and uri, consumed
	 * from the head until empty, so the message's vector ends up empty. For each pair the matching
	 * session is found by call id or uri. FLAG_ENABLED adds the participant as active.
	 * FLAG_SUPPRESSED records the departure and decides whether the session closes, stays, or is
	 * only disabled.
	 */
	private void handleGroupNotify(RecordBase msg) {
		Log.log("收到多人聊天的Notify消息 NTF_GROUP",this, (byte) 4);
		InviteMessage im = (InviteMessage) msg;
		Vector contacts = im.extras;
		while(contacts!=null&&0<contacts.size()){
			String[] c = (String[])contacts.elementAt(0);
			String ceuri = c[1];
			String message = "";
			boolean win = false;
			String targetName =StringUtil.getShortName(ceuri);
			contacts.removeElementAt(0);
			Vector sessions = ConversationPanel.getInstance().conversations;
			if(ConversationPanel.getInstance().hiddenConversations!=null){
				sessions = new Vector(ConversationPanel.getInstance().conversations.size());
				for ( Enumeration e = ConversationPanel.getInstance().conversations
						.elements(); e.hasMoreElements(); ) { 
					sessions.addElement( e.nextElement() );
				}
				for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
						.elements(); e.hasMoreElements(); ) { 
					sessions.addElement( e.nextElement() );
				} 
			} 
			for(int i=0; sessions != null && i<sessions.size(); i++){
				ChatSession session = (ChatSession)sessions.elementAt(i);
				if(session.id == im.callId || session.uri.equals(im.userId)){
					Log.log("匹配到对应的会话对象["+i+"]了。追加消息",this, (byte) 4);
					Log.log("当前会话在显示中，更新新加入的会话内容："+message, this, (byte) 4);
					// The flag arrives as text, so it is compared with the decimal string of the
					// constant.
					if(c[0].equals(String.valueOf(InviteMessage.FLAG_ENABLED))){
						win = true;
					}else if(c[0].equals(String.valueOf(InviteMessage.FLAG_SUPPRESSED))){
						// A departure of someone not in the session's nickname table is ignored
						// for this pair.
						if(session.nicknames == null || !session.nicknames.containsKey(ceuri)){
							break;
						}
						session.addMessage(null, session.nicknames.get(ceuri)+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LIKAIHUIHUA"), true);
						win = false;
						Log.log("**************** UI 收到 tester.Group_User.size() = "+ im.attachments.size(),this, (byte) 4);
						boolean needClose = true;
						// A kind 1 session with exactly two names stays open. A kind 2 session is
						// never removed here: with exactly two names, or with no other remaining
						// member who is neither the local user nor blacklisted, it is shown a
						// closing line and disabled. Any other session is removed.
						if(session.mode == 1 && session.nicknames != null && session.nicknames.size()==2){
							needClose = false;
						}
						if(session.mode == 2){
							if(session.nicknames == null || session.nicknames.size()!=2){
								Enumeration it = session.nicknames.keys();
								while (it.hasMoreElements()) {
									String key = (String) it.nextElement();
									if (!key.equals(ceuri) && !key.equals(ClientConfig.selfUri) && !ClientConfig.getInstance().blackList.containsKey(key)) {
										needClose = false;
										break;
									}
								}
								if (needClose) {
									needClose = false;
									session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_IM_MULTI_CLOSE_WINDOWS2"), true);
									session.setActive(false);
								}
							}
							else{
								needClose = false;
								session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_IM_MULTI_CLOSE_WINDOWS1"), true);
								session.setActive(false);
							}
						}
						// The session is ended with BYE before removal only when it is open and
						// in state 1.
						if (needClose){
							if(!session.closed&&session.status==1)
								ClientConfig.getInstance().sendBye(session.id,session.uri);
							ConversationPanel.getInstance().removeConversation(session);
							break;
						}
					}
					
					// The participant is recorded under the uri's short name; win is true for a
					// join and false for a departure.
					session.setParticipantName(win,ceuri,targetName);
					break;
				}
			}
			// A notification that leaves exactly one participant removes the transaction, once
			// its last member entry is handled.
			if(contacts.size() == 0 && im.attachments.size() == 1) {
				ClientConfig.getInstance().removeTransaction(im);
				im = null;
			}
		}
	}
	
	/**
	 * Handles IVR acceptance (35). Every visible kind 4 session receives status code 4 with the
	 * contact uri and call id. Hidden conversations are not visited here, unlike the error path
	 * for 33.
	 */
	private static void handleIvrAccept(RecordBase msg){
		ContactDetail cd = (ContactDetail) msg;
		Vector sessions = ConversationPanel.getInstance().conversations;
		ChatSession session;
		for ( int i = 0; sessions!=null && i < sessions.size(); i++ ) {
			session = (ChatSession) sessions.elementAt(i);
			if(session.mode == 4){
				session.onIvrStatus(cd.uri, (byte) 4, cd.callId);
			}
		}
	}
	
	/**
	 * Handles IVR rejection on the success path (33). Kind 4 sessions not in ivrState 3 move to
	 * state 1 and get status code 1; sessions already in state 3 are left alone.
	 */
	private static void handleIvrReject(RecordBase msg){
		InviteMessage im = (InviteMessage) msg;
		Vector sessions = ConversationPanel.getInstance().conversations;
		ChatSession session;
		for ( int i = 0; sessions!=null && i < sessions.size(); i++ ) {
			session = (ChatSession) sessions.elementAt(i);
			if(session.mode == 4 && session.ivrState != 3){
				session.ivrState = 1;
				session.onIvrStatus(im.userId, (byte) 1, msg.callId);
			}
		}
	}
	
	/**
	 * Handles an incoming invitation (38). With a known nickname, the prompt text is the nickname
	 * truncated to nameWidth in the small font plus the invitation text, and it shows at once.
	 * With an unknown nickname, an empty prompt is registered as the callback for sessionId, so
	 * handleContactsInfo passes it the contact later. The details are requested and presence
	 * subscribed; the prompt is not shown here. In both cases the prompt keeps call id, sequence
	 * and sessionId for the reply.
	 */
	private void handleInviteRequest(RecordBase msg){
		InviteMessage im = (InviteMessage)msg;
		EmotionPicker session;
		String nickname = ContactTree.getInstance().getNickname(im.sessionId);
		if(nickname == null){
			//取用户信息
			ClientConfig.getInstance().sendGetContactsInfo(im.sessionId, "nickname", null);
			session = new EmotionPicker((byte) 2, "",this,0);
			//取到用户信息后回调
			getInstance().registerCallback(im.sessionId, session);
			ClientConfig.getInstance().subscribeContact(im.sessionId);
		}else{
			session = new EmotionPicker((byte) 2, StringUtil.truncate(nickname, "", EmotionPicker.nameWidth, ChatUiConfig.smallFont)+PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_JDYQ"), this,0);
			session.show();
		}
		session.requestId = im.callId;
		session.requestType = im.sequence;
		session.serviceParam = im.sessionId;
	}

	/**
	 * Handles the session creation result (903 and 914). A session that already carries this call
	 * id is updated in place and retitled. Otherwise, only a KIND_CALL reply opens a new group
	 * session in the chat tab, created with style 2 if missing.
	 */
	private void handleCreateSessionResult(RecordBase msg){
		InviteMessage invite = (InviteMessage)msg;
		Vector sessions = ConversationPanel.getInstance().conversations;
		if(ConversationPanel.getInstance().hiddenConversations!=null){
			sessions = new Vector(ConversationPanel.getInstance().conversations.size());
			for ( Enumeration e = ConversationPanel.getInstance().conversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
			for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
		} 
		for(int i=0; sessions != null && i<sessions.size(); i++){
			ChatSession session = (ChatSession)sessions.elementAt(i);
			// A kind 1 conversation answered with this call id becomes kind 2 (group) with the new
			// uri. Others take the uri and status 1.
			if(invite.callId == session.id){
				if(session.mode == 1){
					session.mode = 2;
					session.uri = invite.userId;
				}else {
					session.uri = invite.userId;
					session.status = 1;
				}	
				session.nextTitle();
				return;
			}
		}
		
		if(invite.statusCode == InviteMessage.KIND_CALL){
			Log.log("多人对话建立成功，开始弹出对话框", this, (byte) 4);
			
			ensureChatTab((byte) 2);
			ChatSession session = createGroupSession(invite.callId, invite.sessionId, invite.userId, invite.content);
			session.id = invite.callId;
			session.status = 1;
			ConversationPanel.getInstance().addConversation(session);
		}
	}
	
	/**
	 * Opens a kind 1 session to uid with the local uri as the user, so multiparty is true. The
	 * contact must exist in the tree. A presence hint is added for tiers 850, 0, 600, 500, 300,
	 * 150 and 100; tier 400 or any other tier adds none. Unlike notifySessionsPresence, the
	 * offline SMS hint here has no cost figure and the input limit is untouched.
	 */
	public final void handleGroupMessageFlow(long callId,String uid) {
		ensureChatTab((byte) 1);
		getInstance();
		ChatSession session = createSession(ClientConfig.selfUri,uid);
		
		Contact c = ContactTree.getInstance().getContact(uid);
		
		if(c.getPresenceTier() == 850)
		{
			String text = c.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_MEETING")+"\"。";
			session.addMessage(null, text, true);
		}
		else if (c.getPresenceTier() == 0)
		{						
			if(c.buddyType == 1 || (c.isNormalRelation() && c.useLocalName)){
				String text = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS");
				session.addMessage(null, text, true);
			}else{
				String text = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_HINT");
				session.addMessage(null, text, true);
			}
		}
		else if (c.getPresenceTier() == 600)
		{
			String text = c.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_BUSY")+"\"。";
			session.addMessage(null, text, true);
		}
		else if (c.getPresenceTier() == 500)
		{
			String text = c.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_PHONEING")+"\"。";
			session.addMessage(null, text, true);
		}
		else if (c.getPresenceTier() == 300)
		{
			String text = c.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_RIGHT_BACK")+"\"。";
			session.addMessage(null, text, true);
		}
		else if (c.getPresenceTier() == 150)
		{
			String text = c.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_OUT_LUNCH")+"\"。";
			session.addMessage(null, text, true);
		}
		else if (c.getPresenceTier() == 100)
		{
			String text = c.getDisplayName()+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_KNWFHF")+"\""+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_AWAY")+"\"。";
			session.addMessage(null, text, true);
		}
		else{
			// The session with no hint is stored the same way as the ones below: the call id is
			// set, then it is added to the panel.
			session.id = callId;
			ConversationPanel.getInstance().addConversation(session);
			return;
		}
		session.id = callId;
		ConversationPanel.getInstance().addConversation(session);
	}
	
	/**
	 * Builds a kind 2 session with the given sender. init runs before nextTitle so the title is
	 * computed on an initialized session. multiparty is true when sourceUser is the local uri.
	 */
	private static ChatSession createGroupSession(long callid, String sourceUser,
			String userId, String sender) {
		boolean multiparty = false;
		if(sourceUser.equals(ClientConfig.selfUri)){
			multiparty = true;
		}
		ChatSession session = new ChatSession(callid,0, userId, sender,
				(byte) 2, multiparty);
		session.init();
		session.nextTitle();
		return session;
	}
	
	/**
	 * Handles block (21) and unblock (23) for each uid string in items. Blocking stores a
	 * blacklist display name and closes or disables affected sessions. Unblocking removes the
	 * entry and re-enables the conversation. The list version and repaint apply once after all
	 * uids, whatever the type.
	 */
	private void handleBlockChange(RecordBase msg){
		Contact c = null;
		ContactDetail cd = (ContactDetail) msg;
		Hashtable contacts = ContactTree.getInstance().contactsById;
		for ( int i = 0; cd.items!=null && i < cd.items.size(); i++ ) {
			String uid = (String)cd.items.elementAt(i);
			
			c = (Contact)contacts.get(uid);
			
			// The blacklist name comes from the tree contact if present. Otherwise it is the
			// cached name of the last contact, when its uri matches and the name is set, and
			// failing that the short uri.
			if(msg.msgType == 21) {
				if(c!=null) {
					c.hasGroup = true;
					ClientConfig.getInstance().blackList.put(uid,c.getDisplayName());
				}
				else if(uid.equals(ClientConfig.getInstance().lastContact[0])&&(ClientConfig.getInstance().lastContact[1]!=null)){
					ClientConfig.getInstance().blackList.put(uid, ClientConfig.getInstance().lastContact[1]);
				}
				else{
					ClientConfig.getInstance().blackList.put(uid, StringUtil.getShortName(uid));
				}
			
				Vector sessions = ConversationPanel.getInstance().conversations;
				if(ConversationPanel.getInstance().hiddenConversations!=null){
					sessions = new Vector(ConversationPanel.getInstance().conversations.size());
					for ( Enumeration e = ConversationPanel.getInstance()
							.conversations.elements(); e.hasMoreElements(); ) { 
						sessions.addElement( e.nextElement() );
					}
					for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
							.elements(); e.hasMoreElements(); ) { 
						sessions.addElement( e.nextElement() );
					} 
				} 
				for(byte l=0; sessions != null && l<sessions.size(); l++){
					ChatSession session = (ChatSession)sessions.elementAt(l);
					// A one-to-one session with the blocked user is disabled with a notice. A
					// group session closes only when no remaining member is anyone other than the
					// blocked user, the local user or blacklisted users. A BYE goes out first if
					// that session is open with status 1.
					if(session.mode == 1){
						if(session.nicknames != null && session.nicknames.containsKey(uid)){
							session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_IM_MULTI_CLOSE_WINDOWS2"), true);
							session.setActive(false);
						}
					}else if(session.mode == 2){
						if(session.nicknames != null && session.nicknames.containsKey(uid)){
							Enumeration it = session.nicknames.keys();
							boolean needClose = true;
							while (it.hasMoreElements()) {
								String key = (String) it.nextElement();
								if (!key.equals(uid)&& !key.equals(ClientConfig.selfUri) && !ClientConfig.getInstance().blackList.containsKey(key)) {
									needClose = false;
									break;
								}
							}
							if (needClose) {
								if(!session.closed&&session.status==1)
									ClientConfig.getInstance().sendBye(session.id,session.uri);
								session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHAT_IM_MULTI_CLOSE_WINDOWS2"), true);
								session.setActive(false);
							}
						}
					}
				}
			}else if(msg.msgType == 23){
				// Type 23 unblocks. useLocalName contacts are subscribed again, and any conversation with
				// the user is re-enabled.
				if(c!=null) {
					c.hasGroup = false;
					if(c.useLocalName)
						ClientConfig.getInstance().subscribeContact(c.userId);
				}
				ClientConfig.getInstance().blackList.remove(uid);
				ChatSession session=ConversationPanel.getInstance().findConversation(uid);
				if(session!=null){
					Log.log("检查到有黑名单好友的会话，设置会话为可用", this, (byte) 3);
					session.setActive(true);
				}
			}
		}
		ContactTree.getInstance().listVersion = cd.version;
		ContactTree.getInstance().notifyChanged();
	}
	
	/**
	 * Handles result 11. Only count 1 adds the contact, as kind 0, into the group given by
	 * buddyLists, then requests details, subscribes and stores the version. Any other count
	 * changes nothing.
	 */
	private static void handleMobileBuddyAdd(RecordBase msg) {
		ContactDetail contactDetail = (ContactDetail) msg;		
		if ( contactDetail.count==1 ) {
			Contact newContact = new Contact(contactDetail.uri,
					StringUtil.getShortName(contactDetail.uri), null, (byte) 0,
					contactDetail.count);
			ContactTree.getInstance().setMember(newContact,
					contactDetail.buddyLists, true);
			ClientConfig.getInstance().sendGetContactsInfo(newContact.userId,"nickname;gender;ivr-enabled;device-type",newContact.intro);
			ClientConfig.getInstance().subscribeContact(newContact.userId);
			ContactTree.getInstance().listVersion = contactDetail.version;
		}
	}

	/**
	 * Tears the session down and returns to screen 7. With stopSelf true, the contact list,
	 * groups, membership, blacklist and id order are saved before the reset below changes contact
	 * flags. It then clears conversations, zeroes presence, group indexes and tree mode, stops all
	 * client work and removes overlays.
	 */
	public final void logout(boolean stopSelf) {
		FilledRect mp=MainCanvas.getMainPanel();
		// A running login window is stopped and dropped from the view manager so it does not keep
		// driving the login.
		if (mp instanceof LoginVerifyWindow){
			LoginVerifyWindow win=(LoginVerifyWindow)mp;
			win.running=false;
			ViewManager.getInstance().verifyWindow=null;
		}
		Log.log("获得退到短信模式成功的消息或者退定了IIC服务，开始真正的注销操作", this, (byte) 3);
		ContactTree contactTree = ContactTree.getInstance();
		if(stopSelf&&contactTree!=null){
			Log.log("[1] 保存联系人列表", this, (byte) 3);
			ClientConfig.getInstance().saveList(contactTree.listVersion, 
					contactTree.groups, contactTree.contactsById, 
					contactTree.groupMembership, ClientConfig.getInstance().blackList,
					contactTree.userIds);			
		}
		ConversationPanel.getInstance().clear();
		
		resetContactStates(true);
		
		if(ContactTree.getInstance()!=null && ContactTree.getInstance().groups!=null)
		{
			for(int i=0; i<ContactTree.getInstance().groups.length; i++){
				ContactTree.getInstance().groups[i].index = 0;
			}
		}
		
		// Screen type 5 has its tree mode reset to 0 and is repainted before the screen switch.
		if (MainTabScreen.getInstance().screenType == 5) {
			ContactTree.getInstance().setMode((byte) 0);
			MainTabScreen.getInstance().notifyChanged();
		}
		Log.log("[2] 调用stop方法释放所有资源", this, (byte) 3);
		ClientConfig.getInstance().stopAll(true);
		Log.log("[3] 取消弹出的菜单", this, (byte) 3);
		MainCanvas.clearOverlayPanel();
		ViewManager.reLogin = false;
		Log.log("continueLogin："+ViewManager.reLogin ,
				this, (byte) 3);
		ViewManager.state = 7;
		Log.log("_flag："+ViewManager.state, this, (byte) 3);
		ViewManager.getInstance().showScreen();
	}
	
	/**
	 * Clears the batch and sync flags of ClientConfig. Each listed contact becomes unbound, hidden
	 * and not sendable. presenceCode is zeroed only when listReset is true: logout passes true,
	 * the debug reconnect path passes false. With no tree the method returns before touching any
	 * flag.
	 */
	public static void resetContactStates(boolean listReset) {
		ContactTree groupItem = ContactTree.getInstance();
		if(groupItem==null)return;
		ClientConfig.batchBusy = false;
		ClientConfig.contactsSynced = false;
		ClientConfig.localContactsSynced = false;
		Contact contact = null;
		
		// Every id in userIds must have a contact in contactsById. lastSyncTime is reset only
		// when the array is non-empty.
		for ( int i = 0; i < groupItem.userIds.length; i++ ) {
			contact = ((Contact) groupItem.contactsById.get(groupItem.userIds[i]));
			contact.bound = false;
			contact.visible = false;
			contact.sendable = false;
			ClientConfig.lastSyncTime = 0L;
			if(listReset)
				contact.presenceCode = 0;
		}
	}
	
	/**
	 * 更新联系人资料
	 */
	private boolean updateContactInfo(Contact item) {
		boolean shouldReload = false;
		if(item.modified == false){
			return false;
		}
		
		try {
			Hashtable contacts = null;
			if(ContactTree.getInstance() != null &&
					(contacts = ContactTree.getInstance().contactsById) != null){
				Contact contact = null;
				
				item.nickname = StringUtil.normalize(item.nickname); 
				item.localName = StringUtil.normalize(item.localName);
				
				if((contact = (Contact)contacts.get(item.userId)) != null){
					if(item.remark != null && item.remark.trim().length()>0){
						contact.remark = item.remark;
					}
					if(item.nickname != null && item.nickname.trim().length() > 0) {
						contact.nickname = item.nickname;
						shouldReload = true;
					}
					// A change of useLocalName updates the contact's presence entry but does not
					// by itself request a reload.
					if(item.useLocalName != contact.useLocalName){
						contact.useLocalName = item.useLocalName;
						ContactTree.getInstance().updatePresence(contact);
					}
					
					contact.sendMode = item.sendMode;
					contact.subscription = item.subscription;
					if(item.intro != null && item.intro.trim().length() > 0){
						contact.intro = item.intro;
					}
					// When blocked is set, the item's local name is copied even if null, and
					// conversations pick up the new display name.
					if(item.blocked){
						contact.localName = item.localName;
						shouldReload = true;
						refreshContactSessions(contact);
					}
				}
				
				// A blacklisted user keeps the current display name in the blacklist, whether or
				// not the user is in the tree.
				if(ClientConfig.getInstance().blackList.get(item.userId) != null){
					ClientConfig.getInstance().blackList.put(item.userId, item.getDisplayName());
				}
			}
		} catch (Exception e) {
			Log.log("updateContactorInfo(): "+e.toString(),
					this, (byte) 1);
		}
		
		return shouldReload;
	}

	/**
	 * Each value is a String[] of city code and local name. A tree contact takes both values, and
	 * a blacklisted non-contact only has its blacklist name replaced by the local name. Other uids
	 * are ignored, and no reload is requested here.
	 */
	private static void updateContactNames(Hashtable uidNames) {
		String uid = null;
		Contact con = null;
		for (Enumeration e = uidNames.keys(); e.hasMoreElements();) {
			uid = (String) e.nextElement();
			if (ContactTree.getInstance().contactsById.containsKey(uid)) {
				con = (Contact) ContactTree.getInstance().contactsById.get(uid);
				String ns[] = (String[]) uidNames.get(uid);
				con.cityCode = ns[0];
				con.localName = ns[1];
			}else if(ClientConfig.getInstance().blackList.containsKey(uid)){
				String ns[] = (String[]) uidNames.get(uid);
				ClientConfig.getInstance().blackList.put(uid, ns[1]);
			}
		}
	}

	/**
	 * Works through the pending member arrays from the head; the Byte at index 0 selects the
	 * action. Each handled member is removed, so the loop ends when the vector is empty. The early
	 * return leaves the remaining members in place.
	 */
	private void handleBuddyApplications(ContactGroup group) {
		boolean shouldReload = false;
		while (group.members!=null&&group.members.size()>0) {
			// 正在显示同一个好友申请时不再重复处理
			if (MainCanvas.getMainPanel() instanceof MainScreen
					&& ((MainScreen)MainCanvas.getMainPanel()).screenType==17){
				// The stored array is [call id, sequence, member...], so the shown request's type
				// and uri sit at indexes 2 and 3. These are compared with index 0 and 1 of each
				// pending member. A match means that request is already on screen and the whole
				// batch is dropped.
				Object arrObj[]=(Object [])MainScreen.attributes.get("addbuddyApply");
				byte type=((Byte)arrObj[2]).byteValue();
				String uri=(String)arrObj[3];
				for (int j=0;group.members!=null&&j<group.members.size(); j++) {
					Object oa[]=(Object [])group.members.elementAt(j);
					byte t=((Byte)oa[0]).byteValue();
					if (t==type&&uri.equals((String)oa[1]))
						return;
				}
			}
			// Blocks the calling thread, checking every 2000 ms, until the tab screen is the main
			// panel.
			while (!(MainCanvas.getMainPanel() instanceof MainTabScreen)) {
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.log("等待界面处理操作", this, (byte) 1);
				}
			}
			Object[] ao = (Object[]) group.members.elementAt(0);
			switch(((Byte)ao[0]).byteValue()){
			case -11: {
				Log.log("有人申请加我为好友", this, (byte) 4);
				// Prepends call id and sequence to the member array: a 4-element member becomes 6
				// elements, with the original at indexes 2 to 5. Screen 16 and the duplicate check
				// above read this layout.
				Object[] oa = new Object[ao.length + 2];
				oa[0] = new Long(group.callId);
				oa[1] = new Integer(group.sequence);
				System.arraycopy(ao, 0, oa, 2, ao.length);
				MainScreen.attributes.put("addbuddyApply", oa);
				ViewManager.state = 16;
				ViewManager.getInstance().showScreen();
				break;
			}
			case -10:
				Log.log("REMOVE FROM BLACK LISTS...===NOT PROCESSED===", this, (byte) 4);
				break;
			case -9:
				Log.log("ADD TO BLACK LIST...===NOT PROCESSED===", this, (byte) 4);
				break;
			case -8:
				Log.log("ADD CHAT FRIENDS...===NOT PROCESSED===",
						this, (byte) 4);
				break;
			case -7: {
				Log.log("DELETE CHAT FRIENDS...", this, (byte) 4);
				// Index 1 carries the list version and index 2 the buddy uri. The removal reuses
				// the placeholder-contact call from the delete cases, with kind 2 here and kind 1
				// for -6.
				String callUid = (String)(ao)[1];
				String buddyUri = (String)(ao)[2];
				Contact c = new Contact(buddyUri, "",
						"", (byte) 2, 1);
				
				ContactTree.getInstance().setMember(c,
						(byte) -1, false);
				
				ContactTree.getInstance().listVersion = callUid;
				
				ContactTree.getInstance().removeEmptySpecialGroups();
				break;
			}
			case -6: {
				Log.log("DELETE MOBILE BUDDY...===删除手机好友===", this, (byte) 4);
				String callUid = (String)(ao)[1];
				String buddyUri = (String)(ao)[2];
				Contact c = new Contact(buddyUri, "",
						"", (byte) 1, 1);
				
				ContactTree.getInstance().setMember(c,
						(byte) -1, false);
				
				ContactTree.getInstance().listVersion = callUid;
				break;
			}
			case -5: {
				Log.log("UPDATE MOBIEL BUDDY...===更新手机好友信息===", this, (byte) 4);
				String callUid = (String)(ao)[1];
				String buddyUri = (String)(ao)[2];
				
				// The contact must already be in the tree. Relation status 1 also subscribes to
				// its presence.
				byte relationStatus = (((Byte)(ao)[3]).byteValue());
				
				ContactTree.getInstance().getContact(buddyUri).relationStatus = relationStatus;
				
				ContactTree.getInstance().listVersion = callUid;
				if(relationStatus == 1){
					ClientConfig.getInstance().subscribeContact(buddyUri);
				}
				shouldReload = true;
				break;
			}
			case -4: {
				Log.log("ADD MOBILE BUDDY的通知消息，可能是用户同意或拒绝成为手机好友...", this, (byte) 4);
				String callUid = (String)(ao)[1];
				String buddyUri = (String)(ao)[2];
				byte relationStatus = (((Byte)(ao)[3]).byteValue());
				
				ContactTree.getInstance().getContact(buddyUri).relationStatus = relationStatus;
				ContactTree.getInstance().listVersion = callUid;
				shouldReload = true;
				break;
			}
			case -3:
				Log.log("DELETE BUDDY...===NOT PROCESSED===", this, (byte) 4);
				break;
			case -2:
				Log.log("更新buddy信息通知@@@@@@@这里没有处理过",this, (byte) 4);
				// 继续按好友增加结果处理
			case -1: {
				Log.log("处理 NTF-Contact 好友增加结果消息", this, (byte) 4);

				// Expects ao[4] to be a Byte relation status and ao[6] to be a Boolean hasGroup flag. A
				// shorter array or other types throw here.
				byte relationStatus = ((Byte)(ao)[4]).byteValue();
				String buddyUri = (String)(ao)[2];
				Contact con = ContactTree.getInstance().getContact(buddyUri);
				con.relationStatus = relationStatus;
				con.hasGroup=((Boolean)(ao)[6]).booleanValue();
				
				// Only relationStatus 1 sets the group name and requests contact info. A contact with no
				// hasGroup flag also gets the full field list, is subscribed, and has its conversation
				// re-enabled.
				if(relationStatus == 1)
				{
					String callUid = (String)(ao)[1];
					
					ContactTree.getInstance().listVersion = callUid;
					if(!con.hasGroup){
						ClientConfig.getInstance().sendGetContactsInfo(buddyUri, "mobile-no;nickname;gender;impresa;ivr-enabled;device-type", con.intro);
						ClientConfig.getInstance().subscribeContact(buddyUri);
						ChatSession session = ConversationPanel.getInstance().findConversation(buddyUri);
						if(session != null){
							session.setActive(true);
						}
					}else{
						ClientConfig.getInstance().sendGetContactsInfo(buddyUri, "nickname", con.intro);
					}
				}
				shouldReload = true;
				break;
			}
			default:
				break;
			}
			
			// Removal happens only after the member is handled, which keeps it visible to the
			// duplicate check above until then.
			group.members.removeElementAt(0);
		}
		if(shouldReload)
			ContactTree.getInstance().startRefresh();
	}

	/**
	 * Tab index 2 is created only when missing; an existing tab keeps its original style.
	 */
	public static void ensureChatTab(byte style){
		if (MainTabScreen.getInstance().tabs[2] == null) {
			MainTabScreen.getInstance().initChatTab(style);
		}
	}
	
	/**
	 * Handles group create (7), rename (8) and delete (9). The normalized group name and type are
	 * wrapped in a Contact record for the tree. Each case shows its alert for 2000 ms. The list
	 * version is stored for every type, including unknown ones.
	 */
	private static void handleGroupOperation(GroupInfo group) {
		group.groupId = StringUtil.normalize(group.groupId);
		Contact localGroup = new Contact(group.groupType, group.groupId);
		
		switch (group.msgType) {
		case 7:
			ContactTree contactTree;
			if((contactTree = ContactTree.getInstance())!=null){
				contactTree.addContact(localGroup);
			}
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CREATE_BUDDYLIST"), (byte) 1, 2000);
			// The items waiting for a group are flushed only after a create, not after delete
			// or update.
			ClientConfig.getInstance().flushDefaultGroup();
			break;
		case 9:
			ContactTree.getInstance().removeContact(
					group.groupType);
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DEL_BUDDYLIST"), (byte) 1, 2000);
			break;

		case 8:
			ContactTree.getInstance().updateGroupName(localGroup);
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SET_BUDDYLIST"), (byte) 1, 2000);
			break;

		default:
			break;
		}
		ContactTree.getInstance().listVersion =group.version;
	}
		
	/**
	 * 设置登录界面上显示的状态文字。
	 * 
	 * @param text
	 *            需要显示的状态文字
	 */
	private static void setLoginStatusText(String text) {
		// Does nothing unless the login window is the main panel.
		if (MainCanvas.getMainPanel() instanceof LoginVerifyWindow) {
			LoginVerifyWindow win=(LoginVerifyWindow)MainCanvas.getMainPanel();
			win.statusText = text;
		}
	}

	/** 从消息中取得超时文字 */
	private static String getRequestTimeoutText(RecordBase msg) {
		String key = null;

		switch (msg.msgType) {
		case 0:
			key = "COMPONENT_TEXT.UI_REG_LOGIN";
			break;
		case 1:
		case 4:
			key = "COMPONENT_TEXT.UI_LOGON_HQGRXX";
			break;
		case 2:
		case 3:
		case 6:
			key = "COMPONENT_TEXT.UI_LOGON_HQHYLB";
			break;
		case 7:
			key = "COMPONENT_TEXT.UI_CREATE_GROUP";
			break;
		case 8:
			key = "COMPONENT_TEXT.UI_MODIFY_GRP";
			break;
		case 9:
			key = "COMPONENT_TEXT.UI_DEL_GRP";
			break;
		case 11:
		case 12:
		case 13:
		case 26:
			key = "COMPONENT_TEXT.UI_XZHY";
			break;
		case 14:
		case 15:
		case 16:
			key = "COMPONENT_TEXT.UI_DEL_BUDDY";
			break;
		case 18:
		case 19:
		case 37:
			// 修改用户信息
			key = "COMPONENT_TEXT.UI_MOD_SELF_INFO";
			break;
		case 20:
		case 31:
		case 32:
			key = "COMPONENT_TEXT.UI_MOD_BUDDY";
			break;
		case 21:
			key = "COMPONENT_TEXT.UI_BLOCK_BUDDY";
			break;
		case 22:
			key = "COMPONENT_TEXT.UI_GET_OFFLINE_MSG";
			break;
		case 23:
			key = "COMPONENT_TEXT.CANCEL_BLOCK";
			break;
		case 27:
		case 29:
			key = "COMPONENT_TEXT.CLOSE_IIC";
			break;
		case 28:
			key = "COMPONENT_TEXT.OPEN_IIC";
			break;
		case 30:
			key = "COMPONENT_TEXT.UI_MATCH_FRIEND";
			break;
		case 33:
		case 34:
			key = "COMPONENT_TEXT.INVITE_CHAT";
			break;
		default:
			key = "COMPONENT_TEXT.SERVER";
			break;
		}
		String target = PrinofenMIDlet.instance.textResource.getString(key);
		target = target + PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.REQ_TIME_OUT");
		return target;
	}

	/**
	 * label is shown once at the end with type 1 for every branch that breaks out of the switch;
	 * branches that return show their own alert or none. State -1 means a timeout. An
	 * InviteMessage with type 906 is forwarded to handleSessionMessage, and other invite messages
	 * are dropped; any other record shows the timeout text.
	 */
	private void handleErrorState(RecordBase msg) {
		String label = null;
		byte type = 1;
		Log.log("收到一个State消息，msgType=["+msg.msgType+"]",
				this, (byte) 3);
		if (msg.state == -1) {
			if (msg instanceof InviteMessage) {
				InviteMessage im = (InviteMessage)msg;
				if (im.msgType == 906) {
					handleSessionMessage(im);
				}
				return;
			}

			label = getRequestTimeoutText(msg);
		} else {
			switch (msg.msgType) {
			// msgType -2 reports connection state, carried by a ContactItem whose label is the
			// text to show.
			case -2: {
				ContactItem em = (ContactItem) msg;
				// IIC_LOGOUT ends the application. Any state other than NO_GPRS or CONNECT_CLOSE
				// logs out. Only these two states go on to the restart paths below.
				if(em.state==StatusCode.IIC_LOGOUT){
					ViewManager.showAlert(em.label, (byte) 1);
					ClientConfig.getInstance().flushPendingOperations();
					PrinofenMIDlet.instance.notifyDestroyed();
					return;
				}
				if(msg.state!=StatusCode.NO_GPRS&&msg.state!=StatusCode.CONNECT_CLOSE) {
					ViewManager.showAlert(em.label, (byte) 1);
					getInstance().logout(true);
					return;
				}
				// For NO_GPRS, the SSIC is also cleared before restarting.
				if(msg.state==StatusCode.NO_GPRS) {
					ClientConfig.clientVersion=null;	
				}
				// Outside debug mode, resources are released and the UI moves to state 4. In debug
				// mode, the UI moves to state 53 and contacts, open sessions and resources are reset
				// without clearing the list presence.
				if(!PrinofenMIDlet.debugMode){
					ClientConfig.getInstance().stopAll(true);
					ViewManager.state=4;
					ViewManager.getInstance().showScreen();
					return;
				}
				ViewManager.state=53;
				ViewManager.getInstance().showScreen();
				resetContactStates(false);
				ClientConfig.getInstance().flushPendingOperations();
				ClientConfig.getInstance().stopAll(false);
				return;
			}
			case 0:
				// Login failure: 404 and 401 have their own texts and any other state the generic
				// one. The screen goes back to 7 only while the login window is showing.
				if (msg.state == 404)
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVICE_UNAVAILABLE");
				else if (msg.state == 401)
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_WRONG_PASSWORD");
				else
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_LOGON_FAIL");
				ViewManager.showAlert(label, (byte) 1);

				FilledRect mp=MainCanvas.getMainPanel();
				if (mp instanceof LoginVerifyWindow) {
					LoginVerifyWindow win=(LoginVerifyWindow)mp;
					win.running=false;
					ViewManager.state = 7;
					ViewManager.getInstance().showScreen();
				}
				return;
			case 3:
				// 订阅信息时服务器返回500，不需要处理。
				if (msg.state == 500)
					Log.log("订阅的消息返回500异常", 
							this, (byte) 1);
				return;
			case 7:
			case 8:
			case 9: {
				ContactItem erm = (ContactItem) msg;
				// Group errors: 520, 404 and 461 map to fixed texts. Any other state shows the
				// server's label when it is non-blank, else the generic server error.
				if (erm.state == 520) {
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_MAX_GRP");
				} else if (erm.state == 404) {
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_GRP_NOT_FOUND");
				} else if (erm.state == 461) {
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_GRP_NOT_EMPTY");
				}else {
					if (erm != null && erm.label.trim().length() > 0) {
						label = erm.label;
					} else {
						label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR");
					}
				}
				break;
			}
			case 11:
			case 12:
			case 26: {
				ContactItem erm = (ContactItem) msg;
				// For add-buddy errors, a 404 shows the server's own label rather than a fixed
				// text.
				if (erm.state == 404) {
					label = erm.label;
				} else if (erm.state == 486) {
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_TOO_FREQUENT_REQ");
				} else if (erm.state == 520) {
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_MAX_BUDDY");
				}else if(erm.state==521){
					label=PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUDDY_EXIST");
				}else if(erm.state==522){
					label=PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_NOEXIST");
				} else {
					if (erm != null && erm.label.trim().length() > 0) {
						label = erm.label;
					} else {
						label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR");
					}
				}
				break;
			}
			case 13: {
				ContactItem erm = (ContactItem) msg;
				if (erm.state == 460) {
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_IIC_APPLIED");
				} else {
					if (erm != null && erm.label.trim().length() > 0) {
						label = erm.label;
					} else {
						label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR");
					}
				}
				break;
			}
			case 28: {
				ContactItem erm = (ContactItem) msg;
				// Only 409 and 500 raise an alert, and the 500 text ends as "ERROR#28)". Every
				// state still returns to screen 11.
				if (erm.state == 409) {
					Log.log("速配服务已经订阅，暂停了" , this, (byte) 4);
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_FRIENDMATCHING_PAUSED");
					ViewManager.showAlert(label, (byte) 1);
				} else if (erm.state == 500) {
					Log.log("服务器内部错误" , this, (byte) 4);
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR") + "ERROR#" + msg.msgType + ")";
					ViewManager.showAlert(label, (byte) 1);
				}
				ViewManager.state = 11;
				ViewManager.getInstance().showScreen();
				return;
			}
			case 30: {
				ContactItem erm = (ContactItem) msg;
				// 403 also turns matching off locally before the alert.
				if (erm.state == 403) {
					ClientConfig.matchEnabled = false;
					Log.log("速配服务已经订阅，暂停了" , this, (byte) 4);
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_FRIENDMATCHING_PAUSED");
					ViewManager.showAlert(label, (byte) 1);
				} else if (erm.state == 500) {
					Log.log("服务器内部错误" , this, (byte) 4);
					label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR") + "ERROR#" + msg.msgType + ")";
					ViewManager.showAlert(label, (byte) 1);
				}
				ViewManager.state = 11;
				ViewManager.getInstance().showScreen();
				return;
			}
			case 33: {
				Log.log("IVR被某个联系人拒绝或邀请超时的UI提示", this, (byte) 4);
				// IVR refusal or timeout: every kind 4 session, visible and hidden, gets status
				// code 2.
				InviteMessage im = (InviteMessage) msg; 
				Vector sessions = ConversationPanel.getInstance().conversations;
				for(int i=0; sessions != null && i<sessions.size(); i++){
					ChatSession session = (ChatSession)sessions.elementAt(i);
					if(session.mode == 4){
						session.onIvrStatus(im.userId, (byte) 2,im.callId);
						System.out.println("收到了拒绝IVR邀请的消息");
					}
				}
				Vector hiddens = ConversationPanel.getInstance().hiddenConversations;
				for(int i=0; hiddens != null && i<hiddens.size(); i++){
					ChatSession session = (ChatSession)hiddens.elementAt(i);
					if(session.mode == 4){
						session.onIvrStatus(im.userId, (byte) 2,im.callId);
						System.out.println("收到了拒绝IVR邀请的消息");
					}
				}
				return;
			}
			case 43:
				// Only 486 is reported: the label "DAY" selects the daily limit text and any other
				// label the monthly one. Other states return silently.
				if (msg.state == 486) {
					ContactItem erm = (ContactItem) msg;
					if (erm.label.equals("DAY")) {
						label = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_SEND_SMS_DAY");
					} else {
						label = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_SEND_SMS_MONTH");
					}
					break;
				}
				return;
			case 901: 
				Log.log("对话建立不成功，关闭会话窗口",
						this, (byte) 4);
				handleSessionFailed(msg); 
				return;
			case 914: {
				ContactItem erm = (ContactItem) msg;
				Log.log("收到一个服务器发来的SVC_RSP_CreateTemporaryGroup的错误信息："+erm.label, this, (byte) 4);
				return;
			}
			default:
				// In the default case, only 404 and 500 from a ContactItem reach the alert.
				// Everything else returns silently.
				if (msg instanceof ContactItem) {
					ContactItem erm = (ContactItem) msg;
					if (erm.state == 404) {
						label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_USER_NOT_FOUND");
						break;
					} else if (erm.state == 500) {
						label = PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR") + "ERROR#" + msg.msgType + ")";
						break;
					}
				}
				return;
			}
		}

		ViewManager.showAlert(label, type);
	}
	
	/**
	 * Loads groups, ids, contacts and membership from the node into the tree and stores its
	 * version before view event 2. In case 2 this runs before event 4.
	 */
	private static void handleLoginSuccess(RecordNode nd) {
		ContactTree.load(nd.groups,nd.contactIds,nd.contacts,nd.membership);
		ContactTree.getInstance().listVersion = nd.version;
		ViewManager.getInstance().handleEvent((byte) 2);
	}
	
	/**
	 * Rebuilds tab 0 with one new label of id 1201. setMyStatus later finds that label as the
	 * tab's first child. The new nickname is then written under the local uri into every
	 * conversation's nickname table, visible and hidden.
	 */
	private void updateSelfInfo(ProfileInfo selfInfo) {
		MainTabScreen main = MainTabScreen.getInstance();
		if (main == null) {
			return;
		}
		String statusLabel = getStatusText();
		String info = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NICHENG")+"："+selfInfo.nickname+
			"\n"+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ONLINE_STATUS")+"："+statusLabel+"\n"+PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XQDY")+"："+selfInfo.sign;
		main.tabs[0].removeAllChildren(false);
		TextLabel label = new TextLabel(null, info, 1201);
		label.width = main.tabs[0].width;
		label.singleLine = false;
		label.alignment = 1;
		label.focusable = false;
		main.tabs[0].addChild(label, false);
		main.tabs[0].layoutVertically();
		main.notifyChanged();
		Vector sessions = ConversationPanel.getInstance().conversations;
		if(ConversationPanel.getInstance().hiddenConversations!=null){
			sessions = new Vector(ConversationPanel.getInstance().conversations.size());
			for ( Enumeration e = ConversationPanel.getInstance().conversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			}
			for ( Enumeration e = ConversationPanel.getInstance().hiddenConversations
					.elements(); e.hasMoreElements(); ) { 
				sessions.addElement( e.nextElement() );
			} 
		} 
		ChatSession session;
		for(int i=0; sessions != null && i<sessions.size(); i++){
			session = (ChatSession)sessions.elementAt(i);
			if(session.nicknames!=null)
				session.nicknames.put(ClientConfig.selfUri, selfInfo.nickname);
		}
		Log.log("更新个人信息完成。", this, (byte) 4);
	}

	/**
	 * Maps ClientConfig.personalInfo.presenceStatus to a label. Example: 800 gives the
	 * do-not-disturb text, and an unlisted value such as 700 falls back to the online text.
	 */
	public static String getStatusText() {
		String statusLabel =null;
		switch(ClientConfig.getInstance().personalInfo.presenceStatus){
			case 0:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_OFFLINE");
				break;
			case 100:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_AWAY");
				break;
			case 150:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_OUT_LUNCH");
				break;
			case 300:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_RIGHT_BACK");
				break;
			case 400:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_ONLINE");
				break;
			case 500:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_PHONEING");
				break;
			case 600:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_BUSY");
				break;
			case 800:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_DND");
				break;
			case 850:
				statusLabel = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_MEETING");
				break;
			default:
				statusLabel =PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_STATE_ONLINE");
				break;
		}
		return statusLabel;
	}
	
	/**
	 * A later registration for the same uri replaces the earlier listener.
	 */
	public final void registerCallback(String uri, Listener counter) {
		callbacks.put(uri, counter);
	}

	/**
	 * Both listener methods have empty bodies, so contacts or choices sent back to this instance,
	 * such as from the prompt in handleInviteRequest, have no effect here.
	 */
	public final void onContactReceived(Contact contact) {
	}

	public final void onItemChosen(int choice, int listenerId) {
	}
}
