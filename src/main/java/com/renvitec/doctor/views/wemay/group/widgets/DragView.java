/*
 * Moves a text view under the finger and parks it against the left or right edge of its parent
 * once released. Touch handling is split between two methods. onTouch drives the drag and the edge
 * slide. onTouchEvent runs only when onTouch returns false, which here means a release less than
 * 100 ms after the press. The bounds array is shared by the touch handler, the slide animator and
 * onDraw, and onDraw re-applies it with layout on every draw. The dragging flag decides whether
 * onLayout runs the normal TextView layout.
 */
package com.renvitec.doctor.views.wemay.group.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.doctor.R;
import com.renvitec.ui_library.utils.DensityUtils;

/**
 * A TextView the user can drag within its parent; on release it slides to the nearer side edge.
 * bounds holds the last dragged or settled left, top, right, bottom so that layout passes do not
 * snap it back.
 */
public class DragView extends AppCompatTextView implements View.OnTouchListener {
    /**
     * Set on the first move and cleared when the edge slide ends; while it is false, onLayout
     * skips the normal layout pass.
     */
    private boolean dragging;
    private float downX = 0;//手指按下的x坐标
    private float downY = 0;//手指按下的y坐标
    private long downTime = 0;//手指按下的时间
    /**
     * Left, top, right and bottom in parent coordinates. All four being zero means the array is
     * not yet seeded, and onDraw fills it on the first draw.
     */
    private int[] bounds = new int[4];
    /** The running edge slide, cancelled when a new touch starts. */
    private ValueAnimator animator;

    public interface OnDragViewClickListener {
        void onDragViewClick();
    }
    private OnDragViewClickListener onDragViewClickListener;
    public OnDragViewClickListener getOnDragViewClickListener() {
        return onDragViewClickListener;
    }
    public void setOnDragViewClickListener(OnDragViewClickListener onDragViewClickListener) {
        this.onDragViewClickListener = onDragViewClickListener;
    }

    /**
     * 拖拽模式，取自 XML 属性，默认 1
     * 为 2 时初始位置贴在屏幕右边
     */
    private int dragMode = 1;

