/*
 * Checks BottomTabLayout built from a menu resource given as an attribute. setUp inflates the bar
 * at 300px wide and records every index passed to the select listener. The tests then read the
 * tabs as TextViews, click and select tabs, and record the badge drawing on the first tab.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.TextView;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BottomTabLayoutTest {
    private BottomTabLayout tabs;
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = TestKit.activity();
        tabs = new BottomTabLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bottomTabMenu, "@menu/bottom_tabs").build());
        tabs.setOnTabSelectListener(selected::add);
        TestKit.show(activity, tabs, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Three menu items: two with icon and title, one with a title only. */
    @Test
    public void menuItemsBecomeEvenTabsOfWhichOneIsSelected() {
        TextView second = (TextView) tabs.getChildAt(1);
        assertEquals("消息", second.getText().toString());
        assertNotNull(second.getCompoundDrawables()[1]);
        // The top drawable, at index 1, is the icon; the third item has none.
        assertNull(((TextView) tabs.getChildAt(2)).getCompoundDrawables()[1]);
        // Three tabs share 300px evenly, 100px each.
        assertEquals(asList(100, 50), asList(second.getWidth(), tabs.getHeight()));

        second.performClick();
        // Clicking a tab that is already selected is not reported again.
        second.performClick();
        tabs.selectTab(2);
        // Index 7 is past the three tabs and is ignored, so only 1 and 2 reach the listener.
        tabs.selectTab(7);
        assertEquals(asList(1, 2), selected);
        assertEquals(asList(false, false, true), asList(
                tabs.getChildAt(0).isSelected(), second.isSelected(), tabs.getChildAt(2).isSelected()));
    }

    /** Made in code, with no attributes and so no menu: an empty bar. */
    @Test
    public void barMadeInCodeWithoutAMenuHasNoTabs() {
        assertEquals(0, new BottomTabLayout(tabs.getContext()).getChildCount());
    }

    /** The red badge shapes and white badge text drawn on the first tab. */
    private List<String> badge(int count) {
        tabs.setBadgeCount(count, 0);
        TestKit.Recorder canvas = TestKit.draw(tabs.getChildAt(0));
        // Red operations are the badge shape and white ones are its text.
        List<String> ops = canvas.inColour(0xfff25555);
        ops.addAll(canvas.inColour(0xffffffff));
        return ops;
    }

    @Test
    public void badgeIsDotForNegativeHiddenForZeroAndCappedPill() {
        // A negative count draws a plain dot, zero draws nothing, and 120 draws a pill whose text
        // is capped at 99+.
        assertEquals(singletonList("circle"), badge(-1));
        assertEquals(emptyList(), badge(0));
        assertEquals(asList("roundRect", "text 99+"), badge(120));
    }
}
