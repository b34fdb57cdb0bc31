/*
 * A plain data holder for a page of patients with page numbers. Each entry carries name, VIP tag,
 * follow time, photo, sex, age and tag groups.
 */
package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of the doctor's patients.
 */
public class PatientPage {
    public int currentPage;
    public int totalPage;
    public List<PatientItem> list;

    public static class PatientItem {
        public String name;
        public String vipTagName;
        public String focusTime;
        public String headPicture;
        public String weimaihao;
        /**
         * 1 male, 2 female.
         */
        public int sex;
        public int age;
        public List<TagGroupsBean> tagGroupsBeans;
    }

    /**
     * PatientListData's items also use this bean, so changing it changes both lists.
     */
    public static class TagGroupsBean {
        public String tagName;
    }
}
