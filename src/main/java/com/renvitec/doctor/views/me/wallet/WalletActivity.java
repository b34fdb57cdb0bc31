/*
 * Opens the wallet web page given in the extra inside a WebView. The page loads only after
 * VMWallet's loadPayParams answers. On success, the "token" value from the answer is appended to
 * the URL as a query parameter; on failure, a toast is shown and nothing loads. The bar title
 * follows the page's own title, and Back steps through the WebView's history before it closes the
 * screen.
 */
package com.renvitec.doctor.views.me.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.service.VMWallet;
import com.renvitec.doctor.wiget.TopNavigation;

import java.util.Map;

/**
 * A wallet page (my wallet, balance list) opened with the doctor's pay token as its "token" query
 * parameter. The token comes from VMWallet, which reuses the cached one until it expires.
 */
public class WalletActivity extends AppActivity {

    private static final String EXTRA_URL = "url";

    private WebView webView;

    private TopNavigation navigation;

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WalletActivity.class).putExtra(EXTRA_URL, url));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        navigation = findViewById(R.id.navigation);
        navigation.setTitle("我的钱包");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.web_view);
        // The wallet page is allowed to run scripts and to use DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page's title replaces the bar's title, so "我的钱包" shows only until the page
                // reports a title.
                navigation.setTitle(title);
            }
        });

        final String url = getIntent().getStringExtra(EXTRA_URL);
        // The loading view stays up until the token answer arrives, and the observer hides it
        // whether the answer succeeds or fails.
        showLoading(true);
        ViewModelProviders.of(this).get(VMWallet.class).loadPayParams().observe(this, new Observer<ApiResponse<Map<String, String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Map<String, String>> response) {
                if (response == null) {
                    return;
                }
                showLoading(false);
                if (response.resultCode == 200 && response.info != null) {
                    // appendQueryParameter encodes the token and keeps any query already in the
                    // URL, so "wallet?a=1" with the token "abc" becomes "wallet?a=1&token=abc".
                    webView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("token", response.info.get("token")).build().toString());
                } else {
                    showToast(1, response.message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first goes through the pages visited inside the WebView, and only when none are
        // left does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getPageName() {
        return "我的钱包";
    }
}
