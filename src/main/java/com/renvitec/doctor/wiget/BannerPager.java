/*
 * Extends ViewPager so that an optional listener hears, on every touch event, whether the user is
 * currently handling the pager, before normal paging runs. The listener is set with
 * setOnOperatingListener; while it is null, touches are only paged.
 */
package com.renvitec.doctor.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerPager extends ViewPager {
    private OnOperatingListener operatingListener;

    public BannerPager(Context context) {
        super(context);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOperatingListener(OnOperatingListener listener) {
        operatingListener = listener;
    }

    /**
     * Every event except ACTION_UP and ACTION_CANCEL reports the pager as being operated; UP and
     * CANCEL (a parent took the swipe) report false.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            if (operatingListener != null)
                operatingListener.onOperating(true);
        } else {
            if (operatingListener != null)
                operatingListener.onOperating(false);
        }
        // The listener is called before paging handles the event, and the pager's own result is
        // returned unchanged.
        return super.onTouchEvent(ev);
    }

    /**
     * Called once per touch event, so a drag reports true again on every move.
     */
    public interface OnOperatingListener {
        void onOperating(boolean operating);
    }
}
