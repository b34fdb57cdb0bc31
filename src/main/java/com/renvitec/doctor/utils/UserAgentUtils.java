package com.renvitec.doctor.utils;

import android.webkit.WebSettings;

import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.WMRouter;

public class UserAgentUtils {

    /**
     * The user agent of the app's web pages: the system's, marked with the app's scheme and the
     * signed-in doctor. Built once and kept in WMRouter.webUA until logout clears it.
     */
    public static String getUserAgent() {
        if (WMRouter.INSTANCE.webUA == null) {
            WMRouter.INSTANCE.webUA = WebSettings.getDefaultUserAgent(RxApplication.getContext())
                    + " wemaydoc userId/" + BaseApplication.getLoginUserId();
        }
        return WMRouter.INSTANCE.webUA;
    }
}
