/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. Shows a text message
 * as its text.
 */
package io.rong.imkit.widget.provider;

import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.model.ProviderTag;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }
}
