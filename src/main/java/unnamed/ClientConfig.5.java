package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.util.Hashtable;
import java.util.Vector;

public final class ClientConfig implements EventListener, Listener, Runnable {
    private Vector pendingRequests; // 发送缓存
    private Vector responses; // 接收缓存
    public Listener listener;
    public long callId;
    public static SipParser contactCache;
    public long lastTime;
    public static String zeroTime = "00:00:00";
    public static String zeroDuration = "0.0:0:0";
    public static String maxDuration = "36500.00:00:00";
    private boolean batchMode;
    public int state;
    // 分隔符
    public static String separator = new String(new char[]{20});
    public boolean statusFlag;
    public HeartbeatThread callback = null;
    public static String deviceId;
    public static String userId;
    public static String uri;
    public static String boundMobile;
    public static String ssitoken;
    public static String ssicookie;
    public static String password;
    public static String localUri;
    public static String serverUrl;
    public static boolean connected;
    public byte connectionState;
    public Hashtable blackList = new Hashtable();
    public static String localAddress;
    public static String clientVersion;
    public static int counter;
    public static boolean matchEnabled;
    public static long lastSyncTime;
    public static long lastRequestTime;
    public static long subscribeTime;
    /**
     * This is a byte, so the limit can be at most 127.
     */
    public byte maxBatch = 30; // 批量处理上限
    public static boolean batchBusy;
    private static String[] cachedValues;
    public long ivrSessionId;
    public int ivrSequence;
    public String ivrSipUri;

