/*
 * Stand-in for the GrowingIO analytics agent (com.growingio.android.sdk), which no
 * package registry serves. It tracks nothing: the app's own code already does the
 * work (shows the dialog, loads the page, ...) before it reports to the agent.
 */
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {

    /** Whether the class named first (slash form) is, or extends, the one named last. */
    public static boolean isRightClass(String className, String method, String descriptor, String targetClass) {
        try {
            Class<?> target = Class.forName(targetClass.replace('/', '.'));
            return target.isAssignableFrom(Class.forName(className.replace('/', '.')));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onFocusChange(Object listener, View view, boolean hasFocus) {
    }

    public static void onCheckedChanged(Object listener, CompoundButton button, boolean checked) {
    }

    public static void onMenuItemClick(Object listener, MenuItem item) {
    }

    public static void handleClickResult(Boolean result) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
    }

    public static void onProgressChangedStart(View webView, int progress) {
    }

    public static void onProgressChangedEnd(View webView, int progress) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showPopupMenu(PopupMenu menu) {
    }
}
