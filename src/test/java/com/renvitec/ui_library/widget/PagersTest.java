/*
 * Checks three pagers that share one setup. show gives the pager an id, keeps all three pages live
 * and fills it through HomeAdapter with the same three fragments. The tests then check the plain
 * pager's page hints, HomeViewPager jumping without animation and ignoring swipes, and
 * BannerPager's operating listener during touches.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.doctor.wiget.BannerPager;
import com.renvitec.ui_library.utils.HomeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** HomeAdapter (FGNews's pages, in a plain ViewPager), HomeViewPager and doctor.wiget.BannerPager. */
@RunWith(RobolectricTestRunner.class)
public class PagersTest {
    private final AppCompatActivity activity = TestKit.activity();
    private final List<Fragment> pages = asList(new Fragment(), new Fragment(), new Fragment());

    private <T extends ViewPager> T show(T pager) {
        // A fragment pager adds its pages into the container by id, so the pager needs an id
        // before its adapter is set.
        pager.setId(View.generateViewId());
        // A limit of 3 keeps all three fragments added, which the first test checks.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new HomeAdapter(activity.getSupportFragmentManager(), pages));
        return TestKit.show(activity, pager, 300, 400);
    }

    @Test
    public void adapterServesTheListedFragmentsAsPages() {
        ViewPager pager = show(new ViewPager(activity));
        assertEquals(3, pager.getAdapter().getCount());
        for (Fragment page : pages) assertTrue(page.isAdded());
        pager.setCurrentItem(2, false);
        // Lets the page change settle before the visible hints are read.
        TestKit.idle(0);
        assertEquals(asList(false, false, true), asList(pages.get(0).getUserVisibleHint(),
                pages.get(1).getUserVisibleHint(), pages.get(2).getUserVisibleHint()));
    }

    @Test
    public void pageChangesAtOnceEvenWhenAskedToAnimate() {
        HomeViewPager pager = show(new HomeViewPager(activity));
        pager.setCurrentItem(2, true);
        assertEquals(2, pager.getCurrentItem());
        // Page 2 of a 300px pager sits at scrollX 600, reached without waiting for any scroll.
        assertEquals(600, pager.getScrollX());
    }

    @Test
    public void swipeIsIgnored() {
        HomeViewPager pager = show(new HomeViewPager(activity));
        // The pager does not take the touch stream, so the drag from 250 to 10 moves nothing.
        assertFalse(TestKit.touch(pager, MotionEvent.ACTION_DOWN, 250, 100));
        for (int x = 230; x >= 10; x -= 20) TestKit.touch(pager, MotionEvent.ACTION_MOVE, x, 100);
        TestKit.touch(pager, MotionEvent.ACTION_UP, 10, 100);
        TestKit.idle(1000);
        assertEquals(0, pager.getScrollX());
    }

    /** A parent that takes the swipe sends CANCEL instead of UP; auto-play must resume after it too. */
    @Test
    public void bannerReportsOperatingUntilTheFingerLiftsOrTheTouchIsCancelled() {
        BannerPager banner = new BannerPager(activity, TestKit.xml());
        List<Boolean> states = new ArrayList<>();
        banner.setOnOperatingListener(states::add);
        TestKit.touch(banner, MotionEvent.ACTION_DOWN, 10, 10);
        TestKit.touch(banner, MotionEvent.ACTION_MOVE, 40, 10);
        TestKit.touch(banner, MotionEvent.ACTION_UP, 40, 10);
        // DOWN and MOVE each report operating, and UP reports the end.
        assertEquals(asList(true, true, false), states);

        states.clear();
        TestKit.touch(banner, MotionEvent.ACTION_DOWN, 10, 10);
        TestKit.touch(banner, MotionEvent.ACTION_CANCEL, 40, 10);
        // CANCEL ends operating just as UP does.
        assertEquals(asList(true, false), states);
    }
}
