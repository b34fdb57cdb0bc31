/*
 * Toolbar that paints a gradient background and replaces the built-in title with its own centered,
 * single-line white TextView. Depth comes from a 4 px elevation on API 21 and above, and from a
 * drawn grey bottom line below that level.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.ui_library.R;

public class TopNavigation extends Toolbar {

    private TextView titleView;

    /**
     * Builds a new antialiased, center-aligned grey paint on each call; onDraw uses it for the
     * bottom line.
     */
    public Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xffdfdfdf);
        return paint;
    }

    public TopNavigation(Context context) {
        super(context);
        initView();
    }

    public TopNavigation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor; setElevation takes pixels, so the shadow depth does not scale
     * with screen density.
     */
    private void initView() {
        setBackgroundResource(R.drawable.bg_gradient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(4);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The inherited title is blanked so only the centered view shows text; that view is
        // created on the first call and reused afterwards.
        super.setTitle("");

        if (titleView == null) {
            titleView = new TextView(getContext());
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTextColor(Color.WHITE);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setMaxLines(1);
            titleView.setLayoutParams(layoutParams);
            addView(titleView);
        }

        // A null or empty title keeps the view in place with no text.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only below API 21, where there is no elevation, a grey line is drawn along the last
        // pixel row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Half a pixel up centres the default hairline stroke on the bottom row instead of on
            // the edge.
            final float y = getHeight() - 0.5f;
            canvas.drawLine(0, y, getWidth(), y, getPaint());
        }
    }
}
