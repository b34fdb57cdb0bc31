package com.renvitec.doctor.presenters.wemay.group;

/**
 * A group's name and members.
 */
public interface GroupMembersPresenter {
    void loadGroupInfo(String groupId);

    /**
     * count: at most this many members; 0 for all.
     */
    void loadGroupMembers(String groupId, int count);
}
