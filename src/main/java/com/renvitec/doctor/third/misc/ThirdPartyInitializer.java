package com.renvitec.doctor.third.misc;

import android.app.Application;

import com.renvitec.doctor.framework.BaseApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the analytics SDK (Umeng) and tells it who the user is.
 */
public class ThirdPartyInitializer {

    public static void init(Application application) {
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /**
     * Signs the current doctor in to analytics.
     */
    public static void updateUser(String userId, String name, String phone, String title) {
        MobclickAgent.onProfileSignIn(BaseApplication.getLoginUserId());
    }
}
