package com.renvitec.ui_library.widget;

import static org.junit.Assert.*;

import android.view.*;

import com.renvitec.doctor.testing.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The masking patterns and ID tables are blanked in the source, so only what does not depend on
 * them is checked: the raw value always comes back from getText, and the plain path shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretTextViewTest {
    private final SecretTextView view = new SecretTextView(TestKit.activity());

    /** The text that is drawn, which getText (raw value) does not give. */
    private String shown() {
        view.setLayoutParams(new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        return view.getLayout().getText().toString();
    }

    @Test
    public void plainPathShowsTheValueAsGiven() {
        view.setSecretText("13800000000", false);
        assertEquals("13800000000", shown());
        view.setSecretText(null, false);
        assertEquals("", shown());
        assertEquals("", view.getText().toString());
    }

    /** MyEvaluationActivity: setSecretText(comment.phone, true). */
    @Test
    public void getTextReturnsTheRawValueWhenSecret() {
        for (String raw : new String[]{"13800000000", "110105199001010000", "110105900101000"}) {
            view.setSecretText(raw, true);
            assertEquals(raw, view.getText().toString());
        }
    }
}
