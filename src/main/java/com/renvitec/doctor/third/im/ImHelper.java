/*
 * Wraps the RongIM SDK for the app. init registers three custom message types with their list
 * summaries, installs a user-info provider and connects. The provider resolves an IM id in a fixed
 * order: system accounts by prefix, then the service account or the signed-in user, then the local
 * ChatUserDatabase. saveChatUser writes that database and refreshes RongIM's cache, so the two
 * stay in step. Every method is static and shares one database field, so init must run before any
 * lookup, save or chat opening.
 */
package com.renvitec.doctor.third.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.lorritor.support.rxintegration.debug.DebugLog;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.AppConfig;
import com.renvitec.doctor.db.entity.ChatUserInfo;
import com.renvitec.doctor.db.helper.ChatUserDatabase;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.notify.MessageNotifier;
import com.renvitec.doctor.third.im_core.WeiMaiUserInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云IM：初始化、连接、打开会话、发送消息，以及聊天用户的本地存储。
 * The IM connection uses the token the server gave at login (LoginUserInfo.imToken): it is made at
 * start-up, after a login, and again by each screen that opens a chat or sends.
 */
public class ImHelper {
    private static final String TAG = "IMSDK";
    /**
     * The system accounts' IM ids start with this, e.g. "system000004".
     */
    private static final String SYSTEM_PREFIX = "system";

    /**
     * Null until init runs.
     */
    private static ChatUserDatabase database;

    public interface SendCallback {
        void onError(RongIMClient.ErrorCode errorCode);

        void onSuccess();
    }

