package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Vector;

/**
 * Conversation tab that shows at most 7 sessions. Sessions added past that limit go to
 * hiddenConversations after the user is alerted.
 */
public final class ConversationPanel extends TabContainer
{
    public Vector conversations;
    
    public Vector hiddenConversations;
    
    public int selectedIndex3;
    
    public boolean autoSwitch;
    
    public boolean dirty;
    
    private static ConversationPanel instance;
    
    public ChatSession current;
    
    /**
     * Only one IVR session is handled at a time; this is set while one is being set up or running.
     */
    public boolean ivrActive;
    
    private ConversationPanel() {
        super((byte) 4, "");
        this.autoSwitch = false;
        this.dirty = false;
    }
    
    /**
     * Despite its name, this returns the lazily created singleton.
     */
    public static ConversationPanel scrollToPrevious() {
        if (ConversationPanel.instance == null) {
            ConversationPanel.instance = new ConversationPanel();
        }
        return ConversationPanel.instance;
    }

    /**
     * Despite its name, this caches and returns the session at selectedIndex3 when none is current
     * and the index is in range.
     */
    public final ChatSession scrollToNext() {
        if (this.current == null && this.conversations != null && this.conversations.size() > 0 && this.selectedIndex3 < this.conversations.size() && this.selectedIndex3 >= 0) {
            this.current = (ChatSession)this.conversations.elementAt(this.selectedIndex3);
            this.title = this.current.getTitle();
        }
        return this.current;
    }
    
    public static ChatSession findConversation(final String s) {
        final Vector conversations = scrollToPrevious().conversations;
        for (int i = 0; conversations != null && i < conversations.size(); ++i) {
            final ChatSession session = (ChatSession)conversations.elementAt(i);
            if (session.uri != null && session.uri.equals(s)) {
                return session;
            }
        }
        return null;
    }
    
