/*
 * A plain data holder for a list of patients with no paging fields. Each entry carries identity,
 * visit date, sex, age and tag groups.
 */
package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * The doctor's VIP patients.
 */
public class PatientListData {
    public List<PatientItem> list;

    public static class PatientItem {
        public String weimaihao;
        public String avator;
        public String name;
        public String visitDate;
        /**
         * The patient's condition.
         */
        public String tag;
        /**
         * 1 male, 2 female.
         */
        public int sex;
        public int age;
        /**
         * Reuses PatientPage's tag bean, so each entry here holds only a tag name.
         */
        public List<PatientPage.TagGroupsBean> tagGroupsBeans;
    }
}
