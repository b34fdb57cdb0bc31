package com.renvitec.doctor.utils;

import android.text.TextUtils;

import com.renvitec.doctor.models.entity.ScoringDetails;

/**
 * Text helpers for showing server values.
 */
public class StringUtils {

    /**
     * null becomes "", any other text is returned as it is.
     */
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * The text, or fallback when the text is null or empty.
     */
    public static String orDefault(String text, String fallback) {
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    /**
     * The points of each score item on one line, e.g. "胎心基线2分 振幅变异1分 ..."; no details give "".
     */
    public static String formatScoring(ScoringDetails details) {
        if (details == null) {
            return "";
        }
        return "胎心基线" + details.baseline + "分 振幅变异" + details.amplitude + "分 周期变异" + details.cycle
                + "分 胎动加速" + details.acceleration + "分 减速" + details.deceleration + "分";
    }
}
