/*
 * Shows the hospitals of one region and, once the user taps a hospital and then picks a department
 * in SelectDepartmentActivity, returns both choices to the caller. start() packs the region id,
 * region name and a direct-submit flag into the intent. onCreate reads them, builds the list and
 * requests "/users/hospitals" for that region. A tap stores the hospital in selectedHospital and
 * opens the department picker. onActivityResult joins that stored hospital with the returned
 * department, so the two handlers share that field.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.account.HospitalListResponse;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.wiget.NameListAdapter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;

import java.util.HashMap;
import java.util.Map;

public class SelectHospitalActivity extends BaseActivity {
    public static final String EXTRA_REGION_NAME = "regionName";
    public static final String EXTRA_REGION_ID = "regionId";

    /**
     * Request code for the department picker; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_SELECT_DEPARTMENT = 1;

    /**
     * Private key that only start() writes, so the flag is true only when the activity is opened
     * through start(); otherwise getBooleanExtra falls back to false.
     */
    private static final String EXTRA_DIRECT_SUBMIT = "direct_submit";
    private String regionId;
    private String regionName;
    private boolean directSubmit;
    private TopNavigation navigation;
    private RecyclerView recyclerView;
    private final NameListAdapter<HospitalListResponse.HospitalItem> hospitalAdapter = new NameListAdapter<HospitalListResponse.HospitalItem>() {
        @Override
        protected CharSequence getName(HospitalListResponse.HospitalItem hospital) {
            return hospital.name;
        }
    };
    /**
     * Set on every tap and read when the department result comes back, so the result is paired
     * with the hospital tapped last.
     */
    private HospitalListResponse.HospitalItem selectedHospital;

    /**
     * The caller gets the chosen hospital and department back in its own onActivityResult under
     * requestCode.
     */
    public static void start(Activity from, String regionId, String regionName, boolean directSubmit, int requestCode) {
        Intent intent = new Intent(from, SelectHospitalActivity.class);
        intent.putExtra(EXTRA_REGION_ID, regionId);
        intent.putExtra(EXTRA_REGION_NAME, regionName);
        intent.putExtra(EXTRA_DIRECT_SUBMIT, directSubmit);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "医院选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        // Extras must be read first: initViews puts regionName in the title, and loadHospitals
        // sends regionId.
        readIntentExtras();
        initViews();
        loadHospitals();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        regionId = intent.getStringExtra(EXTRA_REGION_ID);
        regionName = intent.getStringExtra(EXTRA_REGION_NAME);
        directSubmit = intent.getBooleanExtra(EXTRA_DIRECT_SUBMIT, false);
    }

    private void initViews() {
        navigation = findViewById(R.id.navigation);
        navigation.setTitle("选择医院 (" + regionName + ")");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        // Opaque light-gray divider line between rows.
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(hospitalAdapter);
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                // A null item is ignored; otherwise the department picker opens, and either branch
                // returns to onActivityResult under REQUEST_SELECT_DEPARTMENT.
                selectedHospital = hospitalAdapter.getItem(position);
                if (selectedHospital != null) {
                    // The two branches differ only in which SelectDepartmentActivity launcher is
                    // used and in the boolean flags passed along with the hospital code.
                    if (!directSubmit) {
                        SelectDepartmentActivity.start(SelectHospitalActivity.this, REQUEST_SELECT_DEPARTMENT, false
                                , selectedHospital.code);
                    } else {
                        SelectDepartmentActivity.startWithHospital(
                                SelectHospitalActivity.this,
                                REQUEST_SELECT_DEPARTMENT,
                                true,
                                selectedHospital.code,
                                true);
                    }
                }
            }
        });
    }

    private void loadHospitals() {
        // The spinner is hidden at the start of the callback, so it clears even when the response
        // carries no data.
        showLoading();
        Map<String, String> param = new HashMap<>(1);
        param.put("regionId", regionId);
        NetRequest.request("/users/hospitals", param, new NetCallback<HospitalListResponse>() {
            @Override
            public void onResult(ApiResponse<HospitalListResponse> response) {
                hideLoading();
                // If the response or its info is null, the adapter keeps its old list, which at
                // first is null, giving zero rows.
                if (response != null && response.info != null) {
                    hospitalAdapter.setItems(response.info.hospitals);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept while the department picker is open, in case this screen is recreated meanwhile.
        outState.putSerializable("selectedHospital", selectedHospital);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedHospital = (HospitalListResponse.HospitalItem) savedInstanceState.getSerializable("selectedHospital");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing data intent or an unset hospital leaves this screen open
        // so the user can pick again.
        if (requestCode == REQUEST_SELECT_DEPARTMENT && resultCode == RESULT_OK && data != null && selectedHospital != null) {
            // Reuses the launching intent, so the region extras and flag go back to the caller
            // along with the four new keys.
            Intent resultIntent = getIntent()
                    .putExtra("organizationCode", selectedHospital.code)
                    .putExtra("organizationName", selectedHospital.name)
                    .putExtra("departmentCode", data.getStringExtra("departmentCode"))
                    .putExtra("departmentName", data.getStringExtra("departmentName"));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
