/*
 * Extends the SDK conversation fragment for group chats with a reply-quote bar above the input and
 * role badges beside incoming messages. showReply fills the bar through a ReplyRunnable posted 50
 * ms later on the input field. hideReply closes it on touch scrolls, input-mode switches and back
 * presses. attachReply turns an outgoing text into a ReplyMessage while the bar is showing.
 * GroupChatAdapter holds lists of doctor and assistant user ids, adds a badge ImageView to each
 * row it inflates, and picks a badge for each incoming group message by sender id.
 */
package com.renvitec.doctor.views.wemay.conversations.conversation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.third.im.ReplyMessage;
import com.renvitec.ui_library.utils.DensityUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UnknownMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class GroupChatFragment extends ConversationFragment {

    private GroupChatAdapter adapter;
    private RongExtension extension;
    private EditText inputEdit;
    private View replyLayout, audioToggle, voiceToggle;
    private TextView replyName, replyContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before super.onCreateView runs; onResolveAdapter falls back to the SDK default
        // adapter only while this field is still null.
        adapter = new GroupChatAdapter(getContext());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass returns no view, all view fields stay null: showReply then does
        // nothing and hideReply returns false.
        if (view != null) {
            extension = (RongExtension) view.findViewById(R.id.rc_extension);
            inputEdit = (EditText) view.findViewById(R.id.rc_edit_text);
            replyLayout = view.findViewById(R.id.layout_reply);
            replyName = (TextView) view.findViewById(R.id.tv_reply_name);
            replyContent = (TextView) view.findViewById(R.id.tv_reply_content);
            audioToggle = view.findViewById(R.id.rc_audio_input_toggle);
            voiceToggle = view.findViewById(R.id.rc_voice_toggle);
        }
        return view;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return adapter != null ? adapter : super.onResolveAdapter(context);
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup container) {
        super.onSwitchToggleClick(v, container);
        // The check runs after the superclass has switched input modes, so it sees the new state
        // of audioToggle.
        if (audioToggle != null && audioToggle.getVisibility() == View.GONE) {
            // 显示键盘，隐藏回复
            hideReply();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当滑动时，回复输入框自动消失（关闭）
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            hideReply();
        }
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public boolean onBackPressed() {
        // One back press does the first of these that applies: collapse an expanded extension
        // (also hiding the bar), hide a visible reply bar, or fall through to the superclass.
        if (extension != null && extension.isExtensionExpanded()) {
            hideReply();
            extension.collapseExtension();
            // 附件关闭
            return true;
        } else if (hideReply()) {
            // 回复框关闭
            return true;
        }
        return super.onBackPressed();
    }

    public void showReply(String name, String content) {
        if (inputEdit == null || replyLayout == null || replyName == null || replyContent == null
                || audioToggle == null || voiceToggle == null) {
            return;
        }
        // One runnable is reused. A second call before the first post has run overwrites name and
        // content, so both posted runs show the latest values.
        if (replyRunnable == null) replyRunnable = new ReplyRunnable();
        replyRunnable.setContent(name, content);
        inputEdit.postDelayed(replyRunnable, 50);
    }

    public boolean hideReply() {
        // Returns true only when a visible bar was actually hidden; onBackPressed uses this to
        // decide whether the press was consumed.
        if (replyLayout != null && replyLayout.getVisibility() == View.VISIBLE) {
            replyLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public Message attachReply(Message message) {
        // Name and quoted content are read back from the bar's text views. Example: the bar shows
        // "A" and "hi", and the typed text is "ok"; the result is a new Message to the same target
        // and type carrying ReplyMessage.obtain("A", "hi", "ok"). Any other message is returned as
        // is, and the bar is not hidden here.
        if (message.getContent() instanceof TextMessage
                && replyLayout != null && replyName != null && replyContent != null
                && replyLayout.getVisibility() == View.VISIBLE) {
            String name = replyName.getText().toString();
            String content = replyContent.getText().toString();
            String text = ((TextMessage) message.getContent()).getContent();
            return Message.obtain(message.getTargetId(), message.getConversationType(),
                    ReplyMessage.obtain(name, content, text));
        }
        return message;
    }

    public GroupChatAdapter getAdapter() {
        return adapter;
    }

    public class GroupChatAdapter extends MessageListAdapter {
        private Context context;
        private List<String> doctorTags, assistantTags;

        GroupChatAdapter(Context context) {
            super(context);
            this.context = context;
            doctorTags = new ArrayList<>();
            assistantTags = new ArrayList<>();
        }

        @Override
        protected View newView(Context context, int position, ViewGroup group) {
            View result = super.newView(context, position, group);
            ImageView tagImageView = new ImageView(this.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(GroupChatFragment.this.getContext(), 40),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rc_left);
            ((RelativeLayout) result).addView(tagImageView, params);
            result.setTag(R.id.rong_add_tag, tagImageView);
            return result;
        }

        @Override
        protected void bindView(View v, int position, UIMessage data) {
            super.bindView(v, position, data);
            // With no doctor or assistant tags at all, badges are never drawn, and rows keep
            // whatever badge they showed before.
            if (doctorTags.size() <= 0 && assistantTags.size() <= 0
                    || v == null
                    || v.getTag(R.id.rong_add_tag) == null || v.getTag() == null || data == null
            || data.getContent() == null || RongContext.getInstance() == null
                    || data.getConversationType() != Conversation.ConversationType.GROUP) return;
            // The template and provider tag are looked up by content class, with the
            // UnknownMessage ones as fallback. If either is still missing, the method returns
            // before touching the badge.
            IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
            ProviderTag tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());
            if (provider == null) {
                provider = RongContext.getInstance().getMessageTemplate(UnknownMessage.class);
                tag = RongContext.getInstance().getMessageProviderTag(UnknownMessage.class);
            }
            if (provider == null || tag == null) return;
            ImageView tagImageView = (ImageView) v.getTag(R.id.rong_add_tag);
            // Hidden first so a recycled row never keeps a badge from an earlier message. Outgoing
            // messages, providers without a portrait and an empty sender id all leave it hidden.
            tagImageView.setVisibility(View.GONE);
            if (data.getMessageDirection() != Message.MessageDirection.SEND) {
                if (tag.showPortrait()) {
                    // 根据消息来源判断
                    String userId = data.getSenderUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        // Doctors are checked first, so an id present in both lists gets the
                        // doctor badge.
                        if (isDoctor(userId)) {
                            // 医生标签
                            tagImageView.setImageResource(R.mipmap.ic_yishengbiaoqian);
                            tagImageView.setVisibility(View.VISIBLE);
                        } else if (isAssistant(userId)) {
                            // 助理标签
                            tagImageView.setImageResource(R.mipmap.ic_zhulibiaoqian);
                            tagImageView.setVisibility(View.VISIBLE);
                        } else {
                            tagImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        private boolean isDoctor(String userId) {
            return doctorTags.contains(userId);
        }

        private boolean isAssistant(String userId) {
            return assistantTags.contains(userId);
        }

        public void addDoctorTag(String userId) {
            // Removing first stops repeated adds of the same id from growing the list.
            doctorTags.remove(userId);
            doctorTags.add(userId);
        }

        public void addAssistantTag(String userId) {
            assistantTags.remove(userId);
            assistantTags.add(userId);
        }

        public void addDoctorTags(List<String> userIdList) {
            // Ids already held are dropped and re-added, but duplicates inside userIdList itself
            // are kept.
            doctorTags.removeAll(userIdList);
            doctorTags.addAll(userIdList);
        }

        public void addAssistantTags(List<String> userIdList) {
            assistantTags.removeAll(userIdList);
            assistantTags.addAll(userIdList);
        }

        public void refreshTags() {
            // Adding tags does not redraw rows; badges change only after this call makes every
            // visible row bind again.
            GroupChatFragment.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created on the first showReply and reused afterwards.
     */
    private ReplyRunnable replyRunnable;

    private class ReplyRunnable implements Runnable {
        private String replyNameText;
        private String replyContentText;

        private void setContent(String name, String content) {
            replyNameText = name;
            replyContentText = content;
        }

        @Override
        public void run() {
            // Assumes the views are non-null, which showReply checks before posting.
            GroupChatFragment.this.replyName.setText(replyNameText);
            GroupChatFragment.this.replyContent.setText(replyContentText);
            GroupChatFragment.this.replyLayout.setVisibility(View.VISIBLE);
            // When audioToggle is showing, voiceToggle is clicked. Otherwise a synthetic
            // ACTION_DOWN at (0, 0), with times 0, is dispatched to the input field as if it were
            // touched.
            if (audioToggle.getVisibility() == View.VISIBLE) {
                GroupChatFragment.this.voiceToggle.performClick();
            } else {
                GroupChatFragment.this.inputEdit.dispatchTouchEvent(MotionEvent.obtain(
                        0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
    }

}
