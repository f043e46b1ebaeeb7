/*
 * Non-touchable widget that fills its box with textColor unless that color is 0xffffff. It then
 * draws a one-pixel line in backColor across its vertical middle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 分隔栏。
 *
 *
 */
public final class SeparatorPanel extends Widget {

	/**
	 * 构造分栏。
	 */
	public SeparatorPanel() {
	}
	
	/**
	 * 此面板不接受触屏。
	 * @return 永远返回 false。
	 */
	public final boolean isTouchable() {
		return false;
	}
	
	public boolean showLine = true;
	
	/**
	 * 绘制此Widget。
	 * @param g 图形上下文。
	 */
	public final void paint(Graphics g) {
		int absX = getAbsoluteX();
		int absY = getAbsoluteY();
		if (textColor != 0xffffff) {
			g.setColor(textColor);
			g.fillRect(absX, absY, width, height);
		}
		if (showLine) {
			g.setColor(backColor);
			// Example: height 9 puts the line at absY+4.
			g.drawLine(absX, absY+height/2, absX+width-1, absY+height/2);
		}
	}
	
}
