package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ClientConfig implements EventListener, Listener, Runnable {

    /**
     * Writes the contact list store: record 1 holds the domain, record 2 the groups,
     * record 3 the contacts, record 4 the flag matrix and record 5 the black list keys.
     */
    public final void saveList(String domain, Contact[] contacts, Hashtable contactNames, boolean lists[][], Hashtable blacks, String aliases[]) {
        RecordStore listStore = openStore("list");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        StringBuffer sb;
        try {
            // A new store first gets five placeholder records (ids 1 to 5), because setRecord
            // below only replaces records that already exist.
            if (listStore.getNumRecords() < 1) {
                dos.write(0);
                byte[] _zero_ = bos.toByteArray();
                byte bd[] = StringUtil.toBytes("0");
                listStore.addRecord(bd, 0, bd.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                listStore.addRecord(_zero_, 0, _zero_.length);
                // Drops the placeholder zero byte so that record 2 starts with the contact count.
                bos.reset();
            }
            byte[] data;
            // A null or blank domain is stored as "0", the same text as the new-store placeholder.
            data = StringUtil.toBytes(domain == null || domain.trim().length() == 0 ? "0" : domain);
            listStore.setRecord(1, data, 0, data.length);
            if (contacts == null || contacts.length == 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(contacts.length);
                sb = new StringBuffer();
                for (byte i = 0; i < contacts.length; i++) {
                    sb.append(encodeEntry(contacts[i], true));
                    if (i != contacts.length - 1) {
                        sb.append(delimiter);
                    }
                }
                // The joined text must fit writeUTF's 65535-byte encoded limit. Longer text
                // throws, the catch below logs it, and records already set stay changed.
                dos.writeUTF(sb.toString());
            }
            data = bos.toByteArray();
            listStore.setRecord(2, data, 0, data.length);
            bos.reset();
            if (aliases == null || aliases.length == 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(aliases.length);
                sb = new StringBuffer();
                for (int i = 0; i < aliases.length; i++) {
                    // Every alias must be a key of contactNames. A missing one yields null,
                    // encodeEntry then fails, and the save ends at this record.
                    Contact buddy = (Contact) contactNames.get(aliases[i]);
                    sb.append(encodeEntry(buddy, false));
                    if (i != aliases.length - 1) {
                        sb.append(delimiter);
                    }
                }
                dos.writeUTF(sb.toString());
            }
            data = bos.toByteArray();
            listStore.setRecord(3, data, 0, data.length);
            bos.reset();
            // With no rows, only the row count is written. loadList reads the width only when that
            // count is above zero.
            if (lists != null && lists.length != 0) {
                dos.writeInt(lists.length);
                // The width comes from row 0 only. Every row must have that same length, because
                // loadList rebuilds all rows with this one width and reads the booleans back row
                // by row.
                dos.writeInt(lists[0] != null && lists[0].length != 0 ? lists[0].length : 0);
            } else {
                dos.writeInt(0);
            }
            for (int i = 0; i < lists.length; i++) {
                for (int j = 0; j < lists[i].length; j++) {
                    dos.writeBoolean(lists[i][j]);
                }
            }
            data = bos.toByteArray();
            listStore.setRecord(4, data, 0, data.length);
            bos.reset();
            // When blacks is null, record 5 keeps whatever it held before.
            if (blacks != null) {
                dos.writeShort(blacks.size());
                Enumeration e = blacks.keys();
                while (e.hasMoreElements()) {
                    dos.writeUTF((String) e.nextElement());
                }
                data = bos.toByteArray();
                listStore.setRecord(5, data, 0, data.length);
                bos.close();
                dos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(listStore);
        }
    }

    /**
     * Group entries hold kind and nickname. Contact entries hold eleven fields in the order
     * decodeEntry reads them by index. No field may contain separator or delimiter, or the split
     * on load shifts fields. Null fields other than localName and portrait are stored as the text
     * "null".
     */
    private static String encodeEntry(Contact cc, boolean forGroup) {
        StringBuffer sb;
        if (forGroup) {
            sb = new StringBuffer(3);
            sb.append(cc.kind);
            sb.append(separator);
            sb.append(cc.nickname);
        } else {
            sb = new StringBuffer(20);
            sb.append(cc.userId);
            sb.append(separator);
            sb.append(cc.nickname);
            sb.append(separator);
            sb.append((cc.localName == null ? "" : cc.localName));
            sb.append(separator);
            sb.append(cc.nameMode);
            sb.append(separator);
            sb.append(cc.sex);
            sb.append(separator);
            sb.append((cc.portrait == null ? "" : cc.portrait));
            sb.append(separator);
            sb.append(cc.ageYears);
            sb.append(separator);
            sb.append(cc.intro);
            sb.append(separator);
            sb.append(cc.hasGroup);
            sb.append(separator);
            sb.append(cc.useLocalName);
            sb.append(separator);
            sb.append(cc.cityCode);
        }
        return sb.toString();
    }

    /**
     * nameMode, sex and ageYears must parse as bytes (-128 to 127), or NumberFormatException
     * escapes to loadList, which skips that entry. An entry with fewer than eleven fields throws
     * ArrayIndexOutOfBoundsException instead, which fails the whole loadList. Booleans read as
     * true for any text except "false".
     */
    private static Contact decodeEntry(String entry) {
        Contact cc = new Contact();
        String _data_[] = StringUtil.split(entry, separator);
        cc.userId = _data_[0];
        cc.nickname = _data_[1];
        cc.localName = _data_[2];
        cc.nameMode = Byte.parseByte(_data_[3]);
        cc.sex = Byte.parseByte(_data_[4]);
        cc.portrait = _data_[5];
        cc.ageYears = Byte.parseByte(_data_[6]);
        cc.intro = _data_[7];
        cc.hasGroup = !_data_[8].equals("false");
        cc.useLocalName = !_data_[9].equals("false");
        cc.cityCode = _data_[10];
        return cc;
    }

    /**
     * Returns the saved domain, "0" when it was saved blank, or null when the store is empty or
     * reading fails.
     */
    private String readListHeader() {
        RecordStore listStore = openStore("list");
        try {
            if (listStore.getNumRecords() > 0) {
                byte[] data = listStore.getRecord(1);
                return StringUtil.fromBytes(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(listStore);
        }
        return null;
    }

    public final RecordNode loadList() {
        RecordStore listStore = openStore("list");
        try {
            byte[] data;
            DataInputStream dis;
            String _data_[];
            int numRecords = listStore.getNumRecords();
            if (numRecords > 0) {
                RecordNode root = new RecordNode();
                // These defaults give empty arrays, not null, for sections saved as empty.
                root.labels = new String[0];
                root.children = new Contact[0];
                root.attributes = new Hashtable();
                root.flags = new boolean[0][];
                data = listStore.getRecord(1);
                root.name = StringUtil.fromBytes(data, 0, data.length);
                data = listStore.getRecord(2);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                // The stored count is only checked for being above zero. The entry count comes
                // from splitting the text.
                if (dis.readInt() > 0) {
                    _data_ = StringUtil.split(dis.readUTF(), delimiter);
                    root.children = new Contact[_data_.length];
                    for (byte j = 0; j < _data_.length; j++) {
                        try {
                            Contact gp = new Contact();
                            String _entries_[] = StringUtil.split(_data_[j], separator);
                            Log.log("groupAttribute[0] = " + _entries_[0], this, (byte) 4);
                            gp.kind = Byte.parseByte(_entries_[0]);
                            gp.nickname = _entries_[1];
                            root.children[j] = gp;
                            Log.log(("cGroups[" + j) + "].id = " + root.children[j].kind + "   cGroups[" + j + "].name = " + root.children[j].nickname, this, (byte) 4);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                data = listStore.getRecord(3);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                if (dis.readInt() > 0) {
                    _data_ = StringUtil.split(dis.readUTF(), delimiter);
                    root.attributes = new Hashtable(_data_.length);
                    root.labels = new String[_data_.length];
                    for (short j = 0; j < _data_.length; j++) {
                        try {
                            Contact cc0 = decodeEntry(_data_[j]);
                            root.labels[j] = cc0.userId;
                            root.attributes.put(root.labels[j], cc0);
                        } catch (NumberFormatException numberformatexception) {
                            numberformatexception.printStackTrace();
                        }
                    }
                }
                data = listStore.getRecord(4);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                int numEntries = dis.readInt();
                boolean[][] lists = new boolean[numEntries][];
                if (lists.length > 0) {
                    int h = dis.readInt();
                    for (int i = 0; i < lists.length; i++) {
                        lists[i] = new boolean[h];
                    }
                }
                for (short i = 0; i < lists.length; i++) {
                    for (short j = 0; j < lists[i].length; j++) {
                        if (dis.readBoolean()) {
                            lists[i][j] = true;
                        }
                    }
                }
                root.flags = lists;
                // Record 5 is read only if present. Its keys are added with an empty display name,
                // and existing blackList entries stay.
                if (numRecords > 4) {
                    data = listStore.getRecord(5);
                    dis = new DataInputStream(new ByteArrayInputStream(data));
                    short num = dis.readShort();
                    for (short i = 0; i < num; i++) {
                        blackList.put(dis.readUTF(), "");
                    }
                }
                return root;
            }
            return null;
        } catch (Exception e) {
            Log.log("readRMS start exception start!!!!!!!!", this, (byte) 4);
            e.printStackTrace();
            Log.log("readRMS start exception end!!!!!!!!", this, (byte) 4);
            return null;
        } finally {
            closeStore(listStore);
        }
    }

    private void loadSubscriptionNames() {
        RecordStore listStore = openStore("list");
        try {
            if (listStore.getNumRecords() > 4) {
                byte[] data = listStore.getRecord(5);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                short size = dis.readShort();
                final ContactTree cm = ContactTree.getInstance();
                for (short i = 0; i < size; i++) {
                    String key = dis.readUTF();
                    // Display names come from ContactTree when it knows the key. Otherwise they
                    // stay empty, as in loadList.
                    if (cm.contactMap != null && cm.contactMap.containsKey(key)) {
                        blackList.put(key, ((Contact) cm.contactMap.get(key)).getDisplayName());
                    } else {
                        blackList.put(key, "");
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            closeStore(listStore);
        }
    }

    /**
     * The four fields are joined into record 1 in the order loadPhoneUriSid splits them. Null
     * arguments are stored as "null", and a field containing separator shifts the rest.
     */
    public static void savePhoneUriSid(String mobile, String uri, String sip_auth_user, String domain) {
        RecordStore psidStore = openStore("PhoneUriSidDomain");
        try {
            byte[] md;
            StringBuffer sb;
            if (psidStore.getNumRecords() < 1) {
                sb = new StringBuffer();
                sb.append(mobile);
                sb.append(separator);
                sb.append(uri);
                sb.append(separator);
                sb.append(sip_auth_user);
                sb.append(separator);
                sb.append(domain);
                md = StringUtil.toBytes(sb.toString());
                psidStore.addRecord(md, 0, md.length);
            } else {
                sb = new StringBuffer();
                sb.append(mobile);
                sb.append(separator);
                sb.append(uri);
                sb.append(separator);
                sb.append(sip_auth_user);
                sb.append(separator);
                sb.append(domain);
                md = StringUtil.toBytes(sb.toString());
                psidStore.setRecord(1, md, 0, md.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(psidStore);
        }
    }

    public static String[] loadPhoneUriSid() {
        RecordStore psidStore = openStore("PhoneUriSidDomain");
        // With no stored record, four nulls are returned. Otherwise the array length is whatever
        // the split yields.
        String psd[] = new String[4];
        try {
            if (psidStore.getNumRecords() > 0) {
                byte[] data = psidStore.getRecord(1);
                String s = StringUtil.fromBytes(data, 0, data.length);
                psd = StringUtil.split(s, separator);
            }
        } catch (Exception e) {
        } finally {
            closeStore(psidStore);
        }
        return psd;
    }

    public static void savePersonalSet(byte[] personalSet) {
        RecordStore pSetStore = openStore("PersonalSet");
        try {
            if (pSetStore.getNumRecords() < 1) {
                pSetStore.addRecord(personalSet, 0, personalSet.length);
            } else {
                pSetStore.setRecord(1, personalSet, 0, personalSet.length);
            }
        } catch (Exception e) {
            Log.log("savePersonalSetToRms Exception start!!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("savePersonalSetToRms Exception end!!!", null, (byte) 4);
        } finally {
            closeStore(pSetStore);
        }
    }

    /**
     * Without a stored record the setting defaults to 2. Only the first stored byte is returned.
     */
    private static byte readPersonalSet() {
        RecordStore pSetStore = openStore("PersonalSet");
        byte _personalSet_[] = new byte[1];
        try {
            if (pSetStore.getNumRecords() < 1) {
                _personalSet_[0] = (byte) 2;
            } else {
                _personalSet_ = pSetStore.getRecord(1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.log("readPSetFromRms Exception start!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("readPSetFromRms Exception end!!!", null, (byte) 4);
        } finally {
            closeStore(pSetStore);
        }
        return _personalSet_[0];
    }

    private void savePersonalInfo(ProfileInfo info) {
        RecordStore infoStore = openStore("PersonalInfo");
        try {
            if (infoStore.getNumRecords() < 1) {
                byte[] md = StringUtil.toBytes(info.name);
                infoStore.addRecord(md, 0, md.length);
                StringBuffer sb = new StringBuffer();
                sb.append(info.email);
                sb.append(separator);
                sb.append(info.nickname);
                sb.append(separator);
                sb.append(info.gender);
                sb.append(separator);
                sb.append(info.sign);
                sb.append(separator);
                sb.append(info.mobile);
                sb.append(separator);
                sb.append(info.city);
                md = StringUtil.toBytes(sb.toString());
                infoStore.addRecord(md, 0, md.length);
            } else {
                byte[] data = infoStore.getRecord(1);
                String s = StringUtil.fromBytes(data, 0, data.length);
                // Both records are rewritten only when the stored name differs. A call with the
                // same name leaves record 2's earlier details in place.
                if (!s.equals(info.name)) {
                    byte[] md = StringUtil.toBytes(info.name);
                    infoStore.setRecord(1, md, 0, md.length);
                    StringBuffer sb = new StringBuffer();
                    sb.append(info.email);
                    sb.append(separator);
                    sb.append(info.nickname);
                    sb.append(separator);
                    sb.append(info.gender);
                    sb.append(separator);
                    sb.append(info.sign);
                    sb.append(separator);
                    sb.append(info.mobile);
                    sb.append(separator);
                    sb.append(info.city);
                    md = StringUtil.toBytes(sb.toString());
                    infoStore.setRecord(2, md, 0, md.length);
                }
            }
        } catch (Exception e) {
            Log.log("savePersonalInfoToRms Exception start!!!", this, (byte) 4);
            e.printStackTrace();
            Log.log("savePersonalInfoToRms Exception end!!!", this, (byte) 4);
        } finally {
            closeStore(infoStore);
        }
    }

    /**
     * Creates the store if it is missing. Returns null on failure, so callers then fail inside
     * their own try, and closeStore logs the failed close.
     */
    private static RecordStore openStore(String path) {
        try {
            return RecordStore.openRecordStore(path, true);
        } catch (Exception e) {
            Log.log("openRMS start exception start!!!!!!!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("openRMS start exception end!!!!!!!!", null, (byte) 4);
            return null;
        }
    }

    /**
     * The collection and the 5 ms pause run after every close, failed or not, so each store access
     * costs at least that much.
     */
    private static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            Log.log("closeRMS start exception start!!!!!!!!", null, (byte) 4);
            e.printStackTrace();
            Log.log("closeRMS start exception end!!!!!!!!", null, (byte) 4);
        } finally {
            System.gc();
            try {
                Thread.currentThread();
                Thread.sleep(5);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Clears closing and resets contact states before resubscribing every known contact.
     */
    public final synchronized void onComplete() {
        Log.log("上次分批订阅已过期,重新续订开始", this, (byte) 4);
        this.closing = false;
        UIDataManager.getInstance();
        UIDataManager.resetContactStates(false);
        subscribeContacts(ContactTree.getInstance().contactIds, ContactTree.getInstance().contactMap);
    }

    public boolean closing = false;

    /**
     * Runs until the static ready flag is set. When the queue is empty the thread waits on this
     * object, so producers must notify on it after queuing, and stopping also needs a notify.
     */
    public final void run() {
        while (!ready) {
            if (listener == null) {
                listener = UIDataManager.getInstance();
            }
            // Queued responses go to the listener in order and are then cleared, even when no
            // listener is available.
            if (responses.size() > 0) {
                if (listener != null) {
                    for (byte i = 0; i < responses.size(); i++) {
                        listener.handleMessage((RecordBase) responses.elementAt(i));
                    }
                }
                responses.removeAllElements();
            } else {
                synchronized (this) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.log("RUN is Exception in Manager Class!!", this, (byte) 4);
                    }
                }
            }
        }
    }

    /**
     * deleteRecordStore throws when the store is absent or still open, and that is only logged.
     */
    public final void clearSystemConfig() {
        try {
            RecordStore.deleteRecordStore("SystemConfig");
        } catch (Exception e) {
            Log.log("ClearAndReloadSystemConfig: " + e.toString(), this, (byte) 1);
        }
    }

    /**
     * The deletes run in order. If one throws, for example because that store does not exist, the
     * later deletes and the blackList reset are skipped.
     */
    public final void clearUserStores() {
        try {
            RecordStore.deleteRecordStore("PhoneUriSidDomain");
            RecordStore.deleteRecordStore("PersonalInfo");
            RecordStore.deleteRecordStore("list");
            if (blackList != null && blackList.size() > 0) {
                blackList = new Hashtable();
            }
        } catch (Exception e) {
        }
    }

    private static boolean ready;

    private Vector responses;

    public Listener listener;

    public Hashtable blackList = new Hashtable();

    public long lastTime;

    public int status;

    public static String zeroDuration = "0.0:0:0";
    public static String maxDuration = "36500.00:00:00";

    /**
     * delimiter separates entries of a list, while separator (character code 20) splits fields
     * inside one entry, so the two must differ.
     */
    public static String delimiter = "\u007f";

    public static String separator = new String(new char[] { 20 });

    public static String authToken;
    public static String cachedDomain;
    public static String authToken2;
}
