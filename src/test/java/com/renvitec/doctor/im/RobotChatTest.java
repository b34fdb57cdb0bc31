/*
 * Robolectric test against a signed-in stub server: it launches the assistant chat screen, checks
 * its heading text is shown, then types a question and taps send to check that the question
 * appears in the chat.
 */
package com.renvitec.doctor.im;

import android.widget.EditText;

import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.wemay.robot.WeimaiRobotActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class RobotChatTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void helperChatOpensAndTakesMessages() {
        WeimaiRobotActivity.launch(stub.host);
        WeimaiRobotActivity robot = opened(stub.host, WeimaiRobotActivity.class);
        assertNotNull(text(robot, "小脉助手"));

        ((EditText) robot.findViewById(R.id.rc_edit_text)).setText("怎么开通图文咨询？");
        // Sending is checked only by the typed text showing up on screen; no reply from the stub
        // is asserted.
        robot.findViewById(R.id.rc_send_toggle).performClick();
        assertNotNull(text(robot, "怎么开通图文咨询？"));
    }
}
