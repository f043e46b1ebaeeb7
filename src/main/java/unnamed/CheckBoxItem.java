/*
 * A text label that shows a shared check image and a checked flag, grouped radio-style by groupId:
 * when an item that has a parent becomes checked, every sibling in the same group is unchecked.
 * setChecked is the one place state changes; it updates siblings, calls checkListener, picks the
 * iconClip for the new state and requests a repaint. activate only ever checks the item.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends TextLabel
{
    public boolean checked;
    
    public int groupId;
    
    public PointerListener checkListener;
    
    public boolean active = true;
    
    public CheckBoxItem(final String text, final boolean checked, final int groupId) {
        super(null, text, 0);
        this.checked = false;
        this.alignment = 1;
        this.groupId = groupId;
        // The image is loaded once into a static shared by all check boxes; if loading fails the
        // error is swallowed and icon stays null.
        if (ChatUiConfig.checkImage == null) {
            try {
                ChatUiConfig.checkImage = Image.createImage("/check.png");
            }
            catch (Throwable t) {}
        }
        this.icon = ChatUiConfig.checkImage;
        // checked is pre-inverted so setChecked(checked) always runs its update path, which sets
        // iconClip and fires the listener.
        this.checked = !checked;
        this.setChecked(checked);
    }
    
    public final void setActive(final boolean active) {
        // Only a real change swaps backColor and requests a repaint.
        if (this.active != active) {
            if (this.active = active) {
                this.backColor = 0;
            }
            else {
                this.backColor = 8421504;
            }
            this.notifyChanged();
        }
    }
    
    public final void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            if (this.checked && this.parent != null) {
                // only one checked item per group among the siblings
                for (int i = 0; i < this.parent.childCount; ++i) {
                    final Widget widget = this.parent.children[i];
                    // A sibling counts as a check box when getContentHeight returns
                    // ChatUiConfig.defaultMode, the value this class returns, and is cast on that
                    // basis. The nested setChecked(false) fires that sibling's listener but cannot
                    // recurse, since the sibling loop runs only when checking.
                    if (widget != this && widget.getContentHeight() == ChatUiConfig.defaultMode) {
                        final CheckBoxItem checkBoxItem = (CheckBoxItem)widget;
                        if (checkBoxItem.groupId == this.groupId) {
                            checkBoxItem.setChecked(false);
                        }
                    }
                }
            }
            // The listener runs before iconClip and the repaint request are updated.
            this.fireListener();
            if (this.checked) {
                this.iconClip = 2559245;
            }
            else {
                this.iconClip = 1707277;
            }
            this.notifyChanged();
        }
    }
    
    public final boolean handleKeyPress(final int keyCode) {
        // Keys are reported as consumed only while busy is set.
        return this.busy;
    }
    
    public final boolean activate() {
        this.setChecked(true);
        return true;
    }
    
    public final int getContentHeight() {
        return ChatUiConfig.defaultMode;
    }
    
    private void fireListener() {
        if (this.checkListener != null) {
            this.checkListener.onPointer(4, 0);
        }
    }
}
