/*
 * Checks BottomNavigationBehavior by driving CoordinatorLayout's nested-scroll callbacks by hand.
 * setUp places a full-size list and, at the bottom, a 100px bar that carries the behavior. scroll
 * replays one drag gesture from the list and waits for the bar's animation; the tests then read
 * the bar's translationY.
 */
package com.renvitec.ui_library.widget;

import static org.junit.Assert.*;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.*;

import com.renvitec.doctor.testing.TestKit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationBehaviorTest {
    private CoordinatorLayout coordinator;
    private View list;
    private View bar;

    /** A list and a 100px bottom bar whose layout_behavior is BottomNavigationBehavior. */
    @Before
    public void setUp() {
        AppCompatActivity activity = TestKit.activity();
        coordinator = new CoordinatorLayout(activity);
        list = new View(activity);
        coordinator.addView(list, new CoordinatorLayout.LayoutParams(-1, -1));
        bar = new View(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, 100);
        params.gravity = Gravity.BOTTOM;
        params.setBehavior(new BottomNavigationBehavior(activity, TestKit.xml()));
        coordinator.addView(bar, params);
        TestKit.show(activity, coordinator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The list reports a nested pre-scroll, as a RecyclerView does while dragged. */
    private boolean scroll(int axes, int dy) {
        // The behavior decides here whether it follows this gesture. Pre-scroll and stop are still
        // dispatched when it does not, so the test shows they then leave the bar alone.
        boolean accepted = coordinator.onStartNestedScroll(list, list, axes, ViewCompat.TYPE_TOUCH);
        if (accepted) coordinator.onNestedScrollAccepted(list, list, axes, ViewCompat.TYPE_TOUCH);
        coordinator.onNestedPreScroll(list, 0, dy, new int[2], ViewCompat.TYPE_TOUCH);
        coordinator.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH);
        // Gives the bar's slide animation time to finish before its translation is read.
        TestKit.idle(300);
        return accepted;
    }

    @Test
    public void barSlidesOutOnScrollDownAndBackOnScrollUp() {
        scroll(ViewCompat.SCROLL_AXIS_VERTICAL, 20);
        // A downward scroll of 20px moves the bar by its full 100px height, out of the window.
        assertEquals(100f, bar.getTranslationY(), 0f);
        scroll(ViewCompat.SCROLL_AXIS_VERTICAL, -20);
        assertEquals(0f, bar.getTranslationY(), 0f);
    }

    @Test
    public void horizontalScrollLeavesBarInPlace() {
        // A horizontal gesture is not accepted, so the bar's translation stays at zero.
        assertFalse(scroll(ViewCompat.SCROLL_AXIS_HORIZONTAL, 20));
        assertEquals(0f, bar.getTranslationY(), 0f);
    }
}
