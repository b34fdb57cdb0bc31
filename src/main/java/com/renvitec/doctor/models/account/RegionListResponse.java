package com.renvitec.doctor.models.account;

import java.util.List;

/**
 * A list of regions (cities).
 */
public class RegionListResponse {
    public List<Region> regions;

    public static class Region {
        public String id;
        public String name;
    }
}
