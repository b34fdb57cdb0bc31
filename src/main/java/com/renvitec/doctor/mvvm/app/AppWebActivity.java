/*
 * Hosts a WMBrowser web page inside an activity and bridges named page commands to native screens.
 * onCreate inflates the layout, puts the browser into the container and layout params that
 * subclasses can override, then calls initWebView and registers a single lazily built listener
 * under a fixed list of command names. The listener switches on the command name, and for the
 * goDetail, SendInvitation and callAlipayAppAuth commands it first parses the payload as a Gson
 * string map. The lifecycle, back and result callbacks all go to the browser when it exists, and
 * loading events show or hide the progress bar.
 */
package com.renvitec.doctor.mvvm.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.widget.WMBrowser;
import com.renvitec.doctor.third.alipay.AlipayAuthHelper;
import com.renvitec.doctor.third.share.ShareContent;
import com.renvitec.doctor.views.answer.AnswerListActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.maternal.ReportDetailActivity;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.order.MyOrderActivity2;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.me.sevice.GroupListActivity;
import com.renvitec.doctor.views.me.sevice.MyServiceActivity;
import com.renvitec.doctor.views.me.wallet.WalletActivity;
import com.renvitec.doctor.views.social.MyPatientActivity;
import com.renvitec.doctor.views.wemay.robot.WeimaiRobotActivity;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class AppWebActivity extends AppActivity implements WMBrowser.PageEventListener {

    /**
     * Stays null when getContentLayout or createLayoutParams returns null, which is why every
     * callback below checks it before use.
     */
    protected WMBrowser browser;
    /**
     * Built on the first call to getCommandListener and then reused, so every registered command
     * name shares this one instance.
     */
    private WMBrowser.CommandListener commandListener;
    protected ProgressBar progressBar;
    /** The share content of the page, shown by onInvitationSent. */
    protected ShareContent sharePayload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getContentLayout and getProgressBar, because both look their views up in
        // this layout.
        setContentView(getLayoutId());
        ViewGroup contentLayout = getContentLayout();
        ViewGroup.LayoutParams layoutParams = createLayoutParams();
        // With no container or no params, no browser is created, initWebView is not called and no
        // command is registered.
        if (contentLayout != null && layoutParams != null) {
            browser = WMBrowser.create(this)
                    .attachTo(contentLayout, layoutParams)
                    .setListener(this).setupSettings();
            browser.setOverScrollMode(View.OVER_SCROLL_NEVER);
            progressBar = getProgressBar();
            // Runs after browser and progressBar are assigned, so a subclass can use both here,
            // and before any handler is registered.
            initWebView();
            // Only these names reach the switch below. "command" is registered but its case does
            // nothing.
            for (String command : new String[]{"command", "goSocial", "goPersonInformation",
                    "goMyProvider", "goMyVisitingCard", "goMyWallet", "goBalanceList","goMyOrder", "goWemayHelper", "goAppShare",
                    "goDoctorAnswered", "goMedicalCircleSetting", "goMyBean",
                    "goMePage", "toScoreTaskList", "toWeimaiRobot", "goDetail","SendInvitation","callAlipayAppAuth"}) {
                browser.registerHandler(command, getCommandListener());
            }

        }
    }

    private WMBrowser.CommandListener getCommandListener() {
        if (commandListener == null) {
            // The lambda captures this activity, so every screen it starts is launched from here.
            // A registered name with no matching case falls through with no action.
            commandListener = (command, data, messageCallback) -> {
                switch (command) {
                    case "command":
                        break;
                    case "goWemayHelper":
                        AppNavigator.openWemayHelper(null);
                        break;
                    case "goSocial":
                        MyPatientActivity.start(this);
                        break;
                    case "goPersonInformation":
                        PersonInfomationActivity.start(this);
                        break;
                    case "goMyProvider":
                        MyServiceActivity.start(this);
                        break;
                    case "goMyVisitingCard":
                        AppNavigator.openVisitingCard(this, true);
                        break;
                    case "goMyWallet":
                        // getUrl may return null for the key, and then no wallet screen opens;
                        // goBalanceList and goAppShare follow the same rule.
                        String myWalletUrl = ConfigManager.getUrl("my_wallet");
                        if (myWalletUrl != null) {
                            WalletActivity.start(this, myWalletUrl);
                        }
                        break;
                    case "goBalanceList":
                        String balanceListUrl = ConfigManager.getUrl("balance_list");
                        if (balanceListUrl != null) {
                            WalletActivity.start(this, balanceListUrl);
                        }
                        break;
                    case "goMyOrder":
                        MyOrderActivity2.start(this);
                        break;
                    case "goAppShare":
                        String appShareUrl = ConfigManager.getUrl("app_share");
                        if (appShareUrl != null) {
                            AppNavigator.openWebPage(this, "邀请有礼", appShareUrl, null, null);
                        }
                        break;
                    case "goDoctorAnswered":
                        AnswerListActivity.start(this);
                        break;
                    case "goMedicalCircleSetting":
                        GroupListActivity.start(this);
                        break;
                    case "goMyBean":
                        BeansActivity.start(this);
                        break;
                    case "goMePage":
                        // Opens the home screen with index 3 and then finishes this activity, so
                        // pressing back does not return to the page.
                        HomeActivity.start(this, 3);
                        finish();
                        break;
                    case "toScoreTaskList":
                        AppNavigator.openScoreTaskList(this);
                        break;
                    case "toWeimaiRobot":
                        WeimaiRobotActivity.launch(this);
                        break;
                    case "goDetail":
                        // An empty payload is skipped, and so is one that is not a JSON object
                        // of strings.
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                Type type = new TypeToken<Map<String, String>>() {
                                }.getType();
                                Map<String, String> map = new Gson().fromJson(data, type);
                                // A key missing from the payload gives null, and that null is
                                // passed straight to the detail screen.
                                ReportDetailActivity.start(this, map.get("mid"), map.get("name"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Parse failures, a null result from an empty payload and a missing "url" leave
                    // the invitation unprepared, and onInvitationSent is not called.
                    case "SendInvitation":
                        String url;
                        try {
                            Type shareType = new TypeToken<Map<String, String>>() {
                            }.getType();
                            Map<String, String> shareMap = new Gson().fromJson(data, shareType);
                            // For an empty payload Gson returns a null map, so this call throws
                            // and the catch below handles it.
                            url = shareMap.get("url");
                            if (url == null) {
                                break;
                            }
                            sharePayload = new ShareContent("跟我一起加入康桥医生大家庭吧！", "海量本地患者流量，线上图文咨询，线下门诊就医，医患沟通更高效。",
                                    "https://cdn.example/share/doctor_icon.png",
                                    url + "?invitetype=2&weimaihao=" + AppScope.INSTANCE.getUserName() + "#isshared");
                            // Called only after sharePayload holds the new content, so an override
                            // can read it.
                            onInvitationSent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "callAlipayAppAuth":
                        try {
                            Type jsonType = new TypeToken<Map<String, String>>() {
                            }.getType();
                            Map<String, String> jsonArgs = new Gson().fromJson(data, jsonType);
                            // A payload without "infoStr" does nothing, and no callback reaches
                            // the page.
                            if (jsonArgs.containsKey("infoStr")) {
                                String infoStr = jsonArgs.get("infoStr");
                                // The authorization result goes back to the page through the
                                // "alipayAppAuthCallback" handler, with no reply callback.
                                new AlipayAuthHelper().authorize(this, infoStr, (result) -> browser.callHandlerWithData("alipayAppAuthCallback", result, null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            };
        }
        return commandListener;
    }

    /**
     * Does nothing by default; it runs only after a SendInvitation payload with a "url" has been
     * parsed.
     */
    protected void onInvitationSent() {

    }

    /**
     * Called once from onCreate, and only when the browser was created.
     */
    protected abstract void initWebView();

    /**
     * An override must still supply the ids that getContentLayout and getProgressBar look up, or
     * those methods return null.
     */
    protected int getLayoutId() {
        return R.layout.activity_web_read;
    }

    /**
     * 返回布局
     *
     * @return AppWebActivity布局
     */
    protected ViewGroup getContentLayout() {
        return findViewById(R.id.layout_content);
    }

    /**
     * 返回进度条
     *
     * @return 进度条
     */
    protected ProgressBar getProgressBar() {
        return findViewById(R.id.progress);
    }

    protected ViewGroup.LayoutParams createLayoutParams() {
        // Fills the container in both width and height.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onReceivedError() {
    }

    @Override
    public boolean shouldOpenUri(Uri uri) {
        // By default returns false for every uri; a subclass overrides this to change that.
        return false;
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Null when the layout has no progress view, and then loading changes are ignored.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        if (browser != null) {
            // The browser is resumed before the activity, and in onPause it is paused before the
            // activity.
            browser.onResume();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if (browser != null) {
            // The browser is destroyed before super.onDestroy runs.
            browser.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // The browser handles back first; the activity handles it only when there is no browser or
        // handleBackPress returns false.
        if (browser == null || !browser.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (browser != null) {
            // Every result goes to the browser first, whatever the request code, and then to the
            // superclass.
            browser.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
