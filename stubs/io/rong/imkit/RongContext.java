/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The kit's shared
 * state, made by RongIM.init: the listeners the app sets, the message providers (text and
 * unknown built in, the app's own registered with RongIM.registerMessageTemplate) and the event
 * bus.
 */
package io.rong.imkit;

import android.content.Context;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import java.util.HashMap;
import java.util.Map;

public class RongContext {
    private static RongContext instance;

    private final Context context;
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private RongIM.OnSendMessageListener onSendMessageListener;
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;

    private RongContext(Context context) {
        this.context = context.getApplicationContext();
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new UnknownMessageItemProvider());
    }

    static void init(Context context) {
        if (instance == null) {
            instance = new RongContext(context);
        }
    }

    /** Null before RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** Null for a type without a provider. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider provider = templates.get(type);
        return provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
    }

    /** How a message reads in the lists: its provider's summary (the unknown one's without). */
    @SuppressWarnings("unchecked")
    public CharSequence getContentSummary(MessageContent content) {
        IContainerItemProvider.MessageProvider provider = templates.get(content.getClass());
        if (provider == null) {
            provider = templates.get(UnknownMessage.class);
        }
        return provider.getContentSummary(content);
    }
}
