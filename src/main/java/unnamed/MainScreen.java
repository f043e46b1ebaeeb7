/*
 * Handles key presses, soft-key and menu selections, and dialog answers for many client screens; a
 * MainScreen instance is one of them, chosen by screenType and painted with a shared header bar,
 * corner image and soft-key bar. onPointer routes each selection to a per-screen handler. The
 * handler reads the screen's child widgets by fixed index, sends requests through ClientConfig,
 * and moves on by setting ViewManager.state and calling showScreen. Handlers that need
 * confirmation open an EmotionPicker with this screen as listener and their item as the last
 * argument; onItemChosen gets that item back as listenerId and finishes the action. Screens pass
 * data to each other through the static attributes table: one handler stores a value before
 * switching state, and a later handler reads it and removes it.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Soft-key screen that dispatches key presses, menu selections and dialog
 * answers for the different screens of the Prinofen client (login, contacts,
 * chats, settings).
 */
public class MainScreen extends SoftKeyScreen implements PointerListener, ItemSelectListener, Listener {
	/**
	 * Text drawn centred in the 17-pixel header bar by paintBackground; when it is null the bar is
	 * filled but carries no title.
	 */
	public String screenTitle;

	/**
	 * Fixed at construction and tested by handleKeyPress, onPointer, onItemChosen and
	 * paintBackground; each of them picks its branch from this number, so two screens with the
	 * same type behave alike.
	 */
	public byte screenType;
	/**
	 * Static, so every screen instance shares it. Keys used in this class include curContactor,
	 * curContactorUri, opttype, sel, grp, matchParam, matchResult, matchContactor, ContactorInfo,
	 * addbuddyApply and error. A handler usually stores a key just before switching state, and the
	 * receiving handler removes it when done.
	 */
	public static Hashtable attributes = new Hashtable();

	/**
	 * handleRemoveBlacklist reads entry i for the check box at child i, so this array must be
	 * filled in the same order as the content panel's children.
	 */
	public String[] blacklistUris; // 按索引保存黑名单用户URI，供解除黑名单操作时匹配

	/// 权限设置临时数据
	public boolean permissionsChanged = false;
	/**
	 * Four slots compared one by one in handlePermissionSettings: slot 0 holds whether the offline
	 * choice is disabled, slot 1 the buddy option code, slot 2 the IVR index and slot 3 the
	 * offline index. Only newPermissions is written in this class.
	 */
	public static byte[] oldPermissions = new byte[4];
	public static byte[] newPermissions = new byte[4];

	/// 上网设置内用到状态标记
	public static byte statusIndex = 0;

	/// 修改联系人显示名时判断名称是否被改变用
	public boolean nameChanged = false;

	/// 速配里面搜索到的联系人名片的选中项
	public static int matchResultIndex;

	/**
	 * Loaded on first paint and kept in a static field, so later screens reuse the same sheet
	 * instead of loading it again.
	 */
	public static SpriteSheet topBarImage;
	/**
	 * Tiled across the soft-key bar; if loading fails it stays null and paintBackground fills a
	 * plain rectangle instead.
	 */
	public static SpriteSheet bottomBarImage;

	/**
	 * Set when a login in progress is cancelled, between the two showScreen calls for state 4 in
	 * onItemChosen.
	 */
	public static boolean exitRequested;

	/**
	 * softKeys, actions and defaultAction go to SoftKeyScreen; only the type and title are kept by
	 * this class.
	 */
	public MainScreen(byte screenType, byte id, String screenTitle, String[] softKeys, int[] actions, int defaultAction) {
		super(softKeys, actions, defaultAction);
		this.screenType = screenType;
		this.screenTitle = screenTitle;
	}

	/**
	 * Handles key press events for the main screen.
	 *
	 * @param keyCode the code of the key that was pressed
	 * @return true if the key event was handled, false otherwise
	 */
	public boolean handleKeyPress(int keyCode) {

		// Screen type 41 pages its content with number keys: 51 and 57 are the MIDP Canvas codes
		// for KEY_NUM3 and KEY_NUM9. Any other key, and every key on other screen types, goes to
		// SoftKeyScreen.
		if (this.screenType == 41) {
			if (keyCode == 51) {
				this.scrollUp();// 向上滚动
				return true;
			} else if (keyCode == 57) {
				this.scrollDown();
				return true;
			}
			return super.handleKeyPress(keyCode);
		}

		return super.handleKeyPress(keyCode);
	}

	/** Scrolls the content view upward by one page */
	private void scrollUp() {
		// With no children there is nothing to page through, so the panel is left as it is.
		if (this.childCount == 0) {
			return;
		}

		// Scrolling up happens only while the view is below the top.
		if (this.contentPanel.scrollOffset > 0) {
			// Moves back by one viewport height; for example offset 300 with a 200-pixel panel
			// scrolls to 100. notifyChanged then signals the change to the panel.
			this.contentPanel.scrollTo(this.contentPanel.scrollOffset - this.contentPanel.height);
			this.contentPanel.notifyChanged();
		}
	}

	/** Scrolls the content view downward by one page */
	private void scrollDown() {
		if (this.childCount == 0) {
			return;
		}

		// The preferred height is the full content height, so moving down is allowed while the
		// offset is below content height minus viewport height.
		int height = this.contentPanel.getPreferredHeight();
		if (this.contentPanel.scrollOffset < height - this.contentPanel.height) {
			// Example: content 700 and panel 200 give a limit of 500, so repeated presses go 0,
			// 200, 400, 600, and at 600 the test fails and nothing moves.
			this.contentPanel.scrollTo(this.contentPanel.scrollOffset + this.contentPanel.height);
			this.contentPanel.notifyChanged();
		}
	}

	/**
	 * Dispatches a soft-key or menu selection to the handler of the current
	 * screen type.
	 *
	 * @param x the first selection value
	 * @param y the selected item
	 */
	public final void onPointer(int x, int y) {
		// Single entry point for soft-key and menu selections; x and y are passed on unchanged,
		// and some handlers receive both in this order.
		switch (this.screenType) {

		// The login-progress types share one handler that asks for confirmation on item 0; type 56
		// reaches the same handler further down, and onItemChosen treats all six types alike.
		case 3:
		case 52:
		case 53:
		case 54:
		case 55:
			this.showCancelConfirm(y);
			return;

		// Type 4 has two menus told apart by the content panel's style: style 1 is the contact
		// menu, any other style the retry menu.
		case 4: {
			TabContainer con;
			if ((con = this.contentPanel).style == 1) {
				this.handleContactMenu(y);
				return;
			}
			this.handleRetryMenu(y);
			return;
		}

		// Type 5 has three menus keyed by panel style: 2 main menu, 3 contact actions, anything
		// else the chat-tab menu. onItemChosen makes the same style split when a dialog answer
		// comes back.
		case 5: {
			TabContainer con = this.contentPanel;
			if (con.style == 2) {
				this.handleMainMenu(y);
				return;
			}
			if (con.style == 3) {
				this.handleContactAction(y);
				return;
			}
			this.handleMultiChatMenu(y);
			return;
		}
		case 6:
			handleServiceStatus(y);
			return;
		case 7:
			this.openWebsite(y);
			return;
		case 12:
			this.handleGroupOperations(y);
			return;
		case 13:
			this.handleCreateGroup(y);
			return;
		case 14:
			this.handleRenameGroup(y);
			return;
		case 15:
			this.handleContactSearch(y);
			return;
		case 16:
			// Handlers that take two values get onPointer's x first and y second, whatever their
			// parameter names are.
			this.handleAddBuddyForm(x, y);
			return;
		case 17:
			this.handleAddBuddyApply(x, y);
			return;
		case 18:
			this.handleSetStatus(y);
			return;
		case 20:
			this.handleGroupMembership(x, y);
			return;
		case 21:
			this.handleProfileEdit(x, y);
			return;
		case 23:
			this.handleMatchParam(y);
			return;
		case 24:
			this.handleServiceManage(y);
			return;
		case 25:
			this.handleMatchResult(y);
			return;
		case 30:
			this.handleRenameBuddy(y);
			return;
		case 33:
			this.handleApplyChatBuddy(y);
			return;
		case 32:
			this.handleRemoveBlacklist(y);
			return;
		case 35:
			this.handleSendSms(y);
			return;
		case 36:
			this.handleDisplayMode(y);
			return;
		case 37:
			this.handleSmsConfig(y);
			return;
		case 38:
			this.handleFriendMatching(y);
			return;
		case 39:
			goHomeOnBack(y);
			return;
		case 40:
			this.handleHelpMenu(y);
			return;
		case 41:
		case 42:
		case 43:
			handleHelpPage(y);
			return;
		case 44:
			this.handleDeleteContact(y);
			return;
		case 45:
			this.handleSystemConfig(y);
			return;
		case 51:
			this.handlePermissionSettings(x, y);
			return;
		case 56:
			this.showCancelConfirm(y);
			return;
		case 59:
			this.chooseHideChat(y);
			return;
		case 60:
			handleSubscribeIic(y);
			return;
		case 61:
			this.handleNewMessageSetting(y);
			return;
		case 62:
			confirmExit(y);
			break;
		default:
			break;
		}
	}

	/**
	 * Exits the application when the first option is chosen.
	 *
	 * @param y the selected item
	 */
	private static void confirmExit(int y) {
		// Only item 0 quits; any other value leaves the current screen untouched.
		if (y == 0) {
			PrinofenMIDlet.quit();
		}
	}

	/**
	 * Item 1 switches to state 2 and shows it, item 0 quits, and every other value does nothing.
	 */
	private static void handleSubscribeIic(int y) {
		if (y == 1) {
			ViewManager.state = 2;
			ViewManager.getInstance().showScreen();
			return;
		}
		if (y == 0) {
			PrinofenMIDlet.quit();
		}
	}

	/**
	 * Opens the configured client download page, or returns to the previous
	 * prompt.
	 *
	 * @param y the selected item
	 */
	private void openWebsite(int y) {
		// Item 1 hands a URL to the device; every other item goes to the code below this block.
		if (y == 1) {
			try {
				// The configuration value under "client" with type 3 is logged, then a fixed
				// parameter is appended to it before the request.
				String URL = ClientConfig.getConfigValue("client", (byte) 3);
				Log.log(URL, this, (byte) 4);

				String request = StringUtil.appendParam(URL, "Prinofen-SE-C902C", false);

				// platformRequest passes the URL to the device and the MIDlet quits straight
				// after. If the device cannot handle the URL, ConnectionNotFoundException is
				// caught and the screen stays as it is.
				PrinofenMIDlet.instance.platformRequest(request);

				PrinofenMIDlet.quit();
				return;
			} catch (ConnectionNotFoundException e) {
				return;
			}
		}
		if (ClientConfig.forceUpdate) {
			PrinofenMIDlet.quit();
			return;
		}
		// Declining returns to the verify window that led here, unless forceUpdate makes any refusal quit.
		ViewManager.reLogin = true;
		MainCanvas.setMainPanel(ViewManager.getInstance().verifyWindow);
	}

