/*
 * Draws separators between the items of a RecyclerView whose layout manager is a
 * LinearLayoutManager. getItemOffsets reserves dividerSize pixels after each item: below it when
 * the list is vertical, to its right when horizontal. onDraw fills that gap with dividerColor and
 * paints the inset ends white. The setters return this for chaining and do not trigger a redraw.
 * The layout manager is cached by the first getItemOffsets call and read by onDraw, so nothing is
 * drawn before a layout pass; any other layout manager gets neither offset nor drawing.
 */
package com.renvitec.ui_library.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDivider extends RecyclerView.ItemDecoration {
    /**
     * Created on first use by getPaint(); onDraw passes this field directly, so each drawRect
     * follows a getPaint() call.
     */
    private Paint paint;
    /**
     * Thickness in pixels of both the reserved gap and the drawn bar.
     */
    private int dividerSize = 1;
    /**
     * ARGB value with full alpha.
     */
    private int dividerColor = 0xfff0f0f0;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Items whose adapter position is below this still get the gap from getItemOffsets, but no bar
     * is drawn in it.
     */
    private int startPosition = 0;
    /**
     * Ordered left, top, right, bottom. Vertical lists use left and right, horizontal lists use
     * top and bottom.
     */
    private int[] insets = new int[4];

    private Paint getPaint() {
        if (null == paint) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    public ItemDivider setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
        return this;
    }

    public ItemDivider setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public ItemDivider setInsets(int left, int top, int right, int bottom) {
        insets[0] = left;
        insets[1] = top;
        insets[2] = right;
        insets[3] = bottom;
        return this;
    }

    public ItemDivider setStartPosition(int position) {
        this.startPosition = position;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Cached once and never refreshed, so a layout manager swapped on the same RecyclerView is
        // not seen here.
        if (null == layoutManager) {
            layoutManager = parent.getLayoutManager();
        }
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.bottom = dividerSize;
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.right = dividerSize;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Half the divider size, rounded up, lengthens each bar past the child's edges on both
        // ends. For example, size 1 gives 1 and size 3 gives ceil(1.5) = 2.
        int adjustWidth = (int) Math.ceil(dividerSize * 1f / 2);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // During removal animations this can be NO_POSITION (-1), which the default
            // startPosition of 0 filters out.
            int pos = layoutParams.getViewAdapterPosition();
            // The last adapter item gets no bar, so bars appear only between items.
            if (layoutManager instanceof LinearLayoutManager &&
                    pos < parent.getAdapter().getItemCount() - 1 &&
                    pos >= startPosition) {
                int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    int childLeft = child.getLeft() - adjustWidth - layoutParams.leftMargin;
                    int childRight = child.getRight() + adjustWidth + layoutParams.rightMargin;
                    // The bar starts at the outer edge of the bottom margin, the same place where
                    // the offset from getItemOffsets begins.
                    int childBottom = child.getBottom() + layoutParams.bottomMargin;
                    int childEnd = childBottom + dividerSize;
                    getPaint().setColor(dividerColor);
                    // The coloured bar covers only the span between the left and right insets.
                    c.drawRect(childLeft + insets[0], childBottom,
                            childRight - insets[2], childEnd, paint);
                    // left inset
                    getPaint().setColor(Color.WHITE);
                    // The left inset is painted white, so it shows as a white gap rather than the
                    // RecyclerView background.
                    c.drawRect(childLeft, childBottom, childLeft + insets[0], childEnd, paint);
                    // right inset
                    c.drawRect(childRight - insets[2], childBottom, childRight, childEnd, paint);
                } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                    // Mirror of the vertical case: the bar sits right of the child's right margin
                    // and spans its height plus margins and adjustWidth.
                    int childRight = child.getRight() + layoutParams.rightMargin;
                    int childEnd = childRight + dividerSize;
                    int childTop = child.getTop() - adjustWidth - layoutParams.topMargin;
                    int childBottom = child.getBottom() + adjustWidth + layoutParams.bottomMargin;
                    getPaint().setColor(dividerColor);
                    c.drawRect(childRight, childTop + insets[1],
                            childEnd, childBottom - insets[3], paint);
                    // top inset
                    getPaint().setColor(Color.WHITE);
                    c.drawRect(childRight, childTop, childEnd, childTop + insets[1], paint);
                    // bottom inset
                    c.drawRect(childRight, childBottom - insets[3], childEnd, childBottom, paint);
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
