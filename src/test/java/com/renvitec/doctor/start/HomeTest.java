/*
 * Robolectric tests of the home screen's tab choice, deep-link handling by the launch screen, and
 * logout. This rule starts signed out, so each test calls signIn where it needs a user. openHome
 * and openLink build the activities directly from an intent.
 */
package com.renvitec.doctor.start;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.WMRouter;
import com.renvitec.doctor.mvvm.v.start.ACLaunch;
import com.renvitec.doctor.mvvm.v.start.ACLogin;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.views.home.EmptyActivity;
import com.renvitec.doctor.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;

import static com.renvitec.doctor.testing.TestKit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * key_page_index chooses the tab the home screen opens on.
     */
    private static HomeActivity openHome(int pageIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("key_page_index", pageIndex);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static ACLaunch openLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(ACLaunch.class, intent).setup().get();
    }

    @Test
    public void opensOnTabAskedForAndKeepsItOnMinusOne() {
        stub.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("key_page_index", 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        // An index of -1 keeps the current tab, while any other index switches to it.
        controller.newIntent(new Intent().putExtra("key_page_index", -1));
        assertEquals(2, pager.getCurrentItem());
        controller.newIntent(new Intent().putExtra("key_page_index", 3));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void linkWithHomeOpenBringsHomeForward() {
        stub.signIn();
        openHome(1);
        // With home already open, the link finishes the launcher and brings home forward with -1,
        // so home keeps its tab.
        ACLaunch launch = openLink("wemaydoc://home?id=7");
        assertTrue(launch.isFinishing());
        assertEquals(-1, started(launch, HomeActivity.class).getIntExtra("key_page_index", 0));
    }

    @Test
    public void linkWithoutHomeShowsOpenScreensAndWaitsForHome() {
        // Only the login screen is open and no user is signed in.
        Robolectric.buildActivity(ACLogin.class).setup();
        ACLaunch launch = openLink("wemaydoc://home?id=7");
        assertTrue(launch.isFinishing());
        // Without home, the launcher starts the empty screen and keeps the route waiting.
        started(launch, EmptyActivity.class);

        stub.signIn();
        openHome(0);
        // home served the waiting route: nothing is left for the launcher
        assertFalse(WMRouter.INSTANCE.dispatchPendingRoute(launch));
    }

    @Test
    public void logoutReturnsToLogin() {
        stub.signIn();
        // Logout clears the IM user id, starts login from home, finishes home and marks the stored
        // user info as logged out.
        ImHelper.connect();
        HomeActivity home = openHome(3);
        BaseApplication.logout();
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        started(home, ACLogin.class);
        assertTrue(home.isFinishing());
        assertTrue(BaseApplication.getUserInfo().logout);
    }
}
