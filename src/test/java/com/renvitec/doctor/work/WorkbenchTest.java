/*
 * End-to-end Robolectric tests of the workbench tab in HomeActivity, run against the stub server
 * rule. setUp opens HomeActivity, searches the fragment tree for the WorkbenchFragment and waits
 * for its first list load. row lays out the screen, finds a text and climbs to its nearest
 * clickable ancestor. next waits for an activity start that happens after asynchronous work. Some
 * tests change the stub's doctor record in place to steer which branch a function check takes.
 */
package com.renvitec.doctor.work;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.FunctionRedDot;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.answer.AnswerDetailActivity;
import com.renvitec.doctor.views.answer.AnswerListActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.sevice.ServiceConversationActivity;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.workbench.WorkbenchFragment;
import com.renvitec.doctor.wiget.BannerPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import io.rong.eventbus.EventBus;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the home screen's workbench tab, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();
    private HomeActivity home;
    private View workbench;

    @Before
    public void setUp() {
        HomeActivity.start(stub.host, 0);
        home = opened(stub.host, HomeActivity.class);
        // The fragment is searched for recursively, since it may sit inside a child fragment
        // manager.
        workbench = workbench(home.getSupportFragmentManager().getFragments()).getView();
        // header rows, the More row, the first ten answers and the footer
        waitFor(() -> list().getAdapter().getItemCount() == 15);
    }

    /**
     * Depth-first search through each fragment and then its child fragments; returns null when
     * none is a WorkbenchFragment.
     */
    private static WorkbenchFragment workbench(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof WorkbenchFragment) {
                return (WorkbenchFragment) fragment;
            }
            WorkbenchFragment inner = workbench(fragment.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return workbench.findViewById(R.id.recycler_view);
    }

    private View row(String text) {
        // Laying out first binds the rows for the current data before the text search.
        layout(home);
        View view = find(workbench, text);
        // Precondition: some ancestor of the found text must have a click listener; the loop
        // climbs until it reaches one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private Intent next(Class<?> screen) {
        // The start comes after asynchronous work, so the test waits for it. peek leaves the
        // intent in place for started to check.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return started(home, screen);
    }

    @Test
    public void bannerOpensItsPageAndPlaysByItself() {
        layout(home);
        BannerPager pager = workbench.findViewById(R.id.banner_pager);
        pager.getChildAt(0).performClick();
        Intent page = started(home, CommentWebActivity.class);
        // The banner's intent carries the server base URL plus pages/answer_intro.html.
        assertEquals(stub.server.getBaseUrl() + "pages/answer_intro.html", page.getStringExtra("url"));

        assertEquals(0, pager.getCurrentItem());
        // After five idle seconds the pager has advanced by itself from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void openFunctionsOpenTheirScreens() {
        row("一问医答").performClick();
        next(AnswerListActivity.class);
        row("客服消息").performClick();
        next(ServiceConversationActivity.class);
    }

    @Test
    public void functionCheckFollowsCertificationAndOpenFlag() {
        row("我的患者").performClick();
        // This function's open flag is off, so the check ends with the not-open toast.
        waitFor(() -> "该功能暂未开放".equals(lastToast()));

        // With certStatus "1" the check ends with the under-review toast.
        stub.server.data.getAsJsonObject("doctor").addProperty("certStatus", "1");
        row("一问医答").performClick();
        waitFor(() -> "您的认证资料正在审核中，审核通过后即可使用".equals(lastToast()));

        // With certStatus "0" a dialog appears instead; confirming it opens AuthenticationActivity
        // and closes the dialog.
        stub.server.data.getAsJsonObject("doctor").addProperty("certStatus", "0");
        row("一问医答").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_yes).performClick();
        assertFalse(started(home, AuthenticationActivity.class).getBooleanExtra("skip", true));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redDotEventShowsUntilTheFunctionOpens() {
        // Code 1002 belongs to the 客服消息 row. The event shows its dot and stores true under "1002"
        // in the "config" preferences.
        EventBus.getDefault().post(new FunctionRedDot(1002, true));
        View dot = row("客服消息").findViewById(R.id.view_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("1002", false));

        row("客服消息").performClick();
        next(ServiceConversationActivity.class);
        // Opening the function hides the dot and stores false for the same key.
        assertEquals(View.GONE, row("客服消息").findViewById(R.id.view_red_dot).getVisibility());
        assertFalse(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("1002", true));
    }

    @Test
    public void gridEntriesFollowTheirFlagAndCode() {
        row("热门活动").performClick();
        assertEquals("活动筹备中，敬请期待", lastToast());
        row("医学资讯").performClick();
        // 医学资讯 opens HomeActivity again at page index 2, not a new screen of its own.
        assertEquals(2, started(home, HomeActivity.class).getIntExtra("key_page_index", -1));
        row("我的医豆").performClick();
        started(home, BeansActivity.class);
    }

    @Test
    public void answersPageToTheLastAndOpen() {
        layout(home);
        // The footer first shows the loading-more text.
        assertNotNull(find(workbench, "正在加载更多"));
        // a short window, so the end of the list comes into view only by scrolling
        layout(home, 600);
        // Scrolling far past the end brings the footer into view, which triggers the next page
        // load.
        list().scrollBy(0, 100000);
        // two more answers; the footer now marks the end
        waitFor(() -> list().getAdapter().getItemCount() == 17);
        layout(home);
        // After the last page the footer shows its end-of-list text.
        assertNotNull(find(workbench, "我也是有底线的"));

        row("心脏彩超提示二尖瓣轻度反流要紧吗？").performClick();
        // 3001 is the id the stub data gives to this question.
        assertEquals(3001, started(home, AnswerDetailActivity.class).getLongExtra("questionId", 0));
        row("更多").performClick();
        next(AnswerListActivity.class);
    }
}
