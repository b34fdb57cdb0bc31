package com.renvitec.ui_library.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Base for adapters that bind through this package's ViewHolder rather than the framework one;
 * raw, so that subclasses override the framework signatures and cast to ViewHolder.
 */
public abstract class CommentAdapter extends RecyclerView.Adapter {
}
