/*
 * Drives the verification screen: resending an SMS or voice code for a phone number, and logging
 * in with the received code. Results reach the screen through lazily created LiveData fields. Each
 * action method returns without doing anything if its LiveData has not yet been fetched through
 * the matching getter. A successful login stores the returned user in AppScope, where the launch
 * view model later reads it to decide whether the session is still online.
 */
package com.renvitec.doctor.mvvm.vm.start;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.third.push.PushHelper;

import java.util.Map;

public class VMVerification extends AndroidViewModel {

    private MutableLiveData<ApiResponse<Object>> verifyResult;
    private MutableLiveData<ApiResponse<Object>> voiceResult;
    private MutableLiveData<ApiResponse<LoginUserInfo>> loginResult;

    public VMVerification(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ApiResponse<Object>> getVerifyResult() {
        if (verifyResult == null) {
            verifyResult = new MutableLiveData<>();
        }
        return verifyResult;
    }

    public MutableLiveData<ApiResponse<Object>> getVoiceResult() {

        if (voiceResult == null) {
            voiceResult = new MutableLiveData<>();
        }
        return voiceResult;
    }

    public MutableLiveData<ApiResponse<LoginUserInfo>> getLoginResult() {

        if (loginResult == null) {
            loginResult = new MutableLiveData<>();
        }

        return loginResult;
    }


    /**
     * Same flow as the login screen's code request: a number failing the check for a 1 plus ten
     * digits is answered locally with code -1; otherwise the server reply is passed through
     * unchanged.
     */
    public void sendVerifyCode(String phone) {
        if (verifyResult == null) {
            return;
        }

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

    // Voice codes report through the same result as SMS codes.
    public void sendVoiceCode(String phone) {
        // Guarded on verifyResult rather than voiceResult, because verifyResult is where this
        // method writes its result.
        if (verifyResult == null) {
            return;
        }

        if (!phone.matches("[1]\\d{10}")) {
            verifyResult.setValue(new ApiResponse<>(-1, "请输入正确的手机号", null, null));
        } else {
            Map<String, String> map = new ArrayMap<>();
            map.put("phone", phone);
            NetRequest.getWithParams("/users/voice_code", map, new NetCallback<Object>() {
                @Override
                public void onResult(ApiResponse<Object> response) {
                    verifyResult.setValue(response);
                }
            });
        }
    }

    public void login(String phone, String verifyCode, String phoneId) {
        if (loginResult == null) {
            return;
        }

        // The request body carries the push client id, the phone and code, the device model, an OS
        // string built from the release such as "Android 9", and the caller's phone id.
        Map<String, Object> map = new ArrayMap<>();
        map.put("cid", PushHelper.getClientId());
        map.put("phone", phone);
        map.put("verifyCode", verifyCode);
        map.put("phoneModel", Build.MODEL);
        map.put("phoneOS", "Android " + Build.VERSION.RELEASE);
        map.put("phoneId", phoneId);

        NetRequest.post("/users/login", map, new NetCallback<LoginUserInfo>() {
            @Override
            public void onResult(ApiResponse<LoginUserInfo> response) {
                // Only a 200 reply that carries user info is saved. logout is cleared first so the
                // stored user passes the logout check in the launch view model. The response is
                // published in every case so the screen can show failures too.
                if (response.resultCode == 200 && response.info != null) {
                    response.info.logout = false;
                    AppScope.INSTANCE.setUserInfo(response.info);
                }
                loginResult.setValue(response);
            }
        });
    }
}
