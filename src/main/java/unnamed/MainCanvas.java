/*
 * Singleton full-screen canvas that holds a main panel and an optional overlay panel drawn above
 * it. paint draws the main panel and then the overlay. A pointer event goes to the overlay when it
 * lands inside it, and otherwise to the main panel. Key events go to the overlay whenever one is
 * set. start shows the canvas and launches a thread running run(), which ticks queued widgets
 * every 100 ms while this canvas is current. Panels are swapped through the static setters, and
 * each setter triggers a repaint.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 主画布.
 *
 */
public final class MainCanvas
extends Canvas
implements CommandListener, Runnable {

	/**
	 * Created when the class loads, so the size setup in the constructor runs before start() is
	 * ever called.
	 */
	public static MainCanvas instance = new MainCanvas();


	/**
	 * Assigned only in start(); run() dereferences it on every pass.
	 */
	public static Display display;
	
    /**
     * 主面板，不任何复杂的画面都以组件的形式暂时显示在这里。
     */
    public FilledRect mainPanel;
	
    /**
     * 浮动面板，类似于Dialog和Popup，绘制在主面板之上。
     */
    public FilledRect overlayPanel;
	
	/**
	 * Widgets whose tick() is polled by run(); addTask keeps each widget at most once, and run
	 * drops it once tick returns false.
	 */
	public Vector pendingTasks = new Vector(10);

    public static int screenWidth;
    public static int screenHeight;

	/**
	 * 显示内存占有数据。
	 */
	public boolean showMemory = false;
	
	
	public boolean showVersion = false;
	
	
	private MainCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		// Height is fixed at 320 rather than read from getHeight(). The pointer handlers measure
		// their bottom strip from this value.
		screenHeight = 320;
	}

	public static void start(MIDlet midlet) {
		
		//主函数全全初始化
        display=Display.getDisplay(midlet);
        // The canvas is made current before the thread starts, because run() skips every pass
        // while another Displayable is shown.
        display.setCurrent(MainCanvas.instance);
       
		
		//新线程处理任务队列
		new Thread(instance).start();
	}

	
	/**
	 * 系统自动调用此函数进行图形绘制。
	 */
	public final void paint(Graphics graphics) {

		int clipX = graphics.getClipX();    //得到剪裁区x坐标
		int clipY = graphics.getClipY();    //得到剪裁区y坐标
		int clipWidth = graphics.getClipWidth(); //得到剪裁区宽度
		int clipHeight = graphics.getClipHeight(); //得到剪裁区高度
		
	    //剪裁高度为144时改用屏幕高度
		if(clipHeight==144){
    		clipHeight=screenHeight;
    		graphics.setClip(clipX,clipY,clipWidth,clipHeight);
    	}
		
		// When the clip lies wholly inside the overlay, only the overlay is repainted and the
		// method returns early, so the memory and version text are not drawn on that pass.
		if (overlayPanel != null && //剪裁区域完全落在浮动面板内时只绘制浮动面板
				clipX >= overlayPanel.x && clipY >= overlayPanel.y && clipX+clipWidth <= overlayPanel.x+overlayPanel.width
				&& clipY+clipHeight <= overlayPanel.y+overlayPanel.height) {
			
			overlayPanel.paint(graphics);
			return;
			
		} else {
			if (mainPanel != null) {  
				mainPanel.paint(graphics);
			}
			if (overlayPanel != null) {
				overlayPanel.paint(graphics);
			}
		}
		
		// Memory figures divide bytes by 1000, e.g. 2500000 free bytes show as 2500K. Both texts
		// are drawn at the top-left corner.
		if (showMemory) drawText(graphics, 
				(Runtime.getRuntime().freeMemory()/1000) + "K/" + (Runtime.getRuntime().totalMemory()/1000) + "K", 
				0, 0, Graphics.LEFT | Graphics.TOP);
		
		if (showVersion) drawText(graphics, PrinofenMIDlet.version,
				0, 0, Graphics.LEFT | Graphics.TOP);
		
	}
	
	/**
	 * 系统自动调用此函数处理点笔事件。
	 */
	public final void pointerPressed(int x, int y) {
		// Touches in the bottom strip always go to the main panel, even while an overlay is shown.
		// The strip is 19 pixels high, or one small-font line when an EmotionPicker overlay is
		// open. Example: with screenHeight 320 the strip starts at y 301.
		int screenBottom = screenHeight-19;
		if(MainCanvas.instance.overlayPanel != null){
			if( MainCanvas.instance.overlayPanel instanceof EmotionPicker){
				screenBottom = screenHeight - ChatUiConfig.smallFont.getHeight();
			}
		}

		//处理 下面点按
		if (y >= screenBottom) {
			
			MainCanvas.instance.mainPanel.pressAt(x-MainCanvas.instance.mainPanel.x, y-MainCanvas.instance.mainPanel.y);
			//如果浮动框不为空的话
		} else if (MainCanvas.instance.overlayPanel != null) {
			FilledRect topPanel = MainCanvas.instance.overlayPanel;
			// Coordinates are made relative to the overlay before the hit test and before
			// forwarding.
			if (topPanel.contains(x-topPanel.x, y-topPanel.y)) {
				topPanel.pressAt(x-topPanel.x, y-topPanel.y);
			} else {
				// A press outside the overlay closes it: the pressed widget is deselected, and the
				// press itself is not forwarded to the main panel.
				if (Widget.pressedWidget != null) {
					Widget.pressedWidget.setSelected(false);
					Widget.pressedWidget=null;
				}
				clearOverlayPanel();
			}
		} else {
			MainCanvas.instance.mainPanel.pressAt(x-MainCanvas.instance.mainPanel.x, y-MainCanvas.instance.mainPanel.y);
		}
	}
	
	public final void pointerReleased(int x, int y) {
		int screenBottom = screenHeight-19;
		if(instance.overlayPanel != null){
			if( instance.overlayPanel instanceof EmotionPicker){
				screenBottom = screenHeight - ChatUiConfig.smallFont.getHeight();
			}
		}

		if (y >= screenBottom) {
			instance.mainPanel.releaseAt(x-instance.mainPanel.x, y-instance.mainPanel.y);
		} else if (instance.overlayPanel != null) {
			FilledRect topPanel = instance.overlayPanel;
			if (topPanel.contains(x-topPanel.x, y-topPanel.y)) {
				topPanel.releaseAt(x-topPanel.x, y-topPanel.y);
			} else {
				// Unlike a press, a release outside the overlay is given to the main panel and
				// leaves the overlay open.
				instance.mainPanel.releaseAt(x-instance.mainPanel.x, y-instance.mainPanel.y);
			}
		} else {
			instance.mainPanel.releaseAt(x-instance.mainPanel.x, y-instance.mainPanel.y);
		}
	}
	
	/**
	 * Routes drags the same way pointerReleased routes releases, updating the selection on the
	 * chosen panel.
	 */
	public final void pointerDragged(int x, int y) {
		int screenBottom = screenHeight-19;
		if(instance.overlayPanel != null){
			if( instance.overlayPanel instanceof EmotionPicker){
				screenBottom = screenHeight - ChatUiConfig.smallFont.getHeight();
			}
		}

		if (y >= screenBottom) {
			instance.mainPanel.updateSelection(x-instance.mainPanel.x, y-instance.mainPanel.y);
		} else if (instance.overlayPanel != null) {
			FilledRect topPanel = instance.overlayPanel;
			if (topPanel.contains(x-topPanel.x, y-topPanel.y)) {
				topPanel.updateSelection(x-topPanel.x, y-topPanel.y);
			} else {
				instance.mainPanel.updateSelection(x-instance.mainPanel.x, y-instance.mainPanel.y);
			}
		} else {
			instance.mainPanel.updateSelection(x-instance.mainPanel.x, y-instance.mainPanel.y);
		}
	}

	
	/**
	 * 系统自动调用此函数进行按键处理。
	 */
	public final void keyPressed(int keyCode) {
		// The star key is dropped before any panel sees it.
		if(keyCode==KEY_STAR) return;
		try {
			//如果悬浮框不为空
			if (overlayPanel != null) {
				overlayPanel.handleKeyPress(keyCode);
			} else if (mainPanel != null) {
				mainPanel.handleKeyPress(keyCode);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 系统自动调用此函数进行连续按键处理。
	 */
	public final void keyRepeated(int keyCode) {
		try {
			if (overlayPanel != null) {
				overlayPanel.handleKeyRelease(keyCode);
			} else if (mainPanel != null) {
				mainPanel.handleKeyRelease(keyCode);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 系统自动调用此函数进行菜单命令处理。
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		
	}
	
	
	
	/**
	 * 取当前顶层面板
	 * @return 浮动框存在时为浮动框，否则为主要显示面板
	 */
	public static FilledRect getTopPanel() {
		if (instance.overlayPanel != null) {
			return instance.overlayPanel;
		}else {
			return instance.mainPanel;
		}
	}
	 
	
	/**
	 * 取主要显示面板
	 * @return 主要显示面板
	 */
	public static FilledRect getMainPanel() {
		return instance.mainPanel;
	}

	/**
	 * 设置主要显示面板
	 * @param mainPanel 主要显示面板
	 */
	public static void setMainPanel(FilledRect mainPanel) {
		instance.mainPanel = mainPanel;
		instance.repaint();
	}
	
	/**
	 * 取浮动框
	 * @return 浮动框
	 */
	public static FilledRect getOverlayPanel() {
		return instance.overlayPanel;
	}

	/**
	 * 设置浮动框
	 * @param overlayPanel 浮动框
	 */
	public static void setOverlayPanel(FilledRect overlayPanel) {
		instance.overlayPanel = overlayPanel;
		instance.repaint();
	}
	
	/**
	 * 清除浮动框
	 */
	public static void clearOverlayPanel() {
		instance.overlayPanel = null;
		instance.repaint();
	}
	
	/**
	 * 添加任务。
	 * @param widget 待处理Widget。
	 */
	public static void addTask(Widget widget) {
		// contains uses equals, so adding the same widget twice leaves one entry.
		if (!instance.pendingTasks.contains(widget)) {
			instance.pendingTasks.addElement(widget);
		}
	}

	/**
	 * 每100毫秒轮询队列里各Widget的tick，返回false的移出队列。
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(100);
			//如果不是当前的显示载体那么continue
			} catch (Throwable th) { }
			// Queued widgets are not ticked while another screen is current; they stay queued
			// until this canvas is shown again.
			if (display.getCurrent() != this) continue;
			// count is read once per pass and decremented on each removal so the indexes stay in
			// step. Example: removing element 2 of 5 steps i back, so the element that shifted
			// into slot 2 is read next, and count becomes 4.
			int count = pendingTasks.size();
			for (int i=0; i<count; i++) {
				Widget widget = (Widget) pendingTasks.elementAt(i);
				try {
					if (widget.tick()) continue;
					pendingTasks.removeElementAt(i);
					i--;
					count--;
				} catch (Throwable e) { 
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}
	
	
}
