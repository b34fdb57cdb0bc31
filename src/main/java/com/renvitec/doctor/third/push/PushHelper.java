package com.renvitec.doctor.third.push;

import android.app.Application;

import com.igexin.sdk.PushManager;
import com.lorritor.support.rxintegration.mvp.RxApplication;

/**
 * Getui push: started with the app, its messages go to GTPushIntentService.
 */
public class PushHelper {

    public static void init(Application application) {
        PushManager.getInstance().initialize(application);
        PushManager.getInstance().registerPushIntentService(application, GTPushIntentService.class);
    }

    /**
     * @return this device's push client id
     */
    public static String getClientId() {
        return PushManager.getInstance().getClientid(RxApplication.getContext());
    }
}
