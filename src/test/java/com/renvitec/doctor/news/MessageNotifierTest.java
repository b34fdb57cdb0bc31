/*
 * Checks, under Robolectric with a stub server, that an incoming private IM message posts exactly
 * one notification while the home screen is resumed, and that tapping it starts ACLaunch. It then
 * checks that once the screen is paused, a second message posts nothing. The single test signs in
 * through the rule and drives the activity lifecycle through its controller. Messages are injected
 * through the IM client, and the posted notifications are read through a shared helper.
 */
package com.renvitec.doctor.news;

import android.app.Notification;
import android.app.NotificationManager;

import com.renvitec.doctor.mvvm.v.start.ACLaunch;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static com.renvitec.doctor.testing.TestKit.postedNotifications;
import static com.renvitec.doctor.testing.TestKit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's own notification of a new IM message, shown while one of its screens is open.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifierTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private static void messageArrives() {
        // Inserts an incoming text message into a private conversation, so the IM client delivers
        // it as if the peer had sent it; the target id and the sender id are the same peer id.
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "p1001", "p1001",
                TextMessage.obtain("医生您好"), null);
    }

    @Test
    public void messageShowsTheNotificationWhileAScreenIsOpen_tapOpensTheLauncher() throws Exception {
        stub.signIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        messageArrives();
        assertEquals(1, postedNotifications().size());
        Notification notification = postedNotifications().get(0);
        assertEquals("您有新的未读消息", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请点击查看详情", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        started(home.get(), ACLaunch.class);

        // the screen goes to the background: nothing is shown
        home.pause();
        // Cancels the notification posted earlier, so the emptiness check below sees only what the
        // second message produced.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        messageArrives();
        assertTrue(postedNotifications().isEmpty());
    }
}
