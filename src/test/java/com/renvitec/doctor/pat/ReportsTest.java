/*
 * Robolectric tests for the fetal-heart report screens: the overview, the paged list of pending
 * reports, the report detail with recording playback, and the header parser for the recording's
 * data file. Screens started from the rule's host are rebuilt from the captured intent through an
 * ActivityController, so tests can pause, resume, send new intents or destroy them. report returns
 * the stub server's live record for a report id, so a test can change a status before a reload or
 * check what a save wrote. setUp configures ShadowMediaPlayer before each test so that every
 * recording has a fixed duration.
 */
package com.renvitec.doctor.pat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.maternal.AllReportsActivity;
import com.renvitec.doctor.views.maternal.ReportDetailActivity;
import com.renvitec.doctor.views.maternal.ReportListActivity;
import com.renvitec.doctor.views.maternal.ReportTableActivity;
import com.renvitec.doctor.views.maternal.sdk.RecordHeader;
import com.renvitec.doctor.views.me.setting.CommentWebActivity;
import com.renvitec.doctor.views.wemay.plugin.reply.QuickReplyActivity;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Map;

import server.StubServer;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.row;
import static com.renvitec.doctor.testing.TestKit.settle;
import static com.renvitec.doctor.testing.TestKit.started;
import static com.renvitec.doctor.testing.TestKit.tap;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Before
    public void setUp() {
        // the player's device reads the sound file: here each recording plays 20 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /**
     * Same lookup as for patients: a linear scan of patReports by mid that returns the live
     * object, or throws AssertionError with the mid.
     */
    private JsonObject report(String mid) {
        for (JsonElement e : stub.server.data.getAsJsonArray("patReports")) {
            if (e.getAsJsonObject().get("mid").getAsString().equals(mid)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(mid);
    }

    /**
     * Starts the detail screen, builds it from the captured intent, and waits for the system-score
     * line with the given score. The controller is returned so the caller can drive the lifecycle
     * or send new intents.
     */
    private ActivityController<ReportDetailActivity> detail(String mid, String score) {
        ReportDetailActivity.start(stub.host, mid, "王芳");
        ActivityController<ReportDetailActivity> controller =
                Robolectric.buildActivity(ReportDetailActivity.class, started(stub.host, ReportDetailActivity.class)).setup();
        settle(controller.get());
        waitFor(() -> text(controller.get(), "系统评分：" + score + "分") != null);
        return controller;
    }

    @Test
    public void overviewShowsSummariesAndOpensListsAndReports() {
        ReportListActivity.start(stub.host);
        ReportListActivity screen = opened(stub.host, ReportListActivity.class);
        // Waits for a report row's upload time to appear before checking the summary line of that
        // report.
        waitFor(() -> text(screen, "2026-12-16 15:06") != null);
        assertNotNull(text(screen, "胎心基线1分 振幅变异1分 周期变异1分 胎动加速1分 减速1分"));
        // The pending tile opens the full list for this user with status "0".
        tap(screen, "待处理报告");
        Intent pending = started(screen, AllReportsActivity.class);
        assertEquals("13800138000", pending.getStringExtra("puid"));
        assertEquals("0", pending.getStringExtra("status"));
        // A report row opens the detail screen with that report's mid.
        row(screen, "2026-12-16 15:06").performClick();
        assertEquals("m1002", started(screen, ReportDetailActivity.class).getStringExtra("mid"));
    }

    /** The pending reports, 33 of them, with the first page of 30 and its footer shown. */
    private ActivityController<AllReportsActivity> pendingReports() {
        JsonArray reports = stub.server.data.getAsJsonArray("patReports");
        // Thirty-one copies of one fixture report are given new mids. Together with the fixture's
        // pending reports this makes the 33, so one page of 30 plus the footer gives 31 adapter
        // items.
        for (int i = 0; i < 31; i++) {
            JsonObject copy = report("m1002").deepCopy();
            copy.addProperty("mid", "m3" + i);
            copy.addProperty("uploaddate", "2026-11-" + (10 + i % 20) + " 08:" + (10 + i));
            reports.add(copy);
        }
        AllReportsActivity.start(stub.host, "13800138000", "0");
        ActivityController<AllReportsActivity> controller =
                Robolectric.buildActivity(AllReportsActivity.class, started(stub.host, AllReportsActivity.class)).setup();
        settle(controller.get());
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 31);
        // A layout pass attaches the rows, so the footer can be reached as the last child.
        layout(controller.get());
        return controller;
    }

    @Test
    public void reportListsPageAndReloadOnResume() {
        ActivityController<AllReportsActivity> controller = pendingReports();
        AllReportsActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertNotNull(text(screen, "待处理报告"));
        // The footer click loads the three remaining reports: 33 plus the footer gives 34.
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 34);

        // One report is marked handled. On resume the list reloads from the first page: 32
        // pending, of which 30 are shown, plus the footer, gives 31 again.
        report("m1001").addProperty("status", "1");
        controller.pause().resume();
        settle(screen);
        waitFor(() -> list.getAdapter().getItemCount() == 31);
        row(screen, "2026-12-16 15:05").performClick();
        assertEquals("m1002", started(screen, ReportDetailActivity.class).getStringExtra("mid"));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        AllReportsActivity screen = pendingReports().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The private routes map is read to keep the real paging handler. The replacement handler
        // puts that handler back before throwing, so only the next request fails and later ones
        // are served normally.
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(stub.server, "routes");
        StubServer.Handler pages = routes.get("/fetal_heart/reports");
        stub.server.route("/fetal_heart/reports", request -> {
            stub.server.route("/fetal_heart/reports", pages);
            throw new StubServer.ApiError(500, "网络错误");
        });
        SuperRefreshLayout.Adapter adapter = (SuperRefreshLayout.Adapter) list.getAdapter();
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> adapter.getLoadState() == 3); // the load error
        // A new layout attaches the footer in its error state. Clicking it retries, and the three
        // remaining reports arrive.
        layout(screen);
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> adapter.getItemCount() == 34);
    }

    @Test
    public void detailWithoutItsDataShowsTheRest() {
        // The detail response carries an empty detailsResult. The screen still binds one item and
        // shows the bottom bar.
        stub.server.route("/fetal_heart/report_detail", request -> {
            JsonObject detail = new JsonObject();
            detail.add("detailsResult", new JsonObject());
            return detail;
        });
        ReportDetailActivity.start(stub.host, "m1001", "王芳");
        ReportDetailActivity screen = opened(stub.host, ReportDetailActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void detailWithAnUnreadableRecordingCloses() {
        // as on a device, the player refuses calls in a state they are not meant for
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
        try {
            // The detail screen looks for the recording in the cache under fetal_heart with the
            // mid as file name. Registering an IOException for that source makes setting it on the
            // player throw.
            File wav = new File(stub.host.getCacheDir(), "fetal_heart/m1001.wav");
            ShadowMediaPlayer.addException(DataSource.toDataSource(wav.toString()), new IOException("unreadable"));
            ActivityController<ReportDetailActivity> controller = detail("m1001", "10");
            // The mask is hidden even though the recording cannot be read.
            waitFor(() -> controller.get().findViewById(R.id.view_mask).getVisibility() == View.GONE);
            // Running pause, stop and destroy takes the player through teardown under ASSERT,
            // where a call in the wrong state fails the test.
            controller.pause().stop().destroy();
        } finally {
            // Clearing the property keeps the strict player behaviour from leaking into other
            // tests.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void detailOpensTableHistoryAndPhrasesAndSavesAdvice() {
        // The history link is built from a config url, so the config values must be fetched before
        // the detail opens.
        ConfigManager.fetchValues();
        waitFor(() -> ConfigManager.getUrl("fetal_heart_history") != null);
        ActivityController<ReportDetailActivity> controller = detail("m1001", "10");
        ReportDetailActivity screen = controller.get();

        tap(screen, "评分表");
        ReportTableActivity table = opened(screen, ReportTableActivity.class);
        // The score table screen lists the rating ranges.
        assertNotNull(text(table, "100-109或161-180"));
        tap(screen, "历史报告");
        // The history page gets the patient's id as its uid parameter.
        assertTrue(started(screen, CommentWebActivity.class).getStringExtra("url").endsWith("fetal_history.html?uid=p1001"));

        tap(screen, "快捷语");
        // The quick-reply screen is started for a result. Picking a phrase sets that result, and
        // feeding it back fills the advice box.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        QuickReplyActivity phrases = Robolectric.buildActivity(QuickReplyActivity.class, asked.intent).setup().get();
        String phrase = "胎心监护结果正常，请继续按时产检。";
        row(phrases, phrase).performClick();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(phrases).getResultIntent());
        EditText tip = screen.findViewById(R.id.edit_tip);
        assertEquals(phrase, tip.getText().toString());

        // The IME send action submits the advice. Once the doctor's signature line appears, the
        // bottom bar is hidden and the stored status is "1".
        tip.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> text(screen, "李明 医生") != null);
        assertNotNull(text(screen, phrase));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals("1", report("m1001").get("status").getAsString());

        // A new intent with another mid reloads the same activity for that report and patient.
        controller.newIntent(new Intent(screen, ReportDetailActivity.class).putExtra("mid", "m1002").putExtra("name", "刘静"));
        waitFor(() -> text(screen, "系统评分：5分") != null);
        assertNotNull(text(screen, "刘静"));
    }

    @Test
    public void recordingPlaysWithItsLabelsFollowingTheTime() throws Exception {
        ReportDetailActivity screen = detail("m1001", "10").get();
        // The hidden mask means the recording is ready to play.
        waitFor(() -> screen.findViewById(R.id.view_mask).getVisibility() == View.GONE);
        TextView time = screen.findViewById(R.id.text_play_time);
        // 00:20 comes from the 20000 ms duration set in setUp.
        assertEquals("00:00/00:20", time.getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.text_taidong)).getText().toString());

        tap(screen, "播放");
        // Advancing the main looper clock by 2600 ms moves playback into second 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("00:02/00:20", time.getText().toString());
        // the labels show one of the two 500 ms samples of second 2, read from the data file
        String shown = ((TextView) screen.findViewById(R.id.text_xinlv)).getText() + "/"
                + ((TextView) screen.findViewById(R.id.text_gongsuo)).getText();
        String[] samples = new String[2];
        try (RandomAccessFile fhr = new RandomAccessFile(new File(screen.getCacheDir(), "fetal_heart/m1001.fhr"), "r")) {
            for (int k = 0; k < 2; k++) {
                // Each sample is 12 bytes after the header. Samples 4 and 5 are second 2, and
                // their bytes 6 and 7 hold the two label values: for k = 0 the seek goes to
                // HEADER_SIZE + 54, for k = 1 to HEADER_SIZE + 66.
                fhr.seek(RecordHeader.HEADER_SIZE + (4 + k) * 12 + 6);
                // read returns each byte as an unsigned value from 0 to 255, matching how the
                // labels print it.
                samples[k] = fhr.read() + "/" + fhr.read();
            }
        }
        // The shown text is the assertion message, and either sample of second 2 is accepted.
        assertTrue(shown, shown.equals(samples[0]) || shown.equals(samples[1]));
        tap(screen, "暂停");
        assertNotNull(text(screen, "播放"));

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // With the music stream at 3, the screen's volume-up key handling raises it to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void headerIsValidOnlyWithItsMagicAndAnOffsetInsideTheFile() throws Exception {
        // Only the "FHRD" magic with offset 32 in a 56-byte file passes. The wrong magic, an
        // offset of 100 or of 8, and a 20-byte file are all rejected.
        assertTrue(header("FHRD", 32, 56).isValid());
        assertFalse(header("WAVE", 32, 56).isValid());
        assertFalse(header("FHRD", 100, 56).isValid());
        assertFalse(header("FHRD", 8, 56).isValid());
        assertFalse(header("FHRD", 32, 20).isValid());
    }

    /**
     * Builds an all-zero file of the given length. The magic fills its first four bytes and the
     * offset is a single byte at index 4, so the tested offsets must fit in one signed byte. The
     * file is deleted after reading, so the header must keep what it parsed.
     */
    private RecordHeader header(String magic, int offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        System.arraycopy(magic.getBytes("US-ASCII"), 0, bytes, 0, 4);
        if (length > 4) {
            bytes[4] = (byte) offset;
        }
        File file = File.createTempFile("record", ".fhr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        RecordHeader header = new RecordHeader();
        header.read(file);
        file.delete();
        return header;
    }
}
