/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The chat's message
 * rows (the app's rc_item_message: portraits rc_left/rc_right, sender name rc_title, text
 * rc_content): each reads as its type's provider summary, received ones show the sender's group
 * card name or user name. Taps on a portrait or a message, and long presses on a message, go to
 * the app's ConversationBehaviorListener; the kit itself does nothing more with them.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    private static class ViewHolder {
        View left;
        View right;
        TextView name;
        TextView content;
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows with these messages, oldest first. */
    public void setMessages(List<Message> list) {
        messages.clear();
        for (Message message : list) {
            messages.add(new UIMessage(message));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessage().getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, messages.get(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(RongUtils.layout(context, "rc_item_message"), group, false);
        ViewHolder holder = new ViewHolder();
        holder.left = view.findViewById(RongUtils.id(context, "rc_left"));
        holder.right = view.findViewById(RongUtils.id(context, "rc_right"));
        holder.name = (TextView) view.findViewById(RongUtils.id(context, "rc_title"));
        holder.content = (TextView) view.findViewById(RongUtils.id(context, "rc_content"));
        view.setTag(holder);
        return view;
    }

    protected void bindView(View v, int position, final UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        final Message message = data.getMessage();
        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());
        if (tag == null) {
            tag = RongContext.getInstance().getMessageProviderTag(UnknownMessage.class);
        }
        holder.left.setVisibility(!sent && tag.showPortrait() ? View.VISIBLE : View.INVISIBLE);
        holder.right.setVisibility(sent && tag.showPortrait() ? View.VISIBLE : View.INVISIBLE);
        holder.name.setVisibility(sent ? View.GONE : View.VISIBLE);
        holder.name.setText(senderName(data));
        holder.content.setText(RongContext.getInstance().getContentSummary(data.getContent()));
        holder.content.setGravity(sent ? Gravity.END : Gravity.START);

        View.OnClickListener portraitClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    listener.onUserPortraitClick(context, message.getConversationType(),
                            user != null ? user : new UserInfo(message.getSenderUserId(), null, null));
                }
            }
        };
        holder.left.setOnClickListener(portraitClick);
        holder.right.setOnClickListener(portraitClick);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(context, view, message);
                }
            }
        });
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(context, view, message);
            }
        });
    }

    private static String senderName(UIMessage data) {
        String senderId = data.getSenderUserId();
        if (data.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupUserInfo card = RongUserInfoManager.getInstance().getGroupUserInfo(data.getMessage().getTargetId(), senderId);
            if (card != null && card.getNickname() != null) {
                return card.getNickname();
            }
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(senderId);
        return user != null && user.getName() != null ? user.getName() : senderId;
    }
}
