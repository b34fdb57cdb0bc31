package com.renvitec.doctor.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a voice into one AAC (ADTS) file that can be paused and continued: each stretch of
 * recording is appended to the file, so it can be played back in between. The length counts the
 * whole seconds recorded; at maxSeconds the recording stops by itself.
 */
public class AudioRecorder {

    public interface AudioRecorderListener {
        /**
         * Once a second while recording: the seconds recorded so far, and the length at which the
         * recording stops by itself.
         */
        void onProgress(int time, int autoPlayTime);

        /**
         * The recording could not be made; what was recorded is dropped.
         */
        void onRecordError(String msg);

        /**
         * Playback has ended: stopped, played to the end (message null) or failed (message says why).
         */
        void onPlayError(boolean playing, String message);
    }

    private final File file;
    private final int maxSeconds;
    private final AudioRecorderListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private FileOutputStream output;
    private MediaPlayer mediaPlayer;
    private int duration;
    private boolean recording;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            duration++;
            if (duration >= maxSeconds) {
                stopRecorder();
            } else {
                handler.postDelayed(this, 1000);
            }
            listener.onProgress(duration, maxSeconds);
        }
    };

    public AudioRecorder(Context context, String fileName, int maxSeconds, AudioRecorderListener listener) {
        this.file = new File(context.getCacheDir(), fileName + ".aac");
        this.maxSeconds = maxSeconds;
        this.listener = listener;
    }

    /**
     * Starts recording, or continues after a pause.
     */
    public void startRecord() {
        try {
            output = new FileOutputStream(file, true);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(output.getFD());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            reset(true);
            listener.onRecordError("录音失败，请检查录音权限");
            return;
        }
        recording = true;
        handler.postDelayed(tick, 1000);
    }

    public void pauseRecord() {
        handler.removeCallbacks(tick);
        stopRecorder();
    }

    private void stopRecorder() {
        recording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was written: the stretch is simply empty
        }
        mediaRecorder.release();
        mediaRecorder = null;
        try {
            output.close();
        } catch (IOException e) {
            // the recorder has written and closed its part already
        }
    }

    /**
     * Plays the recording from the start, or stops playing; silent: no onPlayError when it ends.
     */
    public void setPlaying(boolean play, final boolean silent) {
        if (play) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
            } catch (IOException | RuntimeException e) {
                releasePlayer();
                if (!silent) {
                    listener.onPlayError(false, "播放失败");
                }
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                    if (!silent) {
                        listener.onPlayError(false, null);
                    }
                }
            });
            mediaPlayer.start();
            playing = true;
        } else if (playing) {
            releasePlayer();
            if (!silent) {
                listener.onPlayError(false, null);
            }
        }
    }

    private void releasePlayer() {
        playing = false;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isBusy() {
        return recording || playing;
    }

    /**
     * Seconds recorded.
     */
    public int getDuration() {
        return duration;
    }

    public File getFile() {
        return file;
    }

    public boolean reachedMaxDuration() {
        return duration >= maxSeconds;
    }

    /**
     * Stops recording and playing and starts over at 0 s; deleteFile also drops what was recorded.
     */
    public void reset(boolean deleteFile) {
        handler.removeCallbacks(tick);
        if (recording) {
            stopRecorder();
        }
        if (playing) {
            releasePlayer();
        }
        duration = 0;
        if (deleteFile) {
            file.delete();
        }
    }
}
