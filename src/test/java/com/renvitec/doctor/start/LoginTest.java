/*
 * Drives the phone-code login. The test enters a number on the login screen and taps send, builds
 * the verification screen that tap starts, then enters a code and taps login. A too-short number
 * is refused with a toast. The code the stub issued, read from LoginApi.codes, signs in, connects
 * the IM client and opens home on its first page. A wrong code ends in the server's message as a
 * toast.
 */
package com.renvitec.doctor.start;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.mvvm.v.start.ACLogin;
import com.renvitec.doctor.mvvm.v.start.ACVerification;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import server.LoginApi;

import static com.renvitec.doctor.testing.TestKit.lastToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800138000";

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The next started activity is polled because it only appears once the send request's answer
     * is handled on the main looper. The one-element array lets the lambda keep the intent it
     * found, since a lambda cannot assign a local variable.
     */
    private static ACVerification sendCode(ACLogin login, String phone) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.bt_send_code).performClick();
        Intent[] next = new Intent[1];
        StubServerRule.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ACVerification.class, next[0]).setup().get();
    }

    @Test
    public void badPhoneIsRefused() {
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("1380013");
        login.findViewById(R.id.bt_send_code).performClick();
        assertEquals("请输入正确的手机号", lastToast());
    }

    @Test
    public void codeLogsInAndOpensHome() {
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ACVerification verification = sendCode(login, PHONE);
        ((EditText) verification.findViewById(R.id.edit_code)).setText(LoginApi.codes.get(PHONE));
        verification.findViewById(R.id.bt_login).performClick();
        StubServerRule.waitFor(verification::isFinishing);

        // The user code and IM user id are read right after the verification screen finishes. This
        // means both are set during login, not later by the home screen.
        assertEquals("880001", BaseApplication.getUserCode());
        // the IM is connected at once, so the Message tab's chats can send
        assertEquals("10001", RongIMClient.getInstance().getCurrentUserId());
        Intent home = shadowOf(verification).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home is built from the exact intent the verification screen started, and must open on
        // page 0.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ACVerification verification = sendCode(login, PHONE);
        int code = Integer.parseInt(LoginApi.codes.get(PHONE));
        ((EditText) verification.findViewById(R.id.edit_code)).setText(String.format("%06d", (code + 1) % 1000000));
        verification.findViewById(R.id.bt_login).performClick();
        // A wrong code is judged by the server, so the test waits for any toast before reading its
        // text.
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", lastToast());
    }
}
