/*
 * Checks ItemDivider as a RecyclerView decoration. The list helper builds a three-row list with a
 * given layout manager and divider. Each test then reads the offsets the divider reserves and the
 * drawing recorded in two colours: grey for the divider lines and white for the inset strips.
 */
package com.renvitec.ui_library.utils;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.*;
import android.view.*;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDividerTest {
    private final AppCompatActivity activity = TestKit.activity();

    /** Three 50x50 items in a 300x400 list. */
    private RecyclerView list(RecyclerView.LayoutManager layoutManager, ItemDivider divider) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(divider);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(TestKit.plainRow(parent.getContext(), 50, 50)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The returned list has been laid out at 300x400, so getChildAt can reach all three rows
        // in the tests.
        return TestKit.show(activity, list, 300, 400);
    }

    /** As AllPatientsActivity: a vertical list with a left inset. */
    @Test
    public void verticalListGetsLineUnderEachItemButTheLast() {
        RecyclerView list = list(new LinearLayoutManager(activity), new ItemDivider().setInsets(10, 0, 0, 0));
        // Even the last row gets a one-pixel bottom offset; only the drawing leaves it out.
        for (int i = 0; i < 3; i++) assertEquals(1, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(i)));
        // Rows sit at y 0-50, 51-101 and 102-152 because each one-pixel offset pushes the next row
        // down. So the lines fall at y 50-51 and 101-102, and none is drawn after the third row.
        TestKit.Recorder canvas = TestKit.draw(list);
        // From the inset to half a line past the right edge; the inset strips are painted white.
        assertEquals(asList("rect 9,50,51,51", "rect 9,101,51,102"), canvas.inColour(0xfff0f0f0));
        assertEquals(asList("rect -1,50,9,51", "rect 51,50,51,51", "rect -1,101,9,102", "rect 51,101,51,102"),
                canvas.inColour(0xffffffff));
    }

    @Test
    public void nonLinearLayoutGetsNoDivider() {
        // A staggered grid is not a LinearLayoutManager, so the divider reserves nothing and draws
        // nothing, even with two spans.
        RecyclerView list = list(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), new ItemDivider());
        assertEquals(0, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(0)));
        assertEquals(emptyList(), TestKit.draw(list).inColour(0xfff0f0f0));
    }
}
