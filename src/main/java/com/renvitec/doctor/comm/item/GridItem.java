/*
 * Wraps the grid entries of a HomeData as a single row type; the list is shared, not copied.
 */
package com.renvitec.doctor.comm.item;

import com.renvitec.doctor.models.entity.HomeData;

import java.util.List;

/**
 * The workbench's grid of entries.
 */
public class GridItem {
    public List<HomeData.GridEntry> entries;

    public GridItem(HomeData data) {
        this.entries = data.gridEntries;
    }
}
