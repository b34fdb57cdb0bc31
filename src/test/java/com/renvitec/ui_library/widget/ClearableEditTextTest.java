/*
 * Checks ClearableEditText's clear icon, read as the right compound drawable. Whether the icon
 * shows depends on focus and text together. Touches that land on the icon are handled by the
 * field, while other touches and focus changes still reach listeners set from outside.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.view.*;

import com.renvitec.doctor.testing.TestKit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {
    private ClearableEditText edit;

    /** EidtNameActivity's edit_name, 300px wide. */
    @Before
    public void setUp() {
        AppCompatActivity activity = TestKit.activity();
        edit = new ClearableEditText(activity, TestKit.xml());
        TestKit.show(activity, edit, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean clearIconShown() {
        return edit.getCompoundDrawables()[2] != null;
    }

    /** The icon shows only while the field is focused and not empty. */
    @Test
    public void tappingTheIconClearsTheText() {
        edit.setText("王医生");
        assertFalse(clearIconShown());
        edit.requestFocus();
        assertTrue(clearIconShown());
        // Two pixels left of the right padding edge lies inside the icon.
        float iconX = edit.getWidth() - edit.getPaddingRight() - 2;
        assertTrue(TestKit.touch(edit, MotionEvent.ACTION_DOWN, iconX, 10));
        // DOWN on the icon is consumed but clears nothing; clearing waits for UP.
        assertEquals("王医生", edit.getText().toString());
        TestKit.touch(edit, MotionEvent.ACTION_UP, iconX, 10);
        assertEquals("", edit.getText().toString());
        assertFalse(clearIconShown());
    }

    @Test
    public void outsideListenersGetTouchesOffTheIconAndFocusChanges() {
        List<String> seen = new ArrayList<>();
        // Only the x coordinate is recorded, so a touch on the icon would show up as a different
        // number if it were forwarded.
        edit.setOnTouchListener((v, e) -> seen.add("touch " + (int) e.getX()));
        edit.setOnFocusChangeListener((v, hasFocus) -> seen.add("focus " + hasFocus));
        edit.requestFocus();
        edit.setText("王医生");
        TestKit.touch(edit, MotionEvent.ACTION_DOWN, 10, 10);
        TestKit.touch(edit, MotionEvent.ACTION_DOWN, edit.getWidth() - edit.getPaddingRight() - 2, 10);
        // The icon touch was not forwarded, and since no UP followed, the text and the icon
        // remain.
        assertEquals(asList("focus true", "touch 10"), seen);
        assertTrue(clearIconShown());
    }
}
