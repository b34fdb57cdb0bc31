/*
 * Conversation list for private (consulting) chats, built on the Rong IM kit base fragment.
 * initView gives the base a conversationlist URI keyed by the PRIVATE type and fills the empty
 * state with an image and text. For userType "0" it also shows a button that opens the consulting
 * explainer page. onResolveAdapter supplies ConversationAdapter, which removes system
 * conversations each time the list is refreshed.
 */
package com.renvitec.doctor.views.me.sevice;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.BaseConversationListFragment;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.lorritor.improve.listener.SafeClickListener;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class ConsultingConversationFragment extends BaseConversationListFragment {

    @Override
    protected void initView(View rootView, Bundle bundle) {
        // The list URI carries one query parameter named after the PRIVATE type, so only that
        // conversation type is configured here.
        Uri uri = Uri.parse("rong://com.renvitec.doctor").buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .build();

        setUri(uri);

        ((ImageView) rootView.findViewById(R.id.image_empty)).setImageResource(R.mipmap.ic_zixun_quesheng);
        final TextView emptyTextView = rootView.findViewById(R.id.rc_empty_tv);
        emptyTextView.setText("暂无消息");
        emptyTextView.setVisibility(View.VISIBLE);

        // Only userType "0" gets the explainer button; other users see just the empty text.
        if ("0".equals(BaseApplication.getUserInfo().userType)) {
            Button button1 = rootView.findViewById(R.id.rc_empty_tv_1);
            button1.setText("如何通过咨询服务赚钱");
            button1.setVisibility(View.VISIBLE);
            button1.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The URL is read at click time; if config lacks the key the click does
                    // nothing.
                    String url = ConfigManager.getUrl("consult_explain");
                    if (url != null)
                        AppNavigator.openWebPage(getActivity(), "如何通过咨询服务赚钱", url, null, null);
                }
            });
        }
    }


    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationAdapter(context);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    public class ConversationAdapter extends ConversationListAdapter {

        ConversationAdapter(Context context) {
            super(context);
        }

        // drops system conversations before the list is refreshed
        @Override
        public void notifyDataSetChanged() {
            // Walks from the last item down so that remove(i) never shifts items still to be
            // visited. A forward walk would skip the item after each removal.
            for (int i = getCount() - 1; i > -1; i--) {
                UIConversation uiConversation = (UIConversation) getItem(i);
                String conversationSenderId = uiConversation.getConversationSenderId();
                String conversationTargetId = uiConversation.getConversationTargetId();
                // Drops a conversation when either its sender id or target id starts with
                // "system"; empty or null ids never match. For example, a target of
                // "system_notice" is removed and a target of "1002" is kept.
                if ((!TextUtils.isEmpty(conversationSenderId) && conversationSenderId.startsWith("system"))
                        || (!TextUtils.isEmpty(conversationTargetId) && conversationTargetId.startsWith("system"))) {
                    remove(i);
                }
            }
            // Runs after filtering, so the list only redraws filtered data.
            super.notifyDataSetChanged();
        }
    }
}
