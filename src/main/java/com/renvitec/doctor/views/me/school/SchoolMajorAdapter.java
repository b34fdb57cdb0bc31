package com.renvitec.doctor.views.me.school;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.MajorListResult;

import java.util.List;

/**
 * Rows of school or major names.
 */
public class SchoolMajorAdapter extends RecyclerView.Adapter {
    private List<MajorListResult.MajorItem> majors;

    public void setMajors(List<MajorListResult.MajorItem> majors) {
        this.majors = majors;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_hospital, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.textView)).setText(majors.get(position).name);
    }

    @Override
    public int getItemCount() {
        return majors == null ? 0 : majors.size();
    }
}