    public static void init(Application application) {
        RongIM.init(application);
        // 自定义消息
        RongIM.registerMessageType(NewsMessage.class);
        RongIM.registerMessageType(QueryMessage.class);
        RongIM.registerMessageType(ReplyMessage.class);
        // Each provider supplies the conversation-list summary for one of the message types
        // registered just above.
        RongIM.registerMessageTemplate(new NewsMessageProvider());
        RongIM.registerMessageTemplate(new QueryMessageProvider());
        RongIM.registerMessageTemplate(new ReplyMessageProvider());

        // The store is created before the provider is set, because the provider reads from it.
        database = new ChatUserDatabase(application);
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                // Example: "system000004" stops at getVirtualUser, and the service id stops at
                // getServiceOrSelfUser. A patient id saved by startChat is read from the store. An
                // id found nowhere returns null.
                UserInfo user = getVirtualUser(userId);
                if (user == null) {
                    user = getServiceOrSelfUser(userId);
                }
                if (user == null) {
                    ChatUserInfo chatUser = database.find(userId);
                    user = chatUser == null ? null : toUserInfo(chatUser);
                }
                return user;
            }
        }, true);
        // a message from someone else shows the app's notification while a screen is open
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                MessageNotifier.getInstance().show();
                return false;
            }
        });
        // Connecting last means that, at start-up with a signed-in user, the connection is made
        // only after the provider and listener are in place.
        connect();
    }

    /**
     * Connects with the signed-in user's IM token; does nothing without a signed-in user.
     */
    public static void connect() {
        LoginUserInfo user = BaseApplication.getUserInfo();
        // A logged-out user or an empty token also skips the connection, which lets callers call
        // this before every chat action.
        if (user == null || user.logout || TextUtils.isEmpty(user.imToken)) {
            return;
        }
        RongIM.connect(user.imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // Connection results are only logged; no caller learns of success or failure.
                DebugLog.d(TAG, "IM token incorrect");
            }

            @Override
            public void onSuccess(String userId) {
                DebugLog.d(TAG, "IM connected as " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                DebugLog.d(TAG, "IM connect failed: " + errorCode);
            }
        });
    }

    /**
     * 小脉助手（客服会话）
     */
    public static void openRobotChat(Context context) {
        connect();
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE,
                AppConfig.IM_SERVICE_ID, "小脉助手");
    }

    /**
     * 与患者单聊（从患者资料页打开）
     */
    public static void startChat(Activity activity, String targetId, String title) {
        connect();
        // A patient not yet in the store is saved with an empty weimaihao, the type code "3", the
        // title as name and no picture, so the chat can show that name. An existing entry is left
        // untouched.
        if (database.find(targetId) == null) {
            saveChatUser("", "3", targetId, title, null);
        }
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /**
     * 群聊
     */
    public static void startGroupChat(Activity activity, String groupId, String groupName) {
        connect();
        // Puts the group's name into RongIM's group cache before the conversation opens.
        RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, groupName, null));
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.GROUP, groupId, groupName);
    }

    /**
     * 群名片：the name shown on this user's messages in the group.
     */
    public static void refreshGroupUserInfo(String groupId, String userId, String name) {
        RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(groupId, userId, name));
    }

    /**
     * Keeps the user in the local chat-user store and refreshes the IM user cache with it.
     */
    public static void saveChatUser(String weimaihao, String userType, String imId, String name, String pictureUrl) {
        ChatUserInfo user = new ChatUserInfo();
        user.userId = imId;
        user.weimaihao = weimaihao;
        user.userType = userType;
        user.userName = name;
        user.pictureUrl = pictureUrl;
        // The store is written before the cache is refreshed, so a later provider lookup and the
        // refreshed cache agree.
        database.save(user);
        RongIM.getInstance().refreshUserInfoCache(toUserInfo(user));
    }

    /**
     * The chat user kept in the local store under this IM id, or null. view is the screen asking.
     */
    public static ChatUserInfo getChatUserInfo(RxViewInterface view, String userId) {
        // Reads only the local store, not RongIM's cache.
        return database.find(userId);
    }

    /**
     * 虚拟用户（系统消息账号）, or null.
     */
    public static UserInfo getVirtualUser(String userId) {
        // Matches by prefix only, so any id that begins with "system" gets the same fixed display
        // name and no picture.
        if (userId.startsWith(SYSTEM_PREFIX)) {
            return new UserInfo(userId, "系统消息", null);
        }
        return null;
    }

    /**
     * 客服或自己, or null.
     */
    public static UserInfo getServiceOrSelfUser(String userId) {
        if (userId.equals(AppConfig.IM_SERVICE_ID)) {
            return new UserInfo(userId, "小脉助手", null);
        }
        // The signed-in user is built from BaseApplication on each lookup, so a changed name or
        // avatar shows up on the next lookup. An empty avatar becomes a null Uri rather than an
        // empty one.
        if (userId.equals(BaseApplication.getLoginUserId())) {
            String avatar = BaseApplication.getAvatar();
            return new UserInfo(userId, BaseApplication.getUserName(), TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
        }
        return null;
    }

    /**
     * Sends through RongIM, so the screen's OnSendMessageListener sees the message too. callback
     * may be null.
     */
    public static void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                   String pushContent, final SendCallback callback) {
        connect();
        // Message.obtain wraps the content for the target and conversation type; the third
        // argument, the push data, is left null.
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, content), pushContent, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                });
    }

    /**
     * Marks every conversation of this type read.
     */
    public static void clearUnreadCount(final Conversation.ConversationType type) {
        // Fetches the conversations of this type, then clears each target's unread status one by
        // one; an empty list clears nothing.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    RongIM.getInstance().clearMessagesUnreadStatus(type, conversation.getTargetId(), null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, type);
    }

    private static UserInfo toUserInfo(ChatUserInfo user) {
        // userType and weimaihao travel as extras, so whoever reads the WeiMaiUserInfo can get the
        // stored type and weimaihao back.
        Map<String, Object> extras = new HashMap<>();
        extras.put("userType", user.userType);
        extras.put("weimaihao", user.weimaihao);
        // An empty or null pictureUrl becomes a null portrait Uri.
        return new WeiMaiUserInfo(user.userId, user.userName,
                TextUtils.isEmpty(user.pictureUrl) ? null : Uri.parse(user.pictureUrl), extras);
    }

    /**
     * ProviderTag ties this provider to NewsMessage; its summary is the news title.
     */
    @ProviderTag(messageContent = NewsMessage.class)
    static class NewsMessageProvider extends IContainerItemProvider.MessageProvider<NewsMessage> {
        @Override
        public Spannable getContentSummary(NewsMessage data) {
            return new SpannableString(data.getTitle());
        }
    }

    /**
     * A QueryMessage is summarized by its content text alone.
     */
    @ProviderTag(messageContent = QueryMessage.class)
    static class QueryMessageProvider extends IContainerItemProvider.MessageProvider<QueryMessage> {
        @Override
        public Spannable getContentSummary(QueryMessage data) {
            return new SpannableString(data.getContent());
        }
    }

    @ProviderTag(messageContent = ReplyMessage.class)
    static class ReplyMessageProvider extends IContainerItemProvider.MessageProvider<ReplyMessage> {
        @Override
        public Spannable getContentSummary(ReplyMessage data) {
            // Example: a reply "OK" to A's "Hi" gives "OK", a line break, then "「A：Hi」".
            return new SpannableString(data.getReplyMessage() + "\n「" + data.getTargetName() + "：" + data.getTargetContent() + "」");
        }
    }
}
