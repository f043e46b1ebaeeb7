/*
 * Lays out and shows chat text that contains emoticons. parseText splits a string into plain-text,
 * emoticon and line-break tokens stored as int arrays, matching emoticon aliases one character at
 * a time. wrapLines gives each token an x, y, width and row height within a maximum width, and
 * splits text runs that overflow. paint draws the rows stored in the current ChatSession's
 * layoutLines, shifted up by that session's lastIndex, which updateScroll and the key handlers
 * move. The emoticon sprite sheet is shared through EmotionPicker and loaded on first need.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout extends Widget {
    private static final Font textFont = ChatUiConfig.smallFont;
    public static        int  lineHeight;

    /**
     * Looked up again on every call, so a change of the panel's current session changes what paint
     * and the scroll methods read.
     */
    private static ChatSession currentItem() {
        return ConversationPanel.getInstance().getCurrent();
    }

    public final void updateScroll(ChatSession session, boolean repaint) {
        Vector layouts;
        // Row layout: [3] x, [4] y, [6] row height. The view is scrolled so the last row's bottom
        // sits at the view bottom plus 2, and never above -2. It throws if layoutLines is empty.
        int[] last = (int[])(layouts = session.layoutLines).elementAt(layouts.size() - 1);
        // With the last row at y 200 of height 21 and a view 150 high, lastIndex becomes 73.
        session.lastIndex = last[4] + last[6] - this.height + 2;
        if(session.lastIndex < -2) {
            session.lastIndex = -2;
        }

        if(repaint) {
            this.notifyChanged();
        }

    }

    public final void paint(Graphics g) {
        int index = 0;

        int absX = this.getAbsoluteX();
        int absY = this.getAbsoluteY();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Rows are drawn inside a border of 1 pixel at the sides and 2 at the top and bottom.
        g.clipRect(absX + 1, absY + 2, this.width - 2, this.height - 4);
        int innerClipY = g.getClipY();
        int innerClipHeight = g.getClipHeight();

        while(true) {
            // Stops when there is no current session or no layout; the original clip is restored
            // either way.
            if(currentItem() != null && currentItem().layoutLines != null) {
                if(index < currentItem().layoutLines.size()) {
                    int[] token = (int[])currentItem().layoutLines.elementAt(index);
                    int tokenY = token[4] + absY;
                    // Row positions are shifted by lastIndex before the visibility test, the same
                    // way paintLine shifts them when drawing.
                    if(tokenY + token[6] - currentItem().lastIndex < innerClipY || tokenY - currentItem().lastIndex > innerClipY + innerClipHeight) {
                        ++index;
                        continue;
                    }

                    this.paintLine(token, g);
                    ++index;
                    continue;
                }
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
    }

    private void paintLine(int[] token, Graphics g) {
        // The extra pixel matches the left inset of the clip in paint.
        int drawX = token[3] + this.getAbsoluteX() + 1;
        int drawY = token[4] + this.getAbsoluteY() - currentItem().lastIndex;
        g.setFont(textFont);
        ChatSession session = currentItem();
        String text;
        if(token[0] == 30) {
            // center the emotion image vertically within the text line
            if(EmotionPicker.emotionSheet.frameHeight > lineHeight) {
                // With a frame 25 high and lineHeight 21, the image moves down 2 pixels.
                drawY += (EmotionPicker.emotionSheet.frameHeight - lineHeight) / 2;
            } else if(EmotionPicker.emotionSheet.frameHeight < lineHeight) {
                drawY -= (lineHeight - EmotionPicker.emotionSheet.frameHeight) / 2;
            }

            // Passes token[1], the alias group from parseText, as the frame to draw.
            EmotionPicker.emotionSheet.draw(g, token[1], drawX, drawY);
        } else {
            // Text rows take their characters from the session's ringBuffer at index token[10],
            // starting at offset [1] for [2] characters, and draw them in black.
            text = session.ringBuffer[token[10]].substring(token[1], token[1] + token[2]);
            g.setColor(0);
            MainCanvas.drawText(g, text, drawX, drawY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Places tokens from parseText left to right and starts a new row on a line break or when a
     * token does not fit in maxWidth. Tokens that fit wait in pending until their row closes,
     * because the row height grows to the tallest token in it. Text that overflows fills the
     * current row and is split into full-width rows that go straight to the result. Token arrays
     * are changed in place and reused as output.
     */
    public static Vector wrapLines(String text, Vector tokens, int maxWidth) {
        int x = 0;
        int y = 0;
        int width = 0;
        int lineH = lineHeight;

        Vector lines = new Vector();
        // tokens of the current line, waiting for the final line height
        Vector pending = new Vector();

        for(int index = 0; index < tokens.size(); ++index) {
            int[] token = (int[])tokens.elementAt(index);
            // Emoticons take the frame size. If the sheet cannot be loaded, the trace is printed
            // and the width of the previous token is reused.
            if(token[0] == 30) {
                if(EmotionPicker.emotionSheet == null) {
                    try {
                        EmotionPicker.emotionSheet = new SpriteSheet("emotion");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(EmotionPicker.emotionSheet != null) {
                    width = EmotionPicker.emotionSheet.frameWidth;
                    lineH = EmotionPicker.emotionSheet.frameHeight > lineH ? EmotionPicker.emotionSheet.frameHeight : lineH;
                }
            } else {
                String part = text.substring(token[1], token[1] + token[2]);
                width = textFont.stringWidth(part);
                lineH = lineHeight > lineH ? lineHeight : lineH;
            }

            // A break closes the row: every pending token takes the row's height, and lineH
            // restarts from 0.
            if(token[0] == 99) {
                y += lineH;
                x = 0;

                for(int i = 0; i < pending.size(); ++i) {
                    int[] queued = (int[])pending.elementAt(i);
                    queued[6] = lineH;
                    lines.addElement(queued);
                }

                lineH = 0;
                pending.removeAllElements();
            } else if(x + width <= maxWidth) {
                token[3] = x;
                token[4] = y;
                token[5] = width;
                token[7] = 0;
                token[8] = 1;
                token[9] = 1;
                pending.addElement(token);
                x += width;
            } else if(token[0] == 0) {
                if(x > 0) {
                    // fill the rest of the current line with as much text as fits
                    int room = maxWidth - x;

                    // With maxWidth 100 and x 70 the room is 30. The prefix grows one character at
                    // a time until it is wider than 30, then backs off by one, so the longest
                    // prefix that fits is placed.
                    for(int length = 0; length < text.length(); ++length) {
                        String head = text.substring(token[1], token[1] + length);
                        if(textFont.stringWidth(head) > room) {
                            --length;
                            String fitting = text.substring(token[1], token[1] + length);
                            textFont.stringWidth(fitting);
                            int[] piece;
                            (piece = new int[11])[0] = token[0];
                            piece[1] = token[1];
                            piece[2] = length;
                            piece[3] = x;
                            piece[4] = y;
                            pending.addElement(piece);
                            token[1] += length;
                            token[2] -= length;
                            x = 0;
                            y += lineH;

                            for(int i = 0; i < pending.size(); ++i) {
                                int[] queued;
                                (queued = (int[])pending.elementAt(i))[6] = lineH;
                                lines.addElement(queued);
                            }

                            // The rest of the text starts a text-only row.
                            lineH = lineHeight;
                            pending.removeAllElements();
                            break;
                        }
                    }
                }

                // The remaining text is wrapped into full rows; offsets must hold one more entry
                // than widths, because each row ends where the next one starts.
                Object[] wrapped = TextLabel.wrapLines(text.substring(token[1], token[1] + token[2]), 0
                    , textFont, maxWidth);
                int[] offsets = (int[])wrapped[0];
                int[] widths = (int[])wrapped[1];

                for(int line = 0; line < widths.length; ++line) {
                    int length = offsets[line + 1] - offsets[line];
                    int lineWidth = widths[line];
                    int[] piece;
                    (piece = new int[11])[0] = token[0];
                    piece[1] = token[1];
                    piece[2] = length;
                    piece[3] = x;
                    piece[4] = y;
                    piece[6] = lineHeight;
                    lines.addElement(piece);
                    token[1] += length;
                    token[2] -= length;
                    x += lineWidth;
                    // Every row except the last starts over at x 0 on the next line, so a token
                    // placed after the wrapped text continues on its last row.
                    if(line != widths.length - 1) {
                        x = 0;
                        y += lineHeight;
                    }
                }
            } else {
                // An emoticon that does not fit in the remaining width closes the current row
                // first.
                if(maxWidth - x < EmotionPicker.emotionSheet.frameWidth) {
                    x = 0;
                    y += lineH;

                    for(int i = 0; i < pending.size(); ++i) {
                        int[] queued;
                        (queued = (int[])pending.elementAt(i))[6] = lineH;
                        lines.addElement(queued);
                    }

                    pending.removeAllElements();
                }

                token[3] = x;
                token[4] = y;
                token[5] = width;
                token[6] = lineH;
                token[7] = 0;
                token[8] = 1;
                token[9] = 1;
                pending.addElement(token);
                x += width;
                lineH = 0;
            }
        }

        // The last row closes without a break token; its height is applied only when lineH is not
        // 0, and otherwise the tokens keep the [6] they already have.
        if(pending.size() > 0) {
            for(int i = 0; i < pending.size(); ++i) {
                int[] queued = (int[])pending.elementAt(i);
                if(lineH != 0) {
                    queued[6] = lineH;
                }

                lines.addElement(queued);
            }

            pending.removeAllElements();
        }

        return lines;
    }

    // Token layout: [0] kind (0 text, 30 emotion, 31 emotion alias being matched, 99 line break),
    // [1] start offset or emotion group, [2] length or emotion index.
    public static Vector parseText(String text) {
        // start marks the beginning of the current token and pos the next character to read; kind
        // is 0 for plain text and 31 while an alias is being matched, and each continue nextToken
        // resets it to 0.
        int start = 0;
        int pos = 0;
        Vector tokens = new Vector();
        Hashtable candidates = new Hashtable();

        nextToken:
        while(true) {
            int kind = 0;

            while(start != text.length()) {
                if(pos < text.length()) {
                    char ch = text.charAt(pos);
                    // Only a carriage return breaks a line; text before it is emitted as plain
                    // text, then a break token of length 1. Two letters, a carriage return and one
                    // letter give text at 0 of length 2, a break at 2, and text at 3 of length 1.
                    if(ch == '\r') {
                        if(pos > start) {
                            if(kind != 0) {
                                kind = 0;
                            }

                            int[] part = new int[11];
                            part[0] = kind;
                            part[1] = start;
                            part[2] = pos - start;
                            tokens.addElement(part);
                            start = pos;
                        }

                        int[] lineBreak = new int[11];
                        lineBreak[0] = 99;
                        lineBreak[1] = start;
                        lineBreak[2] = 1;
                        tokens.addElement(lineBreak);
                        start = pos + 1;
                        ++pos;
                        continue nextToken;
                    }

                    if(kind == 0 && isEmotionChar(ch)) {
                        if(pos > start) {
                            int[] part = new int[11];
                            part[0] = kind;
                            part[1] = start;
                            part[2] = pos - start;
                            tokens.addElement(part);
                            start = pos;
                        }

                        kind = 31;
                        // Candidates are the aliases that start with this one character;
                        // matchEmotion prunes this same table as more characters arrive.
                        candidates = buildEmotionTable(text.substring(start, pos + 1));
                        ++pos;
                        continue;
                    }

                    if(kind != 31) {
                        ++pos;
                        continue;
                    } else {
                        Object[] match = matchEmotion(text.substring(start, pos + 1), candidates);
                        int result;
                        if((result = ((Integer)match[0]).intValue()) == 1) {
                            int code = ((Integer)match[1]).intValue();
                            int[] emotion = new int[11];
                            emotion[0] = 30;
                            // The code packs group * 1000 + index, so each group must have fewer
                            // than 1000 aliases.
                            emotion[1] = code / 1000;
                            emotion[2] = code % 1000;
                            tokens.addElement(emotion);
                            ++pos;
                            start = pos;
                            continue nextToken;
                        }

                        if(result == 0) {
                            ++pos;
                            continue;
                        }

                        // no alias matches: treat the start character as plain text
                        kind = 0;
                        pos = start + 1;
                        continue;
                    }
                }

                // At the end of the text the unfinished token is emitted with its current kind,
                // which is 31 if the text ends inside a partial alias.
                int[] rest = new int[11];
                rest[0] = kind;
                rest[1] = start;
                rest[2] = pos - start;
                tokens.addElement(rest);
                start = pos;
            }

            return tokens;
        }
    }

    // Returns {1, code} on an exact match, {0} while candidates remain, {-1} otherwise.
    private static Object[] matchEmotion(String prefix, Hashtable candidates) {
        Enumeration keys = candidates.keys();
        Object[] result = null;

        while(true) {
            while(true) {
                if(keys.hasMoreElements()) {
                    String key;
                    // The prefix is upper-cased before every comparison, and an exact key wins at
                    // once even when longer aliases share that prefix.
                    if((key = keys.nextElement().toString()).equals(prefix.toUpperCase())) {
                        Object[] found;
                        (found = new Object[2])[0] = new Integer(1);
                        found[1] = candidates.get(prefix.toUpperCase());
                        return found;
                    }

                    if(!key.startsWith(prefix.toUpperCase())) {
                        // Keys that no longer start with the prefix are removed from the caller's
                        // table, so the table shrinks as the alias grows.
                        candidates.remove(key);
                    }
                    continue;
                }

                if(candidates.size() > 0) {
                    (result = new Object[1])[0] = new Integer(0);
                } else {
                    (result = new Object[1])[0] = new Integer(-1);
                }

                return result;
            }
        }
    }

    private static Hashtable buildEmotionTable(String prefix) {
        int group = 0;
        int index = 0;
        Hashtable table = new Hashtable();

        while(true) {
            while(group < ChatUiConfig.emoticonAliases.length) {
                while(index < ChatUiConfig.emoticonAliases[group].length) {
                    // Keys are the aliases as stored and are compared against the upper-cased
                    // prefix, so an alias with lower-case letters never enters the table; each
                    // value is group * 1000 + index.
                    if(ChatUiConfig.emoticonAliases[group][index].startsWith(prefix.toUpperCase())) {
                        table.put(ChatUiConfig.emoticonAliases[group][index], new Integer(group * 1000 + index));
                    }

                    ++index;
                }

                ++group;
                index = 0;
            }

            break;
        }

        return table;
    }

    private static boolean isEmotionChar(char ch) {
        for(int i = 0; i < ChatUiConfig.smileyChars.length; ++i) {
            if(ch == ChatUiConfig.smileyChars[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Up and down scroll the text view; any other key is left unhandled.
     */
    public final boolean handleKeyPress(int keyCode) {
        if(keyCode == ChatUiConfig.upKeyCode) {
            return this.scrollUp();
        } else {
            return keyCode == ChatUiConfig.downKeyCode?this.scrollDown():false;
        }
    }

    private boolean scrollDown() {
        if(currentItem() != null && currentItem().layoutLines != null) {
            Vector layouts;
            int[] last = (int[])(layouts = currentItem().layoutLines).elementAt(layouts.size() - 1);
            // The view is already at or below the bottom, so there is nothing to scroll.
            if(currentItem().lastIndex >= last[4] + last[6] - this.height) {
                return false;
            } else {
                for(int i = 0; i < layouts.size(); i++) {
                    int[] token;
                    // Jumps to the first row that reaches below the view and puts its top 2 pixels
                    // above the view top. With height 150 and 21-pixel rows from 0, the row at 147
                    // comes first, so lastIndex becomes 149; if the last row ends at 210, that is
                    // clamped to 62.
                    if((token = (int[])layouts.elementAt(i))[4] + token[6] > currentItem().lastIndex + this.height) {
                        currentItem().lastIndex = token[4] + 2;
                        if(currentItem().lastIndex + this.height > last[4] + last[6]) {
                            currentItem().lastIndex = last[4] + last[6] - this.height + 2;
                        }

                        // Repaints the whole tab screen through MainTabScreen, not only this
                        // widget.
                        MainTabScreen.getInstance().notifyChanged();
                        return true;
                    }

                }

                return false;
            }
        } else {
            return false;
        }
    }

    private boolean scrollUp() {
        if(currentItem() != null && currentItem().layoutLines != null) {
            Vector layouts = currentItem().layoutLines;
            int offset = currentItem().lastIndex;

            for(int i = 0; i < layouts.size(); ++i) {
                int[] token;
                // Pages back by about one view height: the first row whose top lies below offset
                // minus height lands 2 pixels below the view top. With offset 200 and height 150,
                // rows every 21 pixels from 0 pick y 63, so lastIndex becomes 61.
                if((token = (int[])layouts.elementAt(i))[4] + this.height > offset) {
                    currentItem().lastIndex = token[4] - 2;
                    MainTabScreen.getInstance().notifyChanged();
                    return true;
                }

            }

            return false;
        } else {
            return false;
        }
    }

    public final boolean handleKeyRelease(int keyCode) {
        return false;
    }

    public final boolean isTouchable() {
        // Marks this view as a target for TabContainer's up and down navigation, which skips
        // children that are not touchable.
        return true;
    }

    static {
        // The font height is read and then replaced by 21, so text rows are 21 pixels high
        // whatever the font.
        lineHeight = textFont.getHeight();
        lineHeight = 21;
    }
}
