package com.lorritor.improve.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 类描述：防止快速重复点击的点击监听
 */

public abstract class SafeClickListener implements View.OnClickListener {

    /**
     * 两次有效点击的最小间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    private long lastClickTime;

    /**
     * A click within 500 ms of the last accepted click of this listener is dropped and does not
     * move lastClickTime, so a burst of fast taps is measured from its first tap. The first click
     * always passes.
     */
    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);
}
