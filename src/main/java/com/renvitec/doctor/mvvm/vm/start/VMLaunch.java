/*
 * Supplies the launch screen with two LiveData values: the first advertisement string fetched from
 * the server, and whether the stored login is still valid. Each getter creates its LiveData once
 * and then reuses it. It also starts a fresh request on every call, so observers get a new value
 * each time the getter runs. The online check reads the user held in AppScope, which the
 * verification view model fills after a successful login.
 */
package com.renvitec.doctor.mvvm.vm.start;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.bean.AdsInfo;
import com.renvitec.doctor.mvvm.vm.bean.LoginCheckInfo;

public class VMLaunch extends AndroidViewModel {

    private MutableLiveData<String> ads;
    private MutableLiveData<Boolean> online;

    public VMLaunch(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getAds() {
        if (ads == null) {
            ads = new MutableLiveData<>();
        }

        NetRequest.get("/users/ads", new NetCallback<AdsInfo>() {
            @Override
            public void onResult(ApiResponse<AdsInfo> response) {
                // Any missing level or an empty list yields an empty string rather than no value,
                // so an observer always receives something it can test for emptiness; otherwise
                // only the first ad in the list is used.
                if (response == null || response.info == null || response.info.ads == null || response.info.ads.isEmpty()) {
                    ads.setValue("");
                } else {
                    ads.setValue(response.info.ads.get(0));
                }
            }
        });

        return ads;
    }

    public MutableLiveData<Boolean> getOnline() {
        if (online == null) {
            online = new MutableLiveData<>();
        }

        LoginUserInfo userInfo = AppScope.INSTANCE.getUserInfo();
        // A request is sent only for a stored user that is not marked logged out, has a non-empty
        // session id and has a non-zero user id; in every other case false is set at once, with no
        // network call.
        if (userInfo != null && !userInfo.logout && !TextUtils.isEmpty(userInfo.sessionId) && userInfo.userId != 0) {
            NetRequest.get("/users/login_check", new NetCallback<LoginCheckInfo>() {
                @Override
                public void onResult(ApiResponse<LoginCheckInfo> response) {
                    if (response != null && response.info != null && response.info.online) {
                        online.setValue(true);
                    } else {
                        online.setValue(false);
                    }
                }
            });
        } else {
            online.setValue(false);
        }
        return online;
    }
}
