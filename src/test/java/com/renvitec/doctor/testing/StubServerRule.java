package com.renvitec.doctor.testing;

import android.app.Activity;
import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.google.gson.JsonObject;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.framework.WMRouter;
import com.renvitec.doctor.models.entity.ServerEnv;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.config.PayTokenCache;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.notify.MessageNotifier;
import com.renvitec.doctor.views.wemay.group.today_doctor.TodayDoctorFragment;
import com.renvitec.ui_library.widget.ToastHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * Starts the stub server on a free port for one test and points the app at it.
 */
public class StubServerRule extends ExternalResource {
    /** The server of the running test; it answers nothing while a caller holds its lock. */
    static StubServer running;

    public StubServer server;
    /** With {@link #signedIn()}: a started screen of no kind, to start the app's screens from. */
    public Activity host;
    private boolean signInFirst;

    /** A rule that signs the seeded doctor in and starts {@link #host} before each test. */
    public static StubServerRule signedIn() {
        StubServerRule rule = new StubServerRule();
        rule.signInFirst = true;
        return rule;
    }

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        running = server;
        ConfigManager.saveServerEnv(new ServerEnv("test", server.getBaseUrl()));
        forgetEarlierTests();
        if (signInFirst) {
            signIn();
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
    }

    @Override
    protected void after() {
        server.stop();
        running = null;
        forgetEarlierTests();
    }

    /**
     * Puts back the state that outlives a test: Robolectric runs all test classes in one sandbox,
     * where static state stays from one test to the next, while each test gets a new Application.
     * Gone are the signed-in user and the screens, the IM stand-in's conversations, connection,
     * caches and listeners, event subscribers, the notifier's screen, the preferences, HTTP client
     * and toast helper kept from an earlier Application, the router's pending link and web user
     * agent, the pay token, the playing voice, and the animation clock, which would otherwise keep
     * the time the test before reached.
     */
    public static void forgetEarlierTests() {
        AppScope.INSTANCE.setUserInfo(null);
        if (BaseApplication.getActivityStack() != null) {
            BaseApplication.getActivityStack().clear();
        }
        RongIMClient im = RongIMClient.getInstance();
        ((Map<?, ?>) getField(im, "conversations")).clear();
        ((Collection<?>) getField(im, "observers")).clear();
        setField(im, "currentUserId", null);
        for (String cache : new String[]{"users", "groups", "groupUsers"}) {
            ((Map<?, ?>) getField(RongUserInfoManager.getInstance(), cache)).clear();
        }
        RongContext.getInstance().setOnSendMessageListener(null);
        RongIM.setConversationBehaviorListener(null);
        ((Collection<?>) getField(EventBus.getDefault(), "subscribers")).clear();
        MessageNotifier.getInstance().detach();
        setField(AppScope.INSTANCE, "sharedPreferences", null);
        setStaticField(ImageLoader.class, "instance", null);
        setStaticField(NetRequest.class, "api", null);
        setStaticField(ToastHelper.class, "instance", null);
        setField(WMRouter.INSTANCE, "bundle", null);
        WMRouter.INSTANCE.webUA = null;
        PayTokenCache.clear();
        TodayDoctorFragment.playingIndex = -1;
        TodayDoctorFragment.playingTextView = null;
        ((ThreadLocal<?>) getStaticField(AnimationUtils.class, "sAnimationState")).remove();
    }

    /** Stores the seeded doctor as the signed-in user, with a session the server knows. */
    public LoginUserInfo signIn() {
        JsonObject doctor = server.data.getAsJsonObject("doctor");
        String sessionId = UUID.randomUUID().toString();
        server.sessions.put(sessionId, doctor.get("phone").getAsString());
        LoginUserInfo user = server.gson.fromJson(doctor, LoginUserInfo.class);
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
