/*
 * Tracks whether the soft keyboard is up by watching the activity window's visible frame, and
 * hides the keyboard when the user touches this scroll view. Each constructor calls
 * setupListeners, which does nothing unless the context is an Activity. In that case it caches the
 * screen height, hooks a layout listener on the decor view that updates keyboardShown and scrolls
 * to the bottom when the keyboard appears, and installs a touch listener that hides the keyboard
 * before forwarding the event to the activity. hideKeyboard acts only while keyboardShown is true,
 * so it relies on that listener having run.
 */
package com.renvitec.doctor.wiget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

/**
 * 滚动View,点击其他部分及自动关闭键盘
 */
public class AutoCloseInputScrollView extends ScrollView {

    /**
     * Full display height in pixels, read once when the view is built; both keyboard checks
     * compare against it.
     */
    int screenHeight;
    Rect visibleFrame;
    boolean keyboardShown;
    int keyboardHeight;
    private InputMethodManager inputMethodManager;

    public AutoCloseInputScrollView(Context context) {
        super(context);
        setupListeners();
    }

    public AutoCloseInputScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public AutoCloseInputScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners();
    }

    private void setupListeners() {
        Context context = getContext();
        if (context instanceof Activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            final Activity activity = (Activity) context;
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            visibleFrame = new Rect();

            activity.getWindow()
                    .getDecorView()
                    .addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            v.getWindowVisibleDisplayFrame(visibleFrame);
                            // The keyboard counts as closed only when the visible bottom is back
                            // at exactly the full screen height.
                            if (keyboardShown && visibleFrame.bottom == screenHeight) {
                                keyboardShown = false;
                            } else if (!keyboardShown && visibleFrame.bottom < screenHeight * 2 / 3) {
                                keyboardShown = true;
                                keyboardHeight = screenHeight - visibleFrame.bottom;
                                // The scroll runs once per detected opening, because keyboardShown
                                // blocks this branch until the keyboard is seen closing again.
                                fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                    });

            setOnTouchListener((v, event) -> {
                hideKeyboard();
                // This return value replaces the scroll view's own handling: if it is true, the
                // ScrollView's onTouchEvent is skipped for this event.
                return ((Activity) getContext()).onTouchEvent(event);
            });
        }
    }

    public void hideKeyboard() {
        if (keyboardShown) {
            try {
                // The service is looked up on first use and cached; any exception while hiding is
                // swallowed.
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } catch (Exception ignore) {
            }
        }
    }
}
