package com.renvitec.doctor.models.label;

import java.util.List;

/**
 * One page of the patients that carry a label.
 */
public class LabelPatientPage {
    public boolean hasMore;
    public List<LabelPatient> patients;

    public static class LabelPatient {
        public String name;
        /**
         * "男" or "女".
         */
        public String sex;
        public String age;
        public String headPicture;
        public String weimaihao;
        public String time;
        public List<LabelPatientTag> tags;

        public static class LabelPatientTag {
            public String tagName;
        }
    }
}
