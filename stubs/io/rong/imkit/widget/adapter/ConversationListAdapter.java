/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The conversation
 * list's rows (the app's rc_item_conversation: rc_conversation_title, rc_conversation_content,
 * rc_unread_message shown while there are unread messages).
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.RongUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIConversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation conversation) {
        conversations.add(conversation);
    }

    public void add(UIConversation conversation, int position) {
        conversations.add(position, conversation);
    }

    public void remove(int position) {
        conversations.remove(position);
    }

    public void clear() {
        conversations.clear();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, conversations.get(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        return LayoutInflater.from(context).inflate(RongUtils.layout(context, "rc_item_conversation"), group, false);
    }

    protected void bindView(View v, int position, UIConversation data) {
        ((TextView) v.findViewById(RongUtils.id(context, "rc_conversation_title"))).setText(data.getUIConversationTitle());
        ((TextView) v.findViewById(RongUtils.id(context, "rc_conversation_content"))).setText(data.getConversationContent());
        TextView unread = (TextView) v.findViewById(RongUtils.id(context, "rc_unread_message"));
        unread.setText(String.valueOf(data.getUnReadMessageCount()));
        unread.setVisibility(data.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
