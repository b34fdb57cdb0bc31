/*
 * Shows text that collapses to a line limit, with a toggle image below it that animates the text's
 * height between collapsed and full. setText lays the text out with no line cap. applyLineCount
 * then stores the line count and both heights, and caps the lines when the text is longer than the
 * limit; it runs at once, or from a pre-draw listener once a layout exists. animateHeight drives
 * the text view's height and line cap through one reused ValueAnimator, whose end and cancel
 * callbacks read the shared expanded flag to settle the final cap and the toggle's rotation.
 */
package com.renvitec.ui_library.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

/**
 * 可折叠的TextView
 */
public class ExPandableTextView extends LinearLayout {

    private TextView textView;
    private ImageView toggleImage;
    private ValueAnimator heightAnimator;
    private int limitLineCount;
    /**
     * Set before each toggle animation starts; the animator's end and cancel callbacks read it to
     * pick the final line cap and rotation.
     */
    private boolean expanded;
    /**
     * Pixel heights of the text view including its vertical padding, both set in applyLineCount;
     * the click handler compares the measured height against collapsedHeight.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private int lineHeight, lineCount, verticalPadding;

    public ExPandableTextView(Context context) {
        this(context, null);
    }

    public ExPandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExPandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float viewDensity = getResources().getDisplayMetrics().density;
        // 5dp rounded to whole pixels; it sets the gap between text and toggle, and the toggle's
        // 20dp by 15dp size.
        int offset = (int) (5 * viewDensity + 0.5f);

        textView = new TextView(context);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = offset;
        textView.setLayoutParams(params);

        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);

        toggleImage = new ImageView(context);
        params = new LayoutParams(offset * 4, offset * 3);
        params.gravity = Gravity.END;
        params.topMargin = offset;
        toggleImage.setScaleType(ImageView.ScaleType.CENTER);
        toggleImage.setLayoutParams(params);

        addView(textView);
        addView(toggleImage);
        toggleImage.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks during a running animation are ignored, so a toggle never starts from a
                // height partway through an animation.
                if (heightAnimator != null && heightAnimator.isRunning()) {
                    return;
                }

                int currHeight = textView.getMeasuredHeight();
                // At or below the collapsed height the text counts as collapsed and expands; any
                // taller height collapses. Example: collapsed 90 and measured 90 sets expanded and
                // animates from 90 up to expandedHeight.
                expanded = currHeight <= collapsedHeight;
                animateHeight(currHeight, expanded ? expandedHeight : collapsedHeight);
            }
        });


        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExPandableTextView);
        textView.setTextColor(array.getColor(R.styleable.ExPandableTextView_originTextColor, 0xff666666));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(R.styleable.ExPandableTextView_originTextSize, (int) (14 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f)));
        setText(array.getString(R.styleable.ExPandableTextView_originText));
        toggleImage.setImageResource(array.getResourceId(R.styleable.ExPandableTextView_toggleImageResource, R.mipmap.ic_down_black));
        // setText above saw line count 0 on the new, unlaid-out TextView and deferred
        // applyLineCount to a pre-draw listener, which runs after this limit is stored.
        limitLineCount = array.getInt(R.styleable.ExPandableTextView_limitLineCount, 2);
        array.recycle();
    }

    /**
     * Resets to collapsed and uncaps the lines so the layout holds every line, then applies the
     * line count at once if a layout exists, or waits for a pre-draw pass that has one.
     */
    public void setText(CharSequence charSequence) {
        charSequence = TextUtils.isEmpty(charSequence) ? "" : charSequence;
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setText(charSequence);
        expanded = false;

        int newLineCount = textView.getLineCount();
        if (newLineCount > 0) {
            applyLineCount(newLineCount);
            int height = textView.getMeasuredHeight();
            // When the view is not at the collapsed height, text that fits within the limit goes
            // to its full height and longer text collapses. A view at the collapsed height only
            // resizes when the text has fewer lines than the limit.
            if (height != collapsedHeight) {
                animateHeight(height, lineCount < limitLineCount ? expandedHeight : collapsedHeight);
            } else if (lineCount < limitLineCount) {
                animateHeight(height, expandedHeight);
            }
        } else {
            textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int lineCount = textView.getLineCount();

                    if (lineCount > 0) {
                        // Removed only after lines appear, so the listener keeps checking on each
                        // pre-draw until the text is laid out.
                        textView.getViewTreeObserver().removeOnPreDrawListener(this);
                        applyLineCount(lineCount);
                    }
                    // Returning false skips the frame in which the heights and line cap are set,
                    // so the text is not drawn before them; unlaid-out text (say in a hidden
                    // container) shows nothing, so the window draws on meanwhile.
                    return lineCount == 0;
                }
            });
        }
    }

    /**
     * Needs textView.getLayout() to be non-null; both callers ensure this by first seeing a
     * nonzero line count.
     */
    private void applyLineCount(int lineCount) {
        this.lineCount = lineCount;

        lineHeight = textView.getLineHeight();
        verticalPadding = (textView.getPaddingBottom() + textView.getPaddingTop());
        // Example: lines of 40, limit 2, padding 10 gives collapsed 90. Five lines give expanded
        // 210. The lines are measured in the layout: with fallback line spacing, Chinese lines are
        // taller than getLineHeight().
        collapsedHeight = textView.getLayout().getLineTop(Math.min(limitLineCount, lineCount)) + verticalPadding;
        expandedHeight = textView.getLayout().getLineTop(lineCount) + verticalPadding;

        // Text within the limit shows in full with the toggle hidden; only longer text gets the
        // cap and the toggle.
        if (lineCount > limitLineCount) {
            textView.setMaxLines(limitLineCount);
            toggleImage.setVisibility(VISIBLE);
        } else {
            toggleImage.setVisibility(GONE);
        }
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Animates the text view's height from start to end over 100 ms; the animator and its
     * listeners are created once, and each later call only sets new values and restarts it.
     */
    private void animateHeight(int start, int end) {
        if (heightAnimator == null) {
            heightAnimator = ValueAnimator.ofInt();
            heightAnimator.setDuration(100);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    textView.getLayoutParams().height = value;
                    // The cap follows the height in whole lines: height 150, padding 10 and line
                    // height 40 give (150 - 10) / 40 = 3 lines. setMaxLines also requests the
                    // relayout that applies the new height.
                    textView.setMaxLines((value - verticalPadding) / lineHeight);

                }
            });
            heightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation settles on the same final cap and rotation as a
                    // finished one.
                    textView.setMaxLines(expanded ? Integer.MAX_VALUE : limitLineCount);
                    if (toggleImage.getVisibility() == VISIBLE) {
                        toggleImage.setRotationX(expanded ? 180 : 0);
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setMaxLines(expanded ? Integer.MAX_VALUE : limitLineCount);
                    if (toggleImage.getVisibility() == VISIBLE) {
                        toggleImage.setRotationX(expanded ? 180 : 0);
                    }
                }
            });
        }

        heightAnimator.setIntValues(start, end);
        heightAnimator.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Cancelling runs the cancel and end callbacks, so the text jumps to its final line cap.
        if (visibility == GONE && heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
    }
}
