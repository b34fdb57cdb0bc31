/*
 * Binds a RemarkItem to the item_patient_remark row by writing its remark, passed through
 * StringUtils.nullToEmpty, into the single text view.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.RemarkItem;
import com.renvitec.doctor.utils.StringUtils;

/**
 * The doctor's remark on a patient; with none, the hint to add one shows.
 */
public class RemarkItemManager extends ItemViewBinder<RemarkItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent without attaching, so the list can add the row itself.
        return new BaseViewHolder(inflater.inflate(R.layout.item_patient_remark, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, RemarkItem item) {
        ((TextView) holder.itemView.findViewById(R.id.text_remark)).setText(StringUtils.nullToEmpty(item.remark));
    }
}
