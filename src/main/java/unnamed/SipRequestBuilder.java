package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.util.Enumeration;
import java.util.Vector;

/**
 *SIP请求构造器
 */
public final class SipRequestBuilder
{
    /**
     * 创建登出请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 登出请求
     */
    public static PendingMessage createLogoutRequest(String sid, String domain,
            long callId, int cseq)
    {
        // 标记IIC注销进行中
        StatusCode.IIC_LOGOUT_PENDING = true;

        // Most requests use method "S" and repeat the same letter in CSeq. The two arguments must
        // be kept equal when the method is changed.
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("UnsubcribeIIC"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        return message;
    }

    /**
     * 创建订阅服务请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 订阅服务请求
     */
    public static PendingMessage createSubscribeServiceRequest(String sid,
            String domain, long callId, int cseq, String service)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("SubscribeService"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        // The service id goes into the attribute without escaping, so it must not contain quotes.
        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<services>");
        buffer.append("<service id=\"");
        buffer.append(service);
        buffer.append("\"/>");
        buffer.append("</services>");
        buffer.append("</args>");

        String content = new String(buffer);

        // The body is completed before this header is added. Any change to the body must happen
        // before this line, or the header value and the sent content will disagree.
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        // content must be the same string that was passed to StringUtil.utf8Length above.
        message.content = content;

        return message;
    }

    /**
     * 创建取消订阅服务请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 取消订阅服务请求
     */
    public static PendingMessage createUnsubscribeServiceRequest(String sid,
            String domain, long callId, int cseq, String service)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("UnsubscribeService"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        // This body is the same as the one in the subscribe request. Only the event header name
        // differs.
        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<services>");
        buffer.append("<service id=\"");
        buffer.append(service);
        buffer.append("\"/>");
        buffer.append("</services>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        message.content = content;

        return message;
    }

    /**
     * 创建注册请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param configVersion 配置版本
     * @param clientVersion 客户端版本
     */
    public static PendingMessage createRegisterRequest(String sid,
            String domain, long callId, int cseq, String configVersion,
            String clientVersion)
    {
        // Registration uses "R" for both the method and CSeq, as do the heartbeat and unregister
        // requests.
        PendingMessage message = new PendingMessage("R", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "R"));

        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<device type=\"J2ME\"");

        // 如果配置版本存在，则添加
        if (configVersion != null)
        {
            buffer.append(" config-version =\"");
            buffer.append(configVersion);
            buffer.append("\"");
        }

        buffer.append(" client-version =\"");
        buffer.append(clientVersion);
        buffer.append("\"");
        buffer.append("/>");

        buffer.append("<events value=\"contact;system-message\"/>");
        buffer.append("<caps value=\"simple-im;im-session;temp-group\"/>");
        buffer.append("<user-info attributes=\"all\"/>");
        buffer.append("<presence>");
        // The basic value written here is fixed at 400. Registration always announces this state,
        // whatever state the user last had.
        buffer.append("<basic value=\"400\" desc=\"");
        // The description of the initial online state comes from the localized text resource. This
        // needs PrinofenMIDlet.instance to be set before registration.
        buffer.append(PrinofenMIDlet.instance.textResource
                .getString("COMPONENT_TEXT.UI_STATE_ONLINE"));
        buffer.append("\"/>");
        buffer.append("</presence>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        message.content = content;

        return message;
    }

    /**
     * 创建CMWAP注册请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param httpTunnel
     * @param configVersion 配置版本
     * @param clientVersion 客户端版本
     * @return cmwap注册请求
     */
    public static PendingMessage createCmwapRegisterRequest(String sid,
            String domain, long callId, int cseq, String httpTunnel,
            String configVersion, String clientVersion)
    {
        PendingMessage message = new PendingMessage("R", domain);

        message.addHeader(new NoticeItem(sid));
        // This request differs from the plain register request only by this extra header, built
        // from "CMWAP" and the tunnel argument. It sits between the sid header and the Call-ID
        // header.
        message.addHeader(new AuthorizationHeader("CMWAP", httpTunnel));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "R"));

        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<device type=\"J2ME\"");

        // 如果配置版本存在，则添加
        if (configVersion != null)
        {
            buffer.append(" config-version =\"");
            buffer.append(configVersion);
            buffer.append("\"");
        }

        buffer.append(" client-version =\"");
        buffer.append(clientVersion);
        buffer.append("\"");
        buffer.append("/>");

        buffer.append("<events value=\"contact;system-message\"/>");
        buffer.append("<caps value=\"simple-im;im-session;temp-group\"/>");
        buffer.append("<user-info attributes=\"all\"/>");
        buffer.append("<presence>");
        buffer.append("<basic value=\"400\" desc=\"");
        buffer.append(PrinofenMIDlet.instance.textResource
                .getString("COMPONENT_TEXT.UI_STATE_ONLINE"));
        buffer.append("\"/>");
        buffer.append("</presence>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        message.content = content;

        return message;
    }

    /**
     * 创建心跳请求（不带正文的R请求）
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     */
    public static PendingMessage createHeartbeatRequest(String sid, String domain,
            long callId, int cseq)
    {
        PendingMessage message = new PendingMessage("R", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "R"));

        return message;
    }

    /**
     * 创建注销注册请求（X头为0的R请求）
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 注销注册请求
     */
    public static PendingMessage createUnregisterRequest(String sid,
            String domain, long callId, int cseq)
    {
        PendingMessage message = new PendingMessage("R", domain);

        message.addHeader(new NoticeItem(sid));
        // The only difference from createHeartbeatRequest is this header built from 0, placed before
        // Call-ID.
        message.addHeader(new IntField(0));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "R"));

        return message;
    }

    /**
     * 创建获取个人信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 获取个人信息请求
     */
    public static PendingMessage createGetPersonalInfoRequest(String sid,
            String domain, long callId, int cseq)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("GetPersonalInfo"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();

        // The body always asks for every personal attribute.
        buffer.append("<args>");
        buffer.append("<personal attributes=\"all\"/>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        message.content = content;

        return message;
    }

    /**
     * 创建离线消息获取请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 离线消息获取请求
     */
    public static PendingMessage createGetOfflineMessagesRequest(String sid,
            String domain, long callId, int cseq)
    {
        // There is no body, so no length header is added.
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("GetOfflineMessages"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        return message;
    }

    /**
     * 创建设置个人信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 设置个人信息请求
     */
    public static PendingMessage createSetPersonalInfoRequest(String sid,
            String domain, long callId, int cseq, String nickName,
            String gender, String impresa, String fullName, String birthday,
            String portrait)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("SetPersonalInfo"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<personal");

        // 只添加非空的属性
        if (nickName != null)
        {
            buffer.append(" nickname=\"");
            buffer.append(escapeXml(nickName));
            buffer.append("\"");
        }
        if (gender != null)
        {
            buffer.append(" gender=\"");
            buffer.append(escapeXml(gender));
            buffer.append("\"");
        }
        if (impresa != null)
        {
            buffer.append(" impresa=\"");
            buffer.append(escapeXml(impresa));
            buffer.append("\"");
        }
        if (fullName != null)
        {
            buffer.append(" name=\"");
            buffer.append(escapeXml(fullName));
            buffer.append("\"");
        }
        // A given birthday always comes with birthday-valid="1". Without a birthday, neither
        // attribute is sent.
        if (birthday != null)
        {
            buffer.append(" birth-date=\"");
            buffer.append(escapeXml(birthday));
            buffer.append("\"");
            buffer.append(" birthday-valid=\"1");
            buffer.append("\"");
        }
        if (portrait != null)
        {
            buffer.append(" profile=\"");
            buffer.append(escapeXml(portrait));
            buffer.append("\"");
        }

        buffer.append("/>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        message.content = content;

        return message;
    }

    /**
     * 创建设置在线状态请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param state 在线状态
     * @return 在线状态设置请求
     */
    public static PendingMessage createSetPresenceRequest(String sid,
            String domain, long callId, int cseq, int state, String desc)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("SetPresence"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<presence>");
        // -1 means "leave the basic state unchanged". No basic element is written, so only the
        // description can be changed.
        if (state != -1)
        {
            buffer.append("<basic value=\"");
            buffer.append(state);
            buffer.append("\"/>");
        }
        // A null desc leaves out the extended element. With both state -1 and desc null, an empty
        // presence element is sent.
        if (desc != null)
        {
            buffer.append("<extended type= \"sms\">");
            buffer.append(escapeXml(desc));
            buffer.append("</extended >");
        }
        buffer.append("</presence>");

        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建获取联系人列表请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param version 联系人列表版本号
     * @return 获取联系人列表请求
     */
    public static PendingMessage createGetContactListRequest(String sid,
            String domain, long callId, int cseq, String version)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("GetContactList"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();

        buffer.append("<args>");
        buffer.append("<contacts");
        // With a null version, the attribute is left out and the whole list is asked for.
        if (version != null)
        {
            buffer.append(" version=\"");
            buffer.append(version);
            buffer.append("\"");
        }
        buffer.append(">");

        // 获取联系人组
        buffer.append("<buddy-lists/>");
        // 获取好友列表
        buffer.append("<buddies attributes=\"all\"/>");
        // 获取移动好友列表
        buffer.append("<mobile-buddies attributes=\"all\"/>");
        // 获取chat friend
        buffer.append("<chat-friends/>");
        // 获取黑名单
        buffer.append("<blacklist/>");

        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建获取联系人信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param attributes 属性
     * @param version 联系人版本
     * @return 获取联系人信息请求
     */
    public static PendingMessage createGetContactsInfoRequest(String sid,
            String domain, long callId, int cseq, String uri,
            String attributes, String version)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 通知类别
        message.addHeader(new NotifyHeader("GetContactsInfo"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        // attributes is written as given. The caller supplies a list that is already formatted.
        buffer.append("<contacts attributes=\"");
        buffer.append(attributes);
        buffer.append("\">");
        buffer.append("<contact uri=\"");
        buffer.append(uri);
        buffer.append("\"");
        buffer.append(" version=\"");
        // The version attribute is always present. A null version leaves it as an empty string,
        // version="".
        if (version != null)
        {
            buffer.append(version);
        }
        buffer.append("\"/>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建按照数组请求联系人信息的请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI数组
     * @param attributes 属性
     * @param version 版本数组
     * @return 按照数组请求联系人信息的请求
     */
    public static PendingMessage createGetContactsInfoByArrayRequest(
            String sid, String domain, long callId, int cseq, String[] uri,
            String attributes, String[] version)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 通知类别
        message.addHeader(new NotifyHeader("GetContactsInfo"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加sip正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        // The same attributes value applies to every contact in the array.
        buffer.append("<contacts attributes=\"");
        buffer.append(attributes);
        buffer.append("\">");
        // The loop stops at the first null uri, so a partly filled array can be passed. Entries
        // after a null are never sent, even when they are not null.
        for (int i = 0; i < uri.length; i++)
        {
            // 如果遇到uri为null，则跳出
            if (uri[i] == null)
            {
                break;
            }
            buffer.append("<contact uri=\"");
            buffer.append(uri[i]);

            // 获取信息的同时比对版本号
            if (version != null && version[i] != null)
            {
                // The closing quote of the uri is written here only when a version follows.
                // Otherwise the shared closing quote below ends the uri value instead.
                buffer.append("\"");
                buffer.append(" version=\"");
                buffer.append(version[i]);
            }

            buffer.append("\"/>");
        }
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建获取本地联系人信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI数组
     * @param version 版本数组
     * @return 获取本地联系人信息请求
     */
    public static PendingMessage createGetLocalContactsInfoRequest(String sid,
            String domain, long callId, int cseq, String[] uri, String[] version)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));
        // 通知类别
        message.addHeader(new NotifyHeader("GetLocalContactsInfo"));
        // 添加Call-ID
        message.addHeader(new LongField(callId));
        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        // The attribute list is fixed to local-name for this request.
        buffer.append("<contacts attributes=\"local-name\">");
        // The loop stops at the first null uri. Unlike the by-array variant, a version attribute
        // is always written, and version is read at every index reached.
        for (int i = 0; i < uri.length; i++)
        {
            // 如果遇到uri为null，则跳出
            if (uri[i] == null)
            {
                break;
            }
            buffer.append("<contact uri=\"");
            buffer.append(uri[i]);
            buffer.append("\"");

            // 获取信息的同时比对版本号
            buffer.append(" version=\"");
            buffer.append(version[i]);
            buffer.append("\"/>");
        }
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建添加好友请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param buddyLists 分组列表
     * @param desc 描述
     * @return 添加好友请求
     */
    public static PendingMessage createAddBuddyRequest(String sid,
            String domain, long callId, int cseq, String uri, byte buddyLists,
            String desc, boolean isSMSPrinofenBuddy)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 通知类别
        message.addHeader(new NotifyHeader("AddBuddy"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddies>");
        buffer.append("<buddy uri=\"");
        buffer.append(uri);
        buffer.append("\"");
        // A negative byte drops the buddy-lists attribute altogether. Zero is kept and sent as
        // "0".
        if (buddyLists >= 0)
        {
            buffer.append(" buddy-lists=\"");
            buffer.append(buddyLists);
            buffer.append("\"");
        }
        if (desc != null)
        {
            buffer.append(" desc=\"");
            buffer.append(escapeXml(desc));
            buffer.append("\"");
        }

        // 如果是短信飞信用户，则添加属性
        if (isSMSPrinofenBuddy)
        {
            // The SMS user flags are added whenever isSMSPrinofenBuddy is true, with no further
            // condition.
            buffer.append(" expose-mobile-no=\"1\"");
            buffer.append(" expose-name=\"1\"");
        }

        buffer.append("/>");
        buffer.append("</buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建添加移动好友请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param buddyLists 分组列表
     * @param desc 描述
     * @return 添加移动好友请求
     */
    public static PendingMessage createAddMobileBuddyRequest(String sid,
            String domain, long callId, int cseq, String uri, byte buddyLists,
            String desc)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 通知类别
        message.addHeader(new NotifyHeader("AddMobileBuddy"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<mobile-buddies>");
        buffer.append("<mobile-buddy uri=\"");
        buffer.append(uri);
        buffer.append("\"");
        if (buddyLists >= 0)
        {
            buffer.append(" buddy-lists=\"");
            buffer.append(buddyLists);
            buffer.append("\"");
        }
        if (desc != null)
        {
            buffer.append(" desc=\"");
            buffer.append(escapeXml(desc));
            buffer.append("\"");
        }

        buffer.append("/>");
        buffer.append("</mobile-buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建删除好友请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 删除好友请求
     */
    public static PendingMessage createDeleteBuddyRequest(String sid,
            String domain, long callId, int cseq, String uri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 通知类别
        message.addHeader(new NotifyHeader("DeleteBuddy"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddies>");
        buffer.append("<buddy uri=\"");
        buffer.append(uri);
        buffer.append("\"/>");
        buffer.append("</buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建删除chat friend请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 删除chat friend请求
     */
    public static PendingMessage createDeleteChatFriendRequest(String sid,
            String domain, long callId, int cseq, String uri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));
        // 通知类别
        message.addHeader(new NotifyHeader("DeleteChatFriend"));
        // 添加Call-ID
        message.addHeader(new LongField(callId));
        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<chat-friends>");
        buffer.append("<chat-friend uri=\"");
        buffer.append(uri);
        buffer.append("\"/>");
        buffer.append("</chat-friends>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建添加chat friend请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 添加chat friend请求
     */
    public static PendingMessage createAddChatFriendRequest(String sid,
            String domain, long callId, int cseq, String uri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));
        // 通知类别
        message.addHeader(new NotifyHeader("AddChatFriend"));
        // 添加Call-ID
        message.addHeader(new LongField(callId));
        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<chat-friends>");
        buffer.append("<chat-friend uri=\"");
        buffer.append(uri);
        buffer.append("\"/>");
        buffer.append("</chat-friends>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建删除移动好友请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 删除移动好友请求
     */
    public static PendingMessage createDeleteMobileBuddyRequest(String sid,
            String domain, long callId, int cseq, String uri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 通知类别
        message.addHeader(new NotifyHeader("DeleteMobileBuddy"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<mobile-buddies>");
        buffer.append("<mobile-buddy uri=\"");
        buffer.append(uri);
        buffer.append("\"/>");
        buffer.append("</mobile-buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建设置好友资料属性请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param localName 本地显示名（备注名）
     * @return 设置好友资料属性请求
     */
    public static PendingMessage createSetBuddyInfoRequest(String sid,
            String domain, long callId, int cseq, String uri, String localName)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("SetBuddyInfo"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddies>");
        buffer.append("<buddy uri=\"");
        buffer.append(uri);
        buffer.append("\" local-name=\"");
        // The local name is escaped, so quotes or ampersands in it cannot break the attribute.
        buffer.append(escapeXml(localName));
        buffer.append("\"/>");
        buffer.append("</buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建设置移动好友资料属性请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param localName 本地显示名（备注名）
     * @return 设置移动好友资料属性请求
     */
    public static PendingMessage createSetMobileBuddyInfoRequest(String sid,
            String domain, long callId, int cseq, String uri, String localName)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("SetMobileBuddyInfo"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<mobile-buddies>");
        buffer.append("<mobile-buddy uri=\"");
        buffer.append(uri);
        // The local-name value begins with a space here, ahead of the escaped name.
        buffer.append("\" local-name=\" ");
        buffer.append(escapeXml(localName));
        buffer.append("\"/>");
        buffer.append("</mobile-buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");
        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建设置好友分组请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param buddyLists 分组列表
     * @return 设置好友分组请求
     */
    public static PendingMessage createSetBuddyListsRequest(String sid,
            String domain, long callId, int cseq, String uri, String buddyLists)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("SetBuddyLists"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");

        // Only the "tel:" and "sip:" prefixes pick an element. Any other uri yields an empty
        // contacts element with no buddy inside, and the request is still built and returned.
        if (uri.startsWith("tel:"))
        {
            buffer.append("<mobile-buddies>");
            buffer.append("<mobile-buddy uri=\"");
            buffer.append(uri);
            buffer.append("\" buddy-lists=\"");
            buffer.append(buddyLists);
            buffer.append("\"/>");
            buffer.append("</mobile-buddies>");
        }
        else if (uri.startsWith("sip:"))
        {
            buffer.append("<buddies>");
            buffer.append("<buddy uri=\"");
            buffer.append(uri);
            buffer.append("\" buddy-lists=\"");
            buffer.append(buddyLists);
            buffer.append("\"/>");
            buffer.append("</buddies>");
        }

        buffer.append("</contacts>");
        buffer.append("</args>");
        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建新建好友分组请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param name 名称
     * @return 新建好友分组请求
     */
    public static PendingMessage createCreateBuddyListRequest(String sid,
            String domain, long callId, int cseq, String name)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("CreateBuddyList"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddy-lists>");
        buffer.append("<buddy-list name=\"");
        // The group name is escaped because it is free text typed by the user.
        buffer.append(escapeXml(name));
        buffer.append("\"/>");
        buffer.append("</buddy-lists>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建删除好友分组请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param id ID
     * @return 删除好友分组请求
     */
    public static PendingMessage createDeleteBuddyListRequest(String sid,
            String domain, long callId, int cseq, int id)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("DeleteBuddyList"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddy-lists>");
        buffer.append("<buddy-list id=\"");
        // The group is found by its numeric id, written in decimal.
        buffer.append(id);
        buffer.append("\"/>");
        buffer.append("</buddy-lists>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建设置好友分组信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param id ID
     * @param name 名称
     * @return 设置好友分组信息请求
     */
    public static PendingMessage createSetBuddyListInfoRequest(String sid,
            String domain, long callId, int cseq, int id, String name)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("SetBuddyListInfo"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddy-lists>");
        buffer.append("<buddy-list id=\"");
        buffer.append(id);
        buffer.append("\" name=\"");
        // The id picks the group, and the escaped name replaces its current name.
        buffer.append(escapeXml(name));
        buffer.append("\"/>");
        buffer.append("</buddy-lists>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建邀请移动手机用户请求的SIP消息
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param desc 描述
     * @return 邀请移动手机用户请求的SIP消息
     */
    public static PendingMessage createInviteMobileUserRequest(String sid,
            String domain, long callId, int cseq, String uri, String desc)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("InviteMobileUser"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<contact uri=\"");
        buffer.append(uri);
        buffer.append("\" desc=\"");
        // desc is escaped. Since escapeXml returns null for null input, a null desc is written as
        // the text "null".
        buffer.append(escapeXml(desc));
        buffer.append("\"/>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建处理好友通知请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @param result 处理结果
     * @param buddyLists 分组列表
     * @return 处理好友通知请求
     */
    public static PendingMessage createHandleContactRequest(String sid,
            String domain, long callId, int cseq, String uri, byte result,
            byte buddyLists, boolean isSMSPrinofenBuddy)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("HandleContactRequest"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<buddies>");
        buffer.append("<buddy uri=\"");
        buffer.append(uri);
        buffer.append("\" result=\"");
        buffer.append(result);
        buffer.append("\"");
        buffer.append(" buddy-lists=\"");
        // Zero and negative group values both give an empty buddy-lists attribute. The attribute
        // itself is always written, unlike the add-buddy requests, which drop it entirely below
        // zero.
        if (buddyLists > 0)
        {
            buffer.append(buddyLists);
        }
        buffer.append("\"");

        // 如果是短信飞信用户，则添加属性
        if (isSMSPrinofenBuddy && result == 1)
        {
            buffer.append(" expose-mobile-no=\"1\"");
            buffer.append(" expose-name=\"1\"");
        }

        buffer.append("/>");
        buffer.append("</buddies>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建增加黑名单请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 增加黑名单请求
     */
    public static PendingMessage createAddToBlacklistRequest(String sid,
            String domain, long callId, int cseq, String[] uri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("AddToBlacklist"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<blacklist>");

        // Every slot of the array is written, with no null check. An empty array gives an empty
        // blacklist element.
        for (int i = 0; i < uri.length; i++)
        {
            buffer.append("<blocked uri=\"");
            buffer.append(uri[i]);
            buffer.append("\"/>");
        }

        buffer.append("</blacklist>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建将移除出黑名单请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 将移除出黑名单请求
     */
    public static PendingMessage createRemoveFromBlacklistRequest(String sid,
            String domain, long callId, int cseq, String uri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 添加sid
        message.addHeader(new NoticeItem(sid));

        // 设置
        message.addHeader(new NotifyHeader("RemoveFromBlacklist"));

        // 添加Call-ID
        message.addHeader(new LongField(callId));

        // 添加CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<contacts>");
        buffer.append("<blacklist>");
        buffer.append("<blocked uri=\"");
        buffer.append(uri);
        buffer.append("\"/>");
        buffer.append("</blacklist>");
        buffer.append("</contacts>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 创建订阅好友状态信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 订阅状态信息请求
     */
    public static PendingMessage createPresenceSubscribeRequest(String sid,
            String domain, long callId, int cseq, String uri)
    {
        // Subscribe requests use "SUB" both for the method and in CSeq. The two must match.
        PendingMessage message = new PendingMessage("SUB", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("presence"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "SUB"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<subscription>");
        buffer.append("<contacts>");
        buffer.append("<contact uri=\"");
        buffer.append(uri);
        buffer.append("\"/>");
        buffer.append("</contacts>");
        buffer.append("<presence>");
        buffer
                .append("<basic attributes=\"value;device-id;device-caps;desc\"/>");
        // The single-contact subscription asks for nickname and impresa. The list subscription
        // below asks only for nickname.
        buffer.append("<personal attributes=\"nickname;impresa\"/>");
        buffer.append("<extended types=\"sms\"/>");
        buffer.append("</presence>");
        buffer.append("</subscription>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建订阅好友列表信息请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI
     * @return 订阅好友列表信息请求
     */
    public static PendingMessage createPresenceSubscribeListRequest(String sid,
            String domain, long callId, int cseq, String[] uri)
    {
        PendingMessage message = new PendingMessage("SUB", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("presence"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "SUB"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<subscription>");

        buffer.append("<contacts>");
        // The loop stops at the first null uri, so a fixed-size array filled only at the front can
        // be passed. An array whose first entry is null gives an empty contacts element.
        for (int i = 0; i < uri.length; i++)
        {
            // 如果遇到uri为null，则跳出
            if (uri[i] == null)
            {
                break;
            }
            buffer.append("<contact uri=\"");
            buffer.append(uri[i]);
            buffer.append("\"/>");
        }
        buffer.append("</contacts>");

        buffer.append("<presence>");
        buffer
                .append("<basic attributes=\"value;device-id;device-caps;desc\"/>");
        // Only nickname is asked for here, which makes each entry in the notify for a whole list
        // smaller than in the single-contact subscribe.
        buffer.append("<personal attributes=\"nickname\"/>");
        buffer.append("<extended types=\"sms\" />");
        buffer.append("</presence>");
        buffer.append("</subscription>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建取消订阅好友状态信息请求
     * 
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param uri URI数组
     * @return 取消订阅好友状态信息请求
     */
    public static PendingMessage createPresenceUnsubscribeRequest(String sid,
            String domain, long callId, int cseq, String[] uri)
    {
        PendingMessage message = new PendingMessage("SUB", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("presence"));
        message.addHeader(new IntField(0));
        // This header, built from 0, comes right after the event header and before Call-ID. The
        // unregister request uses the same position relative to Call-ID.
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "SUB"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<subscription>");

        buffer.append("<contacts>");
        // There is no null check here, unlike the subscribe list request, so every slot of the
        // array is written out.
        for (int i = 0; i < uri.length; i++)
        {
            buffer.append("<contact uri=\"");
            buffer.append(uri[i]);
            buffer.append("\"/>");
        }
        buffer.append("</contacts>");

        buffer.append("</subscription>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建获取全局权限请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 获取全局权限请求
     */
    public static PendingMessage createGetGlobalPermissionRequest(String sid,
            String domain, long callId, int cseq)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("GetGlobalPermission"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<permissions ");
        buffer.append("objects=\"all\"");
        buffer.append("/>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建获取联系人权限请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 获取联系人权限请求
     */
    public static PendingMessage createGetContactPermissionRequest(String sid,
            String domain, long callId, int cseq)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("GetContactPermission"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer
                .append("<permissions all=\"1\" objects =\"contact;ivr\">");
        buffer.append("</permissions>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建设置全局权限请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param values 权限值
     * @return 设置全局权限请求
     */
    public static PendingMessage createSetGlobalPermissionRequest(String sid,
            String domain, long callId, int cseq, String values)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new NotifyHeader("SetGlobalPermission"));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<permissions values=\"");
        // values is inserted as given, so the caller must pass a string already in the form the
        // server expects.
        buffer.append(values);
        buffer.append("\"/>");
        buffer.append("</args>");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建发送短信请求
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param content 正文
     * @return 发送短信请求
     */
    public static PendingMessage createSendSmsRequest(String sid,
            String domain, String sipUri, long callId, int cseq, String content)
    {
        // SMS uses "M". Unlike the XML requests, it has a target header and a plain text body.
        PendingMessage message = new PendingMessage("M", domain);

        // 发送者
        message.addHeader(new NoticeItem(sid));
        // 接收者
        message.addHeader(new TargetHeader(sipUri));
        // 通知类型
        message.addHeader(new NotifyHeader("SendSMS"));
        // Call-ID
        message.addHeader(new LongField(callId));
        // CSeq
        message.addHeader(new CSeqHeader(cseq, "M"));
        // 正文长度
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 正文
        message.content = content;

        return message;
    }

    /**
     * 创建开启会话请求
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param host 主机
     * @param port 端口
     * @return 开启会话请求
     */
    public static PendingMessage createInviteSessionRequest(String sid,
            String domain, String sipUri, long callId, int cseq, String host,
            int port)
    {
        // The session invite puts the caller's host and port into the body. The same host:port
        // pair is written to both the origin and connection lines.
        PendingMessage message = new PendingMessage("I", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new TargetHeader(sipUri));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "I"));

        StringBuffer buffer = new StringBuffer();
        // The body is SDP-style text. Lines end in CRLF, except the last "m=" line, which has no
        // line break after it.
        buffer.append("v=0\r\n");
        buffer.append("o=-0 0 IN IP4 ");
        buffer.append(host);
        buffer.append(":");
        buffer.append(port);
        buffer.append("\r\n");
        buffer.append("s=session\r\n");
        buffer.append("c=IN IP4 ");
        buffer.append(host);
        buffer.append(":");
        buffer.append(port);
        buffer.append("\r\n");
        buffer.append("t=0 0\r\n");
        buffer.append("m=message ");
        buffer.append(port);
        buffer.append(" sip sip:");
        buffer.append(sid);
        buffer.append("@");
        buffer.append(domain);
        // The final line has no trailing CRLF, so the body ends right after the ";p=2" suffix.
        buffer.append(";p=2");

        String content = new String(buffer);

        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    /**
     * 创建收到信令后的回复
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 开启会话后的收到信令的回复
     */
    public static PendingMessage createAckRequest(String sid, String domain,
            String sipUri, long callId, int cseq)
    {
        // The ack carries no body and no length header.
        PendingMessage message = new PendingMessage("A", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new TargetHeader(sipUri));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "A"));

        return message;
    }

    /**
     * 创建带历史记录的TEXT消息
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param content 正文
     * @return 带历史记录的TEXT消息
     */
    public static PendingMessage createMessageWithHistoryRequest(String sid,
            String domain, String sipUri, long callId, int cseq, String content)
    {
        PendingMessage msg = new PendingMessage("M", domain);

        msg.addHeader(new NoticeItem(sid));
        msg.addHeader(new TargetHeader(sipUri));
        msg.addHeader(new LongField(callId));
        msg.addHeader(new ContentTypeHeader("text/plain"));
        msg.addHeader(new KeyValue("SaveHistory"));
        msg.addHeader(new CSeqHeader(cseq, "M"));
        msg.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        msg.content = content;

        return msg;
    }

    /**
     * 创建BYE消息
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return BYE消息
     */
    public static PendingMessage createByeRequest(String sid,
            String domain, String sipUri, long callId, int cseq)
    {
        // This is built with method "B" and no body.
        PendingMessage msg = new PendingMessage("B", domain);
        msg.addHeader(new NoticeItem(sid));
        msg.addHeader(new TargetHeader(sipUri));
        msg.addHeader(new LongField(callId));
        msg.addHeader(new CSeqHeader(cseq, "B"));

        return msg;
    }

    /**
     * 创建建立临时群消息
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param clients 群用户
     * @return 建立临时群消息
     */
    public static PendingMessage createCreateTemporaryGroupRequest(String sid,
            String domain, long callId, int cseq, Vector clients)
    {
        PendingMessage msg = new PendingMessage("S", domain);

        // 发送者
        msg.addHeader(new NoticeItem(sid));
        // 通知类型
        msg.addHeader(new NotifyHeader("CreateTemporaryGroup"));
        // Call-ID
        msg.addHeader(new LongField(callId));
        // CSeq
        msg.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<participants>");

        Enumeration enu = clients.elements();

        // Each element is cast to String, so the Vector must hold only strings, or a
        // ClassCastException is thrown. An empty Vector gives an empty participants element.
        while (enu.hasMoreElements())
        {
            buffer.append("<participant uri=\"");
            buffer.append((String) enu.nextElement());
            buffer.append("\"/>");
        }

        buffer.append("</participants>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 正文长度
        msg.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        msg.content = content;

        return msg;
    }

    /**
     * 创建加入参与者消息
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param participantUri 加入参与者
     * @return 加入参与者消息
     */
    public static PendingMessage createAddParticipantRequest(String sid,
            String domain, String sipUri, long callId, int cseq, String participantUri)
    {
        PendingMessage message = new PendingMessage("S", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new TargetHeader(sipUri));
        message.addHeader(new LongField(callId));
        // Here the event header comes after Call-ID, while the other "S" requests put it before
        // Call-ID.
        message.addHeader(new NotifyHeader("AddParticipant"));
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<temporary-group uri=\"");
        // The group uri appears both as the target header and as the temporary-group attribute, so
        // both always carry the same value.
        buffer.append(sipUri);
        buffer.append("\">");
        buffer.append("<participant uri=\"");
        buffer.append(participantUri);
        buffer.append("\"/>");
        buffer.append("</temporary-group>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 正文长度
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        message.content = content;

        return message;
    }

    public static PendingMessage createUpgradeSessionRequest(String sid,
            String domain, String sipUri, long callId, int cseq,
            Vector clients)
    {
        // Both the method and the CSeq use "IN", unlike the "I" used by the other invite requests.
        PendingMessage msg = new PendingMessage("IN", domain);

        // 发送者
        msg.addHeader(new NoticeItem(sid));
        // 接收者
        msg.addHeader(new TargetHeader(sipUri));
        // Call-ID
        msg.addHeader(new LongField(callId));
        // CSeq
        msg.addHeader(new CSeqHeader(cseq, "IN"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<upgrade-session>");
        buffer.append("<participants>");

        Enumeration enu = clients.elements();

        // Each element is cast to String. The element order decides the order of the participant
        // entries.
        while (enu.hasMoreElements())
        {
            buffer.append("<participant uri=\"");
            buffer.append((String) enu.nextElement());
            buffer.append("\"/>");
        }

        buffer.append("</participants>");
        buffer.append("</upgrade-session>");

        String content = new String(buffer);

        // 正文长度
        msg.addHeader(new NumberItem(StringUtil.utf8Length(content)));
        msg.content = content;

        return msg;
    }

    /**
     * 创建发出开启语音对话邀请的请求消息
     * 
     * @param sid SID
     * @param domain 域
     * @param voiceUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param codecs Codec
     * @return 发出开启语音对话邀请的请求消息
     */
    public static PendingMessage createInviteVoiceSessionRequest(String sid,
            String domain, String voiceUri, long callId, int cseq,
            Vector codecs)
    {
        PendingMessage message = new PendingMessage("I", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new TargetHeader(voiceUri));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "I"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("v=0\r\n");
        buffer.append("o=- 0 0 IN IP4 ");
        // The address comes from MessageSender.localAddress at the moment the request is built,
        // not from an argument. It is written twice, in the origin line and the connection line.
        buffer.append(MessageSender.localAddress);
        buffer.append("\r\n");
        buffer.append("s=VoiceChat\r\n");
        buffer.append("c=IN IP4 ");
        buffer.append(MessageSender.localAddress);
        buffer.append("\r\n");
        buffer.append("t=0 0\r\n");

        Enumeration enu = codecs.elements();

        // Each codec string becomes one "a=" line, in Vector order. All of them are written before
        // the "m=" line.
        while (enu.hasMoreElements())
        {
            buffer.append("a=");
            buffer.append((String) enu.nextElement());
            buffer.append("\r\n");
        }

        // The media line ends the body with no trailing CRLF.
        buffer.append("m=ivr 0 sip ");
        buffer.append(sid);
        buffer.append("@");
        buffer.append(domain);

        String content = new String(buffer);

        // The length here is content.length(), not StringUtil.utf8Length. The address and codec
        // strings make up this body.
        message.addHeader(new NumberItem(content.length()));
        message.content = content;

        // Every built voice invite is printed to standard output.
        System.out.println(message.toString());

        return message;
    }

    /**
     * 创建取消（C）请求
     * 
     * @param sid SID
     * @param domain 域
     * @param sipUri 接收者
     * @param callId Call-ID
     * @param cseq CSEQ
     * @return 取消请求
     */
    public static PendingMessage createCancelRequest(String sid,
            String domain, String sipUri, long callId, int cseq)
    {
        // The cancel uses method "C", with no body.
        PendingMessage message = new PendingMessage("C", domain);

        message.addHeader(new NoticeItem(sid));
        message.addHeader(new TargetHeader(sipUri));
        message.addHeader(new LongField(callId));
        message.addHeader(new CSeqHeader(cseq, "C"));

        return message;
    }

    /**
     * 创建开始语音通话请求
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param time 开始时间
     * @return 开始语音通话请求
     */
    public static PendingMessage createStartVoiceChatRequest(String sid,
            String domain, long callId, int cseq, String time, Vector sids)
    {
        PendingMessage msg = new PendingMessage("S", domain);

        // 发送者
        msg.addHeader(new NoticeItem(sid));
        // 类别
        msg.addHeader(new NotifyHeader("StartVoiceChat"));
        // Call-ID
        msg.addHeader(new LongField(callId));
        // CSeq
        msg.addHeader(new CSeqHeader(cseq, "S"));

        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<voice-chat begin-date=\"");
        // time is written as given in begin-date, with no escaping or formatting.
        buffer.append(time);
        buffer.append("\"/>");
        buffer.append("<users>");

        Enumeration enu = sids.elements();

        // Each sid in the Vector goes through StringUtil.getShortName before it is written. The
        // sender's own sid argument is not added to this list.
        while (enu.hasMoreElements())
        {
            buffer.append("<user sid=\"");
            buffer.append(StringUtil.getShortName((String) enu.nextElement()));
            buffer.append("\"/>");
        }

        buffer.append("</users>");
        buffer.append("</args>");

        String content = new String(buffer);

        // 正文长度
        msg.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置正文
        msg.content = content;

        return msg;
    }

    /**
     * 创建根据指定条件，以所设定的方式，从飞信服务器拉取系统推荐的好友
     * 
     * @param sid SID
     * @param domain 域
     * @param callId Call-ID
     * @param cseq CSEQ
     * @param pageSize 页大小
     * @param nickName 昵称
     * @param startAge 开始年龄
     * @param endAge 结束年龄
     * @param gender 性别
     * @param smartClientOnline 智能客户端是否在线
     * @return 根据指定条件，以所设定的方式，从飞信服务器拉取系统推荐的好友
     */
    public static PendingMessage createMatchFriendsRequest(String sid,
            String domain, long callId, int cseq, byte pageSize,
            String nickName, String startAge, String endAge, String gender,
            String smartClientOnline)
    {
        PendingMessage message = new PendingMessage("S", domain);

        // 发送者
        message.addHeader(new NoticeItem(sid));
        // 通知类型
        message.addHeader(new NotifyHeader("MatchFriends"));
        // Call-ID
        message.addHeader(new LongField(callId));
        // CSeq
        message.addHeader(new CSeqHeader(cseq, "S"));

        // 添加SIP正文
        StringBuffer buffer = new StringBuffer();
        buffer.append("<args>");
        buffer.append("<page-size value=\"");
        // pageSize is a byte, so values 0 to 127 are written as a decimal number. A negative byte
        // is written with its minus sign.
        buffer.append(pageSize);
        buffer.append("\"/>");

        buffer.append("<conditions ");
        // Each condition is written only when it is not null, and each ends with a space so the
        // next one or the closing "/>" stays separate. With every condition null the element is
        // "<conditions />".
        if (nickName != null)
        {
            buffer.append("nickname=\"");
            buffer.append(escapeXml(nickName));
            buffer.append("\" ");
        }
        if (startAge != null)
        {
            buffer.append("start-age=\"");
            buffer.append(escapeXml(startAge));
            buffer.append("\" ");
        }
        if (endAge != null)
        {
            buffer.append("end-age=\"");
            buffer.append(escapeXml(endAge));
            buffer.append("\" ");
        }
        if (gender != null)
        {
            buffer.append("gender=\"");
            buffer.append(escapeXml(gender));
            buffer.append("\" ");
        }
        if (smartClientOnline != null)
        {
            buffer.append("smart-client-online=\"");
            buffer.append(escapeXml(smartClientOnline));
            buffer.append("\" ");
        }
        buffer.append("/>");

        buffer
                .append("<return-fields value=\"uri;nickname;gender;age;impresa;smart-client-online\"/>");

        buffer.append("</args>");

        String content = new String(buffer);

        // 添加SIP正文长度头部
        message.addHeader(new NumberItem(StringUtil.utf8Length(content)));

        // 设置SIP正文
        message.content = content;

        return message;
    }

    /**
     * 转义XML特殊字符
     * 
     * @param value 原始文本
     * @return 转义后的文本
     */
    private static String escapeXml(String value)
    {
        // A null value is passed through as null rather than turned into an empty string. Every
        // caller shown either checks for null first or relies on this rule.
        if (value == null)
        {
            return null;
        }
        // The buffer is sized to the input length because most characters are copied unchanged.
        // Each replaced character grows it by four to five characters.
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Every character that can end an attribute value or start markup is replaced, so
            // escaped text can sit inside either kind of quote or between tags. For example, a&"b
            // becomes a&amp;&quot;b.
            switch (c)
            {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
