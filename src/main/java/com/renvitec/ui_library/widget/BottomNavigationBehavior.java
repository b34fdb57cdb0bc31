/*
 * A CoordinatorLayout behavior that slides its child off the bottom edge while content scrolls in
 * one direction and back when it scrolls in the other. It reacts to vertical nested scrolls only,
 * and both animators run 200 ms.
 */
package com.renvitec.ui_library.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Both are built on first use with the child's height at that moment; later size changes are
     * not picked up.
     */
    private ObjectAnimator showAnimator, hideAnimator;

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 向下滚动时隐藏View，向上滚动时显示View
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                                  int dx, int dy, int[] consumed) {
        // A positive dy hides the view. The scroll is never consumed, so the scrolling child still
        // receives it in full.
        if (dy > 0) {
            if (null == hideAnimator) {
                hideAnimator = ObjectAnimator.ofFloat(child, "translationY", 0, child.getHeight());
                hideAnimator.setDuration(200);
            }
            // Starts only from the fully shown position, so repeated scroll events during or after
            // hiding do not restart it.
            if (!hideAnimator.isRunning() && child.getTranslationY() <= 0) {
                hideAnimator.start();
            }
        } else if (dy < 0) {
            if (null == showAnimator) {
                showAnimator = ObjectAnimator.ofFloat(child, "translationY", child.getHeight(), 0);
                showAnimator.setDuration(200);
            }
            // Starts only once the view is fully hidden; a reversal while the hide animation is
            // running is ignored.
            if (!showAnimator.isRunning() && child.getTranslationY() >= child.getHeight()) {
                showAnimator.start();
            }
        }
    }

    /**
     * 判断是否需要垂直滚动
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Exact comparison: a nested scroll that reports both axes is not tracked.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
