/*
 * Shared UI constants and settings: fonts, row height, key codes, screen-centring margins,
 * emoticon spellings and localised status labels. Both static blocks run at the first use of the
 * class and read MainCanvas.instance and PrinofenMIDlet.instance. Those must therefore exist
 * before anything touches this class, including Widget's default font.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ChatUiConfig
{
    public static final Font smallFont;
    
    public static final Font monoFont;
    
    public static final int lineHeight;
    
    public static int leftSoftKey;
    
    public static int rightSoftKey;
    
    public static int upKeyCode;
    
    public static int downKeyCode;
    
    public static int leftKeyCode;
    
    public static int rightKeyCode;
    
    public static int selectKeyCode;
    
    public static int clearKeyCode;
    
    public static Image checkImage;
    
    public static int defaultMode = 1;
    
    public static byte modePhoneNumber = 0x01;
    
    public static byte modeEmail = 0x02;
    
    /**
     * 0x03 is the bitwise OR of the two mode bytes above.
     */
    public static byte modeAny = 0x03;
    
    public static final int marginX;
    
    public static final int marginY;
    
    static
    {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        monoFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Adds four pixels of padding per row, e.g. a 12-pixel font gives 16.
        lineHeight = smallFont.getHeight() + 4;
        // Soft, select and clear keys use fixed codes, while the arrow keys below are looked up
        // from the canvas's game-action mapping.
        leftSoftKey = -6;
        rightSoftKey = -7;
        upKeyCode = MainCanvas.instance.getKeyCode(Canvas.UP);
        downKeyCode = MainCanvas.instance.getKeyCode(Canvas.DOWN);
        leftKeyCode = MainCanvas.instance.getKeyCode(Canvas.LEFT);
        rightKeyCode = MainCanvas.instance.getKeyCode(Canvas.RIGHT);
        selectKeyCode = -5;
        clearKeyCode = -8;
        checkImage = null;
        // Centres a 163-pixel-wide area: a 240-wide screen gives (240-163)/2 = 38; at 163 or
        // narrower the margin is 1.
        marginX = (MainCanvas.screenWidth - 163) > 0 ? (MainCanvas.screenWidth - 163) / 2 : 1;
        // Same for a 220-pixel-tall area: a height of 320 gives 50, and 220 or less falls back to
        // 2.
        marginY = (MainCanvas.screenHeight - 220) > 0 ? (MainCanvas.screenHeight - 220) / 2 : 2;
    }
    
    public static String[] guestLabels = { "\u6e38\u5ba2", "GUEST" };
    
    public static final char[] smileyChars =
    { ':', ';', '(', '^', '+', '8', '|', '>', '*', 'b', 'B', ')', 'O', 'o',
            '@', '<', '~', 'X', 'x' };
    
    /**
     * Each inner array groups alternative spellings of one emoticon, such as ":)" and ":-)".
     */
    public static final String[][] emoticonAliases =
    { { ":)", ":-)" }, { ";)", ";-)" }, { ":-|", ":|" }, { ":P", ":-P" },
            { ":O", ":-O" }, { ":D", ":-D" },
            { ":@", ":-@", "X(", "X-(" }, { "|-)", "|-O", "|O" },
            { ":'(", ":'-(", ":\"(", ":\"-(" }, { ":(", ":-(", ":<", ":-<" },
            { ":-#" }, { ":&", ":-&", "+O(" },
            { ":$", ":-$", ":\"-)", ":\"-)", ":\")", ":\">" }, { "^o)", "^O)" },
            { "8-)" }, { "(F)", "@):-" }, { "(W)" }, { "(C)", "~O)" },
            { "(K)", ":*", ":-*" }, { "(L)", "<3" }, { "(U)" }, { "(R)" },
            { "(S)" }, { "(I)" }, { "(D)" }, { "(&)" }, { "(@)" }, { "(CO)" },
            { "(G)" }, { "(H)" }, { "(^)" }, { "(O)", "(0)" }, { "(MP)" },
            { "(Y)" }, { "(#)" }, { "(SN)" }, { "(ST)" }, { "(*)" },
            { "8O|" }, { "(8)" }, { "({)" }, { "(})" }, { "(UM)" },
            { ":-/", ":-\\" }, { ">:)", ">:-)" }, { ":-B", ":B" },
            { ":-S", ":S" }, { "*-:)", "*-:-)" }, { ")-|" }, { "O:)", "O:-)" },
            { ":-?", ":?" }, { "B)", "B-)" } };
    
    public static long[] recentIds;
    
    public static final String[] statusLabels;
    static
    {
        // Fetched once from the text resource when the class loads, so a later change of texts is
        // not reflected in these labels.
        statusLabels = new String[] {
                PrinofenMIDlet.instance.textResource
                        .getString("COMPONENT_TEXT.UI_CHAT_BUDDY"),
                PrinofenMIDlet.instance.textResource
                        .getString("COMPONENT_TEXT.UI_BLACK_LIST"),
                PrinofenMIDlet.instance.textResource
                        .getString("COMPONENT_TEXT.UI_ONLINE"),
                PrinofenMIDlet.instance.textResource
                        .getString("COMPONENT_TEXT.UI_SMS_ONLINE"),
                PrinofenMIDlet.instance.textResource
                        .getString("COMPONENT_TEXT.UI_OFFLINE"),
                PrinofenMIDlet.instance.textResource
                        .getString("COMPONENT_TEXT.UI_NO_GROUP") };
    }
    
}
