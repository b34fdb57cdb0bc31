package com.renvitec.doctor.comm.item;

/**
 * The title above a section of a list.
 */
public class SectionTitleItem {
    public String title;

    public SectionTitleItem(String title) {
        this.title = title;
    }
}
