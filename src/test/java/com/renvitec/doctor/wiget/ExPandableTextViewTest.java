package com.renvitec.doctor.wiget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

/** Both copies: doctor.wiget (AnswerDetailActivity's question) and the unused ui_library one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExPandableTextViewTest {
    private final AppCompatActivity activity = TestKit.activity();

    private <T extends ViewGroup> T show(T view) {
        return TestKit.show(activity, view, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Line cap, arrow rotation and label after the text is set and after each of two taps. Chinese
     * text, whose lines the fallback fonts can make taller than getLineHeight(). */
    private List<String> toggleTwice(ViewGroup view, View toggle, View arrow, TextView label) {
        List<String> states = new ArrayList<>();
        for (int step = 0; step < 3; step++) {
            if (step > 0) toggle.performClick();
            TestKit.idle(500);
            states.add(((TextView) view.getChildAt(0)).getMaxLines() + "/" + (int) arrow.getRotationX()
                    + (label == null ? "" : " " + label.getText()));
        }
        return states;
    }

    @Test
    public void doctorCopyTogglesWithLabelAndArrow() {
        ExPandableTextView view = show(new ExPandableTextView(activity, TestKit.xml()));
        view.setText("一\n二\n三\n四\n五");
        ViewGroup row = (ViewGroup) view.getChildAt(1);
        assertEquals(asList("2/0 展开", Integer.MAX_VALUE + "/180 收起", "2/0 展开"),
                toggleTwice(view, row, row.getChildAt(1), (TextView) row.getChildAt(0)));
    }

    @Test
    public void doctorCopyShowsShortTextWithoutToggle() {
        ExPandableTextView view = show(new ExPandableTextView(activity, TestKit.xml()));
        view.setText("1\n2");
        assertEquals(View.GONE, view.getChildAt(1).getVisibility());
        assertEquals("1\n2", view.getText().toString());
    }

    @Test
    public void libraryCopyTogglesWithIcon() {
        com.renvitec.ui_library.widget.ExPandableTextView view =
                show(new com.renvitec.ui_library.widget.ExPandableTextView(activity, TestKit.xml()));
        view.setText("一\n二\n三\n四\n五");
        View icon = view.getChildAt(1);
        assertEquals(asList("2/0", Integer.MAX_VALUE + "/180", "2/0"), toggleTwice(view, icon, icon, null));
    }

    /** A recycled row: new text after the user expanded starts collapsed, at two lines' height. */
    @Test
    public void doctorCopyNewTextAfterExpandingStartsCollapsed() {
        ExPandableTextView view = show(new ExPandableTextView(activity, TestKit.xml()));
        view.setText("一\n二\n三\n四\n五");
        ViewGroup row = (ViewGroup) view.getChildAt(1);
        row.performClick();
        TestKit.idle(500);
        view.setText("六\n七\n八");
        TestKit.idle(0);
        TextView text = (TextView) view.getChildAt(0);
        assertEquals("2/0 展开 " + text.getLayout().getLineTop(2), text.getMaxLines() + "/"
                + (int) row.getChildAt(1).getRotationX() + " " + ((TextView) row.getChildAt(0)).getText() + " " + text.getHeight());
    }

    /** After one-line text the library copy's height is fixed at one line; long text grows it to two. */
    @Test
    public void libraryCopyLongTextAfterOneLineGetsTheCollapsedHeight() {
        com.renvitec.ui_library.widget.ExPandableTextView view =
                show(new com.renvitec.ui_library.widget.ExPandableTextView(activity, TestKit.xml()));
        view.setText("一");
        TestKit.idle(500);
        view.setText("一\n二\n三\n四\n五");
        TestKit.idle(500);
        TextView text = (TextView) view.getChildAt(0);
        assertEquals(text.getLayout().getLineTop(2), text.getHeight());
    }

    /** Both copies, text set before any layout (as in a hidden container): its pre-draw lets the
     * window draw; once laid out the text is clamped. */
    @Test
    public void textSetBeforeLayoutDoesNotStopTheWindowDrawing() {
        ExPandableTextView doctor = new ExPandableTextView(activity, TestKit.xml());
        com.renvitec.ui_library.widget.ExPandableTextView library =
                new com.renvitec.ui_library.widget.ExPandableTextView(activity, TestKit.xml());
        doctor.setText("一\n二\n三\n四\n五");
        library.setText("一\n二\n三\n四\n五");
        assertEquals(asList(false, false), asList(doctor.getChildAt(0).getViewTreeObserver().dispatchOnPreDraw(),
                library.getChildAt(0).getViewTreeObserver().dispatchOnPreDraw()));
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(doctor);
        box.addView(library);
        show(box);
        assertEquals(asList(2, 2), asList(((TextView) doctor.getChildAt(0)).getMaxLines(),
                ((TextView) library.getChildAt(0)).getMaxLines()));
    }
}
