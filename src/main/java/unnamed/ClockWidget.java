/*
 * Draws the current time as HH:MM in the right half of a 17-pixel strip at the top of the screen.
 * getInstance creates the single instance and registers it once with MainCanvas.addTask. After
 * that, tick asks for a repaint of just the widget's rectangle once more than 30 seconds have
 * passed, and paint reads the clock afresh each time it runs.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ClockWidget extends Widget
{
    private static ClockWidget instance;
	public long lastUpdate;
    public static ClockWidget getInstance()
    {
        if (instance == null)
        {
            instance = new ClockWidget();
            MainCanvas.addTask(instance);
        }
        return instance;
    }
    
    private ClockWidget()
    {
        ChatUiConfig.monoFont.stringWidth("00:00");
        this.x = MainCanvas.screenWidth / 2;
        this.y = 0;
        this.width = MainCanvas.screenWidth / 2;
        this.height = 17;
    }
    
    public final boolean tick()
    {
    	final long now;
		long diff;
		// Repaints when more than 30 s have passed or the clock has gone back by more than 30 s.
		// lastUpdate starts at 0, so the first tick repaints.
		if ((diff = (now = System.currentTimeMillis()) - this.lastUpdate) > 30000L || diff < -30000L)
		{
			this.lastUpdate = now;
			repaintWidget(this);
		}
        return true;
    }

	private static void repaintWidget(final Widget widget)
	{
		MainCanvas.instance.repaint(widget.getAbsoluteX(), widget.getAbsoluteY(), widget.width, widget.height);
	}
    
    public final void paint(final Graphics g)
    {
        final long currentTimeMillis = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentTimeMillis));
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        final int[] digits = new int[7];
        digits[0] = hour / 10;
        digits[1] = hour % 10;
        digits[2] = 10;
        digits[3] = minute / 10;
        digits[4] = minute % 10;
        digits[5] = second / 10;
        digits[digits.length - 1] = second % 10;
        // Builds a two-digit hour and minute: 9:05 gives digits 0,9 and 0,5, and so the text
        // "09:05".
        final String text = new StringBuffer().append(digits[0]).append("").
        		append(digits[1]).append(":").append(digits[3]).append("").append(digits[4]).toString();
        final int color = g.getColor();
        final Font font = g.getFont();
        g.setColor(6189432);
        g.setFont(ChatUiConfig.monoFont);
        // Drawing the same text at x 2 and then at x 1 overlaps the glyphs one pixel apart, which
        // thickens them.
        MainCanvas.drawText(g, text, 2, this.y, Graphics.LEFT | Graphics.TOP);
        MainCanvas.drawText(g, text, 1, this.y, Graphics.LEFT | Graphics.TOP);
        g.setColor(color);
        g.setFont(font);
    }
}
