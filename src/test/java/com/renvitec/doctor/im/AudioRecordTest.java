/*
 * Drives the audio recording screen for group g2001 through its record button while moving the
 * clock on with idle. Each tap on the record button starts, pauses or resumes. The elapsed-time
 * label then shows how much was counted. One test checks that a recording under ten seconds is
 * refused with a toast. It then checks that a longer one is published to the stub server with the
 * entered title, its length in seconds and the group id. The other checks what happens at the
 * five-minute limit.
 */
package com.renvitec.doctor.im;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.wemay.audio.AudioRecordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();
    private AudioRecordActivity recorder;
    private TextView time;

    @Before
    public void setUp() {
        AudioRecordActivity.start(stub.host, "g2001", 0);
        recorder = opened(stub.host, AudioRecordActivity.class);
        time = recorder.findViewById(R.id.text_time);
    }

    /** Taps the record button (start, pause or go on), then lets the given seconds pass. */
    private void recordFor(int seconds) {
        tap(R.id.img_record);
        // Seconds become milliseconds for idle; recordFor(5) passes 5000.
        idle(seconds * 1000L);
    }

    /** The screen drops a tap within 500 ms (wall clock) of the last one. */
    private void tap(int id) {
        try {
            // A real sleep is needed since the window is wall-clock time; 510 ms clears the 500 ms
            // window with a small margin.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        recorder.findViewById(id).performClick();
    }

    @Test
    public void recordPauseGoOnAndPublishAfterTenSeconds() {
        recordFor(5);
        // This tap pauses, and the extra second passes while paused, so the label still reads
        // 0:05.
        recordFor(1);
        assertEquals("0:05", time.getText().toString());
        tap(R.id.text_send);
        assertEquals("发布失败，录音请不要短于10秒", lastToast());

        // Resuming adds 7 seconds to the 5 kept, 12 in all, above the ten-second minimum; the next
        // tap pauses again.
        recordFor(7);
        recordFor(1);
        assertEquals("0:12", time.getText().toString());
        tap(R.id.text_send);
        // A long enough recording first asks for a description in a dialog; its confirm button
        // sends the publish request.
        AlertDialog describe = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) describe.findViewById(R.id.edit_text)).setText("冬季如何测血压");
        describe.findViewById(R.id.bt_confirm).performClick();

        waitFor(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        JsonObject published = stub.server.data.getAsJsonArray("imSounds").get(0).getAsJsonObject();
        assertEquals("冬季如何测血压", published.get("title").getAsString());
        // The stored length is the whole seconds shown, 12.
        assertEquals("12", published.get("timeLength").getAsString());
        assertEquals("g2001", published.get("groupId").getAsString());
    }

    @Test
    public void recordingStopsAtFiveMinutes() {
        // After 290 seconds, ten before the limit, the label has turned to the warning colour.
        recordFor(290);
        assertEquals(0xFFFF5F5C, time.getCurrentTextColor());
        // Another 20 seconds runs past the limit: the label stops at 5:00, recording is disabled
        // and playback enabled.
        idle(20000);
        assertEquals("5:00", time.getText().toString());
        assertFalse(recorder.findViewById(R.id.img_record).isEnabled());
        assertTrue(recorder.findViewById(R.id.img_play).isEnabled());
    }
}
