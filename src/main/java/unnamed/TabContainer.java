/*
 * Vertically scrolling container that keeps child widgets in a growable array, lays them out top
 * to bottom, paints only those inside the clip and routes keys and pointer events to them. Child
 * positions are in content coordinates, and scrollOffset says how far the content is scrolled;
 * scrollTo keeps it within the laid-out height. Up and down keys move selectedIndex between
 * touchable children and scroll by ChatUiConfig.lineHeight when the next one is out of view.
 * Layout must run before scrolling, because the content height is read from the last child's
 * bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TabContainer extends Widget {
    /**
     * Only the first childCount slots hold children; the later slots stay null.
     */
    public Widget[] children;
    public int      childCount = 0;
    /**
     * -1 means nothing is selected; the index is not adjusted when children are removed.
     */
    public int      selectedIndex = -1;
    /**
     * Pixels the content is scrolled up, from 0 to max(0, preferred height minus height).
     */
    public int      scrollOffset = 0;
    /**
     * When true, moving past the last or first touchable child jumps to the other end.
     */
    public boolean  wrapAround = true;
    public String   title   = "NewTab";
    public byte     style;

    public TabContainer(byte style, String title) {
        this(10);
        this.style = style;
        this.title = title;
    }

    public TabContainer() {
        this(10);
    }

    public TabContainer(int capacity) {
        this.children = new Widget[capacity];
    }

    public final void addChild(Widget child, boolean repaint) {
        // A full array grows by five slots, so adding an eleventh child at the default capacity of
        // 10 makes room for 15.
        if(this.childCount == this.children.length) {
            Widget[] grown;
            System.arraycopy(this.children, 0
                    , grown = new Widget[this.childCount + 5], 0
                    , this.childCount);
            this.children = grown;
        }

        this.children[this.childCount++] = child;
        child.setParent(this);
        if(repaint) {
            this.notifyChanged();
        }

    }

    /**
     * Finds the child by identity, shifts the later ones down one slot and clears the freed last
     * slot. A child that is not in the list still has its parent cleared, and the repaint still
     * happens.
     */
    public final void removeChild(Widget child, boolean repaint) {
        int index = 0;

        while(true) {
            if(index < this.childCount) {
                if(this.children[index] != child) {
                    ++index;
                    continue;
                }

                System.arraycopy(this.children, index + 1, this.children, index
                    , this.childCount - index - 1);
                this.children[--this.childCount] = null;
            }

            break;
        }

        child.setParent(null);
        if(repaint) {
            this.notifyChanged();
        }

    }

    /**
     * Detaches each child and clears its slot, but keeps both the array capacity and
     * selectedIndex.
     */
    public final void removeAllChildren(boolean repaint) {
        int index = 0;

        while(true) {
            if(index < this.childCount) {
                this.children[index].setParent(null);
                this.children[index] = null;
                ++index;
                continue;
            }

            this.childCount = 0;
            if(repaint) {
                this.notifyChanged();
            }

            return;
        }
    }

    public final int getAbsoluteX() {
        return this.parent == null?this.x:this.parent.getAbsoluteX() + this.x;
    }

    public final int getAbsoluteY() {
        return this.parent == null?this.y:this.parent.getAbsoluteY() + this.y;
    }

    public final void notifyChanged() {
        // Repaints only this container's screen rectangle, and only while it is on screen.
        if(this.isOnScreen()) {
            MainCanvas.instance.repaint(this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height);
        }

    }

    public final void repaintChild(Widget child) {
        if(this.isOnScreen()) {
            // Tests overlap in content coordinates against the window from scrollOffset to
            // scrollOffset plus height. With scrollOffset 40 and height 100, a child at y 30 of
            // height 15 gives 5 >= 0 and -10 <= 100, so it is repainted.
            if(child.y + child.height - this.scrollOffset >= 0 && child.y - this.scrollOffset <= this.height) {
                MainCanvas.instance.repaint(child.getAbsoluteX(), child.getAbsoluteY(), child.width, child.height);
            }

        }
    }

    public void paint(Graphics g) {
        int index = 0;
        int absX = this.getAbsoluteX();
        int absY = this.getAbsoluteY();
        // The caller's clip is saved here so it can be restored after clipping to this container.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        this.paintBackground(g);
        g.clipRect(absX, absY, this.width, this.height);
        int innerClipY = g.getClipY();
        int innerClipHeight = g.getClipHeight();

        while(true) {
            if(index < this.childCount) {
                int childY = this.children[index].getAbsoluteY();
                // only children that intersect the visible clip are painted
                if(childY + this.children[index].height < innerClipY || childY > innerClipY + innerClipHeight) {
                    ++index;
                    continue;
                }

                this.children[index].paint(g);
                ++index;
                continue;
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
    }

    public void paintBackground(Graphics g) {
        // A textColor of 16777215 skips the fill and leaves whatever is behind this container.
        if(this.textColor != 16777215) {
            g.setColor(this.textColor);
            g.fillRect(this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height);
        }

    }

    public boolean handleKeyPress(int keyCode) {
        // The selected child gets the key first. Up and down only scroll this list if the child
        // does not consume them. A stale index left by a removal counts as no selection.
        if(this.getSelected() != null) {
            if(this.children[this.selectedIndex].handleKeyPress(keyCode)) {
                return true;
            }
        }

        if(keyCode == ChatUiConfig.upKeyCode) {
            this.scrollToPrevious();
            return true;
        }

        if(keyCode == ChatUiConfig.downKeyCode) {
            this.scrollToNext();
            return true;
        }

        // Other keys return false so that the caller can handle them.
        return false;
    }

    /**
     * MainCanvas calls this on key repeat (keyRepeated), not on release, so a held key the child
     * ignores keeps scrolling.
     */
    public boolean handleKeyRelease(int keyCode) {
        if(this.getSelected() != null) {
            if(this.children[this.selectedIndex].handleKeyRelease(keyCode)) {
                return true;
            }
        }

        if(keyCode == ChatUiConfig.upKeyCode) {
            this.scrollToPrevious();
            return true;
        }

        if(keyCode == ChatUiConfig.downKeyCode) {
            this.scrollToNext();
            return true;
        }

        return false;
    }

    public final Widget getSelected() {
        return this.selectedIndex >= 0 && this.selectedIndex < this.childCount?this.children[this.selectedIndex]:null;
    }

    /**
     * Unfocuses the old child only if its index is still in range, then focuses the new one. index
     * must lie in 0 to childCount - 1, because it is dereferenced without a check.
     */
    public void select(int index, boolean repaint) {
        if(index == this.selectedIndex) {
            return;
        } else {
            if(this.selectedIndex >= 0 && this.selectedIndex < this.childCount) {
                this.children[this.selectedIndex].unfocus();
            }

            this.selectedIndex = index;
            this.children[index].focus();
            if(repaint) {
                this.notifyChanged();
            }

        }
    }

    /**
     * Scrolls only as far as needed to show the child: a child above the view gets its top at the
     * view top, and one below it gets its bottom at the view bottom. With scrollOffset 0 and
     * height 100, a child at y 90 of height 30 gives offset 20.
     */
    public final void scrollToChild(int index) {
        Widget child;
        int offset;
        if(index >= 0 && index < this.childCount) {
            child = this.children[index];
            if(child.y < this.scrollOffset) {
                offset = child.y;
            } else {
                if(child.y + child.height <= this.scrollOffset + this.height) {
                    return;
                }

                offset = child.y + child.height - this.height;
            }

            this.scrollTo(offset);
        }

    }

    /**
     * Clamps to the range 0 to max(0, getPreferredHeight() - height), so with a content height of
     * 250 and a height of 100, an offset of 180 becomes 150. onScroll fires only when the value
     * changes.
     */
    public final void scrollTo(int offset) {
        if(offset < 0) {
            offset = 0;
        } else {
            int contentHeight;
            int maxOffset;
            if((contentHeight = this.getPreferredHeight()) > this.height) {
                maxOffset = contentHeight - this.height;
            } else {
                maxOffset = 0;
            }

            if(offset > maxOffset) {
                offset = maxOffset;
            }
        }

        if(offset != this.scrollOffset) {
            this.scrollOffset = offset;
            this.onScroll(this);
        }

    }

    /**
     * Passes the original source up through every ancestor.
     */
    public void onScroll(TabContainer source) {
        if(this.parent != null) {
            this.parent.onScroll(source);
        }

    }

    private void scrollToPrevious() {
        int index;
        if(this.childCount == 0) {
            return;
        } else {
            // Skips children that are not touchable; when selectedIndex is -1 the search ends at
            // once and the wrap branch runs.
            for(index = this.selectedIndex - 1; index >= 0 && !this.children[index].isTouchable(); --index) {
                ;
            }

            if(index < 0) {
                // If no touchable child lies above, wrap only when already at the top; otherwise
                // scroll up one line and keep the selection.
                if(this.scrollOffset <= 0) {
                    if(!this.wrapAround) {
                        return;
                    }

                    // wrap around to the last touchable child
                    for(index = this.childCount - 1; index >= 0 && !this.children[index].isTouchable(); --index) {
                        ;
                    }

                    if(index < 0) {
                        return;
                    }

                    // Aligns the wrapped-to child's bottom with the view bottom; scrollTo clamps
                    // this to 0 for short content.
                    this.scrollTo(this.children[index].y + this.children[index].height - this.height);
                    this.select(index, true);
                    if(this.children[index] instanceof CheckBoxItem) {
                        ((CheckBoxItem)this.children[index]).activate();
                    }

                } else {
                    this.scrollTo(this.scrollOffset - ChatUiConfig.lineHeight);
                    this.notifyChanged();
                }
            } else {
                // Each branch scrolls at most one line. With lineHeight 20, scrollOffset 60 and
                // height 100, a child at y 45 is pulled to the top and selected. A child at y 10
                // of height 120 ends below the middle line at 110, so the view moves to 40 and the
                // child is selected.
                if(this.children[index].y >= this.scrollOffset) {
                    this.select(index, true);
                } else if(this.children[index].y >= this.scrollOffset - ChatUiConfig.lineHeight) {
                    this.scrollTo(this.children[index].y);
                    this.select(index, true);
                } else {
                    if(this.children[index].y + this.children[index].height > this.scrollOffset + this.height / 2) {
                        this.scrollTo(this.scrollOffset - ChatUiConfig.lineHeight);
                        this.select(index, true);
                    } else {
                        this.scrollTo(this.scrollOffset - ChatUiConfig.lineHeight);
                        this.notifyChanged();
                    }
                }

                // activate() runs for a CheckBoxItem target even in the branch that only scrolls
                // without selecting it.
                if(this.children[index] instanceof CheckBoxItem) {
                    ((CheckBoxItem)this.children[index]).activate();
                }

            }
        }
    }

    private void scrollToNext() {
        int contentHeight;
        int index;
        if(this.childCount == 0) {
            return;
        } else {
            for(index = this.selectedIndex + 1; index < this.childCount && !this.children[index].isTouchable(); ++index) {
                ;
            }

            contentHeight = this.getPreferredHeight();
            if(index >= this.childCount) {
                // The view counts as at the bottom once scrollOffset reaches content height minus
                // view height; content shorter than the view is always at the bottom.
                if(this.scrollOffset >= contentHeight - this.height) {
                    if(!this.wrapAround) {
                        return;
                    }

                    // wrap around to the first touchable child
                    for(index = 0; index < this.childCount && !this.children[index].isTouchable(); ++index) {
                        ;
                    }

                    if(index >= this.childCount) {
                        return;
                    }

                    this.scrollTo(this.children[index].y);
                    this.select(index, true);
                    if(this.children[index] instanceof CheckBoxItem) {
                        ((CheckBoxItem)this.children[index]).activate();
                    }

                } else {
                    this.scrollTo(this.scrollOffset + ChatUiConfig.lineHeight);
                    this.notifyChanged();
                }
                return;
            } else if(this.children[index].y + this.children[index].height <= this.scrollOffset + this.height) {
                this.select(index, true);
            } else {
                // A child whose bottom sits at most one line below the view is brought fully in.
                // With scrollOffset 0, height 100 and lineHeight 20, a child at y 90 of height 25
                // ends at 115, so the view moves to 15 and the child is selected.
                if(this.children[index].y + this.children[index].height <= this.scrollOffset + this.height + ChatUiConfig.lineHeight) {
                    this.scrollTo(this.children[index].y + this.children[index].height - this.height);
                    this.select(index, true);
                } else if(this.children[index].y + this.children[index].height < this.scrollOffset + this.height / 2) {
                    this.scrollTo(this.scrollOffset + ChatUiConfig.lineHeight);
                    this.select(index, true);
                } else {
                    this.scrollTo(this.scrollOffset + ChatUiConfig.lineHeight);
                    this.notifyChanged();
                }
            }

            if(this.children[index] instanceof CheckBoxItem) {
                ((CheckBoxItem)this.children[index]).activate();
            }

        }
    }

    /**
     * Stacks children from y 0 at full width with their preferred heights, so the content height
     * is the sum of those heights.
     */
    public void layoutVertically() {
        int index = 0;
        int top = 0;

        while(true) {
            if(index < this.childCount) {
                int childHeight = this.children[index].getPreferredHeight();
                this.children[index].setBounds(0, top, this.width, childHeight);
                top += childHeight;
                ++index;
            } else {
                break;
            }
        }

    }

    /**
     * Like layoutVertically, but puts half the spare height on top when the children are shorter
     * than the view; a height of 200 and a total of 150 place the first child at y 25.
     */
    public final void layoutCentered() {
        int top = 0;
        int padding = 0;
        int totalHeight = 0;

        int index;
        for(index = 0; index < this.childCount; ++index) {
            totalHeight += this.children[index].getPreferredHeight();
        }

        if(this.height > totalHeight) {
            padding = (this.height - totalHeight) / 2;
            top = padding;
        }

        for(index = 0; index < this.childCount; ++index) {
            int childHeight = this.children[index].getPreferredHeight();
            this.children[index].setBounds(0, top, this.width, childHeight);
            top += childHeight;
        }

    }

    /**
     * Reads the last child's bottom edge, which equals the content height only after a layout pass
     * has placed the children in order.
     */
    public int getPreferredHeight() {
        return this.childCount == 0?0:this.children[this.childCount - 1].y + this.children[this.childCount - 1].height;
    }

    public boolean pressAt(int px, int py) {
        // The earlier pressed widget loses its selected look before any new hit test.
        if(this.pressedWidget != null) {
            this.pressedWidget.setSelected(false);
            this.pressedWidget = null;
        }

        if(!this.contains(px, py)) {
            return false;
        } else {
            int index = 0;

            while(true) {
                if(index < this.childCount) {
                    Widget child = this.children[index];
                    // Converts the point into the child's frame by subtracting its position and
                    // adding scrollOffset; the first child in index order that accepts the press
                    // becomes selected.
                    if(child.pressAt(px - child.x, py - child.y + this.scrollOffset)) {
                        this.select(index, true);
                        return true;
                    }

                    ++index;
                    continue;
                }

                break;
            }

            return false;
        }
    }

    public void releaseAt(int px, int py) {
        if(this.pressedWidget == null) {
            return;
        } else {
            // Shifts the point by the on-screen offset between this container and the pressed
            // widget before forwarding it.
            this.pressedWidget.releaseAt(px - this.pressedWidget.getAbsoluteX() + this.getAbsoluteX()
                , py - this.pressedWidget.getAbsoluteY() + this.getAbsoluteY());
        }
    }

    public void updateSelection(int px, int py) {
        if(this.pressedWidget == null) {
            return;
        } else {
            this.pressedWidget.updateSelection(px - this.pressedWidget.getAbsoluteX() + this.getAbsoluteX()
                , py - this.pressedWidget.getAbsoluteY() + this.getAbsoluteY());
        }
    }
}
