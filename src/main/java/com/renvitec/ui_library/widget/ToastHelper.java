/*
 * Shows short toasts whose view is a rounded, coloured text label built fresh for each call. The
 * four public methods differ only in the background colour they pass to the private show. One
 * instance is kept for the process, created on the first getInstance call.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts on the application context: a plain one, and success, error and warning ones
 * told apart by their colour.
 */
public class ToastHelper {
    private static ToastHelper instance;
    private final Context context;

    private ToastHelper(Context context) {
        // The application context is kept, so the shared instance does not hold on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public void show(String message) {
        show(message, 0xcc333333);
    }

    public void showSuccess(String message) {
        show(message, 0xe62eaa5c);
    }

    public void showError(String message) {
        show(message, 0xe6e64340);
    }

    public void showWarning(String message) {
        show(message, 0xe6f0a020);
    }

    private void show(String message, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        // This is 12 dp rounded to pixels, used left and right, with half of it at top and bottom.
        // At density 2 that is 24 px and 12 px.
        int padding = (int) (12 * density + 0.5f);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(6 * density);
        textView.setBackground(background);
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
