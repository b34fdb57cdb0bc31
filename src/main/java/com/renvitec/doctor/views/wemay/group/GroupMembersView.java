package com.renvitec.doctor.views.wemay.group;

import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.models.entity.GroupMembersInfo;

/**
 * A screen showing a group's name and members (GroupMembersPresenter).
 */
public interface GroupMembersView extends LoadingToastHost {
    void onTitleLoaded(String title);

    void onMembersLoaded(GroupMembersInfo groupMembersInfo);
}
