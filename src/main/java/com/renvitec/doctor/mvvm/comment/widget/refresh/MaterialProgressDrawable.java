/*
 * Draws a circular progress indicator: a filled background circle, a coloured arc on a ring inside
 * it and, on request, an arrow at the arc's end. It has two modes. While the owner drives it, the
 * setters for trim, progress rotation and arrow scale each store a value and request a redraw.
 * While running, an infinite linear ValueAnimator rewrites the trims and the spin on every frame
 * and moves to the next colour at each repeat. All sizes come from updateSizes, which converts dp
 * constants to pixels with the parent view's screen density.
 */
package com.renvitec.doctor.mvvm.comment.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The spinning arc (with an arrow while pulling) drawn inside MaterialHeader's circle.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {
    /**
     * These size constants are in dp. updateSizes multiplies each one by the display density, so
     * at density 2 the default 56 becomes 112 px.
     */
    private static final int DEFAULT_SIZE_DP = 56;
    private static final int SMALL_SIZE_DP = 40;
    private static final float CENTER_RADIUS = 8.75f;
    private static final float CENTER_RADIUS_SMALL = 7.5f;
    private static final float STROKE_WIDTH = 2.5f;
    private static final float STROKE_WIDTH_SMALL = 3f;
    private static final int ARROW_WIDTH = 10;
    private static final int ARROW_HEIGHT = 5;
    private static final int ARROW_WIDTH_SMALL = 12;
    private static final int ARROW_HEIGHT_SMALL = 6;
    /**
     * This is the longest arc as a fraction of a full turn: 0.8 × 360 = 288 degrees at the peak of
     * each cycle.
     */
    private static final float MAX_PROGRESS_ARC = .8f;
    /**
     * This is one grow-and-shrink cycle in milliseconds. Each repeat of the animator advances
     * colorIndex by one.
     */
    private static final long ANIMATION_DURATION = 1332;

    private final View parent;
    private final Paint paint = new Paint();
    private final Paint circlePaint = new Paint();
    private final Path arrow = new Path();
    private final RectF arcBounds = new RectF();
    private final ValueAnimator animator;

    /**
     * The array must hold at least one colour. draw reads colors[colorIndex], and the repeat
     * listener wraps the index modulo colors.length.
     */
    private int[] colors = {0xFF000000};
    private int colorIndex;
    private int backgroundColor;
    private int alpha = 255;
    private float width;
    private float height;
    private float strokeWidth;
    private float centerRadius;
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Both trims are fractions of a full turn. draw multiplies them by 360, and their difference
     * gives the sweep.
     */
    private float startTrim;
    private float endTrim;
    /**
     * rotation spins the whole canvas and comes from the animator. progressRotation is set by the
     * caller and is added to the arc's start angle instead.
     */
    private float rotation;
    private float progressRotation;
    private float arrowScale;
    private boolean showArrow;

    public MaterialProgressDrawable(View parent) {
        this.parent = parent;
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        updateSizes(MaterialHeader.SIZE_DEFAULT);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // The arc grows over the first half of a cycle and shrinks over the second,
                // while the whole ring keeps turning.
                float grow = t < .5f ? t * 2 : (1 - t) * 2;
                // Worked example at t = 0.25: grow = 0.5, startTrim = 0.1875, endTrim = 0.1875 +
                // 0.05 + 0.5 × 0.75 = 0.6125, so the sweep is 153 degrees. At t = 0 the sweep is
                // 0.05 × 360 = 18 degrees, and at t = 0.5 it is 0.8 × 360 = 288 degrees.
                startTrim = t * .75f;
                endTrim = startTrim + .05f + grow * (MAX_PROGRESS_ARC - .05f);
                rotation = t * 360f;
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // This runs once per completed cycle, so the arc switches colour at each cycle
                // boundary and loops back to the first colour after the last.
                colorIndex = (colorIndex + 1) % colors.length;
            }
        });
    }

    /**
     * @param size {@link MaterialHeader#SIZE_DEFAULT} (56dp) or {@link MaterialHeader#SIZE_SMALL} (40dp)
     */
    public void updateSizes(int size) {
        float density = parent.getResources().getDisplayMetrics().density;
        // Any value other than SIZE_DEFAULT takes the small parameters. For example, at density 3
        // the small size gives a 120 px box, a 22.5 px ring radius, a 9 px stroke and a 36×18 px
        // arrow.
        if (size == MaterialHeader.SIZE_DEFAULT) {
            setSizeParameters(DEFAULT_SIZE_DP * density, CENTER_RADIUS * density, STROKE_WIDTH * density,
                    (int) (ARROW_WIDTH * density), (int) (ARROW_HEIGHT * density));
        } else {
            setSizeParameters(SMALL_SIZE_DP * density, CENTER_RADIUS_SMALL * density, STROKE_WIDTH_SMALL * density,
                    (int) (ARROW_WIDTH_SMALL * density), (int) (ARROW_HEIGHT_SMALL * density));
        }
    }

    private void setSizeParameters(float size, float radius, float stroke, int arrowW, int arrowH) {
        // The drawable is always square, and this size is what getIntrinsicWidth and
        // getIntrinsicHeight report, truncated to int.
        width = height = size;
        centerRadius = radius;
        strokeWidth = stroke;
        arrowWidth = arrowW;
        arrowHeight = arrowH;
        paint.setStrokeWidth(stroke);
    }

    public void showArrow(boolean show) {
        // The redraw is requested only when the flag actually changes.
        if (showArrow != show) {
            showArrow = show;
            invalidateSelf();
        }
    }

    public void setArrowScale(float scale) {
        arrowScale = scale;
        invalidateSelf();
    }

    public void setStartEndTrim(float startAngle, float endAngle) {
        startTrim = startAngle;
        endTrim = endAngle;
        invalidateSelf();
    }

    public void setProgressRotation(float rotation) {
        progressRotation = rotation;
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        // No redraw is requested here, so the new colour appears on the next draw.
        backgroundColor = color;
    }

    public void setColorSchemeColors(int... colors) {
        this.colors = colors;
        // The index is reset so that draw never reads past the end of the new array.
        colorIndex = 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        circlePaint.setColor(backgroundColor);
        // The circle's diameter is the shorter side of the bounds, and it is drawn before the
        // canvas is rotated.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, circlePaint);
        // The save point lets restoreToCount at the end undo the spin, so later drawing on this
        // canvas is not rotated.
        int saveCount = canvas.save();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        // The inset places the ring at centerRadius from the centre. Example: 112 px bounds with a
        // 17.5 px radius give an inset of 56 − 17.5 = 38.5, leaving a 35 px arc box. If the radius
        // is not positive or the bounds are smaller than the stroke, the inset falls back to half
        // the stroke, rounded up.
        float inset = centerRadius <= 0 || Math.min(bounds.width(), bounds.height()) < strokeWidth
                ? (float) Math.ceil(strokeWidth / 2f)
                : Math.min(bounds.width(), bounds.height()) / 2f - centerRadius;
        arcBounds.set(bounds);
        arcBounds.inset(inset, inset);

        // For example, startTrim 0.1875 with progressRotation 0 gives a start of 67.5 degrees,
        // measured clockwise from the positive x axis.
        float startAngle = (startTrim + progressRotation) * 360;
        float sweepAngle = (endTrim - startTrim) * 360;
        paint.setColor(colors[colorIndex]);
        paint.setAlpha(alpha);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        if (showArrow) {
            drawArrow(canvas, startAngle, sweepAngle, bounds);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * The arrow is a triangle built at angle 0, with its base centred on the ring's rightmost
     * point and its tip pointing down, which is the clockwise direction there. The canvas is then
     * rotated to 5 degrees short of the arc's end, so the arrow follows the arc. Both of its sides
     * scale with arrowScale, so a scale of 0 draws nothing visible.
     */
    private void drawArrow(Canvas c, float startAngle, float sweepAngle, Rect bounds) {
        arrow.reset();
        arrow.setFillType(Path.FillType.EVEN_ODD);
        float ringRadius = arcBounds.width() / 2f;
        float x = (float) (ringRadius * Math.cos(0) + bounds.exactCenterX());
        float y = (float) (ringRadius * Math.sin(0) + bounds.exactCenterY());
        arrow.moveTo(0, 0);
        arrow.lineTo(arrowWidth * arrowScale, 0);
        arrow.lineTo(arrowWidth * arrowScale / 2, arrowHeight * arrowScale);
        arrow.offset(x - arrowWidth * arrowScale / 2, y);
        arrow.close();
        // The arrow reuses circlePaint because it needs a fill. draw sets the background colour on
        // this paint again before it draws the circle, so the arrow's colour does not carry over.
        circlePaint.setColor(colors[colorIndex]);
        circlePaint.setAlpha(alpha);
        c.save();
        c.rotate(startAngle + sweepAngle - 5f, bounds.exactCenterX(), bounds.exactCenterY());
        c.drawPath(arrow, circlePaint);
        c.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The drawable reports itself as translucent because the background circle and the alpha
        // can leave pixels partly see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void start() {
        // start does not reset the trims. The first animator update overwrites them, and the arrow
        // is hidden while spinning.
        showArrow = false;
        colorIndex = 0;
        animator.start();
    }

    @Override
    public void stop() {
        // The animator is cancelled and all animation state is reset. The zero-length trim
        // collapses the arc, and setStartEndTrim also triggers the redraw.
        animator.cancel();
        rotation = 0;
        showArrow = false;
        colorIndex = 0;
        setStartEndTrim(0, 0);
    }
}
