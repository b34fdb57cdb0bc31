package com.renvitec.doctor.mvvm.comment.config;

import android.content.pm.ApplicationInfo;

import com.lorritor.support.rxintegration.mvp.RxApplication;

/**
 * App-wide helpers: whether this is a developer (debuggable) build, and dp to pixels.
 */
public class CommentManager {

    public static boolean isDevMode() {
        return (RxApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(float dp) {
        return (int) (dp * RxApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
