/*
 * Gives each row of a RecyclerView a bottom offset chosen by its adapter position: the style
 * mapped to that position if the map has one, otherwise the default style, which starts as EMPTY.
 * Only BLANK_L0_R0_W0_H10 adds space, 10dp converted to pixels for the list's context; every other
 * case sets all four offsets to zero. For example, with default EMPTY and a map of {2:
 * BLANK_L0_R0_W0_H10}, only the third row gets the gap.
 */
package com.renvitec.doctor.comm;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.ui_library.utils.DensityUtils;

import java.util.Map;

/**
 * Spacing below the rows of a list: a style for given positions, the default style elsewhere.
 */
public class Decoration extends RecyclerView.ItemDecoration {

    public enum DecorationStyle {
        /**
         * 无间隔
         */
        EMPTY,
        /**
         * 下方留 10dp 空白
         */
        BLANK_L0_R0_W0_H10
    }

    private DecorationStyle defaultStyle = DecorationStyle.EMPTY;
    private Map<Integer, DecorationStyle> positionStyles;

    public void setDefaultStyle(DecorationStyle defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    /**
     * The map is kept, not copied.
     */
    public void setPositionStyles(Map<Integer, DecorationStyle> positionStyles) {
        this.positionStyles = positionStyles;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This can be NO_POSITION (-1) for a row being removed; unless the map has key -1, such a
        // row gets the default style.
        int position = parent.getChildAdapterPosition(view);
        DecorationStyle style = defaultStyle;
        if (positionStyles != null && positionStyles.containsKey(position)) {
            // A key mapped to null gives a null style, which falls through to the zero offsets
            // below.
            style = positionStyles.get(position);
        }
        if (style == DecorationStyle.BLANK_L0_R0_W0_H10) {
            outRect.set(0, 0, 0, DensityUtils.dp2px(parent.getContext(), 10));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
