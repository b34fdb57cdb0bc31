/*
 * Wraps the function entries of a HomeData as a single row type; the list is shared, not copied.
 */
package com.renvitec.doctor.comm.item;

import com.renvitec.doctor.models.entity.HomeData;

import java.util.List;

/**
 * The workbench's row of function entries.
 */
public class FunctionItem {
    public List<HomeData.FunctionEntry> entries;

    public FunctionItem(HomeData data) {
        this.entries = data.functionEntries;
    }
}
