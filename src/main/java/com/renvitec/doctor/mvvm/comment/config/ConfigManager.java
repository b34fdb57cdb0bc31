package com.renvitec.doctor.mvvm.comment.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.renvitec.doctor.models.entity.ServerEnv;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;

import java.util.Map;

/**
 * The server environment the app talks to, and the keyed values (page URLs and the like) that
 * the server hands out, kept from the last fetch.
 */
public class ConfigManager {
    /**
     * Where the app talks to until another environment is saved: this machine.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static final String PREFS = "server_config";
    private static final String KEY_SERVER_ENV = "server_env";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return RxApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveServerEnv(ServerEnv serverEnv) {
        prefs().edit().putString(KEY_SERVER_ENV, gson.toJson(serverEnv)).apply();
    }

    public static String getBaseUrl() {
        String saved = prefs().getString(KEY_SERVER_ENV, null);
        ServerEnv env = saved == null ? null : gson.fromJson(saved, ServerEnv.class);
        return env == null || env.base_url == null ? DEFAULT_BASE_URL : env.base_url;
    }

    /**
     * The channel the app is on: the base URL of the current environment.
     */
    public static String getChannel() {
        return getBaseUrl();
    }

    public static void fetchServerEnvs(NetCallback<Map<String, ServerEnv>> callback) {
        NetRequest.get("/config/server_envs", callback);
    }

    /**
     * Fetches the keyed values from the server and keeps them for {@link #getUrl(String)}.
     */
    public static void fetchValues() {
        NetRequest.get("/config/values", new NetCallback<Map<String, String>>() {
            @Override
            public void onResult(ApiResponse<Map<String, String>> response) {
                if (response.resultCode == 200 && response.info != null) {
                    SharedPreferences.Editor editor = prefs().edit();
                    for (Map.Entry<String, String> entry : response.info.entrySet()) {
                        editor.putString("value_" + entry.getKey(), entry.getValue());
                    }
                    editor.apply();
                }
            }
        });
    }

    /**
     * @return the value kept under this key, or null
     */
    public static String getUrl(String key) {
        return prefs().getString("value_" + key, null);
    }
}
