package com.renvitec.doctor.comm.listener;

import android.text.TextUtils;

import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.LoginUserInfo;

/**
 * Checks that a doctor is signed in before an action; if not, the app goes to the login screen.
 */
public class LoginChecker {

    public static boolean check() {
        LoginUserInfo userInfo = BaseApplication.getUserInfo();
        if (userInfo != null && !userInfo.logout && !TextUtils.isEmpty(userInfo.sessionId)) {
            return true;
        }
        BaseApplication.logout();
        return false;
    }
}
