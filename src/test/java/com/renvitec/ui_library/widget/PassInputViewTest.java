/*
 * Checks PassInputView with a length of four, in digit mode (borderType 0) and letter mode
 * (borderType 1). The view helper builds the view, shows it at 400x100, focuses its inner EditText
 * and opens the soft keyboard. Input then arrives either as key presses or as committed IME text,
 * and every completed code is recorded.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.*;
import android.widget.EditText;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PassInputViewTest {
    private final AppCompatActivity activity = TestKit.activity();
    private final List<String> completed = new ArrayList<>();
    private EditText input;

    private PassInputView view(String borderType) {
        PassInputView view = new PassInputView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pswLength, "4").addAttribute(R.attr.borderType, borderType).build());
        view.setCallBack(completed::add);
        TestKit.show(activity, view, 400, 100);
        input = (EditText) view.getChildAt(0);
        input.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
        return view;
    }

    private void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void pinTakesFourDigitsThenHidesKeyboardAndReportsIt() {
        PassInputView view = view("0");
        // KEYCODE_A is dropped in digit mode, so only three digits are in and nothing completes.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3);
        assertEquals(emptyList(), completed);
        // The fourth digit completes the code; 5 is dropped because the field is already full.
        press(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
        assertEquals("1234", input.getText().toString());
        assertEquals(singletonList("1234"), completed);
        // Completion hides the soft keyboard.
        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // After clearText the same view takes a new code and reports it again.
        view.clearText();
        press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_6);
        assertEquals(asList("1234", "9876"), completed);
    }

    @Test
    public void letterCodeDropsOtherCharacters() {
        view("1");
        // Text committed through the input connection is filtered the same way as typed keys.
        InputConnection ime = input.onCreateInputConnection(new EditorInfo());
        for (char c : "ab1C-d".toCharArray()) ime.commitText(String.valueOf(c), 1);
        // The digit 1 and the dash are dropped; both upper and lower case letters stay.
        assertEquals("abCd", input.getText().toString());
        assertEquals(singletonList("abCd"), completed);
    }
}
