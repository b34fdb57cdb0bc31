package com.lorritor.multi.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 类描述：RecyclerAdapter 的 ViewHolder，记录当前绑定的数据
 */

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private Object item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The item this holder was last bound to. It is null until the first bind.
     */
    public Object getItem() {
        return item;
    }

    /**
     * Called by RecyclerAdapter before each bind.
     */
    public void setItem(Object item) {
        this.item = item;
    }
}
