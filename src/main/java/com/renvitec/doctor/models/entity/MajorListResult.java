package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * A list of schools or of a school's majors.
 */
public class MajorListResult {
    public List<MajorItem> mBeanList;

    public static class MajorItem {
        public String code;
        public String name;
    }
}
