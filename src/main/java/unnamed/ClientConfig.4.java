package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The per-request handlers below follow one pattern. Each matches the response status and builds a
 * result from the request's sender and receiver, "S" and the handler's own event type. It then
 * queues that result in responses, removes the request from pendingRequests by index, and calls
 * notifyWaiters. A status a handler does not list leaves the request pending with nothing queued.
 */
public final class ClientConfig implements ConnectionListener, ResponseListener, Runnable {
    /**
     * Handlers receive positions into this vector. Each removeElementAt shifts every later request
     * down by one, so an index is only valid against the current contents.
     */
    private Vector pendingRequests;
    /**
     * Handlers append both success and error results here. Error results use the same event type
     * as the success result of the same handler.
     */
    private Vector responses;
    public ResponseListener listener;
    public long callId;
    public PersonalInfo personalInfo;
    public static ClientState clientState;
    public long timestamp;
    public static String defaultTime = "00:00:00";
    public static String zeroSpan = "0.0:0:0";
    public static String maxSpan = "36500.00:00:00";
    public int state;
    /**
     * These connection and account values are static, so every ClientConfig instance reads and
     * writes the same copy.
     */
    public static String serverHost;
    public static String serverPort;
    public static String userUri;
    public static String userSid;
    public static String nickname;
    public static String mobileNo;
    public static String clientVersion;
    public static String configVersion;
    public static String customConfig;
    public static boolean online;
    public byte status;
    public Hashtable cache = new Hashtable();
    private Vector eventQueue;

    /**
     * 执行添加好友请求
     */
    private void handleAddBuddyResult(ServiceRequest request, byte index, Message response) {
        // The response must be a StatusCode, because each branch casts it and any other Message
        // throws ClassCastException before a branch is chosen. The index is a byte, so only
        // positions 0 to 127 of pendingRequests can be reached.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 12, 200);
            String body = response.body;
            try {
                // Parsing runs before removal. If it throws, the request stays in pendingRequests,
                // nothing is queued, notifyWaiters is not called and the alert is skipped; only
                // the log line records it.
                parseAddBuddyResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
                AlertDisplay.show(
                        PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_ADDBUDY"),
                        (byte) 1, 2 * 1000);
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_AddBuddy exception = " + ex.toString(),
                        this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    12, 400,
                    "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    12, 404,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(
                    request.sender,
                    request.receiver,
                    "S",
                    12,
                    500,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 520) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    12, 520,
                    PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_MAX_BUDDY"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 521) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    12, 521,
                    PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUDDY_EXIST"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 522) {
            // The 522 path requires a BuddyRequest at this index, because anything else throws
            // ClassCastException here. It must be read before the removeElementAt below, since
            // removing first would shift the vector and return the next request or go out of
            // range.
            BuddyRequest requestedBuddy = (BuddyRequest) this.pendingRequests.elementAt(index);
            // 地址为 tel: 号码时改走另一条请求，否则提示好友已存在
            boolean isDirectory = (requestedBuddy.displayName.indexOf("tel:")) >= 0;
            // Only the first match of "tel:" anywhere in displayName is checked, so the text does
            // not have to start with it.
            if (isDirectory) {
                sendGroupUpdate(
                        requestedBuddy.displayName,
                        (requestedBuddy.kind),
                        requestedBuddy.address);
            } else {
                ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                        12, 522,
                        PrinofenMIDlet.instance.textResource.getString("ALERT_TEXT.UI_BUDDY_EXIST"));
                responses.addElement(result);
                notifyWaiters();
            }
            // Removal sits after both paths, so the tel: path drops the request without queuing a
            // result or calling notifyWaiters, while the other path queues and notifies before
            // removing.
            pendingRequests.removeElementAt(index);
        }
    }
