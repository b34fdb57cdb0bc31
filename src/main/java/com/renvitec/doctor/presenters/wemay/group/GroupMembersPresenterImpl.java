/*
 * Implements GroupMembersPresenter with two separate GET requests keyed by the group id: one reads
 * the group's name for the title, the other reads its members. Both report failure the same way,
 * with a toast of the server's message, and on failure neither onTitleLoaded nor onMembersLoaded
 * is called.
 */
package com.renvitec.doctor.presenters.wemay.group;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.models.entity.GroupMembersInfo;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.wemay.group.GroupMembersView;

import java.util.Map;

public class GroupMembersPresenterImpl implements GroupMembersPresenter {
    private final GroupMembersView view;

    public GroupMembersPresenterImpl(GroupMembersView view) {
        this.view = view;
    }

    @Override
    public void loadGroupInfo(String groupId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("groupId", groupId);
        NetRequest.get("/im/group_info", params, new NetCallback<JsonObject>() {
            @Override
            public void onResult(ApiResponse<JsonObject> response) {
                // A body that arrives with a non-200 code is treated as a failure too.
                if (response.resultCode != 200 || response.info == null) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                // The title is read from the body's groupName field as a string.
                view.onTitleLoaded(response.info.get("groupName").getAsString());
            }
        });
    }

    @Override
    public void loadGroupMembers(String groupId, int count) {
        Map<String, String> params = new ArrayMap<>();
        params.put("groupId", groupId);
        // The count is sent as text, so 0 becomes "0", which the interface defines as all members.
        params.put("count", String.valueOf(count));
        NetRequest.get("/im/group_members", params, new NetCallback<GroupMembersInfo>() {
            @Override
            public void onResult(ApiResponse<GroupMembersInfo> response) {
                // As with the group info, a non-200 code or a missing body ends in a toast and no
                // onMembersLoaded call.
                if (response.resultCode != 200 || response.info == null) {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                view.onMembersLoaded(response.info);
            }
        });
    }
}
