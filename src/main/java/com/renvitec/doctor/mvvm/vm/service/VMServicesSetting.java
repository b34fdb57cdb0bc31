/*
 * Backs a service-settings screen: loadSettings reads the settings for one inquiry type,
 * setOpenService switches a service on or off, and updateServicePrice changes its price. Each
 * action writes its response into its own LiveData, so the matching getter must be called before
 * the action, or the callback finds a null field. The three requests are independent of each
 * other.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.renvitec.doctor.models.entity.ServiceSetting;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

public class VMServicesSetting extends AndroidViewModel {
    private MutableLiveData<ApiResponse<ServiceSetting>> services;
    /**
     * Replies to switching a service and to price updates are kept in separate LiveData, so an
     * observer of one result is not triggered by the other.
     */
    private MutableLiveData<ApiResponse<JsonObject>> openServiceResult;
    private MutableLiveData<ApiResponse<JsonObject>> updatePriceResult;

    public VMServicesSetting(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ApiResponse<ServiceSetting>> getServices() {
        if (services == null) {
            services = new MutableLiveData<>();
        }
        return services;
    }

    public MutableLiveData<ApiResponse<JsonObject>> getOpenServiceResult() {
        if (openServiceResult == null) {
            openServiceResult = new MutableLiveData<>();
        }
        return openServiceResult;
    }

    public MutableLiveData<ApiResponse<JsonObject>> getUpdatePriceResult() {
        if (updatePriceResult == null) {
            updatePriceResult = new MutableLiveData<>();
        }
        return updatePriceResult;
    }

    /**
     * The inquiry type is sent as a query parameter in decimal text; for example, 3 becomes
     * inquiryType "3".
     */
    public void loadSettings(int inquiryType) {
        Map<String, String> params = new ArrayMap<>();
        params.put("inquiryType", String.valueOf(inquiryType));
        NetRequest.get("/me/doctor_services_setting", params, new NetCallback<ServiceSetting>() {
            @Override
            public void onResult(ApiResponse<ServiceSetting> response) {
                services.setValue(response);
            }
        });
    }

    /**
     * Posts openService as 1 when checked and 0 otherwise, together with the given typeId; the
     * server's JSON reply goes to openServiceResult.
     */
    public void setOpenService(boolean isChecked, String typeId) {

        JsonObject body = new JsonObject();
        body.addProperty("openService", isChecked ? 1 : 0);
        body.addProperty("typeId", typeId);
        NetRequest.post("/me/open_service", body, new NetCallback<JsonObject>() {

            @Override
            public void onResult(ApiResponse<JsonObject> response) {
                openServiceResult.setValue(response);
            }
        });

    }

    /**
     * All three values are sent as JSON strings exactly as passed, with no parsing or validation
     * here; the reply goes to updatePriceResult.
     */
    public void updateServicePrice(String custom, String price, String typeId) {
        JsonObject body = new JsonObject();
        body.addProperty("custom", custom);
        body.addProperty("price", price);
        body.addProperty("typeId", typeId);
        NetRequest.post("/me/update_service_price", body, new NetCallback<JsonObject>() {
            @Override
            public void onResult(ApiResponse<JsonObject> response) {
                updatePriceResult.setValue(response);
            }
        });
    }
}
