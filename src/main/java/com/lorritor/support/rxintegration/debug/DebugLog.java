/*
 * Static helpers that write debug-level messages to the Android log; log() passes its message to
 * d() under this class's fixed tag.
 */
package com.lorritor.support.rxintegration.debug;

import android.util.Log;

/**
 * 类描述：调试日志
 */

public final class DebugLog {

    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs under the tag "DebugLog".
     */
    public static void log(String msg) {
        d(TAG, msg);
    }
}
