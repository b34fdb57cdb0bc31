/*
 * Activity that edits a patient's tags, using the patient id from the "weimaihao" extra. On start
 * it loads tags through WMPatientTags. A successful load fills EditTagLayout with the patient's
 * tags and binds AllTagLayout to that layout with the full tag list. Each tag change reported by
 * EditTagLayout sets the confirm button alpha to 1 and refreshes AllTagLayout's selection; that
 * alpha is the unsaved-changes flag. Confirm saves a non-empty list, and the save observer returns
 * the tag string as "tag_str" with RESULT_OK and finishes.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.PatientDetail.PatientTag;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.widget.flow.patient.AllTagLayout;
import com.renvitec.doctor.mvvm.comment.widget.flow.patient.EditTagLayout;
import com.renvitec.doctor.mvvm.vm.bean.PatientTagsResponse;
import com.renvitec.doctor.mvvm.vm.wemay.patient.WMPatientTags;

import java.util.List;

public class ACEditPatientTags extends AppActivity implements View.OnClickListener, EditTagLayout.OnTagChangeListener {

	private EditTagLayout editTagLayout;
	private AllTagLayout allTagLayout;
	private View confirmButton;

	private String patientId;

	private WMPatientTags tagsViewModel;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_patient_tags);

		// Must run before observeData, whose observers use the layouts, the view model and
		// patientId that it sets.
		initViews();

		observeData();
	}

	private void initViews() {
		patientId = getIntent().getStringExtra("weimaihao");

		editTagLayout = findViewById(R.id.layout_edit_tag);
		allTagLayout = findViewById(R.id.layout_all_tag);
		confirmButton = findViewById(R.id.bt_confirm);

		findViewById(R.id.bt_cancel).setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Tag edits come back through onTagChanged.
		editTagLayout.setOnTagChangeListener(this);

		tagsViewModel = ViewModelProviders.of(this).get(WMPatientTags.class);
	}

	private void observeData() {
		// Shown before the load; whichever observer gets a non-null response hides it again.
		showLoading(true);
		tagsViewModel.loadTags(patientId).observe(this, new Observer<ApiResponse<PatientTagsResponse>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<PatientTagsResponse> apiResponse) {
				if (apiResponse == null) {
					return;
				}

				showLoading(false);

				// Both conditions are needed: a 200 with null info falls through to the toast.
				if (apiResponse.resultCode == 200 && apiResponse.info != null) {
					// The patient's own tags are set before AllTagLayout is bound to
					// editTagLayout.
					editTagLayout.setTags(apiResponse.info.patientTags);
					allTagLayout.bindTags(editTagLayout, apiResponse.info.allTags);
				} else {
					showToast(3, apiResponse.message);
				}
			}
		});

		tagsViewModel.getSaveResult().observe(this, new Observer<ApiResponse<Object>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<Object> apiResponse) {
				if (apiResponse == null) {
					return;
				}

				showLoading(false);

				if (apiResponse.resultCode == 200) {
					// The tag string is read from the layout when the save succeeds, not when
					// confirm was pressed.
					setResult(Activity.RESULT_OK, new Intent().putExtra("tag_str", editTagLayout.getTagStr()));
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
		if (isDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.bt_cancel:
				onBackPressed();
				break;
			case R.id.bt_confirm:
				// Alpha is raised only in onTagChanged and never lowered here, so after any edit
				// confirm stays active even if the user undoes it.
				if (v.getAlpha() == 1) {
					List<PatientTag> tagList = editTagLayout.getTags();
					// Cases: a non-empty list with a patient id is saved. An empty list finishes
					// without a server call or a result. A null list, or tags with no patient id,
					// does nothing.
					if (tagList != null && 0 != tagList.size() && !TextUtils.isEmpty(patientId)) {
						showLoading(true);
						tagsViewModel.saveTags(patientId, tagList);
					} else if (tagList != null && 0 == tagList.size()) {
						finish();
					}
				}
				break;
			default:
				//未处理
		}
	}

	@Override
	public void onTagChanged() {
		// Marks unsaved changes and keeps the full-tag view in step with the edited selection.
		confirmButton.setAlpha(1);
		allTagLayout.refreshSelection();
	}

	@Override
	public void onBackPressed() {
		// Same unsaved-changes prompt as the cancel button, which routes here.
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
	protected String getPageName() {
		return "患者标签";
	}
}
