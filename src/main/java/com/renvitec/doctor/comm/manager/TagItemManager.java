/*
 * Binds a TagItem to the item_patient_tag row: the tags string, passed through
 * StringUtils.nullToEmpty, goes into the text_tags view as one piece of text and is not split into
 * separate tags.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.TagItem;
import com.renvitec.doctor.utils.StringUtils;

/**
 * A patient's tags; with none, the hint to add some shows.
 */
public class TagItemManager extends ItemViewBinder<TagItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The holder keeps only the inflated row; the text view is looked up again on each bind.
        return new BaseViewHolder(inflater.inflate(R.layout.item_patient_tag, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, TagItem item) {
        ((TextView) holder.itemView.findViewById(R.id.text_tags)).setText(StringUtils.nullToEmpty(item.tags));
    }
}
