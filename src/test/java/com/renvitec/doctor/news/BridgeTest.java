package com.renvitec.doctor.news;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.widget.WMBrowser;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.answer.AnswerListActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.maternal.ReportDetailActivity;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.card.VisitingCardActivity;
import com.renvitec.doctor.views.me.order.MyOrderActivity2;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.me.sevice.GroupListActivity;
import com.renvitec.doctor.views.me.sevice.MyServiceActivity;
import com.renvitec.doctor.views.me.wallet.WalletActivity;
import com.renvitec.doctor.views.social.MyPatientActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's JS bridge: a command reaches the app as the page's script sends it, a "yy://" URL
 * and then the queue fetch, both through the browser's client.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Rule
    public StubServerRule rule = StubServerRule.signedIn();
    private CommentWebActivity page;
    private WMBrowser browser;

    @Before
    public void setUp() {
        ConfigManager.fetchValues();
        // The wallet URL is asserted later, so the config must be loaded before any command runs.
        StubServerRule.waitFor(() -> ConfigManager.getUrl("my_wallet") != null);
        String url = rule.server.getBaseUrl() + "pages/invite.html";
        page = WebPageTest.openPage(rule.host, "邀请有礼", url, null, null);
        browser = WebPageTest.browserOf(page);
        // Calls onPageFinished directly, as a finished page load would.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
    }

    /** What the page's script does for callHandler(name, data). */
    private void send(String handlerName, String data) throws Exception {
        // A null payload leaves the "data" key out of the message altogether.
        JSONObject message = new JSONObject().put("handlerName", handlerName);
        if (data != null) {
            message.put("data", data);
        }
        deliver(message);
    }

    private void deliver(JSONObject message) throws Exception {
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // The first load signals that messages are queued; the second carries the queue itself as
        // a URI-encoded JSON array. The client must claim both loads by returning true.
        assertTrue(client.shouldOverrideUrlLoading(browser, "yy://__QUEUE_MESSAGE__/"));
        assertTrue(client.shouldOverrideUrlLoading(browser,
                "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(message).toString())));
    }

    private Intent nextStarted() {
        // Reads from the application's shadow, so starts made through any context are seen; each
        // call consumes one intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void screenCommands_openTheirScreens() throws Exception {
        Object[][] commands = {
                {"goSocial", MyPatientActivity.class},
                {"goPersonInformation", PersonInfomationActivity.class},
                {"goMyProvider", MyServiceActivity.class},
                {"goMyVisitingCard", VisitingCardActivity.class},
                {"goMyWallet", WalletActivity.class},
                {"goBalanceList", WalletActivity.class},
                {"goMyOrder", MyOrderActivity2.class},
                {"goAppShare", CommentWebActivity.class},
                {"goDoctorAnswered", AnswerListActivity.class},
                {"goMedicalCircleSetting", GroupListActivity.class},
                {"goMyBean", BeansActivity.class},
                {"toScoreTaskList", BeansActivity.class},
        };
        for (Object[] command : commands) {
            send((String) command[0], null);
            // The command name is the assertion message, so a failure names the command that
            // broke.
            assertEquals((String) command[0], ((Class<?>) command[1]).getName(), nextStarted().getComponent().getClassName());
        }

        send("goMyWallet", null);
        // The wallet command hands over the configured "my_wallet" URL.
        assertEquals(ConfigManager.getUrl("my_wallet"), nextStarted().getStringExtra("url"));
        send("goAppShare", null);
        Intent share = nextStarted();
        // Sharing the app reuses the current page's title and URL.
        assertEquals("邀请有礼", share.getStringExtra("title"));
        assertEquals(rule.server.getBaseUrl() + "pages/invite.html", share.getStringExtra("url"));

        // payloads that are no JSON object open nothing
        send("goDetail", " ");
        send("goDetail", "R7");
        send("goDetail", "{\"mid\":\"R7\",\"name\":\"王芳\"}");
        Intent detail = nextStarted();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());

        // both open the robot's chat
        send("toWeimaiRobot", null);
        // The chat is identified by the title query parameter in the intent's data URI.
        assertEquals("小脉助手", nextStarted().getData().getQueryParameter("title"));
        send("goWemayHelper", null);
        assertEquals("小脉助手", nextStarted().getData().getQueryParameter("title"));

        send("goMePage", null);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Because the default is -1, a missing page index fails; goMePage must return home at page
        // index 3 and close the web page.
        assertEquals(3, home.getIntExtra("key_page_index", -1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void sendInvitation_showsTheShareBoard() throws Exception {
        String link = rule.server.getBaseUrl() + "pages/invite.html";
        send("SendInvitation", "{\"url\":\"" + link + "\"}");
        Intent send = WebPageTest.sharedThroughTheSystem(page, "跟我一起加入康桥医生大家庭吧！");
        // The shared text is the link with invitetype=2, the doctor's name as weimaihao, and an
        // "#isshared" fragment.
        assertEquals(link + "?invitetype=2&weimaihao=李明#isshared", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesToThePage_keepQuotesAndSurviveUnknownReplies() throws Exception {
        browser.callHandlerWithData("greet", "it's", null);
        // The apostrophe reaches the JavaScript escaped as \', so the string literal that holds it
        // stays intact.
        assertTrue(shadowOf(browser).getLastLoadedUrl().contains("it\\'s"));
        // A reply whose responseId matches no pending callback must be ignored without throwing.
        deliver(new JSONObject().put("responseId", "nobody").put("responseData", "late"));
    }

    @Test
    public void alipayAuth_resultGoesBackToThePage() throws Exception {
        send("callAlipayAppAuth", "{\"infoStr\":\"apiname=com.alipay.account.auth&app_id=2021000000000000\"}");
        // The auth result arrives asynchronously and is passed back by loading JavaScript that
        // calls alipayAppAuthCallback.
        StubServerRule.waitFor(() -> {
            String js = shadowOf(browser).getLastLoadedUrl();
            return js != null && js.contains("alipayAppAuthCallback");
        });
        assertTrue(shadowOf(browser).getLastLoadedUrl().contains("resultStatus"));
    }
}
