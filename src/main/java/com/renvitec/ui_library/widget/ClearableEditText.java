/*
 * An EditText that shows a clear icon in the right compound-drawable slot only while it is focused
 * and holds text. A touch on that icon empties the field. The view registers itself as its own
 * focus, touch and text listener. Listeners the caller sets are stored instead of installed and
 * are called from its own callbacks, so the icon logic always runs first.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

/**
 * An EditText with an icon at the right side to clear its text
 */
public class ClearableEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener,
        View.OnTouchListener {

    /**
     * Kept even while hidden, because hiding removes it from the compound drawables.
     */
    private Drawable clearIcon;
    /**
     * The caller's listener. Stored here because the overridden setter no longer installs it on
     * the view.
     */
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initial state
     */
    private void init() {
        // A right drawable set in XML is used as the clear icon; otherwise the library default.
        // Either way it is hidden until the field is focused and non-empty.
        clearIcon = getCompoundDrawables()[2];
        if (null == clearIcon) {
            clearIcon = ContextCompat.getDrawable(getContext(), R.mipmap.icon_delete);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // the icon is first shown.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Padding of 8 pixels between the text and the icon.
        setCompoundDrawablePadding(8);

        // handle focus and touch here; external listeners are forwarded from these callbacks
        super.setOnFocusChangeListener(this);
        // The super calls bypass this class's overrides, which would otherwise only store this
        // view as the caller's listener.
        super.setOnTouchListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Replaces any earlier listener; null stops forwarding.
        focusListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    /**
     * set clear icon if visible
     *
     * @param visible whether icon should show
     */
    private void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the left, top and bottom drawables are kept.
        Drawable icon = visible ? clearIcon : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }

    @Override
    @Instrumented
    public void onFocusChange(View v, boolean hasFocus) {
        VdsAgent.onFocusChange(this, v, hasFocus);
        // Losing focus hides the icon even when text remains.
        setClearIconVisible(hasFocus && !TextUtils.isEmpty(getText()));
        if (null != focusListener) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hit test runs only while the icon is shown. For a 600 px wide view with 20 px right
        // padding and a 48 px icon, x must exceed 532.
        boolean isInClearArea = getCompoundDrawables()[2] != null &&
                event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
        if (isInClearArea) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in the area is consumed, so the field's own touch handling does not run
            // there. ACTION_UP clears the text, and afterTextChanged then hides the icon.
            return true;
        }
        // Outside the icon, returning false lets the field's normal touch handling proceed.
        return null != touchListener && touchListener.onTouch(v, event);
    }

    @Override
    public void afterTextChanged(Editable s) {
        setClearIconVisible(isFocused() && !TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One signature serves both TextView's protected hook and the TextWatcher method, so this
        // runs as both; the super call keeps TextView's own handling.
        super.onTextChanged(s, start, before, count);
    }
}
