package com.renvitec.ui_library.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion and the screen's size.
 */
public class DensityUtils {

    /**
     * dp converted to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return {width, height} of the screen in pixels
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
