package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * A patient's profile with tags, remark and one page of health records.
 */
public class PatientDetail {
    public String weimaihao;
    public String xingming;
    public String headPicture;
    /**
     * 1 male, 2 female.
     */
    public int sex;
    public int age;
    public String phone;
    public String remark;
    public List<PatientTag> tags;
    public List<HealthRecord> health;
    public boolean isMore;

    public static class PatientTag {
        public String tagId;
        public String tagName;
        /**
         * 0 kept, 1 deleted, 2 new.
         */
        public int flag;
    }

    public static class HealthRecord {
        public String title;
        public String date;
        public String url;
    }
}
