/*
 * Drives UITableView under Robolectric through a delegate built from a count of rows per section,
 * shown in a 300x500 window. The tests then check row numbering and decorations, the index strip,
 * and the pinned section header. setUp must run first in each test because it fills table and
 * list. The tests reach the RecyclerView, the index strip and the letter bubble as the table's
 * children 0, 1 and 2, so changing that child order breaks them.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.TextView;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {
    private final AppCompatActivity activity = TestKit.activity();
    /**
     * Gets one "index:section/row" entry per bindView call, in bind order. JUnit makes a new
     * instance for each test, so the list starts empty every time.
     */
    private final List<String> bound = new ArrayList<>();
    private UITableView table;
    private RecyclerView list;

    /** MaillistActivity's contacts: one section per letter, 50px rows, in a 300x500 window. */
    private void setUp(int... rowsPerSection) {
        table = new UITableView(activity);
        table.setDelegate(new UITableView.Delegate() {
            @Override
            public int getSectionCount() {
                return rowsPerSection.length;
            }

            @Override
            public int getRowCount(int section) {
                return rowsPerSection[section];
            }

            @Override
            public View createView(Context context, int viewType) {
                return TestKit.plainRow(context, -1, 50);
            }

            @Override
            public void bindView(int index, int section, int row, int viewType, View view) {
                bound.add(index + ":" + section + "/" + row);
            }

            @Override
            public UITableView.SectionHeader getSectionHeader(int section) {
                // The 30 is the header height that shows up in the decoration tops and the pinned
                // rect. 0xfff9f9f9 and 0xff999999 are the colours the drawing test looks for. The
                // title is the section's letter, so section 2 gives "C".
                return new UITableView.SectionHeader(30, 15, 14, 0xfff9f9f9, 0xff999999, String.valueOf((char) ('A' + section)));
            }

            @Override
            public boolean isIndexEnabled() {
                return true;
            }
        });
        TestKit.show(activity, table, 300, 500);
        list = (RecyclerView) table.getChildAt(0);
    }

    /** A section's first row leaves room for its 30dp header, other rows for a 0.5dp divider. */
    @Test
    public void rowsAreNumberedAcrossSectionsUnderHeadersOrDividers() {
        setUp(2, 3, 1);
        // Indices run across sections. Index 2 is section 1, row 0, because section 0 holds two
        // rows.
        assertEquals(asList("0:0/0", "1:0/1", "2:1/0", "3:1/1", "4:1/2", "5:2/0"), bound);
        List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tops.add(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)));
        }
        // All six rows fit in the 500px window, so all are laid out. Each section's first row
        // (indices 0, 2 and 5) gets the 30px header; the others get the divider, which comes out
        // at 1px here.
        assertEquals(asList(30, 1, 30, 1, 1, 30), tops);
    }

    @Test
    public void indexStripScrollsToTheTouchedSection() {
        setUp(10, 10, 10, 10, 10);
        View strip = table.getChildAt(1);
        // Half a slot past the second letter is the middle of the third slot, which is C.
        float letterHeight = strip.getHeight() / 27f; // A to Z and #
        TestKit.touch(strip, MotionEvent.ACTION_DOWN, 10, letterHeight * 2.5f);
        TestKit.idle(0);
        TextView bubble = (TextView) table.getChildAt(2);
        assertEquals("C", bubble.getText().toString());
        // C is section 2, and with 10 rows in each section it begins at flat index 20.
        assertEquals(20, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        TestKit.touch(strip, MotionEvent.ACTION_UP, 10, letterHeight * 2.5f);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void firstVisibleSectionHeaderStaysOnTop() {
        setUp(10, 10, 10, 10, 10);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(25, 0);
        TestKit.idle(0);
        TestKit.Recorder canvas = TestKit.draw(list);
        List<String> texts = canvas.inColour(0xff999999);
        // The pinned header is drawn after the rows, so its label is the last text drawn in the
        // header text colour.
        assertEquals("text C", texts.get(texts.size() - 1));
        // The second-to-last op is the header background, 30px tall across the full 300px width,
        // drawn at the top.
        assertEquals("rect 0,0,300,30 fff9f9f9", canvas.ops.get(canvas.ops.size() - 2));
    }
}
