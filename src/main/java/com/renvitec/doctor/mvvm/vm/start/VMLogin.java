/*
 * Requests a login verification code for a phone number and publishes the server's reply, or a
 * local error, through one LiveData. getVerifyResult must be called before sendVerifyCode, because
 * the send method does nothing while that LiveData has not been created.
 */
package com.renvitec.doctor.mvvm.vm.start;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

public class VMLogin extends AndroidViewModel {

    private MutableLiveData<ApiResponse<Object>> verifyResult;

    public VMLogin(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ApiResponse<Object>> getVerifyResult() {
        if (verifyResult == null) {
            verifyResult = new MutableLiveData<>();
        }

        return verifyResult;
    }

    public void sendVerifyCode(String phone) {
        if (verifyResult == null) {
            return;
        }

        // String.matches checks the whole string, so the number must be a 1 followed by exactly
        // ten digits: 13800138000 passes, while a ten-digit or +86-prefixed number gets a local
        // response with code -1 and no request is sent. phone must not be null.
        if (!phone.matches("[1]\\d{10}")) {
            verifyResult.setValue(new ApiResponse<>(-1, "请输入正确的手机号", null, null));
        } else {
            Map<String, String> map = new ArrayMap<>();
            map.put("phone", phone);
            NetRequest.getWithParams("/users/verify_code", map, new NetCallback<Object>() {
                @Override
                public void onResult(ApiResponse<Object> response) {
                    verifyResult.setValue(response);
                }
            });
        }
    }

}
