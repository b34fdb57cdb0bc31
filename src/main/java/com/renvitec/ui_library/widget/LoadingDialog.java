/*
 * Shows a loading layout in a styled AlertDialog, which closes when the user taps the area around
 * the content block.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

/**
 * loading对话框显示
 */
public class LoadingDialog extends AlertDialog implements View.OnClickListener {


    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog2);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.default_loading, null, false);
        setView(contentView);
        contentView.findViewById(R.id.layout_content).setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Taps on layout_content also reach this listener but are filtered out here, so only taps
        // on the surrounding root view dismiss the dialog.
        if (v.getId() != R.id.layout_content) {
            dismiss();
        }
    }
}
