/*
 * Lists the regions; a tap saves the region as the doctor's area and goes back to the profile,
 * which shows it.
 */
package com.renvitec.doctor.views.me.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvitec.doctor.framework.LoadingCallback;
import com.renvitec.doctor.framework.NamePickerActivity;
import com.renvitec.doctor.models.account.RegionListResponse;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.wiget.NameListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The region list lives only in regionAdapter, so onItemClick reads the tapped region from the
 * same list that loadRegions filled, by its position.
 */
public class LocationActivity extends NamePickerActivity {
    private final NameListAdapter<RegionListResponse.Region> regionAdapter = new NameListAdapter<RegionListResponse.Region>() {
        @Override
        protected CharSequence getName(RegionListResponse.Region region) {
            return region.name;
        }
    };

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
        initList("选择地区", regionAdapter);
        // The load starts after initList has bound regionAdapter to the list, so the regions that
        // arrive can be shown.
        loadRegions();
    }

    @Override
    protected void onItemClick(int position) {
        saveRegion(regionAdapter.getItem(position));
    }

    private void loadRegions() {
        showLoading();
        // On success the adapter takes the regions from the response; no regions are shown until
        // this callback runs.
        NetRequest.get("/me/regions", new LoadingCallback<RegionListResponse>(this, true) {
            @Override
            protected void onSuccess(RegionListResponse info) {
                regionAdapter.setItems(info.regions);
            }
        });
    }

    private void saveRegion(RegionListResponse.Region region) {
        showLoading();
        Map<String, String> param = new HashMap<>();
        // The update request carries type "7" and the tapped region's id; the region's name is not
        // sent.
        param.put("type", "7");
        param.put("regionId", region.id);
        NetRequest.request("/me/update_info", param, new LoadingCallback<Object>(this) {
            @Override
            protected void onSuccess(Object info) {
                // The profile opens only after the server accepts the change, so a failed save
                // leaves the region list on screen.
                PersonInfomationActivity.start(LocationActivity.this, true);
            }
        });
    }
}
