/*
 * Feeds pass-through push payloads straight into GTPushIntentService and checks the notifications
 * it posts and where tapping them leads. Each payload is JSON with TITLE, TEXT and NOTIFYTYPE
 * fields, wrapped into a transmit message by push(). In the cases tested, types 116, 156 and 157
 * open WemayMessageActivity and 120 opens HomeActivity. A payload that is not JSON escapes as a
 * Gson syntax exception, and nothing is posted.
 */
package com.renvitec.doctor.news;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renvitec.doctor.third.push.GTPushIntentService;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.wemay.message.WemayMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;

import static com.renvitec.doctor.testing.TestKit.postedNotifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pass-through push handed to the service by the Getui stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static GTTransmitMessage push(String payload) {
        // The payload goes in as UTF-8 bytes; the app, task and message ids are fixed values, and
        // only the payload's effects are asserted.
        return new GTTransmitMessage("app", "task-1", "msg-1", payload.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void push_postsNotification_tapOpensCentreOrHomeByType() throws Exception {
        GTPushIntentService service = Robolectric.setupService(GTPushIntentService.class);
        String[][] routes = {{"116", WemayMessageActivity.class.getName()}, {"156", WemayMessageActivity.class.getName()},
                {"157", WemayMessageActivity.class.getName()}, {"120", HomeActivity.class.getName()}};
        for (String[] route : routes) {
            // pushes arrive some seconds apart; each stays, and the newest is tapped
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            service.onReceiveMessageData(service,
                    push("{\"TITLE\":\"新消息\",\"TEXT\":\"您有一条新的通知\",\"NOTIFYTYPE\":\"" + route[0] + "\"}"));
            Notification notification = Collections.max(postedNotifications(), Comparator.comparingLong(n -> n.when));
            assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("您有一条新的通知", notification.extras.getString(Notification.EXTRA_TEXT));
            PendingIntent tap = notification.contentIntent;
            tap.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The route's type is the assertion message, so a failure names the NOTIFYTYPE that
            // led to the wrong screen.
            assertEquals(route[0], route[1], opened.getComponent().getClassName());
        }
    }

    @Test
    public void badPayload_postsNothing() {
        GTPushIntentService service = Robolectric.setupService(GTPushIntentService.class);
        try {
            // The exception escapes onReceiveMessageData, so reaching fail() means the malformed
            // payload was accepted without error.
            service.onReceiveMessageData(service, push("<html>not json</html>"));
            fail();
        } catch (JsonSyntaxException expected) {
            assertTrue(postedNotifications().isEmpty());
        }
    }
}
