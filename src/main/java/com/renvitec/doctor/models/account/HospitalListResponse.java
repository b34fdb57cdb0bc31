package com.renvitec.doctor.models.account;

import java.util.List;

/**
 * The hospitals of one region.
 */
public class HospitalListResponse {
    public List<HospitalItem> hospitals;

    public static class HospitalItem {
        public String code;
        public String name;
    }
}
