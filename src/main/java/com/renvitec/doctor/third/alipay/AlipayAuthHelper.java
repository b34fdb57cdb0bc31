package com.renvitec.doctor.third.alipay;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * Alipay app authorization. AuthTask blocks, so it runs on its own thread; the result
 * ({"resultStatus", "result", "memo"} as JSON text) comes back on the main thread.
 */
public class AlipayAuthHelper {

    public interface AuthCallback {
        void onResult(String result);
    }

    /**
     * @param infoStr the signed auth info the page got from its server
     */
    public void authorize(final Activity activity, final String infoStr, final AuthCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(activity).authV2(infoStr, true);
                final String json = new JSONObject(result).toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(json);
                    }
                });
            }
        }).start();
    }
}
