/*
 * Binds a LoadMoreItem to the item_load_more footer row: the spinner shows only while item.loading
 * is true, and the text view shows item.text.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.LoadMoreItem;

/**
 * The footer row of a paged list.
 */
public class LoadMoreBinder extends ItemViewBinder<LoadMoreItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, LoadMoreItem item) {
        // GONE rather than INVISIBLE, so a row that is not loading gives the spinner's space to
        // the text; a recycled row is reset on every bind.
        holder.itemView.findViewById(R.id.progress_bar).setVisibility(item.loading ? View.VISIBLE : View.GONE);
        ((TextView) holder.itemView.findViewById(R.id.text_view)).setText(item.text);
    }
}
