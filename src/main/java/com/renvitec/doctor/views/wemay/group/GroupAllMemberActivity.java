/*
 * Lists every member of one group by user name, and opens the patient page when a member of user
 * type "3" is tapped. The group id comes in the launching intent, and onCreate asks
 * GroupMembersPresenterImpl for the members. onMembersLoaded then fills two parallel collections:
 * members holds the beans and the adapter holds only their names, in the same order, so a row's
 * position picks its bean. Both are cleared and refilled on every load.
 */
package com.renvitec.doctor.views.wemay.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.GroupMembersInfo;
import com.renvitec.doctor.presenters.wemay.group.GroupMembersPresenterImpl;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * All members of a group, by name; a patient opens the patient's page.
 */
public class GroupAllMemberActivity extends BaseActivity implements GroupMembersView {
    private String groupId;
    /**
     * Kept in step with the adapter's rows. The click handler reads it by row position, so it must
     * be refilled in the same order as the adapter.
     */
    private final List<GroupMembersInfo.MemberBean> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupAllMemberActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all_member);
        groupId = getIntent().getStringExtra("groupId");

        TopNavigation navigation = findView(R.id.navigation);
        navigation.setTitle("全部成员");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = findView(R.id.list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is also the index into members, because onMembersLoaded adds
                // the names in the order of members.
                GroupMembersInfo.MemberBean member = members.get(position);
                if ("3".equals(member.userType)) {
                    // The member's IM id and this group's id are passed on. Tapping a member of
                    // any other user type does nothing.
                    PatientInfoActivity.start(GroupAllMemberActivity.this, member.imID, groupId);
                }
            }
        });

        // The presenter is not kept in a field. It is given this activity as its GroupMembersView,
        // and the members arrive through onMembersLoaded.
        new GroupMembersPresenterImpl(this).loadGroupMembers(groupId, 0);
    }

    @Override
    protected String getPageName() {
        return "患者圈-群聊-全部成员";
    }

    @Override
    public void onTitleLoaded(String title) {
    }

    @Override
    public void onMembersLoaded(GroupMembersInfo groupMembersInfo) {
        // Each load replaces the list rather than appending to it, so a repeated load leaves no
        // duplicate rows.
        members.clear();
        members.addAll(groupMembersInfo.members);
        adapter.clear();
        for (GroupMembersInfo.MemberBean member : members) {
            adapter.add(member.userName);
        }
    }
}
