/*
 * Binds a SectionTitleItem to the item_section_title2 row by setting its title on the one text
 * view; unlike some binders here, it sets the title as given, without StringUtils.nullToEmpty.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.SectionTitleItem;

/**
 * The title above a section.
 */
public class SectionTitleBinder extends ItemViewBinder<SectionTitleItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_section_title2, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, SectionTitleItem item) {
        ((TextView) holder.itemView.findViewById(R.id.text_title)).setText(item.title);
    }
}
