/*
 * Binds a MoreItem to the item_workbench_more row and shows its icon and text. A tap on the whole
 * row goes to the MoreListener given at construction, with the item's tag, so one listener can
 * tell the sections apart.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.MoreItem;

/**
 * A section title image with a "more" link at its end.
 */
public class MoreBinder extends ItemViewBinder<MoreItem, BaseViewHolder> {

    private final MoreListener listener;

    public MoreBinder(MoreListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_workbench_more, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, final MoreItem item) {
        ((ImageView) holder.itemView.findViewById(R.id.image_icon)).setImageResource(item.iconRes);
        ((TextView) holder.itemView.findViewById(R.id.text_more)).setText(item.text);
        // A new click listener is set on each bind, so a recycled row reports the tag of the item
        // it now shows, not that of an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(item.tag);
            }
        });
    }

    public interface MoreListener {
        void onMoreClick(int tag);
    }
}
