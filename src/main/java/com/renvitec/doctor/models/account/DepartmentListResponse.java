/*
 * Holds one hospital's departments as a list of code and name pairs.
 */
package com.renvitec.doctor.models.account;

import java.util.List;

/**
 * The departments of one hospital.
 */
public class DepartmentListResponse {
    public List<DepartmentItem> departments;

    public static class DepartmentItem {
        public String code;
        public String name;
    }
}
