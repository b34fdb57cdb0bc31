package com.renvitec.doctor.comm.item;

/**
 * A picture and a line of text in place of an empty section.
 */
public class EmptyItem {
    public int imageRes;
    public String text;

    public EmptyItem(int imageRes, String text) {
        this.imageRes = imageRes;
        this.text = text;
    }
}
