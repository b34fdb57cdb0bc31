/*
 * Lays out a text block above a "展开" toggle row that shows only when the text runs past a line
 * limit. setText lifts the limit and reads the full line count, either at once or in a pre-draw
 * pass once layout exists. applyLineCount then works out the collapsed and expanded pixel heights
 * and clamps the text. A click on the toggle row compares the text's current height with the
 * collapsed height to pick a direction. It then animates the layout height, keeping max lines in
 * step with it. At end or cancel the max lines, arrow and label are settled from expanded.
 * Colours, size, text, icon and line limit come from styled attributes.
 */
package com.renvitec.doctor.wiget;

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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

public class ExPandableTextView extends LinearLayout {
    private TextView textView;
    private LinearLayout expandLayout;
    private TextView expandLabel;
    private ImageView arrowIcon;
    private boolean expanded;
    private int lineHeight;
    private int collapsedHeight;
    private int expandedHeight;
    private int verticalPadding;
    private ValueAnimator animator;
    private int collapsedLines;
    private int lineCount;

    public ExPandableTextView(Context context) {
        this(context, null);
    }

    public ExPandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExPandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Five dp rounded to pixels, e.g. density 3 gives 15 px; the toggle row gets twice that as
        // top padding, and the arrow gets four by three times it (60 × 45 px).
        int padding = (int) (5 * density + 0.5f);

        //文本
        textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);

        expandLayout = new LinearLayout(context);
        expandLayout.setPadding(0, padding * 2, 0, 0);
        expandLayout.setOrientation(HORIZONTAL);
        expandLayout.setGravity(Gravity.CENTER);

        expandLabel = new TextView(context);
        expandLabel.setText("展开");
        expandLabel.setTextColor(0xff999999);
        expandLabel.setTextSize(12.0f);
        expandLabel.setIncludeFontPadding(false);

        arrowIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(padding * 4, padding * 3);
        arrowIcon.setScaleType(ImageView.ScaleType.CENTER);
        arrowIcon.setLayoutParams(iconParams);

        expandLayout.addView(expandLabel);
        expandLayout.addView(arrowIcon);

        addView(textView);
        addView(expandLayout);
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks are ignored while a height animation runs, so a toggle is never reversed
                // mid-way.
                if (animator != null && animator.isRunning()) {
                    return;
                }
                int textHeight = textView.getMeasuredHeight();
                // The direction comes from the measured height, not the old flag. For example,
                // with collapsed 90 and expanded 210, a height of 90 expands to 210, and a height
                // of 210 collapses to 90.
                expanded = textHeight <= collapsedHeight;
                animateHeight(textHeight, expanded ? expandedHeight : collapsedHeight);
            }
        });

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExPandableTextView);
        int textColor = typedArray.getColor(R.styleable.ExPandableTextView_originTextColor, 0xff666666);
        // The fallback is 14 sp in pixels, e.g. 42 px at scaled density 3.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.ExPandableTextView_originTextSize, (int) (14 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f));
        String rawText = typedArray.getString(R.styleable.ExPandableTextView_originText);
        int indicatorRes = typedArray.getResourceId(R.styleable.ExPandableTextView_toggleImageResource, com.renvitec.doctor.R.mipmap.ic_down_black);
        // Without the attribute, text folds to 2 lines.
        collapsedLines = typedArray.getInt(R.styleable.ExPandableTextView_limitLineCount, 2);
        typedArray.recycle();
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        arrowIcon.setImageResource(indicatorRes);
        if (!TextUtils.isEmpty(rawText)) {
            setText(rawText);
        }
    }

    /**
     * Heights are the laid-out lines plus vertical padding, e.g. 5 lines at 40 px with 10 px padding
     * give expanded 210 and collapsed (2 lines) 90. Lines come from the layout, not getLineHeight():
     * with fallback line spacing, Chinese lines are taller.
     */
    private void applyLineCount(int lineCount) {
        this.lineCount = lineCount;
        // The animator divides heights by this to turn an animated height into a whole number of
        // lines.
        lineHeight = textView.getLineHeight();
        verticalPadding = textView.getPaddingBottom() + textView.getPaddingTop();
        // The min keeps text shorter than the limit at its own height instead of reading a line
        // past the layout.
        collapsedHeight = textView.getLayout().getLineTop(Math.min(collapsedLines, lineCount)) + verticalPadding;
        expandedHeight = textView.getLayout().getLineTop(lineCount) + verticalPadding;

        // The text is clamped and the toggle shown only when it has more lines than the limit;
        // otherwise the toggle row is removed from layout.
        if (lineCount > collapsedLines) {
            textView.setMaxLines(collapsedLines);
            expandLayout.setVisibility(View.VISIBLE);
        } else {
            expandLayout.setVisibility(View.GONE);
        }
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Max lines is lifted first so getLineCount reports the full line count before it is clamped
     * back to collapsedLines. New text starts collapsed, at its own height.
     */
    public void setText(CharSequence text) {
        CharSequence showText = TextUtils.isEmpty(text) ? "" : text;
        // A fixed height left by an earlier animation is dropped, so the new text measures itself.
        textView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        expanded = false;
        arrowIcon.setRotationX(0.0f);
        expandLabel.setText("展开");
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setText(showText);

        // getLineCount is 0 until the text has a layout, e.g. before the view is first measured,
        // so the work moves to the pre-draw listener.
        int lineCount = textView.getLineCount();
        if (lineCount > 0) {
            applyLineCount(lineCount);
        } else {
            textView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            int lineCount = textView.getLineCount();
                            if (lineCount > 0) {
                                // The listener removes itself once the count is known, so
                                // applyLineCount runs once per setText.
                                textView.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                applyLineCount(lineCount);
                            }
                            // Returning false cancels the draw in which the line count becomes
                            // known, so the text never shows unclamped; unlaid-out text (say in a
                            // hidden container) shows nothing, so the window draws on meanwhile.
                            return lineCount == 0;
                        }
                    });
        }
    }

    private void animateHeight(int currentHeight, int targetHeight) {
        // One animator is built lazily and reused for every toggle, so its listeners are attached
        // only once.
        if (animator == null) {
            animator = ValueAnimator.ofInt();
            animator.setDuration(100);
            animator.addUpdateListener(animation -> {
                int h = (int) animation.getAnimatedValue();
                // The height is changed in place on the existing layout params and takes effect on
                // the next layout pass.
                textView.getLayoutParams().height = h;
                // Lines follow the height by integer division, e.g. height 150 with 10 px padding
                // and 40 px lines shows 3 lines.
                textView.setMaxLines((h - verticalPadding) / lineHeight);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel and end settle the same state, so a cancelled animation still leaves
                    // consistent max lines.
                    textView.setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
                    // The arrow and label change only while the toggle row is shown; text under
                    // the limit keeps them as they are.
                    if (expandLayout.getVisibility() == VISIBLE) {
                        arrowIcon.setRotationX(expanded ? 180.0f : 0.0f);
                        expandLabel.setText(expanded ? "收起" : "展开");
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
                    if (expandLayout.getVisibility() == VISIBLE) {
                        arrowIcon.setRotationX(expanded ? 180.0f : 0.0f);
                        expandLabel.setText(expanded ? "收起" : "展开");
                    }
                }
            });
        }
        // Each run starts from the height measured at click time.
        animator.setIntValues(currentHeight, targetHeight);
        animator.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Cancelling when the window goes away settles the text at once instead of leaving it
        // part-way.
        if (visibility == GONE && animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
