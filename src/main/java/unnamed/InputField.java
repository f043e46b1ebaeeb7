/*
 * A single-line chat input that edits text, draws it with a block cursor, sends it on the select
 * key, and keeps a five-entry history browsed with the Down key. handleKeyPress routes keys to
 * backspace, history browsing, commit, or the full text box. commit sends through ClientConfig
 * according to the session kind and then clears the text. tick commits a pending character and
 * blinks the cursor only while the main tab is on screen. focus and unfocus also switch autoSwitch
 * on the ConversationPanel singleton, so that panel must exist.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import javax.microedition.lcdui.Graphics;

public final class InputField extends TextInput {
	
	private String[] history = new String[5];
	private int historySize = 0;
	private int historyIndex;
	
	public InputField() {
		super(ChatUiConfig.modeAny);
		try {
			ClientConfig.getInstance();
			// A missing or non-numeric config value makes parseInt throw NumberFormatException,
			// which falls back to 400.
			this.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte) 4));
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			this.maxLength = 400;
		}
		// An index equal to historySize means no entry is being shown; Down steps back from there.
		this.historyIndex = this.historySize;
	}
	
	public final boolean handleKeyPress(int keyCode) {
		// Keys are handled only while the cursor is shown. The navigation and soft keys return
		// false so they are not consumed here.
		if (this.showCursor) {
			if ((keyCode == ChatUiConfig.upKeyCode) || (keyCode == ChatUiConfig.leftKeyCode) || (keyCode == ChatUiConfig.rightKeyCode)
					|| (keyCode == ChatUiConfig.leftSoftKey) || (keyCode == ChatUiConfig.rightSoftKey)) {
				return false;
			}
			if (keyCode == ChatUiConfig.clearKeyCode) {
				backspace(true);
			}
			else if (keyCode == ChatUiConfig.downKeyCode) {
				// With three entries, Down moves the index 3→2→1→0. The next press reaches -1,
				// which clears the text and resets the index to 3. Entries longer than maxLength
				// are cut to fit.
				this.historyIndex -= 1;
				if (this.historyIndex < 0) {
					this.text = "";
					this.historyIndex = this.historySize;
				}
				else {
					this.text = (this.history[this.historyIndex].length() > this.maxLength
							? this.history[this.historyIndex].substring(0, this.maxLength) : this.history[this.historyIndex]);
				}
				notifyChanged();
			}
			else if (keyCode == ChatUiConfig.selectKeyCode) {
				return commit();
			}
			else {
				openTextBox();
			}
			return true;
		}
		return false;
	}
	
	public final void paint(Graphics g) {
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		// The background is filled unless it is white (0xFFFFFF).
		if (this.backColor != 16777215) {
			g.setColor(this.backColor);
			g.fillRect(x, y, this.width, this.height);
		}
		if (this.focused) {
			g.setColor(this.focusColor);
			g.fillRect(x + 1, y + 1, this.width - 2, this.height - 2);
		}
		g.setColor(this.selectable ? this.borderColor : this.textColor);
		g.drawRect(x, y, this.width - 1, this.height - 1);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip is narrowed to the interior so long text is cut at the border; the saved clip
		// is restored at the end.
		g.clipRect(x + 2, y + 1, this.width - 4, this.height - 2);
		String text = this.text;
		// The text is masked with one '*' per character, so the width below is measured on the
		// masked string.
		if (this.password) {
			StringBuffer sb = new StringBuffer(this.text.length());
			for (int i = 0; i < this.text.length(); i++) {
				sb.append('*');
			}
			text = sb.toString();
		}
		int textWidth = this.font.stringWidth(text);
		int startX = x + 2;
		// 文字过长时右对齐，给光标留出位置
		if (textWidth > this.width - 4 - 11) {
			// When text would not fit beside the cursor, it is shifted left so its end stays
			// visible. With width 100 and text width 120, startX becomes x minus 33.
			startX = x + this.width - 2 - 2 - 9 - textWidth;
		}
		int textY = y + this.height / 2 - this.font.getHeight() / 2;
		ConversationPanel panel;
		// In session mode 4 the text is not drawn and textWidth is zeroed, so the cursor sits at
		// the start.
		if (((panel = ConversationPanel.getInstance()) != null) && (panel.getCurrent().mode == 4)) {
			textWidth = 0;
		}
		else {
			MainCanvas.drawText(g, text, startX, textY, Graphics.LEFT | Graphics.TOP);
		}
		if (this.showCursor && this.focused && this.cursorVisible) {
			// The cursor is a 10-pixel block. After drawing it, the colour is switched to white so
			// a pending character shows on top of the cursor.
			g.fillRect(startX + textWidth + 1, textY, 10, this.font.getHeight());
			g.setColor(16777215);
		}
		if (this.pendingChar != '\uffff') {
			g.drawChar(this.pendingChar, startX + textWidth + 1, textY, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public final boolean commit() {
		// The trimmed text is stored back. Null or blank input sends nothing, and every path
		// returns true.
		if ((this.text != null) && ((this.text = StringUtil.trim(this.text)).length() != 0)) {
			TabContainer panel;
			if (((panel = this.parent) instanceof ConversationPanel)) {
				try {
					// History is recorded before sending, so it keeps the entry even when the send
					// throws.
					addHistory(this.text);
					ConversationPanel conversationPanel;
					TextLayout textLayout = (TextLayout) (conversationPanel = (ConversationPanel) panel).children[0];
					ChatSession session;
					(session = conversationPanel.getCurrent()).addMessage(ClientConfig.localUri, this.text, true);
					// TEL: addresses go out as group messages. A closed session sends to the
					// buddy; an open session with status 1 resends on its id, and otherwise the
					// session is rebuilt with the text.
					if ((session.uri != null) && (session.uri.toUpperCase().startsWith("TEL:"))) {
						ClientConfig.getInstance().sendGroupMessage(session.uri, this.text);
					}
					else if (session.closed) {
						ClientConfig.getInstance().sendMessageToBuddy(session.uri, this.text);
					}
					else if (!session.closed) {
						if (session.status == 1) {
							ClientConfig.getInstance().resendMessage(session.id, this.text);
						}
						else {
							session.rebuildSession(this.text);
						}
					}
					textLayout.updateScroll(session, true);
				}
				catch (Exception e) {
					// 发送失败：提示用户，并保留输入以便重发
					ViewManager.showAlert(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_MSG_TIMEOUT1") + this.text
							+ PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_MSG_TIMEOUT2"), (byte) 1);
					return true;
				}
				this.text = "";
				notifyChanged();
			}
			return true;
		}
		return true;
	}
	
	public final boolean handleKeyRelease(int keyCode) {
		// If the parent class handles the release, the result is true. Otherwise Up, Down and the
		// soft keys return false and every other key returns true.
		return super.handleKeyRelease(keyCode) ? true : (keyCode == ChatUiConfig.upKeyCode) || (keyCode == ChatUiConfig.downKeyCode) || (keyCode == ChatUiConfig.leftSoftKey)
				|| (keyCode == ChatUiConfig.rightSoftKey) ? false : true;
	}
	
	public final void focus() {
		ConversationPanel.getInstance().autoSwitch = true;
		this.focused = true;
	}
	
	public final void unfocus() {
		ConversationPanel.getInstance().autoSwitch = false;
		this.focused = false;
	}
	
	public final boolean tick() {
		// Returns false only when detached. Off screen it returns true without blinking or
		// committing.
		if (this.parent == null) {
			return false;
		}
		if (!isOnScreen()) {
			return true;
		}
		boolean changed = false;
		// A pending character is committed after one second without keys, and the cursor toggles
		// every 500 ms. A repaint is requested only when one of these changed.
		if ((this.pendingChar != '\uffff') && (System.currentTimeMillis() - this.lastKeyTime > 1000L)) {
			commitPending(false);
			changed = true;
		}
		if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
			this.cursorVisible = (!this.cursorVisible);
			this.lastBlinkTime = System.currentTimeMillis();
			changed = true;
		}
		if (changed) {
			notifyChanged();
		}
		return true;
	}
	
	public final boolean isOnScreen() {
		MainTabScreen mainTab;
		// Visible only when the main tab screen is the top panel and its content style is 4.
		return ((mainTab = MainTabScreen.getInstance()) == MainCanvas.getTopPanel()) && (mainTab.contentPanel.style == 4);
	}
	
	// 最多保留5条不重复的记录，满时丢弃最早的一条
	private void addHistory(String entry) {
		// Resets browsing so the next Down starts again from the newest entry, even when the text
		// is a duplicate; a new entry resets it again once the size has grown.
		this.historyIndex = this.historySize;
		// Duplicates are neither added again nor moved to the newest slot.
		for (int i = 0; i < this.historySize; i++) {
			if (this.history[i].equals(entry)) {
				return;
			}
		}
		if (this.historySize < this.history.length) {
			this.history[this.historySize] = entry;
			this.historySize += 1;
			this.historyIndex = this.historySize;
		}
		else {
			// When full, the oldest entry is dropped: history a,b,c,d,e plus f becomes b,c,d,e,f,
			// with the index left at 5.
			String[] shifted = new String[this.history.length];
			System.arraycopy(this.history, 1, shifted, 0, this.history.length - 1);
			shifted[(this.history.length - 1)] = entry;
			this.history = shifted;
		}
	}
	
}
