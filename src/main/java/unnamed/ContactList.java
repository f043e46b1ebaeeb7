/*
 * Shows a scrollable list of contacts, one fixed-height row each, with a check icon for
 * multi-selection unless singleMode is set. setContacts stores the full array and resets the
 * per-contact arrays checked and visible. filter and showAll rebuild shownContacts, with indexMap
 * linking each shown row to its position in contacts, and then call layoutVertically to recompute
 * rowLayout. paint, the key handlers and the pointer handlers all read rowLayout, selectedIndex
 * and scrollOffset, so layoutVertically must have run after setContacts before painting or
 * navigating. Whenever filter or showAll rebuilds the shown list, checked contacts are placed
 * ahead of the others.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 联系人列表。 */
public final class ContactList extends TabContainer {
	
	/** 联系人缓存 */
	public Contact[] contacts;
	/** 当前显示的联系人缓存 */
	public Contact[] shownContacts;

	/**
	 * Both arrays are indexed like contacts: visible marks contacts that pass the current filter
	 * and is flipped together with checked on selection, while checked marks the multi-selected
	 * ones.
	 */
	public boolean[] visible;
	public boolean[] checked;
	/**
	 * Holds one {x, y, width, height} entry per shown row, relative to the list's top, built by
	 * layoutVertically.
	 */
	public int[][] rowLayout;
	/**
	 * indexMap[row] is the position in contacts of shownContacts[row].
	 */
	public int[] indexMap;
	/** 图标 */
	private Image checkIcon;
	/** 图标尺寸 */
	public int iconSize = 0;
	/** 行高 */
	public int rowHeight = ChatUiConfig.lineHeight;
	/** 联系人昵称的最大宽度 */
	private int textWidthCache;
	/** 单选模式 */
	public boolean singleMode = false;
	/** 文本与左侧的距离 */
	public int leftPadding = 2;
	/** 文本与右侧的距离 */
	public int rightPadding = 2;
	/** 文本与图标的距离 */
	public int iconGap = 2;
	/** 选中状态颜色 */
	public int selectedColor = 0xffcc66;
	/** 选中状态文本颜色 */
	public int selectedTextColor = 0x000000;
	/** 默认背景颜色 */
	public int normalColor = 0xffffff;
	/** 默认文本颜色 */
	public int normalTextColor = 0x000000;
	
	/** 设置联系人列表 */
	public final void setContacts(Contact[] list) {
		// shownContacts shares the same array as contacts until filter or showAll replaces it.
		contacts = list;
		shownContacts = list;

		if (list.length > 0) {
			// For an empty list, selectedIndex is left unchanged.
			selectedIndex = 0;
		}

		checked = new boolean[contacts.length];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = false;
		}

		indexMap = new int[shownContacts.length];
		for (int i = 0; i < indexMap.length; i++) {
			indexMap[i] = i;
		}

