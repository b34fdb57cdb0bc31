package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.TextView;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackDelegateTest {
    private AppCompatActivity activity;
    private ViewGroup originalContent;
    private TextView page;

    /**
     * A page with its own toolbar (NoActionBar theme). Under an action bar theme the wrapper is
     * never measured: ActionBarOverlayLayout measures only the content view it found first.
     */
    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        page = new TextView(activity);
        activity.setContentView(page);
        originalContent = activity.findViewById(android.R.id.content);
        SwipeBackDelegate.setSwipeBackEnabled(activity, true);
        TestKit.idle(0);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void contentIsWrappedOnceWithAnOpaquePage() {
        ViewGroup wrapper = content();
        assertNotSame(originalContent, wrapper);
        assertSame(wrapper, page.getParent());
        assertEquals(0xfff4f4f4, ((ColorDrawable) page.getBackground()).getColor());
        SwipeBackDelegate.setSwipeBackEnabled(activity, true);
        assertSame(wrapper, content());
    }

    private void drag(float fromX, float toX) {
        View wrapper = content();
        TestKit.touch(wrapper, MotionEvent.ACTION_DOWN, fromX, 100);
        for (int i = 1; i <= 5; i++) {
            TestKit.touch(wrapper, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100);
        }
        TestKit.touch(wrapper, MotionEvent.ACTION_UP, toX, 100);
    }

    /**
     * The left twelfth of a 320px screen is 26px. (The page does not then follow the finger on
     * this API level: Activity.getActivityOptions, found by reflection, no longer exists.)
     */
    @Test
    public void onlyADragFromTheLeftEdgeIsTakenFromThePage() {
        List<Integer> pageSees = new ArrayList<>();
        page.setOnTouchListener((v, event) -> pageSees.add(event.getActionMasked()));
        drag(160, 300);
        assertEquals(MotionEvent.ACTION_UP, pageSees.get(pageSees.size() - 1).intValue());
        pageSees.clear();
        drag(10, 300);
        assertEquals(asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), pageSees);
    }
}
