/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The chat's input bar,
 * laid out by the app's rc_fr_conversation: the voice/keyboard toggle (rc_voice_toggle), the
 * hold-to-talk button (rc_audio_input_toggle), the text box (rc_edit_text) and the send button
 * (rc_send_toggle). The real bar also opens emoji and plug-in boards; this one has none, so it is
 * never expanded and collapsing it only closes the keyboard.
 */
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.utilities.RongUtils;

public class RongExtension extends LinearLayout {

    public RongExtension(Context context) {
        super(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getInputEditText() {
        return (EditText) findViewById(RongUtils.id(getContext(), "rc_edit_text"));
    }

    public boolean isExtensionExpanded() {
        return false;
    }

    public void collapseExtension() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
