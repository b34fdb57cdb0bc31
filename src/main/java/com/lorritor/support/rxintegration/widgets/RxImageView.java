/*
 * An AppCompatImageView with only the two-argument constructor, the one used when the view is
 * inflated from a layout.
 */
package com.lorritor.support.rxintegration.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 类描述：布局中使用的 ImageView
 */

public class RxImageView extends AppCompatImageView {

    public RxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
