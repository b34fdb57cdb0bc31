/*
 * Activity that edits one patient's remark, taking the patient id and the current remark from the
 * "weimaihao" and "remark" intent extras. The confirm button's alpha serves as the "changed" flag:
 * afterTextChanged sets it to 1 when the text differs from the original and to 0.6 when it matches
 * again, and both onClick and onBackPressed read it. Confirm sends the text through the
 * WMPatientRemark view model. Its result observer returns the new remark with RESULT_OK on code
 * 200, and otherwise shows the server message. Backing out with unsaved changes asks for
 * confirmation first.
 */
package com.renvitec.doctor.mvvm.v.wemay.patient;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.wemay.patient.WMPatientRemark;

public class ACEditPatientRemark extends AppActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Its alpha is the only record of unsaved edits: exactly 1 means the text differs from
	 * originalRemark.
	 */
	private View confirmButton;

	/**
	 * 原备注信息
	 */
	private String originalRemark;
	/**
	 * 当前备注信息
	 */
	private String currentRemark;

	/**
	 * Confirm does nothing while this is empty or null.
	 */
	private String patientId;

	private WMPatientRemark remarkViewModel;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_patient_remark);

		EditText editRemark = findViewById(R.id.edit_remark);
		confirmButton = findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);

		findViewById(R.id.bt_cancel).setOnClickListener(this);

		patientId = getIntent().getStringExtra("weimaihao");
		originalRemark = getIntent().getStringExtra("remark");

		// Limits the remark to 500 characters.
		editRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		// The prefill runs before the watcher is added at the next step, so putting the original
		// text in never fires afterTextChanged. The cursor is placed at the end of that text.
		if (!TextUtils.isEmpty(originalRemark)) {
			editRemark.setText(originalRemark);
			editRemark.setSelection(originalRemark.length());
		}

		editRemark.addTextChangedListener(this);

		// Scoped to this activity, so the observer below gets the result of updateRemark.
		remarkViewModel = ViewModelProviders.of(this).get(WMPatientRemark.class);
		remarkViewModel.getRemarkResult().observe(this, new Observer<ApiResponse<Object>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<Object> apiResponse) {
				if (apiResponse == null) {
					return;
				}

				// Hides the loading indicator that confirm showed.
				showLoading(false);

				if (apiResponse.resultCode == 200) {
					// Returns the text last captured by afterTextChanged, the same value that was
					// sent to updateRemark.
					setResult(Activity.RESULT_OK, new Intent().putExtra("remark", currentRemark));
					finish();
				} else {
					showToast(3, apiResponse.message);
				}
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Drops clicks that isDoubleClick reports as repeats, so a fast double tap cannot send two
		// updates.
		if (isDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.bt_cancel:
				onBackPressed();
				break;
			case R.id.bt_confirm:
				// The exact float comparison works because alpha is only ever set to the literals
				// 1 or 0.6f here. Unchanged text therefore sends nothing.
				if (confirmButton.getAlpha() == 1 && !TextUtils.isEmpty(patientId)) {
					showLoading(true);
					remarkViewModel.updateRemark(patientId, currentRemark);
				}
				break;
			default:
				//未处理
		}
	}

	@Override
	public void onBackPressed() {
		// Alpha 1 means the text differs from the original, so the user must confirm before the
		// edit is discarded.
		if (confirmButton.getAlpha() == 1) {
			//修改未完成
			AlertDialog alertDialog =
					new AlertDialog.Builder(this).setMessage("是否放弃本次修改?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							finish();
						}
					}).create();
			alertDialog.show();
			// GrowingIO 统计弹窗展示
			int tracked = 0;
			// Each later check runs only while tracked is still 0, so at most one VdsAgent show
			// call reports this dialog.
			if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
				VdsAgent.showDialog((Dialog) alertDialog);
				tracked = 1;
			}
			if (tracked == 0 && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
					"android/widget/Toast")) {
				VdsAgent.showToast((Toast) (Object) alertDialog);
				tracked = 1;
			}
			if (tracked == 0 && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
					"android/app/TimePickerDialog")) {
				VdsAgent.showDialog((TimePickerDialog) (Object) alertDialog);
				tracked = 1;
			}
			if (tracked == 0 && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
					"android/widget/PopupMenu")) {
				VdsAgent.showPopupMenu((PopupMenu) (Object) alertDialog);
			}
		} else {
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: original "abc"; typing "abcd" gives notEquals true and alpha 1, and deleting
		// back to "abc" returns alpha to 0.6. With no "remark" extra, originalRemark is null, so
		// any text, even empty, counts as changed.
		currentRemark = s.toString();
		boolean notEquals = !currentRemark.equals(originalRemark);
		// Alpha is only written when the state actually flips.
		if (notEquals && confirmButton.getAlpha() != 1) {
			confirmButton.setAlpha(1);
		} else if (!notEquals && confirmButton.getAlpha() == 1) {
			confirmButton.setAlpha(0.6f);
		}
	}


	@Override
	protected String getPageName() {
		return "患者备注";
	}
}
