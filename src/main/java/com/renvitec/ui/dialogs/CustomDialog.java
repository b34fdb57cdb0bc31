/*
 * Creates title-less Dialogs through the nested DialogBuilder, whose setters record a style, a
 * size, cancelability, a content view or layout, and click listeners. build inflates the layout
 * only when no view was given, attaches each listener to the view with that id in the content, and
 * then sizes the dialog's window. A width or height below zero is passed through as a LayoutParams
 * constant; any other value is taken as dp.
 */
package com.renvitec.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvitec.ui_library.utils.DensityUtils;

/**
 * A dialog of a given style and size (in dp, or a LayoutParams constant) around a content view,
 * made by its {@link DialogBuilder}.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so dialogs are made only through DialogBuilder.build.
     */
    private CustomDialog(Context context, int style) {
        super(context, style);
    }

    public static class DialogBuilder {
        private final Context context;
        /**
         * Stays 0 unless setStyle is called, and Dialog treats 0 as the default dialog theme.
         */
        private int style;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;
        private View contentView;
        private int contentLayout;
        /**
         * Keyed by view id. Setting a listener again for the same id replaces the earlier one.
         */
        private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public DialogBuilder setContentView(int layoutRes) {
            this.contentLayout = layoutRes;
            return this;
        }

        /**
         * Sets the listener of the view with this id in the content.
         */
        public DialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
            clickListeners.put(viewId, listener);
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context, style);
            // A view given through setContentView(View) wins over a layout resource, whichever of
            // the two was set last.
            View view = contentView != null ? contentView
                    : LayoutInflater.from(context).inflate(contentLayout, null, false);
            for (int i = 0; i < clickListeners.size(); i++) {
                view.findViewById(clickListeners.keyAt(i)).setOnClickListener(clickListeners.valueAt(i));
            }
            // Must come before setContentView, since a window feature cannot be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = toPixels(width);
                params.height = toPixels(height);
                window.setAttributes(params);
            }
            return dialog;
        }

        private int toPixels(int size) {
            // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative and kept as they are. Any other
            // value is converted, so 300 dp at density 3 becomes 900 px.
            return size < 0 ? size : DensityUtils.dp2px(context, size);
        }
    }
}
