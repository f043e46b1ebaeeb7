package unnamed;

import javax.microedition.lcdui.Graphics;

public class FilledRect extends TabContainer {
	
	/** 父组件 */
	public TabContainer contentPanel;
	
	public FilledRect() {
		this(0, 0, MainCanvas.screenWidth,MainCanvas.screenHeight);

		

	}
	/** 构造方法。
	 *  按给定的位置和尺寸构造。 */
	public FilledRect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}
	
	/**
	 * Adds the given container as a child and selects it, so the last added entry becomes
	 * selectedIndex.
	 */
	public void attach(TabContainer container) {
		contentPanel = container;         
		addChild(container, false);         
		selectedIndex = childCount - 1;
	}
	
	/**
	 * Fills the whole bounds with textColor, not a background color.
	 */
	public void paintBackground(Graphics g) {
		g.setColor(super.textColor);
		g.fillRect(x, y, width, height);
	}
}
