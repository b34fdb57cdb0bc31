/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. One row of the
 * conversation list: the conversation's title (from the user or group info), the summary of its
 * newest message and its unread count.
 */
package io.rong.imkit.model;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private final Conversation conversation;
    private final String title;
    private final CharSequence content;

    public UIConversation(Conversation conversation) {
        this.conversation = conversation;
        String name = null;
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            name = group == null ? null : group.getName();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            name = user == null ? null : user.getName();
        }
        this.title = name == null ? conversation.getTargetId() : name;
        this.content = RongContext.getInstance().getContentSummary(conversation.getLatestMessage().getContent());
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    /** Who sent the newest message. */
    public String getConversationSenderId() {
        return conversation.getLatestMessage().getSenderUserId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public CharSequence getConversationContent() {
        return content;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }
}
