/*
 * A single-line text field drawn on the canvas; real editing happens in a native TextBox that most
 * key presses or a click open, and OK copies its string back, cut to maxLength. A pending
 * character, marked absent by 65535, sits after the text until commitPending, commitText or tick
 * folds it in. Once setParent registers the field with MainCanvas, tick commits a pending
 * character a second after the last key and blinks the caret every half second.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInput extends Widget implements CommandListener {
	static {
		// multi-tap character table per key; built but not kept
		char[][] keyChars = {{' ', '0', '\uffff'}, {'.', ',', '@', ':', '!', '?', '1', '\uffff'},
			{'a', 'b', 'c', '2', '\uffff'}, {'d', 'e', 'f', '3', '\uffff'}, {'g', 'h', 'i', '4', '\uffff'},
			{'j', 'k', 'l', '5', '\uffff'}, {'m', 'n', 'o', '6', '\uffff'}, {'p', 'q', 'r', 's', '7', '\uffff'},
			{'t', 'u', 'v', '8', '\uffff'}, {'w', 'x', 'y', 'z', '9', '\uffff'},
			{'*', '$', '%', '&', '(', ')', '\uffff'}, {'#', '+', '-', '_', '=', '\uffff'}};
	}

	public String text;

	public byte inputMode;
	public boolean selectable = true;
	public boolean showCursor = true;
	public int borderColor = 8421504;
	public int focusColor = 16764006;
	public int maxLength = 20;
	public boolean password = false;
	public boolean cursorVisible = true;
	public long lastBlinkTime = System.currentTimeMillis();
	public char pendingChar = 65535;
	public long lastKeyTime = System.currentTimeMillis();
	public TextBox textBox = null;

	public TextInput(byte inputMode) {
		this.text = "";
		this.inputMode = inputMode;
	}

	public final boolean isTouchable() {
		return this.selectable;
	}

	public final int getPreferredHeight() {
		// Two pixels above and below the font leave room for the border and the clip inset.
		return this.font.getHeight() + 4;
	}

	public final void setParent(TabContainer parent) {
		super.setParent(parent);
		// register with the canvas once attached to a parent
		if (parent != null) {
			// Registered as a canvas task so tick is polled for caret blink and
			// pending-character commit.
			MainCanvas.addTask(this);
		}
	}

	/**
	 * Appends any pending character, normalizes and trims the text and stores it.
	 * @return the resulting text
	 */
	public final String commitText() {
	    // For "ab" with pending 'c' the text becomes "abc" before normalize and trim.
	    String text = this.pendingChar != 65535 ? new StringBuffer().append(this.text).append(this.pendingChar).toString() : this.text;
	    this.text = StringUtil.trim(StringUtil.normalize(text));
	    return this.text;
	}

	public void paint(Graphics g) {
		int x = this.getAbsoluteX();
		int y = this.getAbsoluteY();
		if (this.textColor != 16777215) {
			g.setColor(this.textColor);
			g.fillRect(x, y, this.width, this.height);
		}
		if (this.focused) {
			g.setColor(this.focusColor);
			g.fillRect(x + 1, y + 1, this.width - 2, this.height - 2);
		}
		g.setColor(this.selectable ? this.backColor : this.borderColor);
		g.drawRect(x, y, this.width - 1, this.height - 1);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x + 2, y + 1, this.width - 4, this.height - 2);
		String text = this.text;
		if (this.password) {
			StringBuffer sb = new StringBuffer(this.text.length());
			for (int i = 0; i < this.text.length(); i++) {
				sb.append('*');
			}
			text = sb.toString();
		}
		int cursorX = this.font.stringWidth(text);
		int startX = x + 2;
		// shift left so the end of the text and the caret stay visible
		if (cursorX > this.width - 4 - 11) {
			startX = x + this.width - 2 - 11 - cursorX;
		}
		int textY = y + this.height / 2 - this.font.getHeight() / 2;
		MainCanvas.drawText(g, text, startX, textY, Graphics.LEFT | Graphics.TOP);
		//draw caret
		if (this.showCursor && this.focused && this.cursorVisible) {
			g.fillRect(startX + cursorX + 1, textY, 10, this.font.getHeight());
			// When the caret is drawn, a pending character follows in white over it.
			g.setColor(0xffffff);
		}
		if (this.pendingChar != 65535) {
			g.drawChar(this.pendingChar, startX + cursorX + 1, textY, Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public boolean handleKeyPress(int keyCode) {
		if (super.handleKeyPress(keyCode)) {
			return true;
		}
		// The four navigation keys return false so the caller handles them; every other key is
		// consumed, the clear key deleting and the rest opening the TextBox.
		if (keyCode != ChatUiConfig.upKeyCode && keyCode != ChatUiConfig.downKeyCode
			&& keyCode != ChatUiConfig.leftSoftKey && keyCode != ChatUiConfig.rightSoftKey) {
			if (keyCode == ChatUiConfig.clearKeyCode) {
				this.backspace(true);
			} else {
				this.openTextBox();
			}
			return true;
		}
		return false;
	}

	public boolean handleKeyRelease(int keyCode) {
		if (super.handleKeyRelease(keyCode)) {
			return true;
		}
		if (keyCode != ChatUiConfig.upKeyCode && keyCode != ChatUiConfig.downKeyCode && keyCode != ChatUiConfig.leftSoftKey
			&& keyCode != ChatUiConfig.rightSoftKey) {
			return true;
		}
		return false;
	}

	public final void openTextBox() {
		if (this.textBox == null) {
			// Folding in the pending character first makes the TextBox start with the full text;
			// the null check stops a second TextBox from opening.
			this.commitPending(false);
			if (this.inputMode == ChatUiConfig.modePhoneNumber) {
				this.textBox = new TextBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_PLEASE_INPUT"), this.text, this.maxLength,
					TextField.PHONENUMBER);
			} else if (this.inputMode == ChatUiConfig.modeEmail) {
				this.textBox = new TextBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_PLEASE_INPUT"), this.text, this.maxLength,
					TextField.EMAILADDR);
			} else {
				this.textBox = new TextBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_PLEASE_INPUT"), this.text, this.maxLength,
					TextField.ANY);
			}
			this.textBox.addCommand(new Command(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"), Command.OK, 1));
			this.textBox.addCommand(new Command(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL"), Command.CANCEL, 2));
			this.textBox.setCommandListener(this);
			// The canvas gives way to the TextBox until commandAction switches back.
			MainCanvas.display.setCurrent(this.textBox);
		}
	}

	public void commandAction(Command cmd, Displayable displayable) {
		if (displayable != this.textBox) {
			return;
		}
		if (cmd.getCommandType() == Command.OK) {
			this.text = this.textBox.getString();
			if (this.text.length() > this.maxLength) {
				this.text = this.text.substring(0, this.maxLength);
			}
		}
		// OK and Cancel both clear textBox so a later key can open a new one; Cancel keeps the old
		// text.
		this.textBox = null;
		MainCanvas.display.setCurrent(MainCanvas.instance);
	}

	/**
	 * Deletes the pending character if any, otherwise the last text character; repaint chooses
	 * whether to notify.
	 */
	public final void backspace(boolean repaint) {
		// With "ab" and pending 'c', one call leaves "ab" and a second leaves "a"; empty text with
		// nothing pending returns without notifying.
		if (this.pendingChar != 65535) {
			this.pendingChar = 65535;
			if (!repaint) {
				return;
			}
		} else {
			if (this.text.length() <= 0) {
				return;
			}
			this.text = this.text.substring(0, this.text.length() - 1);
			if (!repaint) {
				return;
			}
		}
		this.notifyChanged();
	}

	public final void commitPending(boolean repaint) {
		if (this.pendingChar != 65535) {
			this.text = new StringBuffer().append(this.text).append(this.pendingChar).toString();
			this.pendingChar = 65535;
			if (repaint) {
				this.notifyChanged();
			}
		}
	}

	// commits a pending character after a second and blinks the caret
	public boolean tick() {
		// A detached or off-screen field does nothing and returns false; otherwise tick returns
		// true.
		if (this.parent == null) {
			return false;
		}
		if (!this.isOnScreen()) {
			return false;
		}
		boolean changed = false;
		// lastKeyTime is measured against 1000 ms and lastBlinkTime against 500 ms; both changes
		// share one notifyChanged.
		if (this.pendingChar != 65535 && System.currentTimeMillis() - this.lastKeyTime > 1000L) {
			this.commitPending(false);
			changed = true;
		}
		if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
			this.cursorVisible = !this.cursorVisible;
			this.lastBlinkTime = System.currentTimeMillis();
			changed = true;
		}
		if (changed) {
			this.notifyChanged();
		}
		return true;
	}

	public final void onClick() {
		this.openTextBox();
	}
}
