/*
 * Receives callbacks from the push SDK's intent service and turns pass-through messages into
 * system notifications. onReceiveMessageData wraps the raw message, parses its payload text with
 * Gson into a NotificationInfo, and posts a notification whose tap target depends on NOTIFYTYPE.
 * It then sends feedback to the SDK for that task and message. The other callbacks only log or do
 * nothing.
 */
package com.renvitec.doctor.third.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.NotificationInfo;
import com.renvitec.doctor.mvvm.v.start.ACLaunch;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.wemay.message.WemayMessageActivity;
import com.lorritor.support.rxintegration.debug.DebugLog;

//继承 GTIntentService 接收来自GeTuiSdk的消息
public class GTPushIntentService extends GTIntentService {
    /**
     * The same id names the channel created in showNotification and the channel every notification
     * is built on.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * 收到客户端 clientId 时回调
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e("GTIntentService", ">>> onReceiveClientId >>> clientid = " + clientId);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * 当个推链接状态发生改变时会回调
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GTIntentService", ">>> onReceiveOnlineState online >>> " + online);
    }

    /**
     * 当对个推SDK相应的设置（如别名、标签）后会回调这个方法
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GTIntentService", ">>> onReceiveCommandResult cmdMessage >>>" + cmdMessage);
    }

    /**
     * 当收到透传消息时会回调这个方法
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes become text through the platform default charset, which is UTF-8 on
        // Android.
        PushPayload pushPayload = new PushPayload(msg.getAppid(), msg.getTaskId(), msg.getMessageId(), new String(msg.getPayload()));
        if (pushPayload.payload != null) {
            DebugLog.d("GTIntentService", "个推透传消息 >>> GeTuiMessage \r\n" + new Gson().toJson(pushPayload));
            // TITLE and TEXT from the parsed NotificationInfo become the notification's title and
            // body, and NOTIFYTYPE picks the screen opened on tap.
            NotificationInfo pushMessage = new Gson().fromJson(pushPayload.payload, NotificationInfo.class);
            DebugLog.d("GTIntentService", "微脉消息 >>> NotificationInfo \r\n" + pushPayload.payload);
            showNotification(pushMessage.TITLE, pushMessage.TEXT, createContentIntent(context, pushMessage));
            // Feedback is sent only after the notification has been posted, using the task and
            // message ids from this message and the fixed value 90903.
            PushManager.getInstance().sendFeedbackMessage(context, pushPayload.taskId, pushPayload.messageId, 90903);
        }
    }

    /**
     * Groups the message fields so Gson can log them as one JSON object. appId is used only in
     * that log.
     */
    private static class PushPayload {
        String appId;
        String taskId;
        String messageId;
        String payload;

        PushPayload(String appId, String taskId, String messageId, String payload) {
            this.appId = appId;
            this.taskId = taskId;
            this.messageId = messageId;
            this.payload = payload;
        }
    }


    /**
     * 显示Notification
     */
    private void showNotification(String contentTitle, String contentText, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android 8 and later post a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // call for each notification leaves only one channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(contentTitle)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.logo_final)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_final))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);
        // The id is the current time truncated to int, so each new notification normally gets its
        // own id and does not replace earlier ones. Two posted within the same millisecond would
        // share an id, and the later one would replace the earlier.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * 根据通知类型选择要打开的Activity
     * 注意目标activity设置的android:launchMode
     */
    private PendingIntent createContentIntent(Context context, NotificationInfo payload) {
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity and closes
        // the activities above it, instead of stacking a new copy.
        Intent intent = new Intent(this, ACLaunch.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Example: NOTIFYTYPE "156" opens WemayMessageActivity, while "200" or any other unlisted
        // value opens HomeActivity. A null NOTIFYTYPE throws NullPointerException from the string
        // switch.
        switch (payload.NOTIFYTYPE) {
            case "116":
            case "156":
            case "157":
                intent.setClass(context, WemayMessageActivity.class);
                break;
            default:
                intent.setClass(context, HomeActivity.class);
                break;
        }
        // A fresh request code from uptime keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not rewrite one held by an earlier notification. FLAG_IMMUTABLE
        // stops the receiving side from altering the intent.
        return PendingIntent.getActivity(this
                , (int) SystemClock.uptimeMillis()
                , intent
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
