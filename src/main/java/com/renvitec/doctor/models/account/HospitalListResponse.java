/*
 * One region's hospitals; each HospitalItem is Serializable, so it can travel in an Intent or
 * Bundle.
 */
package com.renvitec.doctor.models.account;

import java.io.Serializable;
import java.util.List;

/**
 * The hospitals of one region.
 */
public class HospitalListResponse {
    public List<HospitalItem> hospitals;

    public static class HospitalItem implements Serializable {
        public String code;
        public String name;
    }
}
