/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The chat screen as a
 * plain support fragment on the app's rc_fr_conversation layout: the conversation's messages
 * (rc_list, through the adapter of onResolveAdapter) above the input bar (rc_extension) with its
 * text box and send button. The conversation comes from setUri or, by default, from the
 * activity's data URI rong://<package>/conversation/<type>?targetId=...; sending goes through
 * RongIM (and so the app's OnSendMessageListener). The list follows every change to the kept
 * messages, and the conversation's unread count is cleared while the chat is open.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment implements AbsListView.OnScrollListener {
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private ListView listView;
    private RongExtension extension;
    private EditText inputEdit;
    private View audioInput;

    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            loadMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RongUtils.layout(getActivity(), "rc_fr_conversation"), container, false);
        listView = (ListView) view.findViewById(RongUtils.id(getActivity(), "rc_list"));
        adapter = onResolveAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        extension = (RongExtension) view.findViewById(RongUtils.id(getActivity(), "rc_extension"));
        inputEdit = (EditText) view.findViewById(RongUtils.id(getActivity(), "rc_edit_text"));
        audioInput = view.findViewById(RongUtils.id(getActivity(), "rc_audio_input_toggle"));
        view.findViewById(RongUtils.id(getActivity(), "rc_voice_toggle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchToggleClick(v, extension);
            }
        });
        view.findViewById(RongUtils.id(getActivity(), "rc_send_toggle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        if (uri == null && getActivity().getIntent().getData() != null) {
            setUri(getActivity().getIntent().getData());
        }
        RongIMClient.getInstance().addObserver(observer);
        loadMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeObserver(observer);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
    }

    public MessageListAdapter onResolveAdapter(android.content.Context context) {
        return new MessageListAdapter(context);
    }

    /** Shows the conversation of this URI: .../conversation/<type>?targetId=... */
    public void setUri(Uri uri) {
        this.uri = uri;
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        loadMessages();
    }

    public Uri getUri() {
        return uri;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The voice toggle switches between the text box and the hold-to-talk button. */
    public void onSwitchToggleClick(View v, ViewGroup container) {
        boolean toVoice = audioInput.getVisibility() != View.VISIBLE;
        audioInput.setVisibility(toVoice ? View.VISIBLE : View.GONE);
        inputEdit.setVisibility(toVoice ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            extension.collapseExtension();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Returns true when the chat used the Back press itself; it has no board to close. */
    public boolean onBackPressed() {
        return false;
    }

    /** Customer-service sessions send no warnings or evaluation requests here. */
    public void onCustomServiceWarning(String message, boolean needToQuit, boolean needEvaluate) {
    }

    public boolean onCustomServiceEvaluation(boolean isPullEvaluation, String dialogId, boolean robotType, boolean quit) {
        return false;
    }

    private void sendText() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || targetId == null) {
            return;
        }
        inputEdit.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
    }

    private void loadMessages() {
        if (adapter == null || targetId == null) {
            return;
        }
        if (isResumed()) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<Message> oldestFirst = new ArrayList<>(messages);
                        Collections.reverse(oldestFirst);
                        adapter.setMessages(oldestFirst);
                        listView.setSelection(adapter.getCount() - 1);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
