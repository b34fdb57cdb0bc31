/*
 * Plays a recorded fetal-heart audio file next to a binary record file of samples, showing heart
 * rate, contraction, a movement count, the elapsed and total time, and a trace view. It also ties
 * a seek bar to the music-stream volume in both directions. loadRecord prepares a MediaPlayer on
 * the audio file, parses the record file into one sample per 500 ms of audio, and gives both to
 * the trace view; the play button then toggles playback. While playing, two runnables on one
 * shared Handler update the display from the player position and animate the heart image at the
 * shown rate. The host must forward onResume, onPause and release, and release unregisters the
 * volume receiver that the constructor registered.
 */
package com.renvitec.doctor.views.maternal.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.views.maternal.sdk.TimeFormatter.RecordSample;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FetalHeartView extends LinearLayout {
    private int maxVolume;
    private SeekBar voiceSeekBar;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private RecordTocoEcgView ecgView;
    private TextView playButton;
    /**
     * Total-time label, set by loadRecord and shown after the slash in timeText.
     */
    private String totalTime = "00:00";
    /**
     * One sample per 500 ms of audio, so a playback position in ms maps to index position / 500.
     */
    private RecordSample[] records;
    /**
     * Heart rate of the last sample shown, even when it is out of range; it sets the heartbeat
     * ticker's period.
     */
    private int heartRate;
    private boolean beatOn = false;
    private Handler handler = new Handler();
    /**
     * Set by parseRecords to the number of samples with moveFlag set.
     */
    private int moveCount;
    private ImageView heartImage;
    private TextView heartRateText;
    private TextView contractionText;
    private TextView timeText;

    /**
     * True between onResume and onPause; volume broadcasts that arrive while it is false are
     * stored in pendingProgress instead of moving the seek bar.
     */
    private boolean active;
    private int pendingProgress = -1;
    private BroadcastReceiver volumeReceiver;

    public FetalHeartView(Context context) {
        this(context, null);
    }

    public FetalHeartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FetalHeartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to this view puts the layout's children under it, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.view_fetal_heart, this, true);

        heartRateText = findViewById(R.id.text_xinlv);
        contractionText = findViewById(R.id.text_gongsuo);
        heartImage = findViewById(R.id.img_heart);
        ecgView = findViewById(R.id.record_self_erv);
        timeText = findViewById(R.id.text_play_time);

        // Sets maxVolume and audioManager, which the key handler and the receiver rely on.
        initVolume();
    }


    private void initVolume() {
        voiceSeekBar = findViewById(R.id.seek_voice);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int progress;
        // At full volume the bar is set exactly to its max, so rounding in volumeToProgress cannot
        // leave it just short of the end.
        if (currentVolume == maxVolume) {
            progress = voiceSeekBar.getMax();
        } else {
            progress = volumeToProgress(currentVolume, maxVolume, voiceSeekBar.getMax());
        }
        voiceSeekBar.setProgress(progress);

        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the system volume. The receiver's setProgress
                // calls arrive with fromUser false, so they do not feed back into setStreamVolume.
                if (fromUser)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progressToVolume(progress, seekBar.getMax(), maxVolume),
                            0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
            }
        });


        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        // Registered on the context here, so release must unregister it.
        getContext().registerReceiver(volumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    int progress;
                    if (currentVolume == maxVolume) {
                        progress = voiceSeekBar.getMax();
                    } else {
                        progress = volumeToProgress(currentVolume, maxVolume, voiceSeekBar.getMax());
                    }

                    if (active) {
                        //如果不是暂停,改变 SeekBar
                        voiceSeekBar.setProgress(progress);
                    } else {
                        // 如果是暂停那么记录下
                        pendingProgress = progress;
                    }
                }
            }
        }, filter);
    }


    /**
     * Scales progress by maxVolume / max and rounds. For example, with max 100 and maxVolume 15,
     * progress 50 gives 50 / 6.667 = 7.5, which rounds to 8.
     */
    private int progressToVolume(int progress, int max, int maxVolume) {
        return Math.round(progress / ((float) max / maxVolume));
    }

    /**
     * The inverse scaling; here max is the volume maximum. With volume 8, max 15 and maxProgress
     * 100: 8 / 0.15 = 53.3, which rounds to 53.
     */
    private int volumeToProgress(int volume, int max, int maxProgress) {
        return Math.round(volume / ((float) max / maxProgress));
    }

    /**
     * Volume keys step the music stream by one, clamped to 0..maxVolume, and consume the event;
     * flag 0 shows no system volume UI. Any other key returns false, so the event goes on to other
     * handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentVolume;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // Fetches the service again if audioManager is unset.
                if (audioManager == null)
                    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
            return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (audioManager == null)
                    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                if (currentVolume < 0) {
                    currentVolume = 0;
                }

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Applies any seek-bar position recorded by the receiver while the view was paused.
     */
    public void onResume() {
        active = true;

        // pendingProgress is -1 when nothing is pending and is reset to -1 after use, so any value
        // recorded while paused, 0 included, is applied once.
        if (pendingProgress >= 0) {
            voiceSeekBar.setProgress(pendingProgress);
            pendingProgress = -1;
        }
    }

    public void onPause() {
        this.active = false;
        // Pausing through togglePlay also stops both tickers and resets the button label.
        if (mediaPlayer != null && records != null && mediaPlayer.isPlaying()) {
            togglePlay();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // The later removeCallbacksAndMessages(null) clears everything posted to the handler, so
        // both tickers stop even if they were re-posted.
        handler.removeCallbacks(heartbeatTicker);
        handler.removeCallbacks(progressTicker);
        handler.removeCallbacksAndMessages(null);

        if (volumeReceiver != null) {
            getContext().unregisterReceiver(volumeReceiver);
        }
    }

    /**
     * Unlike onPause, this needs only a player and does not check records.
     */
    public void stopIfPlaying() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            togglePlay();
        }
    }

    /**
     * Sets up playback for an audio file and its record file. The audio duration decides how many
     * samples parseRecords keeps.
     */
    public void loadRecord(final File wavFile, final File fhrFile) {

        // A later call, for another report, lets the earlier player go, so the player and its
        // listeners are set up again for the new files.
        if (this.mediaPlayer != null) {
            handler.removeCallbacks(heartbeatTicker);
            handler.removeCallbacks(progressTicker);
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // Always true at this point, because the block above sets the field to null.
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // At the end of playback, the display shows the last sample with the full
                    // total time as the elapsed time.
                    playButton.setText("播放");
                    handler.removeCallbacks(heartbeatTicker);
                    handler.removeCallbacks(progressTicker);
                    try {

                        showRecordAt(records.length - 1, totalTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    // Refreshes the display for the new position, whether or not the tickers are
                    // running.
                    showPosition(mediaPlayer.getCurrentPosition());

                }
            });
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Resets the player and prepares the same audio file again, so that play can
                    // start over. Returning true marks the error as handled, so MediaPlayer does
                    // not then call the completion listener.
                    try {
                        Log.e(">>>", "mediaplayer---error---what: " + what + ">>> extra: " + extra);

                        handler.removeCallbacks(heartbeatTicker);
                        handler.removeCallbacks(progressTicker);
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(wavFile.toString());
                        mediaPlayer.prepare();
                        playButton.setText("播放");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
            try {
                this.mediaPlayer.setDataSource(wavFile.toString());
                this.mediaPlayer.prepare();
                long length = this.mediaPlayer.getDuration();
                Log.e(">>>", "length: " + length);
                records = parseRecords(length, fhrFile);
                RecordHeader recordHeader = new RecordHeader();
                recordHeader.read(fhrFile);
                int samplePoint = 0;
                if (recordHeader.isValid()) {
                    // With a valid header, the count is the bytes after the header divided by 24.
                    // For example, a file of HEADER_SIZE + 14400 bytes gives 600.
                    samplePoint = (int) ((fhrFile.length() - RecordHeader.HEADER_SIZE) / 24);
                }

                if (samplePoint != 0) {
                    totalTime = TimeFormatter.format(samplePoint);
                } else {
                    // Records are 500 ms apart, so half the record count is the value in seconds,
                    // the unit that showPosition passes (current / 1000). For example, 1200
                    // records give 600.
                    totalTime = TimeFormatter.format(records.length / 2);
                }
                timeText.setText(String.format("00:00/%s", totalTime));
                TextView textMove = findViewById(R.id.text_taidong);

                textMove.setText(String.valueOf(moveCount));
                ecgView.setSamples(records);
                // The trace view gets the player so it can follow playback alongside setTime.
                ecgView.setMediaPlayer(this.mediaPlayer);
                this.playButton = findViewById(R.id.text_play);
                this.playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);

                        if (mediaPlayer != null && records != null) {
                            togglePlay();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A player that could not be prepared is let go, so pause, release and a later
                // load do not act on it.
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }
    }

    /**
     * current is in ms. For example, 12345 ms shows record 24 (12345 / 500) with a time formatted
     * from 12 (12345 / 1000).
     */
    private void showPosition(int current) {
        ecgView.setTime(current);

        String time = TimeFormatter.format(current / 1000);

        showRecordAt(current / 500, time);
    }

    private void showRecordAt(int idx, String time) {

        timeText.setText(time + "/" + totalTime);

        // The time text is updated even when the index is out of range; the values shown stay
        // unchanged.
        if (idx >= records.length || idx < 0) {
            return;
        }

        RecordSample r = records[idx];

        // Rates outside 50..210 show as "---", but the raw value is still stored in heartRate
        // below.
        if (r.heartRate < 50 || r.heartRate > 210) {
            heartRateText.setText("---");
        } else {
            heartRateText.setText(String.valueOf(r.heartRate));
        }

        this.heartRate = r.heartRate;

        contractionText.setText(String.valueOf(r.contraction));
    }


    /**
     * Re-posts itself every 500 ms, matching the sample spacing, until togglePlay, completion,
     * error or release removes it.
     */
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            showPosition(mediaPlayer.getCurrentPosition());

            handler.postDelayed(progressTicker, 500);
        }
    };

    Runnable heartbeatTicker = new Runnable() {
        @Override
        public void run() {
            heartImage.setImageResource(beatOn ? R.mipmap.heart_beat_2 : R.mipmap.heart_beat_1);

            beatOn = !beatOn;
            // Two image swaps make one beat, so each swap waits 30000 / heartRate ms. For example,
            // 120 gives 250 ms per swap and 500 ms per beat, which is 120 per minute. A heart rate
            // of 0 falls back to 250 ms.
            handler.postDelayed(heartbeatTicker, heartRate != 0 ? (30 * 1000 / heartRate) : 250);
        }
    };

    /**
     * Needs a non-null mediaPlayer and playButton; callers check the player first. Starting posts
     * both tickers after 100 ms, and pausing removes them.
     */
    private void togglePlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            handler.removeCallbacks(heartbeatTicker);
            handler.removeCallbacks(progressTicker);
            playButton.setText("播放");
        } else {
            mediaPlayer.start();

            handler.postDelayed(progressTicker, 100);
            handler.postDelayed(heartbeatTicker, 100);
            playButton.setText("暂停");
        }
    }

    /**
     * Returns exactly duration / 500 samples, each non-null. The record file's 6-byte groups are
     * read in pairs, and each pair yields one sample; slots left over after the file ends are
     * padded.
     */
    private RecordSample[] parseRecords(long duration, File fhrFile) {
        // For example, 300000 ms of audio gives 600 slots.
        int estRecords = (int) (duration / 500);
        RecordSample[] ret = new RecordSample[estRecords];

        // 500 ms per record, 少了补0
        int idx = 0;
        moveCount = 0;
        try {
            RecordHeader header = new RecordHeader();
            header.read(fhrFile);

            FileInputStream inputStream = new FileInputStream(fhrFile);
            if (header.isValid()) {
                // Without a valid header, parsing starts at byte 0.
                inputStream.skip(header.dataOffset);
            }
            // Holds 170 six-byte groups per read. Each read is walked only in whole 6-byte groups.
            byte[] buff = new byte[170 * 6];
            int bytesRead = inputStream.read(buff);

            int lastFlags1 = 0;
            int lastFlags2 = 0;
            // odd starts true and flips before it is used, so groups alternate even, odd, even,
            // and so on. Each even group supplies flag bytes that are OR-ed into the next odd
            // group's sample, so 1200 groups give 600 samples.
            boolean odd = true;

            reading:
            while (bytesRead > 0) {
                for (int rawIdx = 0; rawIdx <= (bytesRead - 6); rawIdx += 6) {
                    odd = !odd;

                    //使用非 odd 可以获取完整的 4 byte 标记
                    if (!odd) {
                        lastFlags1 = buff[rawIdx + 3] & 0xFF;
                        lastFlags2 = buff[rawIdx + 4] & 0xFF;
                    }

                    if (odd) {
                        // Stops once every slot is filled, even if the file has more data.
                        if (idx >= estRecords) {
                            // 丢掉了一部分采样结果，因为录音长度对不上
                            break reading;
                        }

                        ret[idx] = new RecordSample();
                        ret[idx].heartRate = buff[rawIdx] & 0xFF;
                        ret[idx].contraction = buff[rawIdx + 1] & 0xFF;
                        ret[idx].motion = buff[rawIdx + 2] & 0xFF;

                        // 低字节
                        ret[idx].flags1 = (buff[rawIdx + 3] & 0xFF) | lastFlags1;
                        // 高字节
                        ret[idx].flags2 = (buff[rawIdx + 4] & 0xFF) | lastFlags2;

                        // 标记 fetal heart beat
                        if ((ret[idx].flags1 & 0x08) != 0) {
                            // Bit 0x08 of the merged flags1 sets beatFlag, and bit 0x04 below sets
                            // moveFlag.
                            ret[idx].beatFlag = 1;
                        } else {
                            ret[idx].beatFlag = 0;
                        }

                        if ((ret[idx].flags1 & 0x04) != 0) {
                            ret[idx].moveFlag = 1;
                        } else {
                            ret[idx].moveFlag = 0;
                        }

                        // moveCount counts the samples that mark a fetal movement.
                        if (ret[idx].moveFlag == 1) {
                            moveCount++;
                        }

                        ++idx;
                    }
                }

                bytesRead = inputStream.read(buff);
            }

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 填充后续，出现问题时也填充以保证后续程序没有问题
            for (; idx < estRecords; ++idx) {
                ret[idx] = new RecordSample(0, 0);
            }
        }

        return ret;
    }
}