    /**
     * Reads dragMode from the DragView styleable, falling back to 1, and registers the view as its
     * own touch listener, so dragging works without any setup by the caller.
     */
    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragView, 0, 0);
        dragMode = typedArray.getInt(R.styleable.DragView_dragMode, 1);
        typedArray.recycle();
        bindTouchListener();
    }

    public DragView(Context context) {
        this(context, null);
    }

    private void bindTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Outside a drag, the TextView layout is skipped and only the stored rectangle is
        // invalidated; the position itself is restored by the layout call in onDraw.
        if (!dragging) {
            invalidate(bounds[0], bounds[1], bounds[2], bounds[3]);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * 绘制后实现贴边效果
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Seeded once from the position the parent gave the view; later draws keep whatever the
        // drag or the slide stored.
        if (bounds[0] == 0 && bounds[1] == 0 && bounds[2] == 0 && bounds[3] == 0) {
            bounds[0] = getLeft();
            bounds[2] = getRight();
            if (2 == dragMode) {
                // Mode 2 overrides only the horizontal bounds and uses the screen width rather
                // than the parent width: with a 1080 px screen and a 200 px view, left becomes 880
                // and right 1080.
                bounds[0] = DensityUtils.getScreenSize(getContext())[0] - getWidth();
                bounds[2] = DensityUtils.getScreenSize(getContext())[0];
            }
            bounds[1] = getTop();
            bounds[3] = getBottom();
        }
        // Runs on every draw, so the view stays where bounds says even after the parent lays it
        // out again.
        layout(bounds[0], bounds[1], bounds[2], bounds[3]);
    }


    /**
     * onTouch consumes every event except a quick release, so this runs only for a release within
     * 100 ms of the press. The listener therefore fires once per quick tap and not during drags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸拖拽的View时触发
        if(onDragViewClickListener!=null){
            onDragViewClickListener.onDragViewClick();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 左右贴边
     */
    private void animateTo(final int fromX, final int toX) {
        // Duration scales with distance against screen width, multiplied before the integer
        // division. Sliding from 300 to 0 on a 1080 px screen gives 500 * 300 / 1080 = 138 ms, and
        // a view already at its edge gets 0 ms.
        animator = ValueAnimator.ofFloat(fromX, toX)
                .setDuration(500 * Math.abs(fromX - toX) / DensityUtils.getScreenSize(getContext())[0]);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Only left and right change per frame; top, bottom and width come from the
                // current layout.
                DragView.this.layout((int) value, DragView.this.getTop(), (int) (value + DragView.this.getWidth()), DragView.this.getBottom());
                // The target toX is stored, not the current frame value, so that a layout pass
                // during the slide lands on the final edge.
                bounds[0] = toX;
                bounds[1] = getTop();
                bounds[2] = toX + getWidth();
                bounds[3] = getBottom();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made focusable for the slide, and focus is dropped when the slide
                // ends.
                setFocusable(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also reports end after a cancel, so a new press that cancels the
                // slide clears dragging too, until the next move sets it again.
                dragging = false;
                clearFocus();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int screenwidth;
        int screenheight;
        // Clamping uses the parent's size. If the parent is missing or is not a ViewGroup, the
        // cast or the call throws and the screen size is used instead.
        try {
            screenwidth = ((ViewGroup) getParent()).getWidth();
            screenheight = ((ViewGroup) getParent()).getHeight();
        } catch (Exception e) {
            screenwidth = DensityUtils.getScreenSize(getContext())[0];
            screenheight = DensityUtils.getScreenSize(getContext())[1];
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // Stops a running slide so its frame updates do not fight the new drag.
                if (animator != null) animator.cancel();

                // 获取相对View的坐标，即以此View左上角为原点
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 此处必须减去touch事件在view内的偏移，否则view会瞬间移到手指落点的位置
                int disX = (int) (event.getX() - downX);
                int disY = (int) (event.getY() - downY);

                int l = disX + getLeft();
                int t = disY + getTop();
                int r = getWidth() + l;
                int b = getHeight() + t;
                // Each overflow pins one edge and rebuilds the other from the size, so the view
                // never shrinks. For a 200 px view in a 1080 px parent, a computed left of 950
                // gives right 1150, which is clamped to 1080 with left 880.
                if (l < 0) {
                    l = 0;
                    r = getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = getHeight();
                }
                if (r > screenwidth) {
                    r = screenwidth;
                    l = screenwidth - getWidth();
                }
                if (b > screenheight) {
                    b = screenheight;
                    t = screenheight - getHeight();
                }
                // Lets onLayout run the normal layout while the finger is down.
                dragging = true;
                // Stored too, so the layout in onDraw keeps the view under the finger.
                bounds[0] = l;
                bounds[1] = t;
                bounds[2] = r;
                bounds[3] = b;
                layout(l, t, r, b); // 重新布局
                break;
            case MotionEvent.ACTION_UP:
                long upTime = System.currentTimeMillis();
                // Compares the view's centre with the parent's centre. A 200 px view at left 400
                // in a 1080 px parent has its centre at 500, less than 540, so it slides to 0.
                int endX = (getLeft() + getWidth() / 2 < screenwidth / 2) ?
                        // 靠左
                        0 :
                        // 靠右
                        screenwidth - getWidth();
                // The slide starts on every release, taps included.
                animateTo(getLeft(), endX);
                // Returning false lets the event reach onTouchEvent, which notifies the click
                // listener.
                if (upTime - downTime < 100) {
                    // 这是点击事件，不进行拖拽后的操作
                    return false;
                }
                break;
        }
        // Consuming the event keeps it from onTouchEvent, so drags do not count as clicks.
        return true;
    }
}
