/*
 * Loads one page of the user's orders from "/me/order" into a LiveData; getOrders must run before
 * loadOrders, which does nothing while the field is still null.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.models.entity.OrderList;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

public class VMMyorder extends AndroidViewModel {
    private MutableLiveData<ApiResponse<OrderList>> orders;

    public VMMyorder(@NonNull Application application) {
        super(application);
    }

    public LiveData<ApiResponse<OrderList>> getOrders() {
        if (orders == null) {
            orders = new MutableLiveData<>();
        }
        return orders;
    }

    /**
     * Sends the page number as given and a fixed page size of 10; page 2, for example, becomes
     * pageNum "2" and pageSize "10". Each response replaces the previous value rather than being
     * appended to it.
     */
    public void loadOrders(int page) {
        if (orders != null) {
            Map<String, String> params = new ArrayMap<>();
            params.put("pageNum", String.valueOf(page));
            params.put("pageSize", "10");
            NetRequest.get("/me/order", params, new NetCallback<OrderList>() {
                @Override
                public void onResult(ApiResponse<OrderList> response) {
                    orders.setValue(response);
                }
            });
        }
    }
}
