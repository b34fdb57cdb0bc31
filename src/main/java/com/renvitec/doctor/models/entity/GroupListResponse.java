/*
 * One page of groups; isMore tells whether a further page can be asked for after currentPage.
 */
package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of "/circle/doctor_patient_groups".
 */
public class GroupListResponse {
    public List<Group> groups;
    public int currentPage;
    public boolean isMore;

    public static class Group {
        public String groupId;
        public String groupPicture;
        public String groupName;
        public String groupType;
        public String number;
    }
}
