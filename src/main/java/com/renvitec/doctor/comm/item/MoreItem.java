package com.renvitec.doctor.comm.item;

/**
 * A section title row with a "more" link; the tag tells the listener which section it is.
 */
public class MoreItem {
    public int tag;
    public int iconRes;
    public String text;

    public MoreItem(int tag, int iconRes, String text) {
        this.tag = tag;
        this.iconRes = iconRes;
        this.text = text;
    }
}
