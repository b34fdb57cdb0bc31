/*
 * Builds the message tab on top of a conversation list fragment. It inflates a toolbar into a
 * stub, wires the empty-list button, and fills the empty-list hint from the user's certification
 * status and user type. The hint is rebuilt when the view is created and again each time the
 * fragment becomes visible, so a status changed elsewhere shows up on return. Its adapter moves
 * the conversation with id "system000004" to the top on each refresh, the same way
 * ConversationListFragmentV2's adapter does.
 */
package com.renvitec.doctor.views.wemay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.BaseConversationListFragment;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.social.patients.AllPatientsActivity;
import com.lorritor.improve.listener.SafeClickListener;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class MessageFragment extends BaseConversationListFragment {

    private TextView emptyTextView;
    private Button emptyActionButton;
    private ImageView emptyImage;

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        ViewStub toolbar = (ViewStub) contentView.findViewById(R.id.toolbar);
        // The layout must be set before inflate, because a ViewStub inflates whatever resource it
        // holds at that moment and is then replaced by the result.
        toolbar.setLayoutResource(R.layout.conversation_list_toolbar);
        Toolbar t = (Toolbar) toolbar.inflate();
        t.setTitle("微脉");

        this.emptyImage = (ImageView) contentView.findViewById(R.id.image_empty);
        this.emptyActionButton = (Button) contentView.findViewById(R.id.rc_empty_tv_1);
        this.emptyTextView = (TextView) contentView.findViewById(R.id.rc_empty_tv);

        // Routes by the same certStatus values that updateEmptyState uses for the button label, so
        // label and destination match: "2" opens all patients, "1" opens the personal info page,
        // and anything else opens authentication.
        emptyActionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // 已认证
                if ("2".equals(BaseApplication.getUserInfo().certStatus)) {
                    startActivity(new Intent(getActivity(), AllPatientsActivity.class));
                }
                // 待审核
                else if ("1".equals(BaseApplication.getUserInfo().certStatus)) {
                    PersonInfomationActivity.start(getActivity());
                }
                // 认证
                else {
                    AuthenticationActivity.launch(getActivity(), false);
                }
            }
        });

        updateEmptyState();
    }

    @Override
    public void onVisibleToUser() {
        // 刷新提示
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Does nothing while the views are not yet bound, for example if onVisibleToUser fires
        // before initView, whose own call fills the hint afterwards.
        if (this.emptyTextView == null || this.emptyActionButton == null) {
            return;
        }

        // Visibility and image are reset first because an earlier call may have hidden the button
        // and swapped the image for a certified user whose type is not "0"; without the reset, a
        // later status change would leave them that way.
        if(this.emptyTextView.getVisibility()==View.GONE){
            this.emptyTextView.setVisibility(View.VISIBLE);
        }
        if(this.emptyActionButton.getVisibility()==View.GONE){
            this.emptyActionButton.setVisibility(View.VISIBLE);
        }

        // 默认提示
        emptyImage.setImageResource(R.drawable.ic_xiaoxiquesheng);

        // 已认证
        if ("2".equals(BaseApplication.getUserInfo().certStatus)) {

            // Only user type "0" keeps the follow-up button; other certified users get a plain
            // no-messages hint with the button hidden.
            if("0".equals(BaseApplication.getUserInfo().userType)){
                this.emptyTextView.setText("暂无患者，您可对患者进行随访\n主动关怀病情发展");
                this.emptyActionButton.setText("随访");
            }else{
                emptyImage.setImageResource(R.mipmap.ic_zixun_quesheng);
                this.emptyTextView.setText("暂无消息");
                this.emptyActionButton.setVisibility(View.GONE);
            }

        }
        // 待审核
        else if ("1".equals(BaseApplication.getUserInfo().certStatus)) {
            this.emptyTextView.setText("你已提交实名认证,请耐心等待");
            this.emptyActionButton.setText("完善个人信息");
        }
        // 认证
        else {
            this.emptyTextView.setText("暂无消息，认证后享受更多微脉医生特权");
            this.emptyActionButton.setText("前去认证");
        }
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new MessageConversationAdapter(context);
    }

    @Override
    protected String getPageName() {
        return "消息";
    }

    // 会话列表适配器
    public class MessageConversationAdapter extends ConversationListAdapter {

        MessageConversationAdapter(Context context) {
            super(context);
        }

        /**
         * Same reordering as ConversationListAdapterV2: index 0 is never tested, and only the
         * first later match is removed and reinserted at position 0 before the base refresh runs.
         */
        @Override
        public void notifyDataSetChanged() {
            UIConversation targetConverstion = null; // 需要置顶的会话

            int remoteIndex = -1; // 需要移除的会话序号
            for (int i = 0, len = getCount(); i < len; i++) {
                UIConversation uiConversation = (UIConversation) getItem(i);
                if (i != 0) {
                    // 设置置顶系统消息到第一位
                    if ("system000004".equals(uiConversation.getConversationSenderId())
                            || "system000004".equals(uiConversation.getConversationTargetId())) {
                        remoteIndex = i;
                        targetConverstion = uiConversation;
                        break;
                    }
                }
            }

            if(remoteIndex>-1){
                remove(remoteIndex);
            }
            if (targetConverstion != null) {
                add(targetConverstion, 0);
            }

            super.notifyDataSetChanged();
        }
    }
}
