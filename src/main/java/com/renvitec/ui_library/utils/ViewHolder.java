/*
 * Wraps a RecyclerView item view and offers shortcuts for building the holder and for filling its
 * child views. A holder is made either by inflating a layout into the parent without attaching it,
 * or by wrapping an existing view.
 */
package com.renvitec.ui_library.utils;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder createFromLayout(ViewGroup parent, @LayoutRes int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    public static ViewHolder wrap(@NonNull View view) {
        return new ViewHolder(view);
    }

    /**
     * The return type comes from the call site through an unchecked cast; an id not found under
     * itemView yields null.
     */
    public <T extends View> T findView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    /**
     * The id must name a TextView. Null or empty data is shown as "".
     */
    public void setText(@IdRes int id, CharSequence data) {
        ((TextView) findView(id)).setText(TextUtils.isEmpty(data) ? "" : data);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
