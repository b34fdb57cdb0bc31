/*
 * Binds a GroupMemberItem to a row showing the member's portrait, cropped to a circle by
 * HeadImageTransformation, and the member's name. The portrait is loaded through the app's
 * ImageLoader with ic_head_doc given as both fallback resources. There is no click handling in
 * this class.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.GroupMemberItem;
import com.renvitec.doctor.framework.ImageLoader;
import com.squareup.picasso.Transformation;

/**
 * A group member's portrait and name.
 */
public class GroupMemberBinder extends ItemViewBinder<GroupMemberItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_group_member, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, GroupMemberItem item) {
        // A new HeadImageTransformation is made on each bind, but its key never changes, so
        // Picasso can reuse one cached circular copy of a picture across rows.
        ImageLoader.getInstance().getLoader().load(item.pictureUrl, (ImageView) holder.itemView.findViewById(R.id.image_head),
                R.mipmap.ic_head_doc, R.mipmap.ic_head_doc, new Transformation[]{new HeadImageTransformation()});
        ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(item.name);
    }
}
