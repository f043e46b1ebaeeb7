/*
 * Base screen that paints a bottom soft-key bar and scroll arrows, and maps keys and touches to
 * actions. labels and actionCodes are parallel arrays: the last action belongs to the right soft
 * key. The left key fires the first action when there are exactly two, and otherwise opens a
 * PopupMenu that is created once and reused. While an overlay panel is shown, the soft keys act as
 * OK and Cancel for it. Actions reach listener through onPointer(1, action). Touches are
 * classified by hitTestRegion into region numbers, which runSoftKeyAction executes.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SoftKeyScreen extends FilledRect {
	public Font softKeyFont = ChatUiConfig.smallFont;
	public int softKeyMargin = 10;
	/**
	 * paintSoftKeys reads labels[actionCodes.length - 1], so labels needs at least as many entries
	 * as actionCodes.
	 */
	public String labels[] = {};
	public int actionCodes[] = {};
	/**
	 * When this is -1, the select key opens the menu instead of firing an action.
	 */
	public int defaultAction = -1;
	/**
	 * Only bit 1 is tested when placing labels. If it is set, labels sit flush at softKeyMargin;
	 * if not, they are shifted by half their width.
	 */
	public byte alignment = (byte) (Graphics.BOTTOM | Graphics.HCENTER);
	public PointerListener listener;
	public static int arrowWidth = 14;
	public static int arrowHeight = 10;
	public PopupMenu dialog;

	public SoftKeyScreen(String softKeys[], int actions[], int defaultAction) {
		this.labels = softKeys;
		this.actionCodes = actions;
		this.defaultAction = defaultAction;
	}

	/**
	 * Assumes a 19-pixel bar, the same height hitTestRegion uses.
	 */
	public final int getBarTop() {
		return height - 19;
	}

	public final void fireAction(int action) {
		if (listener != null) {
			listener.onPointer(1, action);
		}
	}

	 
	/**
	 * Repaints only a 9 by 11 area near the arrows. For example, with width 240 it starts at x
	 * 115, y height - 15.
	 */
	public final void onScroll(TabContainer cont) {
		int arrowY = height - 9 - 5;
		MainCanvas.instance.repaint(width / 2 - 4 - 1, arrowY - 1, 9,
				11);
	}

	/**
	 * Works out maxScroll and the current scrollY in a way that depends on what the content shows.
	 * It then draws an up arrow left of center when scrollY > 0, and a down arrow right of center
	 * when scrollY < maxScroll. Nothing is drawn while an overlay is open or when the content
	 * fits.
	 */
	public final void paintScrollArrows(Graphics g) {
		int maxScroll = 0, scrollY = 0;

		TabContainer cont = contentPanel;

		if (MainCanvas.instance.overlayPanel != null) {
			return;
		}
		if (cont != null) {
			if (cont.children[0] instanceof ContactTree) {
				ContactTree panel = (ContactTree) cont.children[0];
				if (panel.rows == null || panel.rows.size() == 0) {
					return;
				}
				// Example: a first cell with [2]=300, rowHeight 20, three entries with [5]=1 and
				// itemHeight 18 gives end 300+20+36=356. With a panel height of 280, maxScroll is
				// 76.
				Vector lastRow = (Vector) panel.rows
						.elementAt(panel.rows.size() - 1);
				int lastCell[] = (int[]) lastRow.elementAt(0);
				int end = lastCell[2] + panel.rowHeight;
				if (lastCell[5] == 1) {
					end += panel.itemHeight * (lastRow.size() - 1);
				}
				maxScroll = end - panel.height;

				// Reads the first row of the ContactTree singleton; when nothing scrolls and its y
				// is positive, no arrow is drawn.
				Vector firstRow = (Vector) ContactTree.getInstance().rows
						.elementAt(0);
				int firstCell[] = (int[]) firstRow.elementAt(0);
				if (maxScroll <= 0 && firstCell[2] > 0) {
					return;
				}
				scrollY = panel.scrollY;

			} else if (cont.children[0] instanceof TextLayout) {
				// Assumes a TextLayout first child means contentPanel is a ConversationPanel; the cast
				// throws otherwise.
				ConversationPanel convPanel = (ConversationPanel) contentPanel;
				if (convPanel == null) {
					return;
				}
				ChatSession conv = convPanel.getCurrent();
				if (conv == null) {
					return;
				}

				Vector lines = conv.layoutLines;
				if (lines == null || lines.size() == 0) {
					return;
				}
				TextLayout layout = (TextLayout) cont.children[0];
				int[] last = (int[]) lines.elementAt(lines.size() - 1);
				// Elements 4 and 6 of the last layout line are added to find where the text ends.
				maxScroll = (last[4] + last[6]) - layout.height;
				if (maxScroll <= 0) {
					return;
				}
				scrollY = conv.lastIndex;
			} else {
				maxScroll = cont.getContentHeight() - cont.height;
				if (maxScroll <= 0) {
					return;
				}
				scrollY = cont.scrollOffset;
			}

			// Half the arrow width places the apex over the center of the base.
			int dx = arrowWidth / 2;
			if (scrollY > 0) {
				// With width 240 and arrowHeight 10, the up arrow spans x 106 to 120, with its
				// apex on top at y height - 14.
				int tx = width / 2 - 4 - arrowHeight;
				int ty = height - 9 - arrowHeight / 2;
				g.setColor(148, 206, 247);
				g.fillTriangle(tx + dx, ty, tx, ty + arrowHeight, tx
						+ arrowWidth, ty + arrowHeight);
			}

			if (scrollY < maxScroll) {
				// The down arrow starts 4 px right of center and points downward.
				int tx = width / 2 + 4;
				int ty = height - 9 - arrowHeight / 2;
				g.setColor(148, 206, 247);
				g.fillTriangle(tx, ty, tx + arrowWidth, ty, tx + dx, ty
						+ arrowHeight);
			}
		}
	}

	/**
	 * The bar top here comes from the font height, not from getBarTop's fixed 19. With no MIDlet
	 * instance, nothing is drawn after the font is set.
	 */
	public final void paintSoftKeys(Graphics g) {
		g.setFont(softKeyFont);
		int barTop = height - ChatUiConfig.smallFont.getHeight() - 1;
		if (PrinofenMIDlet.instance == null) {
			return;
		}

		if (actionCodes != null && actionCodes.length > 0) {
			String text = "";

			if (MainCanvas.getOverlayPanel() != null) {
				text = PrinofenMIDlet.instance.textResource
						.getString("COMPONENT_TEXT.TEXT_CANCEL");
			} else {
				text = labels[actionCodes.length - 1];
			}

			g.setColor(0);
			int leftX;
			int textWidth = softKeyFont.stringWidth(text);
			if ((alignment & 1) != 0) {
				leftX = (width - softKeyMargin) - textWidth;
			} else {
				leftX = (width - softKeyMargin) - textWidth / 2;
			}

			MainCanvas.drawText(g, text, leftX, barTop, Graphics.TOP
					| Graphics.LEFT);

		}

		// A left label appears only with two or more actions: labels[0] when there are exactly
		// two, the localized Menu text when there are more.
		if (actionCodes != null && actionCodes.length > 1) {
			String text = "";
			if (MainCanvas.getOverlayPanel() != null) {
				text = PrinofenMIDlet.instance.textResource
						.getString("COMPONENT_TEXT.TEXT_OK");
			} else {
				if (actionCodes.length == 2) {
					text = labels[0];
				} else {
					text = PrinofenMIDlet.instance.textResource
							.getString("COMPONENT_TEXT.TEXT_MENU");
				}
			}

			g.setColor(0);

			int leftX;
			int textWidth = softKeyFont.stringWidth(text);

			if ((alignment & 1) != 0) {
				leftX = softKeyMargin;
			} else {
				leftX = softKeyMargin - textWidth / 2;
			}

			MainCanvas.drawText(g, text, leftX, barTop, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	 
	/**
	 * The superclass gets the key first. The left soft, right soft and select keys always return
	 * true, even when nothing fires; any other key returns false.
	 */
	public boolean handleKeyPress(int keyCode) {
		if (super.handleKeyPress(keyCode)) {
			return true;
		}

		if (keyCode == ChatUiConfig.leftSoftKey) {
			// The overlay is assumed to be a PopupMenu; the cast throws otherwise.
			if (MainCanvas.getOverlayPanel() != null) {
				((PopupMenu) MainCanvas.getOverlayPanel())
						.fireSelected();
			} else {
				if (actionCodes.length == 2) {
					fireAction(actionCodes[0]);
				} else if (actionCodes.length > 1) {
					showDialog();
				}
			}
		} else if (keyCode == ChatUiConfig.rightSoftKey) {
			if (MainCanvas.getOverlayPanel() != null) {
				MainCanvas.clearOverlayPanel();
			} else {
				if (actionCodes.length > 0) {
					fireAction(actionCodes[actionCodes.length - 1]);
				}
			}
		} else if (keyCode == ChatUiConfig.selectKeyCode) { 
			// With two labels where one is blank, select fires the other label's action; for
			// example, labels {"", "Back"} fire actionCodes[1].
			if (labels.length == 2
					&& (labels[0].trim().length() == 0 || labels[1].trim()
							.length() == 0)) {
				if (labels[0].trim().length() == 0) {
					fireAction(actionCodes[1]);
				} else {
					fireAction(actionCodes[0]);
				}
			} else {
				if (defaultAction == -1) {
					if (labels.length > 1 && labels[0].trim().length() > 0) {
						showDialog();
					}
				} else {
					fireAction(defaultAction);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	 
	public boolean handleKeyRelease(int keyCode) {
		if (super.handleKeyRelease(keyCode)) {
			return true;
		}
		return false;
	}

	public final PopupMenu createDialog() {
		return new PopupMenu(this);
	}

	public final void showDialog() {
		if (dialog == null) {
			dialog = createDialog();
		}
		MainCanvas.setOverlayPanel(dialog);
	}

	 
	/**
	 * Bottom 19 px: x 0 to 50 is region 1, the last 50 px are region 2, and left or right of
	 * center are regions 3 and 4, with x = width/2 matching 3. On a MainTabScreen, between y 17
	 * and the tree top, the 34 px edges give regions 5 and 6. Inside the tree, tab styles 1 and 3
	 * give region 7. Everything else is 0.
	 */
	public final int hitTestRegion(int tx, int ty) {
		if (ty >= height - 19 && ty < height) {
			if (tx >= 0 && tx <= 50) {
				return 1;
			} else if (tx >= width - 50 && tx <= width - 1) {
				return 2;
			} else if (tx >= width / 2 - arrowWidth - 4 && tx <= width / 2) {
				return 3;
			} else if (tx >= width / 2 && tx <= width / 2 + arrowWidth + 4) {
				return 4;
			}
		} else if (this instanceof MainTabScreen) {
			if ((ty < ContactTree.getInstance().getAbsoluteY())
					&& ty >= 17) {
				if (tx < 34) {
					return 5;
				} else if (tx >= width - 34) {
					return 6;
				}
			} else if (ty >= ContactTree.getInstance().getAbsoluteY()) {
				MainTabScreen tabScreen = (MainTabScreen) this;
				byte style = tabScreen.tabs[tabScreen.currentTab].style;
				if (style == 1 || style == 3) {
					return 7;
				}
			}

		}
		return 0;
	}

	 
	/**
	 * Region 7 selects the row at the y offset inside the tree. Other regions run their action,
	 * and the press is still passed to the superclass.
	 */
	public final boolean pressAt(int tx, int ty) {
		int region = hitTestRegion(tx, ty);
		if (region != 0) {
			if (region == 7) {
				ContactTree.getInstance().selectAtY(
						ty - ContactTree.getInstance().getAbsoluteY());
			} else if (region != 8) {
				runSoftKeyAction(region);
			}
		}

		return super.pressAt(tx, ty);
	}

	/**
	 * Regions 1 and 2 mirror the left and right soft keys. Regions 3 and 4 page up or down by two
	 * thirds of the scroller height: with height 300 and offset 500, region 3 scrolls to 300.
	 */
	public final void runSoftKeyAction(int region) {
		if (region == 1) {
			if (MainCanvas.getOverlayPanel() != null) {
				MainCanvas.getOverlayPanel().handleKeyPress(
						ChatUiConfig.leftSoftKey);
			} else if (actionCodes.length == 2) {
				fireAction(actionCodes[0]);
			} else if (actionCodes.length > 1) {
				showDialog();
			}
		} else if (region == 2) {
			if (MainCanvas.getOverlayPanel() != null) {
				MainCanvas.clearOverlayPanel();
			} else if (actionCodes.length > 0) {
				fireAction(actionCodes[actionCodes.length - 1]);
			}
		} else if (region == 3) {
			if (MainCanvas.getOverlayPanel() != null) {
				return;
			}

			TabContainer scroller = null;
			// Contact-tree tabs (styles 1 and 3) page through keyPaging, and style 4 replays an
			// arrow key; only other tabs scroll the container directly.
			if (this instanceof MainTabScreen) {
				MainTabScreen tabScreen = (MainTabScreen) this;
				scroller = tabScreen.tabs[tabScreen.currentTab];
				if (scroller.style == 3 || scroller.style == 1) {
					ContactTree.getInstance().keyPaging(0);
					return;
				} else if (scroller.style == 4) {
					handleKeyPress(ChatUiConfig.upKeyCode);
					return;
				}
			} else {
				scroller = contentPanel;
			}

			scroller.scrollTo(scroller.scrollOffset - 2 * scroller.height / 3);
			scroller.notifyChanged();
		} else if (region == 4) {
			if (MainCanvas.getOverlayPanel() != null) {
				return;
			}

			TabContainer scroller = null;
			if (this instanceof MainTabScreen) {
				MainTabScreen tabScreen = (MainTabScreen) this;
				scroller = tabScreen.tabs[tabScreen.currentTab];
				if (scroller.style == 3 || scroller.style == 1) {

					ContactTree.getInstance().keyPaging(1);
					return;
				} else if (scroller.style == 4) {
					handleKeyPress(ChatUiConfig.downKeyCode);
					return;
				}
			} else {
				scroller = contentPanel;
			}
			scroller.scrollTo(scroller.scrollOffset + 2 * scroller.height / 3);
			scroller.notifyChanged();
		} else if (region == 5) {
			// Regions 5 and 6 replay the left and right navigation keys.
			handleKeyPress(ChatUiConfig.leftKeyCode);
		} else if (region == 6) {
			handleKeyPress(ChatUiConfig.rightKeyCode);
		} 
	}
}
