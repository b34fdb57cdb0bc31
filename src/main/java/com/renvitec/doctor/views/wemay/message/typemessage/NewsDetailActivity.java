/*
 * Shows one news item as a web page, with an optional share menu, for the "newsId" and "title"
 * extras that start puts into the intent. initWebView sets up the navigation bar, shows the
 * loading indicator and observes the VMNewsDetail result for that id. Any non-null reply hides the
 * loading indicator. A resultCode other than 200 shows the reply's message as a toast and stops
 * there. Otherwise the share menu is added when share content is present, and the message is
 * loaded as the page URL in the inherited browser. The share board's show and each page load are
 * also reported to VdsAgent through isRightClass checks.
 */
package com.renvitec.doctor.views.wemay.message.typemessage;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppWebActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.widget.WMBrowser;
import com.renvitec.doctor.mvvm.vm.news.VMNewsDetail;
import com.renvitec.doctor.third.share.ShareBoard;
import com.renvitec.doctor.third.share.ShareContent;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * 资讯详情
 */
public class NewsDetailActivity extends AppWebActivity {
    /**
     * Kept as a field so the observer can add the share menu after the reply arrives.
     */
    private TopNavigation navigation;

    /**
     * Stores newsId and the title under the same keys that initWebView reads back.
     */
    public static void start(Activity activity, String newsId, String titile) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("title", titile);
        activity.startActivity(intent);
    }

    /**
     * 初始化页面
     */
    @Override
    protected void initWebView() {
        Intent intent = getIntent();
        String newId = intent.getStringExtra("newsId");
        String title = intent.getStringExtra("title");
        // Must be assigned before the observer runs, because the share-menu step uses it.
        navigation = findViewById(R.id.navigation);
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        navigation.setTitle(title);
        // Loading stays visible until the first non-null reply reaches the observer.
        showLoading(true);
        // ViewModelProviders scopes the VMNewsDetail to this activity, and the observer follows
        // the activity's lifecycle.
        ViewModelProviders.of(this).get(VMNewsDetail.class).loadNewsDetail(newId).observe(
                this, new Observer<ApiResponse<ShareContent>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<ShareContent> response) {
                        // A null emission is skipped and leaves the loading indicator showing.
                        if (response == null) {
                            return;
                        }
                        showLoading(false);
                        // Any code other than 200 shows the server message as a toast of type 3
                        // and returns before the share menu and page load.
                        if (response.resultCode != 200) {
                            showToast(3, response.message);
                            return;
                        }
                        if (response.info != null) {  //分享
                            // shareBoard is an inherited field. It is set before the menu exists,
                            // so the click handler can always find it.
                            shareBoard = new ShareBoard(NewsDetailActivity.this).setShareContent(response.info);
                            navigation.inflateMenu(R.menu.share_menu);
                            navigation.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                                @Override
                                @Instrumented
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    VdsAgent.onMenuItemClick(this, menuItem);
                                    // Only the share item opens the board. Other items do nothing
                                    // here but are still reported as handled.
                                    if (menuItem.getItemId() == R.id.item_share) {
                                        if (shareBoard != null) {
                                            ShareBoard board = shareBoard;
                                            board.show();
                                            boolean tracked = false;
                                            // Each isRightClass call asks VdsAgent whether
                                            // ShareBoard.show matches the named type and, if so,
                                            // reports the show through the matching call. Each
                                            // cast runs only after its type has matched.
                                            if (VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard", "show",
                                                    "()V", "android/app/Dialog")) {
                                                VdsAgent.showDialog(board);
                                                // tracked skips the remaining checks once one type
                                                // has matched, so the show is reported at most once.
                                                tracked = true;
                                            }
                                            if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard",
                                                    "show", "()V", "android/widget/Toast")) {
                                                VdsAgent.showToast((Toast) (Object) board);
                                                tracked = true;
                                            }
                                            if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard",
                                                    "show", "()V", "android/app/TimePickerDialog")) {
                                                VdsAgent.showDialog((TimePickerDialog) (Object) board);
                                                tracked = true;
                                            }
                                            if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard",
                                                    "show", "()V", "android/widget/PopupMenu")) {
                                                VdsAgent.showPopupMenu((PopupMenu) (Object) board);
                                            }
                                        }
                                    }
                                    // Returning true marks every menu click as consumed, whether
                                    // or not it was the share item.
                                    VdsAgent.handleClickResult(new Boolean(true));
                                    return true;
                                }
                            });
                        }
                        // browser is an inherited WMBrowser field. When it is null, no page loads,
                        // though the share menu may already be set.
                        if (browser != null) {
                            WMBrowser webView = browser;
                            // On success the message field carries the address of the page to
                            // show.
                            String url = response.message;
                            webView.loadUrl(url);
                            boolean tracked = false;
                            // Same pattern as the share board: the first matching WebView type
                            // reports the loaded URL to VdsAgent, and tracked skips the second
                            // check.
                            if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                                VdsAgent.loadUrl((View) webView, url);
                                tracked = true;
                            }
                            if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser",
                                    "loadUrl", "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                                VdsAgent.loadUrl((View) webView, url);
                            }
                        }
                    }
                });
    }

    @Override
    protected String getPageName() {
        // Fixed screen name, while the navigation title comes from the intent.
        return "资讯详情";
    }
}