	/**
	 * Confirm (1) opens one of three settings screens chosen by the focused child; any other
	 * option returns to state 11.
	 */
	private void handleSystemConfig(int y) {
		if (y == 1) {
			int lastIndex = 0;

			// Null children are skipped and the first focused child wins. With none focused
			// lastIndex stays 0, so state 51 opens, as for the first entry; index 1 gives 36 and
			// any higher index 37.
			for (int i = 0; i < this.contentPanel.children.length; i++) {
				if (this.contentPanel.children[i] != null && this.contentPanel.children[i].focused) {
					lastIndex = i;
					break;
				}
			}

			if (lastIndex == 0) {
				ViewManager.state = 51;
			} else if (lastIndex == 1) {
				ViewManager.state = 36;
			} else {
				ViewManager.state = 37;
			}

			ViewManager.getInstance().showScreen();
		} else {
			ViewManager.state = 11;

			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Option 0 goes back to state 11; option 1 deletes the selected contact; any other value does
	 * nothing.
	 */
	private void handleDeleteContact(int y) {
		switch (y) {
		case 0:// 返回到好友树
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
			System.out.println("press soft2");
			break;
		case 1: {
			Contact c = ContactTree.getInstance().getSelectedContact();

			CheckBox cb;
			// Child 1 is a check box that decides an extra call before the delete. Checked while
			// hasGroup is clear sends the contact to updateContactNames, and unchecked while
			// hasGroup is set calls requestContactDetail. These are the same two calls item 28 of
			// handleContactAction chooses between. The other two combinations make no extra call.
			if ((cb = (CheckBox) this.contentPanel.children[1]).checked && !c.hasGroup) {
				Vector list = new Vector();
				list.addElement(c);
				ClientConfig.getInstance().updateContactNames(list);
			} else if (!cb.checked && c.hasGroup) {
				ClientConfig.getInstance().requestContactDetail(c.userId);
			}

			// The delete request depends on buddyType: 2 uses deleteBuddyByChange, 1
			// deleteBuddyByMobile, and any other value deleteBuddy.
			if (c.buddyType == 2) {
				ClientConfig.getInstance().deleteBuddyByChange(c.userId);
			} else if (c.buddyType == 1) {
				ClientConfig.getInstance().deleteBuddyByMobile(c.userId);
			} else {
				ClientConfig.getInstance().deleteBuddy(c.userId);
			}

			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Handles the selected menu item; the logout items show a confirmation
	 * dialog first.
	 *
	 * @param y index of the selected menu item
	 */
	private void handleMainMenu(int y) {
		// Items 0 and 99 build a dialog that is shown once after the switch; the other handled
		// items switch state and return before that point, and unlisted items return at once.
		EmotionPicker dialog;
		String content;
		switch (y) {
		case 0: {
			content = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZXM");

			Vector sessions = ConversationPanel.getInstance().conversations;
			if (sessions != null && sessions.size() > 0) {
				// One non-IVR (mode != 4) open session switches the prompt to the variant that
				// also warns about closing windows.
				for (byte i = 0; i < sessions.size(); ++i) {
					ChatSession session = (ChatSession) sessions.elementAt(i);
					if (session.mode != 4) {
						content = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZXM_CLOSEWINDOWS");
						break;
					}
				}
			}

			// Passing y as the last argument is how onItemChosen later learns whether the logout
			// item or the exit item was confirmed.
			dialog = new EmotionPicker((byte) 1, content, this, y);
			break;
		}
		case 1:
			// Items 1, 2, 3 and 6 switch to states 18, 21, 25 and 45; item 5 has no case and falls
			// into the default return.
			ViewManager.state = 18;
			ViewManager.getInstance().showScreen();
			return;

		case 2:
			ViewManager.state = 21;
			ViewManager.getInstance().showScreen();
			return;

		case 3:
			ViewManager.state = 25;
			ViewManager.getInstance().showScreen();
			return;

		case 4:
			// notLoggedIn is cleared before opening state 40, while handleContactMenu and
			// handleRetryMenu set it to true before opening the same state.
			ViewManager.notLoggedIn = false;
			ViewManager.state = 40;
			ViewManager.getInstance().showScreen();
			return;

		case 6:
			ViewManager.state = 45;
			ViewManager.getInstance().showScreen();
			return;

		// Same prompt choice as item 0, but with the exit text keys; the answer comes back to
		// onItemChosen with listenerId 99.
		case 99: {
			content = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZJTCM");
			Vector chat3s = ConversationPanel.getInstance().conversations;
			if (chat3s != null && chat3s.size() > 0) {
				for (byte i = 0; i < chat3s.size(); ++i) {
					ChatSession session = (ChatSession) chat3s.elementAt(i);
					if (session.mode != 4) {
						content = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZJTCM_CLOSEWINDOWS");
						break;
					}
				}
			}

			dialog = new EmotionPicker((byte) 1, content, this, y);
			break;
		}
		default:
			return;
		}
		dialog.show();
	}

	/**
	 * Item 81 needs a selected contact and is handled by the first switch; items 0 to 2 work with
	 * or without one in the second switch, where 81 matches no case.
	 */
	private void handleContactMenu(int y) {
		ContactTree ct = ContactTree.getInstance();
		Contact c = null;
		if (ct != null) {
			c = ct.getSelectedContact();
		}

		if (c != null) {
			switch (y) {
			case 81: {
				// Mode 1 contacts need relationStatus 1, and contacts with hasGroup set are refused.
				// Otherwise the SMS screen (state 35) opens.
				if (c.buddyType == 1 && c.relationStatus != 1 || c.hasGroup) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_DO_THE_OPT"), (byte) 1);
					return;
				}
				// curContactor is the key handleSendSms reads to find the recipient.
				attributes.put("curContactor", c);
				ViewManager.state = 35;
				ViewManager.getInstance().showScreen();
				break;
			}
			default:
				break;
			}
		}

		switch (y) {

		// The dialog carries listener 0; onItemChosen for screen type 4 ends the MIDlet with
		// notifyDestroyed when the answer is 1.
		case 0: {
			EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYTCCXM"), this, y);
			dialog.show();
			break;
		}

		// Item 1 restarts the login flow; item 2 opens state 40 with notLoggedIn set.
		case 1:
			restartLogin();
			return;
		case 2:
			ViewManager.notLoggedIn = true;

			ViewManager.state = 40;
			ViewManager.getInstance().showScreen();
			return;
		default:
			break;
		}
	}

	/**
	 * currentBuddy is the tree node MainTabScreen reports as selected, used by item 8; tmpBuddy is
	 * ContactTree's selected contact, used by the contact items. With nothing selected, only item
	 * 1 (state 13) and item 0 (the dialog after the switch) do anything.
	 */
	private void handleContactAction(int y) {
		Contact currentBuddy;

		if ((currentBuddy = MainTabScreen.getSelectedBuddy()) != null) {
			Contact tmpBuddy = ContactTree.getInstance().getSelectedContact();

			EmotionPicker dialog;

			switch (y) {

			case 1: {
				int sessions;
				// isFull reports 1 or 2 for two different limits, each with its own alert; any
				// other value lets the multi-chat start.
				if ((sessions = ConversationPanel.isFull()) == 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertA"), (byte) 1);
					return;
				}
				if (sessions == 2) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertB"), (byte) 1);
					return;
				}
				// opttype tells the later selection handling which action to run;
				// handleContactSearch reads it and removes it.
				attributes.put("opttype", "multichat");

				Vector candidates;
				// The candidate vector is stored under sel only when it is not empty; otherwise an
				// alert shows and the state does not change.
				if ((candidates = selectCandidates("multichat")).size() > 0) {
					attributes.put("sel", candidates);
					ViewManager.state = 22;
					ViewManager.getInstance().showScreen();
					break;
				}
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DQMYKYLXR"), (byte) 1);
				break;
			}

			case 2: {
				int fullState;
				if ((fullState = ConversationPanel.isFull()) == 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertA"), (byte) 1);
					break;
				}
				if (fullState == 2) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertB"), (byte) 1);
					return;
				}

				attributes.put("opttype", "multiIVR");

				Vector candidates;
				if ((candidates = selectCandidates("multiIVR")).size() > 0) {
					attributes.put("sel", candidates);
					ViewManager.state = 22;
					ViewManager.getInstance().showScreen();
					break;
				}
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DQMYYLLXR"), (byte) 1);
				break;
			}

			case 3:
				ViewManager.state = 15;
				ViewManager.getInstance().showScreen();
				break;

			case 4:
				ViewManager.state = 31;
				ViewManager.getInstance().showScreen();
				break;

			case 5:
				// Without matchEnabled a confirmation opens with listener 5, which handleGroupMenu
				// answers: 1 leads to state 26 with opttype goMatch, and any other answer returns
				// to state 11.
				if (!ClientConfig.matchEnabled) {
					dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BAOQIANNINXUYAO"), this, y);
					dialog.show();
					break;
				}
				Log.log("开始速配", this, (byte) 4);
				ViewManager.state = 24;
				ViewManager.getInstance().showScreen();
				break;

			case 6:
				ViewManager.state = 33;
				ViewManager.getInstance().showScreen();
				break;

			case 7:
				// Restoring a hidden chat needs at least one hidden conversation and fewer than 7
				// visible ones; with 7 open, the close-session alert shows instead.
				if (ConversationPanel.getInstance().hiddenConversations != null
						&& ConversationPanel.getInstance().hiddenConversations.size() > 0) {
					if (ConversationPanel.getInstance().conversations.size() < 7) {
						ViewManager.state = 54;
						ViewManager.getInstance().showScreen();
						break;
					}
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CLOSE_SESSION"), (byte) 1);
					break;
				}
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDECHAT_IS_EMPTY"), (byte) 1);
				break;

			case 8:
				// 单面板模式下不能管理分组
				if (ContactTree.getInstance().mode == 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_MANAGE_GROUP"), (byte) 1);
					return;
				}

				// A selection whose userId is null is treated as a group: it is stored under grp,
				// which handleGroupOperations and handleRenameGroup read back as a Contact and use
				// for its kind.
				if (currentBuddy.userId == null) {
					attributes.put("grp", currentBuddy);
					ViewManager.state = 12;
					ViewManager.getInstance().showScreen();
					break;
				}
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHOOSE_BUDDYLIST"), (byte) 1, 2000);
				break;

			case 9:
				attributes.put("opttype", "locate");
				ViewManager.state = 22;
				ViewManager.getInstance().showScreen();
				break;

			case 10:
			case 15:
				Log.log("发消息", this, (byte) 3);
				// startChat makes its own checks on the contact before opening or reusing a
				// session.
				this.startChat(tmpBuddy);
				break;

			case 11:
			case 16:
			case 24:
			case 26:
				// Contacts in mode 1 skip the IIC check, but they still need relationStatus 1.
				if (tmpBuddy.buddyType != 1 && !tmpBuddy.useLocalName) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_NO_IIC"), (byte) 1);
					return;
				}
				if (tmpBuddy.buddyType == 1 && tmpBuddy.relationStatus != 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_DO_THE_OPT"), (byte) 1);
					return;
				}
				if (tmpBuddy.hasGroup) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_TALK_BLOCK"), (byte) 1);
					return;
				}
				attributes.put("curContactor", tmpBuddy);
				ViewManager.state = 35;
				ViewManager.getInstance().showScreen();
				break;

			case 12:
			case 17: {
				if (!tmpBuddy.useLocalName) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_NO_IIC"), (byte) 1);
					return;
				}

				// Unlike items 11, 16, 24 and 26, which accept buddyType 1 contacts whose
				// relationStatus is 1, an IVR invite refuses buddyType 1 outright.
				if (tmpBuddy.buddyType == 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_DO_THE_OPT"), (byte) 1);
					return;
				}

				int fullState;
				if ((fullState = ConversationPanel.isFull()) == 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertA"), (byte) 1);
					return;
				}
				if (fullState == 2) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertB"), (byte) 1);
					return;
				}

				Log.log("INVITE AN IVR TALK." + tmpBuddy.relation, this, (byte) 4);

				// 离线的非聊天好友（服务号码除外）以及服务类型为4的联系人不能发起语音呼叫
				if (tmpBuddy.getPresenceTier() == 0
						&& tmpBuddy.buddyType != 2
						&& !tmpBuddy.relation.equals(ClientConfig.zeroTime)
						&& !tmpBuddy.relation.equals(ClientConfig.zeroDuration)
						|| tmpBuddy.getServiceType() == 4) {
					ViewManager.getInstance();
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUNENGYUYINLIAOTIAN"), (byte) 1);
					break;
				}
				// The invite list holds just this contact's URI; inviteIvr then builds the session
				// and timers.
				if (tryReserveInviteSlot()) {
					Vector list = new Vector();
					list.addElement(tmpBuddy.userId);
					inviteIvr(list);
					break;
				}
				// 每分钟只能发起两次IVR
				ViewManager.getInstance();
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_YFZNBNFQCGSCYSIVR"), (byte) 1);
				break;
			}

			case 13:
			case 18:
			case 22:
			case 25:
			case 27:
			case 20:
				Log.log("快捷菜单查看资料", this, (byte) 3);
				// 手机联系人直接显示号码
				if (tmpBuddy.buddyType == 1) {
					// The text is stored under ContactorInfo, the same key onContactReceived fills
					// for contacts whose details come from the server.
					String contactInfo = "手机号: " + StringUtil.getShortName(tmpBuddy.userId) + "\n";

					attributes.put("ContactorInfo", contactInfo);
					ViewManager.state = 39;
					ViewManager.getInstance().showScreen();

					return;
				}
				if (!tmpBuddy.useLocalName) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_NO_IIC"), (byte) 1);
					return;
				}

				// 否则调用查看信息接口
				UIDataManager.getInstance().registerCallback(tmpBuddy.userId, this);
				// The reply comes back to this screen: registerCallback ties the userId to this
				// screen before the request goes out, and onContactReceived formats the result.
				// The requested field list covers the properties that method prints.
				ClientConfig.getInstance().sendGetContactsInfo(tmpBuddy.userId,
						"mobile-no;name;nickname;gender;ivr-enabled;birth-date;birthday-valid;personal-email;work-email;other-email;primary-email;impresa",
						null);
				break;

