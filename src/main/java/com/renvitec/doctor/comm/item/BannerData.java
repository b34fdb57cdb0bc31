/*
 * Wraps the banner list of a HomeData as its own row type; the list is shared with that HomeData,
 * not copied.
 */
package com.renvitec.doctor.comm.item;

import com.renvitec.doctor.models.entity.HomeData;

import java.util.List;

/**
 * The workbench's banner row.
 */
public class BannerData {
    public List<HomeData.Banner> banners;

    public BannerData(HomeData data) {
        this.banners = data.banners;
    }
}
