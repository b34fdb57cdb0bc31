package com.renvitec.doctor.notify;

import android.app.Activity;

/**
 * The app's notification for new messages: its title, text, icon and the screen a tap opens, and
 * the activity in the foreground (attached while resumed, detached on pause).
 */
public class MessageNotifier {
    private static final MessageNotifier INSTANCE = new MessageNotifier();

    private Activity activity;
    private String title;
    private String text;
    private int icon;
    private Class<?> target;

    public static MessageNotifier getInstance() {
        return INSTANCE;
    }

    public void setNotification(String title, String text, int icon, Class<?> target) {
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.target = target;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }
}
