/*
 * Robolectric tests for the doctor's own tab, its settings and about screens and the VMMine menu
 * view model, against a signed-in stub server. Screens come from HomeActivity.start with argument
 * 3 or are built directly; tests wait for stub data to show, tap rows by their text and check
 * which activity was started. The stub can be rerouted or its data edited mid-test, and a reload
 * of the screen or of VMMine then reflects the new answer. Helpers find the tab's fragment and
 * list the current menu titles.
 */
package com.renvitec.doctor.me;

import android.content.pm.ApplicationInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.vm.model.MineMenuItem;
import com.renvitec.doctor.mvvm.vm.service.VMMine;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.me.MeFragment;
import com.renvitec.doctor.views.me.person.MyEvaluationActivity;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.me.setting.AboutActivity;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.me.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.row;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void meTabShowsTheDoctorAndOpensItsRows() {
        HomeActivity.start(stub.host, 3);
        HomeActivity home = opened(stub.host, HomeActivity.class);
        // The tab loads from the stub, so the doctor's name must show before the title, the 4.5
        // rating and the 12-review count are checked.
        waitFor(() -> text(home, "李明") != null);
        assertNotNull(text(home, "主治医师"));
        assertNotNull(text(home, "4.5"));
        assertNotNull(text(home, "12条评价"));

        tapRow(home, "患者评价");
        started(home, MyEvaluationActivity.class);
        tapRow(home, "李明");
        started(home, PersonInfomationActivity.class);
        // The settings entry lives in the fragment's toolbar menu, so it is fired as a menu action
        // instead of by tapping a row.
        Toolbar toolbar = meFragment(home).getView().findViewById(R.id.navigation);
        toolbar.getMenu().performIdentifierAction(R.id.item_setting, 0);
        started(home, SettingActivity.class);
    }

    @Test
    public void aRowReusedForAnEntryThatIsNotClickableOpensNothing() {
        HomeActivity.start(stub.host, 3);
        // Builds the home screen through a controller from the intent start produced, so the test
        // can pause and resume it later.
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, started(stub.host, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        waitFor(() -> text(home, "我的服务") != null);
        JsonObject menu = new JsonObject();
        menu.addProperty("id", "3003");
        menu.addProperty("title", "患者评价");
        menu.addProperty("clickable", 0);
        JsonObject info = new JsonObject();
        info.addProperty("name", "李明");
        info.addProperty("authState", "2");
        info.add("menus", new JsonArray());
        info.getAsJsonArray("menus").add(menu);
        // From here on /me/index answers with a single non-clickable entry; the reload's answer
        // lacks the section title waited on above, so that text vanishing shows the new data is
        // bound.
        stub.server.route("/me/index", request -> info);
        // Pausing and resuming makes the screen load again, now from the rerouted stub.
        controller.pause().resume();
        waitFor(() -> text(home, "我的服务") == null);
        // performClick returns false only when no click listener ran, so the row rebound to the
        // non-clickable entry must have no listener.
        assertFalse(row(home, "患者评价").performClick());
    }

    @Test
    public void mineMenuHasTheWalletOnlyWhilePayIsVisible() {
        VMMine mine = new VMMine(RuntimeEnvironment.getApplication());
        mine.getMineInfo();
        mine.getMenuItems();
        // The wait ends once the info LiveData has a value; updateMenu then rebuilds the menu from
        // that info.
        mine.loadMine();
        waitFor(() -> mine.getMineInfo().getValue() != null);
        mine.updateMenu(mine.getMineInfo().getValue().info);
        assertTrue(titles(mine).contains("我的钱包"));

        // With payVisible "0" on the stub doctor, a reload must drop the wallet entry while
        // keeping the orders entry.
        stub.server.data.getAsJsonObject("doctor").addProperty("payVisible", "0");
        mine.loadMine();
        // Waits for the reloaded info itself to carry "0", so the value from the first load cannot
        // satisfy the check.
        waitFor(() -> "0".equals(mine.getMineInfo().getValue().info.payVisible));
        mine.updateMenu(mine.getMineInfo().getValue().info);
        assertFalse(titles(mine).contains("我的钱包"));
        assertTrue(titles(mine).contains("我的订单"));
    }

    @Test
    public void settingsOpenAboutAgreementHelpAndMarket() {
        ConfigManager.fetchValues();
        waitFor(() -> ConfigManager.getUrl("user_helper") != null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Without the debuggable flag the developer section is absent;
        // devModeShowsTheDeveloperRows sets that flag to show it.
        assertNull(text(settings, "开发者选项"));
        text(settings, "帮助与反馈").performClick();
        assertTrue(started(settings, CommentWebActivity.class).getStringExtra("url").endsWith("/pages/help.html"));

        text(settings, "关于我们").performClick();
        AboutActivity about = opened(settings, AboutActivity.class);
        assertNotNull(text(about, "示例医生版1.0"));
        text(about, "用户协议").performClick();
        assertTrue(started(about, CommentWebActivity.class).getStringExtra("url").endsWith("/pages/protocol.html"));
        // With activity checking on, starting an intent no installed activity handles fails, so
        // the rating row finds no market app and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        text(about, "给我们评分").performClick();
        assertEquals("暂未安装应用市场类软件", lastToast());
    }

    @Test
    public void devModeShowsTheDeveloperRows() {
        // Sets FLAG_DEBUGGABLE on the app before the settings screen is built, so it is created in
        // debug mode and lists the developer rows.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        text(settings, "H5测试页面").performClick();
        assertEquals("http://dev1.m.doctorapp.example/temps/doctor_sdk_test.html",
                started(settings, CommentWebActivity.class).getStringExtra("url"));
        assertNotNull(text(settings, "开发者选项"));
    }

    @Test
    public void logoutEndsTheSessionAndGoesToLogin() {
        // signIn hands back the stub session, whose removal from the server's session map shows
        // the logout call reached the stub.
        String session = stub.signIn().sessionId;
        HomeActivity.start(stub.host, 3);
        HomeActivity home = opened(stub.host, HomeActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        text(settings, "退出登录").performClick();
        waitFor(() -> settings.isFinishing());
        assertFalse(stub.server.sessions.containsKey(session));
        // Logout also finishes the home screen opened earlier and starts the login screen; the
        // regex keeps only the text after the last dot of the class name.
        assertTrue(home.isFinishing());
        assertEquals("ACLogin", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    private static MeFragment meFragment(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return (MeFragment) fragment;
            }
        }
        // Fails the test outright if no MeFragment is attached.
        throw new AssertionError("no Me tab");
    }

    private static List<String> titles(VMMine mine) {
        List<String> titles = new ArrayList<>();
        // Reads the menu LiveData's current value, which must already be set, as it is after
        // updateMenu.
        for (MineMenuItem item : mine.getMenuItems().getValue()) {
            titles.add(item.title);
        }
        return titles;
    }
}
