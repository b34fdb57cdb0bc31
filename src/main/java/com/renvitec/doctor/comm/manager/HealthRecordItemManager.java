/*
 * Binds a HealthRecordItem to the item_health_record row. The holder is made once per inflated
 * row, and each bind writes the item's title and date into their two text views, each passed
 * through StringUtils.nullToEmpty.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.HealthRecordItem;
import com.renvitec.doctor.utils.StringUtils;

/**
 * One health record: its title and date.
 */
public class HealthRecordItemManager extends ItemViewBinder<HealthRecordItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself; the parent is passed only so
        // the layout's own parameters are kept.
        return new BaseViewHolder(inflater.inflate(R.layout.item_health_record, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, HealthRecordItem item) {
        ((TextView) holder.itemView.findViewById(R.id.text_title)).setText(StringUtils.nullToEmpty(item.title));
        ((TextView) holder.itemView.findViewById(R.id.text_date)).setText(StringUtils.nullToEmpty(item.date));
    }
}
