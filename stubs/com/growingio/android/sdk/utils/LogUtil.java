/* Stand-in for the GrowingIO analytics SDK (not served): its logger, writing to the Android log. */
package com.growingio.android.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
