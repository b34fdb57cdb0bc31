/*
 * Draws a row of five-point stars and fills them according to a score kept in half-star steps. The
 * constructor and setCurrentScore both clamp the score to 0..totalScore and round its fraction,
 * kept to two decimals: below 0.3 rounds down, below 0.8 becomes .5, and higher rounds up.
 * onMeasure sizes the view to exactly totalScore squares of starHeight. onDraw walks the canvas
 * from star to star, painting each star full, half or empty. When scoreAvailable is set, touch
 * down and move map the finger's x position to a score.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvitec.ui_library.R;

import java.math.BigDecimal;

/**
 * 评分控件
 */
public class RatingBar extends View {

    /**
     * starHeight is both the view height and the width of each star's cell; totalScore is the
     * number of stars.
     */
    private int starHeight, totalScore, starColor, defaultColor;
    /**
     * Always a multiple of 0.5 between 0 and totalScore once set.
     */
    private float currentScore;
    private boolean scoreAvailable;
    private Paint paint;

    /**
     * Created lazily in starColor; onDraw resets the colour for every star anyway.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(starColor);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.FILL);
        }

        return paint;
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2 gives 30 px.
     */
    public int dpToPx(float dp) {
        return (int) ((dp * (getContext().getResources().getDisplayMetrics().density)) + 0.5f);
    }

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);

        totalScore = typedArray.getInt(R.styleable.RatingBar_totalScore, 5);
        // Local value that shadows the field; the field gets the clamped, rounded version below.
        float currentScore = typedArray.getFloat(R.styleable.RatingBar_currentScore, 0.0f);
        starColor = typedArray.getColor(R.styleable.RatingBar_starColor, 0xffffbc00);
        defaultColor = typedArray.getColor(R.styleable.RatingBar_defaultColor, 0xffdbdbdb);
        starHeight = typedArray.getDimensionPixelSize(R.styleable.RatingBar_starHeight, dpToPx(15));
        scoreAvailable = typedArray.getBoolean(R.styleable.RatingBar_scoreAvailable, false);
        typedArray.recycle();

        //总评分在这里校验
        if (totalScore <= 0) {
            // A zero or negative star count falls back to 5 stars.
            totalScore = 5;
        }

        //初始化评分数在这里校验
        if (currentScore <= 0) {
            this.currentScore = 0;
        } else if (currentScore >= totalScore) {
            this.currentScore = totalScore;
        } else {
            // Examples: 3.27 keeps fraction 0.27 and becomes 3; 3.5 stays 3.5; 3.85 has fraction
            // 0.85 and becomes 4.
            BigDecimal bigDecimal = new BigDecimal(currentScore);
            //保留2位小数，四舍五入
            BigDecimal finalCurrentScore = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            //取模
            float fraction = (float) (finalCurrentScore.doubleValue() % 1);
            //分情况取整
            if (fraction < 0.3f) {
                this.currentScore = (float) Math.floor(finalCurrentScore.doubleValue());
            } else if (fraction < 0.8f) {
                this.currentScore = (float) Math.floor(currentScore) +
                        0.5f;
            } else {
                this.currentScore = (float) Math.ceil(currentScore);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (starHeight <= 0) {
            starHeight = dpToPx(15);
        }
        // The parent's specs are ignored: 5 stars of 30 px give exactly 150 by 30 px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(starHeight * totalScore, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(starHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Uses the same clamping and rounding as the constructor; it redraws only when the rounded
     * score changes, so dragging within one half-star step causes no redraw.
     */
    public void setCurrentScore(float currentScore) {
        float score = 0;
        if (currentScore <= 0) {
            score = 0;
        } else if (currentScore >= totalScore) {
            score = totalScore;
        } else {
            BigDecimal bigDecimal = new BigDecimal(currentScore);
            //保留2位小数，四舍五入
            BigDecimal finalCurrentScore = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            //取模
            float fraction = (float) (finalCurrentScore.doubleValue() % 1);
            //分情况取整
            if (fraction < 0.3f) {
                score = (float) Math.floor(finalCurrentScore.doubleValue());
            } else if (fraction < 0.8f) {
                score = 0.5f + (float) Math.floor(currentScore);
            } else {
                score = (float) Math.ceil(currentScore);
            }
        }

        //避免重复重新绘制
        if (this.currentScore != score) {
            this.currentScore = score;
            postInvalidate();
        }
    }

    public float getCurrentScore() {
        return this.currentScore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && scoreAvailable) {
            float x = event.getX();
            int width = getWidth();
            // x is clamped to the view, which keeps the score within 0..totalScore: width 150, 5
            // stars and x 80 give 80 * 5 / 150 ≈ 2.67, whose fraction 0.67 makes 2.5.
            x = x < 0 ? 0 : x > width ? width : x;
            setCurrentScore(x * totalScore / width);
            // Consuming down and move keeps the following move events coming to this view.
            return true;
        }
        // Other actions, and every touch when scoring is off, go to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //外圆半径取高度的0.4，内圆半径按五角星的比例计算
        float halfHeight = getHeight() * 0.5f;
        float outRadius = getHeight() * 0.4f;
        // sin 18° / sin 126° ≈ 0.309 / 0.809 ≈ 0.382 of the outer radius: height 30 gives an outer
        // radius of 12 and an inner radius of about 4.6.
        float inRadius = sinDegrees(90 - 72) * outRadius / sinDegrees(90 + 36);
        getPaint().setStrokeWidth(outRadius * 0.1f);
        // Canvas transforms accumulate from star to star: each step undoes the previous -18° turn
        // and then moves one view height right, so star i is centred at (halfHeight + i * height,
        // halfHeight).
        for (int i = 0; i < totalScore; i++) {
            if (i > 0) {
                //撤销上一颗星的-18度旋转
                canvas.rotate(18);
                //旋转后位移X轴
                canvas.translate(halfHeight * 2, 0);
            } else {
                canvas.translate(halfHeight, halfHeight);
            }

            //旋转-18度，使五角星的一个顶点朝上
            canvas.rotate(-18);
            // Star i (from 0) is full once the score reaches i + 1, half when the score lies
            // between i and i + 1 (only .5 scores do), and empty otherwise. Score 2.5 with 5 stars
            // gives stars 0 and 1 full, star 2 half, and stars 3 and 4 empty.
            if (i + 1 <= currentScore) {
                Path path = buildStarPath(outRadius, inRadius);
                getPaint().setColor(starColor);
                canvas.drawPath(path, paint);
            } else if (i < currentScore) {
                // The left half is drawn in starColor and the right half in defaultColor, both
                // within the same cell.
                Path star = buildHalfStarPath(outRadius, inRadius, true);
                getPaint().setColor(starColor);
                canvas.drawPath(star, paint);
                star = buildHalfStarPath(outRadius, inRadius, false);
                paint.setColor(defaultColor);
                canvas.drawPath(star, paint);
            } else {
                Path path = buildStarPath(outRadius, inRadius);
                paint.setColor(defaultColor);
                canvas.drawPath(path, paint);
            }
        }
    }


    /**
     * @param outRadius 外圆半径
     * @param inRadius  内圆半径
     * @param isLeft    true:左半颗 false;右半颗
     */
    private Path buildHalfStarPath(float outRadius, float inRadius, boolean isLeft) {
        //创建五角星的轨迹
        Path star = new Path();
        // Both halves share the edge from the outer point at 288° to the inner point at 108°;
        // after onDraw's -18° turn these point straight up and down, splitting the star along its
        // vertical axis. The left half then runs through the points from 144° to 252°, the right
        // half through those from 72° round to 324°.
        if (isLeft) {
            star.moveTo(cosDegrees(144 * 2) * outRadius, sinDegrees(144 * 2) * outRadius);
            star.lineTo(cosDegrees(144 - 36) * inRadius, sinDegrees(144 - 36) * inRadius);
            star.lineTo(cosDegrees(144) * outRadius, sinDegrees(144) * outRadius);
            star.lineTo(cosDegrees(144 + 36) * inRadius, sinDegrees(144 + 36) * inRadius);
            star.lineTo(cosDegrees(144 + 72) * outRadius, sinDegrees(144 + 72) * outRadius);
            star.lineTo(cosDegrees(144 + 108) * inRadius, sinDegrees(144 + 108) * inRadius);
        } else {
            star.moveTo(cosDegrees(144 * 2) * outRadius, sinDegrees(144 * 2) * outRadius);
            star.lineTo(cosDegrees(144 - 36) * inRadius, sinDegrees(144 - 36) * inRadius);
            star.lineTo(cosDegrees(144 - 72) * outRadius, sinDegrees(144 - 72) * outRadius);
            star.lineTo(cosDegrees(144 - 108) * inRadius, sinDegrees(144 - 108) * inRadius);
            star.lineTo(cosDegrees(360) * outRadius, sinDegrees(360) * outRadius);
            star.lineTo(cosDegrees(324) * inRadius, sinDegrees(324) * inRadius);
        }

        star.close();

        return star;
    }

    /**
     * Ten points around the canvas origin, the star's centre, alternating outer and inner radius
     * every 36° and starting with the outer point at 0°.
     */
    private Path buildStarPath(float outRadius, float inRadius) {
        //创建五角星的轨迹
        Path star = new Path();
        star.moveTo(cosDegrees(0) * outRadius, sinDegrees(0) * outRadius);
        star.moveTo(cosDegrees(0) * outRadius, sinDegrees(0) * outRadius);
        star.lineTo(cosDegrees(0 + 36) * inRadius, sinDegrees(0 + 36) * inRadius);
        star.lineTo(cosDegrees(0 + 72) * outRadius, sinDegrees(0 + 72) * outRadius);
        star.lineTo(cosDegrees(0 + 108) * inRadius, sinDegrees(0 + 108) * inRadius);
        star.lineTo(cosDegrees(0 + 144) * outRadius, sinDegrees(0 + 144) * outRadius);
        star.lineTo(cosDegrees(0 + 180) * inRadius, sinDegrees(0 + 180) * inRadius);
        star.lineTo(cosDegrees(0 + 216) * outRadius, sinDegrees(0 + 216) * outRadius);
        star.lineTo(cosDegrees(0 + 252) * inRadius, sinDegrees(0 + 252) * inRadius);
        star.lineTo(cosDegrees(0 + 288) * outRadius, sinDegrees(0 + 288) * outRadius);
        star.lineTo(cosDegrees(0 + 324) * inRadius, sinDegrees(0 + 324) * inRadius);
        star.close();

        return star;
    }

    /**
     * Converts degrees to radians; results are floats for use as Path coordinates.
     */
    float cosDegrees(int angle) {
        return (float) Math.cos(angle * Math.PI / 180);
    }

    float sinDegrees(int angle) {
        return (float) Math.sin(angle * Math.PI / 180);
    }


}
