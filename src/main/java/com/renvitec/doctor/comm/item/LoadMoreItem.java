package com.renvitec.doctor.comm.item;

/**
 * The footer row of a paged list: a spinner while loading, and its text.
 */
public class LoadMoreItem {
    public boolean loading;
    public String text;

    public LoadMoreItem(boolean loading, String text) {
        this.loading = loading;
        this.text = text;
    }
}
