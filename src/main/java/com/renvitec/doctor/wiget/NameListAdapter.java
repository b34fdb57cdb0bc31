/*
 * A RecyclerView adapter that shows one text row per item, with the text given by the subclass's
 * getName. setItems swaps in a new list and redraws all rows. The list is held as passed in, so
 * later changes to it show only after a notify call.
 */
package com.renvitec.doctor.wiget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.doctor.R;

import java.util.List;

/**
 * Rows of names (item_select_hospital) for a list of items; getName says what an item's row shows.
 */
public abstract class NameListAdapter<T> extends RecyclerView.Adapter {
    private List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    protected abstract CharSequence getName(T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_hospital, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.textView)).setText(getName(items.get(position)));
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, or after it is given null, the list shows no rows.
        return items == null ? 0 : items.size();
    }
}
