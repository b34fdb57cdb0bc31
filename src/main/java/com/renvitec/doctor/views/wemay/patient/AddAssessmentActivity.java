/*
 * Collects two text fields, keeps the Next button enabled only while both hold text, and sends
 * both values through NetRequest once the user confirms in a dialog. Both text watchers feed
 * updateNextButton, a Next click opens showConfirmDialog, and the dialog's positive button reaches
 * submitAssessment. The dialog is built on the first Next click and reused on later clicks.
 */
package com.renvitec.doctor.views.wemay.patient;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.doctor.wiget.watcher.SimpleTextWatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * description：添加评估记录
 */
public class AddAssessmentActivity extends BaseActivity {
    /**
     * Launches the screen with no extras, so everything it sends comes from what the user types.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AddAssessmentActivity.class));
    }

    private EditText mInfoEdit;
    private EditText mAssessEdit;
    /**
     * Enabled only when both edit fields are non-empty, as recomputed by updateNextButton after
     * every text change.
     */
    private Button mNextButton;

    @Override
    protected String getPageName() {
        return "添加评估记录";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_assessment);
        initViews();
    }

    private void initViews() {
        TopNavigation topNavigation = findViewById(R.id.topNavigation);
        topNavigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

        mNextButton = findViewById(R.id.buttonNext);
        mAssessEdit = findViewById(R.id.editTextAssess);
        mInfoEdit = findViewById(R.id.editTextInfo);

        mNextButton.setOnClickListener(v -> onNextClick(v));
        mAssessEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Both watchers make the same call, and the check reads both fields from the
                // views, so editing either field updates the button.
                updateNextButton(editable.toString());
            }
        });
        mInfoEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                updateNextButton(editable.toString());
            }
        });
    }

    final void onBackClick(View view) {
        onBackPressed();
    }

    final void onNextClick(View view) {
        showConfirmDialog();
    }

    private void updateNextButton(String value) {
        // For example, assess "abc" with info "" gives disabled; typing "x" into info then enables
        // the button, and clearing either field disables it again.
        mNextButton.setEnabled(!TextUtils.isEmpty(mAssessEdit.getText().toString()) && !TextUtils.isEmpty(mInfoEdit.getText().toString()));
    }

    /**
     * Built lazily by showConfirmDialog and kept for the life of the activity, so the confirm
     * listener is attached only once.
     */
    private AlertDialog mConfirmDialog;

    private void showConfirmDialog() {
        if (mConfirmDialog == null) {
            // The negative button has no listener and only closes the dialog; only the positive
            // button leads to submitAssessment.
            mConfirmDialog = new AlertDialog.Builder(this)
                    .setTitle("提交确认")
                    .setMessage("提交后无法再次修改和删除，确认提交吗？")
                    .setPositiveButton("确定", (dialog, which) -> onConfirmClick(dialog, which))
                    .setNegativeButton("取消", null)
                    .create();
        }
        // The dialog is shown first, and the GrowingIO hooks below are told about it afterwards.
        mConfirmDialog.show();
        // GrowingIO tracking for the dialog shown above
        boolean tracked = false;
        // The checks run in order, and the tracked flag skips the rest after the first match, so
        // at most one VdsAgent call is made per show.
        if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(mConfirmDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) mConfirmDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) mConfirmDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) mConfirmDialog);
        }
    }

    /**
     * Both arguments are ignored; a confirm click simply submits.
     */
    final void onConfirmClick(DialogInterface dialog, int which) {
        submitAssessment();
    }

    /**
     * Reads both fields when the user confirms, not when the dialog was built, so edits made
     * before confirming are included.
     */
    private void submitAssessment() {
        Map<String, String> params = new HashMap<>();
        params.put("", mInfoEdit.getText().toString());
        params.put("", mAssessEdit.getText().toString());
        NetRequest.request("", params, new NetCallback<String>() {
            @Override
            public void onResult(ApiResponse<String> response) {
            }
        });
    }

}
