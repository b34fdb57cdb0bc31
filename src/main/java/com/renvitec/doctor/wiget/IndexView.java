/*
 * Draws a vertical strip of single-character index entries (A to Z unless the indexTexts attribute
 * gives others). Touching it picks the entry under the finger. A down or move touch stores the
 * slot index and redraws. onDraw colours that slot and reports its character to the listener.
 * Lifting or cancelling clears the selection. Slot height is derived in onDraw from the current
 * view height and is then reused by onTouchEvent.
 */
package com.renvitec.doctor.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvitec.doctor.R;

/**
 * 显示字母列表  用于索引
 */
public class IndexView extends View {
    private String letters;
    private Paint paint;
    private int viewHeight;
    private int viewWidth;
    private float itemHeight;
    private int textSize;
    private int normalColor;
    private int selectedColor;
    /**
     * -1 means no slot is selected; any other value is a slot index.
     */
    private int selectedIndex = -1;
    private OnTextSelectListener textSelectListener;

    public interface OnTextSelectListener {
        void onTextSelect(String textSelect);
    }

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexView);
        letters = typedArray.getString(R.styleable.IndexView_indexTexts);
        textSize = typedArray.getDimensionPixelSize(R.styleable.IndexView_indexTextSize, 22);
        normalColor = typedArray.getColor(R.styleable.IndexView_indexColor, Color.parseColor("#9fd8ee"));
        selectedColor = typedArray.getColor(R.styleable.IndexView_indexSelectColor, Color.parseColor("#404040"));
        typedArray.recycle();
        if (TextUtils.isEmpty(letters)) {
            letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String letters) {
        this.letters = letters;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int wrapWidth = textSize + getPaddingLeft() + getPaddingRight();
        // Each entry takes its text size plus a third, e.g. text size 22 gives 29 px per entry and
        // 754 px for 26 letters, plus padding; the width is one text size plus padding.
        int wrapHeight = (textSize + textSize / 3) * letters.length() + getPaddingBottom() + getPaddingTop();
        // When neither dimension is AT_MOST, the size set by super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wrapWidth, wrapHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wrapWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, wrapHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The slot height is the view height split evenly, e.g. 754 px over 26 letters is 29 px.
        itemHeight = 1.0f * viewHeight / letters.length();

        for (int i = 0; i < letters.length(); i++) {
            if (selectedIndex == i) {
                paint.setColor(selectedColor);
                // The listener fires from inside drawing, so it reports again on every redraw
                // while a slot is selected.
                if (textSelectListener != null) {
                    textSelectListener.onTextSelect(String.valueOf(letters.charAt(i)));
                }
            } else {
                paint.setColor(normalColor);
            }
            // Each character is centred horizontally. Its baseline sits half a slot plus half a
            // text size below the slot top, e.g. slot 29 and text 22 put the first baseline at
            // 25.5.
            canvas.drawText(String.valueOf(letters.charAt(i)), 1.0f * viewWidth / 2, (i * itemHeight + (textSize + itemHeight) / 2), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The slot is the touch y over the unrounded slot height; the result is not
                // bounded, so touches above or below the view give indexes outside the letters.
                int touchedIndex = (int) (event.getY() / itemHeight);
                if (selectedIndex != touchedIndex) {
                    selectedIndex = touchedIndex;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing to -1 removes the highlight and stops the listener being called.
                selectedIndex = -1;
                invalidate();
                break;

        }
        // Every event is consumed so the view keeps getting the move and up events of the gesture.
        return true;
    }

    public void setOnTextSelectListener(OnTextSelectListener selectListener) {
        this.textSelectListener = selectListener;
    }
}
