/*
 * Provides the payment token the wallet screen needs, preferring a token held by PayTokenCache
 * over a fresh request to "/me/pay". Either way, a successful result is an ApiResponse with code
 * 200 whose last argument is a map with a single "token" entry.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.renvitec.doctor.mvvm.comment.config.PayTokenCache;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.model.PayInfo;

import java.util.Map;

public class VMWallet extends AndroidViewModel {
    private MutableLiveData<ApiResponse<Map<String, String>>> payParams;

    public VMWallet(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ApiResponse<Map<String, String>>> loadPayParams() {
        if (payParams == null) {
            payParams = new MutableLiveData<>();
        }
        // use the cached pay token if there is one, otherwise request a new one
        String token = PayTokenCache.get();
        // A cached token is emitted at once with result code 200, so no request is made and the
        // value is set before this method returns.
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> map = new ArrayMap<>();
            map.put("token", token);
            payParams.setValue(new ApiResponse<>(200, null, null, map));

        } else {
            NetRequest.get("/me/pay", new NetCallback<PayInfo>() {
                @Override
                public void onResult(ApiResponse<PayInfo> response) {
                    // Success needs both code 200 and a non-null payload; the token and its expiry
                    // time are saved to the cache that the branch above reads before the token is
                    // emitted. Any other response passes its code and message through with no map.
                    if (response.resultCode == 200 && response.info != null) {
                        PayTokenCache.save(response.info.weimaipayToken, response.info.expiredDateTime);
                        Map<String, String> map = new ArrayMap<>();
                        map.put("token", response.info.weimaipayToken);
                        payParams.setValue(new ApiResponse<>(200, null, null, map));
                    }else {
                        payParams.setValue(new ApiResponse<>(response.resultCode, response.message, null, null));
                    }
                }
            });
        }
        return payParams;
    }
}
