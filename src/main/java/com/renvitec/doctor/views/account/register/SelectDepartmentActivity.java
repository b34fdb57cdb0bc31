/*
 * Lists the departments of one hospital. A tap returns the department to the caller; in direct
 * mode it is first saved on the profile, with the hospital too when the caller asks for that.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.framework.NamePickerActivity;
import com.renvitec.doctor.models.account.DepartmentListResponse;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.wiget.NameListAdapter;

import java.util.HashMap;
import java.util.Map;

public class SelectDepartmentActivity extends NamePickerActivity {
    private static final String EXTRA_HOSPITAL_CODE = "hospitalCode";
    private static final String EXTRA_DIRECT_SUBMIT = "direct_submit";
    private static final String EXTRA_SAVE_HOSPITAL = "save_hospital";

    /**
     * Read once in onCreate from the start intent. It is the query for the department list and,
     * when save_hospital is set, the organizationCode sent with the save.
     */
    private String hospitalCode;
    private final NameListAdapter<DepartmentListResponse.DepartmentItem> departmentAdapter = new NameListAdapter<DepartmentListResponse.DepartmentItem>() {
        @Override
        protected CharSequence getName(DepartmentListResponse.DepartmentItem department) {
            return department.name;
        }
    };

    /**
     * The caller gets departmentCode and departmentName back under requestCode; with directSubmit
     * the department is saved on the profile first.
     */
    public static void start(Activity from, int requestCode, boolean directSubmit, String hospitalCode) {
        // This passes saveHospital false, so a direct save sends the department alone.
        startWithHospital(from, requestCode, directSubmit, hospitalCode, false);
    }

    public static void startWithHospital(Activity from, int requestCode, boolean directSubmit, String hospitalCode) {
        // This also passes saveHospital false, so it behaves exactly like start.
        startWithHospital(from, requestCode, directSubmit, hospitalCode, false);
    }

    /**
     * With saveHospital the direct save also makes hospitalCode the profile's hospital.
     */
    public static void startWithHospital(Activity from, int requestCode, boolean directSubmit, String hospitalCode, boolean saveHospital) {
        // All three values travel as extras. Only hospitalCode is copied into a field; the two
        // flags are read back from getIntent() at the moment they are needed.
        from.startActivityForResult(new Intent(from, SelectDepartmentActivity.class)
                .putExtra(EXTRA_HOSPITAL_CODE, hospitalCode)
                .putExtra(EXTRA_DIRECT_SUBMIT, directSubmit)
                .putExtra(EXTRA_SAVE_HOSPITAL, saveHospital), requestCode);
    }

    @Override
    protected String getPageName() {
        return "科室选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalCode = getIntent().getStringExtra(EXTRA_HOSPITAL_CODE);
        initList("选择科室", departmentAdapter);
        loadDepartments();
    }

    @Override
    protected void onItemClick(int position) {
        DepartmentListResponse.DepartmentItem department = departmentAdapter.getItem(position);
        // The mode is read on every tap; a missing extra counts as false, so the department is
        // just returned without a save.
        if (getIntent().getBooleanExtra(EXTRA_DIRECT_SUBMIT, false)) {
            submitDepartment(department);
        } else {
            returnDepartment(department);
        }
    }

    private void loadDepartments() {
        showLoading();
        // The list is requested with the hospital code as its only parameter, and the adapter is
        // filled only from onSuccess.
        Map<String, String> param = new HashMap<>(1);
        param.put("hospitalCode", hospitalCode);
        NetRequest.get("/users/departments", param, new LoadingCallback<DepartmentListResponse>(this, true) {
            @Override
            protected void onSuccess(DepartmentListResponse info) {
                departmentAdapter.setItems(info.departments);
            }
        });
    }

    private void submitDepartment(final DepartmentListResponse.DepartmentItem department) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("type", "5");
        param.put("departmentCode", department.code);
        // The hospital code is added only when the caller started with saveHospital true;
        // otherwise the update carries type and departmentCode alone.
        if (getIntent().getBooleanExtra(EXTRA_SAVE_HOSPITAL, false)) {
            param.put("organizationCode", hospitalCode);
        }
        NetRequest.request("/me/update_info", param, new LoadingCallback<Object>(this) {
            @Override
            protected void onSuccess(Object info) {
                // The result is set and the screen closed only from onSuccess, so in direct mode
                // the caller hears of the choice only after the save has succeeded.
                returnDepartment(department);
            }
        });
    }

    private void returnDepartment(DepartmentListResponse.DepartmentItem department) {
        // The extras are added to the intent that started this screen, so the result also carries
        // hospitalCode, direct_submit and save_hospital along with departmentCode and
        // departmentName.
        setResult(RESULT_OK, getIntent()
                .putExtra("departmentCode", department.code)
                .putExtra("departmentName", department.name));
        finish();
    }
}
