/*
 * Tests the message centre and its per-type lists under Robolectric, against the stub server and
 * an in-process RongIMClient. The centre shows one row per message type with an unread badge.
 * Opening it clears the unread counts of system conversations, and tapping a row opens that type's
 * list. The lists page through the stub's data when their footer row is tapped, and whatever they
 * have listed counts as read back in the centre. The helpers poll with time passing on the main
 * looper, tap rows at adapter positions, and count only data rows.
 */
package com.renvitec.doctor.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.wemay.message.WemayMessageActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageActiveTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageNewsTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageNoticeTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageTransactionTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.NewsDetailActivity;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;
import server.StubServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static com.renvitec.doctor.testing.TestKit.settle;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre: the message types with their unread counts and the list of each type.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    @Rule
    public StubServerRule rule = StubServerRule.signedIn();

    /** Runs the main looper, with time passing for animations, until the condition holds. */
    static void await(Callable<Boolean> condition) {
        StubServerRule.waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so posted delays and animations move
            // forward between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** A finger tap on the row at this adapter position. */
    static void tap(RecyclerView list, int position) {
        // A row must be scrolled into view and laid out before findViewByPosition can return its
        // view.
        list.scrollToPosition(position);
        WebPageTest.layout(list);
        tapRow(list, list.getLayoutManager().findViewByPosition(position));
    }

    static int rows(Activity activity) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // SuperRefreshLayout's adapter adds non-data rows such as the footer, so getDataCount is
        // used for it; other adapters count all their items.
        return adapter instanceof SuperRefreshLayout.Adapter ? ((SuperRefreshLayout.Adapter) adapter).getDataCount() : adapter.getItemCount();
    }

    /**
     * Sums the unread counts of SYSTEM conversations. The sum is read right after
     * getConversationList returns, so only a callback run during that call is counted; onError
     * leaves the sum at 0.
     */
    private int systemUnread() {
        final int[] unread = {0};
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation c : conversations) {
                    unread[0] += c.getUnreadMessageCount();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.SYSTEM);
        return unread[0];
    }

    @Test
    public void centre_showsTypesWithUnreadCounts_clearsSystemUnread_opensType() {
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.SYSTEM, "system000004",
                "system000004", TextMessage.obtain("您有新的消息"), null);
        assertEquals(1, systemUnread());

        WemayMessageActivity centre = Robolectric.setupActivity(WemayMessageActivity.class);
        // The count is already 0 right after setup, so the centre clears system unread while being
        // created, before its type rows load.
        assertEquals(0, systemUnread());
        await(() -> rows(centre) == 4);
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        WebPageTest.layout(list);
        View notices = list.getChildAt(0);
        assertEquals("通知消息", ((TextView) notices.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("您的医师认证已通过审核。", ((TextView) notices.findViewById(R.id.text_view_sub_title)).getText().toString());
        TextView count = notices.findViewById(R.id.text_view_count);
        // The notice type has one unread message, shown as "1", with its latest message as the
        // subtitle.
        assertEquals("1", count.getText().toString());

        tap(list, 0);
        Intent opened = started(centre, MessageNoticeTypeActivity.class);
        // The type code and the title are passed on to the list screen.
        assertEquals("1002", opened.getStringExtra("type"));
        assertEquals("通知消息", opened.getStringExtra("title"));
        // Lays the list out again so the tapped row is rebound and shows its badge hidden.
        WebPageTest.layout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.text_view_count).getVisibility());
    }

    @Test
    public void noticeList_refreshesLoadsMoreAndKeepsReadState() {
        // This is the stub's own list, so the 11 notices added here are served by the stub.
        JsonArray messages = rule.server.data.getAsJsonArray("newsMessages");
        for (int i = 1; i <= 11; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("type", "1002");
            m.addProperty("messageTitle", "排班提醒 " + i);
            m.addProperty("messageSummary", "明日门诊");
            m.addProperty("messageDate", "2024-02-" + (10 + i) + " 08:00");
            m.addProperty("messageUrl", "");
            // All of them are unread, so the centre can hide the badge later only if listing them
            // marked them read.
            m.addProperty("read", false);
            messages.add(m);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNoticeTypeActivity.class)
                .putExtra("type", "1002").putExtra("title", "通知消息");
        MessageNoticeTypeActivity notices = Robolectric.buildActivity(MessageNoticeTypeActivity.class, intent).setup().get();
        settle(notices);
        await(() -> rows(notices) == 10);

        // the footer row asks for the next page; page 2 is the last one
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        tapFooter(list);
        // Page 2 brings the list to 13 rows.
        await(() -> rows(notices) == 13);
        tapFooter(list);
        // A tap after the last page must load nothing, so after half a second the count is still
        // 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(13, rows(notices));

        // what was listed counts as read in the centre
        WemayMessageActivity centre = Robolectric.setupActivity(WemayMessageActivity.class);
        await(() -> rows(centre) == 4);
        RecyclerView types = centre.findViewById(R.id.recycler_view);
        WebPageTest.layout(types);
        // The notice type, just listed, shows no badge, while the next type still has unread
        // messages.
        assertEquals(View.GONE, types.getChildAt(0).findViewById(R.id.text_view_count).getVisibility());
        assertEquals(View.VISIBLE, types.getChildAt(1).findViewById(R.id.text_view_count).getVisibility());
    }

    @Test
    public void eachTypeList_takesALaterPageWithoutAList() {
        // Every page serves the same 10 items and claims 2 pages in total. From page 2 on, the
        // "messageList" key is removed, which leaves a page with no list at all.
        rule.server.route("/message/messages", request -> {
            JsonArray all = new JsonArray();
            for (int i = 1; i <= 10; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("messageTitle", "消息 " + i);
                all.add(m);
            }
            JsonObject page = StubServer.page(all, 1, 10, "messageList");
            page.addProperty("totalPage", 2);
            if (request.intParam("pageNum", 1) > 1) page.remove("messageList");
            return page;
        });
        for (Class<? extends Activity> type : Arrays.asList(MessageNoticeTypeActivity.class,
                MessageTransactionTypeActivity.class, MessageActiveTypeActivity.class, MessageNewsTypeActivity.class)) {
            // All four screens get type "1002", because this test checks paging rather than
            // per-type content.
            Activity list = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("type", "1002")).setup().get();
            settle(list);
            await(() -> rows(list) == 10);
            tapFooter(list.findViewById(R.id.recycler_view));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Still 10 rows: the page without a list adds nothing, and the screen keeps the rows
            // it already had.
            assertEquals(10, rows(list));
        }
    }

    private static void tapFooter(RecyclerView list) {
        // The footer is the adapter's last position.
        int footer = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(footer);
        WebPageTest.layout(list);
        // The footer is clicked directly rather than tapped through tapRow.
        list.getLayoutManager().findViewByPosition(footer).performClick();
    }

    @Test
    public void activityRow_opensItsPageWithShare_newsRow_opensNewsDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActiveTypeActivity.class)
                .putExtra("type", "1005").putExtra("title", "推荐活动");
        MessageActiveTypeActivity active = Robolectric.buildActivity(MessageActiveTypeActivity.class, intent).setup().get();
        settle(active);
        await(() -> rows(active) == 1);
        tap((RecyclerView) active.findViewById(R.id.recycler_view), 0);
        Intent page = started(active, CommentWebActivity.class);
        String url = rule.server.getBaseUrl() + "pages/activity.html";
        assertEquals(url, page.getStringExtra("url"));
        // The menu list holds the single entry 1. The share parameters are the title, the summary,
        // a null third entry and the page URL.
        assertArrayEquals(new int[]{1}, page.getIntArrayExtra("menus"));
        assertArrayEquals(new String[]{"春季义诊活动报名", "报名参加社区义诊，赢取微豆。", null, url}, page.getStringArrayExtra("shareParams"));

        intent = new Intent(RuntimeEnvironment.getApplication(), MessageNewsTypeActivity.class)
                .putExtra("type", "1006").putExtra("title", "推荐资讯");
        MessageNewsTypeActivity news = Robolectric.buildActivity(MessageNewsTypeActivity.class, intent).setup().get();
        settle(news);
        await(() -> rows(news) == 1);
        tap((RecyclerView) news.findViewById(R.id.recycler_view), 0);
        // A news row opens the news detail with its id and title, not a web page.
        Intent detail = started(news, NewsDetailActivity.class);
        assertEquals("n101", detail.getStringExtra("newsId"));
        assertEquals("高血压患者的日常管理要点", detail.getStringExtra("title"));
    }
}
