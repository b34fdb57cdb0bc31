/*
 * Fetches the doctor's services from "/me/doctor_services" and posts the response to a LiveData.
 * getServices must be called first, because the callback in loadServices writes into the field
 * that getter creates.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.renvitec.doctor.models.entity.DoctorServices;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

public class VMMyservices extends AndroidViewModel {
    private MutableLiveData<ApiResponse<DoctorServices>> services;

    public VMMyservices(@NonNull Application application) {
        super(application);
    }

    public LiveData<ApiResponse<DoctorServices>> getServices() {
        if (services == null) {
            services = new MutableLiveData<>();
        }
        return services;
    }

    /**
     * Each call issues a new request; the latest response, success or failure, replaces whatever
     * the LiveData held.
     */
    public void loadServices() {
        NetRequest.get("/me/doctor_services", new NetCallback<DoctorServices>() {

            @Override
            public void onResult(ApiResponse<DoctorServices> response) {
                services.setValue(response);
            }

        });
    }
}
