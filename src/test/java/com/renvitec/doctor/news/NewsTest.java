/*
 * Drives the home screen's news tab and NewsDetailActivity against the stub server. It covers the
 * tab opening on a saved sub-tab, paged loading in a sub-tab list, the detail page's web content
 * and share board, a detail answer with no data, and the FGWemay layout. Helpers open home on page
 * index 2, find the FGNews fragment, then find a sub-tab by its "newsType" argument and that
 * sub-tab's RecyclerView. Lists fill asynchronously, so tests poll with await before reading rows
 * or adapter counts.
 */
package com.renvitec.doctor.news;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.widget.WMBrowser;
import com.renvitec.doctor.mvvm.comment.widget.refresh.WMRefreshLayout;
import com.renvitec.doctor.mvvm.v.news.FGNews;
import com.renvitec.doctor.mvvm.v.news.FGNewsType;
import com.renvitec.doctor.mvvm.v.wemay.FGWemay;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.NewsDetailActivity;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.renvitec.doctor.news.MessageCentreTest.await;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab of the home screen and the news detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public StubServerRule rule = StubServerRule.signedIn();

    private static FGNews openNewsTab() {
        // Index 2 goes in through the "key_page_index" extra so the home screen opens on the news
        // tab. If no FGNews fragment is attached after setup, the helper throws an AssertionError
        // instead of returning null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("key_page_index", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FGNews) {
                return (FGNews) fragment;
            }
        }
        throw new AssertionError("no news tab");
    }

    private static FGNewsType subTab(FGNews news, String newsType) {
        for (Fragment fragment : news.getChildFragmentManager().getFragments()) {
            // Sub-tabs are told apart only by their "newsType" argument. A child fragment with no
            // arguments would throw a NullPointerException here, and the first match is cast to
            // FGNewsType.
            if (newsType.equals(fragment.getArguments().getString("newsType"))) {
                return (FGNewsType) fragment;
            }
        }
        throw new AssertionError("no sub-tab " + newsType);
    }

    private static RecyclerView listOf(FGNewsType type) {
        return type.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void newsTab_opensSavedSubTab_loadsFirstPage_rowOpensDetail() {
        // The position is stored before the tab is built, so the pager's current item of 2,
        // checked below, can only come from the saved value.
        FGNews.savePosition(RuntimeEnvironment.getApplication(), 2);
        FGNews news = openNewsTab();
        ViewPager pager = news.getView().findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());

        RecyclerView list = listOf(subTab(news, "3"));
        // The adapter fills asynchronously, so await polls until it holds the single row of the
        // server's first page. layout then gives the list child views, so getChildAt(0) is not
        // null.
        await(() -> list.getAdapter().getItemCount() == 1);
        WebPageTest.layout(list);
        assertEquals("微脉大学：如何写好病历", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_message)).getText().toString());
        list.getChildAt(0).performClick();
        // Clicking the row starts the detail screen; its intent carries the row's id and heading
        // as the "newsId" and "title" extras.
        Intent detail = started(news.getActivity(), NewsDetailActivity.class);
        assertEquals("n301", detail.getStringExtra("newsId"));
        assertEquals("微脉大学：如何写好病历", detail.getStringExtra("title"));
    }

    @Test
    public void newsList_loadsMoreUntilTheLastPage() {
        FGNewsType today = subTab(openNewsTab(), "1");
        RecyclerView list = listOf(today);
        WMRefreshLayout refresh = today.getView().findViewById(R.id.refresh_layout);
        // The first page brings 10 rows. Waiting until the refresh state is also back to None
        // makes sure the initial load has ended before a load-more is started.
        await(() -> list.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None);

        // true means a load began; the second page adds 2 rows, so the count goes from 10 to 12.
        assertTrue(refresh.autoLoadMore());
        await(() -> list.getAdapter().getItemCount() == 12 && refresh.getState() == RefreshState.None);
        // page 2 of 2 was the last: the footer says no more and loads nothing
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void newsDetail_showsThePage_shareMenuShowsTheBoard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("newsId", "n101").putExtra("title", "资讯详情");
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WMBrowser browser = WebPageTest.browserOf(detail);
        // The expected address is the server base URL plus the news page path, the news id, the
        // user code 880001 and an empty isShare value. The shared text checked below is this same
        // string with "true" appended.
        String page = rule.server.getBaseUrl() + "pages/news.html?newsId=n101&userCode=880001&isShare=";
        await(() -> page.equals(shadowOf(browser).getLastLoadedUrl()));

        ((Toolbar) detail.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.item_share, 0);
        // The board title checked here differs from the "title" extra passed in the intent; the
        // returned intent is the send intent the system chooser would receive.
        Intent send = WebPageTest.sharedThroughTheSystem(detail, "高血压患者的日常管理要点");
        assertEquals(page + "true", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsDetail_answerWithoutTheDetailSaysNotFound() {
        // Routing the detail record endpoint to an empty JSON object gives an answer with no
        // detail, which the screen reports with a toast.
        rule.server.route("/doctor/doctor_news_record", request -> new JsonObject());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("newsId", "n101").putExtra("title", "资讯详情");
        Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        await(() -> "该新闻不存在".equals(lastToast()));
    }

    @Test
    public void wemayPage_showsItsLayout() {
        // A plain AppCompatActivity hosts the fragment, so only FGWemay's own layout is under
        // test. commitNow attaches it synchronously, so getView is ready on the next line.
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        FGWemay wemay = new FGWemay();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wemay).commitNow();
        assertNotNull(wemay.getView().findViewById(R.id.refresh_layout));
        assertNotNull(wemay.getView().findViewById(R.id.recycler_view));
    }
}
