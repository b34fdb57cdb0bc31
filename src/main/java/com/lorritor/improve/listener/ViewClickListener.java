package com.lorritor.improve.listener;

import android.view.View;

/**
 * 类描述：View 的点击监听
 */

public abstract class ViewClickListener implements View.OnClickListener {

    /**
     * Every click is passed on to onViewClick.
     */
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
