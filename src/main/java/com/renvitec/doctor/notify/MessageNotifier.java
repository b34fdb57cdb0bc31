package com.renvitec.doctor.notify;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The app's notification for new messages: its title, text, icon and the screen a tap opens, and
 * the activity in the foreground (attached while resumed, detached on pause). While a screen is
 * attached, a new message shows the notification.
 */
public class MessageNotifier {
    private static final MessageNotifier INSTANCE = new MessageNotifier();
    private static final String CHANNEL_ID = "messages";
    private static final int NOTIFICATION_ID = 1;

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

    /**
     * Shows the set notification while a screen is attached; a tap opens the target screen.
     */
    public void show() {
        if (activity == null || target == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(activity, target).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build());
    }
}
