/*
 * Runs the tabbed main screen as one shared instance: enterMode builds or reuses it for screen
 * type 4 (an SMS-only layout) or 5 (the full layout) and fills up to three tab slots, a text tab,
 * a contact tree tab and a conversation panel. Each tab carries a style byte (0 and 1 in mode 4, 2
 * and 3 in mode 5, 4 for chat). setTab uses that byte to pick the tab's slot, and handleSwitch
 * uses it to pick the soft-key menu, a labels row paired by index with an action-code row from the
 * static tables. Key presses move between tabs and conversations or fire those action codes, and
 * paint draws the tab bar, a tiled frame and the attached tab. The chat slot is filled only by
 * initChatTab or setTab, and until then the right key on the tree tab does not open a
 * conversation.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainTabScreen extends MainScreen {
    /**
     * One row, read only in mode 4. Its three labels line up with the three codes in
     * menuCommandsTop, so the right soft key, which fires a row's last code, sends 0 there.
     */
    private static final String[][] menuLabelsTop;
    private static final int[][] menuCommandsTop = new int[][]{{1, 2, 0}};
    /**
     * Seven rows, each paired by index with the menuCommands row of the same length: 0 for the
     * main tab, 1 for a tree selection, 2 for chat, 3 for an empty tree or no selection, and 4 to
     * 6 for the rows setChatMenu picks by ivrState. Rows 4 to 6 start with an empty label that is
     * paired with code -1.
     */
    public static final String[][] menuLabels;
	/**
	 * Codes handed to fireAction. handleKeyPress sends a row's last entry on the right soft key,
	 * so that key fires 99 for rows 0 and 1, 4 for row 2 and 0 for row 3.
	 */
	public static final int[][] menuCommands;
    public static final String[][] buddyMenuLabels;
    public static final int[][] menuActionIds = new int[][]{{10, 11, 12, 13, 28, 29, 30, 31}, {14, 15, 16, 17, 18, 28, 30}, {19, 20, 30, 31}, {81, 82}, {21, 22, 28, 30, 31}, {23, 24, 25, 28, 30, 31}, {26, 27, 28, 30, 31}};
    public TabBarView layout;
    public TabContainer[] tabs;
    /**
     * Indexes tabs. Within this class it is set by the create methods, prevTab, nextTab and
     * openConversation, and it keeps its value across enterMode calls because the instance is
     * reused.
     */
    public int currentTab;	// 当前tab 0主窗口 1联系人树 2会话
    /**
     * Created by the first enterMode call and reused afterwards; getInstance returns null until
     * then.
     */
    private static MainTabScreen instance;
    /**
     * x, y, width and height of every tab. For example, with a 176x208 screen and originY +
     * barHeight of 30, this gives x 3, y 32, width 169 and height 208 - 30 - 26 = 152.
     */
    public static int[] tabBounds = new int[]{3, TabBarView.originY + TabBarView.barHeight + 2, MainCanvas.screenWidth - 3 - 4, MainCanvas.screenHeight - (TabBarView.originY + TabBarView.barHeight) - 22 - 4};
    
    /**
     * Frame pieces are loaded on the first paint that has a content panel and are kept for later
     * paints.
     */
    private SpriteSheet topLeftImage;
    private SpriteSheet topRightImage;
    private SpriteSheet leftImage;
    private SpriteSheet rightImage;
    private SpriteSheet bottomImage;   
    
    static {	// 菜单标签
    	// Runs when the class is first loaded and reads PrinofenMIDlet.instance.textResource at
    	// once, so that instance and its text resource must exist before anything touches
    	// MainTabScreen.
    	menuLabelsTop = new String[][]{{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DENGLU"), 
    	    	PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_MAIN"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")}};
        // Row 2's last label depends on the screen. At a width of 128 or less the shorter UI_FS
        // text is used, and on wider screens UI_SEND_MSG.
        menuLabels = new String[][]{{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MYINFO"), 
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MY_PRESENCE"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SYSTEM_CONFIG"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MY_SERVICE"), 
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HELP_MAIN"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGOUT"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DRLT"), 
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DHHY"), 
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XZHY"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HMDGL"), 
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_MATCH_FRIEND"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_GRP_MODE"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_HIDECHAT"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_YHGLZ"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FIND_BUDDY"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_QUIT")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_INPUT_EMOTION"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DHHY"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_INVITE_JOIN_CHAT"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ATTENDER"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CLOSE"), MainCanvas.screenWidth <= 128?PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FS"):PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEND_MSG")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XJYHZ"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_LOGOUT")}, 
                {"", PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_CANCEL_INVITE")},
        		{"", PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_START_NOW")},
        		{"", PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CLOSE")}};
        // Row lengths match menuLabels row for row (7, 10, 6, 2, 2, 2, 2). A label and its code
        // must stay at the same index when either table is edited.
        menuCommands = new int[][]{{2, 1, 6, 3, 4, 0, 99}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 99}, 
        		{1, 5, 2, 3, 0, 4}, {1, 0}, 
        		{-1, 2}, {-1, 4}, {-1, 0}};
        buddyMenuLabels = new String[][]{{PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEND_MSG"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FSDX"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SJYL"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_VIEW_INFO"),PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ADD_REMOVE_BL"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XGBDNC"), 
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_BUDDY"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BUDDY_MANAGE")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_JWHU"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SEND_MSG"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FSDX"), 
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_SJYL"),PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_VIEW_INFO"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ADD_REMOVE_BL"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_BUDDY")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_REMOVE_BLOCK"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_VIEW_INFO"), 
                    PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_BUDDY"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BUDDY_MANAGE")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FSDX")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_RE_INVITE"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_VIEW_INFO"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ADD_REMOVE_BL"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_BUDDY"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BUDDY_MANAGE")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_RE_INVITE"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FSDX"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_VIEW_INFO"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ADD_REMOVE_BL"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_BUDDY"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BUDDY_MANAGE")}, 
                {PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_FSDX"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_VIEW_INFO"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ADD_REMOVE_BL"), PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_DEL_BUDDY"),
        		PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_BUDDY_MANAGE")}};
    }


    /**
     * Returns the shared screen set up for the given type. A repeat call with the current type
     * returns at once and rebuilds nothing. Any other type rebuilds the tab bar, picks the title
     * and menu rows, and refills the tabs through createSmsTabs or createMainTabs. Types other
     * than 4 and 5 only replace the tab bar. Exceptions from tab creation reach the caller after
     * being logged.
     */
    public static MainTabScreen enterMode(byte screenType) throws Exception {
        if (instance != null && instance.screenType == screenType)
            return instance;
        if (instance == null)
            instance = new MainTabScreen(screenType);
        instance.screenType = screenType;
        // A fresh TabBarView is built on every mode change, so the bar reflects the new screenType
        // and the new tab set.
        instance.layout = new TabBarView(instance);
        instance.layout.setParent(instance);
        // Mode 4 is the SMS-only mode. It gets the fixed top menu, and the select key runs
        // action 1 directly instead of opening a popup.
        if (screenType == 4) {
            instance.dialog = null;
            instance.screenTitle = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.PRINOFEN_SMS");
            instance.labels = menuLabelsTop[0];
            instance.actionCodes = menuCommandsTop[0];
            instance.defaultAction = 1;
            instance.createSmsTabs();
        } 
        else if (screenType == 5) {
            instance.dialog = null;
            instance.screenTitle = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.PRINOFEN");
            // currentTab still holds the value from the previous mode here. createMainTabs then
            // moves to tab 1 and calls handleSwitch(3), so setTreeMenu has the final say on the
            // menu.
            if (instance.currentTab == 0) {
                instance.labels = menuLabels[0];
                instance.actionCodes = menuCommands[0];
            } 
            else if (instance.currentTab == 1) {// 树选择
                // With no contact of kind > 0 in the tree, or nothing selected, the two-entry menu
                // is used. Group and contact selections both fall through to the same buddy menu.
                if (!hasGroupMembers() || getSelectedBuddy() == null) {
                    Log.log("没有用户组，默认菜单为新建组", instance, (byte) 4);
                    instance.labels = menuLabels[3];
                    instance.actionCodes = menuCommands[3];
                } 
                else if (getSelectedBuddy().userId == null) {// 选择的是组
                    Log.log("当前选择的是组", instance, (byte) 4);
                    instance.labels = menuLabels[1];
                    instance.actionCodes = menuCommands[1];
                } 
                else {// 选择的是联系人
                    Log.log("当前选择的是联系人", instance, (byte) 4);
                    instance.labels = menuLabels[1];
                    instance.actionCodes = menuCommands[1];
                }
            } 
            else // 会话
                instance.setChatMenu();
            // With -1 the select key opens the menu dialog instead of firing a fixed action.
            instance.defaultAction = -1;
            instance.createMainTabs();
        }
        return instance;
    }
    
    public static MainTabScreen getInstance() {
        return instance;
    }
    
    /**
     * True when ContactTree's groups array holds at least one entry whose kind is above 0. Returns
     * false for a null or empty array, and for an array of kind-0 entries only.
     */
    public static boolean hasGroupMembers() {
        Contact[] normalItems;
		if ((normalItems = ContactTree.getInstance().groups) != null && normalItems.length > 0) {
			for (int i = 0; i < normalItems.length; ++i)
				if (normalItems[i].kind > 0)
					return true;
			return false;
		}
		return false;
    }

    /**
     * Private, so enterMode is the only way to create the screen.
     */
    private MainTabScreen(byte screenType) throws Exception {
        super(screenType, (byte) 11, "", null, null, -1);
        this.listener = this;
        // Three slots: 0 for the text tab, 1 for the tree tab and 2 for chat, matching the style
        // routing in setTab.
        if (this.tabs == null)
            this.tabs = new TabContainer[3];
    }

    /**
     * Fills tab 0 with the SMS-mode notice and builds tab 1 from the contact list stored on the
     * device, then shows tab 1. Logs and rethrows any failure.
     */
    private void createSmsTabs() throws Exception {
        TextLabel label = null;
        try {
            TabContainer treeTab;
            TabContainer mainTab;
            // An existing tab is reused: only its style, title and scroll position are reset, so
            // its bounds and parent stay the same.
            if (this.tabs[0] == null) {
                (mainTab = new TabContainer((byte) 0, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.MAIN_TABNAME"))).setBounds(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3]);
                this.setTab(mainTab, false);
            } 
            else {
                this.tabs[0].style = 0;
                this.tabs[0].title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.MAIN_TABNAME");
                this.tabs[0].scrollOffset = 0;
            }
            // The old children are removed before the notice is added, so repeated mode switches
            // do not stack labels.
            this.tabs[0].removeAllChildren(false);
            (label = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.SMS_MODE_INFO"), 1001)).width = this.tabs[0].width;
            label.singleLine = false;
            label.alignment = 1;
            label.focusable = false;
            this.tabs[0].addChild(label, false);
            this.tabs[0].layoutVertically();
            // The tree tab is built only while its slot is empty. A later entry just restyles and
            // retitles it, so the stored list is not read again and the tab keeps whatever it
            // showed before.
            if (this.tabs[1] == null) {
                String[] contactIds = null;
                Hashtable contactMap = null;
                Contact[] contacts = null;
                boolean[][] visibility = null;
                String listVersion = null;
                (treeTab = new TabContainer((byte) 1, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TREE_TABNAME"))).setBounds(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3]);
                Object[] storedList;
                // loadStoredList returns null while the "list" store is empty. The tree then shows the
                // no-buddy hint instead.
                if ((storedList = loadStoredList()) != null) {
                    // The casts follow the slot order filled in loadStoredList: ids, contact map,
                    // contacts, membership, version.
                    contactIds = (String[]) storedList[0];
                    contactMap = (Hashtable) storedList[1];
                    contacts = (Contact[]) storedList[2];
                    visibility = (boolean[][]) storedList[3];
                    listVersion = (String) storedList[4];
                }
                if (contactIds == null) {
                    (label = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NO_BUDDY_HINT"), 1002)).width = treeTab.width;
                    label.singleLine = false;
                    label.alignment = 1;
                    label.focusable = false;
                    treeTab.addChild(label, false);
                    treeTab.layoutVertically();
                } 
                else {
                    ContactTree contactTree;
                    (contactTree = ContactTree.init(this)).setBounds(1, 2, treeTab.width - 2, treeTab.height - 4);
                    contactTree.userIds = contactIds;
                    contactTree.contactsById = contactMap;
                    // The same contacts array serves as both groups and items, and the one
                    // visibility array as both membership tables, before buildVisibility and
                    // layout compute the rows.
                    contactTree.groups = contacts;
                    contactTree.items = contacts;
                    contactTree.groupMembership = visibility;
                    contactTree.visibleMembership = visibility;
                    contactTree.listVersion = listVersion;
                    contactTree.buildVisibility();
                    contactTree.layout(-1, 0);
                    treeTab.addChild(contactTree, false);
                    treeTab.select(0, false);
                }
                this.setTab(treeTab, false);
            } 
            else {
                this.tabs[1].style = 1;
                this.tabs[1].title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TREE_TABNAME");
            }
            // In mode 4, handleSwitch ignores the style, so the top menu chosen in enterMode stays
            // in force.
            this.currentTab = 1;
            this.attach(this.tabs[1]);
            this.handleSwitch(this.tabs[1].style);
        } 
        catch (Exception ex) {
            Log.log("创建短信模式窗口出错: " + ex.toString(), this, (byte) 1);
            throw ex;
        }
    }

    /**
     * Builds tab 0 as a profile summary and tab 1 as the live contact tree in the mode-5 styles (2
     * and 3), then shows tab 1. Logs and rethrows any failure.
     */
    private void createMainTabs() throws Exception {
        TextLabel label = null;
        try {
            TabContainer treeTab;
            TabContainer mainTab;
            if (this.tabs[0] == null) {
                (mainTab = new TabContainer((byte) 2, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.MAIN_TABNAME"))).setBounds(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3]);
                this.setTab(mainTab, false);
            } 
            else {
                this.tabs[0].style = 2;
                this.tabs[0].title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.MAIN_TABNAME");
                this.tabs[0].scrollOffset = 0;
            }
            Object myInfo;
            // With a stored profile the text has three lines, such as nickname, online status and
            // signature, each as a label, a full-width colon and its value. Without one it is the
            // single loading prompt.
            String infoText = (myInfo = MainScreen.attributes.get("myInfo")) == null ? PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_LOAD_SELFINFO") : (new StringBuffer(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NICHENG"))).append("：").append(((ProfileInfo) myInfo).nickname).append("\n").append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_ONLINE_STATUS")).append("：").append(UIDataManager.getInstance().getStatusText()).append("\n").append(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_XQDY")).append("：").append(((ProfileInfo) myInfo).sign).toString();
            this.tabs[0].removeAllChildren(false);
            (label = new TextLabel(null, infoText, 1201)).width = this.tabs[0].width;
            label.singleLine = false;
            label.alignment = 1;
            label.focusable = false;
            this.tabs[0].addChild(label, false);
            this.tabs[0].layoutVertically();
            if (this.tabs[1] == null) {
                ContactTree contactTree;
                (treeTab = new TabContainer((byte) 3, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TREE_TABNAME"))).setBounds(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3]);
                // A tree without rows is not added. The tab then shows the no-buddy hint, which
                // setTreeMenu later detects because the tab's first child is not a ContactTree.
                if ((contactTree = ContactTree.init(this)).rows == null) {
                    (label = new TextLabel(null, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_NO_BUDDY_HINT"), 1202)).width = treeTab.width;
                    label.singleLine = false;
                    label.alignment = 1;
                    label.focusable = false;
                    treeTab.addChild(label, false);
                    treeTab.layoutVertically();
                } 
                else {
                    treeTab.addChild(contactTree, false);
                    treeTab.select(0, false);
                }
                this.setTab(treeTab, false);
            } 
            else {
                this.tabs[1].style = 3;
                this.tabs[1].title = PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TREE_TABNAME");
            }
            // Tab 1 has style 3 here, so handleSwitch runs setTreeMenu and replaces whatever menu
            // enterMode picked.
            this.currentTab = 1;
            this.attach(this.tabs[1]);
            this.handleSwitch(this.tabs[1].style);
        } 
        catch (Exception ex) {
            Log.log("创建主窗口出错: " + ex.toString(), this, (byte) 1);
            throw ex;
        }
    }
	
	/**
	 * Puts the conversation panel into slot 2 on the first call only. Later calls return without
	 * touching the slot, even with a different style.
	 */
	public final void initChatTab(byte style) {
    	if (tabs[2] == null) {
    		ConversationPanel chatPanel;
    		(chatPanel = ConversationPanel.getInstance()).setBounds(tabBounds[0], tabBounds[1], 
    				tabBounds[2], tabBounds[3]);
    		tabs[2] = chatPanel;
    		// The TextLayout must stay at child 0 and the InputField at child 1, because prevTab
    		// and nextTab cast children[1] to InputField to read the typed text.
    		if (chatPanel.childCount == 0) {
    			TextLayout noteLabel = new TextLayout();
    			InputField chatMsgView = new InputField();
    			chatPanel.addChild(noteLabel, false);	// 第一个widget
    			chatPanel.addChild(chatMsgView, false);	// 第二个widget
    			chatPanel.layoutVertically();
    		}
    		chatPanel.select(1, false);
    		// Style 4 turns the input off (no cursor, not selectable) and moves the selection to
    		// the text view at child 0.
    		if (style == 4) {
    			((InputField)chatPanel.children[1]).showCursor = false;
    			((InputField)chatPanel.children[1]).selectable = false;
    			chatPanel.select(0, false);
    		}
    	}
    }
    
    /**
     * Paints the background and tab bar, then, when a tab is attached, a rounded frame of tiled
     * sprites around it, and finally the tab itself. Without a content panel only the background
     * and bar are drawn and a message is logged.
     */
    public final void paint(Graphics gr) {// 用户列表状态区域圆角直线绘制
    	// The caller's clip is saved because clipRect only intersects with the current clip. Each
    	// piece restores it, or the next clipRect would shrink toward nothing.
    	int clipX = gr.getClipX();
    	int clipY = gr.getClipY();
    	int clipWidth = gr.getClipWidth();
    	int clipHeight = gr.getClipHeight();
    	
    	this.paintBackground(gr);
        this.layout.paint(gr);
        if (this.contentPanel != null) {
        	// The frame starts 17 pixels below the tab bar height, and the side pieces begin below
        	// the top corners.
        	int top = 17 + TabBarView.barHeight;
        	// 左上圆角
            if (topLeftImage == null) {
                try {
                    topLeftImage = new SpriteSheet("IXI_TOP_LEFT");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        	gr.clipRect(TabBarView.leftImage.frameWidth / 2, top, 34 + TabBarView.leftImage.frameWidth / 2, 
        			topLeftImage.frameHeight);
        	// The tile count is one more than the whole tiles that fit, so the rest is covered and
        	// then cut by the clip. With a frame height of 8, 34 / 8 + 1 = 5 tiles span 40 pixels
        	// over the 34-pixel area.
        	for( int i = 0, count = 34 / topLeftImage.frameHeight + 1; i < count; ++i )
        		topLeftImage.draw ( gr, 0, TabBarView.leftImage.frameWidth / 2 + i * topLeftImage.frameHeight, top );
        	gr.setClip(clipX, clipY, clipWidth, clipHeight);
        	
        	// 右上圆角
            if (topRightImage == null) {
                try {
                    topRightImage = new SpriteSheet("IXI_TOP_RIGHT");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        	gr.clipRect(MainCanvas.screenWidth - TabBarView.leftImage.frameWidth - 34, 
        			top, 34, topRightImage.frameHeight);
        	for( int i = 0, count = 34 / topRightImage.frameHeight + 1; i < count; ++i )
        		topRightImage.draw ( gr, 0, MainCanvas.screenWidth - TabBarView.leftImage.frameWidth - 34 
        				+ i * topRightImage.frameHeight, top );
        	gr.setClip(clipX, clipY, clipWidth, clipHeight);
        	
        	top += topRightImage.frameHeight;
        	
        	// 左侧
            if (leftImage == null) {
                try {
                    leftImage = new SpriteSheet("IXI_LEFT");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        	// The side strips run from below the corners down to 19 pixels above the screen bottom
        	// and are 5 pixels wide.
        	gr.clipRect(0, top, 5, MainCanvas.screenHeight - 19 - top);
        	for( int i = 0, count = (MainCanvas.screenHeight - top - 19) 
        			/ leftImage.frameHeight + 1; i < count; ++i ){
        		leftImage.draw ( gr, 0, 0, top + i * leftImage.frameHeight);
        	}
        	gr.setClip(clipX, clipY, clipWidth, clipHeight);
        	
        	// 右侧
            if (rightImage == null) {
                try {
                    rightImage = new SpriteSheet("IXI_RIGHT");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            gr.clipRect(MainCanvas.screenWidth - rightImage.frameWidth, top, 5, 
            		MainCanvas.screenHeight - 19 - top);
            for( int i = 0, count = (MainCanvas.screenHeight - top - 19) 
            		/ rightImage.frameHeight + 1; i < count; ++i ){
            	rightImage.draw ( gr, 0, MainCanvas.screenWidth - rightImage.frameWidth, 
            			top + i * rightImage.frameHeight );
            }
            gr.setClip(clipX, clipY, clipWidth, clipHeight);

        	// 底部
            if (bottomImage == null) {
                try {
                    bottomImage = new SpriteSheet("IXI_BOTTOM");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        	// The bottom edge is a 3-pixel strip starting 21 pixels above the screen bottom,
        	// spanning the width minus 3 pixels on each side.
        	gr.clipRect(3, MainCanvas.screenHeight - 19 - 2, MainCanvas.screenWidth - 6, 3);
            for( int i = 0, count = (MainCanvas.screenWidth - 6) 
            		/ bottomImage.frameWidth + 1; i < count; ++i ){
            	bottomImage.draw ( gr, 0, 0 + i * bottomImage.frameWidth, MainCanvas.screenHeight - 19 - 2 );
            }
            gr.setClip(clipX, clipY, clipWidth, clipHeight);
            
            gr.clipRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            int clipY2 = gr.getClipY();
            int clipHeight2 = gr.getClipHeight();
            int absoluteY = this.contentPanel.getAbsoluteY();
            // The tab is painted only when its vertical span, measured from its absolute y,
            // overlaps the clip band.
            if (absoluteY + this.contentPanel.height >= clipY2 && absoluteY <= clipY2 + clipHeight2) {
                this.contentPanel.paint(gr);
            }
            gr.setClip(clipX, clipY, clipWidth, clipHeight);
        } 
        else {
            Log.log("容器未初始化", this, (byte) 0);
        }
	}

    /**
     * Gives the inherited handler the first chance, then handles the arrow keys, the two soft keys
     * and select. Returns true for every key it handles and false for any other key.
     */
    public final boolean handleKeyPress(int keyCode) {
        if (super.handleKeyPress(keyCode))
            return true;
        if (keyCode == ChatUiConfig.leftKeyCode) {
            this.prevTab();
            return true;
        } 
        else if (keyCode == ChatUiConfig.rightKeyCode) {
            this.nextTab();
            return true;
        } 
        else if (keyCode == ChatUiConfig.leftSoftKey) {
        	// An open overlay is treated as a PopupMenu and takes the key. Otherwise a two-entry
        	// row fires its first code directly, for example 1 for row 3 or -1 for rows 4 to 6.
        	// Three or more entries open the menu dialog, and a one-entry row does nothing.
        	if(MainCanvas.getOverlayPanel() != null) {
        		((PopupMenu)MainCanvas.getOverlayPanel()).fireSelected();
        	} else if (this.actionCodes.length == 2) {
                this.fireAction(this.actionCodes[0]);
            } 
            else if (this.actionCodes.length > 1) {
                this.showDialog();
            }

            return true;
        } 
        else if (keyCode == ChatUiConfig.rightSoftKey) {
        	if(MainCanvas.getOverlayPanel() != null) {
        		MainCanvas.clearOverlayPanel();
        	} else if (this.actionCodes.length > 0) {
                // The right soft key closes an open overlay. Otherwise it fires the row's last
                // code, for example 0 for menuCommandsTop or 99 for the main-tab row.
                this.fireAction(this.actionCodes[this.actionCodes.length - 1]);
            }

            return true;
        } 
        else if (keyCode == ChatUiConfig.selectKeyCode) {
            // Mode 4 sets defaultAction to 1, so select fires it. Mode 5 sets -1, so select opens
            // the dialog.
            if (this.defaultAction == -1)
                this.showDialog();
            else
                this.fireAction(this.defaultAction);

            return true;
        } 
        else {
            return false;
        }
    }

    /**
     * Moves left. On the chat tab it steps back one conversation, or returns to the tree tab from
     * the first conversation. From tab 0 or 1 it goes to tab 0. It then reattaches the chosen tab
     * and resets the menu for that tab's style.
     */
    private void prevTab() {
        if (this.tabs.length > 1) {
            TabContainer tab;
            if (this.currentTab == 2) {
                ConversationPanel panel;
                ChatSession sess;
                // The typed text is stored back into the session before the index moves, so it is
                // not lost. Sessions with mode 4 are skipped.
                if ((sess = (panel = ConversationPanel.getInstance()).getCurrent()).mode != 4)
					sess.text = ((InputField) panel.children[1]).commitText();	// 替换会话文本
                // current is nulled before getCurrent supplies the new title, the same order used
                // in nextTab and openConversation.
                if (panel.currentIndex > 0) {
                    panel.currentIndex--;
                    panel.current = null;
                    this.tabs[2].title = panel.getCurrent().getTitle();
                    clearPending(panel);
                } 
                else {
                    this.currentTab = 1;
                    if (this.tabs[2] != null) {
                    	ConversationPanel.getInstance();
                    }
                }
				panel.refreshInput();
            } 
            else
                this.currentTab = 0;

            // Shared tail: attach the chosen tab, pick its menu through handleSwitch, then request
            // a relayout.
            tab = this.tabs[this.currentTab];
            this.attach(tab);
            this.handleSwitch(tab.style);
            this.notifyChanged();
        }
    }

    /**
     * Moves right. Tab 0 goes to tab 1. Tab 1 opens the first conversation only when the chat slot
     * exists, and otherwise stays on tab 1. On the chat tab it advances one conversation.
     */
    private void nextTab() {
        if (this.tabs.length > 1) {
            TabContainer tab;
            if (this.currentTab == 1) {
                if (this.tabs[2] != null)
                    openConversation(true);
            } 
            else if (this.currentTab == 2) {
                ConversationPanel panel;
                ChatSession sess;
                if ((sess = (panel = ConversationPanel.getInstance()).getCurrent()).mode != 4)
                	sess.text = ((InputField) panel.children[1]).commitText();
                // At the last conversation nothing changes. For example, with 3 conversations at
                // index 2 the key keeps index 2 and only reattaches the chat tab.
                if (panel.currentIndex != panel.conversations.size() - 1) {
                    panel.currentIndex++;
                    panel.current = null;
                    this.tabs[2].title = panel.getCurrent().getTitle();
                    clearPending(panel);
					panel.refreshInput();
                }
            } 
            else
                this.currentTab = 1;

            tab = this.tabs[this.currentTab];
            this.attach(tab);
            this.handleSwitch(tab.style);
            this.notifyChanged();
        }
    }

    /**
     * Resets the current session's dirty flag once it has been shown.
     */
    private static void clearPending(ConversationPanel panel) {
        if (panel.getCurrent().dirty)
            panel.getCurrent().dirty = false;

    }

    /**
     * Switches to the chat tab, marks it style 4, and selects the first conversation when first is
     * true or the last one otherwise. Within this class it is called only from nextTab with true,
     * after checking that slot 2 is filled.
     */
    private void openConversation(boolean first) {
        this.currentTab = 2;
        ConversationPanel panel = ConversationPanel.getInstance();
        this.tabs[2].style = 4;
        if (first)
            panel.currentIndex = 0;
        else
            panel.currentIndex = panel.conversations.size() - 1;

        panel.current = null;
        this.tabs[2].title = panel.getCurrent().getTitle();
        panel.refreshInput();
        if (this.tabs[2] != null)
        	ConversationPanel.getInstance();

        clearPending(panel);
    }

    /**
     * Only in mode 5: style 2 gets the main row, 3 the tree menu, and 4 the chat menu. Any other
     * style, and every style in mode 4, leaves the menu as it is.
     */
    public final void handleSwitch(byte style) {
        if (this.screenType == 5) {
            switch (style) {
            case 2:
                this.labels = menuLabels[0];
                this.actionCodes = menuCommands[0];
                if (this.dialog != null)
                    this.dialog = null;

                this.defaultAction = -1;
                return;
            case 3:
                this.setTreeMenu();
                return;
            case 4:
                this.setChatMenu();
                return;
            default:
            }
        }
    }

    /**
     * Picks the chat menu for the current conversation and sets select to open the dialog.
     */
    public final void setChatMenu() {
    	ChatSession sess;
        if ((sess = ConversationPanel.getInstance().getCurrent()) != null && sess.mode == 4) {
            // For a session whose mode is 4, ivrState 0 selects row 4, 1 selects row 5, and 2 or 3
            // selects row 6. Any other state leaves labels and actionCodes unchanged.
            switch (sess.ivrState) {
            case 0:
                this.labels = menuLabels[4];
                this.actionCodes = menuCommands[4];
                break;
            case 1:
                this.labels = menuLabels[5];
                this.actionCodes = menuCommands[5];
                break;
            case 2:
            case 3:
                this.labels = menuLabels[6];
                this.actionCodes = menuCommands[6];
                break;
            }
        } 
        else {
            // For other sessions, the full chat menu is shown only while the session is enabled.
            // Otherwise, or with no current session, only the close row is shown.
            if (sess != null && sess.enabled) {
                this.labels = menuLabels[2];
                this.actionCodes = menuCommands[2];
            } 
            else {
                this.labels = menuLabels[6];
                this.actionCodes = menuCommands[6];
            }
        }
        // The dialog is cleared whenever the menu rows may have changed.
        if (this.dialog != null)
            this.dialog = null;

        this.defaultAction = -1;
    }

    /**
     * Picks the tree tab's menu: row 3 with no selected contact, the buddy row when the active tab
     * holds a ContactTree, and the main row when it holds only the hint label.
     */
    public final void setTreeMenu() {
        if (getSelectedBuddy() == null) {
            this.labels = menuLabels[3];
            this.actionCodes = menuCommands[3];
        } 
        else {
            Widget firstChild;
            if ((firstChild = this.getActiveTab().children[0]) instanceof ContactTree) {
                Vector selection;
                // 两个分支使用同一菜单
                if ((selection = ((ContactTree) firstChild).getSelectionList()).size() <= 1 && !(selection.elementAt(0) instanceof String))
                    this.setBuddyMenu();
                else
                    this.setBuddyMenu();
            } 
            else {
                this.labels = menuLabels[0];
                this.actionCodes = menuCommands[0];
            }
        }
        if (this.dialog != null)
            this.dialog = null;

        this.defaultAction = -1;
    }

    public final void setBuddyMenu() {
		this.labels = menuLabels[1];
		this.actionCodes = menuCommands[1];
    }

    /**
     * Stores a tab in the slot matching its style: 0 or 2 into slot 0, 1 or 3 into slot 1, and any
     * other style into slot 2. A slot-2 tab is also attached and given its menu at once.
     * layoutImmediately requests a relayout.
     */
    public final void setTab(TabContainer tab, boolean layoutImmediately) {
        if (tab.style == 0 || tab.style == 2) {
            this.tabs[0] = tab;
        } 
        else if (tab.style == 1 || tab.style == 3) {
            this.tabs[1] = tab;
        } 
        else {
            this.tabs[2] = tab;
            this.attach(tab);
            this.handleSwitch(tab.style);
        }
        if (layoutImmediately)
            this.notifyChanged();

    }

    /**
     * The screen shows one tab at a time: the tab replaces child 0, becomes the only child and is
     * selected, and contentPanel points at it for paint and getActiveTab.
     */
    public final void attach(TabContainer container) {
        this.contentPanel = container;
        this.children[0] = container;
        this.selectedIndex = 0;
        this.childCount = 1;
        container.setParent(this);
    }

    private TabContainer getActiveTab() {
        return this.contentPanel;
    }

    /**
     * Returns null when no ContactTree has been created yet, which setTreeMenu treats as nothing
     * selected.
     */
    public static Contact getSelectedBuddy() {
        return ContactTree.getInstance() != null ? ContactTree.getInstance().getSelectedContact() : null;
    }

    /**
     * Switches to the buddy menu when the selection moves between a group (userId null) and a
     * contact (userId set). For example, group to group, or contact to contact, returns at once.
     */
    public final void onSelectionChanged(Contact contact) {
        Contact selected;
        if ((selected = getSelectedBuddy()) != null) {
            if (selected.userId == null && contact != null && contact.userId == null)
                return;

            if (selected.userId != null && contact != null && contact.userId != null)
                return;
        }

        // No menu change outside mode 5, with nothing selected, or before any menu labels have
        // been set.
        if (this.screenType != 5 || selected == null || this.labels == null)
            return;

        this.labels = menuLabels[1];
        this.actionCodes = menuCommands[1];
        if (this.dialog != null)
            this.dialog = null;

    }

    /**
     * Packs the stored list into five slots in the order createSmsTabs reads them back: ids,
     * contacts, groups, membership, version. Returns null when ClientConfig has no list.
     */
    private static Object[] loadStoredList() {
        RecordNode list = ClientConfig.getInstance().loadList();
        Object[] info = null;
        if (list != null) {
            info = new Object[5];
            info[0] = list.contactIds;
            info[1] = list.contacts;
            info[2] = list.groups;
            info[3] = list.membership;
            info[4] = list.version;
        }
        return info;
    }

    /**
     * Copies the current conversation's title onto the chat tab and requests a relayout, so slot 2
     * must already be filled.
     */
    public final void refreshTitle() {
        this.tabs[2].title = ConversationPanel.getInstance().getCurrent().getTitle();
        this.notifyChanged();
    }
}