			case 14:
				// Only buddyType 2 contacts qualify. The confirmation carries listener 14, and
				// handleGroupMenu answers it: on 1 it stores opttype addChat2buddy and the
				// contact's URI for handleApplyChatBuddy.
				if (tmpBuddy.buddyType != 2) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ZYLYKEZX"), (byte) 1);
					return;
				}

				dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYJDQXZ"), this, y);
				dialog.show();
				break;

			case 19:
				Log.log(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_JIANG") + "[" + tmpBuddy.getDisplayName() + "]" + PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_JCZZ"), this, (byte) 4);
				ClientConfig.getInstance().requestContactDetail(tmpBuddy.userId);
				break;

			case 21:
			case 23: {
				// Sends an add request for the contact's short number into the group kind of the
				// node holding it, with the user's own name as third argument. isTel is true when
				// the URI contains TEL: in any letter case, e.g. "tel:123" gives true.
				String uri = tmpBuddy.userId;
				byte groupKind = ContactTree.getInstance().getGroupContact().kind;
				String myName = ClientConfig.getInstance().personalInfo.name;
				boolean isTel = uri.toUpperCase().indexOf("TEL:") >= 0;
				String number = StringUtil.getShortName(uri);
				ClientConfig.getInstance().sendAddBuddy(number, groupKind, myName, isTel);
				break;
			}

			case 28:
				// Chooses by hasGroup: when it is clear the contact goes to updateContactNames,
				// when it is set requestContactDetail is called; the log line differs to match.
				if (!tmpBuddy.hasGroup) {
					Log.log(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_JIANG") + "[" + tmpBuddy.getDisplayName() + "]" + PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_JRZZ"), this, (byte) 4);
					Vector list = new Vector();
					list.addElement(tmpBuddy);
					ClientConfig.getInstance().updateContactNames(list);
					break;
				}
				Log.log(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_JIANG") + "[" + tmpBuddy.getDisplayName() + "]" + PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_JCZZ"), this, (byte) 4);
				ClientConfig.getInstance().requestContactDetail(tmpBuddy.userId);
				break;

			case 29:
				// buddyType 2 is refused, and so is buddyType 0 with no portrait and useLocalName
				// clear. Otherwise the contact is stored under curContactor, which
				// handleRenameBuddy reads.
				if (tmpBuddy.buddyType == 2) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHATFRIEND_INVALID"), (byte) 1);
					return;
				}

				if (tmpBuddy.buddyType == 0
						&& tmpBuddy.portrait == null && !tmpBuddy.useLocalName) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_FRIEND_INVALID"), (byte) 1);
					return;
				}

				attributes.put("curContactor", tmpBuddy);
				ViewManager.state = 30;
				ViewManager.getInstance().showScreen();
				break;

			case 30:
				ViewManager.state = 44;
				ViewManager.getInstance().showScreen();
				break;

			case 31:
				// The same single-panel refusal as item 8, plus a refusal for buddyType 2, before
				// the state 20 screen opens.
				if (ContactTree.getInstance().mode == 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_MANAGE_CONTACTOR"), (byte) 1);
					return;
				}

				if (tmpBuddy.buddyType == 2) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CHATFRIEND_INVALID"), (byte) 1);
					return;
				}

				// 转到分组管理画面
				ViewManager.state = 20;
				ViewManager.getInstance().showScreen();
				break;

			case 99: {
				String content = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZJTCM");
				Vector chats = ConversationPanel.getInstance().conversations;
				if (chats != null && chats.size() > 0) {
					for (byte i = 0; i < chats.size(); ++i) {
						ChatSession session = (ChatSession) chats.elementAt(i);
						if (session.mode != 4) {
							content = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZJTCM_CLOSEWINDOWS");
							break;
						}
					}
				}
				dialog = new EmotionPicker((byte) 1, content, this, y);
				dialog.show();
				break;
			}

			default:
				break;
			}
		} else if (y == 1) {
			// With nothing selected, item 1 opens state 13.
			ViewManager.state = 13;
			ViewManager.getInstance().showScreen();
		}

		// Item 0 asks for logout confirmation whether or not a node is selected; its answer
		// reaches handleGroupMenu with flag 0, and answer 1 calls logout(false).
		if (y == 0) {
			EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYZXM"), this, y);
			dialog.show();
		}
	}

	/**
	 * Checks whether an IVR invitation may be sent now.
	 *
	 * <p>At most two invitations are allowed while a pending {@link PendingInvite}
	 * timer is active; if none is active, a new one is scheduled for the next
	 * minute.</p>
	 *
	 * @return {@code true} if an invite may be sent
	 */
	private static boolean tryReserveInviteSlot() {
		// Scans ClientConfig's callback entries for a PendingInvite with pending set; the first
		// one found decides. With attempts below 2 the count is incremented and the invite
		// allowed; at 2 or more it is refused. Example: attempts 1 becomes 2 and passes, and the
		// next call sees 2 and is refused.
		Enumeration e = null;
		if ((e = ClientConfig.getInstance().callback.callbacks.elements()) != null) {
			while (e.hasMoreElements()) {
				Object obj;
				PendingInvite pi;
				if ((obj = e.nextElement()) instanceof PendingInvite && (pi = (PendingInvite) obj).pending) {
					if (pi.attempts >= 2) {
						return false;
					}
					pi.attempts++;
					return true;
				}
			}

			// With no pending entry, a new PendingInvite is registered under a key of now plus
			// 60000 ms and the invite is allowed; the else branch does the same when elements()
			// returns null.
			PendingInvite pi = new PendingInvite();
			ClientConfig.getInstance().callback.addCallback(new Long(System.currentTimeMillis() + 60000L), pi);

			return true;
		} else {
			PendingInvite pi = new PendingInvite();
			ClientConfig.getInstance().callback.addCallback(new Long(System.currentTimeMillis() + 60000L), pi);

			return true;
		}
	}

	/**
	 * Starts a chat with the specified contact.
	 * Switches to an existing chat window or creates a new one.
	 *
	 * @param item the contact to chat with
	 */
	private void startChat(Contact item) {

		// Each check shows an alert and returns before any session lookup: useLocalName clear,
		// buddyType 1, and hasGroup set are all refused.
		if (!item.useLocalName) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_NO_IIC"), (byte) 1);
			return;
		}
		if (item.buddyType == 1) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_DO_THE_OPT"), (byte) 1);
			return;
		}
		if (item.hasGroup) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_TALK_BLOCK"), (byte) 1);
			return;
		}
		// relationStatus 0 and 2 each block chatting with their own alert. Only other values go on.
		if (item.relationStatus == 0) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_TALK_DAI"), (byte) 1);
			return;
		}
		if (item.relationStatus == 2) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_TALK_JU"), (byte) 1);
			return;
		}

		boolean isNewWindow = true;

		Vector chats02 = ConversationPanel.getInstance().conversations;
		// An open one-to-one session (mode 1) with the same URI is brought forward: tab 2 becomes
		// current with style 4, and currentIndex points at that session.
		for (int i = 0; chats02 != null && i < chats02.size(); i++) {
			ChatSession chat = (ChatSession) chats02.elementAt(i);
			if (chat.mode == 1 && chat.uri.equals(item.userId)) {
				Log.log("找到和选择联系人匹配的会话", this, (byte) 4);
				MainTabScreen manager = MainTabScreen.getInstance();
				manager.currentTab = 2;
				// 定位到此tab的特定会话
				ConversationPanel session = ConversationPanel.getInstance();
				manager.tabs[2].style = 4;
				session.currentIndex = i;
				// current is cleared so that getCurrent resolves from currentIndex.
				session.current = null;
				manager.tabs[2].title = session.getCurrent().getTitle();
				isNewWindow = false;
				// attach and handleSwitch set the tab up for its style, then notifyChanged signals
				// the update.
				TabContainer tab = manager.tabs[manager.currentTab];
				manager.attach(tab);
				manager.handleSwitch(tab.style);
				manager.notifyChanged();
				break;
			}
		}

		// Hidden sessions are searched even after a visible match; a hidden match only shows an
		// alert and leaves the session hidden, since chooseHideChat is where sessions are
		// restored.
		Vector chats = ConversationPanel.getInstance().hiddenConversations;
		for (int i = 0; chats != null && i < chats.size(); i++) {
			ChatSession chat = (ChatSession) chats.elementAt(i);
			if (chat.mode == 1 && chat.uri.equals(item.userId)) {
				Log.log("找到和选择联系人匹配的后台会话", this, (byte) 4);
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HAS_ALREADY_HIDECHAT"), (byte) 1);
				isNewWindow = false;
				break;
			}
		}

		// A new session starts only when neither list holds one for this contact, and then only
		// within the same isFull limits used elsewhere.
		if (isNewWindow) {
			int retFlag = ConversationPanel.isFull();
			if (retFlag == 1) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertA"), (byte) 1);
				return;
			} else if (retFlag == 2) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_openChatWindow_alertB"), (byte) 1);
				return;
			}

			// 联系人在线：发起会话邀请
			if (item.getPresenceTier() > 0) {
				Log.log("我发起的单人对话建立成功，开始弹出对话框", this, (byte) 4);
				UIDataManager.getInstance().handleGroupMessageFlow(0L, item.userId);
				return;
			}
			// 联系人离线：只在本地建立一个已关闭的会话
			UIDataManager.getInstance().ensureChatTab((byte) 1);

			// ensureChatTab(1) runs first so the chat tab exists when the closed session is added
			// to the panel.
			ChatSession cs = UIDataManager.getInstance().createSession(
					ClientConfig.selfUri, item.userId);
			cs.closed = true;

			ConversationPanel.getInstance().addConversation(cs);
		}
	}

	/**
	 * Invites contacts to an IVR audio call.
	 * Creates the IVR session and schedules a timer for each participant.
	 *
	 * @param ivrUriList list of contact URIs to invite to IVR call
	 */
	private void inviteIvr(Vector ivrUriList) {
		// 同时只能有一个IVR会话
		if (ConversationPanel.getInstance().ivrActive) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_IVRYJCZ"), (byte) 1);
			return;
		}

		// Leftover IVR sessions are removed before the new one is built, and the chat tab is
		// created in style 4 if tab 2 does not exist yet.
		ConversationPanel.getInstance().removeIvrSessions();

		if (MainTabScreen.getInstance().tabs[2] == null) {
			MainTabScreen.getInstance().initChatTab((byte) 4);
		}

		// 创建一个新的ivr会话
		ChatSession chat = new ChatSession((byte) 0);

		// Each participant row has five slots; this method fills slot 0 with the URI, slot 2 with
		// "0" and slot 4 with the timer key.
		chat.ivrParticipants = new Object[ivrUriList.size()][5];

		String p = "";
		for (int i = 0; chat.ivrParticipants != null && i < chat.ivrParticipants.length; i++) {
			Log.log("Invite IVR: [" + ivrUriList.elementAt(i) + "]", this, (byte) 3);

			String uri = (String) ivrUriList.elementAt(i);
			String shortName = StringUtil.getShortName(uri);

			chat.ivrParticipants[i][0] = uri;
			chat.ivrParticipants[i][2] = "0";
			// Timer keys are spaced 100 ms apart, so three URIs give now+60000, now+60100 and
			// now+60200, and no two participants share one Long key in addCallback.
			chat.ivrParticipants[i][4] = new Long(System.currentTimeMillis() + 60000L + i * 100);// 给每个IVR定义一个定时时间

			PendingInvite pd = new PendingInvite(uri, chat);
			ClientConfig.getInstance().callback.addCallback((Long) chat.ivrParticipants[i][4], pd);
			chat.setParticipantName(true, uri, shortName);
			// p collects nicknames joined by commas; the break on the last index keeps a trailing
			// comma out, so "A" and "B" give "A,B".
			p += ContactTree.getInstance().getNickname(uri);
			if (i == chat.ivrParticipants.length - 1) {
				break;
			}
			p += ",";
		}
		chat.addMessage(
				null,
				PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_KSYQ")
						+ ",等待" + p + "同意",
				true);
		ConversationPanel.getInstance().addConversation(chat);
		// ivrActive is set only after the session is added; it makes the next inviteIvr refuse
		// until it is cleared, for example by item 4 of handleMultiChatMenu.
		ConversationPanel.getInstance().ivrActive = true;

		// The invited URIs are also passed to addPendingBuddies, after the local session and
		// timers exist.
		ClientConfig.getInstance().addPendingBuddies(ivrUriList);
	}

	/**
	 * Handles dialog answers on the contact-tree tab.
	 *
	 * @param y the chosen dialog button
	 * @param flag the menu item the dialog was opened for
	 */
	private void handleGroupMenu(int y, int flag) {
		// Answers dialogs opened by handleContactAction; flag is the item that opened the dialog:
		// 5, 14, 0 or 99.
		Log.log("好友树中有一个有效的用户组", this, (byte) 4);
		if (MainTabScreen.getSelectedBuddy() != null) {
			if (MainTabScreen.getSelectedBuddy().userId != null) {

				Contact tmpContact = ContactTree.getInstance().getSelectedContact();

				switch (flag) {

				// Items 5 and 14 act only while a node is selected; item 14 also needs a userId,
				// while item 5 makes the same state change in both branches.
				case 5:
					if (y == 1) {
						System.out.println("速配开始提示");
						Log.log("开通速配服务", this, (byte) 3);
						attributes.put("opttype", "goMatch");
						ViewManager.state = 26;
						ViewManager.getInstance().showScreen();
						break;
					}
					ViewManager.state = 11;
					ViewManager.getInstance().showScreen();
					break;

				case 14:
					if (y == 1) {
						Log.log("执行加聊友为好友的操作。", this, (byte) 4);
						attributes.put("opttype", "addChat2buddy");
						attributes.put("curContactorUri", tmpContact.userId);
						ViewManager.state = 32;
						ViewManager.getInstance().showScreen();
					}
					break;

				default:
					break;
				}

			} else {

				switch (flag) {

				case 5:
					if (y == 1) {
						System.out.println("速配开始提示");
						Log.log("开通速配服务", this, (byte) 3);
						attributes.put("opttype", "goMatch");
						ViewManager.state = 26;
					} else {
						ViewManager.state = 11;
					}
					ViewManager.getInstance().showScreen();
					break;
				default:
					break;
				}
			}
		}

		boolean exit;
		// Only a confirmation (y 1) for item 0 (log out) or 99 (exit) goes on. All other answers
		// return here.
		if (y == 1 && flag == 0) {
			exit = false;
		} else {
			if (y != 1 || flag != 99) {
				return;
			}
			exit = true;
		}
		logout(exit);
	}

	/**
	 * Handles the chat tab menu: closing chats, listing and inviting members,
	 * and IVR actions.
	 *
	 * @param y index of the selected menu item
	 */
	private void handleMultiChatMenu(int y) {
		// Nothing happens without a current session. IVR sessions (mode 4) have their own items: 0
		// removes IVR sessions, 2 cancels the IVR, and 4 starts the talk and clears ivrActive so a
		// new IVR can be invited later.
		ChatSession chat;
		if ((chat = ConversationPanel.getInstance().current) != null) {
			if (chat.mode == 4) {
				switch (y) {
				case 0:
					ConversationPanel.getInstance().removeIvrSessions();
					break;
				case 2:
					chat.cancelIvr();
					return;
				case 4:
					chat.startIvrTalk();
					MainTabScreen.getInstance().handleSwitch((byte) 4);
					MainTabScreen.getInstance().notifyChanged();
					ConversationPanel.getInstance().ivrActive = false;
					return;
				default:
					break;
				}
				return;
			}
			switch (y) {

			case 0: {
				ConversationPanel chatMgr;
				// A one-to-one session closes at once. Another kind that is enabled asks first
				// with listener 0, and handleEmojiChoice closes it on answer 1 with the same bye
				// rule.
				if (chat.mode == 1) {
					// 非自动关闭，并且对方不在离线消息时，向对方发送离开会话命令
					if (!chat.closed && chat.status == 1) {
						ClientConfig.getInstance().sendBye(chat.id, chat.uri);
					}
					chatMgr = ConversationPanel.getInstance();
				} else {
					if (chat.enabled) {
						EmotionPicker dialog = new EmotionPicker((byte) 1,
								PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYGBDQHHM"),
								this, y);
						dialog.show();
						return;
					}
					chatMgr = ConversationPanel.getInstance();
				}
				chatMgr.removeConversation(chat);
				break;
			}
			case 1: {
				// Dialog kind 0 with listener 1 is the emoticon list; handleEmojiChoice appends
				// the chosen alias to the input field.
				EmotionPicker dialog = new EmotionPicker((byte) 0, null, this, y);
				dialog.show();
				return;
			}
			case 2: {
				// The member check uses the session at currentIndex rather than current;
				// non-mode-1 sessions skip the check and go straight to the candidate list.
				ChatSession selected = (ChatSession) ConversationPanel.getInstance().conversations
						.elementAt(ConversationPanel.getInstance().currentIndex);
				if (selected.mode == 1) {
					Enumeration enum1 = selected.nicknames.keys();
					while (enum1.hasMoreElements()) {
						String userUri;
						// Every other member must exist in the contact map with vip set and
						// be online. Otherwise the invite is refused before any candidate list is
						// built.
						if (!(userUri = (String) enum1.nextElement()).equals(ClientConfig.selfUri)) {
							Contact member;
							if ((member = (Contact) ContactTree.getInstance().contactsById.get(userUri)) != null && member.vip) {
								if (member.getPresenceTier() == 0) {
									Log.log("对方离线，不支持多人聊天" + userUri
											+ ", device_caps_enableGroup=" + member.vip, this, (byte) 4);
									ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ATTENDER_OFFLINE_CANT_JOIN_MULTI_TALK"), (byte) 1);
									return;
								}
								continue;
							}
							Log.log("当前的会话中有人不支持多人聊天:" + userUri
									+ ", device_caps_enableGroup=" + (member != null && member.vip), this, (byte) 4);
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ATTENDER_CANT_JOIN_MULTI_TALK"), (byte) 1);
							return;
						}
					}
				}
				// filterContacts leaves out contacts already in the current session for this
				// operation type.
				attributes.put("opttype", "invite2chat");
				Vector candidates;
				if ((candidates = selectCandidates("invite2chat")).size() > 0) {
					attributes.put("sel", candidates);
					ViewManager.state = 22;
					ViewManager.getInstance().showScreen();
					return;
				}
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DQMYKYLXR"), (byte) 1);
				return;
			}
			case 3: { // 查看聊天成员
				// Members are numbered from 1 in the key order of nicknames, so two members give
				// two lines with prefixes 1 and 2; the text is shown in an alert.
				Enumeration enum1 = chat.nicknames.keys();
				String chatAttender = "";
				byte p = 1;
				while (enum1.hasMoreElements()) {
					chatAttender += PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CYZ") + (p++)
							+ ":";
					String nickname = (String) chat.nicknames.get(enum1.nextElement());
					chatAttender += nickname + "\n";
				}

				ViewManager.showAlert(
						PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DQHHCYZ"),
						chatAttender, (byte) 1);
				return;
			}
			case 4: { // 发送消息
				MainTabScreen tabScreen = MainTabScreen.getInstance();
				TabContainer tab = tabScreen.tabs[tabScreen.currentTab];
				// Child 1 of the current tab must be an InputField; its commit() is what this item
				// runs.
				InputField textInput = (InputField) tab.children[1];
				textInput.commit();
				return;
			}
			case 5: {
				// An invite slot must be reserved first; when tryReserveInviteSlot refuses, the
				// per-minute alert below shows.
				if (tryReserveInviteSlot()) {
					Enumeration enum1 = chat.nicknames.keys();
					Vector list = new Vector();
					while (enum1.hasMoreElements()) {
						String uux;
						if (!(uux = (String) enum1.nextElement()).equals(ClientConfig.selfUri)) {
							// A single member with a tel: URI cancels the whole invite.
							if (uux.toLowerCase().startsWith("tel:")) {
								ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BNXSJHYFQYL"), (byte) 1);
								return;
							}

							Contact tmp;
							// 不在联系人列表中的成员没有状态可查，照常邀请
							if ((tmp = (Contact) ContactTree.getInstance().contactsById.get(uux)) != null
									&& (tmp.getPresenceTier() == 0
									&& tmp.buddyType != 2
									&& !tmp.relation.equals(ClientConfig.zeroTime)
									&& !tmp.relation.equals(ClientConfig.zeroDuration)
									|| tmp.getServiceType() == 4)) {
								ViewManager.getInstance();
								ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUNENGYUYINLIAOTIAN"), (byte) 1);
								return;
							}

							list.addElement(uux);
							continue;
						}
						// For the user's own entry only this isFull test runs; a result of 1 shows
						// an alert and the loop goes on.
						if (ConversationPanel.isFull() == 1) {
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_IVR_ALERT1"), (byte) 1);
						}
					}

					if (list.size() > 0) {
						// 验证列表中的用户数目
						if (list.size() > ChatSession.sessionType - 1) {
							// The limit is sessionType - 1 invitees besides the user; with
							// sessionType 4, three pass and four are refused.
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRIVR_MAX_ATTENDERS")
									+ ChatSession.sessionType
									+ PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRIVR_ADD"),
									(byte) 1);
							return;
						}
						inviteIvr(list);
						return;
					}
					// An empty list, as when the session holds only the user, leaves without
					// inviting anyone.
					break;
				}
				ViewManager.getInstance();
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_YFZNBNFQCGSCYSIVR"), (byte) 1);
				return;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Selects candidate contacts for the given operation.
	 *
	 * @param flag the selection operation type (e.g., "invite2chat", "multichat")
	 * @return vector of candidate contacts
	 */
	private Vector selectCandidates(String flag) {
		// Only invite2chat needs a session, the current one, so that its members can be excluded.
		ChatSession session = null;

		if (flag.equals("invite2chat")) {
			session = ConversationPanel.getInstance().current;
		}

		Vector ret = filterContacts(flag, session);
		return ret;
	}

	/**
	 * Filters contacts based on the specified criteria.
	 *
	 * @param flag the filter type
	 * @param session the chat session (for "invite2chat")
	 * @return vector of filtered contacts
	 */
	public static Vector filterContacts(String flag, ChatSession session) {
		// Walks userIds in order and looks each up in contactsById; each listed ID must map to a
		// Contact, since the result is used without a null check.
		String[] uris = ContactTree.getInstance().userIds;
		Hashtable contacts = ContactTree.getInstance().contactsById;

		Vector items = new Vector();

		if (flag.equals("invite2chat") || flag.equals("multichat")) {
			for (int i = 0; i < uris.length; i++) {
				Contact c = (Contact) contacts.get(uris[i]);

				// Chat candidates must be unblocked, online and group-capable (vip). For
				// invite2chat, members of the session are excluded as well.
				if (!c.hasGroup && c.getPresenceTier() > 0 && c.vip
						&& (!flag.equals("invite2chat") || !session.nicknames.containsKey(uris[i]))) {
					items.addElement(c);
				}
			}
		} else if (flag.equals("multiIVR")) {
			for (int i = 0; i < uris.length; i++) {
				Contact c = (Contact) contacts.get(uris[i]);

				// Skips hasGroup, buddyType 1 and service type 4 contacts, then requires
				// relationStatus 1 and useLocalName, and drops offline contacts unless
				// isNormalRelation holds. Any flag other than the three named returns an empty
				// vector.
				if (c.hasGroup || c.buddyType == 1 || c.getServiceType() == 4) {
					continue;
				} else if (c.relationStatus != 1 || (!c.useLocalName) || (c.getPresenceTier() == 0 && !c.isNormalRelation())) {
					continue;
				}

				items.addElement(c);
			}
		}

		return items;
	}

	/**
	 * Handles dialog answers on the chat tab: closing the selected chat or
	 * inserting a chosen emoticon into the input field.
	 *
	 * @param y the chosen button or emoticon index
	 * @param flag the menu item the dialog was opened for
	 */
	private void handleEmojiChoice(int y, int flag) {
		// Flag 0 comes from the close-chat dialog and flag 1 from the emoticon list; y is the
		// button or emoticon index.
		switch (flag) {

		case 0:
			if (y == 1) {
				ConversationPanel sessionMgr = ConversationPanel.getInstance();
				ChatSession chat = sessionMgr.getCurrent();

				// Same bye rule as closing a one-to-one session straight from the menu.
				if (!chat.closed && chat.status == 1) {
					ClientConfig.getInstance().sendBye(chat.id, chat.uri);
				}

				sessionMgr.removeConversation(chat);
			}
			break;

		case 1: { // 表情表
			Log.log("选择第[" + y + "]个表情", this, (byte) 4);

			InputField inputField;
			// The alias is appended only while the input shows its cursor and its committed text
			// is shorter than maxLength; with maxLength 10 and ten characters typed, the choice is
			// ignored.
			if ((inputField = (InputField) this.contentPanel.children[1]).showCursor
					&& inputField.commitText().length() < inputField.maxLength) {
				((TextInput) inputField).text = inputField.commitText() + ChatUiConfig.emoticonAliases[y][0];
				return;
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Logs out, or ends the application when exit is true.
	 *
	 * @param exit the value passed to ClientConfig.logout
	 */
	private static void logout(boolean exit) {
		// exit is false for the logout item and true for the exit item, as onItemChosen and
		// handleGroupMenu pass it.
		ClientConfig.getInstance().logout(exit);
	}

	/**
	 * Handles the service status screen (subscribe, log in again or quit).
	 *
	 * @param y index of the selected menu item
	 */
	private static void handleServiceStatus(int y) {
		// Item 1 opens state 1, item 2 restarts login and item 3 quits; other values do nothing.
		if (y == 1) {// 开通
			ViewManager.state = 1;
			ViewManager.getInstance().showScreen();
			return;
		}
		if (y == 2) {
			// verifyWindow is dropped before the login restarts.
			ViewManager.getInstance().verifyWindow = null;

			restartLogin();
			return;
		}
		if (y == 3) {// 退出
			PrinofenMIDlet.quit();
		}
	}

	private void showCancelConfirm(int y) {
		// 请确认是否取消
		if (y == 0) {
			// Listener 0; onItemChosen's login-progress branch cancels the login on answer 1 and
			// restarts it on answer 0.
			EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYQXDLCZM"), this, y);
			dialog.show();
		}
	}

	/**
	 * Items 1 and 2 match handleContactMenu; every other item falls through to the exit question
	 * at the end.
	 */
	private void handleRetryMenu(int y) {
		if (y == 1) {
			restartLogin();
			return;
		} else if (y == 2) {
			ViewManager.notLoggedIn = true;

			ViewManager.state = 40;
			ViewManager.getInstance().showScreen();
			return;
		}
		// The dialog carries y as listener, and onItemChosen for type 4 ends the MIDlet only when
		// that value is 0 and the answer is 1.
		EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDYTCCXM"), this, y);
		dialog.show();
	}

	/**
	 * Resets the background worker flags and returns to the screen with state 3.
	 */
	public static void restartLogin() {
		// The receiver, sender and parser stop flags are cleared before going to state 3.
		SocketReceiver.stopped = false;
		MessageSender.stopped = false;
		SipParser.disabled = false;
		ViewManager.state = 3;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles group creation.
	 *
	 * @param y index of the selected option
	 */
	private void handleCreateGroup(int y) {
		if (y == 1) {// 确定
			// Child 1 must be a TextInput; if it is another widget, nothing happens and the screen
			// stays.
			Widget field = this.contentPanel.children[1];
			if (field instanceof TextInput) {

				TextInput input = (TextInput) field;

				String groupName = input.commitText();

				if (groupName == null || groupName.trim().length() == 0) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ZMBNWK"), (byte) 1);// "组名不能为空"
					return;
				}

				try {
					// validateGroupName throws with a ready message for reserved or duplicate
					// names, and the catch shows it and stays. normalize runs only after
					// validation, so the check compares the raw text.
					if (MainScreen.validateGroupName(groupName)) {
						groupName = StringUtil.normalize(groupName);

						Log.log("开始创建好友组[" + groupName + "]", this, (byte) 4);

						ClientConfig.getInstance().sendCreateBuddyList(groupName);
					}
				} catch (Exception e) {
					ViewManager.showAlert(e.getMessage(), (byte) 1);
					return;
				}

				ViewManager.state = 11;
				ViewManager.getInstance().showScreen();
			}
		} else {// 返回
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Handles the user's own status setting.
	 *
	 * @param y index of the selected option
	 */
	private void handleSetStatus(int y) {

		if (y == 1) {// 确定
			int status = 0;

			Widget[] ws = this.contentPanel.children;

			// Children are check items and the first checked one decides: index 0 gives 400, 1
			// gives 600, 2 gives 100 and 3 gives 0; with none checked 0 is sent.
			for (int i = 0; i < ws.length; ++i) {
				if (((CheckBoxItem) ws[i]).checked) {
					switch (i) {
					case 0:
						status = 400;
						break;
					case 1:
						status = 600;
						break;
					case 2:
						status = 100;
						break;
					case 3:
						status = 0;
						break;
					default:
						break;
					}

					break;
				}
			}

			Log.log("设置自己的状态为：[" + status + "]", this, (byte) 3);

			// The status goes out with a null second argument; confirm and cancel both end in
			// state 11.
			ClientConfig.getInstance().sendSetPresence(status, (String) null);
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the group management screen: creating, renaming and deleting
	 * groups.
	 *
	 * @param y index of the selected option
	 */
	private void handleGroupOperations(int y) {

		if (y == 1) {// 确定
			Widget[] ws = this.contentPanel.children;

			// The first checked item picks the action, and indexes above 2 return without
			// switching. Rename and delete need the group stored under grp.
			for (int i = 0; i < ws.length; ++i) {
				if (((CheckBoxItem) ws[i]).checked) {
					byte state;
					switch (i) {
					case 0:
						// 新建分组
						attributes.remove("grp");

						state = 13;
						break;
					case 1: { // 重新命名
						Contact c = (Contact) attributes.get("grp");

						// Kinds of 0 or less are refused, so only groups with a positive kind can
						// be renamed or deleted.
						if (c.kind <= 0) {
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_CHANGE_SYS_GRP"), (byte) 1);
							return;
						}
						state = 14;
						break;
					}
					case 2: { // 删除分组
						Contact c = (Contact) attributes.get("grp");

						if (c.kind <= 0) {
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CANT_CHANGE_SYS_GRP"), (byte) 1);
							return;
						}

						// 查找c对应的组是否有好友，如果有则不允许删除
						Contact[] list = ContactTree.getInstance().items;

						int userGroupCount = 0;

						boolean canDelete = true;
						// Counts groups with a positive kind over all items, and for the row equal
						// to c scans visibleMembership across all userIds; one true entry marks
						// the group as not empty.
						for (int i1 = 0; i1 < list.length; i1++) {
							if (list[i1].kind > 0)
								++userGroupCount;

							if (c.equals(list[i1])) {
								for (int j = 0; j < ContactTree.getInstance().userIds.length; j++) {
									if (ContactTree.getInstance().visibleMembership[i1][j]) {
										canDelete = false;
										break;
									}
								}
							}
						}

						if (!canDelete) {
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_INFO_GRP_NOT_EMPTY"), (byte) 1);// "非空组不可以删除
						} else if (userGroupCount < 2 && c.kind > 0) { // 保证至少有一个组
							ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ZUIHOUZUBUNENGSHANCHU"), (byte) 1);
						} else {
							String groupName = c.getDisplayName();

							Log.log("删除组[id=" + c.kind + ", name=" + groupName + "]", this, (byte) 4);

							ClientConfig.getInstance().sendDeleteBuddyList(c.kind);
						}

						// grp is removed however the delete ends, and the screen returns to state
						// 11.
						attributes.remove("grp");

						state = 11;
						break;
					}
					default:
						return;
					}

					ViewManager.state = state;
					ViewManager.getInstance().showScreen();
					return;
				}
			}

		} else {// 返回
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Handles renaming of groups.
	 *
	 * @param y index of the selected option
	 */
	private void handleRenameGroup(int y) {
		if (y == 1) {// 确定
			Contact group = (Contact) attributes.get("grp");
			Widget widget;
			if ((widget = this.contentPanel.children[1]) instanceof TextInput) {

				TextInput input = (TextInput) widget;

				String groupName = input.commitText();

				if (groupName == null || groupName.trim().length() == 0) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ZMBNWK"), (byte) 1);// "组名不能为空"
					return;
				}

				// An unchanged name sends nothing but still clears grp and returns.
				if (groupName.equals(group.getDisplayName())) {
					attributes.remove("grp");

					ViewManager.state = 11;
					ViewManager.getInstance().showScreen();
					return;
				}

				try {
					if (MainScreen.validateGroupName(groupName)) {

						groupName = StringUtil.normalize(groupName);

						Log.log("调用修改组名操作[id=" + group.kind + ", OldName="
								+ group.getDisplayName() + ", newGrpName=" + groupName + "]",
								this, (byte) 4);

						ClientConfig.getInstance().sendSetBuddyListInfo(group.kind, groupName);
					}
				} catch (Exception e) {
					ViewManager.showAlert(e.getMessage(), (byte) 1);
					return;
				}

				ViewManager.state = 11;
				ViewManager.getInstance().showScreen();

				// On this path grp is removed only after showScreen has run.
				attributes.remove("grp");
			}
		} else {// 返回
			attributes.remove("grp");

			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Handles the contact selection screen: filtering, and starting the
	 * operation stored under "opttype" with the selected contacts.
	 *
	 * @param y index of the selected option
	 */
	private void handleContactSearch(int y) {
		if (y == 1) {
			// 重新过滤
			String key = ((TextInput) this.children[1]).commitText();

			// Option 1 filters by the text in child 1 of this screen itself, not of the content
			// panel; empty text shows every contact again.
			if (key.length() > 0) {
				Log.log("根据字符串[" + key + "]筛选联系人", this, (byte) 4);

				((ContactList) this.contentPanel).filter(key);
				return;
			}
			((ContactList) this.contentPanel).showAll();
			return;
		}

		if (y == 2) {
			// Option 2 collects the user IDs of the selected contacts and acts on them according
			// to opttype.
			Vector v = ((ContactList) this.contentPanel).getSelectedContacts();

			Vector ids = new Vector();
			for (int i = 0; i < v.size(); i++) {
				Contact c = (Contact) v.elementAt(i);
				ids.addElement(c.userId);
			}

			String type = (String) attributes.get("opttype");
			if (type.equals("multichat")) {
				Log.log("开始发起多人聊天邀请", this, (byte) 4);

				if (ids.size() <= 0) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRLTXYZSSR"), (byte) 1);
					return;
				}

				// A multichat selection may hold at most maxLines - 1 contacts, so maxLines 8
				// allows seven. One contact opens a plain chat through startChat; more start a
				// group chat.
				if (ids.size() > ChatSession.maxLines - 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRLT_MAX_ATTENDERS"), (byte) 1);
					return;
				}

				// 若只有1个联系人， 则直接建立单独会话。
				if (ids.size() == 1) {
					startChat((Contact) v.elementAt(0));
				} else {
					// 发起多人对话邀请
					ClientConfig.getInstance().startGroupChat(ids);
				}
			} else if (type.equals("multiIVR")) {
				Log.log("INVITE MULTI-PART IVR TALK!", this, (byte) 4);

				// The IVR size limit is checked before the empty check, and tryReserveInviteSlot
				// must allow the invite.
				if (ids.size() > ChatSession.sessionType - 1) {
					ViewManager.showAlert(
							PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRIVR_MAX_ATTENDERS")
									+ ChatSession.sessionType
									+ PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRIVR_ADD"),
							(byte) 1);
					return;
				}

				if (ids.size() <= 0) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRLTXYZSSR"), (byte) 1);
					return;
				}

				if (tryReserveInviteSlot()) {
					inviteIvr(ids);
				} else {
					// 每分钟只能发起两次IVR
					ViewManager.getInstance();
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_YFZNBNFQCGSCYSIVR"), (byte) 1);
				}

			} else if (type.equals("invite2chat")) {
				ChatSession c = ConversationPanel.getInstance().current;

				Enumeration e = c.nicknames.keys();

				// 过滤已经在会话中的联系人
				while (e.hasMoreElements()) {
					String userUri = e.nextElement().toString();

					if (ids.contains(userUri)) {
						ids.removeElement(userUri);
					}
				}

				if (ids.size() < 1) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRLTXYZSSR"), (byte) 1);
					return;
				}
				// New invitees plus current members may not exceed maxLines; for example 3 members
				// and 6 invitees with maxLines 8 are refused.
				if (ids.size() + c.nicknames.size() > ChatSession.maxLines) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_DRLT_MAX_ATTENDERS"), (byte) 1);
				} else if (c.mode == 1) {
					// When initiated is set, the session's own uri joins the invite list too; mode
					// 2 sessions use sendGroupMessages instead.
					if (c.initiated) {
						ids.addElement(c.uri);
						ClientConfig.getInstance().inviteToGroup(c.id, ids);
					} else {
						ClientConfig.getInstance().inviteToGroup(c.id, ids);
					}
				} else if (c.mode == 2) {
					ClientConfig.getInstance().sendGroupMessages(c.id, ids);
				}

			} else {
				Log.log("开始发起多人其他操作的邀请", this, (byte) 4);
			}

			// opttype is removed after option 2 whatever its value; option 3 keeps it.
			attributes.remove("opttype");

		} else if (y == 3) { // 定位
			// Option 3 filters the same way as option 1, then focuses the single match in the
			// contact tree.
			String key = ((TextInput) this.children[1]).commitText();

			if (key.length() > 0) {
				Log.log("根据字符串[" + key + "]筛选联系人", this, (byte) 4);

				((ContactList) this.contentPanel).filter(key);
			} else {
				((ContactList) this.contentPanel).showAll();
			}

			Vector v = ((ContactList) this.contentPanel).getSelectedContacts();
			// Locating needs exactly one match. An empty result is refused too, since
			// elementAt(0) would throw.
			if (v.size() != 1) {
				ViewManager.getInstance();
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.LOCATE_ONLY_ONE"), (byte) 1);
				return;
			}

			Contact c = (Contact) v.elementAt(0);
			ContactTree.getInstance().focusContact(c); // 定位
		} else {
			attributes.remove("opttype");
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the add-buddy form where a contact is entered by SID or phone
	 * number.
	 *
	 * @param y the first selection value
	 * @param x index of the selected option
	 */
	private void handleAddBuddyForm(int y, int x) {
		// Here y holds onPointer's x and x holds onPointer's y. A first value of 3 only moves the
		// selection to child 3 and returns.
		if (y == 3) {
			this.contentPanel.select(3, true);
			return;
		}

		if (x == 1) {// 确定
			ChoiceGroup type;
			int index;
			// Child 1 chooses the kind of ID: index 0 is checked as a SID and any other index as a
			// phone number, both read from child 3; flag carries that choice to sendAddBuddy.
			boolean flag = (index = (type = (ChoiceGroup) this.contentPanel.children[1]).selectedIndex) != 0;// false: SID, true: 手机号码
			String value;
			if (index == 0) {
				value = ((TextInput) this.contentPanel.children[3]).commitText();

				try {
					MainScreen.validateSid(value);
				} catch (Exception e) {
					ViewManager.showAlert(e.getMessage(), (byte) 1);
					return;
				}
			} else {// 填写电话号码
				value = ((TextInput) this.contentPanel.children[3]).commitText();

				try {
					MainScreen.validatePhone(value);
				} catch (Exception e) {
					ViewManager.showAlert(e.getMessage(), (byte) 1);
					return;
				}
			}

			// Child 5 gives the group kind through its label, and child 7 holds the introduction,
			// which may not be empty.
			byte cat = MainScreen.resolveChoiceValue((ChoiceGroup) this.contentPanel.children[5]);
			String info;
			if ((info = ((TextInput) this.contentPanel.children[7]).commitText()).length() == 0) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SELF_INTRO_MISS"), (byte) 1);
				return;
			}

			ClientConfig.getInstance().sendAddBuddy(value, cat, info, flag);
		}

		Contact matchContact = null;
		// matchContactor is stored by handleMatchResult; if present, it is removed and the screen
		// returns to state 27, otherwise to 11.
		if ((matchContact = (Contact) attributes.get("matchContactor")) != null) {
			attributes.remove("matchContactor");
			ViewManager.state = 27;
		} else {
			ViewManager.state = 11;
		}

		ViewManager.getInstance().showScreen();
	}

	/**
	 * Maps the selected label to a group kind by comparing it with each group's display name; no
	 * match leaves 0, and of two groups with equal names the first wins.
	 */
	private static byte resolveChoiceValue(ChoiceGroup who) {
		byte value = 0;
		int index = who.selectedIndex;

		String item = who.labels[index];
		for (int i = 0; i < ContactTree.getInstance().groups.length; i++) {
			if (ContactTree.getInstance().groups[i].getDisplayName().equals(item)) {
				value = ContactTree.getInstance().groups[i].kind;
				break;
			}
		}

		return value;
	}

	/**
	 * Checks whether the first option is stricter than the second, in which
	 * case the second choice has to be reset.
	 *
	 * @param item1 first option
	 * @param item2 second option
	 * @return true if the options conflict
	 */
	private static boolean isMatchingPair(String item1, String item2) {
		// Compares against the UI_ASK_ME, UI_CALL_ME and TEXT_REFUSE texts: true for UI_ASK_ME
		// then UI_CALL_ME, or TEXT_REFUSE then either of the others. handlePermissionSettings uses
		// true to move the offline choice to its last entry.
		boolean value = false;

		if ((item1.equals(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ASK_ME"))
				&& item2.equals(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CALL_ME")))
				|| (item1.equals(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_REFUSE"))
						&& (item2.equals(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CALL_ME"))
								|| item2.equals(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ASK_ME"))))) {
			value = true;
		}

		return value;
	}

	/**
	 * Handles the permission and privacy settings screen.
	 *
	 * @param y the first selection value
	 * @param x index of the selected option
	 */
	private void handlePermissionSettings(int y, int x) {
		// Here y holds onPointer's x and x holds onPointer's y. A first value of 5 turns child 8
		// on for entry 0 and otherwise turns it off and resets it to entry 0.
		if (y == 5) {
			if (x == 0) {
				((ChoiceGroup) this.contentPanel.children[8]).enabled = true;
			} else {
				ChoiceGroup choice;
				(choice = (ChoiceGroup) this.contentPanel.children[8]).enabled = false;
				choice.select(0);
			}

			this.notifyChanged();
			return;
		}
		if (y == 3) {
			// While child 0 is checked, a change to child 5 leaves child 8 alone.
			if (((CheckBox) this.contentPanel.children[0]).checked) {
				return;
			}

			ChoiceGroup choice1 = (ChoiceGroup) this.contentPanel.children[5];
			ChoiceGroup choice2 = (ChoiceGroup) this.contentPanel.children[8];
			boolean reselect = isMatchingPair(choice1.labels[x],
					choice2.labels[choice2.selectedIndex]);

			// The offline choice offers only the entries up to the chosen IVR entry: index x
			// copies labels 0 to x, so x 1 gives two entries. A conflicting pair selects the last
			// copied entry; otherwise the old index is kept.
			String[] offlineLabels = new String[x + 1];
			System.arraycopy(choice1.labels, 0, offlineLabels, 0, x + 1);

			ChoiceGroup newChoice;
			if (reselect) {
				newChoice = new ChoiceGroup(offlineLabels, offlineLabels.length - 1);
			} else {
				newChoice = new ChoiceGroup(offlineLabels, choice2.selectedIndex);
			}

			newChoice.width = this.contentPanel.width;

			// Child 8 is replaced by removing the old group and adding the new one, then the panel
			// is laid out again.
			this.contentPanel.removeChild(choice2, false);

			this.contentPanel.addChild(newChoice, true);

			this.contentPanel.layoutVertically();

			return;
		}
		if (y == 1) {
			if (x == 1) {
				CheckBox allow = (CheckBox) this.contentPanel.children[0];
				ChoiceGroup buddyChoice = (ChoiceGroup) this.contentPanel.children[2];
				ChoiceGroup ivrChoice = (ChoiceGroup) this.contentPanel.children[5];
				ChoiceGroup offlineChoice = (ChoiceGroup) this.contentPanel.children[8];

				// contact is 0 when child 0 is checked and 1 otherwise.
				byte contact = (byte) (allow.checked ? 0 : 1);
				int buddy = 0;
				// The buddy index maps to the code sent (0→1, 1→2, 2→0) and to the stored slot
				// value (0, 1, 2).
				switch (buddyChoice.selectedIndex) {
				case 0:
					buddy = 1;
					newPermissions[1] = 0;
					break;
				case 1:
					buddy = 2;
					newPermissions[1] = 1;
					break;
				case 2:
					buddy = 0;
					newPermissions[1] = 2;
					break;
				default:
					break;
				}

				// /////// IVR设置
				byte tmp = (byte) (ivrChoice.selectedIndex * 10 + offlineChoice.selectedIndex);
				// The two indexes form a two-digit number that maps to the sent IVR code; for
				// example IVR 2 with offline 1 gives 21 and then 2. Combinations not listed, such
				// as 12, are sent as they are.
				switch (tmp) {
				case 0:
					tmp = 0;
					break;
				case 10:
					tmp = 5;
					break;
				case 11:
					tmp = 4;
					break;
				case 20:
					tmp = 3;
					break;
				case 21:
					tmp = 2;
					break;
				case 22:
					tmp = 1;
					break;
				default:
					break;
				}

				// Slots 2 and 3 keep the raw indexes and slot 0 records whether the offline choice
				// is disabled.
				newPermissions[2] = (byte) ivrChoice.selectedIndex;
				newPermissions[3] = (byte) offlineChoice.selectedIndex;

				newPermissions[0] = offlineChoice.enabled ? (byte) 0 : (byte) 1;

				// A difference in any of the four slots sets permissionsChanged and shows the
				// alert; the permission string is sent either way.
				for (int p = 0; p < 4; p++) {
					if (oldPermissions[p] != newPermissions[p])
						permissionsChanged = true;
				}

				if (permissionsChanged) {
					ViewManager.showAlert(
							PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CONFIG"),
							(byte) 1, 2000);
				}

				Log.log("权限设置如下：" + "contact=" + contact + ";buddy=" + buddy + ";ivr=" + tmp + ";",
						this, (byte) 3);

				ClientConfig.getInstance().sendSetGlobalPermission("contact=" + contact + ";buddy="
						+ buddy + ";ivr=" + tmp + ";");
			}
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
			// permissionsChanged is reset after showScreen, on both confirm and cancel.
			permissionsChanged = false;
		}
	}

	/**
	 * Handles the offline-message setting (forwarding by SMS).
	 *
	 * @param y index of the selected option
	 */
	private void handleSmsConfig(int y) {
		boolean changed = false;

		if (y == 1) {// 确定
			String to = ClientConfig.zeroTime;

			// Children 1 and 2 are the two options, and the first checked one decides the text
			// sent.
			CheckBoxItem[] list = new CheckBoxItem[2];
			for (int i = 0; i < list.length; i++) {
				list[i] = (CheckBoxItem) this.contentPanel.children[i + 1];
				if (list[i].checked) {
					switch (i) {
					case 0:
						// A change is reported only when the choice differs from the statusIndex
						// recorded when the screen opened. If nothing is checked, zeroTime
						// is sent.
						if (MainScreen.statusIndex != 0) {
							changed = true;
						}
						to = ClientConfig.maxDuration;
						break;
					case 1:
						if (MainScreen.statusIndex != 1) {
							changed = true;
						}
						to = ClientConfig.zeroTime;
						break;
					default:
						break;
					}

					break;
				}
			}

			// The chosen text goes out with -1 as the first argument, maxDuration for the first
			// option and zeroTime for the second.
			ClientConfig.getInstance().sendSetPresence(-1, to);

			if (changed) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_CFG_OFFLINE"), (byte) 1, 2000);
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the chat notification mode setting (sound and vibration).
	 *
	 * @param y index of the selected option
	 */
	private void handleNewMessageSetting(int y) {
		if (y == 1) {// 确定
			// Children 1 to 4 map to sound only, vibrate only, both, and neither; the static
			// ChatSession flags change at once for every session.
			CheckBoxItem[] list = new CheckBoxItem[4];
			for (int i = 0; i < list.length; i++) {
				list[i] = (CheckBoxItem) this.contentPanel.children[i + 1];
				if (list[i].checked) {
					switch (i) {
					case 0:
						ChatSession.soundEnabled = true;
						ChatSession.vibrateEnabled = false;
						break;
					case 1:
						ChatSession.soundEnabled = false;
						ChatSession.vibrateEnabled = true;
						break;
					case 2:
						ChatSession.soundEnabled = true;
						ChatSession.vibrateEnabled = true;
						break;
					case 3:
						ChatSession.soundEnabled = false;
						ChatSession.vibrateEnabled = false;
						break;
					default:
						break;
					}

					// The chosen index itself is saved as a one-byte array, so option 2 saves {2}.
					ClientConfig.savePersonalSet(new byte[] {(byte) i});
					break;
				}
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the contact tree display mode setting.
	 *
	 * @param y index of the selected option
	 */
	private void handleDisplayMode(int y) {
		if (y == 1) {
			ContactTree ct = ContactTree.getInstance();

			// A checked child 0 gives mode 0, otherwise mode 1; setMode is called only when the
			// mode differs from the current one.
			int displayMode = ((CheckBoxItem) this.contentPanel.children[0]).checked ? 0 : 1;

			if (displayMode != ct.mode) {
				// 切换面板
				ct.setMode((byte) displayMode);
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles sending SMS messages to contacts.
	 *
	 * @param y index of the selected option
	 */
	private void handleSendSms(int y) {
		if (y == 1) {
			// When the main tab's screen type is 4, the text is sent as a device SMS on a new
			// thread; otherwise it goes to the server through sendGroupMessage.
			if (MainTabScreen.getInstance().screenType == 4) {
				Log.log("调用手机短信模块发送短信", this, (byte) 4);

				final Contact contact = (Contact) attributes.get("curContactor");

				final String msg = StringUtil.normalize(((TextInput) this.contentPanel.children[2]).commitText());

				if (msg.trim().length() == 0) {
					ViewManager.showAlert("请输入短信内容", (byte) 1);
					return;
				}

				// The thread copies the screen, contact and text into final fields, so this
				// handler returns and switches screens before the send ends.
				final MainScreen comp = this;

				(new Thread() {
					private final MainScreen owner = comp;
					private final Contact target = contact;
					private final String message = msg;

					public final void run() {
						MainScreen.sendSmsInBackground(this.owner, this.target, this.message);
					}
				}).start();

				Log.log("短信发送线程启动成功", this, (byte) 4);
				attributes.remove("smsNumber");

			} else {
				Contact r = (Contact) attributes.get("curContactor");

				String content = ((TextInput) this.contentPanel.children[2]).commitText();
				content = StringUtil.normalize(content);

				if (content.trim().length() == 0) {
					ViewManager.showAlert("请输入短信内容", (byte) 1);
					return;
				}

				try {
					ClientConfig.getInstance().sendGroupMessage(r.userId, content);
				} catch (Exception e) {
					e.printStackTrace();
				}

				attributes.remove("smsNumber");
			}
		}

		// Ends in state 11 when the main tab's screen type is 5 and in 7 otherwise, whether the
		// text was sent or the screen cancelled.
		ViewManager.state = (MainTabScreen.getInstance().screenType == 5) ? (byte) 11 : (byte) 7;

		ViewManager.getInstance().showScreen();
	}

	/**
	 * Sends an SMS through the configured service number, addressed to the
	 * given contact.
	 *
	 * @param contact the contact
	 * @param content the message content
	 */
	private void sendSmsTo(Contact contact, String content) {
		try {
			// The recipient's short number is placed in a body of the form FS#number#text, e.g.
			// number 123 and text hi give FS#123#hi, which goes to the address configured as
			// service_no.
			String toMobileNo = StringUtil.getShortName(contact.userId);

			String host = ClientConfig.getConfigValue("service_no", (byte) 3);

			StringUtil.sendMessage(host, "FS#" + toMobileNo + "#" + content);

			Log.log("number:" + host + ", msg:" + content, this, (byte) 4);

			ViewManager.showAlert("短信发送成功", (byte) 1);

		} catch (SecurityException err) {
			// A SecurityException is only printed, with no alert; any other failure shows the
			// failure alert with the exception's message.
			err.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

			ViewManager.showAlert("短信发送失败\n" + e.getMessage(), (byte) 1);
		}
	}

	private void handleApplyChatBuddy(int y) {
		if (y == 1) {
			// Child 1 picks the group kind; only opttype addChat2buddy sends a request, and both
			// keys are cleared on every path.
			ChoiceGroup who = (ChoiceGroup) this.contentPanel.children[1];
			byte cat = MainScreen.resolveChoiceValue(who);

			String type = (String) attributes.get("opttype");

			if (type.equals("addChat2buddy")) { // 加聊天好友为好友
				String contactUri = (String) attributes.get("curContactorUri");
				ClientConfig.getInstance().sendAddBuddy(contactUri, cat, "", false);
			}
		}

		attributes.remove("opttype");
		attributes.remove("curContactorUri");

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Removes the checked contacts from the blacklist.
	 *
	 * @param y index of the selected option
	 */
	private void handleRemoveBlacklist(int y) {
		if (y == 1) {
			Widget[] bl = this.contentPanel.children;

			boolean opted = false;

			// Each checked box passes the URI at the same index to requestContactDetail; a single
			// alert covers all of them.
			for (int i = 0; i < bl.length; i++) {
				if (bl[i] != null && ((CheckBox) bl[i]).checked) {
					ClientConfig.getInstance().requestContactDetail(blacklistUris[i]);
					opted = true;
				}
			}

			if (opted) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BLACKLIST_REMOVE"), (byte) 1, 2000);
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles renaming a contact.
	 *
	 * @param y index of the selected option
	 */
	private void handleRenameBuddy(int y) {
		if (y == 1) {
			TextInput name = (TextInput) this.contentPanel.children[1];
			String bname = name.commitText();

			bname = StringUtil.normalize(bname);

			Contact server = (Contact) attributes.get("curContactor");

			Contact mine = (Contact) ContactTree.getInstance().contactsById.get(server.userId);

			// A change counts when the new name differs from localName, except that an empty name
			// replacing a null one does not count; null to "" is unchanged, and "Al" to "" is
			// changed.
			this.nameChanged = !bname.equals(mine.localName) && (!bname.equals("") || mine.localName != null);

			// The local copy is updated before the request; buddyType 0 goes through setBuddyAlias
			// and any other type through setBuddyLocalName.
			mine.localName = bname;

			if (server.buddyType == 0) {
				ClientConfig.getInstance().setBuddyAlias(server.userId, bname);
			} else {
				ClientConfig.getInstance().setBuddyLocalName(server.userId, bname);
			}

			if (this.nameChanged) {
				UIDataManager.refreshContactSessions(server);

				// nameChanged is cleared again right after use, so the next rename starts from
				// false.
				this.nameChanged = !(this.nameChanged);
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SET_BUDDYNAME"), (byte) 1, 2000);
			}
		}

		attributes.remove("curContactor");

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the match result screen.
	 *
	 * @param y index of the selected option
	 */
	private void handleMatchResult(int y) {
		// 1是重新匹配
		if (y == 1) {
			// The old result list is dropped and the stored parameters are sent again. Slot 3
			// decides the gender argument: 2 sends null, 1 sends "1", and any other value sends
			// "2".
			attributes.remove("matchResult");

			String[] params = (String[]) attributes.get("matchParam");
			String firstChineseCharacter = params[0];
			String minAge = params[1];
			String maxAge = params[2];
			int semantic = Integer.parseInt(params[3]);
			boolean permission = Integer.parseInt(params[4]) == 1;

			if (semantic == 2) {
				ClientConfig.getInstance().sendMatchFriends((byte) 5, StringUtil.normalize(firstChineseCharacter),
						minAge, maxAge, null, permission);
			} else {
				ClientConfig.getInstance().sendMatchFriends((byte) 5, StringUtil.normalize(firstChineseCharacter),
						minAge, maxAge, semantic == 1 ? "1" : "2", permission);
			}

			matchResultIndex = 0;
			ViewManager.showTimedAlert(
					PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MATCH_HINT"),
					(byte) 1, 5000);
			return;
		} else if (y == 2) { // 2 加为好友
			// Each focused child selects the match result at the same index, stores it under
			// matchContactor and remembers the index in matchResultIndex.
			for (int i = 0; i < this.contentPanel.children.length; i++) {
				if (this.contentPanel.children[i] != null && this.contentPanel.children[i].focused) {
					Vector matchResult = (Vector) attributes.get("matchResult");

					Contact result = (Contact) matchResult.elementAt(i);
					attributes.put("matchContactor", result);
					matchResultIndex = i;

					ViewManager.state = 15;
					ViewManager.getInstance().showScreen();
				}
			}
		} else {
			// Option 3 returns to state 24 and keeps matchParam for editing; any other option
			// clears both keys and returns to state 11.
			if (y == 3) {
				attributes.remove("matchResult");
				ViewManager.state = 24;
			} else {
				attributes.remove("matchResult");
				attributes.remove("matchParam");
				ViewManager.state = 11;
			}

			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Handles the quick match (速配) parameter screen.
	 *
	 * @param y index of the selected option
	 */
	void handleMatchParam(int y) {
		if (y == 1) {
			String chineseChar = ((TextInput) this.contentPanel.children[1]).commitText();
			ChoiceGroup sex = (ChoiceGroup) this.contentPanel.children[3];
			String minAge = ((TextInput) this.contentPanel.children[5]).commitText();
			String maxAge = ((TextInput) this.contentPanel.children[7]).commitText();
			boolean permission = ((CheckBox) this.contentPanel.children[8]).checked;

			// The gender choice index is kept as given; blank fields become null and are sent as
			// absent.
			int semantic = sex.selectedIndex;

			if (chineseChar.trim().length() == 0) {
				chineseChar = null;
			}

			if (minAge.trim().length() == 0) {
				minAge = null;
			}

			if (maxAge.trim().length() == 0) {
				maxAge = null;
			}
			int min = 0, max = 0;

			// Ages must be positive and the minimum not above the maximum, so 30 and 20 are
			// refused while 20 and 30 pass.
			if (minAge != null && (min = Integer.parseInt(minAge)) <= 0) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MINAGE_EQUALS_ZERO"), (byte) 1);
				return;
			}

			if (maxAge != null && (max = Integer.parseInt(maxAge)) <= 0) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MAXAGE_EQUALS_ZERO"), (byte) 1);
				return;
			}

			if (minAge != null && maxAge != null && min > max) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MINAGE_LARGETHAN_MAXAGE"), (byte) 1);
				return;
			}

			String[] params = new String[5];

			params[0] = chineseChar;
			params[1] = minAge;
			params[2] = maxAge;
			params[3] = String.valueOf(semantic);
			params[4] = permission ? "1" : "0";
			attributes.put("matchParam", params);

			// The main window is shown before the request goes out: the reply opens the result
			// or the matching screen, and may come back before this thread would switch.
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
			if (semantic == 2) {
				ClientConfig.getInstance().sendMatchFriends((byte) 5, StringUtil.normalize(chineseChar),
						minAge, maxAge, null, permission);
			} else {
				ClientConfig.getInstance().sendMatchFriends((byte) 5, StringUtil.normalize(chineseChar),
						minAge, maxAge, semantic == 1 ? "1" : "2",
						permission);
			}

			matchResultIndex = 0;
			ViewManager.showTimedAlert(
					PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MATCH_HINT"),
					(byte) 1, 5000);
		} else {
			attributes.remove("matchParam");
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Handles the service unsubscribe screen: asks for confirmation before
	 * unsubscribing quick match or IIC.
	 *
	 * @param y index of the selected option
	 */
	private void handleServiceManage(int y) {
		if (y == 1) {
			// Child 2 opens a confirmation with listener 1 when matchEnabled is set and 0 when it
			// is not; child 3 uses listener 2. onItemChosen passes these to
			// handleFriendMatchingOption on answer 1. If neither is checked, the screen stays.
			if (((CheckBoxItem) this.contentPanel.children[2]).checked) {
				if (ClientConfig.matchEnabled) {
					EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDTDSP"), this, 1);
					dialog.show();
					return;
				}

				if (!ClientConfig.matchEnabled) {
					EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BAOQIANNINXUYAO"), this, 0);
					dialog.show();
					return;
				}
			} else if (((CheckBoxItem) this.contentPanel.children[3]).checked) {
				EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QDTDIIC"), this, 2);
				dialog.show();
				return;
			}
		}
		// 退出
		else {
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
		}
	}

	private static void goHomeOnBack(int y) {
		// Only option 0 goes back; other values leave the screen as it is.
		if (y == 0) {
			ViewManager.state = 11;
			ViewManager.getInstance().showScreen();
		}
	}

	/**
	 * Handles subscribing to the quick match service.
	 *
	 * @param y index of the selected option
	 */
	private void handleFriendMatching(int y) {
		byte state = 0;
		if (y == 1) {
			Log.log("开通速配服务", this, (byte) 3);
			ClientConfig.getInstance().sendSubscribeService("FriendMatching");

			// After subscribing, opttype goMatch sends the user on to state 24 and any other value
			// to 11; opttype is not removed here.
			state = "goMatch".equals((String) attributes.get("opttype")) ? (byte) 24 : (byte) 11;
		}
		// 退出
		else {
			state = 11;
		}

		ViewManager.state = state;
		ViewManager.getInstance().showScreen();
	}

	private static void handleHelpPage(int y) {
		ViewManager uiManager;
		if (y == 1) {
			// Option 1 returns to state 7 when the main tab's screen type is 4 and to 11
			// otherwise; every other option goes back to state 40.
			ViewManager.state = (MainTabScreen.getInstance().screenType == 4) ? (byte) 7 : (byte) 11;
			uiManager = ViewManager.getInstance();
		} else {
			ViewManager.state = 40;
			uiManager = ViewManager.getInstance();
		}
		uiManager.showScreen();
	}

	private void handleHelpMenu(int y) {
		byte state = 0;
		if (y == 1) {
			int xx = 0;

			// The first focused child picks the page: index 0 state 41, 1 state 42, 2 state 55,
			// any other 43. With none focused, index 0 is used.
			for (int i = 0; i < this.contentPanel.childCount; i++) {
				if (this.contentPanel.children[i].focused) {
					xx = i;
					break;
				}
			}

			if (xx == 0) {
				state = 41;
			} else if (xx == 1) {
				state = 42;
			} else if (xx == 2) {
				state = 55;
			} else {
				state = 43;
			}

		} else {// 返回
			state = (MainTabScreen.getInstance().screenType == 4) ? (byte) 7 : (byte) 11;
		}

		ViewManager.state = state;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the confirmation answers for subscribing to or unsubscribing
	 * from services.
	 *
	 * @param y index of the selected option
	 */
	private void handleFriendMatchingOption(int y) {
		// Receives the listener values from handleServiceManage: 0 opens state 26, 1 unsubscribes
		// FriendMatching, and 2 calls sendUnsubscribeIic.
		if (y == 0) {
			Log.log("开通速配服务", this, (byte) 3);
			ViewManager.state = 26;
			ViewManager.getInstance().showScreen();
			return;
		} else if (y == 1) {
			Log.log("退订速配服务", this, (byte) 3);
			ClientConfig.getInstance().sendUnsubscribeService("FriendMatching");
		} else if (y == 2) {
			Log.log("退订飞信服务", this, (byte) 3);
			ClientConfig.getInstance().sendUnsubscribeIic();
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles editing of the user's own profile (name, nickname, gender,
	 * birthday and signature).
	 *
	 * @param y the first selection value
	 * @param x index of the selected option
	 */
	private void handleProfileEdit(int y, int x) {
		// Here y holds onPointer's x and x holds onPointer's y. A first value of 5 only turns the
		// date picker at child 12 on or off to follow the check box at child 10.
		if (y == 5) {
			boolean gift = ((CheckBox) this.contentPanel.children[10]).checked;

			if (gift) {
				((DatePicker) this.contentPanel.children[12]).enabled = true;
				return;
			}
			((DatePicker) this.contentPanel.children[12]).enabled = false;
			return;
		}
		if (y != 1) {
			return;
		}

		if (x == 1) {
			// 没有生日时表单多一个生日勾选项，后续控件下标后移一位
			int firstCharacter = 0;
			// Without a birthDate the form has a birthday check box at 10, so the picker sits at
			// 12 and the signature at 14; with one, they sit at 11 and 13.
			if (ClientConfig.getInstance().personalInfo.birthDate == null) {
				firstCharacter = 1;
			}

			boolean changed = false;// 未改

			// Name and nickname come from children 5 and 7 at fixed places; the nickname may hold
			// 1 to 64 characters and may not be an isKeyword match.
			String name = ((TextInput) this.contentPanel.children[5]).commitText();

			String nick = ((TextInput) this.contentPanel.children[7]).commitText();
			if (nick.length() == 0) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QSRNC"), (byte) 1);// 请输入昵称
				return;
			}

			if (nick.length() > 64) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_QJNCKZZ16GZFYN"), (byte) 1);
				return;
			}

			ClientConfig.getInstance();
			if (ClientConfig.isKeyword(nick)) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_NICKNAME_INVALID"), (byte) 1);
				return;
			}

			// Gender is the choice index plus one, so the first entry sends 1.
			int sex = ((ChoiceGroup) this.contentPanel.children[9]).selectedIndex + 1;

			boolean gift = false;
			if (firstCharacter != 0) {
				gift = ((CheckBox) this.contentPanel.children[10]).checked;
			}

			// access stays null when the form offered a birthday check box that is unchecked, so
			// no birthday is sent.
			String access = null;

			int trik = -1;
			// The birthday is validated only when the picker has focus and is being edited.
			// validateField returns 0, 1 or 2 for a day-level, month or day error. Any other
			// non-negative value aborts silently.
			boolean checkBirthday = this.contentPanel.children[firstCharacter == 0 ? 11 : 12].focused
					&& ((DatePicker) this.contentPanel.children[firstCharacter == 0 ? 11 : 12]).editing;
			if (checkBirthday) {
				trik = ((DatePicker) this.contentPanel.children[firstCharacter == 0 ? 11 : 12]).validateField();
			}

			// The date text is sent when a birthday already existed or the check box is checked.
			if (firstCharacter == 0 || gift) {
				access = ((DatePicker) this.contentPanel.children[firstCharacter == 0 ? 11 : 12]).dateText.trim();
			}

			// A validation result of 0, 1 or 2 shows its matching alert and stops; any other
			// non-negative value stops without an alert.
			if (trik >= 0) {
				String reason = null;

				switch (trik) {
				case 0:
					reason = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_WARN_BIRTHDAY_ERROR");
					break;
				case 1:
					reason = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_WARN_BIRTHDAY_MONTHERROR");
					break;
				case 2:
					reason = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_WARN_BIRTHDAY_DAYERROR");
					break;
				default:
					return;
				}

				ViewManager.showAlert(reason, (byte) 1);
				return;
			}

			Calendar tmpCalendar = ((DatePicker) this.contentPanel.children[firstCharacter == 0 ? 11 : 12]).calendar;

			String msg = ((TextInput) this.contentPanel.children[firstCharacter == 0 ? 13 : 14]).commitText();

			ProfileInfo user = ClientConfig.getInstance().personalInfo;

			if (!user.name.equals(name)) {// 如果姓名不同
				changed = true;
			}

			if (!user.nickname.equals(nick)) {// 如果昵称不同
				changed = true;
			}

			if (user.gender != sex) {// 如果性别不同
				changed = true;
			}

			// 检查生日
			if (((DatePicker) this.contentPanel.children[firstCharacter == 0 ? 11 : 12]).changed) {
				changed = true;
				// 生日须在100年前到一年前之间
				Calendar today = Calendar.getInstance();
				Calendar now = Calendar.getInstance();
				Calendar other = Calendar.getInstance();

				// The upper bound is now minus one day with its year set to last year; the lower
				// bound is now with its year set 100 years back. The picked date must lie between
				// them.
				Date dt = today.getTime();
				long bef = dt.getTime();
				bef -= 1 * 24 * 3600 * 1000;

				dt.setTime(bef);

				today.setTime(dt);
				today.set(Calendar.YEAR, other.get(Calendar.YEAR) - 1);
				printDate(today);

				now.set(Calendar.YEAR, other.get(Calendar.YEAR) - 100);
				now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
				printDate(now);

				printDate(tmpCalendar);
				printDate(other);

				if (tmpCalendar.before(now) || tmpCalendar.after(today)) {
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_WARN_BIRTHDAY_ERROR"), (byte) 1);
					return;
				}
			}

			// Any one difference in name, nickname, gender, birthday or signature is enough to
			// send all fields.
			if (!user.sign.equals(msg)) {
				changed = true;
			}

			// 如果个人信息被修改，调用接口进行个人信息的设置
			if (changed) {
				Log.log("个人信息被修改，调用接口进行个人信息的设置", this, (byte) 4);

				// Values are normalized only at send time, so the comparisons above use the raw
				// text.
				String nickname = StringUtil.normalize(nick);
				String inInfo = StringUtil.normalize(msg);
				String fullName = StringUtil.normalize(name);

				ClientConfig.getInstance().sendSetPersonalInfo(nickname,
						String.valueOf(sex), inInfo, fullName, access, null);
			}
		} else {
			ClientConfig.getInstance();
			// Leaving without saving is blocked while the stored nickname is an isKeyword match.
			if (ClientConfig.isKeyword(ClientConfig.getInstance().personalInfo.nickname)) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.MUST_SET_NICKNAME"), (byte) 1);
				return;
			}
		}

		// 回到tab页
		MainTabScreen.getInstance().tabs[0].scrollTo(0);

		// Both save and a permitted cancel scroll tab 0 to the top and end in state 11.
		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	private static void printDate(Calendar date) {
		// Calendar months are zero-based, hence the +1; output goes only to standard out.
		System.out.println(date.get(Calendar.YEAR) + "-"
				+ (date.get(Calendar.MONTH) + 1) + "-"
				+ date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Handles moving or copying the selected contact between groups.
	 *
	 * @param y the first selection value
	 * @param x index of the selected option
	 */
	private void handleGroupMembership(int y, int x) {
		// With four or more children the form has a mode choice at child 1 and a target group at
		// child 3; a shorter form can only remove the contact from the current group.
		if (this.contentPanel.childCount >= 4) {
			ChoiceGroup g = (ChoiceGroup) this.contentPanel.children[1];

			// A first value of 3 turns the target choice on, except for entry 2, which turns it
			// off.
			if (y == 3) {
				if (x != 2) {
					((ChoiceGroup) this.contentPanel.children[3]).enabled = true;
					this.contentPanel.select(3, true);
					return;
				}
				((ChoiceGroup) this.contentPanel.children[3]).enabled = false;
				return;
			}

			Contact c;
			if (x == 1 && (c = ContactTree.getInstance().getSelectedContact()) != null) {
				int style = 0;

				// Index 0 moves the contact and index 1 copies it, but only when the mode choice
				// has three labels; otherwise the action is a removal.
				if (g.selectedIndex == 0) {// 移动到选中组
					style = 2;
				} else if (g.selectedIndex == 1 && g.labels.length == 3) {// 复制到选中组
					style = 1;
				}

				byte kind = 0;
				if (style != 0) {
					kind = MainScreen.resolveChoiceValue((ChoiceGroup) this.contentPanel.children[3]);
				}

				Contact[] sys = ContactTree.getInstance().getContactsWithFlag(true);

				Contact group = ContactTree.getInstance().getGroupContact();

				byte[] gs;

				// Copying keeps every current kind and adds the target; kinds 1 and 3 with target
				// 5 give "1;3;5". When the current group's kind is -2, only the target is sent.
				if (style == 1) {
					if (group.kind == -2) {
						gs = new byte[1];
						gs[0] = kind;
					} else {
						gs = new byte[sys.length + 1];
						for (int i = 0; i < sys.length; i++) {
							gs[i] = sys[i].kind;
						}

						gs[gs.length - 1] = kind;
					}
				} else {
					if (style != 2) {
						// 从当前组中移除
						if (group.kind != -2 && group.kind != -1) {
							// The removal list has one slot fewer than the current groups, since
							// the current group's kind is left out; kinds 1 and 3 with current 3
							// give "1".
							byte[] rest = new byte[sys.length - 1];
							if (rest.length == 0) {
								EmotionPicker dialog = new EmotionPicker((byte) 1,
										PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_RMV_FROM_LAST_GRP"),
										this, 0);
								dialog.show();
								return;
							}

							for (int i = 0, k = 0; i < sys.length; i++) {
								if (sys[i].kind != group.kind) {
									rest[k++] = sys[i].kind;
								}
							}

							String extend = "";
							for (int a = 0; a < rest.length; a++) {
								extend += rest[a];
								if (a < rest.length - 1) {
									extend += ";";
								}
							}

							ClientConfig.getInstance().sendSetBuddyLists(c.userId, extend);
							ViewManager.state = 11;
							ViewManager.getInstance().showScreen();
							return;
						}
						EmotionPicker dialog = new EmotionPicker((byte) 1,
								PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_RMV_FROM_LAST_GRP"),
								this, 0);
						dialog.show();
						return;
					}
					// Moving replaces the current group's kind with the target; kinds 1 and 3,
					// current 3 and target 5 give "1;5". With no groups, only the target is sent.
					if (sys.length > 0) {
						gs = new byte[sys.length];
						for (int i = 0; i < sys.length; i++) {
							gs[i] = (sys[i].kind == group.kind) ? kind : sys[i].kind;
						}
					} else {
						gs = new byte[1];
						gs[0] = kind;
					}
				}

				// Kinds are joined with semicolons and no trailing separator before
				// sendSetBuddyLists.
				String extend = "";
				for (int a = 0; a < gs.length; a++) {
					extend += gs[a];
					if (a < gs.length - 1) {
						extend += ";";
					}
				}

				ClientConfig.getInstance().sendSetBuddyLists(c.userId, extend);
			}
		} else {
			// The short form always removes the contact; its answer to the last-group dialog goes
			// through onItemChosen to handleGroupAssign.
			Contact group = ContactTree.getInstance().getGroupContact();
			Contact[] sys = ContactTree.getInstance().getContactsWithFlag(true);

			Contact c;
			if (x == 1 && (c = ContactTree.getInstance().getSelectedContact()) != null) {
				// With one group left the list would be empty, so a dialog with listener 0 asks
				// instead; answer 1 deletes the contact through handleGroupAssign.
				byte[] gs = new byte[sys.length - 1];
				if (gs.length == 0) {
					EmotionPicker dialog = new EmotionPicker((byte) 1, PrinofenMIDlet.instance.textResource
							.getString("ALERT_TEXT.UI_RMV_FROM_LAST_GRP"), this, 0);

					dialog.show();
					return;
				}

				for (int i = 0, k = 0; i < sys.length; i++) {
					if (sys[i].kind != group.kind) {
						gs[k++] = sys[i].kind;
					}
				}

				String extend = "";
				for (int a = 0; a < gs.length; a++) {
					extend += gs[a];
					if (a < gs.length - 1) {
						extend += ";";
					}
				}

				ClientConfig.getInstance().sendSetBuddyLists(c.userId, extend);
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Applies the group assignment stored under "grp" to the selected contact.
	 *
	 * @param y the chosen option
	 * @param x the chosen button
	 */
	private void handleGroupAssign(int y, int x) {
		// Only button 1 acts: option 0 deletes the selected contact, and any other option sends
		// the kinds stored under grp.
		if (x == 1) {
			Contact c = ContactTree.getInstance().getSelectedContact();
			if (y == 0) {
				ClientConfig.getInstance().deleteBuddy(c.userId);
				ViewManager.state = 11;
				ViewManager.getInstance().showScreen();
			} else {
				// The byte kinds under grp are joined with semicolons, so {1, 4} gives "1;4".
				byte[] sels = (byte[]) attributes.get("grp");

				String gs = "";
				for (int i = 0; i < sels.length; i++) {
					gs += sels[i];
					if (i < sels.length - 1) {
						gs += ";";
					}
				}

				attributes.remove("grp");

				ClientConfig.getInstance().sendSetBuddyLists(c.userId, gs);
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Handles the answer to an add-buddy request.
	 *
	 * @param y the first selection value
	 * @param x index of the selected option
	 */
	private void handleAddBuddyApply(int y, int x) {
		ChoiceGroup seat = (ChoiceGroup) this.contentPanel.children[1];

		// A first value of 3 follows the answer choice: entry 0 turns the group choice at child 3
		// on when it has labels, and other entries turn it off.
		if (y == 3) {
			System.out.println(x);
			if (0 == x) {
				ChoiceGroup category;
				if ((category = (ChoiceGroup) this.contentPanel.children[3]).labels.length > 0) {
					category.enabled = true;
				}
			} else {
				((ChoiceGroup) this.contentPanel.children[3]).enabled = false;
			}

			this.notifyChanged();
			return;
		}

		// The request data stored under addbuddyApply is read by position: 0 a Long, 1 an Integer,
		// 3 the URI, 5 a Boolean and 6 the name.
		Object[] params = (Object[]) attributes.get("addbuddyApply");
		byte defaultGroup = -1;
		boolean blocked = false;

		if (x == 1) {
			int index = seat.selectedIndex;
			System.out.println(index);

			int flag;
			// Entry 0 answers with code 1 plus the chosen group when that choice is on; entry 1
			// answers 0; entry 2 answers 0 and also blocks.
			if (0 == index) {
				flag = 1;
				ChoiceGroup category;
				if ((category = (ChoiceGroup) this.contentPanel.children[3]).enabled) {
					defaultGroup = MainScreen.resolveChoiceValue(category);
				}
			} else if (1 == index) {
				flag = 0;
			} else {
				flag = 0;
				blocked = true;
			}

			ClientConfig.getInstance().sendHandleContactRequest(
					((Long) params[0]).longValue(),
					((Integer) params[1]).intValue(), (String) params[3],
					(byte) flag, defaultGroup, ((Boolean) params[5]).booleanValue());

			Log.log("阻止对方？" + blocked, this, (byte) 3);

			// 如果需要将对方添加到黑名单：
			if (blocked) {
				// Blocking builds a Contact from the stored URI and name and hands it to
				// updateContactNames.
				Contact cc = new Contact((String) params[3],
						(String) params[6], "", (byte) 2, 1);

				Vector vList = new Vector();
				vList.addElement(cc);
				ClientConfig.getInstance().updateContactNames(vList);
			}
		} else {
			// Cancelling answers with code 2 and group -1.
			ClientConfig.getInstance().sendHandleContactRequest(
					((Long) params[0]).longValue(),
					((Integer) params[1]).intValue(), (String) params[3],
					(byte) 2, (byte) -1, ((Boolean) params[5]).booleanValue());
		}

		attributes.remove("addbuddyApply");

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	/**
	 * Validates a group name against the reserved labels and the existing
	 * groups.
	 *
	 * @param groupName the name to validate
	 * @return true if valid
	 * @throws Exception if name is invalid
	 */
	private static boolean validateGroupName(String groupName) throws Exception {
		// Names equal to any statusLabels entry are refused first, then names equal to an existing
		// item's display name; the method returns true or throws, never false.
		for (int i = 0; i < ChatUiConfig.statusLabels.length; i++) {
			if (groupName.equals(ChatUiConfig.statusLabels[i])) {
				throw new Exception(groupName
						+ PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SXTZMBNSY"));
			}
		}

		ContactTree cs;
		if ((cs = ContactTree.getInstance()) != null) {
			// The duplicate check runs only when ContactTree exists.
			Contact[] c = cs.items;
			for (int i = 0; i < c.length; i++) {
				if (groupName.equals(c[i].getDisplayName())) {
					throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_XZMBNHXYZMCF"));
				}
			}
		}

		return true;
	}

	public final void layoutContent() {
		// The panel starts below the 17-pixel header and leaves 19 pixels for the soft-key bar; on
		// a 320-pixel screen it spans y 18 to 298 with height 281.
		this.contentPanel.setBounds(1, 18, MainCanvas.screenWidth - 2,
				MainCanvas.screenHeight - 3 - 17 - 19);
	}

	private static void validateSid(String input) throws Exception {
		try {
			// Refused in order: the user's own URI, empty text, and a trimmed length outside 4 to
			// 9, so "123" gives the SID error.
			if (input.equals(ClientConfig.localUri)) {
				throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BNTJZZ"));
			}

			if (input.trim().length() == 0) {
				throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_PLS_INPUT_SID_OR_PHONE"));
			}

			// Only length is checked; the content of the text is not.
			if (input.trim().length() < 4 || input.trim().length() > 9) {
				throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SID_ERROR"));
			}
		} catch (NumberFormatException e) {
			throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SID_ERROR"));
		}
	}

	private static void validatePhone(String input) throws Exception {
		try {
			// A trimmed length under 11 is refused, with a separate message for empty input; the
			// user's own number is refused next.
			if (input.trim().length() < 11) {
				if (input.trim().length() == 0) {
					throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_PLS_INPUT_SID_OR_PHONE"));
				} else {
					throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SRSJHGSCW"));
				}
			}

			if (input.equals(ClientConfig.mobileNo)) {
				throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BNTJZZ"));
			}

			// The range check runs only for exactly 11 untrimmed characters; longer input passes
			// without it.
			if (input.length() == 11) {
				long number = 0;

				// Without a range table any 11-character number is accepted.
				if (ChatUiConfig.recentIds == null || ChatUiConfig.recentIds.length == 0) {
					return;
				}

				// parseLong throws NumberFormatException for non-digits, which the catch turns
				// into its own message.
				number = Long.parseLong(input);

				// 号码须落在某一对 [起, 止] 号段之内
				for (byte a = 0; a < ChatUiConfig.recentIds.length; a += 2) {
					if (number >= ChatUiConfig.recentIds[a]
							&& number <= ChatUiConfig.recentIds[a + 1]) {
						return;
					}
				}

				throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SRDBSYDDSJHM"));
			}
		} catch (NumberFormatException e) {
			throw new Exception(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_SJHMDGSYW"));
		}
	}

	public void paintBackground(Graphics graphics) {
		// The clip's vertical range is used below to skip the corner image, header and soft-key
		// bar when they lie outside it.
		int y = graphics.getClipY();
		int height = graphics.getClipHeight();

		graphics.setColor(this.textColor);
		graphics.fillRect(this.x, this.y, this.width, this.height);

		// A failed load is printed and leaves the field null, so the next paint tries again.
		if (topBarImage == null) {
			try {
				topBarImage = new SpriteSheet("bmcc");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 绘制右下角图标
		if (topBarImage != null) {
			int barHeight = TabBarView.barHeight;
			// barHeight is added and subtracted, so the image top is screen height minus frame
			// height minus 30; a 320-pixel screen with a 20-pixel frame gives 270, drawn 10 pixels
			// in from the right edge.
			int top = MainCanvas.screenHeight - barHeight - topBarImage.frameHeight - 30 + barHeight;
			if (top + topBarImage.frameHeight >= y && top <= y + height) {
				topBarImage.draw(graphics, topBarImage.frameIndex, MainCanvas.screenWidth - topBarImage.frameWidth - 10, top);
			}
		}

		// The header is filled and redrawn only when the clip reaches the top 17 pixels.
		if (17 >= y && 0 <= y + height) {

			graphics.setColor(129, 176, 182);
			graphics.fillRect(0, 0, MainCanvas.screenWidth, 17);

			if (this.screenTitle != null) {
				graphics.setFont(ChatUiConfig.smallFont);
				graphics.setColor(0);
				// The text is centred horizontally with anchor 17, which in MIDP Graphics is TOP |
				// HCENTER, and its top is set to (16 - font height) / 2, so a 12-pixel font starts
				// at 2.
				MainCanvas.drawText(graphics, this.screenTitle,
						MainCanvas.screenWidth / 2, (16 - graphics.getFont().getHeight()) / 2,
						17);
			}

			// 绘制时间
			if (this.screenType == 4 || this.screenType == 5) {
				ClockWidget.getInstance().paint(graphics);
			}
		}

		// 绘制按钮背景
		if (bottomBarImage == null) {
			try {
				bottomBarImage = new SpriteSheet("IXI_COMMAND");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (bottomBarImage != null) {
			// One tile more than fits in each direction covers the remainder; a 240-pixel screen
			// with 50-pixel tiles draws 5 across, 250 pixels in all.
			int hSteps = MainCanvas.screenWidth / bottomBarImage.frameWidth + 1;
			int vSteps = ChatUiConfig.smallFont.getHeight() / bottomBarImage.frameHeight + 1;

			// The bar's top sits one font height plus 2 pixels above the bottom edge.
			int top = MainCanvas.screenHeight - ChatUiConfig.smallFont.getHeight() - 2;

			if (top + bottomBarImage.frameHeight >= y && top <= y + height) {
				for (int hIndex = 0; hIndex < vSteps; hIndex++) {
					for (int wIndex = 0; wIndex < hSteps; wIndex++) {
						bottomBarImage.draw(graphics, 0, 0 + wIndex * bottomBarImage.frameWidth,
								top + hIndex * bottomBarImage.frameHeight);
					}
				}
			}
		} else {
			// Without the tile sheet, the bar is a plain 19-pixel rectangle in a fixed colour.
			graphics.setColor(8687007);
			graphics.fillRect(0, MainCanvas.screenHeight - 19, MainCanvas.screenWidth, 19);
		}

		// Soft keys and scroll arrows are drawn last, on top of the bars.
		paintSoftKeys(graphics);

		paintScrollArrows(graphics);
	}

	/**
	 * Handles answers from dialogs opened by this screen.
	 *
	 * @param y the chosen button
	 * @param x the value the dialog was opened with
	 */
	public final void onItemChosen(int choice, int listenerId) {
		// choice is the button or entry picked in the dialog, and listenerId is the value the
		// opener passed as the dialog's last constructor argument.
		switch (this.screenType) {
		case 3:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
			if (choice == 1) {// 取消登录
				// Cancelling stops all work with stopAll(true), stores an error entry for the next
				// screen, and stops and drops the verify window before state 4 is shown.
				ClientConfig.getInstance().stopAll(true);
				if (attributes == null) {
					attributes = new Hashtable();
				}
				attributes.put("error", "HttpRequestCanceled:408");

				// 取消系统提示。
				ViewManager.getInstance().verifyWindow.running = false;
				ViewManager.getInstance().verifyWindow = null;

				// Outside debugMode, state 4 is entered twice: once before exitRequested is set and
				// once after.
				if (!PrinofenMIDlet.debugMode) {
					ViewManager.state = 4;
					ViewManager.getInstance().showScreen();
				}

				exitRequested = true;

				ViewManager.state = 4;
				ViewManager.getInstance().showScreen();

				return;
			}
			if (choice == 0) {
				restartLogin();
				return;
			}
			break;

		case 4:
			// Only answer 1 to the dialog opened with listener 0 ends the MIDlet; other answers
			// leave the screen.
			if (choice == 1 && listenerId == 0) {
				ViewManager.midlet.notifyDestroyed();
				return;
			}
			break;
		case 5: {
			TabContainer con;
			if ((con = this.contentPanel).style == 2) {
				// Answer 1 to menu item 0 logs out, and answer 1 to item 99 exits.
				if (choice == 1 && listenerId == 0) {
					logout(false);
					return;
				}
				if (choice == 1 && listenerId == 99) {
					logout(true);
					return;
				}
				break;
			}
			if (con.style == 3) {
				this.handleGroupMenu(choice, listenerId);
				return;
			}
			this.handleEmojiChoice(choice, listenerId);
			return;
		}
		// These types replay their own handler with listenerId as the option, and type 20 passes
		// the listener first and the choice second to handleGroupAssign; type 24 acts only on
		// choice 1.
		case 12:
			this.handleGroupOperations(listenerId);
			return;
		case 13:
			this.handleCreateGroup(listenerId);
			return;
		case 14:
			this.handleRenameGroup(listenerId);
			return;
		case 15:
			this.handleContactSearch(listenerId);
			return;
		case 18:
			this.handleSetStatus(listenerId);
			return;
		case 20:
			this.handleGroupAssign(listenerId, choice);
			break;
		case 24:
			if (choice == 1) {
				this.handleFriendMatchingOption(listenerId);
				return;
			}
			return;
		default:
			break;
		}
	}

	public final void handleMessage(RecordBase record) {
	}

	/**
	 * Shows the detail information of a contact returned by the server.
	 */
	public final void onContactReceived(Contact contact) {

		// A contact with useLocalName clear is reported with the not-found text and nothing else
		// is shown.
		if (!contact.useLocalName) {
			ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_404_ERROR"), (byte) 1);
			return;
		}

		String xingbie;
		// sex 1 and 2 pick two texts; any other value shows the unknown text.
		switch (contact.sex) {
		case 1:
			xingbie = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_XIANSHENG");
			break;
		case 2:
			xingbie = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEX_NVSHI");
			break;
		default:
			xingbie = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_UNKNOW");
			break;
		}

		// The birthday comes from avatarUrl; text containing the year string tested here is shown
		// as unknown, and text without a space after its first character is kept as trimmed.
		String birthday = contact.avatarUrl;
		if (birthday != null) {
			if (birthday.indexOf("1900") >= 0) {
				birthday = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_UNKNOW");
			} else {
				birthday = birthday.trim();
				int index = 0;
				if ((index = birthday.indexOf(" ")) > 0) {
					// 月/日/年 转为 年-月-日
					String[] s = StringUtil.split(birthday.substring(0, index), "/");
					// Text such as "MM/DD/YYYY hh:mm" becomes "YYYY-MM-DD"; the date part must
					// hold three slash-separated pieces.
					birthday = s[2] + "-" + s[0] + "-" + s[1];
				}
			}
		}

		String email = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_UNKNOW");
		// A sortOrder value of 0 takes the first non-blank entry in phones. Any other value is used
		// as a 1-based index into phones.
		if (contact.sortOrder == 0) {
			for (int i = 0; i < contact.phones.length; i++) {
				if (contact.phones[i] != null && contact.phones[i].trim().length() > 0) {
					email = contact.phones[i];
					break;
				}
			}
		} else {
			// sortOrder 2 takes phones[1].
			email = contact.phones[contact.sortOrder - 1];
		}

		// Each line joins a label, a colon and a value, with the unknown text for null name,
		// number and birthday and an empty string for a null remark.
		String personalInfo = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FXH")
				+ ": "
				+ StringUtil.getShortName(contact.userId)
				+ "\n"
				+ PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NICHENG")
				+ ": "
				+ contact.getDisplayName() + "\n"
				+ ("姓名" + ": "
						+ (contact.extraText != null
								? contact.extraText
								: PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_UNKNOW")))
				+ "\n"
				+ ("手机号" + ": "
						+ (contact.portrait != null
								? contact.portrait
								: PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_UNKNOW")))
				+ "\n"
				+ ("性别" + ": " + xingbie)
				+ "\n"
				+ ("生日" + ": "
						+ (birthday != null
								? birthday
								: PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_UNKNOW")))
				+ "\n"
				+ ("E-Mail" + ": " + email)
				+ "\n"
				+ (PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XQDY")
						+ ": " + (contact.remark == null ? "" : contact.remark)) + "\n";

		// The formatted text goes under ContactorInfo, the same key the buddyType 1 case of
		// handleContactAction fills, before state 39 is shown.
		attributes.put("ContactorInfo", personalInfo);

		ViewManager.state = 39;
		ViewManager.getInstance().showScreen();
	}

	private void chooseHideChat(int y) {
		if (y == 1) {
			boolean chosen = false;
			Widget[] fields = this.contentPanel.children;

			// Check items start at child 2, so child i stands for hidden conversation i - 2, e.g.
			// child 3 for hidden entry 1; only the first checked one is restored.
			for (int i = 2; i < fields.length; i++) {
				if (fields[i] != null && ((CheckBoxItem) fields[i]).checked) {
					// 显示该对话页面
					ConversationPanel manager = ConversationPanel.getInstance();
					// The session is added to the visible list before it is removed from the
					// hidden list.
					ChatSession c = (ChatSession) manager.hiddenConversations.elementAt(i - 2);
					ConversationPanel.getInstance().addConversation(c);
					manager.hiddenConversations.removeElement(c);

					chosen = true;
					break;
				}
			}

			if (!chosen) {
				ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CHOOSE_HIDECHAT"),
						(byte) 1);
			}
		}

		ViewManager.state = 11;
		ViewManager.getInstance().showScreen();
	}

	public static void sendSmsInBackground(MainScreen c, Contact ct, String ss) {
		// Static bridge that lets the anonymous sending thread in handleSendSms call the private
		// sendSmsTo on its screen.
		c.sendSmsTo(ct, ss);
	}

}
