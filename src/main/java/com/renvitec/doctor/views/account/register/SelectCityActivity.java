/*
 * Lists the cities that have hospitals. A tap opens that city's hospitals (SelectHospitalActivity,
 * which goes on to the departments); what it returns, the hospital and department, is handed back
 * to the caller.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.framework.NamePickerActivity;
import com.renvitec.doctor.models.account.RegionListResponse;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.wiget.NameListAdapter;

public class SelectCityActivity extends NamePickerActivity {
    private static final String EXTRA_DIRECT_SUBMIT = "direct_submit";
    private static final int REQUEST_SELECT_HOSPITAL = 1;

    private boolean directSubmit;
    private final NameListAdapter<RegionListResponse.Region> cityAdapter = new NameListAdapter<RegionListResponse.Region>() {
        @Override
        protected CharSequence getName(RegionListResponse.Region city) {
            return city.name;
        }
    };

    /**
     * With directSubmit the department picker at the end saves the choice on the profile; either
     * way the caller gets organizationCode/organizationName and departmentCode/departmentName back
     * under requestCode.
     */
    public static void start(Activity from, boolean directSubmit, int requestCode) {
        from.startActivityForResult(new Intent(from, SelectCityActivity.class)
                .putExtra(EXTRA_DIRECT_SUBMIT, directSubmit), requestCode);
    }

    @Override
    protected String getPageName() {
        return "城市选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        directSubmit = getIntent().getBooleanExtra(EXTRA_DIRECT_SUBMIT, false);
        initList("选择城市", cityAdapter);
        loadCities();
    }

    @Override
    protected void onItemClick(int position) {
        RegionListResponse.Region city = cityAdapter.getItem(position);
        SelectHospitalActivity.start(this, city.id, city.name, directSubmit, REQUEST_SELECT_HOSPITAL);
    }

    private void loadCities() {
        showLoading();
        NetRequest.get("/users/cities", new LoadingCallback<RegionListResponse>(this, true) {
            @Override
            protected void onSuccess(RegionListResponse info) {
                cityAdapter.setItems(info.regions);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_HOSPITAL && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
