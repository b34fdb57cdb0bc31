/*
 * Pull-to-refresh header showing a material-style spinner in a small shaded circle and, if
 * enabled, a filled wave curve that follows the pull. The refresh layout drives it: onMoving maps
 * each drag offset to the circle's position and the spinner's arrow, trim and rotation, onReleased
 * starts the spin and settles the circle, onFinish stops and shrinks it, and the next
 * PullDownToRefresh state restores it. state, set on each state change, keeps drag visuals from
 * being applied while refreshing. finished keeps non-drag moves from touching the spinner after a
 * finish.
 */
package com.renvitec.doctor.mvvm.comment.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.renvitec.doctor.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MaterialHeader extends SimpleComponent implements RefreshHeader {
    //<editor-fold desc="Field">
    public static final int SIZE_DEFAULT = 0;
    public static final int SIZE_SMALL = 1;
    protected static final int COLOR_DEFAULT = 0xFFFAFAFA;
    protected static final float PROGRESS_THRESHOLD = 0.8f;
    @VisibleForTesting
    protected static final int SMALL_SIZE_DP = 40;
    @VisibleForTesting
    protected static final int DEFAULT_SIZE_DP = 56;

    protected boolean showWave = false;
    /**
     * Circle diameter in pixels: 40dp unless setProgressStyle picks 56dp.
     */
    protected int circleSize;
    protected boolean finished;
    /**
     * Wave depth in pixels, capped at the header height; overflowHeight is how far the pull goes
     * past that height.
     */
    protected int waveY;
    protected int overflowHeight;
    protected Path path;
    protected Paint paint;

    protected MaterialProgressDrawable progressDrawable;
    protected ImageView circleView;
    protected RefreshState state;
    //</editor-fold>

    //<editor-fold desc="View">
    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //设置默认样式
        mSpinnerStyle = SpinnerStyle.MatchLayout;
        //设置默认尺寸
        setMinimumHeight(SmartUtil.dp2px(100f));
        progressDrawable = new MaterialProgressDrawable(this);
        progressDrawable.setBackgroundColor(COLOR_DEFAULT);
        progressDrawable.setAlpha(255);
        int[] rainbow = {0xFF0099CC, 0xFFFF4444, 0xFF669900, 0xFFAA66CC, 0xFFFF8800};
        progressDrawable.setColorSchemeColors(rainbow[0], rainbow[1], rainbow[2], rainbow[3], rainbow[4]);
        this.circleView = new CircleImageView(context, COLOR_DEFAULT);
        circleView.setImageDrawable(progressDrawable);
        addView(circleView);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        circleSize = (int) (SMALL_SIZE_DP * metrics.density);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialHeader);
        showWave = ta.getBoolean(R.styleable.MaterialHeader_mhShowBezierWave, showWave);
        paint.setColor(ta.getColor(R.styleable.MaterialHeader_mhPrimaryColor, 0xff11bbff));
        if (ta.hasValue(R.styleable.MaterialHeader_mhShadowRadius)) {
            int radius = ta.getDimensionPixelOffset(R.styleable.MaterialHeader_mhShadowRadius, 0);
            int color = ta.getColor(R.styleable.MaterialHeader_mhShadowColor, 0xff000000);
            // A shadow on a filled path paint needs a software layer to be drawn.
            paint.setShadowLayer(radius, 0, 0, color);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        ta.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header takes the full size it is given, while the circle is always measured as an
        // exact circleSize square.
        super.setMeasuredDimension(
                View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
        int tWidth = View.MeasureSpec.makeMeasureSpec(circleSize, View.MeasureSpec.EXACTLY);
        int tHeight = View.MeasureSpec.makeMeasureSpec(circleSize, View.MeasureSpec.EXACTLY);
        circleView.measure(tWidth, tHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        View child = circleView;
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // Only the layout editor preview draws the circle in place, centred on waveY with a full
        // arrow.
        if (isInEditMode() && waveY > 0) {
            int childTop = waveY - childHeight / 2;
            child.layout(width / 2 - childWidth / 2, childTop,
                    width / 2 + childWidth / 2, childHeight + childTop);
            progressDrawable.showArrow(true);
            progressDrawable.setStartEndTrim(0f, 0.8f);
            progressDrawable.setArrowScale(1f);
            child.setAlpha(1f);
            child.setVisibility(VISIBLE);
        } else {
            // At rest the circle sits just above the header's top edge, centred horizontally;
            // onMoving reveals it with translationY.
            child.layout(width / 2 - childWidth / 2, -circleSize,
                    width / 2 + childWidth / 2, childHeight - circleSize);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showWave) {
            path.reset();
            path.lineTo(0, waveY);
            // The path runs down the left edge to waveY, curves through a control point below the
            // middle, reaches waveY on the right edge, then goes up to the top corner. The fill is
            // drawn before the children so the circle stays on top. With overflowHeight 100 the
            // control point sits 190 px below waveY.
            path.quadTo(getMeasuredWidth() / 2, waveY + overflowHeight * 1.9f, getMeasuredWidth(), waveY);
            path.lineTo(getMeasuredWidth(), 0);
            canvas.drawPath(path, paint);
        }
        super.dispatchDraw(canvas);
    }
    //</editor-fold>

    //<editor-fold desc="RefreshHeader">
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (!showWave) {
            // Without the wave, the header asks the kernel not to move the content by default.
            kernel.requestDefaultTranslationContentFor(MaterialHeader.this, false);
        }
        if (isInEditMode()) {
            // Gives the editor preview a wave and a circle position at half the height.
            overflowHeight = waveY = height / 2;
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (showWave) {
            // Wave values update on every move, even when the spinner code below is skipped.
            waveY = Math.min(offset, height);
            overflowHeight = Math.max(0, offset - height);
            postInvalidate();
        }

        // Moves not driven by a finger leave the spinner alone while it animates or after a
        // finish, so the release and finish effects are not undone.
        if (!isDragging && (progressDrawable.isRunning() || finished)) {
            return;//正在执行动画或已结束时不处理
        }

        View child = circleView;
        if (state != RefreshState.Refreshing) {
            // With height 300, offset 240 gives dragPercent 0.8 and adjustedPercent (0.8 - 0.4) *
            // 5/3 ≈ 0.667, with no tension below full height, so trim end ≈ 0.533, arrow scale ≈
            // 0.667 and rotation ≈ 0.008. Offset 450 gives adjustedPercent 1,
            // tensionSlingshotPercent 0.5, tensionPercent ≈ 0.219 and rotation ≈ 0.294.
            float originalDragPercent = offset * 1f / height;
            float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
            float adjustedPercent = (float) Math.max(dragPercent - 0.4, 0.0) * 5f / 3f;
            float extraOS = Math.abs(offset) - height;
            float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, height * 2f) / height);
            float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;

            progressDrawable.showArrow(true);
            progressDrawable.setStartEndTrim(0f, Math.min(0.8f, adjustedPercent * 0.8f));
            progressDrawable.setArrowScale(Math.min(1f, adjustedPercent));
            progressDrawable.setProgressRotation((-0.25f + 0.4f * adjustedPercent + tensionPercent * 2) * 0.5f);
            child.setAlpha(Math.min(1f, originalDragPercent * 2f));
        }

        // The circle follows the offset one to one until the offset reaches circleSize, then moves
        // at half speed so its centre stays at offset / 2; with circleSize 80, offset 40 gives 40
        // and offset 240 gives 160.
        int end = offset / 2 + circleSize / 2;
        child.setTranslationY(Math.min((float) offset, end));
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        progressDrawable.start();
        View child = circleView;
        // Given the circle's resting top of -circleSize, the target translation height / 2 +
        // circleSize / 2 puts its centre at half the header height.
        int endTargetOffset = height / 2;
        if ((int) child.getTranslationY() != endTargetOffset + circleSize / 2) {
            child.animate().translationY(endTargetOffset + circleSize / 2);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        ImageView child = circleView;
        state = newState;
        switch (newState) {
            case PullDownToRefresh:
                // A new pull clears finished and undoes the zero scale left by onFinish.
                finished = false;
                child.setVisibility(VISIBLE);
                child.setScaleX(1f);
                child.setScaleY(1f);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {

        ImageView child = circleView;

        progressDrawable.stop();
        // Shrinks the circle to nothing; finished then stops non-drag moves from redrawing the
        // spinner until the next pull.
        child.animate().scaleX(0).scaleY(0);

        finished = true;
        return 0;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        if (colors.length > 0) {
            // Only the first colour is used, as the wave's fill.
            paint.setColor(colors[0]);
        }
    }

    public MaterialHeader setColorSchemeColors(int... colors) {
        progressDrawable.setColorSchemeColors(colors);
        return this;
    }

    public MaterialHeader setProgressStyle(int style) {
        if (style == SIZE_DEFAULT || style == SIZE_SMALL) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (style == SIZE_DEFAULT) {
                circleSize = (int) (DEFAULT_SIZE_DP * metrics.density);
            } else {
                circleSize = (int) (SMALL_SIZE_DP * metrics.density);
            }
            // Clearing the image first makes the ImageView take the drawable again after its size
            // change, since setting the same drawable again would be ignored.
            circleView.setImageDrawable(null);
            progressDrawable.updateSizes(style);
            circleView.setImageDrawable(progressDrawable);
        }
        return this;
    }

    public MaterialHeader setShowWave(boolean show) {
        this.showWave = show;
        return this;
    }
    //</editor-fold>
}
