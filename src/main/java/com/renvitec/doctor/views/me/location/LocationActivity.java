/*
 * Lists the regions; a tap saves the region as the doctor's area and goes back to the profile,
 * which shows it.
 */
package com.renvitec.doctor.views.me.location;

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
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity {
    private RegionAdapter regionAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LocationActivity.class));
    }

    @Override
    protected String getPageName() {
        return "地区选择";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setTitle("选择地区");
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(regionAdapter = new RegionAdapter());
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                saveRegion(regionAdapter.regions.get(position));
            }
        });
        loadRegions();
    }

    private void loadRegions() {
        showLoading();
        NetRequest.get("/me/regions", new NetCallback<RegionListResponse>() {
            @Override
            public void onResult(ApiResponse<RegionListResponse> response) {
                hideLoading();
                if (response.info == null) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                regionAdapter.regions = response.info.regions;
                regionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void saveRegion(RegionListResponse.Region region) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("type", "7");
        param.put("regionId", region.id);
        NetRequest.request("/me/update_info", param, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                hideLoading();
                if (response.resultCode != 200) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                PersonInfomationActivity.start(LocationActivity.this, true);
            }
        });
    }

    private class RegionAdapter extends RecyclerView.Adapter {
        List<RegionListResponse.Region> regions;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_hospital, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.textView)).setText(regions.get(position).name);
        }

        @Override
        public int getItemCount() {
            return regions == null ? 0 : regions.size();
        }
    }
}
