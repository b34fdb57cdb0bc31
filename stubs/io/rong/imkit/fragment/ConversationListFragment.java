/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The conversation list
 * as a plain support fragment on the app's rc_fr_conversationlist layout: one row per kept
 * conversation of the types named in the list URI's query (rong://<package>/conversationlist?
 * private=false&group=false...; every type without a URI), the newest first, through the adapter
 * of onResolveAdapter. The real kit folds a type marked "true" into one row; this one lists each
 * conversation. While the list is empty its empty view (rc_conversation_list_empty_layout) shows.
 * A tap opens the conversation through RongIM.startConversation. Without setUri the list takes
 * the activity's rong:// data URI, or calls setUri(null) when it is resumed.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private boolean uriSet;
    private Conversation.ConversationType[] types = Conversation.ConversationType.values();
    private ConversationListAdapter adapter;
    private ListView listView;
    private View emptyView;

    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            loadConversations();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RongUtils.layout(getActivity(), "rc_fr_conversationlist"), container, false);
        listView = (ListView) view.findViewById(RongUtils.id(getActivity(), "rc_list"));
        emptyView = view.findViewById(RongUtils.id(getActivity(), "rc_conversation_list_empty_layout"));
        adapter = onResolveAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getConversationTargetId(), conversation.getUIConversationTitle());
            }
        });
        RongIMClient.getInstance().addObserver(observer);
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
        if (!uriSet) {
            Uri data = getActivity().getIntent().getData();
            setUri(data != null && "rong".equals(data.getScheme()) ? data : null);
        } else {
            loadConversations();
        }
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        uriSet = true;
        List<Conversation.ConversationType> listed = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri == null || uri.getQueryParameter(type.getName()) != null) {
                listed.add(type);
            }
        }
        types = listed.toArray(new Conversation.ConversationType[0]);
        loadConversations();
    }

    public Uri getUri() {
        return uri;
    }

    private void loadConversations() {
        if (adapter == null) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                adapter.clear();
                for (Conversation conversation : conversations) {
                    adapter.add(new UIConversation(conversation));
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types);
    }
}
