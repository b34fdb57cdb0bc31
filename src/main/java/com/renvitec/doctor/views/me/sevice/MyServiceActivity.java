/*
 * Lists the doctor's services from the LiveData of VMMyservices, reloading them each time the
 * screen resumes. The observer hands the services to ServiceAdapter, or shows the response message
 * as a toast. Each row shows the service's price when it is open, or 未开通 when it is not. A tap
 * opens ServiceSettingActivity for that row's inquiryType.
 */
package com.renvitec.doctor.views.me.sevice;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.DoctorServices;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.app.RecyclerAdapter;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.service.VMMyservices;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * 我的服务: the doctor's services with their state; a tap opens the settings of that service.
 */
public class MyServiceActivity extends AppActivity {

    private VMMyservices viewModel;

    private ServiceAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyServiceActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);
        TopNavigation navigation = findViewById(R.id.navigation);
        navigation.setTitle("我的服务");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new ServiceAdapter());

        viewModel = ViewModelProviders.of(this).get(VMMyservices.class);
        // The observer is registered in onCreate, and the first load is started later in onResume,
        // so no answer can arrive before the observer exists.
        viewModel.getServices().observe(this, new Observer<ApiResponse<DoctorServices>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DoctorServices> response) {
                if (response == null) {
                    return;
                }
                if (response.resultCode == 200 && response.info != null) {
                    // This list is the one onBindViewHolder later casts row by row to
                    // DoctorServices.Service.
                    adapter.setItems(response.info.services);
                } else {
                    showToast(1, response.message);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every return, so a change made in the settings shows here.
        viewModel.loadServices();
    }

    @Override
    protected String getPageName() {
        return "我的服务";
    }

    private class ServiceAdapter extends RecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerAdapter.VH vh = (RecyclerAdapter.VH) holder;
            // items is the list held by RecyclerAdapter, and it must contain only Service objects
            // for this cast to succeed.
            final DoctorServices.Service service = (DoctorServices.Service) items.get(position);
            ((TextView) vh.findView(R.id.text_name)).setText(service.name);
            ((TextView) vh.findView(R.id.text_desc)).setText(service.desc);
            ((TextView) vh.findView(R.id.text_state)).setText(service.openService == 1 ? service.price + "元" : "未开通");
            // The listener is set again on every bind, so a recycled row opens the service it now
            // shows and not the one it showed before.
            vh.itemView.setOnClickListener(v -> {
                // If isDoubleClick reports a repeated tap, nothing opens, so a quick double tap
                // does not start two settings screens.
                if (isDoubleClick()) {
                    return;
                }
                ServiceSettingActivity.start(MyServiceActivity.this, service.inquiryType);
            });
        }

        @Override
        public int getViewType(Object item) {
            return R.layout.item_my_service;
        }
    }
}
