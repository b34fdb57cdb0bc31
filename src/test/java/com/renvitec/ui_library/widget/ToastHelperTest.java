/*
 * Checks under Robolectric that each of ToastHelper's four show methods puts the given text in a
 * short toast whose TextView has a GradientDrawable background in a colour of its own.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;
import android.widget.*;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {
    /** The screens' showToast kinds: plain, success, error and warning, told apart by colour. */
    @Test
    public void eachKindShowsTheMessageBrieflyInItsColour() {
        ToastHelper toasts = ToastHelper.getInstance(TestKit.activity());
        List<Runnable> kinds = asList(() -> toasts.show("已发送"), () -> toasts.showSuccess("已发送"),
                () -> toasts.showError("已发送"), () -> toasts.showWarning("已发送"));
        List<Integer> colours = new ArrayList<>();
        for (Runnable kind : kinds) {
            kind.run();
            // ShadowToast keeps the most recently shown toast, so running one kind per pass and
            // reading it straight after ties each toast to the kind that made it.
            Toast toast = ShadowToast.getLatestToast();
            TextView text = (TextView) toast.getView();
            assertEquals("已发送", text.getText().toString());
            assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
            // GradientDrawable.getColor returns a ColorStateList, and its default colour is the
            // plain ARGB int the final check compares.
            colours.add(((GradientDrawable) text.getBackground()).getColor().getDefaultColor());
        }
        // The colours are listed in the same order as kinds: plain, success, error, then warning.
        assertEquals(asList(0xcc333333, 0xe62eaa5c, 0xe6e64340, 0xe6f0a020), colours);
    }
}
