/*
 * Exercises CommentWebActivity and its WMBrowser against the stub server. It covers the loaded
 * URL, title, progress bar, share menu and back handling, and the chrome client's file chooser, JS
 * dialogs and full-screen video. It also covers the user agent, clearing web data, and switching
 * servers from the developer page. openPage, sharedThroughTheSystem, browserOf and layout are
 * package-visible, and NewsTest reuses the last three. Robolectric has no WebView provider, so
 * withWebViewProvider installs a reflective proxy for the one static call the chooser path needs
 * and removes it afterwards.
 */
package com.renvitec.doctor.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.WMRouter;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.comment.widget.WMBrowser;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.Map;

import server.StubServer;

import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages in the app's browser: the page screen, the browser's own parts and the developer
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Rule
    public StubServerRule rule = StubServerRule.signedIn();

    /** Opens a page the way the app does and returns the started screen. */
    static CommentWebActivity openPage(Activity host, String title, String url, int[] menus, String[] share) {
        // The intent comes from the app's own navigator and is taken from the host by started().
        // Robolectric records started activities without creating them, so the screen is then
        // built and set up by hand.
        AppNavigator.openWebPage(host, title, url, menus, share);
        return Robolectric.buildActivity(CommentWebActivity.class, started(host, CommentWebActivity.class)).setup().get();
    }

    /** On the shown share board with this title, shares through the system: what is sent. */
    static Intent sharedThroughTheSystem(Activity page, String title) {
        // The board must be the latest dialog shown. Its system-share row starts a chooser for
        // result, and the real send intent is the EXTRA_INTENT wrapped inside that chooser intent.
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        assertEquals(title, ((TextView) board.findViewById(R.id.text_share_title)).getText().toString());
        board.findViewById(R.id.text_share_system).performClick();
        return shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static WMBrowser browserOf(Activity page) {
        // The browser is taken as the first child of the layout_content container; the cast fails
        // if anything else is first.
        return (WMBrowser) ((ViewGroup) page.findViewById(R.id.layout_content)).getChildAt(0);
    }

    @Test
    public void page_titleShareMenuProgressAndBack() {
        String url = rule.server.getBaseUrl() + "pages/help.html";
        // The share array is positional: the assertions bear out its first entry as the board
        // title and subject and its last as the shared text. Passing menus {1} makes item_1
        // visible.
        CommentWebActivity page = openPage(rule.host, "帮助中心", url,
                new int[]{1}, new String[]{"帮助中心", "常见问题", "https://img.example/h.png", url});
        WMBrowser browser = browserOf(page);
        ShadowWebView web = shadowOf(browser);
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(browser.getSettings().getJavaScriptEnabled());
        View toolbar = page.findViewById(R.id.navigation);
        assertNotNull(find(toolbar, "帮助中心"));

        View progress = page.findViewById(R.id.progress);
        // The page callbacks are called on the client directly, since the shadow WebView loads
        // nothing. The progress view is VISIBLE after onPageStarted and GONE after onPageFinished.
        web.getWebViewClient().onPageStarted(browser, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebViewClient().onPageFinished(browser, url);
        assertEquals(View.GONE, progress.getVisibility());

        // the share menu shows the board with the page's share params
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) toolbar;
        assertTrue(bar.getMenu().findItem(R.id.item_1).isVisible());
        bar.getMenu().performIdentifierAction(R.id.item_1, 0);
        Intent send = sharedThroughTheSystem(page, "帮助中心");
        assertEquals("帮助中心", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
        // Dismissing the board leaves the activity, not the dialog, to receive the back presses
        // below.
        ShadowDialog.getLatestDialog().dismiss();

        // back walks the history, then closes the page
        web.pushEntryToHistory(url);
        // With two history entries, the first back press calls goBack once and keeps the page
        // open; the second press finishes the screen.
        web.pushEntryToHistory(url + "#faq");
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void browserParts_fileChooserDialogsVideoUserAgentClear() throws Exception {
        CommentWebActivity page = openPage(rule.host, "上传", rule.server.getBaseUrl() + "pages/guide.html", null, null);
        WMBrowser browser = browserOf(page);
        WebChromeClient chrome = shadowOf(browser).getWebChromeClient();

        // file upload: the chooser's result reaches the page's callback
        final Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(browser, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chrome client wraps the page's request in a system chooser started for result; that
        // same intent is answered below with a picked image URI.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        // Delivering the result calls the WebView provider's parseFileChooserResult, which the
        // proxy answers with the result intent's data as a one-element array. The callback
        // therefore receives exactly the photo URI.
        withWebViewProvider(() -> shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo)));
        assertEquals(photo, chosen[0][0]);

        // alert, confirm and prompt answer the page through their buttons
        JsResult alert = new JsResult(result -> { });
        chrome.onJsAlert(browser, "", "已保存", alert);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the button click posts run before the JsResult is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(browser, "", "确定删除?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.getResult());
        JsPromptResult prompt = new JsPromptResult(result -> { });
        chrome.onJsPrompt(browser, "", "姓名", "李", prompt);
        AlertDialog promptDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is found by type in the dialog's decor view; the text set here replaces the
        // default "李" passed to onJsPrompt and becomes the prompt's string result.
        EditText input = (EditText) find(promptDialog.getWindow().getDecorView(), v -> v instanceof EditText);
        input.setText("李明");
        promptDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李明", prompt.getStringResult());

        // full-screen video covers the page; back closes it first
        View video = new FrameLayout(page);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertNotNull(video.getParent());
        // While the video shows, the custom view is attached and the browser is INVISIBLE, not
        // GONE. A back press then hides the video through the callback instead of finishing the
        // page.
        assertEquals(View.INVISIBLE, browser.getVisibility());
        page.onBackPressed();
        assertTrue(hidden[0]);
        assertFalse(page.isFinishing());
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, browser.getVisibility());

        // the user agent names the app and the doctor until logout clears it
        assertTrue(browser.getSettings().getUserAgentString().endsWith(" wemaydoc userId/10001"));
        assertEquals(browser.getSettings().getUserAgentString(), WMRouter.INSTANCE.webUA);

        // clearing the web data drops the pages' cookies too
        CookieManager.getInstance().setCookie(rule.server.getBaseUrl(), "session=abc");
        // clearWebData also removes cookies set for the server's URL, so getCookie returns null
        // afterwards.
        WMBrowser.clearWebData(page);
        assertNull(CookieManager.getInstance().getCookie(rule.server.getBaseUrl()));
    }

    /**
     * Robolectric has no WebView provider; this one reads a chooser's result as the system's does
     * (the picked data).
     */
    private static void withWebViewProvider(Runnable run) throws Exception {
        // Both interfaces are built as dynamic proxies on the framework's class loader. Every
        // method other than the one named returns null, so only getStatics and
        // parseFileChooserResult give usable answers.
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult")
                        ? new Uri[]{((Intent) args[1]).getData()} : null);
        Object provider = Proxy.newProxyInstance(loader, new Class[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        // The private static provider field of WebViewFactory is set by reflection and reset to
        // null in finally, so no later code sees the proxy, even if the runnable throws.
        Field instance = WebViewFactory.class.getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
        try {
            run.run();
        } finally {
            instance.set(null, null);
        }
    }

    @Test
    public void developerSwitch_nextRequestGoesToChosenServer() throws Exception {
        // A second stub server on port 0, meaning any free port, acts as the chosen environment
        // and is stopped in finally.
        StubServer other = StubServer.start(0);
        try {
            JsonObject env = new JsonObject();
            env.addProperty("des", "预发环境");
            env.addProperty("base_url", other.getBaseUrl());
            // Adding a "pre" entry to the first server's serverEnvs data is what brings the
            // developer list to the three rows waited for below, one of them pointing at the
            // second server.
            rule.server.data.getAsJsonObject("serverEnvs").add("pre", env);
            final int[] hits = {0};
            // The route counts its hits, so the final assertion shows the request reached the
            // second server and not the first.
            other.route("/users/ads", request -> {
                hits[0]++;
                return other.data.getAsJsonObject("ads");
            });

            AppNavigator.openDeveloperPage(rule.host);
            Dialog dialog = ShadowDialog.getLatestDialog();
            final RecyclerView list = dialog.findViewById(R.id.recycle_view);
            // Rows load asynchronously, and layout is needed before rowWith can see any child
            // views.
            StubServerRule.waitFor(() -> list.getAdapter().getItemCount() == 3);
            layout(list);
            View current = rowWith(list, rule.server.getBaseUrl());
            assertTrue(((android.widget.CheckBox) current.findViewById(R.id.check_box)).isChecked());

            // Clicking a row switches ConfigManager's base URL immediately and moves the check
            // mark from the old row to the chosen one.
            rowWith(list, other.getBaseUrl()).performClick();
            layout(list);
            assertEquals(other.getBaseUrl(), ConfigManager.getBaseUrl());
            assertTrue(((android.widget.CheckBox) rowWith(list, other.getBaseUrl()).findViewById(R.id.check_box)).isChecked());
            assertFalse(((android.widget.CheckBox) rowWith(list, rule.server.getBaseUrl()).findViewById(R.id.check_box)).isChecked());

            final boolean[] answered = {false};
            // A request made after the switch must go to the new base URL; a 200 answer together
            // with exactly one hit on the second server's route shows that it did.
            NetRequest.get("/users/ads", new NetCallback<Map<String, Object>>() {
                @Override
                public void onResult(ApiResponse<Map<String, Object>> response) {
                    answered[0] = response.resultCode == 200;
                }
            });
            StubServerRule.waitFor(() -> answered[0]);
            assertEquals(1, hits[0]);
        } finally {
            other.stop();
        }
    }

    /** Lets the window lay the view out again. */
    static void layout(View view) {
        // requestLayout alone only marks the view; idling the main looper for 50 ms lets the
        // queued layout pass run, so the children exist.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text1);
            // Each row title ends with a newline and an environment's base URL, so matching on
            // that suffix picks the row for a server. When no row matches, an AssertionError names
            // the text.
            if (title.getText().toString().endsWith("\n" + text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + text);
    }
}
