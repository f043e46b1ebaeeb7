package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drop-down choice field of the forms: a box showing the selected label. Activating it opens a
 * PopupMenu with all labels under the box; picking a row comes back through select, which tells
 * the listener with event code 3.
 */
public final class ChoiceGroup extends Widget {

    public String[] labels;

    public int selectedIndex;

    public boolean enabled = true;

    public PointerListener listener;

    public int borderColor = 8421504;

    public int focusColor = 16764006;

    public ChoiceGroup(final String[] labels, final int selectedIndex) {
        this.labels = labels;
        this.selectedIndex = selectedIndex;
    }

    public final boolean isTouchable() {
        return this.enabled;
    }

    public final int getPreferredHeight() {
        return font.getHeight() + 4;
    }

    /**
     * Box with the selected label and a down arrow at the right; a disabled field is drawn grey.
     */
    public final void paint(final Graphics g) {
        final int x0 = this.getAbsoluteX();
        final int y0 = this.getAbsoluteY();
        // Focus fill takes precedence over the textColor fill. A textColor of 16777215 means no
        // background is filled at all.
        if (this.focused) {
            g.setColor(this.focusColor);
            g.fillRect(x0, y0, this.width, this.height);
        }
        else if (this.textColor != 16777215) {
            g.setColor(this.textColor);
            g.fillRect(x0, y0, this.width, this.height);
        }
        // A disabled field draws its outline and arrow in borderColor instead of backColor. When
        // selected, the outline colour is overridden.
        final int color = this.enabled ? this.backColor : this.borderColor;
        g.setColor(this.selected ? 0xff6633 : color);
        g.drawRect(x0, y0, this.width - 1, this.height - 1);
        // arrow box at the right end, as wide as the field is high
        final int arrowX = x0 + this.width - this.height;
        g.setColor(color);
        g.drawLine(arrowX, y0, arrowX, y0 + this.height - 1);
        // The arrow is centred in the arrow box. For example, height 20 gives mid = arrowX + 10
        // and a triangle 7 wide and 4 high, starting 2 pixels above the middle.
        final int mid = arrowX + this.height / 2;
        final int arrowY = y0 + this.height / 2 - 2;
        g.fillTriangle(mid - 3, arrowY, mid + 4, arrowY, mid, arrowY + 4);
        // An out-of-range selectedIndex, such as -1, draws an empty box instead of throwing.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.labels.length) {
            // The caller's clip is saved and restored so the label cannot spill into the arrow
            // box, and later painting keeps the old clip.
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipWidth = g.getClipWidth();
            final int clipHeight = g.getClipHeight();
            g.clipRect(x0 + 2, y0 + 1, this.width - this.height - 3, this.height - 2);
            g.setFont(this.font);
            MainCanvas.drawText(g, TextLabel.fitText(this.labels[this.selectedIndex], this.font, this.width - this.height - 4),
                    x0 + 2, y0 + (this.height - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final boolean handleKeyPress(final int key) {
        if (key == ChatUiConfig.selectKeyCode) {
            return this.activate();
        }
        return false;
    }

    /**
     * Opens the drop-down list as the overlay; a disabled field does not open.
     */
    public final boolean activate() {
        if (!this.enabled) {
            return false;
        }
        MainCanvas.setOverlayPanel(new PopupMenu(this));
        return true;
    }

    /**
     * Called by the drop-down list with the chosen row.
     */
    public final void select(final int index) {
        // The index is stored unchecked, and paint skips the label for an out-of-range value.
        this.selectedIndex = index;
        this.notifyChanged();
        if (this.listener != null) {
            this.listener.onPointer(3, index);
        }
    }

    public final void onClick() {
        this.activate();
    }
}
