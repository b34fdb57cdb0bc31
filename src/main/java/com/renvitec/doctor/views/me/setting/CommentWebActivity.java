/*
 * Hosts a web page on the app's web activity base, set up from the intent extras "title", "url",
 * "menus" and "shareParams". initWebView titles the navigation bar, optionally shows a share menu
 * item, loads the URL and reports the load to GrowingIO. Tapping the share item builds a
 * ShareContent from the four share parameters and opens one reused ShareBoard through
 * onInvitationSent. The title survives state restore and is replaced whenever the page reports its
 * own title.
 */
package com.renvitec.doctor.views.me.setting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppWebActivity;
import com.renvitec.doctor.mvvm.comment.widget.WMBrowser;
import com.renvitec.doctor.third.share.ShareBoard;
import com.renvitec.doctor.third.share.ShareContent;
import com.renvitec.doctor.wiget.TopNavigation;

public class CommentWebActivity extends AppWebActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Set in initWebView; onTitleReceived dereferences it, so it relies on initWebView having run
     * first.
     */
    private TopNavigation navigationBar;
    private String title;

    /**
     * Stays null unless the menus extra contains 1, and is only used when it holds exactly four
     * entries.
     */
    private String[] shareParams;

    @Override
    protected void initWebView() {
        title = getIntent().getStringExtra("title");
        navigationBar = findViewById(R.id.navigation);
        navigationBar.setTitle(title);
        navigationBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        // Each int in the menus extra enables one menu item. Only value 1 (share) is handled, and
        // other values are ignored. The menu is inflated only for a non-empty array.
        int[] menus = getIntent().getIntArrayExtra("menus");
        if (menus != null && menus.length > 0) {
            navigationBar.inflateMenu(R.menu.web_comm_menu);
            navigationBar.setOnMenuItemClickListener(this);
            for (int i :
                    menus) {
                switch (i) {
                    case 1:
                        navigationBar.getMenu().findItem(R.id.item_1).setVisible(true);
                        shareParams = getIntent().getStringArrayExtra("shareParams");
                        break;
                }
            }
        }
        // browser comes from the base class; when it is null no URL is loaded or reported.
        if (browser != null) {
            WMBrowser webView = browser;
            String url = getIntent().getStringExtra("url");
            webView.loadUrl(url);
            // report the load to GrowingIO for whichever WebView type the browser is
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) webView, url);
                tracked = true;
            }
            // Checked only when the first check failed, so a load is reported at most once.
            if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                    "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                VdsAgent.loadUrl((View) webView, url);
            }
        }
    }

    @Override
    public void onTitleReceived(String title) {
        super.onTitleReceived(title);
        this.title = title;
        navigationBar.setTitle(title);
    }

    @Override
    @Instrumented
    public boolean onMenuItemClick(MenuItem item) {
        VdsAgent.onMenuItemClick(this, item);
        switch (item.getItemId()) {
            case R.id.item_1:
                // With any other length sharePayload keeps its previous value, possibly null, and
                // onInvitationSent then returns without showing anything.
                if (shareParams != null && shareParams.length == 4) {
                    sharePayload = new ShareContent(shareParams[0], shareParams[1], shareParams[2],shareParams[3]);
                }
                onInvitationSent();
                // The click result is reported before returning: true for the share item, false
                // for everything else.
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            default:
                VdsAgent.handleClickResult(new Boolean(false));
                return false;
        }
    }

    @Override
    protected void onInvitationSent() {
        if (sharePayload == null) return;
        // The board is created on the first share and reused afterwards, receiving the current
        // payload each time.
        if (shareBoard == null) {
            shareBoard = new ShareBoard(this);
        }
        shareBoard.setShareContent(sharePayload);
        shareBoard.show();
        // report the shown board to GrowingIO according to its actual type
        boolean tracked = false;
        if (VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) shareBoard);
            tracked = true;
        }
        // Each later check runs only if no earlier one matched, so the show is reported once.
        if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) shareBoard);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) shareBoard);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/third/share/ShareBoard", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) shareBoard);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the value stored under the same "title" key in onSaveInstanceState, which
        // getPageName returns.
        title = savedInstanceState.getString("title");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getPageName() {
        return title;
    }
}