/**
* 执行添加手机好友请求
*/
private void handleAddMobileBuddyResult(ServiceRequest request, byte index, Message response) {
        // This handler lists no 404 branch, so a 404 leaves the request pending with no result.
        if (((StatusCode) response).statusCode == 200) {
            // Unlike handleAddBuddyResult, the alert is shown before parsing, so it appears even
            // when parsing then fails and the request stays pending.
            AlertDisplay.show(
                    PrinofenMIDlet.instance.textResource
                            .getString("ALERT_TEXT.UI_ADDBUDY"), (byte) 1,
                    2 * 1000);
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 26, 200);
            String body = response.body;
            try {
                // A parse failure here leaves the request pending after the success alert has
                // already been shown.
                parseAddMobileBuddyResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_AddMobileBuddy exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 26,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 26,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 520) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 26, 520,
                    PrinofenMIDlet.instance.textResource
                            .getString("ALERT_TEXT.UI_MAX_BUDDY"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 521) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 26, 521,
                    PrinofenMIDlet.instance.textResource
                            .getString("ALERT_TEXT.UI_BUDDY_EXIST"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * 执行邀请手机用户
     */
    private void handleInviteMobileUserResult(ServiceRequest request, byte index, Message response) {
        // Type 13 handles 460 separately from 400 and 500. It has no 404 branch, so a 404 leaves
        // the request pending.
        if (((StatusCode) response).statusCode == 200) {
            MobileFilterList mobileFilterList = new MobileFilterList(request.sender, request.receiver,
                    "S", 13, 200);
            String body = response.body;
            try {
                // The success result for type 13 is a MobileFilterList, not a ServiceResult. It is
                // queued only if parsing succeeds.
                parseInviteResponse(mobileFilterList, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(mobileFilterList);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_InviteMobileUser exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 13,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 460) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 13, 460,
                    "对方已经开通了服务");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 13,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
}

    /**
     * 执行删除好友请求
     */
    private void handleDeleteBuddyResult(ServiceRequest request, byte index, Message response) {
        // A status other than 200, 400, 404 or 500 leaves the type 14 request pending.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 14, 200);
            String body = response.body;
            try {
                parseDeleteBuddyResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_DeleteBuddy exception = "
                                + ex.toString(), this, (byte) 1);
            }

        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 14,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 14,
                    404, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 14,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行删除乐聊成员
     */
    private void handleDeleteChatFriendResult(ServiceRequest request, byte index, Message response) {
        // A status other than 200, 400, 404 or 500 leaves the type 15 request pending.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 15, 200);
            String body = response.body;
            try {
                parseDeleteChatFriendResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_DeleteChatFriend exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 15,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 15,
                    404, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 15,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * 执行删除手机好友
     */
    private void handleDeleteMobileBuddyResult(ServiceRequest request, byte index, Message response) {
        // A status other than 200, 400, 404 or 500 leaves the type 16 request pending.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 16, 200);
            String body = response.body;
            try {
                parseDeleteMobileBuddyResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_DeleteMobileBuddy exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 16,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 16,
                    404, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 16,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行更新个人信息
     */
    private void handleSetPersonalInfoResult(ServiceRequest request, byte index, Message response) {
        if (((StatusCode) response).statusCode == 200) {
            // The shared personalInfo instance is used as the result rather than a new object. It
            // is stamped with this.callId, not a value taken from the request, and that same
            // reference is queued and saved. Later changes to personalInfo therefore also show
            // through the queued entry.
            this.personalInfo.callId = this.callId;
            this.personalInfo.eventType = 18;
            this.personalInfo.resultCode = 200;
            String body = response.body;
            try {
                parsePersonalInfo(this.personalInfo, body, true);
                pendingRequests.removeElementAt(index);
                responses.addElement(this.personalInfo);
                // savePersonalInfo is reached only after parsing succeeded and the entry was
                // queued. If parsing fails, neither saving nor removal happens.
                savePersonalInfo(this.personalInfo);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_SetPersonalInfo exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    18, 400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    18, 404,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    18, 500,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }

    /**
     * 执行设置名单列表
     */
    private void handleSetBuddyListsResult(ServiceRequest request, byte index, Message response) {
        // The 404 reply for type 20 carries a fixed message about client and server data
        // differing, not a resource text.
        if (((StatusCode) response).statusCode == 200) {
            BuddyListResult result = new BuddyListResult(request.sender, request.receiver,
                    "S", 20, 200);
            String body = response.body;
            try {
                // The success result for type 20 is a BuddyListResult. Parsing must succeed before
                // the request is removed.
                parseBuddyListsResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_SetBuddyLists exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 20,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 20,
                    404, "指定的好友或好友组不存在。一般情况下这是由于客户端和服务器端数据不一致导致的，"
                            + "此时建议客户端重新刷新联系人列表信息。");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 20,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行加入黑名单
     */
    private void handleAddToBlacklistResult(ServiceRequest request, byte index, Message response) {
        // Type 21 also handles 520, which type 23 below does not.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 21, 200);
            String body = response.body;
            try {
                // Types 21 and 23 use the same parser on their success bodies and differ only in
                // the event type stamped on the result.
                parseBlacklistResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_AddToBlacklist exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 21,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 21,
                    404, "指定的好友或好友组不存在。一般情况下这是由于客户端和服务器端数据不一致导致的，"
                            + "此时建议客户端重新刷新联系人列表信息。");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 21,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 520) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S",
                    21, 520, "超过最大好友数量");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行移除黑名单
     */
    private void handleRemoveFromBlacklistResult(ServiceRequest request, byte index, Message response) {
        // Type 23 has no 404 branch, so a 404 leaves the request pending.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 23, 200);
            String body = response.body;
            try {
                parseBlacklistResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "eventActionSVC_RemoveFromBlacklist exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 23,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 23,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 处理类型 22 的服务响应
     */
    private void handleQueuedServiceResult(ServiceRequest request, byte index, Message response) {
        if (((StatusCode) response).statusCode == 200) {
            // Success removes the request silently, with no result queued and no notifyWaiters
            // call. Only the 400 and 500 outcomes produce a queued entry for type 22.
            pendingRequests.removeElementAt(index);
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 22,
                    400, "请求格式错误.");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 22,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SYS_INFO_SERVER_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
}
/**
* 处理类型 24 的服务响应，400 与 404 不做处理
*/
private void handleServiceResult24(ServiceRequest request, byte index, Message response) {
        if (((StatusCode) response).statusCode == 200) {
            // As with type 22, success removes the request without queuing a result or calling
            // notifyWaiters.
            pendingRequests.removeElementAt(index);
        } else if (((StatusCode) response).statusCode == 400) {

        } else if (((StatusCode) response).statusCode == 404) {

        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 24,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * 执行注销
     */
    private void handleLogoutResult(ServiceRequest request, byte index, Message response) {
        if (((StatusCode) response).statusCode == 200) {
            // The flag is set only on a 200 reply; 400 and 500 leave it unchanged.
            StatusCode.ENABLE_CACHE = true;
            // Even success is reported as an ErrorResult carrying status 200 and the logout text,
            // so the result type alone does not mean failure here.
            ErrorResult result = new ErrorResult(
                    request.sender,
                    request.receiver,
                    "S",
                    27,
                    200,
                    PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.INSIDE_IIC_LOGOUT"));
            // On success the request is removed before the result is queued, while the other
            // branches queue first. In every handled case both steps finish before the single
            // notifyWaiters below.
            pendingRequests.removeElementAt(index);
            responses.addElement(result);
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 27,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 27,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
        } else {
            // Unlisted statuses return early, which skips notifyWaiters and leaves the request
            // pending.
            return;
        }
        notifyWaiters();
    }

    /**
     * 执行订阅服务
     */
    private void handleSubscribeServiceResult(ServiceRequest request, byte index, Message response) {
        // A status other than 200, 400, 404, 409 or 500 leaves the type 28 request pending.
        if (((StatusCode) response).statusCode == 200) {
            ServiceResult result = new ServiceResult(request.sender, request.receiver,
                    "S", 28, 200);
            String body = response.body;
            try {
                // If parsing fails, the request stays pending and nothing is queued for type 28.
                parseSubscribeServiceResponse(result, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(result);
                notifyWaiters();
            } catch (Exception ex) {
                Logger.log(
                        "evetnActionSVC_SubscribeService exception = "
                                + ex.toString(), this, (byte) 1);
            }
        } else if (((StatusCode) response).statusCode == 400) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 28,
                    400, "请求格式错误");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 404) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 28,
                    404, "希望订购的服务不存在");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();

        } else if (((StatusCode) response).statusCode == 409) {
            // A 409 is reported separately from a 404, so an already subscribed service and a
            // missing one produce distinct results.
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 28, 409,
                    "Service is already subscribed");
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode) response).statusCode == 500) {
            ErrorResult result = new ErrorResult(request.sender, request.receiver, "S", 28,
                    500, PrinofenMIDlet.instance.textResource
                            .getString("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(result);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }

    }
}
