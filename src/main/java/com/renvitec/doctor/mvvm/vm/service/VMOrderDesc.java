/*
 * Fetches order description data from "/me/order_desc" and exposes it through one LiveData that
 * loadOrderDesc both creates and fills.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.model.OrderDesc;

public class VMOrderDesc extends AndroidViewModel {
    private MutableLiveData<ApiResponse<OrderDesc>> orderDesc;

    public VMOrderDesc(@NonNull Application application) {
        super(application);
    }

    /**
     * Requests on every call and returns the same LiveData each time, so observers receive each
     * new response. The field is created before the request so the callback always has somewhere
     * to write.
     */
    public LiveData<ApiResponse<OrderDesc>> loadOrderDesc() {
        if (orderDesc == null) {
            orderDesc = new MutableLiveData<>();
        }
        NetRequest.get("/me/order_desc", new NetCallback<OrderDesc>() {
            @Override
            public void onResult(ApiResponse<OrderDesc> response) {
                orderDesc.setValue(response);
            }
        });
        return orderDesc;
    }
}
