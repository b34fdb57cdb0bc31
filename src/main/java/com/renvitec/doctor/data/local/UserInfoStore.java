package com.renvitec.doctor.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvitec.doctor.models.entity.LoginUserInfo;

/**
 * Keeps the signed-in user in the app's private preferences, as JSON.
 */
public class UserInfoStore {
    private static final String KEY_USER = "user_info";
    private static final Gson gson = new Gson();
    private final SharedPreferences prefs;

    public UserInfoStore(Context context) {
        prefs = context.getSharedPreferences("user_store", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored user, or null when none was saved
     */
    public LoginUserInfo read() {
        String json = prefs.getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, LoginUserInfo.class);
    }

    public void save(LoginUserInfo userInfo) {
        prefs.edit().putString(KEY_USER, gson.toJson(userInfo)).apply();
    }
}
