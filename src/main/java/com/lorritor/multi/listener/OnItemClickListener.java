package com.lorritor.multi.listener;

import com.lorritor.multi.adapter.holder.BaseViewHolder;

/**
 * 类描述：RecyclerAdapter 的条目点击监听
 */

public interface OnItemClickListener {

    /**
     * @param holder 被点击的条目，{@link BaseViewHolder#getItem()} 是它绑定的数据
     */
    void onItemClick(BaseViewHolder holder);
}
