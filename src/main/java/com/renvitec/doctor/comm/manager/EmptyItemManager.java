/*
 * Binds an EmptyItem to the item_empty layout by setting its picture resource and text, with no
 * click handling. Both values are set on every bind, so a recycled row never shows an earlier
 * item's picture or text.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.EmptyItem;

/**
 * A picture and a line of text in place of an empty section.
 */
public class EmptyItemManager extends ItemViewBinder<EmptyItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the layout's own layout params are kept.
        return new BaseViewHolder(inflater.inflate(R.layout.item_empty, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, EmptyItem item) {
        ((ImageView) holder.itemView.findViewById(R.id.image_empty)).setImageResource(item.imageRes);
        ((TextView) holder.itemView.findViewById(R.id.text_empty)).setText(item.text);
    }
}
