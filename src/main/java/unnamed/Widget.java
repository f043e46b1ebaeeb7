/*
 * Base for drawable controls: bounds relative to a parent TabContainer, focus and selection flags,
 * and key handlers that report nothing consumed. Touch follows a protocol where pressAt marks the
 * widget pressed and selected, and releaseAt fires onClick if the touch is still inside. Changes
 * reach the screen through notifyChanged, which asks the parent to repaint this child.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public int x; // x 坐标
    
    public int y; // y 坐标
    
    public int width; // 控件宽度
    
    public int height;// 控件高度
    
    public boolean focused = false;
    
    public TabContainer parent;
    
    /**
     * Reading ChatUiConfig here runs its static setup at the latest when the first widget is
     * created.
     */
    public Font font = ChatUiConfig.smallFont;// 字体
    
    public int textColor = 0xFFFFFF;
    
    public int backColor = 0x000000;
    
    /**
     * Shared across all widgets; pressAt sets it, and releasing does not clear it here.
     */
    public static Widget pressedWidget = null;
    
    public boolean isTouchable()
    {
        return true;
    }
    
    public boolean selected = false;
    
    public void setParent(TabContainer parent)
    {
        this.parent = parent;
    }
    
    public void focus()
    {
        focused = true;
    }
    
    public void unfocus()
    {
        focused = false;
    }
    
    public abstract void paint(Graphics g);
    
    public boolean handleKeyPress(int keyCode)
    {
        return false;
        
    }
    
    public boolean handleKeyRelease(int keyCode)
    {
        return false;
    }
    
    public void notifyChanged()
    {
        if (parent != null)
        {
            parent.repaintChild(this);
        }
    }
    
    public final void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // layout runs before the repaint request, so subclasses have positioned their contents
        // first.
        this.layout();
        notifyChanged();
    }
    
    public int getPreferredHeight()
    {
        return height;
    }
    
    public void layout()
    {
    }
    
    public int getAbsoluteX()
    {
        if (parent == null)
        {
            return x;
        }
        else
        {
            // Horizontal position ignores scrolling; only the vertical offset subtracts the
            // parent's scrollOffset.
            return this.parent.getAbsoluteX() + this.x;
        }
    }
    
    public int getAbsoluteY()
    {
        if (parent == null)
        {
            return y;
        }
        else
        {
            // E.g. a parent at absolute y 40 scrolled by 10 puts a child at y 25 on 55.
            int absParent = parent.getAbsoluteY() - parent.scrollOffset;
            return absParent + this.y;
        }
    }
    
    public boolean isOnScreen()
    {
        // Walks up the parent chain; true only if the top panel is this widget or one of its
        // ancestors.
        for (Widget widget = this; widget != null; widget = widget.parent)
        {
            if (widget == MainCanvas.getTopPanel())
            {
                return true;
            }
        }
        return false;
    }
    
    public final Widget getRoot()
    {
        Widget widget = this;
        while (widget.parent != null)
        {
            widget = widget.parent;
        }
        return widget;
    }
    
    public int getContentHeight()
    {
        return 0;
    }
    
    public boolean tick()
    {
        return false;
    }
    
    public boolean contains(int px, int py)
    {
        // Coordinates are local to the widget, with the far edges excluded: for width 50, x 49
        // hits and x 50 misses.
        return ((px >= 0) && (px < width) && (py >= 0) && (py < height));
    }
    
    public boolean pressAt(int x, int y)
    {
        if (!isTouchable())
        {
            return false;
        }
        if (contains(x, y))
        {
            setSelected(true);
            pressedWidget = this;
            return true;
        }
        return false;
    }
    
    public void releaseAt(int x, int y)
    {
        // Selection is always cleared, but a click fires only when the release is still inside.
        setSelected(false);
        if (this.contains(x, y))
        {
            onClick();
        }
    }
    
    public void updateSelection(int x, int y)
    {
        setSelected(contains(x, y));
    }
    
    public void onClick()
    {
    }
    
    public void setSelected(boolean value)
    {
        if (selected != value)
        {
            selected = value;
            notifyChanged();
        }
    }
}
