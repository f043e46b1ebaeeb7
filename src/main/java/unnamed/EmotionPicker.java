/*
 * Modal overlay for picking an emoticon or answering a text prompt, set up by mode when built. In
 * grid mode the constructor loads captions and the shared sprite sheet, arrow keys and taps move
 * selectedRow and selectedCol, and confirming sends the cell index to the listener. In text modes
 * wrapText splits the text into lineStarts and lineWidths, which paint and drawLines read to show
 * three lines per page. show installs the overlay on MainCanvas, and each confirm or cancel path
 * calls clearOverlayPanel before reporting; mode 2 reports through ClientConfig.endIvrSession
 * rather than the listener.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Overlay that shows either a grid of 52 emoticons to pick from (mode 0)
 * or a paged text message with OK/Cancel (other modes).
 */
public final class EmotionPicker extends FilledRect implements Listener
{
    /**
     * 0 selects the emoticon grid for keys, taps and painting, and 1 or 2 selects the text dialog.
     * Any other value still loads the grid in the constructor.
     */
    public byte mode;
    private String text;
    private ItemSelectListener listener;
    private int listenerId;

    /**
     * Not set here; confirmKey passes these three to endIvrSession, and only in mode 2.
     */
    public long requestId;
    public int requestType;
    public String serviceParam;

    /**
     * Captions indexed like the grid cells, split on commas from a text resource; paint shows the
     * one for the selected cell.
     */
    private String[] faceLabels;
    /**
     * Line i of text runs from lineStarts[i] to lineStarts[i + 1], so lineStarts holds one entry
     * more than lineWidths. Both stay null until wrapText runs.
     */
    public int[] lineStarts = null;
    public int[] lineWidths = null;

    private int pageCount = 1;
    private static int linesPerPage = 3;
    private int pageIndex = 0;

    /**
     * Loaded once and shared by all pickers. It stays null after a failed load, so the next grid
     * picker tries again.
     */
    public static SpriteSheet emotionSheet;
    private boolean confirmed = false;
    /**
     * Cell coordinates of the selection; selectedRow * columns + selectedCol is the emoticon
     * index, which the key and tap handlers check against 52.
     */
    private int selectedCol;
    private int selectedRow;
    private int columns;
    private int rows;

    /**
     * Width a contact's name is cut to in the voice-chat invitation text: five sixths of the
     * screen, e.g. 200 on a 240-wide screen.
     */
    public static final int nameWidth = MainCanvas.screenWidth * 5 / 6;
    /**
     * Height of the text dialog (modes 1 and 2); the emoticon grid takes the whole screen.
     */
    public static final int dialogHeight = MainCanvas.screenHeight / 2;

    public EmotionPicker(byte mode, String text, ItemSelectListener listener, int listenerId)
    {
        this.mode = mode;
        this.text = text;
        this.listener = listener;
        this.listenerId = listenerId;

        // Any mode other than 1 or 2 builds the grid. Text modes wrap their text now unless it is
        // the empty literal; in that case bounds and lines wait for a later wrapText call, as
        // onContactReceived makes in mode 2.
        if (this.mode != 1 && this.mode != 2)
        {
            loadEmotionGrid();
            return;
        }
        else
        {
            if (this.text == "")
                return;
            else
            {
                wrapText();
                return;
            }
        }
    }

