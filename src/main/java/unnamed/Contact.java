/*
 * Holds one contact's profile and state as public mutable fields, filled by the constructors or
 * set directly by callers. getDisplayName picks a non-blank local name, then the nickname, then
 * StringUtil.getShortName(userId). describe builds a multi-line localized profile text from sex,
 * age, presence and remark. getPresenceTier buckets presenceCode into fixed ranges, and
 * getServiceType maps the serviceCode prefix to a small number.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

/**
 * 联系人对象
 * 
 */
public final class Contact {
	public String userId;
	/** 昵称 */
	public String nickname;
	/** 此字段用来存备注信息 */
	public String localName;
	public String ageText;
	/** 关系状态（relation-status）：0：等待同意，1：已同意，2：被拒绝 */
	public int relationStatus = 0;
	public String cityCode = "0";
	public String phones[] = new String[3];
	/** 性别 */
	public byte sex = 0;
	public String intro = "";

	/** 好友类型：0：好友，1：手机好友，2：聊聊好友 */
	public byte buddyType;

	public byte kind;

	/** VIP */
	public boolean vip;
	/** 是否屏蔽 */
	public boolean blocked;

	/** 在线状态 */
	public int presenceCode = -10;
	/** 头像 */
	public String portrait;
	/** 业务类型 */
	public String serviceCode;
	public byte sendMode = -1;

	public boolean visible;
	// 是否好友关系
	public boolean bound;
	public int index;
	// 是否能发短信给此人
	public boolean sendable;

	public String relation;

	public boolean hasGroup = false;
	public int sortOrder;
	public boolean useLocalName = true;

	public boolean selected;
	/** 是否已验证 */
	public boolean verified;

	/** 是否修改信息 */
	public boolean modified = false;

	public byte subscription = -1;
	/** 头像url */
	public String avatarUrl;
	public int extraValue;
	public String extraText;

	public Contact() {
	}

	/**
	 * sex stays 0 after this constructor.
	 */
	public Contact(String userId, String nickname, String localname, byte relationStatus, byte buddyType) {
		this.userId = userId;
		// A null or blank local name is not stored, so localName stays null and getDisplayName
		// falls back to the nickname.
		if ((localname != null) && (localname.trim().length() != 0)) {
			this.localName = localname;
		}
		// A null or blank nickname is replaced by StringUtil.getShortName(userId).
		this.nickname = (((nickname == null) || (nickname.trim().length() == 0)) ? StringUtil
				.getShortName(userId)
				: nickname);
		this.relationStatus = relationStatus;
		this.buddyType = buddyType;
	}

	public Contact(String userId, String nickname, String localname, byte buddyType, int relationStatus) {
		// Takes the last two arguments in the other order; the int relation status is narrowed to
		// a byte, so a value above 127 wraps.
		this(userId, nickname, localname, (byte) relationStatus, buddyType);
	}

	public Contact(byte kind, String sysContactName) {
    	this.kind = kind;
    	this.nickname = sysContactName;
	}

	/**
	 * Copies only presence, remark, portrait and sex; every other field of this contact is left as
	 * it was, and a null src throws.
	 */
	public void copyFrom(Contact src) {
		this.presenceCode = src.presenceCode;
		this.remark = src.remark;
		this.portrait = src.portrait;
		this.sex = src.sex;
	}

	// 判断该用户的关系是否为空或属于两种普通关系类型之一
	public boolean isNormalRelation() {

		// A null relation, or one equal to either of the two ClientConfig values, counts as
		// normal; any other string does not.
		if ((relation == null)
				|| (relation.equals(ClientConfig.zeroTime))
				|| (relation.equals(ClientConfig.zeroDuration))) {
			return true;
		}
		return false;
	}

