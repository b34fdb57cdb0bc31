/*
 * Adds swipe-from-left-edge-to-close to an activity by replacing its content frame with a
 * scrolling frame that holds the same children. setSwipeBackEnabled does the swap once, and later
 * calls only toggle the flag on the existing wrapper. The wrapper takes over a rightward drag that
 * starts near the left edge. It first asks the activity, through reflection, to become
 * translucent, and about 50 ms later it starts scrolling the content with the finger while shading
 * the uncovered strip. On release a Scroller either animates back to rest, which reverts the
 * translucency, or slides the content fully off, after which computeScroll finishes the activity.
 */
package com.renvitec.ui_library.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.ContentFrameLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import com.renvitec.ui_library.R;

import java.lang.reflect.Method;

public class SwipeBackDelegate {

    public static void setSwipeBackEnabled(Activity activity, boolean enabled) {
        // Below API 21 the call does nothing, so swipe-back is never installed there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        View contentView = activity.findViewById(android.R.id.content);

        // SwipeBackLayout is itself a ContentFrameLayout, so the last check stops a second call
        // from wrapping the wrapper; a false flag on an unwrapped activity falls through both
        // branches and does nothing.
        if (enabled && contentView instanceof ContentFrameLayout && !(contentView instanceof SwipeBackLayout)) {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                SwipeBackLayout swipeBackLayout = new SwipeBackLayout(activity);

                // Always taking index 0 moves the children across in their original order, since
                // each removal shifts the rest down.
                while (((ViewGroup) contentView).getChildCount() > 0) {
                    View child = ((ViewGroup) contentView).getChildAt(0);
                    ((ViewGroup) contentView).removeViewAt(0);
                    swipeBackLayout.addView(child);
                }

                ((ViewGroup) parent).removeView(contentView);

                // Reusing android.R.id.content lets later calls find this wrapper through
                // findViewById, which is how the else branch below reaches it.
                swipeBackLayout.setId(android.R.id.content);
                swipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(contentView.getLayoutParams()));

                // The window background is made transparent below, so a first child without its
                // own background is given an opaque light grey one rather than being see-through.
                if (swipeBackLayout.getChildCount() > 0) {
                    View child = swipeBackLayout.getChildAt(0);
                    if (child.getBackground() == null) {
                        child.setBackgroundColor(0xfff4f4f4);
                    }
                }

                ((ViewGroup) parent).addView(swipeBackLayout);

                activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        } else if (contentView instanceof SwipeBackLayout) {
            ((SwipeBackLayout) contentView).setSwipeEnabled(enabled);
        }
    }

    private static class SwipeBackLayout extends ContentFrameLayout {

        private Scroller scroller;
        /**
         * Read once at construction; it is the full slide-off distance and the base for the edge
         * strip, the release threshold and the shadow fade.
         */
        private int screenWidth;
        private int touchSlop;

        /**
         * Width of the left strip where a swipe must start: on a 1080 px screen, 1080 / 12 = 90
         * px.
         */
        private int edgeSize;
        private boolean swipeEnabled = true;

        public SwipeBackLayout(Context context) {
            super(context);
            this.scroller = new Scroller(context);
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.edgeSize = screenWidth / 12;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void setSwipeEnabled(boolean enabled) {
            this.swipeEnabled = enabled;
        }

        /**
         * onTouchEvent updates these on every move, so the deltas it computes are per event.
         */
        private int lastX;
        private int lastY;
        /**
         * Set only on ACTION_DOWN in onInterceptTouchEvent and read by both handlers to decide
         * whether the gesture began inside the edge strip.
         */
        private int downX;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // State -1 means the reflective conversion failed, so the layout then behaves like a
            // plain frame for every touch.
            if (!(getContext() instanceof Activity) || !swipeEnabled || translucentState == -1) {
                return super.onInterceptTouchEvent(ev);
            }
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            boolean intercept = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = downX = (int) ev.getX();
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastX is not updated on moves here, so the delta runs from the down point;
                    // the drag must exceed touch slop to the right in total and be more horizontal
                    // than vertical before it is taken from the children.
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;
                    if (downX < edgeSize && deltaX > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                        intercept = true;
                    }
                    break;
            }
            return intercept;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!(getContext() instanceof Activity) || !swipeEnabled || translucentState == -1) {
                return super.onTouchEvent(event);
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;
                    // convertToTranslucent returns at once unless the state is 0, so calling it on
                    // each move starts the conversion only once; scrolling waits until the delayed
                    // callback sets state 2.
                    if (downX < edgeSize && Math.abs(deltaX) > Math.abs(deltaY)) {
                        convertToTranslucent((Activity) getContext());
                        if (translucentState == 2) {
                            // Negating the delta moves the content with the finger: a 20 px move
                            // right gives scrollBy(-20), making scrollX more negative.
                            int distance = -deltaX;
                            // If the content would sit left of its resting place, it is pinned
                            // back at 0 instead of scrolling further.
                            if (-getScrollX() < 0) {
                                scrollTo(0, 0);
                            } else {
                                scrollBy(distance, 0);
                            }
                        }
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel, a drag under one third of the screen springs back to
                    // 0; a longer drag slides the page fully off, over 300 ms.
                    if (-getScrollX() < screenWidth / 3) {
                        // On a 1080 px screen the threshold is 360: releasing at scrollX -300
                        // animates by +300 to 0, while releasing at -500 animates by -580 to
                        // -1080.
                        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
                        invalidate();
                    } else {
                        scroller.startScroll(getScrollX(), 0, -screenWidth - getScrollX(), 0, 300);
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
            // Returning true keeps the later events of the gesture coming to this view.
            return true;
        }

        @Override
        public void computeScroll() {
            Context context = getContext();
            if (!(context instanceof Activity)) {
                return;
            }
            // While the animation runs, each frame applies the Scroller position and asks for
            // another; reaching 0 reverts the translucency, and once it has stopped with the
            // content pushed at least a full width off, the activity is finished with the
            // library's slide animations.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidate();
                if (-getScrollX() == 0) {
                    convertFromTranslucent((Activity) context);
                }
            } else if (-getScrollX() >= getWidth()) {
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // scrollX is negative while the content is dragged to the right.
            int scrollX = getScrollX();
            if (scrollX < 0) {
                // Shifting the canvas by scrollX undoes the scroll offset, so the rectangle covers
                // the strip the content has uncovered at the left.
                canvas.translate(scrollX, 0);
                // Alpha fades from 175 at rest to 0 at a full slide: at scrollX -540 on a 1080 px
                // screen it is 175 - 87 = 88.
                getShadowPaint().setAlpha(175 + 175 * scrollX / screenWidth);
                canvas.drawRect(0, 0, -scrollX, getHeight(), getShadowPaint());
            }
        }

        private Paint shadowPaint;

        /**
         * Created on first use and then reused; only its alpha changes between frames.
         */
        private Paint getShadowPaint() {
            if (shadowPaint == null) {
                shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shadowPaint.setColor(Color.BLACK);
            }
            return shadowPaint;
        }

        // 0：初始状态，1：中间状态，2：透明状态，-1：不支持
        private int translucentState = 0;

        @SuppressLint("NewApi")
        private void convertToTranslucent(final Activity activity) {
            // Only a layout at rest (state 0) starts a conversion; state 1 marks it in progress,
            // so repeated move events do nothing.
            if (translucentState != 0) {
                return;
            }
            translucentState = 1;
            try {
                // The activity's own options are fetched and passed back, with a null listener, to
                // its non-public convertToTranslucent, whose listener parameter type is found
                // among Activity's nested classes by name.
                Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptions.setAccessible(true);
                Object options = getActivityOptions.invoke(activity);

                Class<?>[] classes = Activity.class.getDeclaredClasses();
                Class<?> translucentConversionListenerClass = null;
                for (Class<?> clazz : classes) {
                    if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClass = clazz;
                    }
                }
                Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClass, ActivityOptions.class);
                convertToTranslucent.setAccessible(true);
                convertToTranslucent.invoke(activity, null, options);
                // State 2, which lets onTouchEvent scroll, is set 50 ms after the call rather than
                // when it returns.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        translucentState = 2;
                    }
                }, 50);
            } catch (Throwable t) {
                // Any failure, including a missing method, sets -1, which makes both touch
                // handlers defer to the superclass.
                translucentState = -1;
                t.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        private void convertFromTranslucent(final Activity activity) {
            // Runs only after a completed conversion; the state returns to 0 50 ms later, so the
            // next swipe can convert again.
            if (translucentState != 2) {
                return;
            }
            translucentState = 1;
            try {
                Method convertFromTranslucent = Activity.class.getDeclaredMethod("convertFromTranslucent");
                convertFromTranslucent.setAccessible(true);
                convertFromTranslucent.invoke(activity);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        translucentState = 0;
                    }
                }, 50);
            } catch (Throwable t) {
                translucentState = -1;
                t.printStackTrace();
            }
        }

    }
}
