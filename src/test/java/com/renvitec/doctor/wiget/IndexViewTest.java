/*
 * Robolectric tests for IndexView. Each letter is drawn in an equal vertical slot, and a touch's y
 * is mapped to the slot under it. That letter is highlighted and passed to the select listener,
 * and lifting the finger restores the normal colours.
 */
package com.renvitec.doctor.wiget;

import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class IndexViewTest {
    /** Letters are drawn (and the touch mapped) in equal slots: 50px each here. */
    @Test
    public void touchingALetterHighlightsAndReportsIt() {
        AppCompatActivity activity = TestKit.activity();
        IndexView index = TestKit.show(activity, new IndexView(activity), 40, 200);
        index.setText("ABCD");
        List<String> picked = new ArrayList<>();
        index.setOnTextSelectListener(picked::add);
        // All four letters start in the normal colour, with none highlighted.
        assertEquals(4, TestKit.draw(index).inColour(0xff9fd8ee).size());

        // Slots are 200 / 4 = 50px, so y 120 gives 120 / 50 = 2.4, which is slot 2, the letter C.
        TestKit.touch(index, MotionEvent.ACTION_DOWN, 20, 120);
        assertEquals(singletonList("text C"), TestKit.draw(index).inColour(0xff404040));
        assertEquals(singletonList("C"), picked);

        // ACTION_UP puts all four letters back in the normal colour and reports nothing more.
        TestKit.touch(index, MotionEvent.ACTION_UP, 20, 120);
        assertEquals(4, TestKit.draw(index).inColour(0xff9fd8ee).size());
        assertEquals(1, picked.size());
    }

    /** 210px for four letters: 52.5px slots, so y 157 lies at the foot of C's slot. */
    @Test
    public void touchInAnUnevenSlotPicksThatSlotsLetter() {
        AppCompatActivity activity = TestKit.activity();
        IndexView index = TestKit.show(activity, new IndexView(activity), 40, 210);
        index.setText("ABCD");
        List<String> picked = new ArrayList<>();
        index.setOnTextSelectListener(picked::add);
        TestKit.draw(index);
        // 157 / 52.5 = 2.99, so truncating gives slot 2, C. Rounding would give 3, which is D.
        TestKit.touch(index, MotionEvent.ACTION_DOWN, 20, 157);
        TestKit.draw(index);
        assertEquals(singletonList("C"), picked);
    }
}
