/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. One conversation (a
 * type and a target id) as RongIMClient hands it out: its newest message, unread count and
 * notification status.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, CUSTOMER_SERVICE, SYSTEM;

        /** The name used in the kit's URIs: "private", "group", "customer_service", "system". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final int unreadMessageCount;
    private final Message latestMessage;
    private final ConversationNotificationStatus notificationStatus;

    public Conversation(ConversationType conversationType, String targetId, int unreadMessageCount,
                        Message latestMessage, ConversationNotificationStatus notificationStatus) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
        this.notificationStatus = notificationStatus;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Null while the conversation holds no message. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }
}
