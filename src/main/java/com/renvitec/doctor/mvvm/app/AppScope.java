/*
 * Enum singleton giving one access point to session data and simple preferences. The user and
 * channel getters and setUserInfo forward to BaseApplication and ConfigManager. The typed getters
 * and put read and write a private SharedPreferences file opened on first use. It also compares
 * the stored version code with the installed one to detect an upgrade, and saveVersionCode records
 * the installed code so that check then returns false until the next upgrade.
 */
package com.renvitec.doctor.mvvm.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;

public enum AppScope {
    INSTANCE;


    public String getChannel() {
        return ConfigManager.getChannel();
    }


    public String getUserId() {
        return BaseApplication.getLoginUserId();
    }


    public LoginUserInfo getUserInfo() {
        return BaseApplication.getUserInfo();
    }


    public String getUserName() {
        return BaseApplication.getUserName();
    }


    public String getUserCode() {
        return BaseApplication.getUserCode();
    }


    public void setUserInfo(LoginUserInfo userInfo) {
        BaseApplication.setUserInfo(userInfo);
    }

    // ===================== Preferences =====================

    private SharedPreferences sharedPreferences;

    /**
     * Opened on first call and cached. A missing key reads as 0, 0L, false, an empty string or 0f
     * in the getters below.
     */
    private SharedPreferences getPrefs() {
        if (sharedPreferences == null) {
            sharedPreferences = BaseApplication.getInstance().getSharedPreferences("weimai_sp", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }


    public int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }


    public long getLong(String key) {
        return getPrefs().getLong(key, 0L);
    }


    public boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }


    public String getString(String key) {
        return getPrefs().getString(key, "");
    }


    public float getFloat(String key) {
        return getPrefs().getFloat(key, 0);
    }


    /**
     * A null value or one of any other type writes nothing, yet apply() still runs. apply() writes
     * in the background and does not report failure.
     */
    public <T> void put(String key, T value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.apply();
    }


    public boolean isVersionUpgraded() {
        int savedVersionCode = getInt("version_code");
        int installedVersionCode;
        try {
            Context context = BaseApplication.getInstance();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installedVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup leaves -1, which is below the default stored value of 0, so an error
            // reports no upgrade.
            installedVersionCode = -1;
        }
        // Example: a fresh install with code 12 and nothing stored gives 12 > 0, true; once
        // saveVersionCode stores 12, the check gives false.
        return installedVersionCode > savedVersionCode;
    }


    public void saveVersionCode() {
        try {
            Context context = BaseApplication.getInstance();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            put("version_code", pInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void clearCache() {
        BaseApplication.logout();
    }

}
