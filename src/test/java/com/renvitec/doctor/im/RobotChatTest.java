package com.renvitec.doctor.im;

import android.app.Activity;
import android.widget.EditText;

import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.wemay.robot.WeimaiRobotActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongContext;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class RobotChatTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void helperChatOpensAndTakesMessages() {
        stub.signIn();
        // no other chat screen is open to watch the sends
        RongContext.getInstance().setOnSendMessageListener(null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WeimaiRobotActivity.launch(host);
        WeimaiRobotActivity robot = Im.opened(stub, host, WeimaiRobotActivity.class);
        assertNotNull(Im.text(robot, "小脉助手"));

        ((EditText) robot.findViewById(R.id.rc_edit_text)).setText("怎么开通图文咨询？");
        robot.findViewById(R.id.rc_send_toggle).performClick();
        assertNotNull(Im.text(robot, "怎么开通图文咨询？"));
    }
}
