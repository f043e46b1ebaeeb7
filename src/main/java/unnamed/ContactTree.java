/*
 * Keeps the contact list in memory as parallel tables and draws it as a two-level collapsible tree
 * of group headers and contacts, which the user walks with keys or a tap. userIds fixes the column
 * order shared by groupMembership, presenceMembership and the Contact map. mode picks which row
 * set is shown through items and visibleMembership: the user groups or the three presence buckets.
 * layout(-1, 0) turns the shown table into rows of int[6] cells; paint and paintRow draw them, and
 * the move, page, select and focus methods change selectedRow, selectedCol, the cells' focus flags
 * and scrollY. Because rows store indexes into userIds and items, the tree has to be rebuilt with
 * a full layout after those tables change. startRefresh and onComplete batch such rebuilds onto a
 * 7-second timer, and one shared instance is created by init or load.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContactTree
  extends Widget
  implements EventListener
{

  /** 数组成员说明: 每个组一个Vector, 其中存放int[6]: 类型(1为组, 0为联系人), item在items数组或userIds数组中的位置, 纵坐标(组为树内坐标, 联系人相对于组), 是否被选中(即是否有焦点), 未用, 组是否展开 */
  public Vector rows;
  /** 数组成员说明: 成员存放的是Contact组, 布局时填入 index和extraValue字段 */
  public Contact[] items;
  /**
   * Parallel to presenceGroups: presenceMembership[k][i] is true when userIds[i] belongs to
   * presence bucket k. Each column is set in exactly one bucket.
   */
  public boolean[][] presenceMembership;
  /**
   * Display mode: 0 shows the user groups, any other value shows the presence buckets. setMode
   * switches it and repoints items and visibleMembership.
   */
  public byte mode = 0;
  /**
   * User groups, including the special kinds -1 and -2 added by toggleSpecialGroup. Row k matches
   * groupMembership[k]; addContact inserts at index 0 and removeContact shifts later entries down.
   */
  public Contact[] groups;
  /**
   * The three presence buckets with kinds -5, -6 and -7. buildVisibility makes new Contact objects
   * for them each time it runs.
   */
  public Contact[] presenceGroups;
  /**
   * groupMembership[k][i] is true when userIds[i] belongs to groups[k]. Each row has one entry per
   * userId, and setMember grows or shrinks every row together with userIds.
   */
  public boolean[][] groupMembership;
  /**
   * Points to the same array as groupMembership or presenceMembership, so a write through either
   * name changes both.
   */
  public boolean[][] visibleMembership;
  /**
   * Column order for all membership tables. Contact cells in rows hold an index into this array,
   * not a userId.
   */
  public String[] userIds;
  /**
   * userId to Contact. renameContact and renameMobileContact remove the old key and put the
   * Contact back under its new id.
   */
  public Hashtable contactsById;
  /**
   * Version string stored by setContactGroups with each membership update.
   */
  public String listVersion = "";

  /**
   * Sprite frames for contact cells, chosen in paintRow. Its frame width also sets the x of
   * contact icons.
   */
  private SpriteSheet deviceImage;
  /**
   * Overlay frames 0 to 2, drawn at the bottom right of a contact's icon.
   */
  private SpriteSheet statusImage;
  /**
   * Private, so the only instance is made by init or load. The icons are loaded once, here.
   */
  private ContactTree() {
    loadIcons();
  }

  /**
   * Header icon: frame 1 for an expanded group, frame 0 for a collapsed one.
   */
  private SpriteSheet groupImage;
  /**
   * Set by setMode so that the next full layout neither saves nor restores the old expansion and
   * selection; layout clears it again.
   */
  private boolean restoring = false;
  /**
   * Icon x positions worked out on first paint; 0 means not yet computed.
   */
  private int groupIconOffset, deviceIconOffset;
  /**
   * Height of a group header. itemHeight is the height of a contact cell.
   */
  public int rowHeight = 20;
  /**
   * Receives onSelectionChanged from notifyOwner; init replaces it on every call.
   */
  private MainTabScreen owner;
  private static ContactTree instance;
  /**
   * Item that was focused before the last move, set by the move, page, jump and tap handlers
   * before they move the focus; notifyOwner passes it on.
   */
  private Contact selectedContact;
  /**
   * When it holds entries, getSelectionList returns it in place of the focused item.
   */
  private Vector savedState;

  /**
   * Index into rows of the focused group. It stays -1 until a full layout sets it to 0.
   */
  private int selectedRow = -1;
  /**
   * Tree y shown at the widget's top edge. Tree y values minus scrollY give the y on screen.
   */
  public int scrollY = 0;
  public int itemHeight = 20;

  /**
   * 0 means the group header is focused; n >= 1 means the n-th contact cell of that row.
   */
  private int selectedCol = -1;
  /**
   * Set by startRefresh; layout(-1, 0) clears it, so onComplete rebuilds at most once per tick
   * however many refreshes were asked for.
   */
  public boolean rebuildPending = false;

  /**
   * Reuses the single instance if load already created it, and replaces its owner on every call.
   */
  public static ContactTree init(MainTabScreen paramOwner) {
    if (instance == null) {
      instance = new ContactTree();
    }
    instance.owner = paramOwner;
    return instance;
  }

  /**
   * Returns null until init or load has run.
   */
  public static ContactTree getInstance() {
    return instance;
  }

  /**
   * 根据好友Id获取好友的显示名称
   */
  public final String getNickname(String userId) {
    // Returns null for an unknown userId rather than throwing.
    String name = null;
    Contact contact;
    if ((contact = (Contact)this.contactsById.get(userId)) != null) {
      name = contact.getDisplayName();
    }
    return name;
  }

  /**
   * Plain map lookup; null for an unknown id.
   */
  public final Contact getContact(String userId) {
    Contact contact;
    if ((contact = (Contact)this.contactsById.get(userId)) != null) {
      return contact;
    }
    return null;
  }


  /**
   * 装载好友列表到内存
   * @param groupList 组数组
   * @param ids 好友userId列表
   * @param contacts 好友userId到Contact对象的Hashtable
   * @param membership 组关系表
   */
  public static void load(Contact[] groupList, String[] ids,
                       Hashtable contacts, boolean[][] membership) {
    // load may run before init, in which case owner stays unset until init is called.
    if (instance == null) {
      instance = new ContactTree();
    }
    // Null arguments become empty tables, so the rest of load and buildVisibility can index them
    // without null checks.
    if (groupList == null)
      groupList = new Contact[0];
    if (ids == null)
      ids = new String[0];
    if (contacts == null)
      contacts = new Hashtable();
    if (membership == null) {
      membership = new boolean[0][0];
    }
    // For each id in both the old and the new map, the new Contact takes values from the one it
    // replaces through copyFrom. It has to happen before contactsById is replaced, while the old
    // map can still be read.
    if ((instance.contactsById != null) && (contacts != null)) {
      Enumeration keys = instance.contactsById.keys();
      while (keys.hasMoreElements()) {
        String userId = keys.nextElement().toString();
        Contact contact;
        if ((contact = (Contact)contacts.get(userId)) != null) {
          contact.copyFrom((Contact)instance.contactsById.get(userId));
        }
      }
    }
    // These four fields are replaced together because they index each other: membership rows match
    // groupList, and columns match ids.
    instance.contactsById = contacts;
    instance.userIds = ids;
    instance.groupMembership = membership;
    instance.groups = groupList;
    // Must run after userIds and contactsById are assigned, because it sizes the presence table
    // from userIds and looks every id up in the new map.
    instance.buildVisibility();

    // The shown item set follows the mode that holds: groups in mode 0, presence buckets otherwise.
    instance.items = instance.mode == 0 ? instance.groups : instance.presenceGroups;
    instance.visibleMembership = instance.mode == 0 ? instance.groupMembership : instance.presenceMembership;
  }

  /**
   * Builds presenceMembership from scratch for the current userIds. It reads instance rather than
   * this, so it assumes it runs on the singleton.
   */
  public final void buildVisibility() {
    // The bucket Contacts are new on each call, so their index and extraValue counters start again
    // at the next layout. Their negative kinds keep them out of getContactsWithFlag.
    presenceGroups = new Contact[3];
    presenceGroups[0] = new Contact((byte)-5, ChatUiConfig.statusLabels[2]);
    presenceGroups[1] = new Contact((byte)-6, ChatUiConfig.statusLabels[3]);
    presenceGroups[2] = new Contact((byte)-7, ChatUiConfig.statusLabels[4]);
    // With no userIds this gives a 3 x 0 table, and layout then builds three empty bucket rows.
    int count = instance.userIds.length;
    this.presenceMembership = new boolean[3][count];
    for (int i = 0; i < count; i++) {
      for (int j = 0; (presenceGroups != null) && (j < presenceGroups.length); j++)
        this.presenceMembership[j][i] = false;
      Contact contact = (Contact)contactsById.get(instance.userIds[i]);
      // Bucket 0 is online, bucket 2 is the rest. Every column ends up in exactly one bucket; a
      // userId with no entry in contactsById throws here.
      if (contact.getPresenceTier() > 0)
        this.presenceMembership[0][i] = true;
      else if (contact.relationStatus != 1)
        this.presenceMembership[1][i] = true;
      else if ((contact.isNormalRelation()) && (contact.useLocalName))
      {
        this.presenceMembership[1][i] = true;
      }
      else if (contact.buddyType == 1)
        this.presenceMembership[1][i] = true;
      else
        this.presenceMembership[2][i] = true;
    }
  }

  /**
   * fromRow小于0时重构好友树, 否则把从fromRow开始的组下移delta
   */
  public final synchronized void layout(int fromRow, int delta)
  {
    // Running tree y of the next header. All groups start collapsed, so headers are rowHeight
    // apart: with the default 20 the headers get y 0, 20 and 40.
    int groupY = 0;
    // With nothing to show, rows becomes empty and the selection is left as it is; the other
    // methods check rows.size() before indexing.
    if ((this.items == null) || (this.items.length == 0)) {
      this.rows = new Vector();
      return;
    }
    Vector newRows = new Vector();
    if (fromRow < 0) {
      Log.log("============= 开始layout(-1, 0) ===============", this, (byte)4);
      this.rebuildPending = false;
      Vector oldState = null;
      // Expansion and selection are saved from the old rows so that restoreState can put them back
      // by group kind after the rebuild.
      if ((this.rows != null) && (!this.restoring))
      {
        oldState = saveState();
      }
      // Reset before restoreState, which may set a saved scroll position again.
      this.scrollY = 0;
      for (int groupId = 0; (this.visibleMembership != null) && (groupId < this.visibleMembership.length); groupId++) {
        // Per-group counters are filled in here: index counts online members and extraValue counts
        // all visible members. paintRow shows them as "(online/total)".
        this.items[groupId].index = 0;
        this.items[groupId].extraValue = 0;
        Vector groupRow = new Vector();
        // Header cell: kind 1, group index, tree y, not focused, unused, collapsed.
        groupRow.addElement(new int[] { 1, groupId, groupY, 0, 0, 0 });
        groupY += this.rowHeight;
        int itemY = 0;
        for (int i = 0; i < this.visibleMembership[groupId].length; i++) {
          if (!this.visibleMembership[groupId][i])
            continue;
          // Contact cell y counts from the group's first contact: members get 0, 20, 40 with
          // itemHeight 20, whatever the header's y.
          groupRow.addElement(new int[] { 0, i, itemY, 0, 0, 0 });
          itemY += this.itemHeight;
          if (((Contact)contactsById.get(this.userIds[i]))
            .getPresenceTier() > 0)
          {
            this.items[groupId].index += 1;
          }
          this.items[groupId].extraValue += 1;
        }
        newRows.addElement(groupRow);
      }
      this.rows = newRows;
      // The default focus is the first header, unless restoreState finds the saved group.
      this.selectedRow = 0;
      this.selectedCol = 0;
      restoreState(oldState);
      // Cleared only after restoreState, so that a mode switch skips restoring once.
      if (this.restoring)
        this.restoring = false;
      // Marks the cell chosen above. The other cells are new arrays with their focus flag at 0.
      if (this.rows.size() > 0) {
        Vector row = (Vector)this.rows.elementAt(this.selectedRow);
        int[] cell = (int[])row.elementAt(this.selectedCol);
        cell[3] = 1;
      }
    }
    else {
      // Incremental path: only the header y of rows from fromRow on moves by delta. Contact
      // y values are relative, so they follow their header.
      for (int i = fromRow; i < this.rows.size(); i++) {
        int[] header = (int[])((Vector)this.rows.elementAt(i)).elementAt(0);
        header[2] += delta;
      }
    }
  }

  public final void paint(Graphics g)
  {
    boolean painted = false;
    // Absolute position of the widget; cell y values are added to it to get screen coordinates.
    int left = getAbsoluteX();
    int top = getAbsoluteY();
    // The caller's clip is saved so it can be put back after drawing inside the widget's bounds.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    // Intersects the clip with the widget, so visibleTop and visibleHeight below describe only the
    // part of the widget that can show.
    g.clipRect(left, top, this.width, this.height);

    int visibleTop = g.getClipY();
    int visibleHeight = g.getClipHeight();
    // The second pass runs only when the first drew nothing, after scrolling back to the top.
    for (int pass = 0; pass < 2; pass++)
    {
      for (int rowIndex = 0; rowIndex < this.rows.size(); rowIndex++)
      {
        Vector row = (Vector)this.rows.elementAt(rowIndex);
        int itemsTop = ((int[])row.elementAt(0))[2];
        // itemsTop is the absolute y of the first contact in this group: the header y plus the
        // header height.
        itemsTop += this.rowHeight;
        int expanded = ((int[])row.elementAt(0))[5];
        for (int col = 0; col < row.size(); col++)
        {
          // Contact cells of a collapsed group are not drawn; the header is always drawn.
          if ((col != 0) && (expanded != 1))
            continue;
          int[] cell = (int[])row.elementAt(col);
          int cellY;
          int cellHeight;
          // Contact y is the widget top, plus the group's first-contact y, plus the cell's
          // relative y. Header y is the widget top plus its own tree y.
          if (cell[0] == 0) {
            cellY = top + itemsTop + cell[2];
            cellHeight = this.itemHeight;
          } else {
            cellY = top + cell[2];
            cellHeight = this.rowHeight;
          }
          // 只绘制落在裁剪区内的行
          if ((cellY + cellHeight - this.scrollY < visibleTop) || (cellY - this.scrollY > visibleTop + visibleHeight))
            continue;
          try
          {
            // An exception in one cell is printed and the loop goes on to the next cell, so one
            // bad entry does not blank the list.
            paintRow(itemsTop, cell, g);

            painted = true;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      // 没有任何行可见时回到顶部再绘制一次
      if (painted)
        break;
      // Also moves the logical focus to the first header, but leaves the old cell's focus flag as
      // it was.
      this.scrollY = 0;
      this.selectedRow = 0;
      this.selectedCol = 0;
    }

    // Puts back the caller's clip so later drawing on the same Graphics is not limited to this
    // widget.
    g.setClip(clipX, clipY, clipW, clipH);
  }

  private void paintRow(int itemsTop, int[] cell, Graphics g)
  {
    // Chooses the icon frame, the optional status overlay frame statusFrame (-1 means none), the
    // screen y rowY and the icon x iconX for one cell.
    SpriteSheet icon = this.deviceImage;
    int frame = 0;
    int statusFrame = -1;
    Contact entry;
    int rowY;
    int iconX;

    // Header cell: its label Contact comes from items, and its y is the tree y minus the scroll.
    if (cell[0] == 1)
    {
      entry = this.items[cell[1]];
      icon = this.groupImage;
      if (cell[5] == 1)
        frame = 1;
      else
        frame = 0;
      rowY = getAbsoluteY() + cell[2] - this.scrollY;
      // Computed once on first paint: header icons start at half a group frame width from the left
      // edge.
      if (this.groupIconOffset == 0)
        this.groupIconOffset = (this.groupImage.frameWidth / 2);
      iconX = this.groupIconOffset;
    }
    else
    {
      // Contact cell: cell[1] indexes userIds, and the Contact is looked up by that id.
      entry = (Contact)this.contactsById.get(this.userIds[cell[1]]);

      // The device frame depends on useLocalName, buddyType and relationStatus, and for some contacts on
      // service type. Frame 0 is the fallback.
      if (!entry.useLocalName) {
        if (entry.relationStatus == 1)
        {
          if (entry.buddyType == 1)
            frame = 2;
          else
            frame = 4;
        }
        else
          frame = 0;
      }
      else if (entry.buddyType == 1)
        frame = 2;
      else if (entry.relationStatus == 1)
      {
        if (entry.getPresenceTier() == 0)
        {
          if (!entry.isNormalRelation())
            frame = 4;
          else
            frame = 0;
        }
        else
        {
          switch (entry.getServiceType())
          {
            case 0:
              frame = 1;
              break;
            case 1:
            case 4:
              frame = 3;
              break;
            case 2:
              frame = 5;
              break;
            case 3:
              frame = 0;
              break;
            default:
              break;
          }
        }
      }
      else frame = 0;

      // A contact with hasGroup set always gets overlay frame 2. Otherwise only the listed
      // presence tiers get an overlay, and other tiers keep -1 (none).
      if (!entry.hasGroup) {
        switch (entry.getPresenceTier())
        {
          case 100:
          case 150:
          case 300:
            statusFrame = 1;
            break;
          case 500:
          case 600:
          case 800:
          case 850:
            statusFrame = 0;
            break;
          default:
            break;
        }
      }
      else
      {
        statusFrame = 2;
      }
      // Contact cells add itemsTop, the group's first-contact y, because their own y is relative
      // to the group.
      rowY = itemsTop + getAbsoluteY() + cell[2] - this.scrollY;

      // Contact icons start one device frame width from the left, once that width is known.
      if (this.deviceIconOffset == 0) {
        this.deviceIconOffset = this.deviceImage.frameWidth;
      }
      iconX = this.deviceIconOffset;
    }

    // The focused cell gets a filled bar that starts right of the icon and is as tall as the row.
    if (cell[3] == 1)
    {
      g.setColor(16762684);

      int highlightHeight = cell[1] == 1 ? this.rowHeight : this.itemHeight;

      // The bar is this.width wide from an x past the icon, so it goes past the widget's right
      // edge and is cut off by the clip set in paint.
      g.fillRect(icon.frameWidth + iconX, rowY, this.width, highlightHeight);
    }

    // The icon is centred in itemHeight for headers too, which matches as long as rowHeight equals
    // itemHeight (both 20 by default).
    icon.draw(g, frame, iconX,
      rowY + (this.itemHeight - icon.frameHeight) / 2);

    if (statusFrame != -1)
    {
      // The overlay is aligned to the icon's right edge and to the bottom of the item height.
      statusImage.draw(g, statusFrame, iconX + icon.frameWidth - statusImage.frameWidth, rowY + this.itemHeight - statusImage.frameHeight);
    }

    g.setColor(0);
    String suffix = "";
    // A Contact with a userId is a buddy and gets a pending or rejected suffix from relationStatus.
    // Group entries have a null userId and show member counts, total only in mode 1 and
    // "online/total" in mode 0.
    if (entry.userId != null)
      switch (entry.relationStatus)
      {
        case 0:
          suffix = "(等待同意)";
          break;
        case 2:
          suffix = "(被拒绝)";
          break;
        default:
          break;
      }
    else {
      if (this.mode == 1) {
        suffix = "(" + this.items[cell[1]].extraValue + ")";
      }
      else {
        suffix = "(" + this.items[cell[1]].index + "/" + this.items[cell[1]].extraValue + ")";
      }
    }

    String name = entry.getDisplayName();

    // The name and suffix are fitted into the widget width minus the icon's right edge minus 5
    // pixels.
    String text = StringUtil.truncate(name, suffix, this.width - (iconX +
      icon.frameWidth + 5), g.getFont());

    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the text's top-left corner, 10
    // pixels right of the icon.
    MainCanvas.drawText(g, text,
      iconX + icon.frameWidth + 10,
      rowY + (this.itemHeight - g.getFont().getHeight()) / 2, 20);
  }

  /**
   * Returns true for each key it handles. Key codes 51, 57 and 35 page up, page down and jump to
   * the group header; any other key is left to the caller.
   */
  public final boolean handleKeyPress(int keyCode) {
    if (keyCode == ChatUiConfig.upKeyCode) {
      moveUp();
      return true;
    }if (keyCode == ChatUiConfig.downKeyCode) {
      moveDown();
      return true;
    }if (keyCode == ChatUiConfig.selectKeyCode) {
      select();
      return true;
    }if (keyCode == 51) {
      pageUp();
      return true;
    }if (keyCode == 57) {
      pageDown();
      return true;
    }if (keyCode == 35) {
      jumpToGroup();
      return true;
    }return false;
  }

  private void moveUp()
  {
    // Does nothing before the first layout (selectedRow -1) or when the selection is past the end
    // of rows.
    if ((this.rows == null) || (this.selectedRow < 0) || (this.rows.size() <= this.selectedRow)) {
      return;
    }
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);
    // Records the item being left, not the one about to be focused; notifyOwner reports this
    // value.
    this.selectedContact =
      (cell[0] == 0 ? (Contact)this.contactsById
      .get(this.userIds[cell[1]]) :
      this.items[cell[1]]);

    // From a contact, focus moves to the previous cell in the same row. From contact 1 that is the
    // header at col 0.
    if (cell[0] == 0) {
      cell[3] = 0;
      this.selectedCol -= 1; cell = (int[])row.elementAt(this.selectedCol);
      cell[3] = 1;
    } else if (this.selectedRow > 0) {
      cell[3] = 0;
      this.selectedRow -= 1;
      row = (Vector)this.rows.elementAt(this.selectedRow);
      int[] prevHeader = (int[])row.elementAt(0);
      this.selectedCol = (prevHeader[5] == 1 ? row.size() - 1 : 0);
      cell = (int[])row.elementAt(this.selectedCol);
      cell[3] = 1;
    }

    int[] header = (int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(0);

    // i is the tree y where the focused group's contacts start; it stays 0 for headers because
    // header y is already a tree y.
    int i = 0;
    if (cell[0] == 0)
      i = header[2] + this.rowHeight;
    // Once the cell's top is above the view, scrolls up by half a screen of items plus one. With
    // height 200 and itemHeight 20 that is (200/20/2+1)*20 = 120, floored at 0.
    if (i + cell[2] < this.scrollY) {
      this.scrollY -= (this.height / this.itemHeight / 2 + 1) * this.itemHeight;
      if (this.scrollY < 0)
        this.scrollY = 0;
    }
    notifyOwner();
    MainCanvas.instance.repaint();
  }

  /**
   * Moves focus down one visible cell. At the last cell of the tree it returns without notifying
   * or repainting.
   */
  private void moveDown() {
    if ((this.rows == null) || (this.selectedRow < 0) || (this.rows.size() <= this.selectedRow)) {
      return;
    }
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);
    this.selectedContact =
      (cell[0] == 0 ? (Contact)this.contactsById
      .get(this.userIds[cell[1]]) :
      this.items[cell[1]]);
    // From a contact, focus moves to the next contact; after the group's last contact it moves to
    // the next header.
    if (cell[0] == 0) {
      if (this.selectedCol < row.size() - 1) {
        cell[3] = 0;
        this.selectedCol += 1; cell = (int[])row.elementAt(this.selectedCol);
      }
      else if (this.selectedRow < this.rows.size() - 1) {
        cell[3] = 0;
        this.selectedRow += 1;
        this.selectedCol = 0;
        cell = (int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(0);
      }
      else {
        return;
      }
    } else if ((cell[5] == 1) && (row.size() > 1)) {
      cell[3] = 0;
      this.selectedCol += 1; cell = (int[])row.elementAt(this.selectedCol);
    }
    else if (this.selectedRow < this.rows.size() - 1) {
      cell[3] = 0;
      this.selectedRow += 1;
      cell = (int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(0);
    }
    else {
      return;
    }
    cell[3] = 1;

    int[] header = (int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(0);

    int i = 0;
    if (cell[0] == 0)
      i = header[2] + this.rowHeight;
    // Example: the cell's bottom is at 220 with scrollY 0 and height 200. The half-screen jump
    // gives scrollY 120, which shows too far, so the check below sets it to 220 - 200 = 20 and the
    // cell sits at the bottom edge.
    if (i + cell[2] + this.itemHeight > this.scrollY + this.height) {
      this.scrollY += (this.height / this.itemHeight / 2 + 1) * this.itemHeight;

      if (this.scrollY + this.height > i + cell[2] + this.itemHeight) {
        this.scrollY = (i + cell[2] + this.itemHeight - this.height);
      }
    }
    notifyOwner();
    MainCanvas.instance.repaint();
  }

  /**
   * Direction 0 pages up; any other value pages down.
   */
  public final void keyPaging(int direction)
  {
    if (direction == 0) {
      pageUp();
      return;
    }
    pageDown();
  }

  /**
   * 选择键: 联系人则弹出菜单, 组则展开或折叠
   */
  private void select()
  {
    // Same guard as moveUp: nothing happens before a layout or when the selection is out of range.
    if ((this.rows == null) || (this.selectedRow < 0) || (this.rows.size() <= this.selectedRow)) {
      return;
    }
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell;
    if ((cell = (int[])row
      .elementAt(this.selectedCol))[0] == 0)
    {
      // The contact menu is built only on screen type 5, or on type 4 under the narrower test
      // below; other screen types just repaint.
      if (MainTabScreen.getInstance().screenType == 5)
      {
        Contact contact;
        if ((contact = getSelectedContact()) != null)
        {
          // Indexes into buddyMenuLabels; the same index is used below for menuActionIds: buddyType
          // 1 picks 2, 5 or 6, other modes pick 2, 4, 1 or 0 depending on hasGroup, relationStatus and
          // buddyType 2.
          String[] labels = (contact.buddyType == 1 ?
            (contact.hasGroup ? MainTabScreen.buddyMenuLabels[2] :
            (contact.relationStatus != 1 ?
            MainTabScreen.buddyMenuLabels[5] :
            MainTabScreen.buddyMenuLabels[6])) :
            (contact.hasGroup ? MainTabScreen.buddyMenuLabels[2] :
            (contact.relationStatus != 1 ?
            MainTabScreen.buddyMenuLabels[4] :
            (contact.buddyType == 2 ? MainTabScreen.buddyMenuLabels[1] : MainTabScreen.buddyMenuLabels[0]))));

          int[] actions = (contact.buddyType == 1 ?
            (contact.hasGroup ? MainTabScreen.menuActionIds[2] :
            (contact.relationStatus != 1 ?
            MainTabScreen.menuActionIds[5] :
            MainTabScreen.menuActionIds[6])) :
            (contact.hasGroup ? MainTabScreen.menuActionIds[2] :
            (contact.relationStatus != 1 ?
            MainTabScreen.menuActionIds[4] :
            (contact.buddyType == 2 ? MainTabScreen.menuActionIds[1] : MainTabScreen.menuActionIds[0]))));

          MainTabScreen screen = MainTabScreen.getInstance();
          contact.getDisplayName();

          PopupMenu menu = new PopupMenu(screen, labels, actions);
          MainCanvas.setOverlayPanel(menu);
        }
      }
      else
      {
        Contact contact;
        // On screen type 4 a menu appears only for an accepted, normal-relation contact whose
        // hasGroup flag is off, and it always uses menu set 3.
        if ((MainTabScreen.getInstance().screenType == 4) &&
          ((contact = getSelectedContact()) != null) &&
          (contact.relationStatus == 1) && (contact.isNormalRelation()) &&
          (!contact.hasGroup))
        {
          String[] labels = MainTabScreen.buddyMenuLabels[3];
          int[] actions = MainTabScreen.menuActionIds[3];
          MainTabScreen screen = MainTabScreen.getInstance();
          contact.getDisplayName();

          PopupMenu menu = new PopupMenu(screen, labels, actions);
          MainCanvas.setOverlayPanel(menu);
        }
      }
    }
    else
    {
      int i;
      // Toggles the header's expanded flag and shifts every later header by the member count times
      // itemHeight: opening a three-member group moves the groups below by 60 with itemHeight 20.
      if (cell[5] == 0) {
        cell[5] = 1;
        i = this.itemHeight * (row.size() - 1);
      } else {
        cell[5] = 0;
        i = -(this.itemHeight * (row.size() - 1));
      }layout(this.selectedRow + 1, i);
    }
    MainCanvas.instance.repaint();
  }

  /**
   * 获取当前选择项的Contact对象(联系人或组)
   */
  public final Contact getSelectedContact() {
    // Returns null before any layout, when rows are empty, or when selectedRow is past the end.
    if ((this.rows == null) || (this.rows.size() <= 0) || (this.selectedRow >= this.rows.size())) {
      return null;
    }
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);
    Contact localObject = cell[0] == 0 ?
      (Contact)this.contactsById
      .get(this.userIds[cell[1]]) :
      this.items[cell[1]];
    return localObject;
  }

  public final Contact getGroupContact() {
    // Returns the group Contact of the focused row, header or contact alike; any exception, such
    // as rows still null, gives null.
    try {
      Vector row =
        (Vector)this.rows.elementAt(this.selectedRow);
      int[] localObject = (int[])row.elementAt(0);
      return this.items[localObject[1]];
    } catch (Exception localException) {
      return null;
    }
  }

  /**
   * 当前联系人所属或不所属的组集合
   * @param paramBoolean true的话,查找联系人所属的组, false的话,查找联系人不所属的组
   */
  public final Contact[] getContactsWithFlag(boolean paramBoolean) {
    // Only contact cells give a result; a focused header returns null.
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);

    if (cell[0] == 0) {
      int i = cell[1];
      Vector list = new Vector();
      for (int j = 0; (this.items != null) && (j < this.items.length); j++) {
        // Negative kinds are left out, which removes the special groups and the presence buckets.
        // In mode 1 every item is a bucket, so the result is an empty array.
        if ((this.items[j].kind >= 0) &&
          (this.visibleMembership[j][i] == paramBoolean))
          list.addElement(this.items[j]);
      }
      Contact[] result = new Contact[list.size()];
      for (int j = 0; j < list.size(); j++) {
        result[j] = ((Contact)list.elementAt(j));
      }
      return result;
    }
    return null;
  }

  /**
   * 取得联系人树操作对象: 是联系人, 则返回其userId; 是组, 则返回组对象
   */
  public final Vector getSelectionList() {
    // Otherwise the list holds one element: the userId String for a contact cell or the group
    // Contact for a header, so callers have to check the element type.
    if ((this.savedState != null) && (this.savedState.size() > 0)) {
      return this.savedState;
    }
    Vector list = new Vector();

    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);
    list.addElement(cell[0] == 0 ? (Object)this.userIds[cell[1]] : (Object)this.items[cell[1]]);

    return list;
  }

  private void jumpToGroup()
  {
    // From a contact, moves focus to the header of the same group. On a header it only repaints.
    if ((this.selectedRow >= 0) && (this.selectedRow < this.rows.size())) {
      Vector row = (Vector)this.rows.elementAt(this.selectedRow);
      int[] cell = (int[])row.elementAt(this.selectedCol);
      if (cell[0] != 1) {
        this.selectedContact = (Contact)this.contactsById.get(this.userIds[cell[1]]);
        cell[3] = 0;
        this.selectedCol = 0; cell = (int[])row.elementAt(this.selectedCol);

        if (cell[0] == 1) {
          cell[3] = 1;
          // When the header is outside the widget's span by this test, the header's tree y becomes
          // the scroll position, which puts it at the top.
          if ((cell[2] + this.rowHeight - this.scrollY < getAbsoluteY()) || (cell[2] - this.scrollY > getAbsoluteY() + this.height))
          {
            this.scrollY = cell[2];
          }
        }
        notifyOwner();
      }
      MainCanvas.instance.repaint();
    }
  }

  private void pageUp()
  {
    // Moves focus up by pageUpCount visible cells. A step from a header to the header or last
    // contact above counts as one; steps inside a group count one per contact.
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);
    this.selectedContact =
      (cell[0] == 0 ? (Contact)this.contactsById
      .get(this.userIds[cell[1]]) :
      this.items[cell[1]]);
    // Trace: focus on contact 3 with 5 steps to go. That lands on the header with 2 left, then on
    // the previous group's last contact (say col 4 if expanded) with 1 left, then on col 3.
    for (int i = pageUpCount(row, cell); i > 0; ) {
      if (cell[0] == 0)
      {
        // Enough contacts above: move straight there. Otherwise the steps up to the header are
        // taken off the count and the loop goes on from the header.
        if (this.selectedCol >= i) {
          this.selectedCol -= i;
          i = 0;
          cell[3] = 0;
          cell = (int[])row.elementAt(this.selectedCol);
          cell[3] = 1;
        } else {
          i -= this.selectedCol;
          this.selectedCol = 0;
          cell[3] = 0;
          cell = (int[])row.elementAt(this.selectedCol);
          cell[3] = 1;
        }
      }
      else if (this.selectedRow > 0) {
        // Entering the previous group mirrors moveUp: its last contact when expanded, its header
        // otherwise.
        cell[3] = 0;
        this.selectedRow -= 1;
        row = (Vector)this.rows.elementAt(this.selectedRow);
        if (((int[])row.elementAt(0))[5] == 1) {
          this.selectedCol = (row.size() - 1);
        }
        else {
          this.selectedCol = 0; }
        i--;
        cell = (int[])row.elementAt(this.selectedCol);
        cell[3] = 1;
      } else {
        // On the first header the remaining count is dropped and the loop ends.
        i = 0;
      }
    }
    int[] header = (int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(0);

    int j = 0;
    if (cell[0] == 0)
      j = header[2] + this.rowHeight;
    // Scrolls only when the new cell is above the view, putting its top exactly at the top edge,
    // floored at 0.
    if (j + cell[2] < this.scrollY) {
      this.scrollY = (j + cell[2]);
      if (this.scrollY < 0)
        this.scrollY = 0;
    }
    notifyOwner();
    MainCanvas.instance.repaint();
  }

  private void pageDown()
  {
    // Mirror of pageUp using pageDownCount, and it stops at the last cell of the tree.
    Vector row = (Vector)this.rows.elementAt(this.selectedRow);
    int[] cell = (int[])row.elementAt(this.selectedCol);
    this.selectedContact =
      (cell[0] == 0 ? (Contact)this.contactsById
      .get(this.userIds[cell[1]]) :
      this.items[cell[1]]);
    // Trace: a row of size 4 (3 contacts), focus on col 1, 5 steps. The 2 contacts left are taken
    // off, so the count is 3, and focus moves to the next header, where the header rules below go
    // on.
    for (int i = pageDownCount(row, cell); i > 0; ) {
      if (cell[0] == 0)
      {
        if (row.size() - 1 - this.selectedCol >= i) {
          this.selectedCol += i;
          i = 0;
          cell[3] = 0;
          cell = (int[])row.elementAt(this.selectedCol);
          cell[3] = 1;
        } else {
          // When no group follows, focus settles on the last contact of this row.
          if (this.selectedRow < this.rows.size() - 1) {
            i -= row.size() - 1 - this.selectedCol;
            this.selectedCol = 0;
            cell[3] = 0;
            this.selectedRow += 1;
            row = (Vector)this.rows.elementAt(this.selectedRow);
            cell = (int[])row.elementAt(this.selectedCol);
            cell[3] = 1;
          } else {
            this.selectedCol = (row.size() - 1);
            i = 0;
            cell[3] = 0;
            cell = (int[])row.elementAt(this.selectedCol);
            cell[3] = 1;
          }
        }
      }
      else if ((cell[5] == 0) || ((cell[5] == 1) && (row.size() == 1)))
      {
        // A collapsed or empty header steps to the next header, or ends the loop on the last one.
        if (this.selectedRow < this.rows.size() - 1) {
          cell[3] = 0;
          i--;
          this.selectedRow += 1;
          row = (Vector)this.rows.elementAt(this.selectedRow);
          cell = (int[])row.elementAt(this.selectedCol);
          cell[3] = 1;
        } else {
          i = 0;
        }
      }
      else {
        // An expanded header with members steps into its first contact.
        cell[3] = 0;
        i--;
        this.selectedCol += 1; cell = (int[])row.elementAt(this.selectedCol);
        cell[3] = 1;
      }
    }
    int[] header = (int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(0);

    int j = 0;
    if (cell[0] == 0)
      j = header[2] + this.rowHeight;
    // The first assignment puts the cell's bottom at the view's top, and the check below then
    // always pulls it back so the cell's bottom sits on the view's bottom edge (height > 0).
    if (j + cell[2] + this.itemHeight > this.scrollY + this.height) {
      this.scrollY = (j + cell[2] + this.itemHeight);

      if (this.scrollY + this.height > j + cell[2] + this.itemHeight) {
        this.scrollY = (j + cell[2] + this.itemHeight - this.height);
      }
    }
    notifyOwner();
    MainCanvas.instance.repaint();
  }

  /**
   * Switching to the same mode does nothing. A real switch rebuilds the tree with the selection
   * reset to the first header.
   */
  public final void setMode(byte newMode)
  {
    if (this.mode != newMode) {
      this.mode = newMode;
      if (newMode == 0) {
        this.items = this.groups;
        this.visibleMembership = this.groupMembership;
      }
      else
      {
        this.items = this.presenceGroups;
        this.visibleMembership = this.presenceMembership;
      }
      // The owner's buddy menu and any open dialog are reset because they refer to the old view.
      MainTabScreen.getInstance().setBuddyMenu();
      if (MainTabScreen.getInstance().dialog != null)
        MainTabScreen.getInstance().dialog = null;
      // Makes the following layout skip saving and restoring, since group kinds in the old view do
      // not exist in the new one.
      this.restoring = true;
      layout(-1, 0);
      notifyChanged();
    }
  }

  /** 向下翻页时移动的行数 */
  private int pageDownCount(Vector row, int[] cell)
  {
    // For a contact, i is the tree y where its group's contacts start.
    int i = 0;
    if (cell[0] == 0)
      i = ((int[])row.elementAt(0))[2] + this.rowHeight;
    // Space left in the view below the focused cell's bottom. Example: height 200, scrollY 0, cell
    // bottom 60 gives 140, which is 7 steps with itemHeight 20.
    int j = this.height + this.scrollY - (i + cell[2] + this.itemHeight);
    // With less than one item of space left (the cell is at the bottom), a whole screen of items
    // is used: 200 / 20 = 10.
    if (j < this.itemHeight) {
      return this.height / this.itemHeight;
    }
    return j / this.itemHeight;
  }

  /** 向上翻页时移动的行数 */
  private int pageUpCount(Vector row, int[] cell)
  {
    // Same base y as in pageDownCount.
    int i = 0;
    if (cell[0] == 0)
      i = ((int[])row.elementAt(0))[2] + this.rowHeight;
    // Distance from the view's top to the cell's top. Example: cell top 140, scrollY 40 gives 100,
    // which is 5 steps with itemHeight 20; under one item it falls back to a whole screen.
    int j = i + cell[2] - this.scrollY;
    if (j < this.itemHeight) {
      return this.height / this.itemHeight;
    }
    return j / this.itemHeight;
  }

  public final boolean handleKeyRelease(int keyCode)
  {
    // Releasing up or down also moves the focus, and returns true for those keys.
    if (keyCode == ChatUiConfig.upKeyCode) {
      moveUp();
      return true;
    }if (keyCode == ChatUiConfig.downKeyCode) {
      moveDown();
      return true;
    }
    return false;
  }

  private void notifyOwner()
  {
    // owner is set by init; calling this first, after load alone, would fail on the null owner.
    this.owner.onSelectionChanged(this.selectedContact);
  }

  public final void addContact(Contact group)
  {
    // Despite its name, this inserts a group: the new entry goes to index 0 of groups.
    Contact[] newGroups = new Contact[this.groups.length + 1];
    newGroups[0] = group;
    System.arraycopy(this.groups, 0, newGroups, 1, this.groups.length);
    this.groups = newGroups;
    // The new group's row is all false, so it starts with no members. Example: 2 groups and 5
    // users give a 3 x 5 table whose rows 1 and 2 are the old ones.
    boolean[][] membership = new boolean[this.groups.length][this.userIds.length];
    membership[0] = new boolean[this.userIds.length];
    if (membership.length > 1) {
      System.arraycopy(this.groupMembership, 0, membership, 1, this.groupMembership.length);
    }
    this.groupMembership = membership;
    // The groups are then re-sorted together with their membership rows, so the new group may not
    // stay first.
    applyGroups(this.groups, this.groupMembership);
    if (this.mode == 0) {
      this.items = this.groups;
      this.visibleMembership = this.groupMembership;
    }
    layout(-1, 0);
    MainTabScreen screen;
    // When the owner shows menu set 3 it is switched to set 1 now that a group exists.
    if ((screen = MainTabScreen.getInstance()).labels == MainTabScreen.menuLabels[3]) {
      screen.labels = MainTabScreen.menuLabels[1];
      screen.actionCodes = MainTabScreen.menuCommands[1];
    }
    screen.notifyChanged();
  }

  public final void updateGroupName(Contact group)
  {
    // Copies the display name of the passed Contact into the first group with the same kind, then
    // re-sorts because the order may depend on the name.
    if (this.groups != null) {
      for (int i = 0; i < this.groups.length; i++) {
        if (this.groups[i].kind == group.kind) {
          this.groups[i].nickname = group.getDisplayName();
          break;
        }
      }
      applyGroups(this.groups, this.groupMembership);
      if (this.mode == 0) {
        this.items = this.groups;
        this.visibleMembership = this.groupMembership;
      }
      layout(-1, 0);
      notifyChanged();
    }
  }

  public final void removeContact(byte kind)
  {
    // Removes the group with this kind; an unknown kind leaves the groups as they are.
    int i = 0;
    boolean found = false;
    if (this.groups != null) {
      for (int j = 0; j < this.groups.length; j++) {
        if (this.groups[j].kind == kind) {
          i = j;
          found = true;
          break;
        }
      }
      if (found) {
        // Shifts later groups and their membership rows down by one, then copies into arrays one
        // shorter so the two tables stay the same length.
        for (int j = i; j < this.groups.length - 1; j++) {
          this.groups[j] = this.groups[(j + 1)];
          this.groupMembership[j] = this.groupMembership[(j + 1)];
        }
        Contact[] newGroups = new Contact[this.groups.length - 1];
        boolean[][] membership = new boolean[this.groups.length - 1][];
        System.arraycopy(this.groups, 0, newGroups, 0, newGroups.length);
        System.arraycopy(this.groupMembership, 0, membership, 0, membership.length);

        this.groups = newGroups;
        this.groupMembership = membership;
        if (this.mode == 0) {
          this.items = newGroups;
          this.visibleMembership = membership;
        }
        // The selection is moved onto the group above, its last contact when expanded, using the
        // old rows. The rebuild below then saves and restores that choice by group kind.
        if (this.selectedRow > 0) {
          Vector row = (Vector)this.rows.elementAt(this.selectedRow - 1);
          int[] cell = (int[])row.elementAt(0);
          this.selectedCol = (cell[5] == 0 ? 0 : row.size() - 1);
          this.selectedRow -= 1;
        } else {
          this.selectedCol = 0;
        }
        // saveState still sees the old rows at this point; its check on cell[1] against
        // items.length skips the row index that no longer exists.
        layout(-1, 0);

        if (MainTabScreen.getInstance().currentTab == 1) {
          MainTabScreen.getInstance().setTreeMenu();
        }
        // The tree is shorter now, so the scroll is pulled up when it would leave empty space at
        // the bottom.
        clampScroll();
        MainTabScreen.getInstance().notifyChanged();
      }
      // Runs whether or not a group was found, so the owner is told to refresh in mode 0 in both
      // cases.
      if (this.mode == 0) {
        this.items = this.groups;
        this.visibleMembership = this.groupMembership;
        notifyChanged();
      }
    }
  }

  /** 树底部留有空白时把滚动位置上移 */
  private void clampScroll()
  {
    // Does nothing with no rows.
    if ((this.rows == null) || (this.rows.size() <= 0)) {
      return;
    }
    Vector row = (Vector)this.rows.elementAt(this.rows.size() - 1);
    int[] lastCell = null;
    if (row.size() > 1) {
      lastCell = (int[])row.elementAt(row.size() - 1);
    }
    int[] cell = (int[])row.elementAt(0);
    // i ends as the tree y of the tree's bottom. Example: the last header at y 100, collapsed,
    // gives 120; with scrollY 50 and height 200, 120 < 250, so scrollY becomes -80 and then 0.
    int i = cell[2] + this.rowHeight;

    if ((cell[5] == 1) && (lastCell != null)) {
      i += lastCell[2] + this.itemHeight;
    }
    if (i < this.scrollY + this.height) {
      this.scrollY = (i - this.height);
      if (this.scrollY < 0)
        this.scrollY = 0;
    }
  }

  /** 保存展开的组和当前选择, 供重建后恢复 */
  private Vector saveState()
  {
    // Builds the Vector that restoreState reads by position: [0] byte[] expanded kinds, [1] row
    // (or -1), [2] group kind, [3] col, [4] userId, [5] scrollY.
    Vector expanded = new Vector();
    for (int i = 0; (this.rows != null) && (i < this.rows.size()); i++) {
      Vector row = (Vector)this.rows.elementAt(i);
      int[] cell = (int[])row.elementAt(0);
      // Groups are remembered by kind, not by row index, because a rebuild may sort them into a
      // different order. The bound check skips rows whose group index is now past the end of
      // items.
      if ((cell[5] != 1) || (cell[1] >= this.items.length))
        continue;
      expanded.addElement(new Byte(this.items[cell[1]].kind));
    }

    byte[] expandedKinds = new byte[expanded.size()];
    for (int i = 0; i < expandedKinds.length; i++) {
      expandedKinds[i] = ((Byte)expanded.elementAt(i)).byteValue();
    }
    Vector state;
    (state = new Vector()).addElement(expandedKinds);

    // Without a valid selection only the -1 marker is added, and restoreState then restores
    // nothing at all, not even expansion.
    if ((this.selectedRow >= 0) && (this.rows.size() > this.selectedRow)) {
      state.addElement(new Integer(this.selectedRow));
      Vector row = (Vector)this.rows.elementAt(this.selectedRow);
      int[] cell = (int[])row.elementAt(0);
      byte selectedKind = this.items[cell[1]].kind;
      String selectedUserId = "";
      // A header selection stores an empty userId. A contact stores its id, so it can be found
      // again after userIds is re-sorted.
      if (this.selectedCol > 0) {
        int j = ((int[])row.elementAt(this.selectedCol))[1];
        selectedUserId = this.userIds[j];
      }
      state.addElement(new Byte(selectedKind));
      state.addElement(new Integer(this.selectedCol));
      state.addElement(selectedUserId);

      state.addElement(new Integer(this.scrollY));
    } else {
      state.addElement(new Integer(-1));
    }
    return state;
  }

  private void restoreState(Vector state)
  {
    // A null state, from a first layout or a mode switch, keeps the default selection.
    if (state == null) {
      return;
    }
    byte[] expandedKinds = (byte[])state.elementAt(0);
    int savedRow;
    // Expansion is put back only when a selection was saved (row >= 0).
    if ((savedRow = ((Integer)state.elementAt(1)).intValue()) >= 0)
    {
      byte selectedKind = ((Byte)state.elementAt(2)).byteValue();
      int i = 0;
      for (int k = 0; k < this.rows.size(); k++) {
        Vector row = (Vector)this.rows.elementAt(k);
        int[] cell = (int[])row.elementAt(0);
        // Each saved kind re-expands its group and shifts the headers below it through layout's
        // incremental path, so later rows are positioned by the time they are visited.
        for (int m = 0; m < expandedKinds.length; m++) {
          if (this.items[cell[1]].kind == expandedKinds[m]) {
            cell[5] = 1;
            layout(k + 1, this.itemHeight * (row.size() - 1));
          }
        }
        // The saved group is found by kind, since its row index may have changed with sorting.
        if (this.items[cell[1]].kind == selectedKind) {
          this.selectedRow = k;
          i = 1;
        }
      }

      if (i != 0) {
        Vector row = (Vector)this.rows.elementAt(this.selectedRow);
        int m = ((Integer)state.elementAt(3)).intValue();
        i = 0;
        // A saved contact is looked up by userId among the group's cells, since its column may
        // have moved.
        if (m > 0) {
          String selectedUserId = (String)state.elementAt(4);
          for (int n = 1; n < row.size(); n++) {
            int[] cell = (int[])row.elementAt(n);
            if (this.userIds[cell[1]].equals(selectedUserId)) {
              this.selectedCol = n;
              i = 1;
              break;
            }
          }
          // If that contact is no longer in the group, the saved column is kept but clamped: col 5
          // in a row of size 4 becomes 3.
          if (i == 0) {
            this.selectedCol = (m >= row.size() ?
              row.size() - 1 :
              m);
          }
        }
        else {
          this.selectedCol = 0;
        }
        Integer savedScroll;
        // The saved scroll is put back only when the saved group still exists.
        if ((savedScroll = (Integer)state
          .elementAt(5)) != null)
          this.scrollY = savedScroll.intValue();
      }
      else
      {
        // The saved group is gone: the saved row index is clamped to the last row (6 with 4 rows
        // gives 3) and the header is focused.
        this.selectedRow = (savedRow >= this.rows.size() ?
          this.rows.size() - 1 :
          savedRow);
        this.selectedCol = 0;
      }
    }
  }

  /**
   * 调整联系人组成员关系, 包括添加和删除.
   * @param add true为添加组关系, false为删除组关系
   */
  public final void setMember(Contact contact, byte groupKind, boolean add)
  {
    // With add false, the contact's column is removed from every table; groupKind is not used in
    // that branch.
    int i;
    String[] remainingIds;
    if (!add) {
      i = 0;
      // i stays 0 when the userId is not in userIds, so column 0 is the one removed.
      for (int j = 0; j < this.userIds.length; j++) {
        if (contact.userId.equals(this.userIds[j])) {
          i = j;
          break;
        }
      }
      // Example: [a, b, c] without b (i = 1) becomes [a, c]; each membership row keeps columns 0
      // and 2 in the same way.
      remainingIds = new String[this.userIds.length - 1];
      System.arraycopy(this.userIds, 0, remainingIds, 0, i);
      System.arraycopy(this.userIds, i + 1, remainingIds, i, this.userIds.length - (i + 1));

      this.userIds = remainingIds;

      this.contactsById.remove(contact.userId);

      // Group and presence rows are both shrunk so that every table keeps the new userIds length.
      for (int j = 0; j < this.groups.length; j++) {
        boolean[] membership = new boolean[this.userIds.length];
        System.arraycopy(this.groupMembership[j], 0, membership, 0, i);
        System.arraycopy(this.groupMembership[j], i + 1, membership, i, this.groupMembership[j].length - (i + 1));

        this.groupMembership[j] = membership;
      }
      for (int j = 0; j < this.presenceGroups.length; j++) {
        boolean[] membership = new boolean[this.userIds.length];
        System.arraycopy(this.presenceMembership[j], 0, membership, 0, i);
        System.arraycopy(this.presenceMembership[j], i + 1, membership, i, this.presenceMembership[j].length - (i + 1));

        this.presenceMembership[j] = membership;
      }

      // Focus on the last cell of its row is moved back one, since the row may lose a cell in the
      // rebuild.
      Vector row = (Vector)this.rows.elementAt(this.selectedRow);
      if (this.selectedCol == row.size() - 1)
        this.selectedCol -= 1;
      layout(-1, 0);

      clampScroll();
    } else {
      // Re-adding a user already present, other than one with relationStatus 1 which returns early,
      // first removes the old entry, then appends at the end.
      if (containsContact(contact)) {
        if (contact.relationStatus == 1) {
          return;
        }setMember(contact, groupKind, false);
      }
      // A new contact is always appended as the last column; reload then sorts it into place.
      String[] grownIds = new String[this.userIds.length + 1];
      System.arraycopy(this.userIds, 0, grownIds, 0, this.userIds.length);
      grownIds[(grownIds.length - 1)] = contact.userId;
      this.userIds = grownIds;

      this.contactsById.put(contact.userId,
        contact);

      for (int k = 0; k < this.groups.length; k++) {
        boolean[] membership = new boolean[this.userIds.length];
        System.arraycopy(this.groupMembership[k], 0, membership, 0, this.groupMembership[k].length);

        // The new column is true only in groups whose kind equals groupKind. If none matches, the
        // contact appears under no group.
        membership[(membership.length - 1)] = (this.groups[k].kind == groupKind);
        this.groupMembership[k] = membership;
      }
      for (int k = 0; k < this.presenceGroups.length; k++) {
        boolean[] membership = new boolean[this.userIds.length];
        System.arraycopy(this.presenceMembership[k], 0, membership, 0, this.presenceMembership[k].length);

        // The new contact always starts in presence bucket 1, whatever its presence, until
        // updatePresence or buildVisibility places it again.
        if (k == 1) {
          membership[(membership.length - 1)] = true;
        }
        this.presenceMembership[k] = membership;
      }

      // Sorting before layout matters because rows are built from the final column order.
      reload();
      layout(-1, 0);
    }
    // For a re-add, the recursive removal call also runs this refresh, so it happens twice.
    if (MainTabScreen.getInstance().currentTab == 1) {
      MainTabScreen.getInstance().setTreeMenu();
    }
    MainTabScreen.getInstance().notifyChanged();
  }

  public final void renameContact(String userId, String newName)
  {
    // Nothing happens for an unknown userId.
    Contact contact;

    if ((contact = (Contact)this.contactsById.get(userId)) != null) {
      // Rekeys the Contact under its new id in contactsById, userIds and any open session, so
      // lookups by the old id stop working.
      contact.buddyType = 0;
      contact.userId = newName;
      contact.presenceCode = 0;
      contact.useLocalName = true;

      this.contactsById.remove(userId);
      this.contactsById.put(contact.userId,
        contact);

      // Only the first matching column is renamed; membership tables need no change because the
      // column stays where it is.
      for (int i = 0; i < this.userIds.length; i++) {
        if (this.userIds[i].equals(userId)) {
          this.userIds[i] = newName;
          break;
        }
      }
      ConversationPanel.getInstance();
      ChatSession session;
      // An open conversation under the old id is moved to the new one: its nickname entry is
      // rekeyed, and a one-to-one session (mode 1) also gets the new uri.
      if ((session = ConversationPanel.findConversation(userId)) != null) {
        session.nicknames.remove(userId);
        session.nicknames.put(newName, StringUtil.getShortName(newName));
        if (session.mode == 1) {
          session.uri = newName;
          session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SEND_MESSAGE"), true);
          Contact done;
          // done is the same Contact, now under its new id. Its buddyType is 0 and useLocalName is
          // true, so when offline the test below reduces to whether isNormalRelation() is false.
          if (((done =
            getInstance().getContact(session.uri)) != null) && (done.getPresenceTier() == 0))
          {
            if (done.buddyType != 2)
            {
              // Not a normal relation: offline hint and the parameter-4 length limit. A normal
              // relation: the SMS hint and the parameter-5 limit.
              if ((done.buddyType != 1) && ((!done.isNormalRelation()) || (!done.useLocalName)))
              {
                session.addMessage(null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_HINT"), true);
                try
                {
                  InputField field = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
                  ClientConfig.getInstance();
                  // Integer.parseInt throws NumberFormatException for a null or non-numeric
                  // string, so a missing parameter also falls back to 400.
                  field.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)4));
                } catch (NumberFormatException ex) {
                  ex.printStackTrace();
                  ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 400;
                }
              }
              else
              {
                ClientConfig.getInstance();
                String smsLimit;
                // The hint shows the parameter-5 limit, or 180 when it is missing, the same value
                // used as the input fallback below.
                if ((smsLimit = ClientConfig.getConfigValue("parameters", (byte)5)) != null)
                {
                  session
                    .addMessage(null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS") + smsLimit + PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1"), true);
                }
                else
                {
                  session
                    .addMessage(null, PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_OFFLINE_MSG_SMS") + 180 + PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1"), true);
                }

                try
                {
                  InputField field = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
                  ClientConfig.getInstance();
                  field.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)5));
                } catch (NumberFormatException ex) {
                  ex.printStackTrace();
                  ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 180;
                }
              }
            }
          }
          else
          {
            // An online contact, or one that can't be found under the session uri, keeps the
            // parameter-4 limit (400 on failure).
            try
            {
              InputField field = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
              ClientConfig.getInstance();
              field.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)4));
            } catch (NumberFormatException ex) {
              ex.printStackTrace();
              ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 400;
            }
          }
        }

        // The header title is refreshed only when the renamed session is the one showing.
        if (ConversationPanel.getInstance().getCurrent() == session) {
          ConversationPanel.getInstance().title = session.getTitle();
          MainTabScreen.getInstance().notifyChanged();
        }
      }
      // Contact details are requested and a subscription is sent under the new id, because the old
      // id is no longer in the map.
      ClientConfig.getInstance().sendGetContactsInfo(
        contact.userId,
        "mobile-no;nickname;gender;ivr-enabled", null);
      ClientConfig.getInstance().subscribeContact(
        contact.userId);

      // Re-sort and rebuild, since the new id may change the order.
      reload();
      layout(-1, 0);
    }
  }

  public final void renameMobileContact(String userId, String newName)
  {
    Contact contact;
    // Turns the contact into a mobile entry: buddyType 1, nickname taken from portrait, presence
    // reset, local name off. Unknown ids are ignored.
    if ((contact = (Contact)this.contactsById.get(userId)) != null) {
      contact.buddyType = 1;
      contact.userId = newName;
      contact.nickname = contact.portrait;
      contact.presenceCode = 0;
      contact.useLocalName = false;

      this.contactsById.remove(userId);
      this.contactsById.put(contact.userId,
        contact);

      for (int i = 0; i < this.userIds.length; i++) {
        if (this.userIds[i].equals(userId)) {
          this.userIds[i] = newName;
          break;
        }
      }

      ConversationPanel.getInstance();
      ChatSession session;
      if ((session = ConversationPanel.findConversation(userId)) != null) {
        // Sets closed to true before the test, so the close-session branch just below can never
        // run.
        session.closed = true;
        if ((!session.closed) && (session.status == 1)) {
          ClientConfig.getInstance().sendBye(session.id, session.uri);
        }
        // As in renameContact, the session's nickname key moves to the new id, and a mode-1
        // session's uri follows.
        session.nicknames.remove(userId);
        session.nicknames.put(newName, StringUtil.getShortName(newName));
        if (session.mode == 1) {
          session.uri = newName;
        }
        ClientConfig.getInstance();
        String smsLimit;
        // The SMS hint uses the parameter-5 limit, or 180, and the input field gets the same
        // limit.
        if ((smsLimit = ClientConfig.getConfigValue("parameters", (byte)5)) != null) {
          session
            .addMessage(null, PrinofenMIDlet.instance.textResource
            .getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE") +
            smsLimit + PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1"), true);
        }
        else
        {
          session
            .addMessage(null, PrinofenMIDlet.instance.textResource
            .getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE") +
            180 + PrinofenMIDlet.instance.textResource.getString("SERVER_TEXT.SYS_SENDSMS_MESSAGE_1"), true);
        }

        try
        {
          InputField field = (InputField)MainTabScreen.getInstance().tabs[2].children[1];
          ClientConfig.getInstance();
          field.maxLength = Integer.parseInt(ClientConfig.getConfigValue("parameters", (byte)5));
        } catch (NumberFormatException ex) {
          ex.printStackTrace();
          ((InputField)MainTabScreen.getInstance().tabs[2].children[1]).maxLength = 180;
        }

        if (ConversationPanel.getInstance().getCurrent() == session) {
          ConversationPanel.getInstance().title = session.getTitle();
          MainTabScreen.getInstance().notifyChanged();
        }
      }

      // Presence is recomputed because buddyType changed. With buddyType 1, updatePresence puts
      // the contact in bucket 0 or 1, never bucket 2.
      updatePresence(contact);
      reload();
      layout(-1, 0);
    }
  }

  private boolean containsContact(Contact paramContact)
  {
    // Membership is judged by userId alone, not by Contact identity.
    return this.contactsById.containsKey(paramContact.userId);
  }

  public final void reload() {
    // The sort covers userIds and the tables indexed by it. Callers follow with layout(-1, 0)
    // because rows keep column indexes.
    StringUtil.sortContacts(this.userIds, this.contactsById, this.groupMembership, this.presenceMembership);
  }

  /** 按联系人当前状态重新归入在线/离线等状态组 */
  public final void updatePresence(Contact paramContact) {
    // Clears the contact's column in every bucket, then sets exactly one by the first test that
    // holds.
    if (paramContact != null) {
      for (int i = 0; (this.userIds != null) && (i < this.userIds.length); i++) {
        if (paramContact.userId.equals(this.userIds[i])) {
          for (int j = 0; (this.presenceGroups != null) && (j < this.presenceGroups.length); j++) {
            this.presenceMembership[j][i] = false;
          }
          // Unlike buildVisibility, online here also needs relationStatus 1. An unknown userId leaves
          // the table unchanged.
          if ((paramContact.getPresenceTier() > 0) && (paramContact.relationStatus == 1)) {
            this.presenceMembership[0][i] = true;
            return;
          }
          if (paramContact.relationStatus != 1) {
            this.presenceMembership[1][i] = true;
            return;
          }
          if ((paramContact.isNormalRelation()) && (paramContact.useLocalName)) {
            this.presenceMembership[1][i] = true;
            return;
          }
          if (paramContact.buddyType == 1) {
            this.presenceMembership[1][i] = true;
            return;
          }
          this.presenceMembership[2][i] = true;
          return;
        }
      }
    }
  }

  private void applyGroups(Contact[] paramGroups, boolean[][] paramMembership) {
    // Sorts the groups with their membership rows. Only mode 0 also repoints items and
    // visibleMembership; in mode 1 the buckets stay shown.
    StringUtil.sortGroups(paramGroups, paramMembership, (short)this.userIds.length);
    if (this.mode == 0) {
      this.groups = paramGroups;
      this.items = paramGroups;
      this.groupMembership = paramMembership;
      this.visibleMembership = paramMembership;
    }
  }

  /**
   * 设置联系人所属的组
   * @param groupIds 以";"分隔的组id
   */
  public final void setContactGroups(String userId, String groupIds, String version) {
    Vector list = new Vector();
    int indexOf;
    // Splits on ';': "3;7" gives the pieces "3" and "7", and the last piece is added after the
    // loop.
    for (; (indexOf = groupIds.indexOf(";")) >= 0; groupIds = groupIds.substring(indexOf + 1)) {
      list.addElement(groupIds.substring(0, indexOf));
    }
    list.addElement(groupIds);
    byte[] ids = new byte[list.size()];
    for (int i = 0; i < list.size(); i++) {
      // An empty or non-numeric piece, or one outside the byte range, throws NumberFormatException
      // before any table is changed.
      ids[i] = Byte.parseByte((String)list.elementAt(i));
    }
    // Only the first column with this userId is updated. For an unknown userId no membership
    // changes, but the version is still stored and the tree rebuilt.
    for (int i = 0; i < this.userIds.length; i++) {
      if (!userId.equals(this.userIds[i])) {
        continue;
      }
      for (int j = 0; j < this.groups.length; j++) {
        this.groupMembership[j][i] = false;
      }
      for (int j = 0; j < this.groups.length; j++) {
        for (int k = 0; k < ids.length; k++) {
          if (this.groups[j].kind == ids[k]) {
            this.groupMembership[j][i] = true;
            break;
          }
        }
      }
      if (this.mode == 0) {
        this.items = this.groups;
        this.visibleMembership = this.groupMembership;
      }
      break;
    }
    // The version is stored even when the userId was not found.
    this.listVersion = version;
    layout(-1, 0);
    if (MainTabScreen.getInstance().currentTab == 1) {
      MainTabScreen.getInstance().setTreeMenu();
    }
    notifyChanged();
  }

  /**
   * 添加或删除特殊组: type为0时组id为-1, type为1时组id为-2
   */
  public final void toggleSpecialGroup(boolean add, byte type) {
    // Adds the special group only when no group with its kind exists: kind -1 with statusLabels[0]
    // for type 0, kind -2 with statusLabels[5] for type 1. Other types do nothing.
    if (add) {
      boolean missing = true;
      for (int i = 0; (this.groups != null) && (i < this.groups.length); i++) {
        if (type == 0) {
          if (this.groups[i].kind == -1) {
            missing = false;
            break;
          }
        } else if ((type == 1) && (this.groups[i].kind == -2)) {
          missing = false;
          break;
        }
      }
      if (type == 0) {
        if (missing) {
          addContact(new Contact((byte)-1, ChatUiConfig.statusLabels[0]));
        }
        return;
      }
      if ((type == 1) && (missing)) {
        addContact(new Contact((byte)-2, ChatUiConfig.statusLabels[5]));
      }
      return;
    }
    // Removal likewise checks that the kind exists before calling removeContact.
    boolean found = false;
    for (int i = 0; (this.groups != null) && (i < this.groups.length); i++) {
      if (type == 0) {
        if (this.groups[i].kind == -1) {
          found = true;
          break;
        }
      } else if ((type == 1) && (this.groups[i].kind == -2)) {
        found = true;
        break;
      }
    }
    if (type == 0) {
      if (found) {
        removeContact((byte)-1);
      }
    } else if ((type == 1) && (found)) {
      removeContact((byte)-2);
    }
  }

  /** 删除没有成员的特殊组 */
  public final void removeEmptySpecialGroups() {
    // Goes backwards because removal shrinks groups. It uses the extraValue member counter filled by
    // layout, so it needs a current layout.
    for (int i = this.groups.length - 1; i >= 0; i--) {
      // layout writes extraValue only into the Contacts in items, so these counters are not
      // refreshed while mode 1 is showing the buckets.
      if (this.groups[i].kind == -1) {
        if (this.groups[i].extraValue != 0) {
          continue;
        }
        toggleSpecialGroup(false, (byte)0);
      } else {
        if ((this.groups[i].kind != -2) || (this.groups[i].extraValue != 0)) {
          continue;
        }
        toggleSpecialGroup(false, (byte)1);
      }
    }
  }

  /** 选中指定联系人, 必要时展开其所在组并滚动到可见位置 */
  public final void focusContact(Contact paramContact) {
    // A null Contact, or one whose userId isn't in userIds, leaves the selection as it is.
    if (paramContact != null) {
      for (int i = 0; i < this.userIds.length; i++) {
        if (paramContact.userId.equals(this.userIds[i])) {
          // Uses the first shown group that contains the contact; row j matches because layout
          // builds one row per visibleMembership entry, in order.
          for (int j = 0; j < this.visibleMembership.length; j++) {
            if (this.visibleMembership[j][i]) {
              if ((this.rows != null) && (this.selectedRow >= 0) && (this.rows.size() > this.selectedRow)) {
                ((int[])((Vector)this.rows.elementAt(this.selectedRow)).elementAt(this.selectedCol))[3] = 0;
              }
              this.selectedRow = j;
              Vector row = (Vector)this.rows.elementAt(j);
              int[] header = (int[])row.elementAt(0);
              int[] cell = null;
              for (int k = 1; k < row.size(); k++) {
                if ((cell = (int[])row.elementAt(k))[1] == i) {
                  this.selectedCol = k;
                  break;
                }
              }
              // cell stays null only when the row has no contact cells, and then selectedRow has
              // already been changed while selectedCol has not.
              if (cell == null) {
                return;
              }
              // A collapsed target group is expanded, and the groups below are shifted so the
              // contact is visible.
              if (header[5] == 0) {
                header[5] = 1;
                int shift = this.itemHeight * (row.size() - 1);
                layout(this.selectedRow + 1, shift);
              }
              if (cell[3] == 0) {
                cell[3] = 1;
              }
              // Scrolls so the contact is at the top. Example: header y 100, cell y 40 gives 160;
              // with the tree ending at 260 and height 200 it is pulled back to 60 below.
              this.scrollY = header[2] + this.rowHeight + cell[2];
              Vector lastRow = (Vector)this.rows.lastElement();
              int[] lastHeader = (int[])lastRow.elementAt(0);
              int bottom;
              int lastHeight;
              if (lastHeader[5] == 1) {
                int[] lastCell = (int[])lastRow.lastElement();
                bottom = lastHeader[2] + this.rowHeight + lastCell[2];
                lastHeight = this.itemHeight;
              } else {
                bottom = lastHeader[2];
                lastHeight = this.rowHeight;
              }
              bottom += lastHeight;
              // Keeps the view from going past the tree's bottom, then floors it at 0 for short
              // trees.
              if (this.scrollY + this.height > bottom) {
                this.scrollY = bottom - this.height;
              }
              if (this.scrollY < 0) {
                this.scrollY = 0;
              }
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Each sheet is loaded on its own: a failure is logged and leaves that field null, and the other
   * sheets still load.
   */
  private void loadIcons() {
    try { groupImage = new SpriteSheet("group"); } catch (IOException ex) {
      Log.log(ex.toString(), this, (byte)3);
    }
    try {
      deviceImage = new SpriteSheet("device");
    } catch (IOException ex) {
      Log.log(ex.toString(), this, (byte)3);
    }
    try {
      statusImage = new SpriteSheet("status");
    }
    catch (IOException ex) {
      Log.log("statusImg = " + ex.toString(), this, (byte)3);
    }
  }

  /**
   * Does nothing with responses.
   */
  public final void onResponse(SipMessage paramSipMessage)
    throws Exception
  {
  }

  /** 定时回调: 有待处理的重建时重建好友树, 然后7秒后再次调度 */
  public final void onComplete() {
    // layout(-1, 0) clears rebuildPending, so nothing is rebuilt on the next tick unless
    // startRefresh runs again.
    if (rebuildPending) {
      reload();
      layout(-1, 0);

      Log.log("@@@@@@@@@@@@@ 定时重建好友树完成 @@@@@@@@@@@@@", this, (byte)4);
      notifyChanged();
    }

    // Always schedules itself 7000 ms ahead, so once started the check repeats for as long as the
    // callback list keeps running.
    ClientConfig.getInstance().callback.addCallback(new Long(System.currentTimeMillis() + 7000L), this);
  }

  public final void startRefresh() {
    // Adds a callback only when this tree is not already registered, because onComplete keeps
    // rescheduling itself and a second entry would double the ticks.
    Enumeration localEnumeration = ClientConfig.getInstance().callback.callbacks
      .elements();

    int i = 0;
    while (localEnumeration.hasMoreElements()) {
      if (localEnumeration
        .nextElement().equals(this)) {
        i = 1;
        break;
      }
    }
    if (i == 0) {
      ClientConfig.getInstance().callback.addCallback(new Long(System.currentTimeMillis() + 7000L), this);
    }
    // The rebuild itself waits for the next onComplete, so several calls within one tick give a
    // single rebuild.
    this.rebuildPending = true;
  }

  public final void selectAtY(int paramInt)
  {
    // paramInt is taken relative to the widget's top; adding scrollY turns it into a tree y.
    int i = paramInt + this.scrollY;
    // Rows are searched from the bottom, so the first header at or above the point is the group
    // that was hit.
    for (int j = this.rows.size() - 1; j >= 0; j--) {
      Vector row = (Vector)this.rows.elementAt(j);
      int m = ((int[])row.elementAt(0))[2];
      if (i >= m) {
        // k counts itemHeight steps from the header, the header being k 0. With both heights at
        // the default 20, a point 45 below a header gives k 2, the group's second contact.
        int k = (i - m) / this.itemHeight;
        int[] header = (int[])row.elementAt(0);
        // Only the last row is bounds-checked: a tap below a collapsed last header (k >= 1) or
        // past its last contact is ignored.
        if (j == this.rows.size() - 1) {
          if (header[5] == 0) {
            if (k >= 1) {
              return;
            }
          } else if (k >= row.size()) {
            return;
          }
        }
        // The old cell loses focus, and selectedContact records it before the new cell is focused.
        Vector currentRow = (Vector)this.rows.elementAt(this.selectedRow);
        int[] cell = (int[])currentRow.elementAt(this.selectedCol);
        cell[3] = 0;
        this.selectedContact = (
          cell[0] == 0 ?
          (Contact)this.contactsById.get(this.userIds[cell[1]]) :
          this.items[cell[1]]);

        cell = (int[])row.elementAt(k);
        cell[3] = 1;

        this.selectedRow = j;
        this.selectedCol = k;
        // After notifying, select() runs for the tapped cell, so a tap both focuses and acts: it
        // opens or closes a group or opens a contact's menu, and select repaints.
        notifyOwner();
        if ((this.selectedRow == j) && (this.selectedCol == k)) {
          select();
          return;
        }
        MainCanvas.instance.repaint();
        return;
      }
    }
  }
}