	/**
	 * Has a side effect: an ageText of "0" is overwritten in the field itself with "未设置", so later
	 * reads see the replacement.
	 */
	public String describe() {
		PrinofenMIDlet mdlt = PrinofenMIDlet.instance;
		String xingbie;
		if ( sex == 1 ) {
			xingbie = mdlt.textResource.getString("COMPONENT_TEXT.UI_SEX_XIANSHENG");
		} else if( sex == 2){
			xingbie = mdlt.textResource.getString("COMPONENT_TEXT.UI_SEX_NVSHI");
		} else {
			xingbie = mdlt.textResource.getString("COMPONENT_TEXT.UI_UNKNOW");
		}
		if(ageText != null){
			if(ageText.equals("0")){
				ageText = "未设置";
			}
		}
		// Only a presenceCode of exactly 400 shows the online text; 401, 450 and the unknown value
		// -10 all show offline.
		String str = mdlt.textResource.getString("COMPONENT_TEXT.UI_FXH") + "：" + StringUtil.getShortName(userId)+"["
				+ (presenceCode == 400 ? mdlt.textResource
						.getString("COMPONENT_TEXT.UI_ONLINE") : mdlt.textResource
						.getString("COMPONENT_TEXT.UI_OFFLINE")) + "]";
		
		str += "\n" + mdlt.textResource.getString("COMPONENT_TEXT.UI_NICHENG") + "：" + nickname;
		
		str += "\n" + mdlt.textResource.getString("COMPONENT_TEXT.UI_AGE") + "：" + ageText
				+ " "
				+ mdlt.textResource
						.getString("COMPONENT_TEXT.UI_XINGBIE") + "：" + xingbie;
		
		str += "\n" + mdlt.textResource.getString("COMPONENT_TEXT.UI_XQDY") + "：" + (remark == null ? "" : remark);

		return str;
	}

	/**
	 * May write a fallback back into nickname when it is blank. For mobile buddies useLocalName is
	 * ignored, and for other types a false useLocalName returns the short userId even when
	 * localName is set.
	 */
	public String getDisplayName() {

		if (this.buddyType == BUDDY_TYPE_MOBILE) { // 1：手机好友
			if ((localName == null) || (localName.trim().length() == 0)) {
				nickname = ((nickname == null) || (nickname.trim().length() == 0) ? StringUtil.getShortName(userId)
						: nickname);

				return nickname;
			} else
				return localName;
		} else {

			if (!useLocalName) {
				return StringUtil.getShortName(userId);
			}
			if ((localName == null) || (localName.trim().length() == 0)) {
				nickname = ((nickname == null) || (nickname.trim().length() == 0) ? StringUtil.getShortName(userId)
						: nickname);
				return nickname;
			} else
				return localName;
		}
	}

	/**
	 * 获取在线状态级别
	 */
	public int getPresenceTier() {
		// Each range maps to its lower bound, e.g. 420 gives 400 and 820 gives 800. Codes 0 to 99,
		// negative codes including the unknown -10, and codes above 850 all give 0, so 0 alone
		// does not tell these apart.
		int onlineTier = 0;
		if (( presenceCode >= 0) && (presenceCode < 100)) {
            onlineTier = 0;
        } else if ((presenceCode >= 100) && (presenceCode < 150)) {
        	onlineTier = 100;
		} else if ((presenceCode >= 150) && (presenceCode < 300)) {
			onlineTier = 150;
		} else if ((presenceCode >= 300) && (presenceCode < 400)) {
			onlineTier = 300;
		} else if ((presenceCode >= 400) && (presenceCode < 500)) {
			onlineTier = 400;
		} else if ((presenceCode >= 500) && (presenceCode < 600)) {
			onlineTier = 500;
		} else if ((presenceCode >= 600) && (presenceCode < 800)) {
			onlineTier = 600;
		} else if ((presenceCode >= 800) && (presenceCode < 850)) {
			onlineTier = 800;
		} else if( presenceCode == 850 ) {
			onlineTier = 850;
		}
		return onlineTier;
	}

	public boolean isPresenceKnown() {
		return presenceCode != -10;
	}

	public String remark;
	/**
	 * Compared against buddyType in getDisplayName.
	 */
	public static final int BUDDY_TYPE_MOBILE = 1; // 手机好友

	/**
	 * An unmatched or null serviceCode gives 3. For example, "WAPP..." returns 2 and "JTEA..."
	 * returns 4.
	 */
	public byte getServiceType() {
		if (serviceCode != null) {
			if (serviceCode.startsWith("PCCL")) {
				return 0;
			} else if (serviceCode.startsWith("SMTP")
					|| serviceCode.startsWith("PCKT")
					|| serviceCode.startsWith("JTME")
					|| serviceCode.startsWith("SYBA")
					|| serviceCode.startsWith("SYMB")) {
				return 1;
			} else if (serviceCode.startsWith("JTEA")) {
				return 4;
			} else if (serviceCode.startsWith("WAPP")) {
				return 2;
			} else {
				return 3;
			}
		} else {
			return 3;
		}
	}
}
