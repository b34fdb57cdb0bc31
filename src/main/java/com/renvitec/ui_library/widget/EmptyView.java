/*
 * A vertical placeholder made of a 160 dp square image over a one-line grey caption of the same
 * width. Both come from XML attributes: emptySrc for the image and emptyTitle for the caption.
 * Either may be absent, leaving that view empty but still taking its space.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.ui_library.R;

/**
 * view to show blank
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        int resId = a.getResourceId(R.styleable.EmptyView_emptySrc, 0);
        String title = a.getString(R.styleable.EmptyView_emptyTitle);
        a.recycle();

        // 160 dp rounded to pixels; at density 3 this is 480.5, truncated to 480.
        int width = (int) (160 * context.getResources().getDisplayMetrics().density + 0.5f);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(width, width));
        // 0 means the attribute was not given, so no image is set.
        if (0 != resId) {
            imageView.setImageResource(resId);
        }

        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffa7a7a7);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(params);
        // A missing or empty title leaves the caption blank; it is still added and still takes its
        // wrap_content height.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }

        addView(imageView);
        addView(textView);
    }
}
