package com.renvitec.doctor.comm.listener;

import android.text.TextUtils;

import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.UserInfo2;

/**
 * Checks that a doctor is signed in before an action; if not, the app goes to the login screen.
 */
public class LoginChecker {

    public static boolean check() {
        UserInfo2 userInfo = BaseApplication.getUserInfo();
        if (userInfo != null && !userInfo.logout && !TextUtils.isEmpty(userInfo.sessionId)) {
            return true;
        }
        BaseApplication.logout();
        return false;
    }
}