    public final void addConversation(final ChatSession current) {
        this.clearTitle();
        if (this.conversations != null && this.conversations.size() != 0) {
            // At 7 or more open sessions, the new one is parked rather than shown; kinds 1 and 2
            // get an alert first.
            if (this.conversations.size() >= 7) {
                if (this.hiddenConversations == null) {
                    this.hiddenConversations = new Vector(2);
                }
                String s;
                if (current.mode == 1) {
                    final Contact contact = ContactTree.getInstance().getContact(current.uri);
                    if (contact != null) {
                        s = new StringBuffer().append(contact.getDisplayName()).append(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_CHAT_ALERT")).toString();
                    }
                    else {
                        s = new StringBuffer().append(StringUtil.getShortName(current.uri)).append(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_CHAT_ALERT")).toString();
                    }
                    ViewManager.showAlert(s, (byte)1);
                }
                else if (current.mode == 2) {
                    s = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_MULTI_CHAT_ALERT");
                    ViewManager.showAlert(s, (byte)1);
                }
                this.hiddenConversations.addElement(current);
                return;
            }
            this.conversations.addElement(current);
            // The panel switches to the new session only when on tab 0 or 1, when autoSwitch is
            // off, or when the session is kind 4.
            if (MainTabScreen.getInstance().currentTab <= 1 || !this.autoSwitch || current.mode == 4) {
                this.selectedIndex3 = this.conversations.size() - 1;
                this.title = current.getTitle();
                this.current = current;
                current.dirty = false;
                final MainTabScreen instance = MainTabScreen.getInstance();
                instance.currentTab = 2;
                instance.attach(this);
                instance.handleSwitch(this.style);
            }
        }
        else {
            // The first session creates the list and installs this panel as tab 2.
            if (this.conversations == null) {
                this.conversations = new Vector(7);
            }
            this.conversations.addElement(current);
            this.selectedIndex3 = this.conversations.size() - 1;
            this.title = current.getTitle();
            final MainTabScreen instance2 = MainTabScreen.getInstance();
            instance2.setTab(this, false);
            instance2.currentTab = 2;
            current.dirty = false;
            instance2.notifyChanged();
            this.updateBubbleStyle();
            return;
        }
        MainTabScreen.getInstance().notifyChanged();
        this.updateBubbleStyle();
    }
    
    public final void clear() {
        this.clearTitle();
        if (this.conversations != null) {
            this.conversations.removeAllElements();
            this.current = null;
            this.selectedIndex3 = -1;
            final MainTabScreen instance = MainTabScreen.getInstance();
            instance.currentTab = 1;
            instance.attach(instance.tabs[1]);
            instance.handleSwitch((byte) 3);
            instance.tabs[2] = null;
            instance.notifyChanged();
        }
        if (this.hiddenConversations != null) {
            this.hiddenConversations.removeAllElements();
            this.current = null;
            this.selectedIndex3 = -1;
            final MainTabScreen instance2 = MainTabScreen.getInstance();
            instance2.currentTab = 1;
            instance2.attach(instance2.tabs[1]);
            instance2.handleSwitch((byte) 3);
            instance2.tabs[2] = null;
            instance2.notifyChanged();
        }
    }
    
    public final void removeConversation(final ChatSession chatSession) {
        this.clearTitle();
        for (int i = 0; this.conversations != null && i < this.conversations.size(); ++i) {
            final ChatSession session = (ChatSession)this.conversations.elementAt(i);
            if (chatSession.uri.equals(session.uri)) {
                this.conversations.removeElementAt(i);
                this.current = null;
                // Keeps selectedIndex3 in range after removal; it reaches -1 when the list
                // empties, and the tab then falls back to tab 1.
                if (this.selectedIndex3 > this.conversations.size() - 1) {
                    this.selectedIndex3 = this.conversations.size() - 1;
                }
                if (this.conversations.size() == 0) {
                    final MainTabScreen instance = MainTabScreen.getInstance();
                    instance.currentTab = 1;
                    instance.attach(instance.tabs[1]);
                    instance.handleSwitch((byte) 3);
                    instance.tabs[2] = null;
                }
                else {
                    this.scrollToNext();
                    MainTabScreen.getInstance().tryReserveInviteSlot();
                    this.updateBubbleStyle();
                }
                MainTabScreen.getInstance().notifyChanged();
                break;
            }
        }
    }

    public final void removeHiddenConversations() {
        this.clearTitle();
        int n = 0;
        // Only the first kind 4 session in the visible list is removed, because of the break.
        while (this.conversations != null && n < this.conversations.size()) {
            final ChatSession current = (ChatSession)this.conversations.elementAt(n);
            if (current.mode == 4) {
                this.conversations.removeElementAt(n);
                this.current = null;
                if (this.selectedIndex3 > this.conversations.size() - 1) {
                    this.selectedIndex3 = this.conversations.size() - 1;
                }
                if (this.conversations.size() == 0) {
                    final MainTabScreen instance = MainTabScreen.getInstance();
                    instance.currentTab = 1;
                    instance.attach(instance.tabs[1]);
                    instance.handleSwitch((byte) 3);
                    instance.tabs[2] = null;
                    instance.notifyChanged();
                }
                else {
                    this.scrollToNext();
                    MainTabScreen.getInstance().tryReserveInviteSlot();
                    this.updateBubbleStyle();
                }
                MainTabScreen.getInstance().notifyChanged();
                break;
            }
            ++n;
        }
        // Removing while i still increments skips the element right after each removal.
        for (int i = 0; this.hiddenConversations != null && i < this.hiddenConversations.size(); ++i) {
            final ChatSession current2 = (ChatSession)this.hiddenConversations.elementAt(i);
            if (current2.mode == 4) {
                this.hiddenConversations.removeElementAt(i);
            }
        }
    }

    /**
     * The input child takes its preferred height at the bottom, and the list fills the rest less a
     * 5-pixel margin.
     */
    public final void layoutVertically() {
        int n = 0;
        int n2 = 0;
        final Widget widget;
        n2 = (n = (widget = this.children[1]).getHeight2());
        widget.setBounds(0, this.height - n, this.width, n);
        n = this.height - n2 - 5;
        final Widget widget2;
        (widget2 = this.children[0]).setBounds(0, 0, this.width, n);
    }
    
    public final boolean handleKeyPress(final int n) {
        if (this.selectedIndex != -1 && this.children[this.selectedIndex].handleKeyPress(n)) {
            return true;
        }
        if (n == ChatUiConfig.upKeyCode) {
            this.selectFirstTab();
            return true;
        }
        if (n == ChatUiConfig.downKeyCode) {
            this.selectSecondTab();
            return true;
        }
        return false;
    }
    
    public final boolean handleKeyRelease(final int n) {
        if (this.selectedIndex != -1 && this.children[this.selectedIndex].handleKeyRelease(n)) {
            return true;
        }
        if (n == ChatUiConfig.upKeyCode) {
            this.selectFirstTab();
            return true;
        }
        if (n == ChatUiConfig.downKeyCode) {
            this.selectSecondTab();
            return true;
        }
        return false;
    }
    
    private void selectFirstTab() {
        if (this.childCount == 0) {
            return;
        }
        this.select(0, true);
    }
    
    private void selectSecondTab() {
        if (this.childCount == 0) {
            return;
        }
        if (this.childCount > 1) {
            this.select(1, true);
        }
    }
    
    public final void updateBubbleStyle() {
        final InputField inputField;
        // Sets the input length limit from the client config. Kind 1 contacts that are unknown or
        // at presence tier 0 use parameter 5, falling back to 180; other kind 1 contacts use
        // parameter 4, falling back to 400.
        if ((inputField = (InputField)this.children[1]) != null) {
            if (this.current == null) {
                this.scrollToNext();
            }
            ((TextInput)inputField).text = this.current.text;
            if (this.current.enabled) {
                inputField.showCursor = true;
                inputField.selectable = true;
                final ChatSession current = this.current;
                if (current.mode == 1) {
                    final Contact contact;
                    if ((contact = ContactTree.getInstance().getContact(current.uri)) == null || contact.getPresenceTier() == 0) {
                        try {
                            ClientConfig.getInstance();
                            inputField.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)5));
                        }
                        catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            inputField.maxLength = 180;
                        }
                    }
                    else {
                        try {
                            ClientConfig.getInstance();
                            inputField.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)4));
                        }
                        catch (NumberFormatException ex2) {
                            ex2.printStackTrace();
                            inputField.maxLength = 400;
                        }
                    }
                }
            }
            else {
                inputField.showCursor = false;
                inputField.selectable = false;
            }
        }
    }
    
    private void clearTitle() {
        final InputField inputField;
        if ((inputField = (InputField)this.children[1]) != null) {
            ((TextInput)inputField).text = "";
            inputField.selectable = true;
            inputField.showCursor = true;
        }
    }
    
    /**
     * Returns 1 once 7 sessions are shown, otherwise 0.
     */
    public static int isFull() {
        return (scrollToPrevious().conversations == null || scrollToPrevious().conversations.size() < 7) ? 0 : 1;
    }
}
