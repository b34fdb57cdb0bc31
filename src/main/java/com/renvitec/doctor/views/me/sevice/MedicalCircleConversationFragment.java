/*
 * Conversation list for group chats, set up like the consulting list but keyed by the GROUP
 * conversation type. initView gives the base a conversationlist URI for that type and sets the
 * empty-state image and text. For userType "0" it shows a button that opens the medical chat guide
 * page. Unlike the consulting list, no adapter is supplied here.
 */
package com.renvitec.doctor.views.me.sevice;

import android.net.Uri;
import android.os.Bundle;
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

import io.rong.imlib.model.Conversation;

public class MedicalCircleConversationFragment extends BaseConversationListFragment {

    @Override
    protected void initView(View rootView, Bundle bundle) {
        // The single query parameter is named after the GROUP type, so only group conversations
        // are configured for this list.
        Uri uri = Uri.parse("rong://com.renvitec.doctor").buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .build();

        setUri(uri);


        ((ImageView) rootView.findViewById(R.id.image_empty)).setImageResource(R.mipmap.ic_zixun_quesheng);
        final TextView emptyTextView = rootView.findViewById(R.id.rc_empty_tv);
        emptyTextView.setText("暂无消息");
        emptyTextView.setVisibility(View.VISIBLE);
        // Only userType "0" gets the guide button; other users see just the empty text.
        if ("0".equals(BaseApplication.getUserInfo().userType)) {
            Button button1 = rootView.findViewById(R.id.rc_empty_tv_1);
            button1.setText("查看医聊圈操作指南");
            button1.setVisibility(View.VISIBLE);
            button1.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Uses the same config key as the group list's guide button; nothing opens
                    // when the key is missing.
                    String url = ConfigManager.getUrl("medical_chat_guid");
                    if (url != null)
                        AppNavigator.openWebPage(getActivity(), "医聊圈操作指南", url, null, null);
                }
            });
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