    /**
     * Request type 29. On 200 the body is parsed before anything else. If parsing throws, the
     * exception is only logged, the request stays pending and no waiter is woken. 400, 404 and 500
     * queue an error item and drop the request, and any other code leaves it pending.
     */
    private void onUnsubscribeServiceResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 退订成功，解析返回内容
            ContactDetail detail = new ContactDetail(request.callId, request.sequenceId, "S", 29, 200);
            String body = message.body;
            try {
                parseServices(detail, body);
                pendingRequests.removeElementAt(index);
                // The result is queued before notifyWaiters, so a woken waiter finds it.
                responses.addElement(detail);
                notifyWaiters();
            } catch (Exception e) {
                Logger.log(new StringBuffer().append("eventActionSVC_UnsubscribeService exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 29, 400, "请求格式错误");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 404) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 29, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 29, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * Unlike the other handlers, this one removes the request for every status code, including 200
     * and codes it does not list. Only 404 and 520 produce a result.
     */
    private void onOfflineMessageResponse(RecordBase request, byte index, SipMessage message) {
        // 查看响应码
        int code = ((StatusCode)message).code;
        if (code == 200) {
            // 操作成功,什么也不做
        } else if (code == 404 || code == 520) {
            InviteMessage invite = new InviteMessage(request.callId, request.sequenceId, request.target, 906);
            invite.statusCode = InviteMessage.KIND_REPLY;
            invite.userId = ((TargetHeader)message.getHeader("T")).getValue();
            // The body is stored first but always replaced below, since only 404 and 520 reach
            // this branch.
            invite.remark = message.body;
            // The type change is made on the pending request object, which is removed further down
            // in any case.
            request.type = 906;
            if (code == 404) {
                invite.remark = PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR");
            } else if (code == 520) {
                invite.remark = PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_OFFLINE_MESSAGE_REACH_lIMIT");
            }
            responses.addElement(invite.copy());
            notifyWaiters();
        }
        pendingRequests.removeElementAt(index);
    }

    /**
     * Type 30, handled the same way as type 29. A parse failure on 200 or an unlisted code leaves
     * the request pending.
     */
    private void onMatchFriendsResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 命令成功，解析返回内容
            ItemVectorNode listNode = new ItemVectorNode(request.callId, request.sequenceId, "S", 30, 200);
            String body = message.body;
            try {
                parseFriends(listNode, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(listNode);
                notifyWaiters();
            } catch (Exception e) {
                Logger.log(new StringBuffer().append("eventActionSVC_MatchFriends exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 30, 400, "查询所需返回的细节描述不符合规范");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 403) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 30, 403, "速配交友服务已暂停");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 30, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * Type 31, handled the same way as type 29. A parse failure on 200 or an unlisted code leaves
     * the request pending.
     */
    private void onSetBuddyInfoResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 命令成功
            ItemListNode listNode = new ItemListNode(request.callId, request.sequenceId, "S", 31, 200);
            String body = message.body;
            try {
                parseBuddy(listNode, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(listNode);
                notifyWaiters();
            } catch (Exception e) {
                Logger.log(new StringBuffer().append("eventActionSVC_SetBuddyInfo exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 31, 400, "请求格式错误");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 404) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 31, 400, "指定的好友不存在");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 31, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * Type 32, handled the same way as type 29. A parse failure on 200 or an unlisted code leaves
     * the request pending.
     */
    private void onSetMobileBuddyInfoResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            ItemListNode listNode = new ItemListNode(request.callId, request.sequenceId, "S", 32, 200);
            String body = message.body;
            try {
                parseMobileBuddy(listNode, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(listNode);
                notifyWaiters();
            } catch (Exception e) {
                Logger.log(new StringBuffer().append("eventActionSVC_SetMobileBuddyInfo exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        } else if (((StatusCode)message).code == 400) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 32, 400, "请求格式错误");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 404) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 32, 400, "指定的好友不存在");
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        } else if (((StatusCode)message).code == 500) {
            ContactItem item = new ContactItem(request.callId, request.sequenceId, "S", 32, 500, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SERVER_INTERNAL_ERROR"));
            responses.addElement(item);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
        }
    }

    /**
     * For 200, a copy is queued with responseCode 200, then the invite is acked and removed. For
     * 504 and 603, the request itself is queued with responseCode 504 and removed, with no ack.
     * Any other code of 400 or more sets responseCode 487 but queues nothing and wakes no one,
     * then acks and removes. Other codes below 400 return early and leave the request pending, so
     * a later response with the same call id can still match it.
     */
    private void onInviteResponse(RecordBase request, byte index, SipMessage message) {
        InviteMessage invite;
        int code = ((StatusCode)message).code;
        if (code == 200) {
            // 发出请求成功
            invite = ((InviteMessage)request).copy();
            invite.responseCode = 200;
            responses.addElement(invite);
            notifyWaiters();
        } else if (code == 504 || code == 603) { // 对方拒绝
            System.out.println("对方拒绝!");
            // Here the queued object is the pending request itself, not a copy as in the 200 case.
            invite = (InviteMessage)request;
            invite.responseCode = 504;
            responses.addElement(invite);
            pendingRequests.removeElementAt(index);
            notifyWaiters();
            return;
        } else if (code >= 400) {
            // 请求出错
            invite = (InviteMessage)request;
            invite.responseCode = 487;
        } else {
            return;
        }
        // The ack uses the invite's own user, call id and sequence id, and is sent before the
        // request is removed.
        MessageSender.getInstance().send(SipRequestBuilder.createNotifyAckRequest(localUri, localAddress, invite.userId, invite.callId, invite.sequenceId));
        pendingRequests.removeElementAt(index);
    }

    /**
     * declinePending runs for every status code. Only 200 removes the request; any other code
     * leaves it pending and queues nothing.
     */
    private void onVoiceChatResponse(RecordBase request, byte index, SipMessage message) {
        declinePending(request.callId);
        if (((StatusCode)message).code == 200) {
            Logger.log(new StringBuffer().append("开如语音聊天请求后的成功返回  srm._body == ").append(message.body).toString(), this, (byte)4);
            pendingRequests.removeElementAt(index);
        }
    }

    /**
     * This takes no index and never removes the request, so the entry stays in pendingRequests
     * even after a 200. Other codes are ignored.
     */
    private void onContactAcceptedResponse(RecordBase request, SipMessage message) {
        InviteMessage invite = (InviteMessage)request;
        if (((StatusCode)message).code == 200) {
            ContactDetail detail = new ContactDetail(invite.callId, invite.sequenceId, "C", 35, 200);
            detail.uri = invite.userId;
            responses.addElement(detail);
            notifyWaiters();
        }
    }

    /**
     * Type 25. Only 200 is handled. Any other code, or a parse failure, leaves the request pending
     * and wakes no one.
     */
    private void onAddChatFriendResponse(RecordBase request, byte index, SipMessage message) {
        if (((StatusCode)message).code == 200) {
            // 添加成功，解析返回内容
            ContactDetail detail = new ContactDetail(request.callId, request.sequenceId, "S", 25, 200);
            String body = message.body;
            try {
                parseChatFriend(detail, body);
                pendingRequests.removeElementAt(index);
                responses.addElement(detail);
                notifyWaiters();
            } catch (Exception e) {
                Logger.log(new StringBuffer().append("eventActionSVC_AddChatFriend exception = ").append(e.toString()).toString(), this, (byte)1);
            }
        }
    }

    /**
     * Type 43. Success here is 280, not 200. Every listed code removes the request and wakes
     * waiters, while an unlisted code returns early and leaves it pending.
     */
    private void onSendSmsResponse(RecordBase request, byte index, SipMessage message) {
        ContactItem result;
        if (((StatusCode)message).code == 280) {
            // 发送成功
            result = new ContactItem(request.callId, request.sequenceId, "M", 43, 280, "发送到短信成功");
            responses.addElement(result);
        } else if (((StatusCode)message).code == 401) {
            // 发送失败,没有对方权限
            result = new ContactItem(request.callId, request.sequenceId, "M", 43, 401, "没有给对方发送短信的授权");
            responses.addElement(result);
        } else if (((StatusCode)message).code == 404) {
            result = new ContactItem(request.callId, request.sequenceId, "M", 43, 404, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_404_ERROR"));
            responses.addElement(result);
        } else if (((StatusCode)message).code == 405) {
            result = new ContactItem(request.callId, request.sequenceId, "M", 43, 405, "目的用户不接受");
            responses.addElement(result);
        } else if (((StatusCode)message).code == 486) {
            // A 486 needs a non-null body, or indexOf throws. Any 486 body without
            // "sms-daily-limit" is reported as MONTH, including an empty one.
            if (message.body.indexOf("sms-daily-limit") != -1) {
                result = new ContactItem(request.callId, request.sequenceId, "M", 43, 486, "DAY");
                responses.addElement(result);
            } else {
                result = new ContactItem(request.callId, request.sequenceId, "M", 43, 486, "MONTH");
                responses.addElement(result);
            }
        } else if (((StatusCode)message).code == 500) {
            // A 500 queues no result but still removes the request and wakes waiters. An open
            // conversation with the target mobile is marked inactive instead.
            ChatManager.scrollToPrevious();
            String mobile = ((TargetHeader)message.getHeader("T")).getValue();
            ChatSession chat = ChatManager.findConversation(mobile);
            if (chat != null) {
                Logger.log("检查到有删除手机好友的会话，设置会话为不可用", this, (byte)3);
                chat.addMessage(null, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.SYS_INFO_CHAT_DELETE_MOBILEBUDDY2"), true);
                chat.setActive(false);
            }
        } else {
            return;
        }
        pendingRequests.removeElementAt(index);
        notifyWaiters();
    }

    /**
     * Event names are compared case-insensitively. Events other than contact, presence, group and
     * registration are dropped without a trace. Parse errors are printed or swallowed and never
     * reach the caller.
     */
    private void onNotification(PendingMessage notification) {
        String event = ((NotifyHeader)notification.getHeader("N")).event;
        if (event.toLowerCase().equals("contact")) {
            String body = notification.body;
            try {
                parseEvents(notification, body);
                return;
            } catch (Exception err) {
                err.printStackTrace();
                return;
            }
        }

        if (event.toLowerCase().equals("presence")) {
            // The group takes the notification's own call id and sequence number, since no pending
            // request is involved.
            long callId = ((LongField)notification.getHeader("I")).value3;
            int seqId = ((CSeqHeader)notification.getHeader("Q")).seqNumber;
            ItemGroup group = new ItemGroup(callId, seqId, "BN", 17);
            String body = notification.body;
            try {
                Logger.log(new StringBuffer().append("获得订阅信息异步:callId = ").append(callId).toString(), this, (byte)4);
                readPresenceEvent(group, body);
                // In batch mode the presence group is queued and waiters are woken at once.
                // Otherwise it goes through addPendingObject.
                if (batchMode) {
                    responses.addElement(group);
                    notifyWaiters();
                    return;
                } else {
                    addPendingObject(group);
                    return;
                }
            } catch (Exception err) {
                err.printStackTrace();
                return;
            }
        }

        if (event.toLowerCase().equals("group")) {
            try {
                onMessageResponse(notification);
            } catch (Exception e) {
            }
            return;
        }

        if (event.toLowerCase().equals("registration")) {
            handleStatusReply(notification);
            return;
        }
    }

    /**
     * Synchronized, so every handler and every change to both vectors runs under this object's
     * lock. An invalid StatusCode is matched to a pending request by call id. A valid StatusCode
     * is a stack event. An invalid PendingMessage is routed by keyword, and anything else goes to
     * handleFailure.
     */
    public final synchronized void onResponse(SipMessage message) throws Exception {
        // Per the log text, valid messages come from inside the client and are logged whole.
        // Others are logged by call id and CSeq only.
        StringBuffer sb = new StringBuffer().append(message.valid ? new StringBuffer().append("LOGIC收到内部消息=").append(message.toString()) :
                new StringBuffer().append("^^^^^LOGIC收到消息:CAllID = ").append(((LongField)message.getHeader("I")).value3).append("  CSEQID = ").append(((CSeqHeader)message.getHeader("Q")).seqNumber));
        Logger.log(sb.toString(), this, (byte)4);
        if (message instanceof StatusCode) {
            if (!((StatusCode)message).valid) {
                String method = ((CSeqHeader)message.getHeader("Q")).method;
                // The handlers receive outgoing_count as the index of their request, and they
                // remove at that same index. This holds only because nothing else changes
                // pendingRequests while onResponse holds the lock. Indices are bytes, so this
                // assumes fewer than 128 pending requests.
                byte incoming_count = 0;
                byte outgoing_count = incoming_count;
                // The scan goes by position. The first request with a matching call id decides the
                // outcome, and the scan stops there whether or not any branch handled it.
                while (outgoing_count < pendingRequests.size()) {
                    RecordBase request = (RecordBase)pendingRequests.elementAt(outgoing_count);
                    if (((LongField)message.getHeader("I")).value3 == request.callId) {
                        if (request.type == 0) {
                            handleRequestResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 1) {
                            handlePersonalInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 37) {
                            handlePermissionResponse(outgoing_count, message);
                            return;
                        }
                        if (request.type == 2) {
                            handleContactsListResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 3) {
                            handleSubscribePresenceResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 19) {
                            handleSetPresenceResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 4) {
                            handleGetGlobalPermissionResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 44) {
                            handleGetPersonalInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 5) {
                            handleSimpleResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 6) {
                            handleGetContactsInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 47) {
                            handleGetLocalContactsInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 7) {
                            handleCreateBuddyListResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 8) {
                            handleSetBuddyListInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 9) {
                            handleDeleteBuddyListResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 11) {
                            handleContactRequestResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 12) {
                            handleAddBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 26) {
                            handleAddMobileBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 13) {
                            handleInviteMobileUserResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 14) {
                            handleDeleteBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 15) {
                            handleDeleteChatFriendResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 16) {
                            handleDeleteMobileBuddyResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 18) {
                            handleSetPersonalInfoResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 20) {
                            handleSetBuddyListsResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 21) {
                            handleAddToBlacklistResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 23) {
                            handleRemoveFromBlacklistResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 22) {
                            handleQueuedServiceResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 24) {
                            handleServiceResult24(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 27) {
                            handleLogoutResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 28) {
                            handleSubscribeServiceResult(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 29) {
                            onUnsubscribeServiceResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 41) {
                            onOfflineMessageResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 30) {
                            onMatchFriendsResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 31) {
                            onSetBuddyInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 32) {
                            onSetMobileBuddyInfoResponse(request, outgoing_count, message);
                            return;
                        }
                        if (method.equals("I") && request.type == 33) {
                            onInviteResponse(request, outgoing_count, message);
                            return;
                        }
                        if (method.equals("C") && request.type == 33) {
                            onContactAcceptedResponse(request, message);
                            return;
                        }
                        if (method.equals("B") && request.type == 33) {
                            return;
                        }
                        if (request.type == 34) {
                            onVoiceChatResponse(request, outgoing_count, message);
                            return;
                        }
                        if (request.type == 25) {
                            onAddChatFriendResponse(request, outgoing_count, message);
                            return;
                        }
                        // The 9xx handlers take no index, so nothing at this level removes their
                        // request.
                        if (request.type == 900) {
                            onSessionInviteResponse((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        if (request.type == 904) {
                            markStatus((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        if (request.type == 907) {
                            onCancelResponse((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        if (request.type == 911) {
                            onCloseResponse((StatusCode)message, (InviteMessage)request);
                            return;
                        }
                        // Errors from the temporary-group handler are logged and swallowed, so
                        // they never propagate out of onResponse.
                        if (request.type == 913) {
                            try {
                                onGroupResponse((StatusCode)message, (InviteMessage)request);
                            } catch (Exception e) {
                                String temp = new StringBuffer().append("处理群组会话：创建临时组(SVC_RSP_CreateTemporaryGroup)错误").append(e.getMessage()).toString();
                                Logger.log(temp, this, (byte)1);
                            }
                            return;
                        }
                        if (request.type == 43) {
                            onSendSmsResponse(request, outgoing_count, message);
                            return;
                        }
                        // A matched request of an unlisted type stays in pendingRequests, and the
                        // message is dropped.
                        return;
                    }
                    // This is logged once for each non-matching entry passed before a match, not
                    // only when no entry matches.
                    Logger.log("返回的消息在发送缓存中没有找到对应的CALLID", this, (byte)4);
                    outgoing_count++;
                }
                return;
            }
            if (((StatusCode)message).code == StatusCode.TYPE_TEXT) {
                // Stack events carry call id -10000 and type -2, which ties them to no pending
                // request. The third argument names the event for consumers.
                ContactItem item = new ContactItem(-10000L, 1, "CONNECT_ERROR", -2, StatusCode.TYPE_TEXT, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.INSIDE_STACK_CONNECT_ERROR"));
                responses.addElement(item);
                notifyWaiters();
            } else if (((StatusCode)message).code == StatusCode.TYPE_IMAGE) {
                Logger.log(new StringBuffer().append("========= 收到连接关闭信息，原因： ").append(PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.INSIDE_STACK_NOGPS")).append(" ==========").toString(), this, (byte)4);
                ContactItem connectionClosedResponse = new ContactItem(-10000L, 1, "NOGPS", -2, StatusCode.TYPE_IMAGE, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.INSIDE_STACK_NOGPS"));
                responses.addElement(connectionClosedResponse);
                notifyWaiters();
            } else if (((StatusCode)message).code == StatusCode.TYPE_VOICE) {
                ContactItem connectionClosedResponse = new ContactItem(-10000L, 1, "CONNECT_CLOSE", -2, StatusCode.TYPE_VOICE, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.INSIDE_STACK_CONNECT_CLOSE"));
                responses.addElement(connectionClosedResponse);
                notifyWaiters();
            } else if (((StatusCode)message).code == StatusCode.TYPE_VIDEO) {
            } else if (((StatusCode)message).code == StatusCode.TYPE_FILE) {
                ContactItem connectionClosedResponse = new ContactItem(-10000L, 1, "IIC_LOGOUT", -2, StatusCode.TYPE_FILE, PrinofenMIDlet.instance.textResource.getText("SERVER_TEXT.INSIDE_IIC_LOGOUT"));
                responses.addElement(connectionClosedResponse);
                notifyWaiters();
            } else {
                // Other valid status codes are only scanned against pending requests. Nothing is
                // queued, removed or dispatched here.
                long callId = ((LongField)message.getHeader("I")).value3;
                message.getHeader("Q");
                String method = ((CSeqHeader)message.getHeader("Q")).method;
                byte i = 0;
                while (i < pendingRequests.size()) {
                    RecordBase request = (RecordBase)pendingRequests.elementAt(i);
                    if (callId != request.callId) {
                        i = (byte)(i + 1);
                        continue;
                    }

                    if (method.equals("I")) {
                        // 暂不处理
                    }
                    i = (byte)(i + 1);
                }
            }
        } else if (!((PendingMessage)message).valid) {
            // A message that is neither a StatusCode nor a PendingMessage fails the cast in the
            // test above with ClassCastException.
            PendingMessage pm = (PendingMessage)message;
            // N and BN are both handled as notifications.
            if (pm.keyword.equals("N") || pm.keyword.equals("BN")) {
                onNotification(pm);
            } else if (pm.keyword.equals("I")) {
                onInvite(pm);
            } else if (pm.keyword.equals("A")) {
                onAck(pm);
            } else if (pm.keyword.equals("M")) {
                onMessageReceived(pm);
            } else if (pm.keyword.equals("B")) {
                onBye(pm);
            } else if (pm.keyword.equals("O")) {
                handleSendMessage(pm);
            } else {
                // Errors from group handling are swallowed, and the method returns either way.
                if (pm.keyword.equals("IN")) {
                    try {
                        handleGroupResponse(pm);
                    } catch (Exception e) {
                    }
                    return;
                }
                // C cancels the IVR invite using the stored ivr fields, so those must already hold
                // the invite's values when a C arrives.
                if (pm.keyword.equals("C")) {
                    cancelIvrInvite(ivrSipUri, ivrSessionId, ivrSequence);
                }
            }
        } else {
            // Only a valid message that is not a status code reaches this point.
            handleFailure(message);
        }
    }
}
