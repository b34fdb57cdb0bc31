/*
 * Static entry points that open the app's screens, so callers pass only the data each screen
 * needs. Each opens its screen with an Intent or with that screen's own start method, except the
 * developer page, which is a dialog. The patient tag and remark editors are started for a result,
 * so their answer returns to the caller's onActivityResult with the request code it passed.
 */
package com.renvitec.doctor.mvvm.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.mvvm.v.developer.DialogDeveloper;
import com.renvitec.doctor.mvvm.v.start.ACLogin;
import com.renvitec.doctor.mvvm.v.wemay.patient.ACEditPatientRemark;
import com.renvitec.doctor.mvvm.v.wemay.patient.ACEditPatientTags;
import com.renvitec.doctor.third.qrcode.view.MyQrCodeActivity;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.card.VisitingCardActivity;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.NewsDetailActivity;
import com.renvitec.doctor.views.wemay.robot.WeimaiRobotActivity;

/**
 * Opens the app's screens.
 */
public final class AppNavigator {

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private AppNavigator() {
    }

    /**
     * Starts login on top of the caller; the calling activity is not finished here.
     */
    public static void toLogin(Activity activity) {
        activity.startActivity(new Intent(activity, ACLogin.class));
    }

    /**
     * A web page with a title; menus holds the toolbar menus to show (1: share), shareParams the
     * shared title, text, image URL and link.
     */
    public static void openWebPage(Context context, String title, String url, int[] menus, String[] shareParams) {
        // The title, the URL and both arrays are sent as extras under these same keys; a null
        // array is stored as null.
        Intent intent = new Intent(context, CommentWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("menus", menus);
        intent.putExtra("shareParams", shareParams);
        context.startActivity(intent);
    }

    /**
     * 我的名片, also the page of the Me row 3002, workbench entry 1004 and the patients' follow-up
     * button. The flag the callers pass is not read by the screen.
     */
    public static void openVisitingCard(Activity activity, boolean flag) {
        VisitingCardActivity.start(activity);
    }

    public static void openQrCode(Activity activity, boolean flag) {
        MyQrCodeActivity.start(activity);
    }

    /** 小脉助手 */
    public static void openWemayHelper(String message) {
        // Starts from the application context, so the caller needs no Activity.
        WeimaiRobotActivity.launch(BaseApplication.getAppContext());
    }

    public static void openScoreTaskList(Activity activity) {
        BeansActivity.start(activity);
    }

    public static void openNewsDetail(Activity activity, String newsId, String title) {
        NewsDetailActivity.start(activity, newsId, title);
    }

    public static void openDeveloperPage(Activity activity) {
        // Builds a dialog on the given activity and has it load its list, rather than starting a
        // new screen.
        new DialogDeveloper(activity).loadDevelopers();
    }

    /**
     * Started for a result, so onActivityResult receives this requestCode when the tag editor
     * closes; the patient is named by the "weimaihao" extra.
     */
    public static void startEditTag(Activity activity, String weimaihao, int requestCode) {
        Intent intent = new Intent(activity, ACEditPatientTags.class);
        intent.putExtra("weimaihao", weimaihao);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like startEditTag, but it also passes the current remark as the "remark" extra.
     */
    public static void startEditRemark(Activity activity, String weimaihao, String remark, int requestCode) {
        Intent intent = new Intent(activity, ACEditPatientRemark.class);
        intent.putExtra("weimaihao", weimaihao);
        intent.putExtra("remark", remark);
        activity.startActivityForResult(intent, requestCode);
    }
}
