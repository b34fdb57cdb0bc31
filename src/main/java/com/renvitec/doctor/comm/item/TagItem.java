package com.renvitec.doctor.comm.item;

/**
 * A patient's tags, joined into one text.
 */
public class TagItem {
    public String tags;

    public TagItem(String tags) {
        this.tags = tags;
    }
}
