package com.renvitec.doctor.testing;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.ServerEnv;
import com.renvitec.doctor.models.entity.UserInfo2;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;

import org.junit.rules.ExternalResource;

import java.util.UUID;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on a free port for one test and points the app at it.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        ConfigManager.saveServerEnv(new ServerEnv("test", server.getBaseUrl()));
        // the app's static state outlives the Application of the test before: no user, no screens
        AppScope.INSTANCE.setUserInfo(null);
        if (BaseApplication.getActivityStack() != null) {
            BaseApplication.getActivityStack().clear();
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores the seeded doctor as the signed-in user, with a session the server knows. */
    public UserInfo2 signIn() {
        JsonObject doctor = server.data.getAsJsonObject("doctor");
        String sessionId = UUID.randomUUID().toString();
        server.sessions.put(sessionId, doctor.get("phone").getAsString());
        UserInfo2 user = server.gson.fromJson(doctor, UserInfo2.class);
        user.sessionId = sessionId;
        user.logout = false;
        AppScope.INSTANCE.setUserInfo(user);
        return user;
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within 10 s");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
