/*
 * Shows a list of labels as a pop-up overlay and turns the picked row into either an owner action
 * or a ChoiceGroup selection. Each constructor fills a TabContainer with TextLabel rows, lays them
 * out and sizes the popup through resizeHeight, which caps it at three fifths of the screen. A tap
 * reaches onPointer, and fireSelected does the same for the current selection; both clear the
 * overlay before dispatching, and both subtract 1000 for choice groups. The 10-pixel strips at top
 * and bottom act as scroll buttons: pressAt and updateSelection light them, and releaseAt sends an
 * up or down key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupMenu extends FilledRect implements PointerListener
{
    public SoftKeyScreen owner;
    public ChoiceGroup choiceGroup = null;
    private final int maxHeight = MainCanvas.screenHeight * 3 / 5;
    /**
     * The largest height that holds whole rows plus 22 pixels for the two strips and the border.
     * With maxHeight 192 and lineHeight 20, that is (170 / 20) * 20 + 22 = 182.
     */
    private final int fullHeight = (maxHeight - 20 - 2) / ChatUiConfig.lineHeight * ChatUiConfig.lineHeight + 20
            + 2;

    /**
     * Which scroll strip the pointer is on, for highlighting; at most one is set.
     */
    private boolean scrollUpHot = false;
    private boolean scrollDownHot = false;

    /**
     * Soft-key menu, as wide as the widest label plus 6. It lists every owner label except the
     * last, and its bottom sits 19 pixels above the bottom of the screen.
     */
    public PopupMenu(SoftKeyScreen owner)
    {
        this.owner = owner;

        this.textColor = 0x5C82B7;

        int maxItemWidth = 0;
        for (int i = 0; i < this.owner.labels.length; i++)
        {
            int w = ChatUiConfig.smallFont.stringWidth(this.owner.labels[i]) + 6;
            maxItemWidth = w > maxItemWidth ? w : maxItemWidth;
        }

        this.width = maxItemWidth;

        super.setBounds(0, 0, this.width, this.height);

        attach(new TabContainer());
        this.contentPanel.setBounds(1, 11, this.width - 2, this.height - 2);
        this.contentPanel.textColor -= 1;
        for (int i = 0; i < this.owner.labels.length - 1; i++)
        {
            TextLabel label = new TextLabel(null, this.owner.labels[i], this.owner.actionCodes[i]);
            label.width = this.contentPanel.width;
            this.contentPanel.addChild(label, false);
            label.listener = this;
            label.alignment = 1;
        }
        this.contentPanel.layoutVertically();
        this.contentPanel.select(0, false);

        // Height is computed only after the labels exist, since resizeHeight sets contentPanel's
        // height.
        resizeHeight();

        this.y = MainCanvas.screenHeight - 19 - this.height;
    }

    /**
     * Menu built from parallel items and actions arrays, 115 pixels wide and centred on the screen
     * once its height is known.
     */
    public PopupMenu(SoftKeyScreen owner, String[] items, int[] actions)
    {
        this.owner = owner;

        this.textColor = 0x5C82B7;

        super.setBounds(1, 1, 115, 10);

        attach(new TabContainer());
        this.contentPanel.setBounds(1, 11, this.width - 2, this.height - 2 - 10);
        this.contentPanel.textColor -= 1;
        for (int i = 0; i < items.length; i++)
        {
            TextLabel label = new TextLabel(null, items[i], actions[i]);
            label.width = this.contentPanel.width;
            this.contentPanel.addChild(label, false);
            label.listener = this;
        }

        this.contentPanel.layoutVertically();
        this.contentPanel.select(0, false);
        resizeHeight();

        this.x = (MainCanvas.screenWidth - this.width) / 2;
        this.y = (MainCanvas.screenHeight - this.height) / 2;
    }

    /**
     * Drop-down for a choice group. It starts one pixel above the group's bottom edge, its rows
     * carry action codes 1000 + index, and the current selection is preselected when in range,
     * else row 0.
     */
    public PopupMenu(ChoiceGroup choiceGroup)
    {
        this.textColor = 0;

        this.owner = (SoftKeyScreen) choiceGroup.getRoot();
        this.choiceGroup = choiceGroup;

        super.setBounds(choiceGroup.getAbsoluteX(), choiceGroup.getAbsoluteY() + choiceGroup.height - 1,
                choiceGroup.width, 50);

        attach(new TabContainer());
        this.contentPanel.setBounds(1, 11, this.width - 2, this.height - 2);
        this.contentPanel.textColor -= 1;

        for (int i = 0; i < choiceGroup.labels.length; i++)
        {
            TextLabel label = new TextLabel(null, choiceGroup.labels[i], 1000 + i);
            label.width = this.contentPanel.width;
            label.alignment = 1;
            label.borderEnabled = false;
            this.contentPanel.addChild(label, false);
            label.listener = this;
        }

        this.contentPanel.layoutVertically();
        this.contentPanel.select(
                choiceGroup.selectedIndex >= 0 && choiceGroup.selectedIndex < choiceGroup.labels.length ? choiceGroup.selectedIndex : 0,
                false);

        int realHeight = getPreferredHeight();
        if (realHeight < this.owner.getBarTop() - 20)
        {
            this.height = realHeight;
            this.contentPanel.height = realHeight - 2;
        }
        else
        {
            this.height = this.owner.getBarTop() - 20;
            this.contentPanel.height = this.height - 2;
        }
        // resizeHeight runs after and overwrites the heights just set, using the item rows and
        // room for the scroll strips.
        resizeHeight();

        // Moves the popup up so that it ends at the owner's bar top; e.g. y 250 with height 62
        // against a bar top of 290 becomes y 228.
        if (this.y + this.height > this.owner.getBarTop())
            this.y = this.owner.getBarTop() - this.height;
    }

    /**
     * Height depends only on the popup's row count: count * lineHeight + 22, or fullHeight once
     * that reaches maxHeight.
     */
    private void resizeHeight()
    {
        // Four rows of 20 pixels give 102, which is under a maxHeight of 192, so the content panel
        // gets 80.
        int realHeight = this.contentPanel.childCount * ChatUiConfig.lineHeight + 20 + 2;
        if (realHeight < this.maxHeight)
        {
            this.height = realHeight;
            this.contentPanel.height = realHeight - 2 - 20;
        }
        else
        {
            this.height = this.fullHeight;
            this.contentPanel.height = this.fullHeight - 2 - 20;
        }
    }

    /**
     * Paints the frame, then only the children not hidden under the strips, then the strips and
     * their arrows on top.
     */
    public final void paint(Graphics g)
    {
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        // Saves the caller's clip so it can be put back at the end.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        paintBackground(g);

        g.clipRect(absX, absY, this.width, this.height);
        int innerClipY = g.getClipY();
        int innerClipHeight = g.getClipHeight();
        for (int i = 0; i < this.childCount; i++)
        {
            int childY = children[i].getAbsoluteY();
            // Skips a child that ends above the top 10 pixels of the clip or starts within its
            // bottom 20 pixels.
            if (childY + children[i].height < innerClipY + 10 || childY > innerClipY
                    + innerClipHeight - 20)
                continue;
            children[i].paint(g);
        }

        int upBackground = 0x8B8F8B;
        int downBackground = 0x8B8F8B;
        int upFocus = 0x6D706D;
        int downFocus = 0x6D706D;

        // The hot strip gets a darker fill and a black arrow.
        if (this.scrollUpHot)
        {
            upBackground = 0x6D706D;
            upFocus = 0x000000;
        }
        else if (this.scrollDownHot)
        {
            downBackground = 0x6D706D;
            downFocus = 0x000000;
        }

        g.setColor(upBackground);
        g.fillRect(this.x, this.y, this.width, 10);
        g.setColor(downBackground);
        g.fillRect(this.x, this.y + this.height - 10, this.width, 10);
        g.setColor(upFocus);
        g.fillTriangle(this.x + this.width / 2, this.y + 1, this.x + this.width / 2 - 3,
                this.y + 5, this.x + this.width / 2 + 3, this.y + 5);
        g.setColor(downFocus);
        g.fillTriangle(this.x + this.width / 2 - 3, this.y + this.height - 10 + 1, this.x
                + this.width / 2 + 3, this.y + this.height - 10 + 1, this.x + this.width / 2,
                this.y + this.height - 10 + 4);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final int getPreferredHeight()
    {
        return contentPanel.getPreferredHeight() + 2;
    }

    /**
     * Scrolling of the rows is forwarded to the owner screen.
     */
    public final void onScroll(TabContainer sender)
    {
        owner.onScroll(sender);
    }

    /**
     * value carries the action code of the tapped label.
     */
    public final void onPointer(int source, int value)
    {
        // Clears the overlay first, then fires the owner's action or selects value - 1000 in the
        // choice group.
        MainCanvas.clearOverlayPanel();
        if (this.choiceGroup == null)
        {
            this.owner.fireAction(value);
        }
        else
        {
            this.choiceGroup.select(value - 1000);
        }
    }

    /**
     * Does nothing, and keeps the popup open, when no row is selected; otherwise it dispatches the
     * selected label's action code the same way onPointer does.
     */
    public final void fireSelected()
    {
        if (this.contentPanel.getSelected() == null)
            return;
        else
            MainCanvas.clearOverlayPanel();

        int action = ((TextLabel) this.contentPanel.getSelected()).actionCode;

        if (this.choiceGroup == null)
            this.owner.fireAction(action);
        else
            this.choiceGroup.select(action - 1000);
    }

    /**
     * Fits the content panel inside the 1-pixel border.
     */
    public final void layout()
    {
        if (this.contentPanel != null)
            this.contentPanel.setBounds(1, 1, this.width - 2, this.height - 2);
    }

    /**
     * Soft keys go to the owner screen; other keys get the default handling.
     */
    public final boolean handleKeyPress(int keyCode)
    {
        if (keyCode == ChatUiConfig.leftSoftKey || keyCode == ChatUiConfig.rightSoftKey)
            return this.owner.handleKeyPress(keyCode);
        else
            return super.handleKeyPress(keyCode);
    }

    public final boolean handleKeyRelease(int keyCode)
    {
        if (keyCode == ChatUiConfig.leftSoftKey || keyCode == ChatUiConfig.rightSoftKey)
            return this.owner.handleKeyRelease(keyCode);
        else
            return super.handleKeyRelease(keyCode);
    }

    /**
     * A press inside the top or bottom 10 pixels lights that strip. The method returns true for
     * any press.
     */
    public final boolean pressAt(int x, int y)
    {
        super.pressAt(x, y);

        this.scrollUpHot = false;
        this.scrollDownHot = false;

        if (y < 10)
            this.scrollUpHot = true;
        else if (y > this.height - 10)
            this.scrollDownHot = true;

        notifyChanged();

        return true;
    }

    /**
     * While the pointer moves, only the strip under it stays lit, and a repaint is requested only
     * when that changes.
     */
    public final void updateSelection(int x, int y)
    {
        super.updateSelection(x, y);

        boolean oldUpHot = this.scrollUpHot;
        boolean oldDownHot = this.scrollDownHot;

        if (y < 10)
        {
            this.scrollUpHot = true;
            this.scrollDownHot = false;
        }
        else if (y > this.height - 10)
        {
            this.scrollUpHot = false;
            this.scrollDownHot = true;
        }
        else
        {
            this.scrollUpHot = false;
            this.scrollDownHot = false;
        }

        if (oldUpHot != this.scrollUpHot || oldDownHot != this.scrollDownHot)
            notifyChanged();
    }

    /**
     * Releasing clears the highlight, and a release over a strip sends the up or down key through
     * handleKeyPress.
     */
    public final void releaseAt(int x, int y)
    {
        super.releaseAt(x, y);

        this.scrollDownHot = false;
        this.scrollUpHot = false;

        if (y < 10)
            handleKeyPress(ChatUiConfig.upKeyCode);
        else if (y > this.height - 10)
            handleKeyPress(ChatUiConfig.downKeyCode);

        notifyChanged();
    }

    /**
     * Hit test in the popup's own coordinates. A point outside clears both highlights and asks for
     * a repaint on each call.
     */
    public final boolean contains(int x, int y)
    {
        boolean result = x >= 0 && x < this.width && y >= 0 && y < this.height;
        if (!result)
        {
            this.scrollDownHot = false;
            this.scrollUpHot = false;
            notifyChanged();
        }
        return result;
    }
}
