package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import javax.microedition.lcdui.Graphics;

public final class InputField extends TextInput {
	
	/**
	 * Keeps up to five distinct committed messages, oldest at index 0; only the first historySize
	 * slots hold values.
	 */
	private String[] history = new String[5];
	private int historySize = 0;
	/**
	 * Equal to historySize when no entry is selected; Down moves it toward 0, so the newest entry
	 * comes first.
	 */
	private int historyIndex;
	
	public InputField() {
		super(ChatUiConfig.modeTriple);
		try {
			ClientConfig.getInstance();
			// A setting that does not parse as a number falls back to a 400-character limit.
			this.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte) 4));
		}
		catch (NumberFormatException localNumberFormatException) {
			localNumberFormatException.printStackTrace();
			this.maxLength = 400;
		}
		this.historyIndex = this.historySize;
	}
	
	/**
	 * Returns true when the key was consumed; Up, Left, Right and the soft keys are passed on so
	 * the parent can move focus or run menus.
	 */
	public final boolean handleKeyPress(int paramInt) {
		if (this.showCursor) {
			if ((paramInt == ChatUiConfig.upKeyCode) || (paramInt == ChatUiConfig.leftKeyCode) || (paramInt == ChatUiConfig.rightKeyCode)
					|| (paramInt == ChatUiConfig.leftSoftKey) || (paramInt == ChatUiConfig.rightSoftKey)) {
				return false;
			}
			if (paramInt == ChatUiConfig.clearKeyCode) {
				backspace(true);
			}
			else if (paramInt == ChatUiConfig.downKeyCode) {
				// Walks from newest to oldest; stepping below 0 clears the text and wraps back to
				// the "no selection" position.
				this.historyIndex -= 1;
				if (this.historyIndex < 0) {
					this.text = "";
					this.historyIndex = this.historySize;
				}
				else {
					// History entries longer than the current maxLength are cut, for example a
					// 500-character entry with maxLength 400 keeps its first 400 characters.
					this.text = (this.history[this.historyIndex].length() > this.maxLength
							? this.history[this.historyIndex].substring(0, this.maxLength) : this.history[this.historyIndex]);
				}
				notifyChanged();
			}
			else if (paramInt == ChatUiConfig.selectKeyCode) {
				return commit();
			}
			else {
				// Any other key while the cursor is shown opens the full text box for editing.
				openTextBox();
			}
			return true;
		}
		return false;
	}
	
	public final void paint(Graphics g) {
		int i = getAbsoluteX();
		int j = getAbsoluteY();
		// A background of white (0xFFFFFF) is not painted, so the parent's background shows
		// through.
		if (this.backColor != 16777215) {
			g.setColor(this.backColor);
			g.fillRect(i, j, this.width, this.height);
		}
		if (this.focused) {
			g.setColor(this.focusColor);
			g.fillRect(i + 1, j + 1, this.width - 2, this.height - 2);
		}
		g.setColor(this.selectable ? this.borderColor : this.textColor);
		g.drawRect(i, j, this.width - 1, this.height - 1);
		int m = g.getClipX();
		int n = g.getClipY();
		int i1 = g.getClipWidth();
		int i2 = g.getClipHeight();
		// The clip is narrowed to the inner box so long text cannot draw over the border; the
		// saved clip is restored at the end.
		g.clipRect(i + 2, j + 1, this.width - 4, this.height - 2);
		String str = this.text;
		if (this.password) {
			StringBuffer localStringBuffer = new StringBuffer(this.text.length());
			for (int i3 = 0; i3 < this.text.length(); i3++) {
				localStringBuffer.append('*');
			}
			str = localStringBuffer.toString();
		}
		int k = this.font.stringWidth(str);
		int l = i + 2;
		// 文字过长时右对齐，给光标留出位置
		if (k > this.width - 4 - 11) {
			// When text would not fit beside the cursor, it is shifted left so its end stays
			// visible. With width 100 and text width 120, x becomes i minus 33.
			l = i + this.width - 2 - 2 - 9 - k;
		}
		int textY = j + this.height / 2 - this.font.getHeight() / 2;
		ConversationPanel panel;
		// When the current conversation is of kind 4 the text is not drawn and the cursor sits at
		// the left edge.
		if (((panel = ConversationPanel.getInstance()) != null) && (panel.getCurrent().mode == 4)) {
			k = 0;
		}
		else {
			MainCanvas.drawText(g, str, l, textY, 20);
		}
		if (this.showCursor && this.focused && this.cursorVisible) {
			g.fillRect(l + k + 1, textY, 10, this.font.getHeight());
			g.setColor(16777215);
		}
		if (this.pendingChar != '\uffff') {
			g.drawChar(this.pendingChar, l + k + 1, textY, 20);
		}
		g.setClip(m, n, i1, i2);
	}
	
	public final boolean commit() {
		// Trims first; empty or whitespace-only input sends nothing but still reports the key as
		// handled.
		if ((this.text != null) && ((this.text = StringUtil.trim(this.text)).length() != 0)) {
			TabContainer panel;
			if (((panel = this.parent) instanceof ConversationPanel)) {
				try {
					addHistory(this.text);
					ConversationPanel conversationPanel;
					TextLayout localTextBox = (TextLayout) (conversationPanel = (ConversationPanel) panel).children[0];
					ChatSession localConversation;
					(localConversation = conversationPanel.getCurrent()).addMessage(ClientConfig.localUri, this.text, true);
					// The order matters: a TEL: address always goes by the telephone path, even
					// when the session is closed.
					if ((localConversation.uri != null) && (localConversation.uri.toUpperCase().startsWith("TEL:"))) {
						ClientConfig.getInstance().sendGroupMessage(localConversation.uri, this.text);
					}
					else if (localConversation.closed) {
						ClientConfig.getInstance().sendMessageToBuddy(localConversation.uri, this.text);
					}
					else if (!localConversation.closed) {
						if (localConversation.status == 1) {
							ClientConfig.getInstance().resendMessage(localConversation.id, this.text);
						}
						else {
							localConversation.rebuildSession(this.text);
						}
					}
					localTextBox.updateScroll(localConversation, true);
				}
				catch (Exception localException) {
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
	
	public final boolean handleKeyRelease(int paramInt) {
		// The release is consumed unless the base class declines it and the key is Up, Down or a
		// soft key.
		return super.handleKeyRelease(paramInt) ? true : (paramInt == ChatUiConfig.upKeyCode) || (paramInt == ChatUiConfig.downKeyCode) || (paramInt == ChatUiConfig.leftSoftKey)
				|| (paramInt == ChatUiConfig.rightSoftKey) ? false : true;
	}
	
	/**
	 * Turns on autoSwitch of the current conversation panel while this field has focus; assumes
	 * that panel exists.
	 */
	public final void focus() {
		ConversationPanel.getInstance().autoSwitch = true;
		this.focused = true;
	}
	
	public final void unfocus() {
		ConversationPanel.getInstance().autoSwitch = false;
		this.focused = false;
	}
	
	/**
	 * Called on each tick while the field is on screen; it commits a pending multi-tap character
	 * after 1 second idle and toggles the cursor every 500 ms, repainting only if either changed.
	 */
	public final boolean isScrollable() {
		if (this.parent == null) {
			return false;
		}
		if (!isOnScreen()) {
			return true;
		}
		boolean bool = false;
		if ((this.pendingChar != '\uffff') && (System.currentTimeMillis() - this.lastKeyTime > 1000L)) {
			commitPending(false);
			bool = true;
		}
		if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
			this.cursorVisible = (!this.cursorVisible);
			this.lastBlinkTime = System.currentTimeMillis();
			bool = true;
		}
		if (bool) {
			notifyChanged();
		}
		return true;
	}
	
	public final boolean isOnScreen() {
		MainTabScreen mainTab;
		// On screen only when the main tab screen is on top and its active tab has style 4.
		return ((mainTab = MainTabScreen.getInstance()) == MainCanvas.getTopPanel()) && (mainTab.parent2.style == 4);
	}
	
	// 最多保留5条不重复的记录，满时丢弃最早的一条
	private void addHistory(String paramString) {
		// Resets browsing so the next Down starts again from the newest entry, even when the text
		// is a duplicate; a new entry resets it again once the size has grown.
		this.historyIndex = this.historySize;
		for (int i = 0; i < this.historySize; i++) {
			if (this.history[i].equals(paramString)) {
				return;
			}
		}
		if (this.historySize < this.history.length) {
			this.history[this.historySize] = paramString;
			this.historySize += 1;
			this.historyIndex = this.historySize;
		}
		else {
			// When full, all entries shift down one place, dropping index 0, and the new text goes
			// last.
			String[] arrayOfString = new String[this.history.length];
			System.arraycopy(this.history, 1, arrayOfString, 0, this.history.length - 1);
			arrayOfString[(this.history.length - 1)] = paramString;
			this.history = arrayOfString;
		}
	}
	
}