    /**
     * Captions and sheet are loaded only when still missing. The grid's bounds, which cover the
     * whole screen, are set only when the sheet exists.
     */
    private void loadEmotionGrid()
    {
        if (faceLabels == null)
            faceLabels = StringUtil.split
                    (PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.FACE"), ",");

        if (emotionSheet == null)
        {
            try
            {
                emotionSheet = new SpriteSheet("emotion");
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                Log.log("初始化表情图片失败", this, (byte) 1);
            }
        }

        if (emotionSheet != null)
        {
            // columns and rows count the cells in the sheet, not pixels.
            this.columns = emotionSheet.image.getWidth() / emotionSheet.frameWidth;
            this.rows = emotionSheet.image.getHeight() / emotionSheet.frameHeight;
            setBounds(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }
    }

    /**
     * Right or down moves forward and left or up moves back, both wrapping around: with 3 pages,
     * forward from index 2 goes to 0, and back from 0 goes to 2. Other keys change nothing and ask
     * for no repaint.
     */
    private void turnPage(int keyCode)
    {
        if (keyCode == ChatUiConfig.rightKeyCode || keyCode == ChatUiConfig.downKeyCode) {
            this.pageIndex++;
            if (this.pageIndex >= this.pageCount)
                this.pageIndex = 0;
            notifyChanged();
            return;
        } else if (keyCode != ChatUiConfig.leftKeyCode && keyCode != ChatUiConfig.upKeyCode) {
            return;
        }

        this.pageIndex--;
        if (this.pageIndex < 0)
            this.pageIndex = this.pageCount - 1;
        notifyChanged();
    }

    private void drawLines(Graphics g, int startLine, int endLine)
    {
        int lineCount = endLine - startLine;
        int lineHeight = font.getHeight();
        int areaHeight = lineHeight + 2;

        int heightUsed = lineCount * areaHeight;
        // Centres the block of line slots. With height 160, a 16-pixel font and 3 lines,
        // heightUsed is 54 and padding is (160 - 16 - 54) / 2 = 45, so the first line's bottom
        // sits 61 pixels below the top.
        int padding = (height - lineHeight - heightUsed) >> 1;

        int y = getAbsoluteY() + font.getHeight() + padding;
        int h = 0;
        g.setFont(font);
        g.setColor(backColor);
        for (int i = startLine; i < endLine; i++)
            if (i < this.lineStarts.length - 1)
            {
                int start = this.lineStarts[i];
                int end = this.lineStarts[i + 1];
                // A line that begins at a newline skips that character; an empty line has none.
                if (start < end && this.text.charAt(start) == '\n')
                    start++;

                String line = this.text.substring(start, end);

                MainCanvas.drawText(g, line,
                        MainCanvas.screenWidth >> 1, y + h,
                        Graphics.BOTTOM | Graphics.HCENTER);

                h += font.getHeight() + 2;
            }
    }

    /**
     * Moves the dialog to the bottom half of the screen and recomputes the lines and page count;
     * any change to text needs this call before painting.
     */
    private void wrapText()
    {
        setBounds(0, MainCanvas.screenHeight - dialogHeight,
                MainCanvas.screenWidth, dialogHeight);

        // Leaves a margin one glyph wide, measured on the given character.
        int maxLineWidth = MainCanvas.screenWidth
                - font.charWidth('\u554a');

        Object[] wrapped = wrapLines(this.text, 0, font, maxLineWidth);
        this.lineStarts = ((int[]) wrapped[0]);
        this.lineWidths = ((int[]) wrapped[1]);

        // Ceiling of lines / 3, with a minimum of 1: 7 lines give 7 / 3 + 1 = 3 pages, 6 lines
        // give 2, and 0 lines give 1.
        this.pageCount =
                (this.lineWidths.length % linesPerPage == 0 ?
                        this.lineWidths.length / linesPerPage == 0 ?
                                1 : this.lineWidths.length / linesPerPage
                        : this.lineWidths.length / linesPerPage + 1);
    }

    /**
     * Wraps character by character and returns {lineStarts, lineWidths}, both trimmed to the real
     * line count. A newline ends the current line, and its index starts the next one, which
     * drawLines then skips; e.g. "ab\ncd" gives starts {0, 2, 5} and two widths. A character that
     * would pass maxLineWidth opens a new line unless the current line is empty, so a single
     * overwide character still gets a line of its own.
     */
    private static Object[] wrapLines(String text, int start, Font font, int maxLineWidth)
    {
        int lineWidth = 0;
        int count = 0;

        int[] lineStarts = new int[11];
        int[] lineWidths = new int[10];

        int textLength = text.length();

        int index = 0;
        lineStarts[0] = 0;

        // A positive start makes text[0..start) a first line of its own; wrapText passes 0.
        if (start > 0)
        {
            lineStarts[1] = start;
            count = 1;
            index = start;
            lineWidths[0] =
                    font.substringWidth(text, 0, start);
        }

        for (int i = index; i < textLength; i++)
        {
            char currentChar = text.charAt(i);
            int charWidth = 0;
            if (currentChar == '\n')
            {
                // appendIndex returns the array to keep using, so each result replaces the old
                // reference.
                lineStarts = TextLabel.appendIndex(lineStarts, count + 1, i);
                lineWidths = TextLabel.appendIndex(lineWidths, count, lineWidth);
                count++;
                lineWidth = 0;
            }
            else
            {
                charWidth = font.charWidth(text.charAt(i));
                if ((lineWidth != 0) &&
                        (lineWidth + charWidth > maxLineWidth))
                {
                    lineStarts = TextLabel.appendIndex(lineStarts, count + 1, i);
                    lineWidths = TextLabel.appendIndex(lineWidths, count, lineWidth);
                    count++;
                    lineWidth = charWidth;
                }
                else
                {
                    lineWidth += charWidth;
                }
            }
        }

        // Text ending in a newline gets no extra line after it, and empty text yields starts {0}
        // with no widths.
        if (lineWidth > 0)
        {
            lineStarts = TextLabel.appendIndex(lineStarts, count + 1, textLength);
            lineWidths = TextLabel.appendIndex(lineWidths, count, lineWidth);
            count++;
        }

        int[] oLineStarts = new int[count + 1];
        int[] oLineWidths = new int[count];
        System.arraycopy(lineStarts, 0, oLineStarts, 0, count + 1);
        System.arraycopy(lineWidths, 0, oLineWidths, 0, count);
        Object[] result = new Object[2];
        result[0] = oLineStarts;
        result[1] = oLineWidths;

        return result;
    }

    /**
     * Grid mode hands every key to handleGridKey. The text dialog confirms on select or either
     * soft key, and pages with other keys when there is more than one page. Every key returns
     * true.
     */
    public final boolean handleKeyPress(int keyCode)
    {
        if (this.mode == 0)
        {
            handleGridKey(keyCode);
        }
        else if (keyCode == ChatUiConfig.selectKeyCode || keyCode == ChatUiConfig.leftSoftKey
                || keyCode == ChatUiConfig.rightSoftKey)
        {
            confirmKey(keyCode);
        }
        else if (this.pageCount > 1)
            turnPage(keyCode);

        return true;
    }

    public final boolean handleKeyRelease(int keyCode)
    {
        return true;
    }

    private void handleGridKey(int keyCode)
    {
        if (keyCode == ChatUiConfig.upKeyCode)
        {
            // Up from row 0 wraps to the last row, and landing past emoticon 52 moves up one more
            // row. For example, with 7 columns, column 5 lands on row 7, where 7 * 7 + 5 + 1 = 55
            // passes 52, and so ends on row 6.
            this.selectedRow = (this.selectedRow == 0 ? this.rows : this.selectedRow);
            this.selectedRow -= 1;
            if (this.selectedRow * this.columns + this.selectedCol + 1 > 52)
                this.selectedRow -= 1;
        }
        else if (keyCode == ChatUiConfig.downKeyCode)
        {
            // Down from the last row, or onto an empty cell, wraps to row 0.
            this.selectedRow = (this.selectedRow == this.rows - 1 ? 0 : this.selectedRow + 1);
            if (this.selectedRow * this.columns + this.selectedCol + 1 > 52)
                this.selectedRow = 0;
        }
        else if (keyCode == ChatUiConfig.leftKeyCode)
        {
            // From column 0 the loop starts past the last column, so its first step lands on that
            // column.
            this.selectedCol = (this.selectedCol == 0 ? this.columns : this.selectedCol);
            // step left until the cell holds an emoticon
            while (true)
            {
                this.selectedCol -= 1;

                if (this.selectedRow * this.columns + this.selectedCol + 1 <= 52)
                {
                    notifyChanged();
                    break;
                }
            }
            return;
        }
        else if (keyCode == ChatUiConfig.rightKeyCode)
        {
            // Right wraps to column 0 after the last column or from an empty cell.
            this.selectedCol = (this.selectedCol == this.columns - 1 ? 0 : this.selectedCol + 1);
            if (this.selectedRow * this.columns + this.selectedCol + 1 > 52)
                this.selectedCol = 0;
        }
        else if ((keyCode == ChatUiConfig.selectKeyCode) || (keyCode == ChatUiConfig.leftSoftKey))
        {
            // Confirm the selected emoji index
            int idx = this.selectedRow * this.columns + this.selectedCol;
            // Only an index from 0 to 51 closes the grid and reaches the listener, always with 1
            // as the second argument.
            if (idx >= 0 && idx < 52)
            {
                MainCanvas.clearOverlayPanel();
                Log.log("选择第[" + idx + "]个表情", this, (byte) 4);
                this.listener.onItemChosen(idx, 1);
            }
            return;
        }
        else if (keyCode == ChatUiConfig.rightSoftKey)
        {
            // Cancel closes the grid without calling the listener.
            MainCanvas.clearOverlayPanel();
            return;
        }

        notifyChanged();
    }

    /**
     * Select or left soft means OK and right soft means Cancel; other keys return before anything
     * is closed. The overlay is cleared before reporting: mode 2 ends the IVR session with the
     * answer, and other modes pass 1 or 0 with listenerId.
     */
    private synchronized void confirmKey(int keyCode)
    {
        if (keyCode == ChatUiConfig.selectKeyCode || keyCode == ChatUiConfig.leftSoftKey)
            this.confirmed = true;
        else if (keyCode == ChatUiConfig.rightSoftKey)
            this.confirmed = false;
        else
            return;

        MainCanvas.clearOverlayPanel();
        if (this.mode == 2)
            ClientConfig.getInstance().endIvrSession(requestId, this.requestType,
                    this.serviceParam, this.confirmed);
        else
            this.listener.onItemChosen(this.confirmed ? 1 : 0, this.listenerId);
    }

    public final void handleMessage(RecordBase msg)
    {
    }

    public final void show()
    {
        MainCanvas.setOverlayPanel(this);
    }

    /**
     * Fills in the mode 2 prompt with the contact's display name, cut to nameWidth in the small
     * font, followed by a resource string. It then rewraps and shows the dialog.
     */
    public final void onContactReceived(Contact contact)
    {
        if (this.mode != 2)
            return;

        this.text = new StringBuffer()
                .append(StringUtil.truncate(contact.getDisplayName(), "", nameWidth, ChatUiConfig.smallFont))
                .append(PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.UI_IVR_JDYQ"))
                .toString();
        wrapText();
        show();
    }

    public final boolean pressAt(int x, int y)
    {
        if (this.mode == 0)
        {
            // Taps map to the same 22-pixel cells the grid is drawn with.
            int col = (x - ChatUiConfig.marginX) / 22;
            int row = (y - ChatUiConfig.marginY) / 22;
            // Only a tap on one of the 52 cells moves the selection.
            if (x >= ChatUiConfig.marginX && y >= ChatUiConfig.marginY && col < this.columns
                    && row * this.columns + col < 52)
            {
                this.selectedCol = col;
                this.selectedRow = row;

                notifyChanged();
            }
        }
        else if (this.pageCount > 1)
        {
            if (x <= 10)
                turnPage(ChatUiConfig.rightKeyCode);
            else if (x >= MainCanvas.screenWidth - 10)
                turnPage(ChatUiConfig.leftKeyCode);
        }
        return super.pressAt(x, y);
    }

    /**
     * Grid mode adds the selected cell's caption near the bottom. Text mode draws all lines when
     * there is one page; otherwise it draws the current page's slice plus an "n/m" counter and
     * arrows at both edges. The caller's clip is restored at the end.
     */
    public final void paint(Graphics g)
    {
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        paintBackground(g);

        g.clipRect(absX, absY, this.width, this.height);
        if (this.mode == 0)
        {
            g.setColor(0);
            // Screens under 160 pixels tall have no OK/Cancel labels, and there the caption sits
            // at three quarters of the width minus 5.
            if (MainCanvas.screenHeight < 160)
                MainCanvas.drawText(g, this.faceLabels[(this.selectedRow * this.columns + this.selectedCol)],
                        (MainCanvas.screenWidth >> 1) + (MainCanvas.screenWidth >> 2) - 5,
                        getAbsoluteY() + this.height - 2,
                        Graphics.BOTTOM | Graphics.HCENTER);
            else
            {
                MainCanvas.drawText(g, this.faceLabels[(this.selectedRow * this.columns + this.selectedCol)],
                        MainCanvas.screenWidth >> 1, getAbsoluteY() + this.height - 2,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        else if (this.pageCount == 1)
        {
            drawLines(g, 0, this.lineStarts.length - 1);
        }
        else
        {
            drawLines(g, this.pageIndex * linesPerPage, this.pageIndex * linesPerPage + linesPerPage);

            g.setFont(font);
            g.setColor(backColor);

            MainCanvas.drawText(g, new StringBuffer()
                    .append(this.pageIndex + 1).append("/")
                    .append(this.pageCount).toString(),
                    MainCanvas.screenWidth >> 1,
                    getAbsoluteY() + this.height,
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.fillTriangle(1, getAbsoluteY() + (this.height >> 1), 5,
                    getAbsoluteY() + (this.height >> 1) - 3,
                    5, getAbsoluteY() + (this.height >> 1) + 3);
            g.fillTriangle(MainCanvas.screenWidth - 1,
                    getAbsoluteY() + (this.height >> 1),
                    MainCanvas.screenWidth - 5,
                    getAbsoluteY() + (this.height >> 1) - 3,
                    MainCanvas.screenWidth - 5,
                    getAbsoluteY() + (this.height >> 1) + 3);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Dims everything behind with black vertical lines every 2 pixels across the whole screen,
     * then fills and outlines the dialog box.
     */
    public final void paintBackground(Graphics g)
    {
        g.setColor(0);
        for (int i = 0; i < MainCanvas.screenWidth; i += 2)
            g.drawLine(i, 0, i, MainCanvas.screenHeight);
        g.setColor(this.textColor);
        g.fillRect(getAbsoluteX(), getAbsoluteY(), this.width, this.height);
        g.setColor(0);
        g.drawRect(getAbsoluteX(), getAbsoluteY(), this.width, this.height);
        if ((MainCanvas.screenHeight >= 160) || (this.mode != 0))
        {
            MainCanvas.drawText(g, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_OK"),
                    getAbsoluteX() + 3, getAbsoluteY() + this.height - 2,
                    Graphics.BOTTOM | Graphics.LEFT);
            MainCanvas.drawText(g, PrinofenMIDlet.instance.textResource.getString("COMPONENT_TEXT.TEXT_CANCEL"),
                    getAbsoluteX() + this.width - 3, getAbsoluteY() + this.height - 2,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        if (this.mode == 0)
        {
            // Grid cells are 22 pixels apart with a 21-pixel frame, drawn 7 to a row up to 52.
            // Index 10 sits at row 1, column 3, i.e. at marginX + 66, marginY + 22. The selected
            // cell is filled black first, so its frame and sprite draw over the fill.
            int rawColor = g.getColor();

            if (emotionSheet != null)
            {
                int gridX = ChatUiConfig.marginX;
                int gridY = ChatUiConfig.marginY;

                g.setColor(0);
                g.fillRect(gridX + this.selectedCol * 22,
                        gridY + this.selectedRow * 22, 21, 21);
            }

            g.setColor(0x969696);
            int index = 0;
            for (int row = 0; row < 8; row++)
            {
                for (int col = 0; col < 7; col++)
                {
                    if (index >= 52)
                        break;

                    int cellX = col == 0 ? ChatUiConfig.marginX :
                            ChatUiConfig.marginX + col * 22;
                    int cellY = row == 0 ? ChatUiConfig.marginY :
                            ChatUiConfig.marginY + row * 22;

                    g.drawRect(cellX, cellY, 21, 21);
                    emotionSheet.draw(g, index, cellX + 1, cellY + 1);
                    index++;
                }
            }
            g.setColor(rawColor);
        }
    }
}
