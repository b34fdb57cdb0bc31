package com.renvitec.doctor.utils;

import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * App-wide steps taken around the doctor's flows.
 */
public class AppSetup {
    /**
     * Run before a real-name verification is sent: counts it in the analytics.
     */
    public static void prepareVerification() {
        MobclickAgent.onEvent(RxApplication.getContext(), "doctor_verification");
    }
}
