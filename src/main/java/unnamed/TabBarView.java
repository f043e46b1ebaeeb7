/*
 * Paints the title bar of the main tab screen. It draws a left arrow and tab icon when the current
 * tab is past the first, then left, top and right border tiles, the current tab's icon and
 * truncated title, and a right arrow when a later tab or conversation exists. Arrows get an orange
 * backing when an unread (dirty) conversation lies on that side. Sprite sheets are loaded on first
 * paint into static fields shared by every instance, and the geometry uses a fixed 34-pixel inset
 * from each screen edge.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TabBarView extends TextLabel
{
    private MainTabScreen screen;
    
    public TabBarView(MainTabScreen screen)
    {
        super(null, "", 0);
        System.currentTimeMillis();
        System.currentTimeMillis();
        this.screen = screen;
        // The bar spans the full screen width at (0, 17) and is 25 pixels high.
        initBounds();
    }
    
    public static int originX = 0;
    
    public static int originY = 17;
    
    public static int borderGap = 2;
    
    private static SpriteSheet topImage;
    
    public static SpriteSheet leftImage;
    
    public static SpriteSheet rightImage;
    
    private static SpriteSheet leftArrowImage;
    
    private static SpriteSheet rightArrowImage;
    
    private static SpriteSheet tabPicImage;
    
    public static int arrowWidth = 9;
    
    public static int barHeight = 25;
    
    /**
     * Width left between the two insets: screenWidth - 2*(2+34), e.g. 240 - 72 = 168; computed
     * once when the class loads.
     */
    public static int contentWidth = MainCanvas.screenWidth
            - (2 * (TabBarView.borderGap + 34));
    
    private void initBounds()
    {
        this.setBounds(originX, originY, MainCanvas.screenWidth, barHeight);
        
    }
    
    public final void paint(Graphics g)
    {
        int y = originY;
        boolean hasDirty = false;
        if (this.screen.currentTab > 0)
        {
            int x0 = 34;
            if (this.screen.currentTab == 2)
            {
                // On the conversation tab, looks for a dirty conversation before the current one,
                // which marks the left arrow.
                int currentIndex = ConversationPanel.getInstance().currentIndex;
                Vector sessions = ConversationPanel.getInstance().conversations;
                for (int i = 0; sessions != null && i < currentIndex; i++)
                {
                    ChatSession session = (ChatSession) sessions.elementAt(i);
                    if (session.dirty)
                    {
                        hasDirty = true;
                        break;
                    }
                }
                if (hasDirty)
                {
                    g.setColor(0xffcc66);
                    // The backing starts where the left arrow is drawn: 34, minus the arrow width,
                    // minus 1.
                    g.fillRect(x0 - leftArrowImage.frameWidth - 1, y,
                            arrowWidth, barHeight);
                }
            }
            if (leftArrowImage == null)
            {
                try
                {
                    leftArrowImage = new SpriteSheet("IXI_LEFT_ARROW");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // A 9-pixel arrow frame lands at x = 34 - 9 - 1 = 24, at the top of the bar.
            leftArrowImage.draw(g, leftArrowImage.frameIndex, x0
                    - leftArrowImage.frameWidth - 1, y);
            
            int iconIndex = 0;
            // Left icon frame is 0 on tab 1; on tab 2 it is 1 at the first conversation and 2
            // otherwise.
            if (screen.currentTab == 1)
            {
                iconIndex = 0;
            }
            else if (screen.currentTab == 2)
            {
                int curr = ConversationPanel.getInstance().currentIndex;
                iconIndex = (curr == 0) ? 1 : 2;
            }
            if (tabPicImage == null)
            {
                try
                {
                    tabPicImage = new SpriteSheet("IXI_TAB_PIC");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Placed at x = 2 and bottom-aligned one pixel above the bar's lower edge: y = 17 + 25
            // - height - 1.
            if (tabPicImage != null)
                tabPicImage.draw(g, iconIndex, 2, 17 + barHeight
                        - tabPicImage.frameHeight - 1);
        }
        if (leftImage == null)
        {
            try
            {
                leftImage = new SpriteSheet("IXI_TAB_LEFT");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (topImage == null)
        {
            try
            {
                topImage = new SpriteSheet("IXI_TAB_TOP");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (rightImage == null)
        {
            try
            {
                rightImage = new SpriteSheet("IXI_TAB_RIGHT");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The border tiles below read the tab icon height, so tab 0 loads the icons here too.
        if (tabPicImage == null)
        {
            try
            {
                tabPicImage = new SpriteSheet("IXI_TAB_PIC");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        // Clips to the left border column below the top tiles, so the last repeated tile is cut at
        // the bar's bottom.
        g.setClip(34, y + topImage.frameHeight,
                leftImage.frameWidth, 25 - topImage.frameHeight);
        // Tile count covers the icon height plus 4, plus one extra: a 16-pixel icon and 5-pixel
        // tiles give 20/5 + 1 = 5 tiles.
        for (int i = 0,
                n = (tabPicImage.frameHeight + 4)
                        / leftImage.frameHeight + 1; i < n; i++)
        {
            leftImage.draw(g, 0, 34, y
                    + topImage.frameHeight + i * leftImage.frameHeight);
        }
        // The top border is clipped to a 3-pixel strip starting 2 pixels down, spanning the width
        // between the insets.
        g.setClip(34, y + 2,
                MainCanvas.screenWidth - 68, 3);
        // Draws enough tiles to cover that width plus one, e.g. 172 / 10 + 1 = 18 tiles, with the
        // overflow clipped.
        for (int i = 0,
                n = (MainCanvas.screenWidth - 68)
                        / topImage.frameWidth + 1; i < n; i++)
        {
            topImage.draw(g, 0, 34 + i
                    * topImage.frameWidth, y);
        }
        // The right column mirrors the left one against the right inset.
        g.setClip(MainCanvas.screenWidth - 34
                - rightImage.frameWidth, y + topImage.frameHeight,
                rightImage.frameWidth, 25 - topImage.frameHeight);
        for (int i = 0,
                n = (tabPicImage.frameHeight + 4)
                        / rightImage.frameHeight + 1; i < n; i++)
        {
            rightImage.draw(g, 0, MainCanvas.screenWidth
                    - 34 - rightImage.frameWidth, y
                    + topImage.frameHeight + i * rightImage.frameHeight);
        }
        // Restores a full-screen clip so the icon, title and arrows below are not cut by the
        // border clips.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        
        {
            int iconIndex = 0;
            // Centre icon frame matches the tab number for tabs 1 and 2 and is 0 otherwise.
            if (screen.currentTab == 1)
            {
                iconIndex = 1;
            }
            else if (screen.currentTab == 2)
            {
                iconIndex = 2;
            }
            if (tabPicImage == null)
            {
                try
                {
                    tabPicImage = new SpriteSheet("IXI_TAB_PIC");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (tabPicImage != null)
                tabPicImage
                        .draw(g, iconIndex, 34
                                + leftImage.frameWidth + 1, 17 + barHeight
                                - tabPicImage.frameHeight - 1);
            
        }
        String title = screen.contentPanel.title;
        // The current colour is saved here and restored after the title.
        int color = g.getColor();
        // The title is shortened to fit the content width minus the icon width, in the current
        // font.
        title = StringUtil.truncate(title, "", TabBarView.contentWidth
                - tabPicImage.frameWidth, g.getFont());
        g.setColor(0x5a65ba);
        // Horizontally centred in the space right of the icon, and vertically centred in the bar
        // below the top border.
        MainCanvas
                .drawText(g, title,
                        34
                                + leftImage.frameWidth
                                + tabPicImage.frameWidth
                                + (TabBarView.contentWidth - tabPicImage.frameWidth)
                                / 2,
                        y
                                + topImage.frameHeight
                                + (barHeight
                                        - topImage.frameHeight - g.getFont()
                                        .getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        g.setColor(color);
        // The right arrow shows when the next tab slot is filled or, on the conversation tab, a
        // later conversation exists.
        if ((screen.currentTab < (screen.tabs.length - 1) && screen.tabs[screen.currentTab + 1] != null)
                || hasNextSession())
        {
            // Right icon frame is 1 on tab 0 and 2 on tabs 1 and 2; any other tab gets no icon.
            int iconIndex = -1;
            if (screen.currentTab == 0)
            {
                iconIndex = 1;
            }
            else if (screen.currentTab == 1
                    || screen.currentTab == 2)
            {
                iconIndex = 2;
            }
            if (iconIndex >= 0)
            {
                if (tabPicImage == null)
                {
                    try
                    {
                        tabPicImage = new SpriteSheet("IXI_TAB_PIC");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (tabPicImage != null)
                    tabPicImage.draw(g, iconIndex, MainCanvas.screenWidth
                            - tabPicImage.frameWidth - 2, 17 + barHeight
                            - tabPicImage.frameHeight - 1);
            }
            // Unlike the left-side scan, this one includes the current conversation; off tab 2 it
            // scans all conversations from 0.
            int start = (screen.currentTab == 2) ? ConversationPanel
                    .getInstance().currentIndex
                    : 0;
            Vector sessions = ConversationPanel.getInstance().conversations;
            hasDirty = false;
            for (int i = start; i >= 0 && sessions != null
                    && i < sessions.size(); i++)
            {
                ChatSession session = (ChatSession) sessions.elementAt(i);
                if (session.dirty)
                {
                    hasDirty = true;
                    break;
                }
            }
            
            if (hasDirty)
            {
                g.setColor(0xffcc66);
                // The backing starts 3 pixels right of the right border tile's left edge, where
                // the right arrow is drawn.
                g.fillRect(MainCanvas.screenWidth
                        - 34
                        - rightImage.frameWidth
                        + 3, y, arrowWidth,
                        barHeight);
            }
            if (rightArrowImage == null)
            {
                try
                {
                    rightArrowImage = new SpriteSheet("IXI_RIGHT_ARROW");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            rightArrowImage.draw(g, 0, MainCanvas.screenWidth
                    - 34 - rightImage.frameWidth
                    + 3,
                    y);
        }
    }
    
    /**
     * True only on tab 2 when the current conversation is not the last one.
     */
    private boolean hasNextSession()
    {
        if (screen.currentTab == 2)
        {
            ConversationPanel chatManager = ConversationPanel.getInstance();
            if (chatManager.currentIndex < chatManager.conversations.size() - 1)
            {
                return true;
            }
        }
        return false;
    }
    
}
