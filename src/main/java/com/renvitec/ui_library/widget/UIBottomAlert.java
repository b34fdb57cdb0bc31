/*
 * Bottom sheet dialog offering up to three action rows, an optional title and a cancel row, built
 * through chained calls after one of the create factories. Each setItem call shows its row,
 * reveals one divider and stores a listener. onClick runs the listener for the clicked row and
 * then dismisses the dialog on every click, cancel included. The constructor also makes the sheet
 * background and the status bar transparent, and resets the sheet to collapsed whenever it is
 * swiped away.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

public class UIBottomAlert extends BottomSheetDialog implements View.OnClickListener {

    public static UIBottomAlert create(Context context) {
        return new UIBottomAlert(context, null);
    }

    public static UIBottomAlert create(Context context, String title) {
        return new UIBottomAlert(context, title);
    }

    private View divider1;
    private View divider2;
    private View divider3;

    private TextView item1View;
    private TextView item2View;
    private TextView item3View;

    private boolean hasTitle;

    private UIBottomAlert(Context context, String title) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_alert_action, null);
        setContentView(contentView);

        // A null or empty title leaves the title view as the layout defines it; hasTitle also
        // decides which divider each item reveals.
        hasTitle = !TextUtils.isEmpty(title);
        if (hasTitle) {
            TextView titleView = contentView.findViewById(R.id.text_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        divider1 = contentView.findViewById(R.id.view_1);
        divider2 = contentView.findViewById(R.id.view_2);
        divider3 = contentView.findViewById(R.id.view_3);

        item1View = contentView.findViewById(R.id.text_1);
        item2View = contentView.findViewById(R.id.text_2);
        item3View = contentView.findViewById(R.id.text_3);

        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        item3View.setOnClickListener(this);

        contentView.findViewById(R.id.text_cancel).setOnClickListener(this);

        // setContentView places the inflated view inside the dialog's sheet container, and that
        // parent is what gets the transparent background and the state callback.
        ViewParent parent = contentView.getParent();
        if (parent instanceof View) {
            View view = (View) parent;
            view.setBackgroundColor(Color.TRANSPARENT);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    switch (newState) {
                        // After a swipe hides the sheet, the dialog is dismissed and the state is
                        // set back to collapsed, so a later show does not start hidden.
                        case BottomSheetBehavior.STATE_HIDDEN:
                            UIBottomAlert.this.dismiss();
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        default:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View view, float slideOffset) {
                }
            });
        }
        // API 21 and above let the dialog draw behind a transparent status bar with a full-screen
        // layout; KitKat falls back to the translucent status flag, and older versions change
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null && window.getDecorView() != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * With a title, item N reveals divider N; without one, item 1 reveals no divider and items 2
     * and 3 reveal dividers 1 and 2. Each setter returns this for chaining and replaces any
     * earlier listener for its row.
     */
    public UIBottomAlert setItem1(@NonNull String text, @NonNull View.OnClickListener listener) {
        item1View.setText(text);
        item1View.setVisibility(View.VISIBLE);
        if (hasTitle) {
            divider1.setVisibility(View.VISIBLE);
        }

        this.listener1 = listener;

        return this;
    }

    public UIBottomAlert setItem2(@NonNull String text, @NonNull View.OnClickListener listener) {
        item2View.setText(text);
        item2View.setVisibility(View.VISIBLE);
        if (hasTitle) {
            divider2.setVisibility(View.VISIBLE);
        } else {
            divider1.setVisibility(View.VISIBLE);
        }

        this.listener2 = listener;

        return this;
    }

    public UIBottomAlert setItem3(@NonNull String text, @NonNull View.OnClickListener listener) {
        item3View.setText(text);
        item3View.setVisibility(View.VISIBLE);
        if (hasTitle) {
            divider3.setVisibility(View.VISIBLE);
        } else {
            divider2.setVisibility(View.VISIBLE);
        }

        this.listener3 = listener;

        return this;
    }

    /**
     * Filled by the setters; a row clicked with no listener set only dismisses the dialog.
     */
    private View.OnClickListener listener1;

    private View.OnClickListener listener2;

    private View.OnClickListener listener3;

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to the VdsAgent instrumentation hook before any handling here.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.text_1) {
            if (listener1 != null) {
                listener1.onClick(v);
            }
        } else if (id == R.id.text_2) {
            if (listener2 != null) {
                listener2.onClick(v);
            }
        } else if (id == R.id.text_3) {
            if (listener3 != null) {
                listener3.onClick(v);
            }
        }
        // Reached on every click, after the row's listener; the cancel row matches none of the ids
        // above and only dismisses.
        dismiss();
    }

}
