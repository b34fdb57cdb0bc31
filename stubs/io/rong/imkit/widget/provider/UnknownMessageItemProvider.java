/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. Shows a message of a
 * type that has no provider of its own.
 */
package io.rong.imkit.widget.provider;

import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

@ProviderTag(messageContent = UnknownMessage.class, showPortrait = false)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
    @Override
    public Spannable getContentSummary(MessageContent data) {
        return new SpannableString("当前版本暂不支持查看此消息");
    }
}
