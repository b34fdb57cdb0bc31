/*
 * Checks SuperRefreshLayout wrapped around a RecyclerView, wired as a list screen would be. setUp
 * binds a data adapter of 100px rows, records refresh and load-more calls, and shows the layout at
 * 300x500. The bound list then holds the data rows plus one footer row, whose content and spinner
 * views expose the paging state. The tests drive paging through setHasMore, setLoadError, taps,
 * scrolling and pull gestures, with real view animations and frames drawn by hand for the refresh
 * spinner.
 */
package com.renvitec.ui_library.widget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.*;
import android.view.*;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SuperRefreshLayoutTest {
    private final AppCompatActivity activity = TestKit.activity();
    private final List<String> calls = new ArrayList<>();
    private SuperRefreshLayout refresh;
    private RecyclerView list;

    /** Wired as the list screens do (e.g. MyEvaluationActivity): 100px rows in a 300x500 window. */
    private void setUp(int rows) {
        refresh = new SuperRefreshLayout(activity, TestKit.xml());
        list = new RecyclerView(activity);
        refresh.addView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // bindAdapter wraps the data adapter, so the list's item count is the data count plus the
        // footer.
        refresh.bindAdapter(list, new SuperRefreshLayout.Adapter() {
            @Override
            public int getDataCount() {
                return rows;
            }

            @Override
            public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(TestKit.plainRow(parent.getContext(), -1, 100)) { };
            }

            @Override
            public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        });
        refresh.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        TestKit.show(activity, refresh, 300, 500);
    }

    private View footer() {
        TestKit.idle(0);
        // The footer is the last adapter position; idling first lets a pending rebind from a state
        // change land.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    /** Visibility of the footer's content and of its spinner. */
    private List<Integer> footerState() {
        return asList(footer().findViewById(R.id.layout_content).getVisibility(),
                footer().findViewById(R.id.loadmore_default_footer_progressbar).getVisibility());
    }

    @Test
    public void footerFollowsPagingState() {
        setUp(3);
        // Three data rows plus the footer make four items.
        assertEquals(4, list.getAdapter().getItemCount());
        // While more pages can load and nothing is loading, the footer's content shows and its
        // spinner is hidden.
        assertEquals(asList(VISIBLE, GONE), footerState());
        refresh.setHasMore(false);
        // With no more pages, the footer's content is hidden.
        assertEquals(GONE, footerState().get(0).intValue());
        refresh.setLoadError();
        // A load error shows the content again, even after setHasMore(false).
        assertEquals(asList(VISIBLE, GONE), footerState());
    }

    @Test
    public void tappingFooterLoadsMoreOnceUnlessNoMore() {
        setUp(3);
        refresh.setLoadError();
        footer().performClick();
        // The first tap after an error starts loading; the second tap, made while loading, does
        // not call onLoadMore again.
        footer().performClick();
        // Both the content and the spinner show while loading.
        assertEquals(asList(VISIBLE, VISIBLE), footerState());
        refresh.setHasMore(false);
        // Once no more pages are expected, a tap is ignored.
        footer().performClick();
        assertEquals(singletonList("more"), calls);
    }

    @Test
    public void scrollingToTheEndLoadsMore() {
        setUp(20);
        // Twenty 100px rows make 2000px of content, so 1000px of scroll in a 500px window stops
        // short of the footer.
        list.smoothScrollBy(0, 1000);
        TestKit.idle(3000);
        assertEquals(emptyList(), calls);
        // The larger scroll reaches the end, and load-more runs once.
        list.smoothScrollBy(0, 5000);
        TestKit.idle(3000);
        assertEquals(singletonList("more"), calls);
    }

    /**
     * The spinner reports the end of its animation from View.onAnimationEnd, which only a drawn
     * frame calls; so real view animations run and frames are drawn by hand, with the frame time
     * the view root would set.
     */
    @Before
    public void realViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void shadowViewAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    private void drawFrames() {
        for (int i = 0; i < 60; i++) {
            TestKit.idle(16);
            // Sixty 16ms steps cover about a second of animation, and each frame is drawn at the
            // uptime current at that step.
            ReflectionHelpers.setField(ReflectionHelpers.getField(refresh, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            refresh.draw(new Canvas());
        }
    }

    private void pull() {
        TestKit.touch(refresh, MotionEvent.ACTION_DOWN, 150, 10);
        // Drags from y 10 to 450 in 30px steps, a 440px pull down from the top of the list.
        for (int y = 30; y <= 450; y += 30) TestKit.touch(refresh, MotionEvent.ACTION_MOVE, 150, y);
        TestKit.touch(refresh, MotionEvent.ACTION_UP, 150, 450);
        // Frames are drawn so the spinner's animation can end and report.
        drawFrames();
    }

    @Test
    public void pullDownRefreshesOnlyWhileEnabled() {
        setUp(3);
        refresh.setHasMore(false);
        refresh.setRefreshEnable(false);
        pull();
        // With refresh disabled, the pull triggers nothing.
        assertEquals(emptyList(), calls);
        refresh.setRefreshEnable(true);
        pull();
        assertEquals(singletonList("refresh"), calls);
        // The layout stays refreshing after onRefresh has run.
        assertTrue(refresh.isRefreshing());
    }

    /** AllPatientsActivity's first load. */
    @Test
    public void startRefreshingShowsSpinnerAndRefreshes() {
        setUp(0);
        refresh.startRefreshing();
        // isRefreshing is already true before any frame is drawn.
        assertTrue(refresh.isRefreshing());
        drawFrames();
        // onRefresh has arrived once the spinner's frames have been drawn.
        assertEquals(singletonList("refresh"), calls);
    }
}
