/*
 * Checks density conversion under a forced 400x600dp screen at hdpi, where one dp is 1.5 pixels.
 */
package com.renvitec.ui_library.utils;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-hdpi")
public class DensityUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Density 1.5: dp values round to the nearest pixel. */
    @Test
    public void dpRoundsToNearestPixel() {
        // 1dp is 1.5px, which rounds up to 2; 70dp is exactly 105px, so no rounding is involved.
        assertEquals(2, DensityUtils.dp2px(context, 1));
        assertEquals(105, DensityUtils.dp2px(context, 70));
    }

    @Test
    public void screenSizeIsWidthThenHeightInPixels() {
        // 400dp by 600dp at 1.5 gives 600 by 900 pixels, width first.
        assertArrayEquals(new int[]{600, 900}, DensityUtils.getScreenSize(context));
    }
}
