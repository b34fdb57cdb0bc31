/*
 * Robolectric tests for AutoCloseInputScrollView. Each test starts from a scroll view that holds a
 * text field above a tall filler, shown full screen, with the field focused and the soft keyboard
 * requested. openKeyboard then halves the shadow display height and lays out the decor view again,
 * so the view sees the keyboard open. The tests check that this scrolls to the end, that a touch
 * closes the keyboard only after that, and that hideKeyboard closes it.
 */
package com.renvitec.doctor.wiget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.renvitec.doctor.testing.TestKit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AutoCloseInputScrollViewTest {
    private final AppCompatActivity activity = TestKit.activity();
    private AutoCloseInputScrollView scrollView;
    private LinearLayout content;
    private InputMethodManager imm;

    @Before
    public void setUp() {
        scrollView = new AutoCloseInputScrollView(activity, TestKit.xml());
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText answer = new EditText(activity);
        content.addView(answer);
        // The 2000px filler makes the content taller than the screen, so there is room to scroll
        // and the end position is greater than zero.
        content.addView(new View(activity), new LinearLayout.LayoutParams(-1, 2000));
        scrollView.addView(content);
        TestKit.show(activity, scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes before showSoftInput, so the shadow input method manager reports the
        // keyboard as visible from the start.
        answer.requestFocus();
        imm.showSoftInput(answer, 0);
    }

    /** The keyboard takes the lower half of the screen, so the visible frame shrinks and the decor view lays out again. */
    private void openKeyboard() {
        // The view's own screenHeight is taken as the full height, so half of it stands for the
        // keyboard taking the lower half.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(scrollView.screenHeight / 2);
        activity.getWindow().getDecorView().requestLayout();
        // Idling lets the new layout pass and any work posted from it run before the test checks
        // the result.
        TestKit.idle(1000);
    }

    @Test
    public void openingKeyboardScrollsToTheEnd() {
        assertEquals(0, scrollView.getScrollY());
        openKeyboard();
        scrollView.computeScroll(); // what the next frame does while the smooth scroll runs
        // The end is the content height minus the view height, which is the largest scrollY the
        // content allows.
        assertEquals(content.getHeight() - scrollView.getHeight(), scrollView.getScrollY());
    }

    /** The touch lands below the text field, on content that does not take touches. */
    @Test
    public void touchClosesKeyboardOnlyOnceOneWasDetected() {
        // y 150 lies below the text field, on the filler. Before openKeyboard the touch must leave
        // the keyboard visible.
        TestKit.touch(scrollView, MotionEvent.ACTION_DOWN, 10, 150);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        openKeyboard();
        TestKit.touch(scrollView, MotionEvent.ACTION_DOWN, 10, 150);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void hideKeyboardBeforeSubmitClosesIt() {
        openKeyboard();
        scrollView.hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
