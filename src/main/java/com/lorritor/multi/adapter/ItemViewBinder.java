package com.lorritor.multi.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorritor.multi.adapter.holder.BaseViewHolder;

/**
 * 类描述：一种数据类型的条目绑定器，通过 {@link RecyclerAdapter#register(Class, ItemViewBinder)} 注册
 *
 * @param <T>  条目的数据类型
 * @param <VH> 条目的 ViewHolder
 */

public abstract class ItemViewBinder<T, VH extends BaseViewHolder> {

    /**
     * Called once for each new row of this type.
     */
    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * Called on every bind. holder.getItem() is already the same item.
     */
    protected abstract void onBindViewHolder(VH holder, T item);
}
