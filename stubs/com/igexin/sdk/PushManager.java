package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK (not served by any registry): the client id is made on first
 * initialize and kept in the app's preferences. Messages come from a device's push channel and
 * the server, so here they are delivered by calling the registered GTIntentService.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_stand_in";

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
    }

    /**
     * @return the client id, or null before initialize
     */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("clientid", null);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }
}
