package com.renvitec.doctor.comm.item;

/**
 * The title above a section of a list.
 */
public class SectionTitleItem2 {
    public String title;

    public SectionTitleItem2(String title) {
        this.title = title;
    }
}
