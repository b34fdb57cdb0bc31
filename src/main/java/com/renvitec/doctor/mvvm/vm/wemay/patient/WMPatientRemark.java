/*
 * Sends a patient's new remark, keyed by its weimaihao, as a PUT request and publishes the
 * server's reply through a LiveData.
 */
package com.renvitec.doctor.mvvm.vm.wemay.patient;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

public class WMPatientRemark extends AndroidViewModel {

    private MutableLiveData<ApiResponse<Object>> remarkResult;

    public WMPatientRemark(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ApiResponse<Object>> getRemarkResult() {
        if (remarkResult == null) {
            remarkResult = new MutableLiveData<>();
        }
        return remarkResult;
    }

    /**
     * remarkResult is created only in getRemarkResult, so the screen needs to fetch it before
     * calling this method. The reply is forwarded as is, with no check of its result code.
     */
    public void updateRemark(String weimaihao, String remark) {
        Map map = new ArrayMap();
        map.put("remark", remark);
        map.put("weimaihao", weimaihao);
        NetRequest.put("/patient_user/remark", map, new NetCallback<Object>() {
            @Override
            public void onResult(ApiResponse<Object> response) {
                remarkResult.setValue(response);
            }
        });
    }
}
