/*
 * Robolectric tests for the voice list tab of a group chat, run against a signed-in stub server
 * whose JSON data the tests edit and read back. Each test opens the chat through openVoices, which
 * switches the pager to its second page and waits until the list adapter holds the expected number
 * of voices. Playback runs on the fragment's own MediaPlayer, read out by reflection.
 * Robolectric's ShadowMediaPlayer is told per URL what duration, preparation delay or failure that
 * player sees, and idle advances the clock so timed steps happen.
 */
package com.renvitec.doctor.im;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.views.wemay.audio.AudioRecordActivity;
import com.renvitec.doctor.views.wemay.group.GroupChatActivity;
import com.renvitec.doctor.views.wemay.group.today_doctor.DoctorSoundAdapter;
import com.renvitec.doctor.views.wemay.group.today_doctor.TodayDoctorFragment;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.idle;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.layout;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.settle;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayDoctorTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    /** The group chat on its 今日医声 tab, with the first page shown. */
    private GroupChatActivity openVoices(int count) {
        ImHelper.startGroupChat(stub.host, "g2001", "高血压患者群");
        GroupChatActivity chat = opened(stub.host, GroupChatActivity.class);
        ((ViewPager) chat.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(chat);
        RecyclerView list = chat.findViewById(R.id.recycle_view);
        // Waits until the adapter holds exactly count voices, so callers pass the row count
        // expected on the first page: 2 with the stub's own data, 20 once a test has added more.
        waitFor(() -> ((DoctorSoundAdapter) list.getAdapter()).getDataCount() == count);
        return chat;
    }

    @Test
    public void voicesLoadPageByPage() {
        // Clones the second stub voice 20 times under new ids, giving 22 voices: the first page
        // stops at 20 and the next page brings the last 2, which is why the counts waited for are
        // 20 and then 22.
        JsonArray sounds = stub.server.data.getAsJsonArray("imSounds");
        for (int i = 0; i < 20; i++) {
            JsonObject sound = sounds.get(1).getAsJsonObject().deepCopy();
            sound.addProperty("soundId", "old" + i);
            sounds.add(sound);
        }
        GroupChatActivity chat = openVoices(20);
        assertNotNull(text(chat, "冬季血压为什么容易升高"));

        RecyclerView list = chat.findViewById(R.id.recycle_view);
        // Scrolls to position 20, one past the last of the 20 loaded rows, and lays out so that a
        // holder exists there for the footer.
        list.scrollToPosition(20);
        layout(chat);
        // the footer below the last row loads the next page
        list.findViewHolderForAdapterPosition(20).itemView.performClick();
        waitFor(() -> ((DoctorSoundAdapter) list.getAdapter()).getDataCount() == 22);
    }

    @Test
    public void aVoicePlaysAndPausesAndItsFirstPlayIsReported() {
        String url = stub.server.getBaseUrl() + "doctor_sound/file?soundId=s2";
        // Duration 95000 ms with no preparation delay, so the player can start as soon as it is
        // tapped; 95000 ms shows as 1:35 on the row.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 0));
        GroupChatActivity chat = openVoices(2);
        assertEquals("1:35", text(chat, "1:35").getText().toString());
        assertNotNull(text(chat, "2人已听"));
        TodayDoctorFragment voices = (TodayDoctorFragment) ((android.support.v4.app.FragmentActivity) chat)
                .getSupportFragmentManager().getFragments().get(1);
        // Reads the fragment's private player so the test checks the same instance the taps start
        // and stop.
        MediaPlayer player = ReflectionHelpers.getField(voices, "mediaPlayer");

        RecyclerView list = chat.findViewById(R.id.recycle_view);
        View play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view_bg_1);
        play.performClick();
        idle(0);
        assertTrue(player.isPlaying());
        // The first play raises the on-screen listener count from 2 to 3 and adds a third entry to
        // the voice's listeners array in the stub data.
        waitFor(() -> text(chat, "3人已听") != null);
        assertEquals(3, stub.server.data.getAsJsonArray("imSounds").get(0).getAsJsonObject()
                .getAsJsonArray("listeners").size());

        // Lets 600 ms of playback pass before the second tap on the same button, which must pause
        // it.
        idle(600);
        play.performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aVoiceThatFailedToLoadLoadsOnTheNextTapAndIsPreparedWithoutHoldingTheScreen() {
        DataSource source = DataSource.toDataSource(stub.server.getBaseUrl() + "doctor_sound/file?soundId=s2");
        // Makes preparing this voice URL throw, so the first tap shows the failure toast instead
        // of playing.
        ShadowMediaPlayer.addException(source, new IOException("offline"));
        GroupChatActivity chat = openVoices(2);
        MediaPlayer player = ReflectionHelpers.getField(voices(chat), "mediaPlayer");
        View play = ((RecyclerView) chat.findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.image_view_bg_1);
        play.performClick();
        assertEquals("播放失败", lastToast());

        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "exceptions")).clear();
        // This time preparation takes 3000 ms; the tap must return in less than that, so the
        // player is prepared without blocking the tap, and only after idling those 3000 ms is it
        // playing.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(95000, 3000));
        idle(1000);
        long tapped = SystemClock.uptimeMillis();
        play.performClick();
        assertTrue("the tap waited for the sound", SystemClock.uptimeMillis() - tapped < 3000);
        idle(3000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void refreshWhilePlayingStopsTheCountdown() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stub.server.getBaseUrl() + "doctor_sound/file?soundId=s2"),
                new ShadowMediaPlayer.MediaInfo(95000, 0));
        GroupChatActivity chat = openVoices(2);
        RecyclerView list = chat.findViewById(R.id.recycle_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view_bg_1).performClick();
        // After 2.5 s of playback the row's remaining time has moved off the full 1:35.
        idle(2500);
        assertNull(text(chat, "1:35"));

        SuperRefreshLayout refresh = voices(chat).getView().findViewById(R.id.refresh_layout);
        // Refreshing while a voice plays must reset the static playingIndex to -1 and stop the
        // countdown, so even after 3 more seconds the row shows the full 1:35 again.
        refresh.startRefreshing();
        settle(chat);
        waitFor(() -> !refresh.isRefreshing());
        idle(3000);
        assertEquals(-1, TodayDoctorFragment.playingIndex);
        assertNotNull(text(chat, "1:35"));
    }

    private static TodayDoctorFragment voices(GroupChatActivity chat) {
        // Casts the second fragment the chat's fragment manager holds; the cast fails if that
        // position holds another fragment type.
        return (TodayDoctorFragment) chat.getSupportFragmentManager().getFragments().get(1);
    }

    @Test
    public void recordButtonForADoctorOpensTheRecorder() {
        // Grants the microphone permission before opening the chat; the test then expects the
        // click to start the recorder directly.
        shadowOf(stub.host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GroupChatActivity chat = openVoices(2);
        View record = chat.findViewById(R.id.constraint_layout_commit_group);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        // The recorder is started with the chat's group id, g2001, the same id openVoices passed
        // to startGroupChat.
        assertEquals("g2001", opened(chat, AudioRecordActivity.class).getIntent().getStringExtra("groupId"));
    }
}
