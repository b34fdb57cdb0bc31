/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. RongCloud's client
 * keeps the chats on its servers; this one keeps them in memory, for the life of the process:
 * conversations per type and target id, their messages, unread counts and notification status.
 * connect() takes the token the app's server gave at login; tokens for this stand-in end in
 * "-<IM user id>" (e.g. "im-token-10001"), which becomes the sender of every message sent. A sent
 * message is written with its type's encode() and kept as read back through the registered
 * type's byte[] constructor, the way a receiver gets it. "Remote" history is the kept messages.
 * Every callback is answered before the call returns. The kit's screens are told of each change
 * through addObserver.
 */
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        /** Not connected: connect() has not succeeded yet. */
        IPC_DISCONNECT,
        /** A message without target or of a type nobody registered. */
        PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** Told of each message that arrives from someone else. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** One kept conversation. */
    private static class Kept {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;

        Kept(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient instance = new RongIMClient();

    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final Map<String, Kept> conversations = new LinkedHashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private String currentUserId;
    private static OnReceiveMessageListener receiveMessageListener;
    private int lastMessageId;
    private long lastSentTime;

    private RongIMClient() {
        messageTypes.put("RC:TxtMsg", TextMessage.class);
        messageTypes.put("RC:ImgTextMsg", RichContentMessage.class);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void connect(String token, ConnectCallback callback) {
        int dash = token == null ? -1 : token.lastIndexOf('-');
        if (dash < 0 || dash == token.length() - 1) {
            instance.currentUserId = null;
            callback.onTokenIncorrect();
            return;
        }
        instance.currentUserId = token.substring(dash + 1);
        callback.onSuccess(instance.currentUserId);
    }

    public void logout() {
        currentUserId = null;
    }

    /** Null until connect() has succeeded. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        instance.messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /** Tells the observer of every change to the kept conversations. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        // pushContent and pushData are what a notification would show: there is no push here.
        ErrorCode error = null;
        MessageContent content = null;
        if (currentUserId == null) {
            error = ErrorCode.IPC_DISCONNECT;
        } else if (TextUtils.isEmpty(message.getTargetId()) || message.getConversationType() == null
                || !messageTypes.containsKey(tagOf(message.getContent()).value())) {
            error = ErrorCode.PARAMETER_ERROR;
        } else {
            content = transfer(message.getContent());
        }
        if (error != null) {
            if (callback != null) {
                callback.onError(0, error);
            }
            return;
        }
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        keep(message, content, tagOf(message.getContent()), false);
        if (callback != null) {
            callback.onSuccess(message.getMessageId());
        }
        notifyObservers();
    }

    /** Keeps a message as if it had arrived from senderUserId (how others' messages get in). */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        keep(message, transfer(content), tagOf(content), true);
        if (callback != null) {
            callback.onSuccess(message);
        }
        notifyObservers();
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
    }

    /** The newest count messages kept before the one with oldestMessageId (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        Kept kept = conversations.get(key(type, targetId));
        if (kept != null) {
            for (int i = kept.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = kept.messages.get(i);
                if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                    result.add(message);
                }
            }
        }
        callback.onSuccess(result);
    }

    /** The newest count messages sent before dateTime (0: the newest), newest first. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime,
                                         int count, ResultCallback<List<Message>> callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        List<Message> result = new ArrayList<>();
        Kept kept = conversations.get(key(type, targetId));
        if (kept != null) {
            for (int i = kept.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = kept.messages.get(i);
                if (dateTime == 0 || message.getSentTime() < dateTime) {
                    result.add(message);
                }
            }
        }
        callback.onSuccess(result);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean deleted = false;
        for (Kept kept : conversations.values()) {
            for (int i = kept.messages.size() - 1; i >= 0; i--) {
                for (int id : messageIds) {
                    if (kept.messages.get(i).getMessageId() == id) {
                        kept.messages.remove(i);
                        deleted = true;
                        break;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(deleted);
        }
        notifyObservers();
    }

    /** The conversations of these types that hold messages, the newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Kept> found = new ArrayList<>();
        for (Kept kept : conversations.values()) {
            if (!kept.messages.isEmpty() && Arrays.asList(types).contains(kept.type)) {
                found.add(kept);
            }
        }
        Collections.sort(found, new Comparator<Kept>() {
            @Override
            public int compare(Kept a, Kept b) {
                return Long.compare(last(b).getSentTime(), last(a).getSentTime());
            }
        });
        List<Conversation> result = new ArrayList<>();
        for (Kept kept : found) {
            result.add(new Conversation(kept.type, kept.targetId, kept.unread, last(kept), kept.status));
        }
        callback.onSuccess(result);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Kept kept = conversations.get(key(type, targetId));
        boolean changed = kept != null && kept.unread > 0;
        if (changed) {
            kept.unread = 0;
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
        if (changed) {
            notifyObservers();
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        callback.onSuccess(conversation(type, targetId).status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        conversation(type, targetId).status = status;
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    /** tag: that of the type sent (an unregistered one is kept as UnknownMessage under its own tag). */
    private void keep(Message message, MessageContent content, MessageTag tag, boolean incoming) {
        Kept kept = conversation(message.getConversationType(), message.getTargetId());
        message.setContent(content);
        message.setObjectName(tag.value());
        // strictly increasing, so the order of sending survives messages sent in the same millisecond
        lastSentTime = Math.max(System.currentTimeMillis(), lastSentTime + 1);
        message.setSentTime(lastSentTime);
        if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
            message.setMessageId(++lastMessageId);
            kept.messages.add(message);
            if (incoming && (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                kept.unread++;
            }
        }
    }

    /** The content as the other side reads it: encoded, then decoded by its registered type. */
    private MessageContent transfer(MessageContent content) {
        byte[] data = content.encode();
        Class<? extends MessageContent> type = messageTypes.get(tagOf(content).value());
        if (type == null) {
            return new UnknownMessage(data);
        }
        try {
            return type.getConstructor(byte[].class).newInstance(data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + " has no public byte[] constructor", e);
        }
    }

    private static MessageTag tagOf(MessageContent content) {
        return content.getClass().getAnnotation(MessageTag.class);
    }

    private Kept conversation(Conversation.ConversationType type, String targetId) {
        Kept kept = conversations.get(key(type, targetId));
        if (kept == null) {
            kept = new Kept(type, targetId);
            conversations.put(key(type, targetId), kept);
        }
        return kept;
    }

    private static Message last(Kept kept) {
        return kept.messages.get(kept.messages.size() - 1);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private void notifyObservers() {
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }
}
