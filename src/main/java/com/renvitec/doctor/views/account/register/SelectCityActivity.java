/*
 * Lists the cities that have hospitals. A tap opens that city's hospitals (SelectHospitalActivity,
 * which goes on to the departments); what it returns, the hospital and department, is handed back
 * to the caller.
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
import com.renvitec.doctor.models.account.RegionListResponse;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.List;

public class SelectCityActivity extends BaseActivity {
    private static final String EXTRA_DIRECT_SUBMIT = "direct_submit";
    private static final int REQUEST_SELECT_HOSPITAL = 1;

    private boolean directSubmit;
    private CityAdapter cityAdapter;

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
        setContentView(R.layout.activity_select_hospital);
        directSubmit = getIntent().getBooleanExtra(EXTRA_DIRECT_SUBMIT, false);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle("选择城市");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cityAdapter = new CityAdapter());
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                RegionListResponse.Region city = cityAdapter.cities.get(position);
                SelectHospitalActivity.start(SelectCityActivity.this, city.id, city.name, directSubmit, REQUEST_SELECT_HOSPITAL);
            }
        });
        loadCities();
    }

    private void loadCities() {
        showLoading();
        NetRequest.get("/users/cities", new NetCallback<RegionListResponse>() {
            @Override
            public void onResult(ApiResponse<RegionListResponse> response) {
                hideLoading();
                if (response.info == null) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                cityAdapter.cities = response.info.regions;
                cityAdapter.notifyDataSetChanged();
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

    private class CityAdapter extends RecyclerView.Adapter {
        List<RegionListResponse.Region> cities;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_hospital, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.textView)).setText(cities.get(position).name);
        }

        @Override
        public int getItemCount() {
            return cities == null ? 0 : cities.size();
        }
    }
}
