/*
 * Checks where the launch screen sends the user. With no stored user it opens the login screen.
 * With the seeded doctor signed in against the stub server it opens home. Each test waits until
 * the launch screen is finishing, then asserts on the intent it last started.
 */
package com.renvitec.doctor.start;

import com.renvitec.doctor.mvvm.v.start.ACLaunch;
import com.renvitec.doctor.mvvm.v.start.ACLogin;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renvitec.doctor.testing.TestKit.started;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void withoutUserOpensLogin() {
        ACLaunch launch = Robolectric.buildActivity(ACLaunch.class).setup().get();
        // Polls rather than asserting at once, so a route taken after posted work or a server
        // answer still counts. It idles the main looper every 10 ms and fails after 10 s.
        StubServerRule.waitFor(launch::isFinishing);
        started(launch, ACLogin.class);
    }

    @Test
    public void onlineSessionOpensHome() {
        // This must come before the build. It stores a user whose session id the stub server's
        // sessions map knows.
        stub.signIn();
        ACLaunch launch = Robolectric.buildActivity(ACLaunch.class).setup().get();
        StubServerRule.waitFor(launch::isFinishing);
        started(launch, HomeActivity.class);
    }
}
