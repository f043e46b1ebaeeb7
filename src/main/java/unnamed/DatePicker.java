/*
 * Date entry widget that draws year, month and day as three boxed digit fields, each followed by a
 * label glyph. calendar holds the committed date; while editing, digits go into inputBuffer for
 * selectedField, are painted in place of that field, and validateField parses, clamps and writes
 * them back to calendar. From keys, select toggles editing, digits fill the buffer, and left or
 * right commit and move between fields. From touch, pressAt picks the field under the pointer and
 * releaseAt opens a numeric TextBox whose OK text goes through the same validateField.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class DatePicker extends Widget implements CommandListener {

    /**
     * Compared with kindDefault: an equal value lets the right key reach the day field, any other
     * value stops at month.
     */
    private int kind;

    public static int kindDefault = 0;

    public Calendar calendar;

    /**
     * yyyy-mm-dd text of the date; paint rewrites it from the values shown, including an
     * in-progress edit.
     */
    public String dateText;

    /**
     * Digits typed for the selected field, at most maxDigits[selectedField] long on the keypad
     * path.
     */
    private StringBuffer inputBuffer;

    private static int[] maxDigits;

    public boolean enabled = true;

    /**
     * 0 year, 1 month, 2 day; also the index into maxDigits.
     */
    private int selectedField;

    /**
     * Horizontal space between boxes where a label glyph is drawn, sized from font.charWidth of a
     * fixed glyph plus 4 pixels.
     */
    private final int gap;

    public int borderColor;

    public int focusColor;

    public boolean editing;

    public boolean cursorOn;

    public long lastBlinkTime;

    /**
     * dateText as it was at the first key handled while editing; handleKeyPress compares against
     * it to set changed.
     */
    private String lastText;

    public boolean changed;

    private String initialText;

    private TextBox textBox;

    public DatePicker(final int kind) {
        this.editing = false;
        this.cursorOn = true;
        this.lastBlinkTime = System.currentTimeMillis();
        this.changed = false;
        this.focusColor = 16764006;
        this.borderColor = 8421504;
        this.gap = font.charWidth('\u554a') + 4;
        this.inputBuffer = new StringBuffer(4);
        this.kind = kind;
        this.calendar = Calendar.getInstance();
        this.updateDateText();
    }

    private void updateDateText() {
        final int year = this.calendar.get(Calendar.YEAR);
        final int mon = this.calendar.get(Calendar.MONTH) + 1;
        final int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.dateText = new StringBuffer().append(year).append("-").append((mon > 9) ? "" : "0").append(mon).append("-")
                .append((day > 9) ? "" : "0").append(day).toString();
    }

    public final boolean isTouchable() {
        return this.enabled;
    }

    public final int getPreferredHeight() {
        return font.getHeight() + 4;
    }

    /**
     * Registering as a task only once parented lets tick drive the cursor blink while the
     * widget is in a tree.
     */
    public final void setParent(final TabContainer tabContainer) {
        super.setParent(tabContainer);
        if (tabContainer != null) {
            MainCanvas.addTask(this);
        }
    }

    public final void paint(final Graphics g) {
        // Boxes from x0: year is digitWidth*4+3 wide, month starts at digitWidth*4+2+gap and day
        // at digitWidth*6+4+2*gap, each two-digit box digitWidth*2+3 wide; e.g. digitWidth 6 and
        // gap 16 put the boxes at x0, x0+42 and x0+72. selectFieldAt hit-tests the same offsets.
        int x0 = this.getAbsoluteX();
        int y0 = this.getAbsoluteY();
        // textColor serves as the fill behind the boxes here, and the fill is skipped when it
        // equals 16777215.
        if (this.textColor != 16777215) {
            g.setColor(this.textColor);
            g.fillRect(x0, y0, this.width, this.height);
        }
        final int digitWidth = font.charWidth('0');
        // Focused but not editing highlights all three boxes; while editing only the selected one
        // is highlighted further down.
        if (this.focused && !this.editing) {
            g.setColor(this.focusColor);
            g.fillRect(x0 + 1, y0 + 1, digitWidth * 4 + 2, this.height - 2);
            g.fillRect(x0 + 1 + digitWidth * 4 + 2 + this.gap, y0 + 1, digitWidth * 2 + 2, this.height - 2);
            g.fillRect(x0 + 1 + digitWidth * 6 + 4 + this.gap * 2, y0 + 1, digitWidth * 2 + 2, this.height - 2);
        }
        // Borders, labels and digits use backColor when enabled and borderColor when disabled.
        int color = this.enabled ? this.backColor : this.borderColor;
        g.setColor(color);
        g.drawRect(x0, y0, digitWidth * 4 + 3, this.height - 1);
        g.drawRect(x0 + digitWidth * 4 + 2 + this.gap, y0, digitWidth * 2 + 3, this.height - 1);
        g.drawRect(x0 + digitWidth * 6 + 4 + this.gap * 2, y0, digitWidth * 2 + 3, this.height - 1);
        // top of the vertically centred text line
        final int textY = y0 + this.height / 2 - font.getHeight() / 2;
        MainCanvas.drawText(g, "\u5e74", x0 + 2 + digitWidth * 4 + 1 + 2, textY + 2, Graphics.LEFT | Graphics.TOP);
        MainCanvas.drawText(g, "\u6708", x0 + 2 + digitWidth * 4 + 2 + this.gap + digitWidth * 2 + 3, textY + 2, Graphics.LEFT | Graphics.TOP);
        MainCanvas.drawText(g, "\u65e5", x0 + 2 + digitWidth * 6 + 4 + this.gap * 2 + digitWidth * 2 + 3, textY + 2, Graphics.LEFT | Graphics.TOP);
        // The caller's clip is saved and restored at the end so digits cannot be drawn outside the
        // widget's inner area.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.clipRect(x0 + 2, y0 + 1, this.width - 4, this.height - 2);
        int year = this.calendar.get(Calendar.YEAR);
        int mon = this.calendar.get(Calendar.MONTH) + 1;
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        if (this.editing) {
            // An empty buffer shows as 0, so clearing every digit of the month field displays 00.
            int selectedValue = (this.inputBuffer.length() > 0) ? Integer.parseInt(this.inputBuffer.toString()) : 0;
            if (this.selectedField == 0) {
                year = selectedValue;
            }
            else if (this.selectedField == 1) {
                mon = selectedValue;
            }
            else if (this.selectedField == 2) {
                day = selectedValue;
            }
        }
        String prefix = "";
        // Pads the year to four digits, e.g. 42 becomes 0042 and 5 becomes 0005.
        if (year < 9) {
            prefix = "000";
        }
        else if (year < 99) {
            prefix = "00";
        }
        else if (year < 999) {
            prefix = "0";
        }
        final String yearText = new StringBuffer().append(prefix).append(year).toString();
        final String monthText = new StringBuffer().append((mon > 9) ? "" : "0").append(mon).toString();
        final String dayText = new StringBuffer().append((day > 9) ? "" : "0").append(day).toString();
        this.dateText = new StringBuffer().append(prefix).append(year).append("-").append((mon > 9) ? "" : "0")
                .append(mon).append("-").append((day > 9) ? "" : "0").append(day).toString();
        if (this.editing) {
            g.setColor(this.focusColor);
            switch (this.selectedField) {
                case 0: {
                    g.fillRect(x0 + 1, y0 + 1, digitWidth * 4 + 2, this.height - 2);
                    break;
                }
                case 1: {
                    g.fillRect(x0 + 1 + digitWidth * 4 + 2 + this.gap, y0 + 1, digitWidth * 2 + 2, this.height - 2);
                    break;
                }
                case 2: {
                    g.fillRect(x0 + 1 + digitWidth * 6 + 4 + this.gap * 2, y0 + 1, digitWidth * 2 + 2, this.height - 2);
                    break;
                }
            }
        }
        g.setColor(color);
        MainCanvas.drawText(g, yearText, x0 + 2, textY + 2, Graphics.LEFT | Graphics.TOP);
        MainCanvas.drawText(g, monthText, x0 + 2 + digitWidth * 4 + 2 + this.gap, textY + 2, Graphics.LEFT | Graphics.TOP);
        MainCanvas.drawText(g, dayText, x0 + 2 + digitWidth * 6 + 4 + this.gap * 2, textY + 2, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final boolean tick() {
        if (this.parent == null) {
            return false;
        }
        if (!this.isOnScreen()) {
            return false;
        }
        boolean needsUpdate = false;
        // Flips cursorOn at most every 500 ms and requests a repaint only on a flip; false is
        // returned when unparented or off screen.
        if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
            this.cursorOn = !this.cursorOn;
            this.lastBlinkTime = System.currentTimeMillis();
            needsUpdate = true;
        }
        if (needsUpdate) {
            this.notifyChanged();
        }
        return true;
    }

    public final boolean handleKeyPress(final int key) {
        // lastText is captured on the first key handled while editing; changed becomes true
        // whenever dateText differs from it, including while lastText is still null.
        if (this.editing && this.lastText == null) {
            this.lastText = this.dateText;
        }
        if (!this.dateText.equals(this.lastText)) {
            this.changed = true;
        }
        // Select toggles editing: leaving commits the buffer through validateField, entering loads
        // the field's committed value into the buffer.
        if (key == ChatUiConfig.selectKeyCode) {
            if (this.editing) {
                this.validateField();
            }
            else {
                this.resetInput();
            }
            this.editing = !this.editing;
            this.notifyChanged();
            return true;
        }
        if (this.editing) {
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                // A full buffer restarts with the new digit: after resetInput loads month 3 as 03,
                // typing 1 gives 1 rather than 031, and typing 2 next gives 12.
                if (this.inputBuffer.length() < DatePicker.maxDigits[this.selectedField]) {
                    this.inputBuffer.append(key - Canvas.KEY_NUM0);
                }
                else {
                    this.inputBuffer.setLength(0);
                    this.inputBuffer.append(key - Canvas.KEY_NUM0);
                }
                this.notifyChanged();
            }
            else if (key == ChatUiConfig.clearKeyCode && this.inputBuffer.length() > 0) {
                this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
                this.notifyChanged();
            }
            else {
                // Any key other than digits, clear, left and right is left unhandled; left and
                // right commit the current field before moving.
                if (key != ChatUiConfig.leftKeyCode && key != ChatUiConfig.rightKeyCode) {
                    return false;
                }
                this.validateField();
                this.notifyChanged();
                if (key == ChatUiConfig.leftKeyCode) {
                    if (this.selectedField > 0) {
                        --this.selectedField;
                    }
                }
                else if (key == ChatUiConfig.rightKeyCode) {
                    // The field index stays within 0..2 for kindDefault and within 0..1 otherwise,
                    // and the buffer is reloaded for the new field.
                    if (this.kind == DatePicker.kindDefault) {
                        if (this.selectedField < 2) {
                            ++this.selectedField;
                        }
                    }
                    else if (this.selectedField < 1) {
                        ++this.selectedField;
                    }
                }
                this.resetInput();
            }
            this.notifyChanged();
            return true;
        }
        return false;
    }

    /**
     * Month and day are zero-padded to two digits so the buffer is already full and the next digit
     * starts a new value.
     */
    private void resetInput() {
        this.inputBuffer.setLength(0);
        if (this.selectedField == 0) {
            this.inputBuffer.append(this.calendar.get(Calendar.YEAR));
        }
        else if (this.selectedField == 1) {
            final int mon = this.calendar.get(Calendar.MONTH) + 1;
            if (mon <= 9) {
                this.inputBuffer.append("0");
            }
            this.inputBuffer.append(mon);
        }
        else if (this.selectedField == 2) {
            final int day = this.calendar.get(Calendar.DAY_OF_MONTH);
            if (day <= 9) {
                this.inputBuffer.append("0");
            }
            this.inputBuffer.append(day);
        }
    }

    /**
     * Returns -1 when the typed value was in range, otherwise the index of the field whose value
     * had to be clamped; an empty buffer parses as 0 and is always clamped. The month buffer is
     * 1-based and converted for Calendar.
     */
    public final int validateField() {
        int value = 0;
        if (this.inputBuffer.length() != 0) {
            value = Integer.parseInt(this.inputBuffer.toString());
        }
        switch (this.selectedField) {
            case 0: {
                if (!this.clampYear(value)) {
                    return 0;
                }
                break;
            }
            case 1: {
                if (!this.clampMonth(value - 1)) {
                    return 1;
                }
                break;
            }
            case 2: {
                if (!this.clampDay(value)) {
                    return 2;
                }
                break;
            }
        }
        return -1;
    }

    private boolean clampYear(int year) {
        boolean accepted = true;
        final Calendar now = Calendar.getInstance();
        // Accepted years run from 100 years before the current year to the year before it; values
        // outside are pinned to the nearer bound, still written to calendar, and reported as
        // false.
        if (year < now.get(Calendar.YEAR) - 100) {
            year = now.get(Calendar.YEAR) - 100;
            accepted = false;
        }
        else if (year > now.get(Calendar.YEAR) - 1) {
            year = now.get(Calendar.YEAR) - 1;
            accepted = false;
        }
        this.calendar.set(Calendar.YEAR, year);
        // Changing the year can shorten February, so the day is trimmed, e.g. 29 becomes 28 when a
        // leap year is replaced by a common year.
        final int max = daysInMonth(year, this.calendar.get(Calendar.MONTH));
        if (this.calendar.get(Calendar.DAY_OF_MONTH) > max) {
            this.calendar.set(Calendar.DAY_OF_MONTH, max);
        }
        return accepted;
    }

    /**
     * month is 0-based. Out-of-range values are pinned to January or December, and the day is trimmed
     * to the new month's length.
     */
    private boolean clampMonth(int month) {
        boolean accepted = true;
        if (month < 0) {
            month = 0;
            accepted = false;
        }
        else if (month > 11) {
            month = 11;
            accepted = false;
        }
        this.calendar.set(Calendar.MONTH, month);
        final int max = daysInMonth(this.calendar.get(Calendar.YEAR), month);
        if (this.calendar.get(Calendar.DAY_OF_MONTH) > max) {
            this.calendar.set(Calendar.DAY_OF_MONTH, max);
        }
        return accepted;
    }

    private boolean clampDay(int day) {
        boolean accepted = true;
        final int max = daysInMonth(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH));
        // The day is pinned into 1..length of the committed month; e.g. 31 typed for a 30-day
        // month is stored as 30 and reported as false.
        if (day <= 0) {
            day = 1;
            accepted = false;
        }
        else if (day > max) {
            day = max;
            accepted = false;
        }
        this.calendar.set(Calendar.DAY_OF_MONTH, day);
        return accepted;
    }

    // month is 0-based, as in Calendar.MONTH
    private static int daysInMonth(final int year, final int month) {
        switch (month + 1) {
            case 2: {
                // Gregorian rule: a century year is leap only when divisible by 400, so 1900 gives
                // 28 and 2000 gives 29; other years are leap when divisible by 4.
                if (year % 100 == 0) {
                    return (year % 400 == 0) ? 29 : 28;
                }
                return (year % 4 == 0) ? 29 : 28;
            }
            case 4:
            case 6:
            case 9:
            case 11: {
                return 30;
            }
            default: {
                return 31;
            }
        }
    }

    public final boolean handleKeyRelease(final int keyCode) {
        // Up and down releases are reported handled only while editing; every other release is
        // left unhandled.
        return (keyCode == ChatUiConfig.downKeyCode || keyCode == ChatUiConfig.upKeyCode) && this.editing;
    }

    /**
     * Expects year-month-day with a 1-based month, optionally followed by a space and more text,
     * which is dropped; missing dashes or non-numeric parts throw. A fresh Calendar replaces the
     * old one, so its time-of-day fields come from the moment of the call, and dateText is
     * refreshed only by the next paint.
     */
    public final void setDate(String text) {
        final int index = text.indexOf(" ");
        if (index > 0) {
            text = text.substring(0, index);
        }
        final int firstDash = text.indexOf("-");
        final int year = Integer.parseInt(text.substring(0, firstDash));
        text = text.substring(firstDash + 1);
        final int secondDash = text.indexOf("-");
        final int month = Integer.parseInt(text.substring(0, secondDash));
        final int day = Integer.parseInt(text.substring(secondDash + 1));
        final Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month - 1);
        date.set(Calendar.DAY_OF_MONTH, day);
        this.calendar = date;
    }

    /**
     * Does nothing while a box is already open; the box accepts at most maxSize numeric characters
     * and replaces the canvas on the display until commandAction runs.
     */
    private void showTextBox(final int maxSize) {
        if (this.textBox == null) {
            (this.textBox = new TextBox(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.UI_PLEASE_INPUT"), this.initialText, maxSize, TextField.NUMERIC)).addCommand(new Command(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"), Command.OK, 1));
            this.textBox.addCommand(new Command(PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL"), Command.CANCEL, 2));
            this.textBox.setCommandListener(this);
            MainCanvas.display.setCurrent(this.textBox);
        }
    }

    /**
     * OK applies the typed text through validateField. Any other command just
     * closes the box. Either way the canvas comes back.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (displayable != this.textBox) {
            return;
        }
        if (command.getCommandType() == Command.OK) {
            // The typed text becomes the buffer wholesale, so an empty entry validates as 0 and is
            // clamped.
            this.inputBuffer = new StringBuffer(this.textBox.getString());
            this.validateField();
        }
        this.textBox = null;
        MainCanvas.display.setCurrent(MainCanvas.instance);
    }

    /**
     * The text box opens only when x lies inside one of the three fields.
     */
    private void selectAt(final int x) {
        if (this.selectFieldAt(x)) {
            this.showTextBox(DatePicker.maxDigits[this.selectedField]);
        }
    }

    private boolean selectFieldAt(final int x) {
        final int absoluteX = this.getAbsoluteX();
        final int digitWidth = font.charWidth('0');
        // Bounds are exclusive and match the boxes drawn by paint; x in a gap or outside all boxes
        // ends editing and returns false.
        if (x > absoluteX && x < absoluteX + digitWidth * 4 + 3) {
            this.selectedField = 0;
        }
        else if (x > absoluteX + digitWidth * 4 + 2 + this.gap && x < absoluteX + digitWidth * 4 + 2 + this.gap + digitWidth * 2 + 3) {
            this.selectedField = 1;
        }
        else if (x > absoluteX + digitWidth * 6 + 4 + this.gap * 2 && x < absoluteX + digitWidth * 6 + 4 + this.gap * 2 + digitWidth * 2 + 3) {
            this.selectedField = 2;
        }
        else {
            this.editing = false;
            return false;
        }
        this.editing = true;
        return true;
    }

    public final boolean pressAt(final int x, final int y) {
        // A press inside picks the field, loads its committed value into the buffer and records
        // this widget as Widget.pressedWidget; a press outside just ends editing.
        if (this.enabled && this.contains(x, y)) {
            this.selectFieldAt(x);
            if (this.editing) {
                this.resetInput();
            }
            this.setSelected(true);
            Widget.pressedWidget = this;
            return true;
        }
        this.editing = false;
        return false;
    }

    /**
     * The release opens the text box for the field under x when it is still inside the widget;
     * editing is cleared afterwards in every case, even after selectAt set it.
     */
    public final void releaseAt(final int x, final int y) {
        this.setSelected(false);
        if (this.contains(x, y)) {
            this.selectAt(x);
        }
        this.editing = false;
    }

    public final void setSelected(final boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
        }
        // A repaint is requested even when the flag did not change.
        this.notifyChanged();
    }

    static {
        // Digit limits per field index: four for the year, two each for month and day.
        DatePicker.maxDigits = new int[] { 4, 2, 2 };
    }
}
