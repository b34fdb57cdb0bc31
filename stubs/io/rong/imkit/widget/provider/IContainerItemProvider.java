/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. A message provider
 * tells the chat and conversation lists how a message type reads (its summary); its @ProviderTag
 * names the type. Registered with RongIM.registerMessageTemplate.
 */
package io.rong.imkit.widget.provider;

import android.text.Spannable;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<K> {
        public abstract Spannable getContentSummary(K data);
    }
}
