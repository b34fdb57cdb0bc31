/*
 * Turns a ViewPager into a page switcher driven only by code: touches are never intercepted or
 * handled, so swiping does nothing, and every page change jumps without animation.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomeViewPager extends ViewPager {
    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Selecting the page already shown is ignored, and smoothScroll is dropped.
        if (item != getCurrentItem()) {
            super.setCurrentItem(item, false);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (item != getCurrentItem()) {
            super.setCurrentItem(item, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
