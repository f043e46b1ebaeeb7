/*
 * A widget showing an optional icon, either the whole image or one cell picked by iconClip, beside
 * text that is either one line shortened with "..." or wrapped at the width and at newlines.
 * layoutLines fills lineStarts, lineWidths and fittedText, and getPreferredHeight and paint both
 * call it, so setText only has to clear layoutValid. The select key or a click calls activate,
 * which sends code 2 and actionCode to listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLabel extends Widget {
	public String text = null;
	/**
	 * fittedText is the shortened single line; wrapped layouts set it to null.
	 */
	public String fittedText = null;
	public Image icon = null;
	public int iconClip = 0; // packed icon cell: x, y, width, height bytes
	public int actionCode = 0;
	public boolean focusable = true;
	public PointerListener listener = null;
	public boolean busy = false;
	/**
	 * paint centres for 2, right-aligns for 4 and left-aligns for any other value.
	 */
	public byte alignment = 2;
	public int paddingLeft = 2;
	public int paddingRight = 2;
	public int paddingTop = 2;
	public int paddingBottom = 2;
	public int lineSpacing = 2;
	public int iconGap = 2;
	public int backgroundColor = 16764006;
	public int focusedTextColor = 0;
	public boolean singleLine = true;
	public boolean borderEnabled = true;
	public int borderColor = 11770470;
	public boolean layoutValid = false;
	public int layoutWidth = 0;
	/**
	 * lineStarts holds one more entry than there are lines; line i runs from lineStarts[i] to
	 * lineStarts[i + 1].
	 */
	public int[] lineStarts = null;
	public int[] lineWidths = null;

	public TextLabel(Image icon, String text, int actionCode) {
		this.icon = icon;
		this.text = text;
		this.actionCode = actionCode;
	}

	public final void setText(String text) {
		this.text = text;
		this.layoutValid = false;
	}

	public final boolean isTouchable() {
		return this.focusable;
	}

	public final int getPreferredHeight() {
		this.layoutLines();
		int iconHeight = this.icon == null ? 0 : this.getIconHeight();
		// singleLine gives one truncated line; otherwise height is lines times line height, less one
		// spacing, e.g. 3 lines, font 12, spacing 2 gives 40.
		int textHeight = this.singleLine ? this.font.getHeight() : (this.lineStarts.length - 1) * (this.font.getHeight() + this.lineSpacing) - this.lineSpacing;
		// The taller of text and icon wins, plus padding: text 12, icon 16 and padding 2 and 2
		// give 20.
		return textHeight > iconHeight ? textHeight + this.paddingTop + this.paddingBottom : iconHeight + this.paddingTop + this.paddingBottom;
	}

	public boolean handleKeyPress(int keyCode) {
		// While busy every key press goes to activate; otherwise only the select key does.
		return !this.busy && keyCode != ChatUiConfig.selectKeyCode ? false : this.activate();
	}

	public final boolean handleKeyRelease(int keyCode) {
		// Releases are consumed only while busy.
		return this.busy ? true : false;
	}

	public boolean activate() {
		if (this.listener == null) {
			return false;
		}
		this.listener.onPointer(2, this.actionCode);
		return true;
	}

	public final int getIconWidth() {
		// iconClip 0 means the whole image; otherwise bits 8 to 15 hold the cell width and the low
		// byte its height.
		return this.iconClip == 0 ? this.icon.getWidth() : this.iconClip >> 8 & 0xFF;
	}

	public final int getIconHeight() {
		return this.iconClip == 0 ? this.icon.getHeight() : this.iconClip & 0xFF;
	}

	public void paint(Graphics g) {
		int x = this.getAbsoluteX();
		int y = this.getAbsoluteY();
		// This height includes padding and also runs layoutLines, so lineStarts is ready for the
		// loop below.
		int textHeight = this.getPreferredHeight();

		//draw background
		if (this.focused || this.textColor != 0xffffff) {
			g.setColor(this.focused ? this.backgroundColor : this.textColor);
			g.fillRect(x, y, this.width, this.height);
		}
		if (this.focused && this.borderEnabled || this.selected) {
			g.setColor(this.selected ? 0xff6633 : this.borderColor);
			g.drawRect(x, y, this.width - 1, this.height - 1);
		}
		//draw icon
		if (this.icon != null) {
			if (this.iconClip == 0) {
				g.drawImage(this.icon, x + this.paddingLeft, y + (this.height - this.getIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			} else {
				int clipX = g.getClipX();
				int clipY = g.getClipY();
			    int clipWidth = g.getClipWidth();
			    int clipHeight = g.getClipHeight();
			    // CheckBox's checked value 0xD0D0D unpacks to left 0, top 13 and a 13 by 13 cell,
			    // so the image is drawn 13 pixels higher and only its rows 13 to 25 show.
			    int iconLeft = this.iconClip >> 24 & 0xFF;
			    int iconTop = this.iconClip >> 16 & 0xFF;
			    int iconWidth = this.iconClip >> 8 & 0xFF;
			    int iconHeight = this.iconClip & 0xFF;
			    g.clipRect(x + this.paddingLeft, y + (this.height - iconHeight) / 2, iconWidth, iconHeight);
			    iconLeft = x + this.paddingLeft - iconLeft;
			    iconTop = y + (this.height - iconHeight) / 2 - iconTop;
			    g.drawImage(this.icon, iconLeft, iconTop, Graphics.LEFT | Graphics.TOP);
			    g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
		//draw text
		int startX = this.icon == null ? this.paddingLeft : this.paddingLeft + this.getIconWidth() + this.iconGap;
		int textWidth = this.width - startX - this.paddingRight;
		// Centres the block: height 30, preferred height 20 and paddingTop 2 put the first line at
		// 7.
		int textY = (this.height - textHeight) / 2 + this.paddingTop;

		g.setFont(this.font);
		g.setColor(this.focused ? this.focusedTextColor : this.backColor);

		for (int i = 0; i < this.lineStarts.length - 1; ++i) {
			int startIndex = this.lineStarts[i];
			int endIndex = this.lineStarts[i + 1];
			// A line that begins at a newline skips that newline; an empty line has none.
			if (startIndex < endIndex && this.text.charAt(startIndex) == '\n') {
				++startIndex;
			}
			int lineX = startX;

			switch (this.alignment) {
				case 2: {
					lineX += (textWidth - this.lineWidths[i]) / 2;
					break;
				}
				case 4: {
					lineX += textWidth - this.lineWidths[i];
				}
			}
			// Line offsets point into fittedText for a single line, else into the raw text.
			MainCanvas.drawText(g, (this.fittedText == null ? this.text : this.fittedText).substring(startIndex, endIndex), x + lineX, y + textY,
				Graphics.LEFT | Graphics.TOP);
			textY += this.font.getHeight() + this.lineSpacing;
		}
	}

	public final void layoutLines() {
		// The text area is the width less both paddings and, with an icon, its width and iconGap.
		int textAreaWidth = this.icon != null ? this.width - this.paddingLeft - this.paddingRight - this.getIconWidth() - this.iconGap
			: this.width - this.paddingLeft - this.paddingRight;
		// Lays out again when layoutValid is false or this text area width differs from
		// layoutWidth.
		if (!this.layoutValid || textAreaWidth != this.layoutWidth) {
			if (this.singleLine) {
				this.fittedText = TextLabel.fitText(this.text, this.font, textAreaWidth);
				// Empty text, including the "" fitText returns on null text, lays out no line.
				if (this.fittedText.length() == 0) {
					// With no entries the paint loop runs zero times.
					this.lineStarts = new int[0];
				} else {
					this.lineStarts = new int[] {0, this.fittedText.length()};
					this.lineWidths = new int[] {this.font.stringWidth(this.fittedText)};
				}
			} else {
				Object[] result = TextLabel.wrapLines(this.text, 0, this.font, textAreaWidth);
				this.lineStarts = (int[]) result[0];
				this.lineWidths = (int[]) result[1];
				this.fittedText = null;
			}
			this.layoutValid = true;
			this.layoutWidth = this.width;
		}
	}

	/**
	 * Splits text into lines that fit the width, breaking at newlines.
	 * @return line start offsets (one more than lines) and line widths
	 */
	public static Object[] wrapLines(String text, int startIndex, Font font, int width) {
		int[] breaks = new int[11];
		int[] currentLineWidths = new int[10];
		int lineCount = 0;
		int textLength = text == null ? 0 : text.length();
		int j = 0;
		int lineWidth = 0;

		breaks[0] = 0;
		// A positive startIndex makes the prefix one whole line, measured without wrapping.
		if (startIndex > 0) {
			breaks[1] = startIndex;
			j = startIndex;
			currentLineWidths[0] = font.substringWidth(text, 0, startIndex);
			lineCount++;
		}

		while (j < textLength) {
			char ch = text.charAt(j);
			// The newline ends the line at j, so the next line starts with it and paint skips it.
			if (ch == '\n') {
				breaks = TextLabel.appendIndex(breaks, lineCount + 1, j);
				currentLineWidths = TextLabel.appendIndex(currentLineWidths, lineCount, lineWidth);
				lineCount++;
				lineWidth = 0;
			} else {
				int charWidth = font.charWidth(text.charAt(j));
				// Checking lineWidth != 0 keeps at least one character per line even when it is
				// wider than width. With width 20 and 8-pixel characters, "abc" breaks before c:
				// starts 0, 2, 3 and widths 16, 8.
				if (lineWidth != 0 && lineWidth + charWidth > width) {
					breaks = TextLabel.appendIndex(breaks, lineCount + 1, j);
					currentLineWidths = TextLabel.appendIndex(currentLineWidths, lineCount, lineWidth);
					lineCount++;
					lineWidth = charWidth;
				} else {
					lineWidth += charWidth;
				}
			}
			j++;
		}

		// A last line with width is closed at the text end; text ending in a newline adds no empty
		// final line.
		if (lineWidth > 0) {
			breaks = TextLabel.appendIndex(breaks, lineCount + 1, textLength);
			currentLineWidths = TextLabel.appendIndex(currentLineWidths, lineCount, lineWidth);
			lineCount++;
		}

		// Trims the grown arrays to the exact counts.
		int[] startIndices = new int[lineCount + 1];
		int[] lineWidths = new int[lineCount];
		System.arraycopy(breaks, 0, startIndices, 0, lineCount + 1);
		System.arraycopy(currentLineWidths, 0, lineWidths, 0, lineCount);
		return new Object[] {startIndices, lineWidths};
	}

	// stores value at index, growing the array when needed
	public static int[] appendIndex(int[] array, int index, int value) {
		if (index >= array.length) {
			// Grows to index + 10 so sequential writes copy rarely.
			int[] newArr = new int[index + 10];
			System.arraycopy(array, 0, newArr, 0, array.length);
			newArr[index] = value;
			return newArr;
		} else {
			array[index] = value;
			return array;
		}
	}

	// shortens the string with "..." when it is wider than maxWidth
	public static String fitText(String text, Font font, int maxWidth) {
		if (text == null) {
			return "";
		} else {
			int strLen = font.stringWidth(text);
			if (strLen > maxWidth) {
				// Takes characters until the budget left after "..." is used up, then drops the
				// last one taken so the result fits; no budget leaves only "...".
				int room = maxWidth - font.stringWidth("...");
				int i;
				for (i = 0; room > 0; i++) {
					room -= font.charWidth(text.charAt(i));
				}

				// Width 50, "..." 12 pixels and 10-pixel characters: room 38 ends at i = 4, so
				// three characters plus "..." make 42 pixels.
				return new StringBuffer().append(text.substring(0, i > 0 ? i - 1 : 0)).append("...").toString();
			} else {
				return text;
			}
		}
	}

	public final void onClick() {
		this.activate();
	}

}