		visible = new boolean[contacts.length];
		for (int i = 0; i < visible.length; i++) {
			visible[i] = true;
		}
		//need to provide /check.png image.
		if (!singleMode) {
			// The icon is loaded once and cached in ChatUiConfig. A failed load leaves it null,
			// and rows are then drawn without an icon and with zero icon width.
			if (ChatUiConfig.checkImage == null) {
				try {
					ChatUiConfig.checkImage = Image.createImage("/check.png");
				} catch (Throwable ex) {
				}
			}
			checkIcon = ChatUiConfig.checkImage;

		}
	}

	public final void layoutVertically() {
		/*按行高纵向排列各行的位置和尺寸*/


		int[][] rows = new int[shownContacts.length][];

		// Rows stack with no gap: with rowHeight 20, row 0 starts at y 0, row 1 at 20 and row 2 at
		// 40.
		for (int i = 0, row = 0; i < shownContacts.length; i++, row += rowHeight) {
			rows[i] = new int[4];
			rows[i][0] = 0;
			rows[i][1] = row;
			rows[i][2] = width;
			rows[i][3] = rowHeight;
		}
		rowLayout = rows;
	}
	
	private int iconWidth() {
		if (checkIcon != null) {
			// A nonzero iconSize supplies the width from bits 8 to 15; for example, 0x1210 gives
			// 0x12, which is 18.
			return iconSize == 0 ? checkIcon.getWidth() : (iconSize >> 8) & 0xff;
		}
		return 0;
	}
	
	public final void paint(Graphics g) {
		/*绘制对应联系人列表*/


		// 设置裁剪区域
		int offsetX = getAbsoluteX();
		int offsetY = getAbsoluteY();
		// The incoming clip is saved before it is narrowed to the list bounds and restored at the
		// end, so later painting is unaffected.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		paintBackground(g);

		g.clipRect(offsetX, offsetY, width, height);
		int visibleTop = g.getClipY();
		int visibleHeight = g.getClipHeight();
		for (int i = 0; i < rowLayout.length; i++) {
			// Only rows that overlap the clipped area are painted; rowTop converts the layout y to
			// screen y by adding the absolute top and subtracting the scroll offset.
			int rowTop = getAbsoluteY() - scrollOffset + rowLayout[i][1];
			if ((rowTop + rowLayout[i][3] >= visibleTop)
					&& (rowTop <= visibleTop + visibleHeight)) {
				paintRow(i, g);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	private void paintRow(int index, Graphics g) {
		int left = getAbsoluteX() + rowLayout[index][0];
		int top = getAbsoluteY() + rowLayout[index][1] - scrollOffset;
		int textLeft = left + leftPadding + iconWidth() + iconGap;
		// The row background is filled for the focused selected row, or for every row when
		// normalColor is not the default white.
		if ((focused && index == selectedIndex) || normalColor != 0xffffff) {
			g.setColor(index == selectedIndex ? selectedColor : normalColor);
			g.fillRect(left, top, width, rowHeight);
		}
			if (checkIcon != null) {
				// 图标在图片中的偏移与尺寸，按字节打包
				int color = 0x00000d0d;
				// A checked contact uses a different packed value, so a different part of the icon
				// image is shown.
				if (indexMap[index] != -1 && checked[indexMap[index]]) {
					color = 0x000d0d0d;
				}
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();

				int x = (color >> 24) & 0xff;
				int y = (color >> 16) & 0xff;
				int w = (color >> 8) & 0xff;
				int h = color & 0xff;

				// The clip limits drawing to a w-by-h window centred vertically in the row, and
				// drawing the whole image shifted by -x and -y places the chosen region inside
				// that window.
				g.clipRect(left + leftPadding, top + (rowHeight - h)/ 2, w, h);

				int imgX = left + leftPadding - x;
				int imgY = top + (rowHeight - h)/ 2 - y;

				g.drawImage(checkIcon, imgX,imgY, Graphics.LEFT|Graphics.TOP);

				g.setClip(clipX, clipY, clipW, clipH);
			}
			g.setFont(font);
			// 字体颜色
			g.setColor(focused && index == selectedIndex ? selectedTextColor : normalTextColor);
			// The text width is computed once on first paint and cached, so a later change to
			// width or padding does not update it.
			if (textWidthCache == 0) {
				textWidthCache = width - leftPadding - rightPadding - iconWidth() - iconGap;
			}
			MainCanvas.drawText(g, ellipsize(shownContacts[index].getDisplayName(), font, textWidthCache), textLeft, top+ (rowHeight - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Returns text unchanged when it fits; otherwise it consumes characters until the width left
	 * after the dots is used up, then drops the last one. For example, with maxWidth 50, dots 9
	 * wide and characters 10 wide, 41 falls to 31, 21, 11, 1 and -9 after five characters, so four
	 * are kept.
	 */
	private static String ellipsize(String text, Font font, int maxWidth) {
		if (text == null) {
			return "";
		}
		if (font.stringWidth(text) > maxWidth) {
			int dotWidth = font.stringWidth("...");
			int availableWidth = maxWidth - dotWidth;
			int i = 0;
			while (availableWidth > 0) {
				availableWidth -= font.charWidth(text.charAt(i++));
			}
			return new StringBuffer().append(text.substring(0, Math.max(i - 1, 0))).append("...").toString();
		}
		return text;
	}
	
	/**
	 * Up and down move the highlight, keys 3 and 9 page, and the select key toggles the check
	 * mark. The result says whether the key was consumed, and only the up and page-up paths can
	 * report false, on an empty list or when already at the top.
	 */
	public final boolean handleKeyPress(int keyCode) {
		/*按键响应*/


		if (keyCode == ChatUiConfig.upKeyCode) {
			return moveUp();
		}
		// 数字键3
		if (keyCode == 51){
			return pageUp();
		}
		// 数字键9
		if (keyCode == 57){
			 pageDown();
			 return true;
		}
		if (keyCode == ChatUiConfig.downKeyCode) {
			 moveDown();
			 return true;
		}
		if (keyCode == ChatUiConfig.selectKeyCode) {
			 toggleSelection();
			 return true;
		}
		return false;
	}
	
	private void toggleSelection() {
		if (singleMode || rowLayout == null || rowLayout.length <= 0) {
			return;
		}
		// The shown row is matched to contacts by reference, so the right checked and visible
		// slots are found even after a filter has reordered the rows.
		Contact current = shownContacts[selectedIndex];
		for (int i = 0; i < contacts.length; i++) {
			if (current == contacts[i]) {
					visible[i] = !visible[i];
					checked[i] = !checked[i];

					if(checked[i]){
						Log.log("选中联系人："+shownContacts[selectedIndex].getDisplayName(), ContactList.this, (byte) 4);
					}else{
						Log.log("取消联系人："+shownContacts[selectedIndex].getDisplayName(), ContactList.this, (byte) 4);
					}
				break;
			}
		}
		notifyChanged();
	}
	
	/**
	 * In multi mode this returns every checked contact in contacts order, whatever the filter; in
	 * single mode it returns the highlighted shown contact.
	 */
	public final Vector getSelectedContacts() {
		/*获取选中的联系人*/


		Vector result = new Vector();
		// In single mode nothing is highlighted when the filter matched nobody.
		if (singleMode && selectedIndex >= shownContacts.length) {
			return result;
		}
		if(!singleMode){
			for (int i = 0; contacts != null && i < contacts.length; i++) {
				if (this.checked[i]) {
					result.addElement(contacts[i]);
				}
			}
		}else{
			result.addElement(shownContacts[selectedIndex]);
		}
		Log.log("选中联系人个数："+result.size(), ContactList.this, (byte) 4);
		return result;
	}
	
	public final boolean handleKeyRelease(int keyCode) {
		if (keyCode == ChatUiConfig.upKeyCode) {
			return moveUp();
		}
		if (keyCode == ChatUiConfig.downKeyCode) {
			 moveDown();
			 return true;
		}
		return false;
	}

	

	public final void focus() {
		focused = true;
	}
	
	public final boolean isTouchable() {
		/*有可显示的联系人时返回true*/
		if (shownContacts != null && shownContacts.length > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Nothing happens when index is already selected, so listeners are not notified for a no-op.
	 */
	public final void select(int index, boolean event) {
		if (index == selectedIndex) {
			return;
		}
		selectedIndex = index;
		if (event) {
			notifyChanged();
		}
	}
	
	private boolean moveUp() {
		if (shownContacts == null || shownContacts.length == 0) {
			return false;
		}
		int index = selectedIndex - 1;
		// At the first row the list scrolls up one line per press until scrollOffset reaches 0,
		// and then the key is reported as not consumed.
		if (index < 0) {
			if(scrollOffset<=0){
				return false;
			}
			scrollTo(scrollOffset - ChatUiConfig.lineHeight);
		} else {
			// The previous row is selected at once if its top is visible. If it is cut off by no
			// more than one row height, the list scrolls so it sits at the top; otherwise the list
			// scrolls by one row height.
			if (rowLayout[index][1] >= scrollOffset) {// 正好或者完全显示

				selectedIndex = index;
			} else if (rowLayout[index][1] >= scrollOffset - rowHeight) {// 上面压边
				scrollTo(rowLayout[index][1]);
				selectedIndex = index;
			}else if(rowLayout[index][1] + rowHeight > scrollOffset + height/2){
				this.scrollTo(scrollOffset - rowHeight);
				selectedIndex = index;
			}else {
				scrollTo(scrollOffset - rowHeight);
			}
		}
		notifyChanged();
		return true;
	}
	
	private void moveDown() {
		if (shownContacts == null || shownContacts.length == 0) {
			return;
		}
		int index = selectedIndex + 1;
		int totalHeight = getPreferredHeight();
		// Past the last row the list scrolls down a line per press until its bottom is in view.
		if (index >= shownContacts.length) {
			if(scrollOffset >= totalHeight - height){
				return ;
			}
			scrollTo(scrollOffset + ChatUiConfig.lineHeight);
		} else {
			// Example with rowHeight 20, height 100 and scrollOffset 0: row 4 (top 80) fits and is
			// selected. Row 5 (bottom 120) is within one row of the edge, so the list scrolls to
			// 20 and selects it.
			if (rowLayout[index][1] + rowHeight <= scrollOffset + height) {// 正好或者完全显示
				selectedIndex = index;
			} else if (rowLayout[index][1] + rowHeight <= scrollOffset + height + rowHeight) {// 下面压边
				 scrollTo(rowLayout[index][1] + rowHeight - height);
					selectedIndex = index;
			} else if(rowLayout[index][1] + rowHeight < scrollOffset + height/2){
				this.scrollTo(scrollOffset + rowHeight);
				selectedIndex = index;
			} else{
				scrollTo(scrollOffset + rowHeight);
			}
		}
		notifyChanged();
	}
	
	private boolean pageUp() {
		if (shownContacts == null || shownContacts.length == 0) {
			return false;
		}
		int index = 0;
		int contactRowTop = 0;
		// Walks up from the selected row while rows lie no more than one screen height above
		// scrollOffset, then scrolls the highest such row to the top and selects it. With
		// scrollOffset 200, height 100, rowHeight 20 and row 12 selected, rows 12 down to 5
		// qualify and row 4 (120 above) stops the walk, so the list scrolls to 100 and selects row
		// 5.
		int contactRowBottom = scrollOffset;
		for (int i = selectedIndex; i >= 0; i--) {
			if (contactRowBottom - rowLayout[i][1] > height) {
				break;
			}
			contactRowTop = rowLayout[i][1];
			index = i;
		}
		scrollTo(contactRowTop);
		selectedIndex = index;
		notifyChanged();
		return true;
	}
	
	private void pageDown() {
		if (shownContacts == null || shownContacts.length == 0) {
			return;
		}

		// Finds the first row from the selection whose bottom lies more than a screen height below
		// scrollOffset, scrolls it to the top and selects it. If that top is past the largest
		// scroll position, the last row is selected instead, and when no row lies that far down
		// nothing changes.
		int contactRowBottom = scrollOffset;

		for (int i = selectedIndex; i < rowLayout.length; i++) {
			if (rowLayout[i] != null && rowLayout[i][1] + rowHeight - contactRowBottom > height) {
				int contactRowTop = rowLayout[i][1];
				int j = i;
				scrollTo(contactRowTop);
				int totalHeight = getPreferredHeight();
				if(contactRowTop > (totalHeight > height ? (totalHeight - height) : 0)){
					j = -1;
					for(int idx = rowLayout.length - 1;idx >= 0;idx--){
						if(rowLayout[idx] == null){
							continue;
						}
						j = idx;
						break;
					}
					if (j < 0) {
						notifyChanged();
						return;
					}
				}
				selectedIndex = j;
				notifyChanged();
				return;
			}
		}
	}
	
	public final int getPreferredHeight() {
		/*计算整个联系人列表高度*/


		if (rowLayout == null || rowLayout.length == 0) {
			return 0;
		}
		// The list height is the last row's top plus one row height; for example, 5 rows of 20
		// give 100.
		return rowLayout[rowLayout.length - 1][1] + rowHeight;
	}
	
	/** 按关键字过滤联系人 */
	public final void filter(String keyword) {
		// Matching is case-insensitive because both sides are upper-cased. A contact matches on
		// display name or nickname, either as is or with spaces removed, on the short name of
		// userId, or on portrait.
		keyword = keyword.toUpperCase();
		Vector filtered = new Vector();
		Vector filteredIndex = new Vector();
		Contact[] all = contacts;

		// Checked contacts stay shown and come first, whatever the keyword.
		for (int i = 0; checked != null && i < checked.length; i++) {
			if (checked[i]) {
				filtered.addElement(contacts[i]);
				filteredIndex.addElement(new Integer(i));
			}
		}

		for (int i = 0; visible != null && i < visible.length; i++) {
			if (checked[i]) {
				// 已选中的联系人已放在前面
			} else {

				Contact item = all[i];
				if ((item.getDisplayName() != null && ((item.getDisplayName().toUpperCase().indexOf(keyword)) >= 0 || (stripSpaces(item.
						getDisplayName().toUpperCase()).indexOf(keyword)) >= 0))
						|| (item.nickname != null && (((item.nickname.toUpperCase().indexOf(keyword)) >= 0 || (stripSpaces(item.
						nickname.toUpperCase()).indexOf(keyword)) >= 0)))
						|| StringUtil.getShortName(item.userId).toUpperCase().indexOf(keyword)>= 0
						|| (item.portrait != null && item.portrait.toUpperCase().indexOf(keyword) >= 0)) {
					visible[i] = true;
					filtered.addElement(all[i]);
					filteredIndex.addElement(new Integer(i));
				} else {
					visible[i] = false;
				}
			}
		}

		// indexMap is rebuilt in step with shownContacts, so each shown row still maps to its
		// index in contacts.
		shownContacts = new Contact[filtered.size()];
		indexMap = new int[filteredIndex.size()];
		for (int i = 0; i < shownContacts.length; i++) {
			shownContacts[i] = (Contact) filtered.elementAt(i);
			indexMap[i] = ((Integer) filteredIndex.elementAt(i)).intValue();
		}
		// 选中行不能超出过滤后的列表
		if (selectedIndex >= shownContacts.length && shownContacts.length > 0) {
			selectedIndex = shownContacts.length - 1;
		}
		layoutVertically();
		notifyChanged();
	}
	
	/**
	 * Removes space characters. The unused tail of newChars holds NUL characters, which trim drops
	 * along with any other leading or trailing whitespace.
	 */
	private static String stripSpaces(String data) {
		char[] chars = data.toCharArray();
		char[] newChars = new char[chars.length];
		for (int i = 0, p = 0; i < chars.length; i++) {
			if (chars[i] != ' ') {
				newChars[p++] = chars[i];
			}
		}
		return (new String(newChars)).trim();
	}
	
	/**
	 * Makes every unchecked contact visible again and lists checked contacts first, followed by
	 * each contact whose visible flag is set, in original order.
	 */
	public final void showAll() {
		/*恢复显示全部联系人，已选中的排在前面*/

		shownContacts = new Contact[contacts.length];
		indexMap = new int[shownContacts.length];
		int index = 0;
		for (int i = 0; checked != null && i < checked.length; i++) {
			if (checked[i]) {
				shownContacts[index] = contacts[i];
				indexMap[index++] = i;
			}
			else{
				visible[i] = true;
			}
		}
		for(int i =0;visible!= null && i<visible.length;i++){
			if (visible[i]) {
				shownContacts[index] = contacts[i];
				indexMap[index++] = i;
			}
		}
		layoutVertically();
		notifyChanged();
	}

	
	public final void updateSelection(int x, int y) {
	}
	
	/**
	 * Toggles the highlighted row's check only in multi mode and only when the release lands on
	 * the row already selected. The row is (y + scrollOffset) / rowHeight, so y 45 with
	 * scrollOffset 20 and rowHeight 20 gives row 3.
	 */
	public final void releaseAt(int x, int y) {
		int index = (y + scrollOffset) / rowHeight;
		if (selectedIndex != index || singleMode || rowLayout == null || rowLayout.length <= 0) {// 判断是否单选
			return;
		}
		Contact current = shownContacts[selectedIndex];
		for (int i = 0; i < contacts.length; i++) {
			if (current == contacts[i]) {
					visible[i] = !visible[i];
					checked[i] = !checked[i];
				break;
			}
		}
		notifyChanged();

	}
	
	/**
	 * Claims the press by becoming the pressed widget and highlights the row under the pointer if
	 * one exists; a press below the last row still returns true without changing the selection.
	 */
	public final boolean pressAt(int x, int y) {
		
		if (!contains(x, y)) {
			return false;
		}
		focused = true;
		TabContainer.pressedWidget = this;
		int index = (y + scrollOffset) / rowHeight;
		if (index < shownContacts.length) {// 下拉的时候超出绘制范围，不允许
			selectedIndex = index;
			notifyChanged();
		}
		return true;
	
	}
}
