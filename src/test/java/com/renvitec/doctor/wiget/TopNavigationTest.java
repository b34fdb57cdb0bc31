/*
 * Checks both TopNavigation toolbars. Setting the title twice must leave exactly one child
 * TextView. That view holds the latest text, centred, on one line at 20sp, while the Toolbar's own
 * title stays empty. On top of that, the doctor copy must give white text on color_18a2ff, and the
 * library copy a 4px elevation.
 */
package com.renvitec.doctor.wiget;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both copies: doctor.wiget.TopNavigation (34 screens) and the unused ui_library one. */
@RunWith(RobolectricTestRunner.class)
public class TopNavigationTest {
    private final AppCompatActivity activity = TestKit.activity();

    /** Sets two titles, as a screen does on reload, and returns the one centred title view. */
    private TextView centredTitle(Toolbar toolbar) {
        toolbar.setTitle("患者");
        toolbar.setTitle("我的患者");
        // Only one child after two setTitle calls, so the second call must reuse the centred view
        // instead of adding another.
        assertEquals(1, toolbar.getChildCount());
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals("我的患者", title.getText().toString());
        // The text goes only to the centred view; Toolbar's own title is left empty.
        assertEquals("", toolbar.getTitle().toString());
        assertEquals(Gravity.CENTER, ((Toolbar.LayoutParams) title.getLayoutParams()).gravity);
        assertEquals(1, title.getMaxLines());
        assertEquals(20f, title.getTextSize(), 0f); // 20sp at density 1
        return title;
    }

    @Test
    public void doctorCopyCentresTitleOnBrandColour() {
        TopNavigation navigation = new TopNavigation(activity, TestKit.xml());
        // 0xffffffff is opaque white.
        assertEquals(0xffffffff, centredTitle(navigation).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, com.renvitec.doctor.R.color.color_18a2ff),
                ((ColorDrawable) navigation.getBackground()).getColor());
    }

    @Test
    public void libraryCopyCentresTitleWithElevation() {
        com.renvitec.ui_library.widget.TopNavigation navigation =
                new com.renvitec.ui_library.widget.TopNavigation(activity, TestKit.xml());
        centredTitle(navigation);
        // 4f is in pixels; with no density qualifier this test runs at density 1.
        assertEquals(4f, navigation.getElevation(), 0f);
    }
}
