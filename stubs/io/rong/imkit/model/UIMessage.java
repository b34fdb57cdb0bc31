/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. One row of the chat
 * list: a kept message.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }
}
