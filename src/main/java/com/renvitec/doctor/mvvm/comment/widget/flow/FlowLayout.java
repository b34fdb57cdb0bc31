/*
 * Measuring and placing use the same wrap test: a row breaks when it already holds a child and the
 * next one, plus the gap, would overrun the inner width. GONE children take neither room nor a
 * gap. setQuestionImageUrls fills the layout with fixed-size image views.
 */
package com.renvitec.doctor.mvvm.comment.widget.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.ui_library.utils.DensityUtils;

import java.util.List;

/**
 * Lays out its children left to right in rows, starting a new row when the next child does not
 * fit, with a gap of 8dp between children and between rows.
 */
public class FlowLayout extends ViewGroup {

    /**
     * The 8dp gap in pixels, fixed at construction.
     */
    private final int spacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = DensityUtils.dp2px(context, 8);
    }

    /**
     * Shows the images of a question, 80dp squares, in place of any shown before.
     */
    public void setQuestionImageUrls(List<String> urls) {
        // Old images are removed first, so a null or empty list leaves the layout empty.
        removeAllViews();
        if (urls == null) {
            return;
        }
        int size = DensityUtils.dp2px(getContext(), 80);
        for (String url : urls) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // These are ViewGroup's LayoutParams; their fixed size is what measureChild reads.
            addView(imageView, new LayoutParams(size, size));
            ImageLoader.getInstance().getLoader().load(url, imageView, R.mipmap.ic_default, R.mipmap.ic_default, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means no limit, so every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // With a 300px inner width, 16px gap and 160px children: 160+16+160=336>300, so the
            // second child starts a new row. A child wider than the limit still takes a row of its
            // own.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxWidth) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth);
                // Each closed row adds its height plus the gap; the last row is added after the
                // loop, with no gap below it.
                usedHeight += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // For the two 160px rows of the example, the content height is 160+16+160=336px before
        // padding.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // left already includes the gap after the previous child, so this test matches the
            // measure pass when the final width equals the measured one.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            left += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
