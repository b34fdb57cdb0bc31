/*
 * Builds, in code, the view for a dialog: a centred message above a row of two equal-width
 * buttons. Putting the view in a dialog is left to the caller. Both buttons start hidden;
 * setNegativeButton and setPositiveButton set a button's text and listener and make it visible, so
 * a caller that sets only one gets a single button. The setters return this so they can be
 * chained.
 */
package com.renvitec.doctor.wiget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.ui_library.utils.DensityUtils;

/**
 * The content of a two-button dialog: a message over a negative and a positive button.
 */
public class DialogContentBuilder extends LinearLayout {
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public DialogContentBuilder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // This is 20 dp in pixels. It is the message's padding on every side and, doubled, the
        // buttons' height, so at density 2 the padding is 40 px and the buttons are 80 px tall.
        int padding = DensityUtils.dp2px(context, 20);
        messageView = new TextView(context);
        messageView.setTextColor(0xff333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = createButton(context, 0xff666666);
        positiveButton = createButton(context, 0xff18a2ff);
        // A width of 0 with weight 1 each splits the row evenly. A GONE button takes no space, so
        // when only one button is set it fills the whole row.
        buttons.addView(negativeButton, new LayoutParams(0, padding * 2, 1));
        buttons.addView(positiveButton, new LayoutParams(0, padding * 2, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createButton(Context context, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setVisibility(GONE);
        return button;
    }

    public DialogContentBuilder setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public DialogContentBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    public DialogContentBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    private DialogContentBuilder setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
        return this;
    }
}
