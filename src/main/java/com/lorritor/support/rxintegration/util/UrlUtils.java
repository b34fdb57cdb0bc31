package com.lorritor.support.rxintegration.util;

import android.text.TextUtils;

/**
 * 类描述：URL 工具类
 */

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Trims the URL. A null, empty or blank URL gives null, which Picasso takes as "no image" and
     * shows the placeholder, while an empty path would make it throw.
     */
    public static String format(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return null;
        }
        return url.trim();
    }
}
