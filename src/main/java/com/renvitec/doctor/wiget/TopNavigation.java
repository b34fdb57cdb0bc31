/*
 * Toolbar with a fixed background colour resource set by every constructor, and its own centred
 * title text instead of the built-in title. setTitle blanks the built-in title, creates a single
 * white, single-line, end-ellipsized TextView on first use, and reuses it on later calls; a null
 * or empty title shows as empty. getPaint builds a new anti-aliased, centre-aligned light grey
 * Paint on each call.
 */
package com.renvitec.doctor.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.renvitec.doctor.R;

public class TopNavigation extends Toolbar {
    private TextView titleView;

    public TopNavigation(Context context) {
        super(context);
        applyBackground();
    }

    public TopNavigation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public TopNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    public Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xffdfdfdf);
        return paint;
    }

    private void applyBackground() {
        setBackgroundResource(R.color.color_18a2ff);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The built-in title is set to empty so it does not show next to the centred view.
        super.setTitle("");
        // The title view is added once; later calls only replace its text.
        if (titleView == null) {
            titleView = new TextView(getContext());
            Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // With Toolbar.LayoutParams, centre gravity places the title in the middle of the
            // toolbar rather than after the navigation icon.
            titleParams.gravity = Gravity.CENTER;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            titleView.setTextColor(Color.WHITE);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setMaxLines(1);
            titleView.setLayoutParams(titleParams);
            addView(titleView);
        }
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }
}
