/*
 * Singleton tab that holds the open chat sessions: up to seven sit in conversations, and a session
 * added beyond that goes to hiddenConversations, with an alert for modes 1 and 2. currentIndex
 * points into conversations and current caches the session there; list changes null current, and
 * getCurrent reloads it from the index. The first session installs the panel on MainTabScreen
 * through setTab, and clearing or emptying the list switches back to tabs[1] and nulls tabs[2].
 * children[1] is an InputField that is cleared before every list change and refilled by
 * refreshInput from the current session's text, enabled flag and mode.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Vector;

public final class ConversationPanel extends TabContainer
{
    /**
     * Created lazily with capacity 7 on the first add; isFull and addConversation both treat 7
     * entries as the limit.
     */
    public Vector conversations;
    
    /**
     * Sessions added while conversations already held 7; created on the first overflow and trimmed
     * only by clear and removeIvrSessions.
     */
    public Vector hiddenConversations;
    
    /**
     * Index of the shown session in conversations, or -1 after clear or once the list empties.
     */
    public int currentIndex;
    
    /**
     * When true, a session added while MainTabScreen is on a tab above 1 is appended without
     * switching to it, unless its mode is 4.
     */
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
     * Returns the lazily created singleton.
     */
    public static ConversationPanel getInstance() {
        if (ConversationPanel.instance == null) {
            ConversationPanel.instance = new ConversationPanel();
        }
        return ConversationPanel.instance;
    }

    /**
     * Caches and returns the session at currentIndex when none is current and the index is in
     * range.
     */
    public final ChatSession getCurrent() {
        if (this.current == null && this.conversations != null && this.conversations.size() > 0 && this.currentIndex < this.conversations.size() && this.currentIndex >= 0) {
            this.current = (ChatSession)this.conversations.elementAt(this.currentIndex);
            this.title = this.current.getTitle();
        }
        return this.current;
    }
    
    /**
     * Linear search by uri over the visible sessions only; hidden sessions are not searched, and
     * null is returned when nothing matches or the list was never created.
     */
    public static ChatSession findConversation(final String uri) {
        final Vector conversations = getInstance().conversations;
        for (int i = 0; conversations != null && i < conversations.size(); ++i) {
            final ChatSession session = (ChatSession)conversations.elementAt(i);
            if (session.uri != null && session.uri.equals(uri)) {
                return session;
            }
        }
        return null;
    }
    
    public final void addConversation(final ChatSession current) {
        // The shared input is emptied first so no typed text carries over to whichever session
        // ends up current.
        this.clearInput();
        if (this.conversations != null && this.conversations.size() != 0) {
            // With 7 visible sessions the new one is parked in hiddenConversations; modes other
            // than 1 and 2 are parked without an alert, and the method returns before any repaint
            // or input refresh.
            if (this.conversations.size() >= 7) {
                if (this.hiddenConversations == null) {
                    this.hiddenConversations = new Vector(2);
                }
                String alert;
                if (current.mode == 1) {
                    final Contact contact = ContactTree.getInstance().getContact(current.uri);
                    // The alert uses the contact's display name when the uri is in the contact
                    // tree, otherwise a short form of the uri.
                    if (contact != null) {
                        alert = new StringBuffer().append(contact.getDisplayName()).append(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_CHAT_ALERT")).toString();
                    }
                    else {
                        alert = new StringBuffer().append(StringUtil.getShortName(current.uri)).append(PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_CHAT_ALERT")).toString();
                    }
                    ViewManager.showAlert(alert, (byte)1);
                }
                else if (current.mode == 2) {
                    alert = PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_HIDE_MULTI_CHAT_ALERT");
                    ViewManager.showAlert(alert, (byte)1);
                }
                this.hiddenConversations.addElement(current);
                return;
            }
            this.conversations.addElement(current);
            // Focus moves to the new session when the user is on tab 1 or lower, when autoSwitch
            // is off, or for mode 4; e.g. with autoSwitch on and currentTab 3, a mode-1 session is
            // appended but current and the title stay as they were.
            if (MainTabScreen.getInstance().currentTab <= 1 || !this.autoSwitch || current.mode == 4) {
                this.currentIndex = this.conversations.size() - 1;
                this.title = current.getTitle();
                this.current = current;
                current.dirty = false;
                final MainTabScreen screen = MainTabScreen.getInstance();
                screen.currentTab = 2;
                screen.attach(this);
                screen.handleSwitch(this.style);
            }
        }
        else {
            // Reached when the list is missing or empty: the panel is installed through setTab and
            // tab 2 becomes current; current is not set here, so when it is null refreshInput
            // loads it from currentIndex through getCurrent.
            if (this.conversations == null) {
                this.conversations = new Vector(7);
            }
            this.conversations.addElement(current);
            this.currentIndex = this.conversations.size() - 1;
            this.title = current.getTitle();
            final MainTabScreen screen = MainTabScreen.getInstance();
            screen.setTab(this, false);
            screen.currentTab = 2;
            current.dirty = false;
            screen.notifyChanged();
            this.refreshInput();
            return;
        }
        MainTabScreen.getInstance().notifyChanged();
        this.refreshInput();
    }
    
    /**
     * Both lists are emptied; each list that exists repeats the same reset, returning the screen
     * to tabs[1] with switch style 3 and nulling tabs[2], so the reset runs even when only hidden
     * sessions existed.
     */
    public final void clear() {
        this.clearInput();
        if (this.conversations != null) {
            this.conversations.removeAllElements();
            this.current = null;
            this.currentIndex = -1;
            final MainTabScreen screen = MainTabScreen.getInstance();
            screen.currentTab = 1;
            screen.attach(screen.tabs[1]);
            screen.handleSwitch((byte) 3);
            screen.tabs[2] = null;
            screen.notifyChanged();
        }
        if (this.hiddenConversations != null) {
            this.hiddenConversations.removeAllElements();
            this.current = null;
            this.currentIndex = -1;
            final MainTabScreen screen = MainTabScreen.getInstance();
            screen.currentTab = 1;
            screen.attach(screen.tabs[1]);
            screen.handleSwitch((byte) 3);
            screen.tabs[2] = null;
            screen.notifyChanged();
        }
    }
    
    /**
     * Matches on uri, so chatSession.uri must be non-null; only the first visible match is removed
     * and hidden sessions are untouched.
     */
    public final void removeConversation(final ChatSession chatSession) {
        this.clearInput();
        for (int i = 0; this.conversations != null && i < this.conversations.size(); ++i) {
            final ChatSession session = (ChatSession)this.conversations.elementAt(i);
            if (chatSession.uri.equals(session.uri)) {
                this.conversations.removeElementAt(i);
                this.current = null;
                // Keeps currentIndex in range after removal; it reaches -1 when the list
                // empties, and the tab then falls back to tab 1.
                if (this.currentIndex > this.conversations.size() - 1) {
                    this.currentIndex = this.conversations.size() - 1;
                }
                if (this.conversations.size() == 0) {
                    final MainTabScreen screen = MainTabScreen.getInstance();
                    screen.currentTab = 1;
                    screen.attach(screen.tabs[1]);
                    screen.handleSwitch((byte) 3);
                    screen.tabs[2] = null;
                }
                else {
                    // With sessions left, current is reloaded from the clamped index, e.g.
                    // removing the last of 3 sessions while index 2 is shown moves currentIndex to
                    // 1, and the chat menu and input are rebuilt for that session.
                    this.getCurrent();
                    MainTabScreen.getInstance().setChatMenu();
                    this.refreshInput();
                }
                MainTabScreen.getInstance().notifyChanged();
                break;
            }
        }
    }

    /**
     * Drops the first visible session with mode 4, since the loop breaks after one removal,
     * applying the same index clamping and tab fallback as removeConversation, then scans
     * hiddenConversations removing mode-4 entries it meets.
     */
    public final void removeIvrSessions() {
        this.clearInput();
        int index = 0;
        while (this.conversations != null && index < this.conversations.size()) {
            final ChatSession session = (ChatSession)this.conversations.elementAt(index);
            if (session.mode == 4) {
                this.conversations.removeElementAt(index);
                this.current = null;
                if (this.currentIndex > this.conversations.size() - 1) {
                    this.currentIndex = this.conversations.size() - 1;
                }
                if (this.conversations.size() == 0) {
                    final MainTabScreen screen = MainTabScreen.getInstance();
                    screen.currentTab = 1;
                    screen.attach(screen.tabs[1]);
                    screen.handleSwitch((byte) 3);
                    screen.tabs[2] = null;
                    screen.notifyChanged();
                }
                else {
                    this.getCurrent();
                    MainTabScreen.getInstance().setChatMenu();
                    this.refreshInput();
                }
                MainTabScreen.getInstance().notifyChanged();
                break;
            }
            ++index;
        }
        for (int i = 0; this.hiddenConversations != null && i < this.hiddenConversations.size(); ++i) {
            final ChatSession session = (ChatSession)this.hiddenConversations.elementAt(i);
            if (session.mode == 4) {
                this.hiddenConversations.removeElementAt(i);
            }
        }
    }

    /**
     * The input row is pinned to the bottom at its preferred height and children[0] fills the rest
     * less a 5-pixel gap; e.g. height 200 with an input of 30 puts the input at y 170 and gives
     * children[0] a height of 165.
     */
    public final void layoutVertically() {
        final Widget input = this.children[1];
        final int inputHeight = input.getPreferredHeight();
        input.setBounds(0, this.height - inputHeight, this.width, inputHeight);
        this.children[0].setBounds(0, 0, this.width, this.height - inputHeight - 5);
    }
    
    /**
     * The selected child gets the key first; otherwise up selects child 0 and down child 1, and
     * both report the key handled even when nothing could be selected.
     */
    public final boolean handleKeyPress(final int keyCode) {
        if (this.selectedIndex != -1 && this.children[this.selectedIndex].handleKeyPress(keyCode)) {
            return true;
        }
        if (keyCode == ChatUiConfig.upKeyCode) {
            this.selectFirstChild();
            return true;
        }
        if (keyCode == ChatUiConfig.downKeyCode) {
            this.selectSecondChild();
            return true;
        }
        return false;
    }
    
    /**
     * Applies the same routing as handleKeyPress to key releases.
     */
    public final boolean handleKeyRelease(final int keyCode) {
        if (this.selectedIndex != -1 && this.children[this.selectedIndex].handleKeyRelease(keyCode)) {
            return true;
        }
        if (keyCode == ChatUiConfig.upKeyCode) {
            this.selectFirstChild();
            return true;
        }
        if (keyCode == ChatUiConfig.downKeyCode) {
            this.selectSecondChild();
            return true;
        }
        return false;
    }
    
    private void selectFirstChild() {
        if (this.childCount == 0) {
            return;
        }
        this.select(0, true);
    }
    
    private void selectSecondChild() {
        if (this.childCount == 0) {
            return;
        }
        if (this.childCount > 1) {
            this.select(1, true);
        }
    }
    
    /**
     * Syncs children[1] with the current session; a session must exist at currentIndex, since
     * current is dereferenced right after getCurrent.
     */
    public final void refreshInput() {
        final InputField inputField;
        if ((inputField = (InputField)this.children[1]) != null) {
            if (this.current == null) {
                this.getCurrent();
            }
            ((TextInput)inputField).text = this.current.text;
            if (this.current.enabled) {
                inputField.showCursor = true;
                inputField.selectable = true;
                final ChatSession current = this.current;
                // The length limit is set only for mode 1; other modes keep the previous
                // maxLength. A contact not in the tree or with presence tier 0 uses config
                // parameter 5 (fallback 180), otherwise parameter 4 (fallback 400).
                if (current.mode == 1) {
                    final Contact contact;
                    if ((contact = ContactTree.getInstance().getContact(current.uri)) == null || contact.getPresenceTier() == 0) {
                        try {
                            ClientConfig.getInstance();
                            // A missing or non-numeric config value makes parseInt throw
                            // NumberFormatException, which selects the fixed fallback.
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
    
    private void clearInput() {
        final InputField inputField;
        if ((inputField = (InputField)this.children[1]) != null) {
            ((TextInput)inputField).text = "";
            inputField.selectable = true;
            inputField.showCursor = true;
        }
    }
    
    /**
     * Returns 1 once 7 visible sessions exist, the point at which addConversation starts hiding
     * new ones, otherwise 0.
     */
    public static int isFull() {
        return (getInstance().conversations == null || getInstance().conversations.size() < 7) ? 0 : 1;
    }
}
