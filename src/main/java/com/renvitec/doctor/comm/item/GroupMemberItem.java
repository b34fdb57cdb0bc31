package com.renvitec.doctor.comm.item;

import com.renvitec.doctor.models.entity.GroupMembersInfo;

/**
 * A member in the group settings grid; a patient (userType "3") opens the patient's page.
 */
public class GroupMemberItem {
    public boolean isPatient;
    public String memberId;
    public String groupId;
    public String name;
    public String pictureUrl;

    public GroupMemberItem(GroupMembersInfo.MemberBean member, String groupId) {
        this.isPatient = "3".equals(member.userType);
        this.memberId = member.imID;
        this.groupId = groupId;
        this.name = member.userName;
        this.pictureUrl = member.pictureUrl;
    }
}
