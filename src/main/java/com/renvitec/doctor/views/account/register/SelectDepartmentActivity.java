/*
 * Lists the departments of one hospital. A tap returns the department to the caller; in direct
 * mode it is first saved on the profile, with the hospital too when the caller asks for that.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.account.DepartmentListResponse;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDepartmentActivity extends BaseActivity {
    private static final String EXTRA_HOSPITAL_CODE = "hospitalCode";
    private static final String EXTRA_DIRECT_SUBMIT = "direct_submit";
    private static final String EXTRA_SAVE_HOSPITAL = "save_hospital";

    private String hospitalCode;
    private DepartmentAdapter departmentAdapter;

    /**
     * The caller gets departmentCode and departmentName back under requestCode; with directSubmit
     * the department is saved on the profile first.
     */
    public static void start(Activity from, int requestCode, boolean directSubmit, String hospitalCode) {
        startWithHospital(from, requestCode, directSubmit, hospitalCode, false);
    }

    public static void startWithHospital(Activity from, int requestCode, boolean directSubmit, String hospitalCode) {
        startWithHospital(from, requestCode, directSubmit, hospitalCode, false);
    }

    /**
     * With saveHospital the direct save also makes hospitalCode the profile's hospital.
     */
    public static void startWithHospital(Activity from, int requestCode, boolean directSubmit, String hospitalCode, boolean saveHospital) {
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
        setContentView(R.layout.activity_select_hospital);
        hospitalCode = getIntent().getStringExtra(EXTRA_HOSPITAL_CODE);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle("选择科室");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(departmentAdapter = new DepartmentAdapter());
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                DepartmentListResponse.DepartmentItem department = departmentAdapter.departments.get(position);
                if (getIntent().getBooleanExtra(EXTRA_DIRECT_SUBMIT, false)) {
                    submitDepartment(department);
                } else {
                    returnDepartment(department);
                }
            }
        });
        loadDepartments();
    }

    private void loadDepartments() {
        showLoading();
        Map<String, String> param = new HashMap<>(1);
        param.put("hospitalCode", hospitalCode);
        NetRequest.get("/users/departments", param, new NetCallback<DepartmentListResponse>() {
            @Override
            public void onResult(ApiResponse<DepartmentListResponse> response) {
                hideLoading();
                if (response.info == null) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                departmentAdapter.departments = response.info.departments;
                departmentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void submitDepartment(final DepartmentListResponse.DepartmentItem department) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("type", "5");
        param.put("departmentCode", department.code);
        if (getIntent().getBooleanExtra(EXTRA_SAVE_HOSPITAL, false)) {
            param.put("organizationCode", hospitalCode);
        }
        NetRequest.request("/me/update_info", param, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                hideLoading();
                if (response.resultCode != 200) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                returnDepartment(department);
            }
        });
    }

    private void returnDepartment(DepartmentListResponse.DepartmentItem department) {
        setResult(RESULT_OK, getIntent()
                .putExtra("departmentCode", department.code)
                .putExtra("departmentName", department.name));
        finish();
    }

    private class DepartmentAdapter extends RecyclerView.Adapter {
        List<DepartmentListResponse.DepartmentItem> departments;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_hospital, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.textView)).setText(departments.get(position).name);
        }

        @Override
        public int getItemCount() {
            return departments == null ? 0 : departments.size();
        }
    }
}
