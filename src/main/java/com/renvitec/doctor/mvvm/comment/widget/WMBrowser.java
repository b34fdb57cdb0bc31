package com.renvitec.doctor.mvvm.comment.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.utils.UserAgentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WMBrowser extends WebView {

    private static final String SCHEME_PREFIX = "yy://";
    private static final String RETURN_PREFIX = "yy://return/";
    /**
     * The injected _fetchQueue sends this prefix followed by the percent-encoded JSON array of
     * queued page messages; extractResponseData strips it whole, so slashes inside the JSON are
     * kept.
     */
    private static final String FETCH_QUEUE_PREFIX = "yy://return/_fetchQueue/";
    private static final String EMPTY = "";
    private static final String UNDERSCORE = "_";
    private static final String SLASH = "/";
    /**
     * sendMessage fills this with "<counter>_<thread time>", giving keys such as "JAVA_CB_3_1520"
     * that the page echoes back as responseId.
     */
    private static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";
    /**
     * The message JSON is placed inside a single-quoted JavaScript string, which is why
     * dispatchMessage escapes backslashes and quotes before formatting it in.
     */
    private static final String HANDLE_MESSAGE_SCRIPT = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    private static final String FETCH_QUEUE_SCRIPT = "javascript:WebViewJavascriptBridge._fetchQueue();";
    /**
     * These five JSON keys must match the property names used by the injected JavaScript in
     * getBridgeScript; renaming one on only one side breaks message routing.
     */
    private static final String CALLBACK_ID_KEY = "callbackId";
    private static final String RESPONSE_ID_KEY = "responseId";
    private static final String RESPONSE_DATA_KEY = "responseData";
    private static final String DATA_KEY = "data";
    private static final String HANDLER_NAME_KEY = "handlerName";

    /**
     * Created by setupSettings only when null, so repeated setup reuses the same instance and
     * keeps its cached bridge script and last reported title.
     */
    private WebViewClient webViewClient;
    private WebChromeClient chromeClient;
    /**
     * May be null; every use in the clients checks it first, so pages load without a listener and
     * just report nothing.
     */
    private PageEventListener listener;

    private Activity activity;

    /**
     * Keyed both by JAVA_CB_ ids from sendMessage and by script names such as "_fetchQueue" from
     * evaluateScript; each entry is removed after it answers once, so an id can only be answered a
     * single time.
     */
    private Map<String, CommandCallback> responseCallbacks = new HashMap<>();
    /**
     * Looked up by the handlerName of page messages; a page message naming a handler that has no
     * entry here is dropped without a reply.
     */
    private Map<String, CommandListener> messageHandlers = new HashMap<>();
    /**
     * Used for page messages that carry no handlerName; it answers with fixed text so a callback
     * the page attached still fires.
     */
    private CommandListener defaultHandler = new CommandListener() {
        @Override
        public void handle(String handlerName, String data, CommandCallback onCallBack) {
            if(onCallBack != null){
                onCallBack.onResponse("DefaultCallback response data");
            }
        }
    };
    /**
     * Holds messages sent before the first page has finished loading; BridgeWebViewClient flushes
     * it and sets it to null, after which enqueueMessage dispatches straight away.
     */
    private List<BridgeMessage> startupQueue = new ArrayList<>();

    /**
     * The only way to construct the browser; the Activity is kept for starting file choosers,
     * finding the content view for full screen and changing window flags.
     */
    public static WMBrowser create(Activity act){
       return new WMBrowser(act);
    }

    private WMBrowser(Activity act) {
        super(act);
        activity = act;
    }

    /**
     * Index 0 puts the browser first among the root's children, so views added later draw above
     * it; null params let the parent supply its default layout params, and a null root leaves it
     * unattached.
     */
    public WMBrowser attachTo(ViewGroup root, ViewGroup.LayoutParams params) {
        if (root != null) {
            if (params == null) {
                root.addView(this, 0);
            } else {
                root.addView(this, 0, params);
            }
        }
        return this;
    }

    public WMBrowser setListener(PageEventListener pageEventListener) {
        listener = pageEventListener;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WMBrowser setupSettings() {
        // Without an Activity no settings are applied and no clients are installed, so the
        // JavaScript bridge is never injected.
        if (activity == null) {
            return this;
        }

        ApplicationInfo ai = activity.getApplicationInfo();
        // Remote content debugging is switched on only for debuggable builds and only on KitKat or
        // later, where the static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ai != null) {
            boolean isDebug = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isDebug) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        WebSettings settings = getSettings();
        settings.setUserAgentString(UserAgentUtils.getUserAgent());
        requestFocusFromTouch();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setDomStorageEnabled(true);
        // The database path is set only below KitKat; on later versions the WebView manages that
        // path itself and the setting has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(activity.getApplicationContext().getDir("db", Context.MODE_PRIVATE).getPath());
        }
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(activity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // 5 * 1024 * 1024 is 5,242,880 bytes of application cache.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        // Connectivity is checked only once, here: with no active or available network the cache
        // mode becomes LOAD_CACHE_ONLY, so uncached pages fail, and the mode is not changed again
        // if the network returns later.
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // Images load automatically only on KitKat and later; on older versions the setting is
        // false.
        settings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");


        // Both clients are created lazily so a second setupSettings call does not replace state
        // held by the first instances.
        if (webViewClient == null) {
            webViewClient = new DefaultWebViewClient();
        }

        if (chromeClient == null) {
            chromeClient = new BridgeChromeClient();
        }

        // The clients are installed after all settings are applied, so the first page load already
        // goes through the bridge client.
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        // GrowingIO tracking hook
        if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "setWebChromeClient",
                "(Landroid/webkit/WebChromeClient;)V", "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient((WebView) this, chromeClient);
        }
        return this;
    }

    /**
     * resumeTimers and pauseTimers act on every WebView in the process, not only this one, so
     * pausing here also pauses layout and JavaScript timers in any other WebView.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeTimers();
    }

    @Override
    public void onPause() {
        // Timers are paused before super.onPause, the reverse of the order used in onResume.
        pauseTimers();
        super.onPause();
    }

    /**
     * Returns true when the press was used: first to leave full-screen video, otherwise to go back
     * one history entry; false tells the caller to handle back itself.
     */
    public boolean handleBackPress() {
        if (hideCustomView()) {
            return true;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }


    /**
     * Does nothing unless called on the main thread; afterwards the object must not be used,
     * because destroy is called at the end.
     */
    public void releaseWebView() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // The current page is replaced with a blank one before teardown.
        loadUrl("about:blank");
        boolean tracked = false;
        if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                "(Ljava/lang/String;)V", "android/webkit/WebView")) {
            VdsAgent.loadUrl((View) this, "about:blank");
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
            VdsAgent.loadUrl((View) this, "about:blank");
        }
        stopLoading();
        // Drops anything still posted to the view's Handler so it cannot run against a destroyed
        // view.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        removeAllViews();
        // The view is detached from its parent before destroy, which must come last.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Clearing both clients stops further callbacks from reaching the listener and the
        // Activity held by this object.
        setWebChromeClient(null);
        if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "setWebChromeClient",
                "(Landroid/webkit/WebChromeClient;)V", "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient((WebView) this, null);
        }
        setWebViewClient(null);
        setTag(null);
        clearHistory();

        destroy();
    }

    /**
     * The host Activity must pass results for these request codes to handleActivityResult; its own
     * request codes must not use 91 or 92.
     */
    private static final int REQUEST_SELECT_FILE = 91;
    private static final int REQUEST_SELECT_FILE_ARRAY = 92;

    /**
     * Pending single-file callback, set while a chooser started with REQUEST_SELECT_FILE is open
     * and cleared once answered.
     */
    private ValueCallback<Uri> fileUploadCallback;

    /**
     * Delivers a chooser result to whichever callback matches the request code; other request
     * codes are ignored, so the caller can forward every result here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_SELECT_FILE == requestCode && fileUploadCallback != null) {
            // A cancelled result or a missing intent yields null, which the page sees as no file
            // chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            fileUploadCallback.onReceiveValue(result);
            // Cleared after answering, so the next chooser starts without a stale callback.
            fileUploadCallback = null;
        } else if (REQUEST_SELECT_FILE_ARRAY == requestCode && fileUploadCallbackArray != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // parseResult turns the result intent into a Uri array, giving null when the result is
            // not RESULT_OK.
            fileUploadCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            fileUploadCallbackArray = null;
        }
    }

    /**
     * Static helper that clears cache, form data and cookies using a throwaway WebView on the
     * application context; any exception is only printed.
     */
    public static void clearWebData(Context context) {
        try {
            Context ctx = context.getApplicationContext();
            WebView webView = new WebView(ctx);
            // The WebView cache is shared by the whole application, so clearing it through this
            // temporary instance also clears it for every other WebView; true also removes disk
            // files.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            // CookieSyncManager.createInstance is needed on older platform versions before
            // CookieManager can be used.
            CookieSyncManager.createInstance(ctx);
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending multi-file callback for Lollipop and later, set by onShowFileChooser and answered in
     * handleActivityResult.
     */
    private ValueCallback<Uri[]> fileUploadCallbackArray;
    /**
     * Non-null only while a full-screen view is shown; onShowCustomView sets it and
     * onHideCustomView clears it together with customViewCallback.
     */
    private View customView;
    /**
     * The Activity's content view, found the first time full screen is requested and kept
     * afterwards.
     */
    private ViewGroup customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Only tells the WebView to leave full screen; removing the view and restoring window flags
     * happen in onHideCustomView.
     */
    private boolean hideCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            return true;
        }
        return false;
    }

    /**
     * One bridge envelope in either direction: a request carries handlerName, data and an optional
     * callbackId, while a reply carries responseId and responseData.
     */
    private class BridgeMessage {
        String callbackId;
        String responseId;
        String responseData;
        String data;
        String handlerName;

        /**
         * Fields left null are omitted, since JSONObject.put with a null value removes the key;
         * returns null if building the JSON fails.
         */
        String toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put(CALLBACK_ID_KEY, callbackId);
                jo.put(DATA_KEY, data);
                jo.put(HANDLER_NAME_KEY, handlerName);
                jo.put(RESPONSE_DATA_KEY, responseData);
                jo.put(RESPONSE_ID_KEY, responseId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jo.toString();
        }
    }

    /**
     * Adds page-level behaviour on top of the bridge client: loading and title events for the
     * listener, in-view loading of http and https links, and main-frame error reports.
     */
    private class DefaultWebViewClient extends BridgeWebViewClient {
        /**
         * Last title passed to the listener, used to skip repeated reports of the same title.
         */
        private String lastTitle;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (null != listener) {
                listener.onLoadingChanged(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // super runs first, so the bridge is injected and the startup queue flushed before the
            // listener hears that loading has finished.
            super.onPageFinished(view, url);
            String title = view.getTitle();
            title = decodeUnicode(title);
            if (null != listener) {
                // The first title, even an empty one, is always reported; after that only changes
                // are, for example "A" then "A" reports once, and "A" then "B" reports both.
                if (!TextUtils.isEmpty(lastTitle)) {
                    if (!lastTitle.equals(title)) {
                        lastTitle = title;
                        listener.onTitleReceived(lastTitle);
                    }
                } else {
                    lastTitle = title;
                    listener.onTitleReceived(lastTitle);
                }
            }
            if (null != listener) {
                listener.onLoadingChanged(false);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                view.loadUrl(url);
                if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                        "android/webkit/WebView")) {
                    VdsAgent.loadUrl((View) view, url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                view.loadUrl(url);
                if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                        "android/webkit/WebView")) {
                    VdsAgent.loadUrl((View) view, url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every error from this older callback is passed on to the listener.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onReceivedError();
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures are reported, so a failed image or script inside a page
            // does not trigger onReceivedError.
            if (request.isForMainFrame() && listener != null) {
                listener.onReceivedError();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * The default WebViewClient behaviour cancels the load when the certificate check fails.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Replaces each "u" followed by four hex digits with that character, even without a
         * leading backslash: "abu0041c" takes "ab", then turns "u0041" into 'A', then takes "c",
         * giving "abAc". Null or empty input gives "", and any exception also gives "".
         */
        private String decodeUnicode(String unicodeStr) {
            try {
                StringBuffer sb = new StringBuffer();
                String str[] = {""};
                if (!TextUtils.isEmpty(unicodeStr)) {
                    while (unicodeStr.length() > 0) {
                        // The length check of at least five keeps substring(1, 5) in range; a "u"
                        // not followed by four hex digits is copied as a plain character.
                        if (unicodeStr.startsWith("u")) {
                            if (unicodeStr.length() >= 5 && isUnicodeEscape(unicodeStr.substring(1, 5))) {
                                str = unicodeStr.split("u", 2);
                                int value = Integer.parseInt(str[1].substring(0, 4), 16);
                                sb.append(((char) value));
                                unicodeStr = str[1].substring(4);
                            } else {
                                sb.append(unicodeStr.charAt(0));
                                unicodeStr = unicodeStr.substring(1);
                            }
                        } else {
                            // Copies everything up to the next "u" in one step; if there is no
                            // "u", split returns the whole string, which empties it and ends the
                            // loop.
                            str = unicodeStr.split("u", 2);
                            sb.append(str[0]);
                            unicodeStr = unicodeStr.substring(str[0].length());
                        }
                    }
                    return sb.toString();
                }
                return sb.toString();
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * Checks that the string is exactly four hex digits; the pattern is anchored at both ends.
         */
        private boolean isUnicodeEscape(String str) {
            Pattern pattern = Pattern.compile("^[0-9a-fA-F]{4}$");
            Matcher matcher = pattern.matcher(str);
            return matcher.find();
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        private String script;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is decoded first because _fetchQueue percent-encodes its JSON with
            // encodeURIComponent; the prefix checks and the parsing in dispatchResponse work on
            // the decoded text.
            String decodedUrl = Uri.decode(url);
            if (decodedUrl.startsWith(RETURN_PREFIX)) {
                dispatchResponse(decodedUrl);
                return true;
            } else if (decodedUrl.startsWith(SCHEME_PREFIX)) {
                flushMessageQueue();
                return true;
            } else if (null != listener && decodedUrl.startsWith("webview://")) {
                if (listener.shouldOpenUri(Uri.parse(decodedUrl))) {
                    return true;
                }
            }
            // The decoded URL, not the original, is passed to the default handling.
            return super.shouldOverrideUrlLoading(view, decodedUrl);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // A null request URL becomes an empty string, which matches no prefix and falls
            // through to the default handling.
            String decodedUrl = uri == null ? EMPTY : Uri.decode(uri.toString());
            if (decodedUrl.startsWith(RETURN_PREFIX)) {
                dispatchResponse(decodedUrl);
                return true;
            } else if (decodedUrl.startsWith(SCHEME_PREFIX)) {
                flushMessageQueue();
                return true;
            } else if (null != listener && decodedUrl.startsWith("webview://")) {
                // Unlike the string variant, the listener gets the Uri as received, not decoded.
                if (listener.shouldOpenUri(uri)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The bridge script is loaded before the queued messages, so _handleMessageFromNative
            // exists when they run; the page itself holds them in receiveMessageQueue until it
            // calls WebViewJavascriptBridge.init.
            String js = getBridgeScript();
            view.loadUrl(js);
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                    "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) view, js);
            }
            // The startup queue is flushed only on the first page finish of this browser; it is
            // null for every later page.
            if (startupQueue != null) {
                for (BridgeMessage bm : startupQueue) {
                    dispatchMessage(bm);
                }
                startupQueue = null;
            }
        }

        /**
         * Builds the bridge JavaScript once per client and caches it in script.
         */
        private String getBridgeScript() {
            if (TextUtils.isEmpty(script)) {
                script = "javascript:(function() {\n" +
                        "     if (window.WebViewJavascriptBridge) {\n" +
                        "         return;\n" +
                        "     }\n" +
                        "     var messagingIframe;\n" +
                        "     var sendMessageQueue = [];\n" +
                        "     var receiveMessageQueue = [];\n" +
                        "     var messageHandlers = {};\n" +
                        "     var CUSTOM_PROTOCOL_SCHEME = 'yy';\n" +
                        "     var QUEUE_HAS_MESSAGE = '__QUEUE_MESSAGE__/';\n" +
                        "     var responseCallbacks = {};\n" +
                        "     var uniqueId = 1;\n" +
                        "     var base64encodechars = \"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";\n" +
                        "     function base64encode(str) {\n" +
                        "         if (str === undefined) {\n" +
                        "             return str;\n" +
                        "         }\n" +
                        "         var out, i, len;\n" +
                        "         var c1, c2, c3;\n" +
                        "         len = str.length;\n" +
                        "         i = 0;\n" +
                        "         out = \"\";\n" +
                        "         while (i < len) {\n" +
                        "             c1 = str.charCodeAt(i++) & 0xff;\n" +
                        "             if (i == len) {\n" +
                        "                 out += base64encodechars.charAt(c1 >> 2);\n" +
                        "                 out += base64encodechars.charAt((c1 & 0x3) << 4);\n" +
                        "                 out += \"==\";\n" +
                        "                 break;\n" +
                        "             }\n" +
                        "             c2 = str.charCodeAt(i++);\n" +
                        "             if (i == len) {\n" +
                        "                 out += base64encodechars.charAt(c1 >> 2);\n" +
                        "                 out += base64encodechars.charAt(((c1 & 0x3) << 4) | ((c2 & 0xf0) >> 4));\n" +
                        "                 out += base64encodechars.charAt((c2 & 0xf) << 2);\n" +
                        "                 out += \"=\";\n" +
                        "                 break;\n" +
                        "             }\n" +
                        "             c3 = str.charCodeAt(i++);\n" +
                        "             out += base64encodechars.charAt(c1 >> 2);\n" +
                        "             out += base64encodechars.charAt(((c1 & 0x3) << 4) | ((c2 & 0xf0) >> 4));\n" +
                        "             out += base64encodechars.charAt(((c2 & 0xf) << 2) | ((c3 & 0xc0) >> 6));\n" +
                        "             out += base64encodechars.charAt(c3 & 0x3f);\n" +
                        "         }\n" +
                        "         return out;\n" +
                        "     }\n" +
                        "     function _createQueueReadyIframe(doc) {\n" +
                        "         messagingIframe = doc.createElement('iframe');\n" +
                        "         messagingIframe.style.display = 'none';\n" +
                        "         doc.documentElement.appendChild(messagingIframe);\n" +
                        "     }\n" +
                        "     function isAndroid() {\n" +
                        "         var ua = navigator.userAgent.toLowerCase();\n" +
                        "         var isA = ua.indexOf(\"android\") > -1;\n" +
                        "         if (isA) {\n" +
                        "             return true;\n" +
                        "         }\n" +
                        "         return false;\n" +
                        "     }\n" +
                        "     function isIphone() {\n" +
                        "         var ua = navigator.userAgent.toLowerCase();\n" +
                        "         var isIph = ua.indexOf(\"iphone\") > -1;\n" +
                        "         if (isIph) {\n" +
                        "             return true;\n" +
                        "        }\n" +
                        "         return false;\n" +
                        "     }\n" +
                        "     function init(messageHandler) {\n" +
                        "         if (WebViewJavascriptBridge._messageHandler) {\n" +
                        "             throw new Error('WebViewJavascriptBridge.init called twice');\n" +
                        "         }\n" +
                        "         WebViewJavascriptBridge._messageHandler = messageHandler;\n" +
                        "         var receivedMessages = receiveMessageQueue;\n" +
                        "         receiveMessageQueue = null;\n" +
                        "         for (var i = 0; i < receivedMessages.length; i++) {\n" +
                        "             _dispatchMessageFromNative(receivedMessages[i]);\n" +
                        "         }\n" +
                        "     }\n" +
                        "     function send(data, responseCallback) {\n" +
                        "         _doSend({\n" +
                        "             data: data\n" +
                        "         }, responseCallback);\n" +
                        "     }\n" +
                        "     function registerHandler(handlerName, handler) {\n" +
                        "         messageHandlers[handlerName] = handler;\n" +
                        "     }\n" +
                        "     function callHandler(handlerName, data, responseCallback) {\n" +
                        "         _doSend({\n" +
                        "             handlerName: handlerName,\n" +
                        "             data: data\n" +
                        "         }, responseCallback);\n" +
                        "     }\n" +
                        "     function _doSend(message, responseCallback) {\n" +
                        "         if (responseCallback) {\n" +
                        "             var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();\n" +
                        "             responseCallbacks[callbackId] = responseCallback;\n" +
                        "             message.callbackId = callbackId;\n" +
                        "         }\n" +
                        "         sendMessageQueue.push(message);\n" +
                        "         messagingIframe.src = CUSTOM_PROTOCOL_SCHEME + '://' + QUEUE_HAS_MESSAGE;\n" +
                        "     }\n" +
                        "     function _fetchQueue() {\n" +
                        "         var messageQueueString = JSON.stringify(sendMessageQueue);\n" +
                        "         sendMessageQueue = [];\n" +
                        "         if (isIphone()) {\n" +
                        "             return messageQueueString;\n" +
                        "         } else if (isAndroid()) {\n" +
                        "             messagingIframe.src = CUSTOM_PROTOCOL_SCHEME + '://return/_fetchQueue/' + encodeURIComponent(messageQueueString);\n" +
                        "         }\n" +
                        "     }\n" +
                        "     function _dispatchMessageFromNative(messageJSON) {\n" +
                        "         setTimeout(function() {\n" +
                        "             var message = JSON.parse(messageJSON);\n" +
                        "             var responseCallback;\n" +
                        "             if (message.responseId) {\n" +
                        "                 responseCallback = responseCallbacks[message.responseId];\n" +
                        "                 if (!responseCallback) {\n" +
                        "                     return;\n" +
                        "                 }\n" +
                        "                 responseCallback(message.responseData);\n" +
                        "                 delete responseCallbacks[message.responseId];\n" +
                        "             } else {\n" +
                        "                 if (message.callbackId) {\n" +
                        "                     var callbackResponseId = message.callbackId;\n" +
                        "                     responseCallback = function(responseData) {\n" +
                        "                         _doSend({\n" +
                        "                             responseId: callbackResponseId,\n" +
                        "                             responseData: responseData\n" +
                        "                         });\n" +
                        "                     };\n" +
                        "                 }\n" +
                        "                 var handler = WebViewJavascriptBridge._messageHandler;\n" +
                        "                 if (message.handlerName) {\n" +
                        "                     handler = messageHandlers[message.handlerName];\n" +
                        "                 }\n" +
                        "                 try {\n" +
                        "                     handler(message.data, responseCallback);\n" +
                        "                 } catch (exception) {\n" +
                        "                     if (typeof console != 'undefined') {\n" +
                        "                         console.log(\"WebViewJavascriptBridge: WARNING: javascript handler threw.\", message, exception);\n" +
                        "                     }\n" +
                        "                 }\n" +
                        "             }\n" +
                        "         });\n" +
                        "     }\n" +
                        "     function _handleMessageFromNative(messageJSON) {\n" +
                        "         console.log(messageJSON);\n" +
                        "        if (receiveMessageQueue) {\n" +
                        "             receiveMessageQueue.push(messageJSON);\n" +
                        "         } else {\n" +
                        "             _dispatchMessageFromNative(messageJSON);\n" +
                        "         }\n" +
                        "     }\n" +
                        "     var WebViewJavascriptBridge = window.WebViewJavascriptBridge = {\n" +
                        "         init: init,\n" +
                        "         send: send,\n" +
                        "         registerHandler: registerHandler,\n" +
                        "         callHandler: callHandler,\n" +
                        "         _fetchQueue: _fetchQueue,\n" +
                        "         _handleMessageFromNative: _handleMessageFromNative\n" +
                        "     };\n" +
                        "     var doc = document;\n" +
                        "     _createQueueReadyIframe(doc);\n" +
                        "     var readyEvent = doc.createEvent('Events');\n" +
                        "     readyEvent.initEvent('WebViewJavascriptBridgeReady');\n" +
                        "     readyEvent.bridge = WebViewJavascriptBridge;\n" +
                        "     doc.dispatchEvent(readyEvent);\n" +
                        " })();";
            }
            return script;
        }

    }

    /**
     * Chrome client that logs console output, handles file choosers and full-screen video, and
     * shows native dialogs for alert, confirm and prompt.
     */
    private class BridgeChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the message as handled, so the WebView does not log it again
            // itself.
            Log.d("web ", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // The default progress handling runs between start and end reports to the tracking
            // SDK.
            VdsAgent.onProgressChangedStart(webView, newProgress);
            super.onProgressChanged(webView, newProgress);
            VdsAgent.onProgressChangedEnd(webView, newProgress);
        }

        /**
         * Answers any pending single-file callback with null before starting a new chooser for any
         * file type; without an Activity the new callback is answered with null at once.
         */
        public void chooseFile(ValueCallback<Uri> uploadFile, String type) {
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
            if (activity != null) {
                fileUploadCallback = uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Browserr"),
                        REQUEST_SELECT_FILE);
            } else {
                uploadFile.onReceiveValue(null);
            }
        }

        public void chooseFileWithType(ValueCallback<Uri> uploadFile, String type, String capture) {
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
            if (activity != null) {
                fileUploadCallback = uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        REQUEST_SELECT_FILE);
            } else {
                uploadFile.onReceiveValue(null);
            }
        }

        /**
         * Answers any earlier pending callback with null so none is left open, then opens a
         * chooser built from the page's file input.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
            if (fileUploadCallbackArray != null) {
                fileUploadCallbackArray.onReceiveValue(null);
                fileUploadCallbackArray = null;
            }
            if (activity != null) {
                fileUploadCallbackArray = uploadFile;
                // createIntent builds the picker intent from the page's file input parameters.
                Intent intent = fileChooserParams.createIntent();
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        REQUEST_SELECT_FILE_ARRAY);
            } else {
                uploadFile.onReceiveValue(null);
            }
            // Returns true even without an Activity, because the callback has already been
            // answered with null in that case.
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        /**
         * The requested orientation is not applied; the call goes to the two-argument version.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(final View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            //full screen
            if (activity != null) {
                // A second full-screen request while one is showing is refused by reporting the
                // new view as hidden straight away.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                if (customViewContainer == null) {
                    View content = activity.findViewById(android.R.id.content);
                    if (content instanceof ViewGroup) {
                        customViewContainer = (ViewGroup) content;
                    }
                }

                if (customViewContainer != null) {
                    customViewContainer.addView(view);
                    customViewCallback = callback;
                    customView = view;
                    // The browser becomes INVISIBLE rather than GONE, so it keeps its place in the
                    // layout while the full-screen view covers it.
                    setVisibility(View.INVISIBLE);
                }

                // Window flags are switched to full screen here and switched back in
                // onHideCustomView.
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The full-screen view is removed only when a container was found; either way the
            // window flags are restored below.
            if (customView != null) {
                if (customViewContainer != null) {
                    setVisibility(View.VISIBLE);
                    customView.setVisibility(View.GONE);
                    customViewContainer.removeView(customView);
                    customView = null;
                    customViewCallback = null;
                }
            }
            if (activity != null) {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            AlertDialog alert = new AlertDialog.Builder(webView.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing with back or outside touch cancels the result, so the
                            // page is released in that case too.
                            result.cancel();
                        }
                    })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    result.confirm();
                                }
                            }).create();
            alert.show();
            // Only the first isRightClass check that passes makes a VdsAgent report, so at most
            // one report is made for this dialog.
            boolean shown;
            if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) alert);
                shown = true;
            } else {
                shown = false;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) alert);
                shown = true;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) alert);
                shown = true;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) alert);
            }
            return true;//true表示JS在后续处理中不需要在跑其故意的流程了
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
            AlertDialog alert = new AlertDialog.Builder(webView.getContext())
                    .setMessage(message)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            VdsAgent.onClick(this, dialog, which);
                            result.cancel();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog,
                                    int which) {
                    VdsAgent.onClick(this, dialog, which);
                    result.confirm();
                }
            }).create();
            alert.show();
            boolean shown;
            if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) alert);
                shown = true;
            } else {
                shown = false;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) alert);
                shown = true;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) alert);
                shown = true;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) alert);
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {

            // The input field is pre-filled with the page's default value.
            final EditText editText = new EditText(webView.getContext());
            editText.setSingleLine();
            editText.setText(defaultValue);
            editText.setTextColor(Color.parseColor("#404040"));
            editText.setHintTextColor(Color.parseColor("#808080"));
            AlertDialog alert = new AlertDialog.Builder(webView.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setView(editText)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    result.cancel();
                                }
                            })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // The text typed in the field is what the page's prompt call
                                    // returns; cancelling returns null to the page.
                                    result.confirm(editText.getText().toString());
                                }
                            }).create();
            alert.show();
            boolean shown;
            if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) alert);
                shown = true;
            } else {
                shown = false;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) alert);
                shown = true;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) alert);
                shown = true;
            }
            if (!shown && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) alert);
            }
            return true;
        }

    }

    /**
     * For page messages, onCallBack is never null: it is either a reply to the page's callbackId
     * or a callback that does nothing.
     */
    public interface CommandListener {
        void handle(String handlerName, String data, CommandCallback onCallBack);
    }

    public interface CommandCallback {
        void onResponse(String data);
    }

    /**
     * Page events reported by the clients; each call is made only when a listener is set.
     */
    public interface PageEventListener {
        void onTitleReceived(String title);

        boolean shouldOpenUri(Uri uri);

        void onLoadingChanged(boolean isLoading);

        void onReceivedError();
    }

    /**
     * Raised once per Java callback; with the thread's CPU time in milliseconds it builds the
     * JAVA_CB_ keys.
     */
    private long callbackCounter = 0L;

    private void dispatchResponse(String content) {
        String callbackId = extractCallbackId(content);
        CommandCallback callback = responseCallbacks.get(callbackId);
        String data = extractResponseData(content);
        if (callback != null) {
            callback.onResponse(data);
            responseCallbacks.remove(callbackId);
        }
    }

    private String extractCallbackId(String content) {
        content = content.replace(RETURN_PREFIX, EMPTY);
        String[] segments = content.split(SLASH);
        if (segments.length >= 1) {
            return segments[0];
        }
        return null;
    }

    private String extractResponseData(String content) {
        // Queue replies keep their data whole, so slashes inside the JSON survive.
        if (content.startsWith(FETCH_QUEUE_PREFIX)) {
            return content.replace(FETCH_QUEUE_PREFIX, EMPTY);
        } else {
            content = content.replace(RETURN_PREFIX, EMPTY);
            String[] segments = content.split(SLASH);
            if (segments.length >= 2) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < segments.length; i++) {
                    sb.append(segments[i]);
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Before the first page finish, messages wait in startupQueue; afterwards they are dispatched
     * immediately.
     */
    private void enqueueMessage(BridgeMessage msg) {
        if (startupQueue != null) {
            startupQueue.add(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    /**
     * Escaping example: data a"b serialises as "a\"b"; the first regex turns \" into \\\", the
     * second escapes the bare quotes, and after the JavaScript string literal is parsed the page
     * gets back the JSON "a\"b". Backslashes before u, t, r or n are left alone. The lookbehinds
     * need a character before each quote, which holds because the JSON starts with "{".
     */
    private void dispatchMessage(BridgeMessage message) {
        String messageJSON = message.toJson();
        messageJSON = messageJSON.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(')", "\\\\'");
        String jsCommand = String.format(HANDLE_MESSAGE_SCRIPT, messageJSON);
        // The script is loaded only on the main thread; a message dispatched from any other thread
        // is not sent.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(jsCommand);
            boolean tracked;
            if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) this, jsCommand);
                tracked = true;
            } else {
                tracked = false;
            }
            if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                    "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                VdsAgent.loadUrl((View) this, jsCommand);
            }
        }
    }

    /**
     * Runs only on the main thread, which is where WebViewClient URL callbacks arrive; it asks the
     * page for its queue and handles the reply asynchronously.
     */
    private void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            evaluateScript(FETCH_QUEUE_SCRIPT, new CommandCallback() {
                @Override
                public void onResponse(String responseData) {
                    List<BridgeMessage> list;
                    try {
                        // A parse failure returns whatever messages were read before the error, so
                        // earlier valid entries are still handled.
                        list = parseMessages(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        BridgeMessage bm = list.get(i);
                        final String responseId = bm.responseId;
                        // A message with responseId is the page's answer to a Java callback
                        // registered by sendMessage; the entry is removed whether or not it was
                        // found.
                        if (!TextUtils.isEmpty(responseId)) {
                            CommandCallback callback = responseCallbacks.get(responseId);
                            if (callback != null) {
                                callback.onResponse(bm.responseData);
                            }
                            responseCallbacks.remove(responseId);
                        } else {
                            CommandCallback responseCallback = null;
                            final String callbackId = bm.callbackId;
                            if (!TextUtils.isEmpty(callbackId)) {
                                // When the page asked for a reply, the Java handler's answer goes
                                // back as a new message whose responseId is the page's callbackId,
                                // through enqueueMessage.
                                responseCallback = new CommandCallback() {
                                    @Override
                                    public void onResponse(String responseData) {
                                        BridgeMessage msg = new BridgeMessage();
                                        msg.responseId = callbackId;
                                        msg.responseData = responseData;
                                        enqueueMessage(msg);
                                    }
                                };
                            } else {
                                responseCallback = new CommandCallback() {
                                    @Override
                                    public void onResponse(String responseData) {
                                        // do nothing
                                    }
                                };
                            }

                            CommandListener handler;
                            String handlerName;
                            // A named message uses only the registered handler of that name; if
                            // none is registered, handler is null and the message is dropped with
                            // no reply.
                            if (!TextUtils.isEmpty(bm.handlerName)) {
                                handler = messageHandlers.get(bm.handlerName);
                                handlerName = bm.handlerName;
                            } else {
                                handler = defaultHandler;
                                handlerName = "defaultHandler";
                            }
                            if (handler != null) {
                                handler.handle(handlerName, bm.data, responseCallback);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * getString coerces non-string values, so a page sending data as an object arrives here as its
     * JSON text; "[]" gives an empty list.
     */
    private List<BridgeMessage> parseMessages(String json) {
        List<BridgeMessage> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                BridgeMessage bm = new BridgeMessage();
                bm.handlerName = object.has(HANDLER_NAME_KEY) ? object.getString(HANDLER_NAME_KEY) : null;
                bm.callbackId = object.has(CALLBACK_ID_KEY) ? object.getString(CALLBACK_ID_KEY) : null;
                bm.responseData = object.has(RESPONSE_DATA_KEY) ? object.getString(RESPONSE_DATA_KEY) : null;
                bm.responseId = object.has(RESPONSE_ID_KEY) ? object.getString(RESPONSE_ID_KEY) : null;
                bm.data = object.has(DATA_KEY) ? object.getString(DATA_KEY) : null;
                list.add(bm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the command and stores cb under a key taken from it:
     * "javascript:WebViewJavascriptBridge._fetchQueue();" loses its prefix and then the greedy
     * "(...);" part, leaving "_fetchQueue". A second call with the same key before a reply
     * replaces the earlier callback.
     */
    public WMBrowser evaluateScript(String command, final CommandCallback cb) {
        loadUrl(command);
        boolean tracked;
        if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                "(Ljava/lang/String;)V", "android/webkit/WebView")) {
            VdsAgent.loadUrl((View) this, command);
            tracked = true;
        } else {
            tracked = false;
        }
        if (!tracked && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/comment/widget/WMBrowser", "loadUrl",
                "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
            VdsAgent.loadUrl((View) this, command);
        }
        // The callback is stored after loadUrl; when called on the main thread the reply can only
        // arrive later, through shouldOverrideUrlLoading on that thread.
        responseCallbacks.put(
                command.replace("javascript:WebViewJavascriptBridge.", EMPTY)
                        .replaceAll("\\(.*\\);", EMPTY),
                cb
        );
        return this;
    }

    /**
     * A null handler is ignored; registering a name that is already present replaces its handler.
     */
    public WMBrowser registerHandler(String name, CommandListener handler) {
        if (handler != null) {
            messageHandlers.put(name, handler);
        }
        return this;
    }

    /**
     * Sends a message naming handlerName with no data and no callback, identical to callHandler.
     */
    public WMBrowser send(String handlerName) {
        return sendMessage(handlerName, null, null);
    }

    public WMBrowser callHandlerWithCallback(String handlerName, CommandCallback cb) {
        return sendMessage(handlerName, null, cb);
    }

    public WMBrowser callHandlerWithData(String handlerName, String data, CommandCallback cb) {
        return sendMessage(handlerName, data, cb);
    }

    public WMBrowser callHandler(String handlerName) {
        return sendMessage(handlerName, null, null);
    }

    /**
     * Without a handlerName, the page passes this message to the handler it gave to
     * WebViewJavascriptBridge.init.
     */
    public WMBrowser sendWithCallback(String data, CommandCallback cb) {
        return sendMessage(null, data, cb);
    }

    /**
     * Setting null makes page messages without a handlerName go unhandled.
     */
    public WMBrowser setDefaultHandler(CommandListener handler) {
        defaultHandler = handler;
        return this;
    }

    /**
     * Empty data or handlerName stays null and is therefore left out of the JSON; a callback is
     * registered only when cb is not null.
     */
    private WMBrowser sendMessage(String handlerName, String data, CommandCallback cb) {
        BridgeMessage message = new BridgeMessage();
        if (!TextUtils.isEmpty(data)) {
            message.data = data;
        }
        if (cb != null) {
            callbackCounter++;
            // Example: the third callback with a thread time of 1520 ms gets the key
            // "JAVA_CB_3_1520".
            String callbackKey = String.format(CALLBACK_ID_FORMAT, callbackCounter + UNDERSCORE + SystemClock.currentThreadTimeMillis());
            responseCallbacks.put(callbackKey, cb);
            message.callbackId = callbackKey;
        }
        if (!TextUtils.isEmpty(handlerName)) {
            message.handlerName = handlerName;
        }
        enqueueMessage(message);
        return this;
    }

}
