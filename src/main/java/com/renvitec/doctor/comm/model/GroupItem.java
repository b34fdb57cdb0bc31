/*
 * Holds one group's id, picture, name, type and number as public fields, the same five that
 * GroupListResponse.Group carries; the constructor takes them in that order.
 */
package com.renvitec.doctor.comm.model;

/**
 * A doctor-patient group as a row of the group list.
 */
public class GroupItem {
    public String groupId;
    public String groupPicture;
    public String groupName;
    public String groupType;
    public String number;

    public GroupItem(String groupId, String groupPicture, String groupName, String groupType, String number) {
        this.groupId = groupId;
        this.groupPicture = groupPicture;
        this.groupName = groupName;
        this.groupType = groupType;
        this.number = number;
    }
}
