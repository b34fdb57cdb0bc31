/*
 * Binds a PatientProfileItem's PatientDetail to the item_patient_profile row. Name and phone go
 * through StringUtils.nullToEmpty, and a line shows sex and age. The portrait is either a bundled
 * male or female picture or the patient's own picture, loaded through ImageLoader with
 * HeadImageTransformation.
 */
package com.renvitec.doctor.comm.manager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.PatientProfileItem;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.PatientDetail;
import com.renvitec.doctor.utils.StringUtils;
import com.squareup.picasso.Transformation;

/**
 * The head of a patient's profile.
 */
public class PatientProfileItemManager extends ItemViewBinder<PatientProfileItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_patient_profile, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, PatientProfileItem item) {
        PatientDetail detail = item.detail;
        ImageView headView = holder.itemView.findViewById(R.id.image_head);
        ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(StringUtils.nullToEmpty(detail.xingming));
        // Sex codes 1 and 2 each pick a word with a trailing space, and any other code picks none;
        // with sex 1 and age 40 the info line reads "男 40岁", and with sex 0 it reads "40岁".
        String sex = detail.sex == 1 ? "男 " : (detail.sex == 2 ? "女 " : "");
        ((TextView) holder.itemView.findViewById(R.id.text_info)).setText(sex + detail.age + "岁");
        ((TextView) holder.itemView.findViewById(R.id.text_phone)).setText(StringUtils.nullToEmpty(detail.phone));
        // Only sex 2 gets the female default; 1 and any unknown code get the male one, which also
        // serves as the placeholder and error image below.
        int headRes = detail.sex == 2 ? R.mipmap.ic_head_female : R.mipmap.ic_head_male;
        if (TextUtils.isEmpty(detail.headPicture)) {
            headView.setImageResource(headRes);
        } else {
            ImageLoader.getInstance().getLoader().load(detail.headPicture, headView, headRes, headRes,
                    new Transformation[]{new HeadImageTransformation()});
        }
    }
}
