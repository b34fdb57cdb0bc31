/*
 * Shows a group's settings screen. It has a 5-column grid of up to 15 members taken from a
 * parcelled GroupMembersInfo, a link to the full member list that appears only when there are more
 * than 15, and a switch tied to the group conversation's notification status in RongIM. start
 * packs the member info into a Bundle under "data" and passes the group id as a separate "groupId"
 * extra. initContent reads both back. Tapping a member who is a patient opens that patient's info
 * screen; tapping any other member does nothing.
 */
package com.renvitec.doctor.views.wemay.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.Decoration;
import com.renvitec.doctor.comm.item.GroupMemberItem;
import com.renvitec.doctor.comm.manager.GroupMemberBinder;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.GroupMembersInfo;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.multi.adapter.RecyclerAdapter;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.lorritor.multi.listener.OnItemClickListener;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity implements RxViewInterface {
    private TopNavigation topNavigation;
    private RecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private Decoration decoration;
    private List<Object>    items;


    /**
     * The keys written here ("data", "groupMembersInfo", "groupId") are the ones initContent
     * reads, so a rename on either side must be made on both.
     */
    public static void start(Context context,GroupMembersInfo groupMembersInfo,String groupId){
        Intent intent = new Intent(context,GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupMembersInfo",groupMembersInfo);
        intent.putExtra("data",bundle);
        intent.putExtra("groupId",groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        // initContent must run first because it assigns topNavigation, which initToolbar
        // dereferences.
        initContent();
        initToolbar();
    }

    @Override
    protected String getPageName() {
        return "患者圈-群聊-群设置";
    }

    private void initContent() {

        // Declared final because the click listener, the notification callbacks and the switch
        // listener all capture it.
        final String groupId = getIntent().getStringExtra("groupId");
        topNavigation = findViewById(R.id.navigation);
        recyclerView = findViewById(R.id.recycler_view);
        TextView textView = findViewById(R.id.text_view_all_patient);
        textView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupAllMemberActivity.start(GroupMemberActivity.this,groupId);
            }
        });
        final Switch switchMessage = findViewById(R.id.switch_message);
        // The status query is asynchronous. Until onSuccess runs, the switch keeps its layout
        // default, and onError leaves it that way.
        RongIM.getInstance().getConversationNotificationStatus(Conversation
            .ConversationType.GROUP,
            groupId, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    updateSwitch((Conversation.ConversationNotificationStatus) o);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }

                public void updateSwitch(Conversation.ConversationNotificationStatus status) {
                    // The switch is checked only for NOTIFY; every other status shows as
                    // unchecked.
                    switchMessage.setChecked(status.equals(Conversation
                        .ConversationNotificationStatus.NOTIFY));
                }
            });

        // If the status callback arrives after this listener is attached, the setChecked call in
        // updateSwitch also fires it and writes the same status back.
        switchMessage.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                @Instrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                    // Checked maps to NOTIFY and unchecked to DO_NOT_DISTURB. The null callback
                    // means the result of the write is ignored.
                    RongIM.getInstance().setConversationNotificationStatus(Conversation
                        .ConversationType.GROUP, groupId,
                        isChecked ? Conversation.ConversationNotificationStatus.NOTIFY :
                            Conversation
                                .ConversationNotificationStatus.DO_NOT_DISTURB, null);
                }
            });

        adapter = new RecyclerAdapter();

        decoration = new Decoration();
        decoration.setDefaultStyle(Decoration.DecorationStyle.EMPTY);
        items = new ArrayList<>();
        // The adapter keeps this same list. Members are added to it below and shown through the
        // notifyDataSetChanged call that follows the loop.
        adapter.setData(items);
        // Five columns, so the 15-member cap fills at most three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // GroupMemberItem is the only type put into items, so it is the only binder registered.
        adapter.register(GroupMemberItem.class, new
            GroupMemberBinder());

        Bundle bundle = getIntent().getBundleExtra("data");
        GroupMembersInfo groupMembersInfo = bundle.getParcelable("groupMembersInfo");

        if (groupMembersInfo != null && groupMembersInfo.members != null) {
            List<GroupMembersInfo.MemberBean> members = groupMembersInfo.members;
            // The link shows only when the count is strictly above 15. For example, 16 members
            // shows the link and the first 15 members, while exactly 15 hides it and shows all 15.
            if (members.size() > 15) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            List<GroupMembersInfo.MemberBean> selectedList;
            if (members.size() > 15) {
                // subList is a view over the parcelled list, so the loop reads the members in
                // their original order.
                selectedList = members.subList(0, 15);
            } else {
                selectedList = members.subList(0, members.size());
            }
            for (GroupMembersInfo.MemberBean member : selectedList) {
                // Reads the same "groupId" extra that was captured at the top of this method.
                items.add(new GroupMemberItem(member,getIntent().getStringExtra("groupId")));
            }
        }

        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder) {
                Object object =  holder.getItem();
                // Only GroupMemberItem rows with isPatient set lead anywhere. The item carries its
                // own memberId and groupId for the patient screen.
                if (object instanceof GroupMemberItem){
                    GroupMemberItem item = (GroupMemberItem) object;
                    if (item.isPatient){
                        PatientInfoActivity.start(GroupMemberActivity.this,item.memberId,item.groupId);
                    }
                }
            }
        });


    }

    /**
     * Sets the fixed title, and makes the navigation icon behave like the system back button.
     */
    private void initToolbar() {
        topNavigation.setTitle("群设置");
        topNavigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
    }
}
