/*
 * Runs one screen where the user records a voice clip of up to five minutes, pauses and resumes
 * it, plays it back or discards it, then types a description and uploads the clip for the group id
 * passed in the launch intent. onCreate builds the views and one AudioRecorder whose listener
 * drives the timer text and error handling, and onClick routes the four controls to that recorder.
 * The recorder, the hasRecording flag and the click timestamp are shared by the click handler, the
 * lifecycle methods and the dialogs, and every other method expects the recorder created in
 * initViews. updateState only redraws the controls for a state constant, so each caller pairs it
 * with the matching recorder call. onRecordFinished handles a send outcome: it returns RESULT_OK
 * and closes the screen, or it re-enables the send button.
 */
package com.renvitec.doctor.views.wemay.audio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.presenters.audio.AudioUploader;
import com.renvitec.doctor.utils.audio.AudioRecorder;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.io.File;

/**
 * Serves as the click listener for the record, play, reset and send controls, and as the
 * AudioRecordCallback that receives the upload outcome in onRecordFinished.
 */
public class AudioRecordActivity extends BaseActivity implements View.OnClickListener, AudioRecordCallback {

    //初始状态
    private static final int STATE_IDLE = 0;
    //暂停状态
    private static final int STATE_PAUSED = 1;
    //正在录音
    private static final int STATE_RECORDING = 2;
    //已经录音完成
    private static final int STATE_RECORDED = 3;
    //正在播放录音
    private static final int STATE_PLAYING = 4;
    //播放完成
    private static final int STATE_PLAY_DONE = 5;
    //发送loading
    private static final int STATE_SENDING = 6;
    //发送失败
    private static final int STATE_SEND_FAILED = 7;

    /**
     * Read from the "groupId" extra that start puts in the intent, and passed to the uploader with
     * every upload.
     */
    private String groupId;
    private ImageView voiceImage;
    private ImageView recordImage;
    private ImageView playImage;
    private ImageView resetImage;
    private TextView sendText;
    private TextView timeText;
    private TextView statusText;
    private TextView playText;
    private TextView resetText;
    private Toolbar toolbar;

    /**
     * One timestamp shared by all four controls, so a tap on any control within 500 ms of the last
     * accepted tap is dropped, even when it is a different control.
     */
    private long lastClickTime;
    /**
     * Built on the first send tap and reused afterwards, so the description typed earlier is still
     * there when the dialog opens again.
     */
    private AlertDialog descDialog;
    /**
     * Set on any tap of the record button and cleared by a reset or a record error; onBackPressed
     * uses it to decide whether to ask before leaving.
     */
    private boolean hasRecording;
    private AudioRecorder recorder;
    /**
     * Created on the first upload only, then reused for any retry after a failed send.
     */
    private AudioUploader uploader;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void start(Activity activity, String groupId, int requestCode) {
        // The caller's onActivityResult gets RESULT_OK only after a successful upload, through
        // onRecordFinished.
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "录制今日医声";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_record);

        // Must run after setContentView, because every findView call in initViews looks up views
        // in the layout inflated there.
        initViews();
    }

    private void initViews() {
        groupId = getIntent().getStringExtra("groupId");

        toolbar = (Toolbar) findView(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        String text = "最长可录制 5:00\n使用耳机录制效果更佳哦";
        SpannableString spannableString = new SpannableString(text);
        // Indices 6 to 10 cover the characters "5:00" in the tip text (index 5 is the space), so
        // only the time limit is drawn in red.
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF5F5C), 6, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView tipText = (TextView) findView(R.id.text_tips);
        tipText.setText(spannableString);

        timeText = (TextView) findView(R.id.text_time);
        playText = (TextView) findView(R.id.text_play);
        resetText = (TextView) findView(R.id.text_reset);
        statusText = (TextView) findView(R.id.text_status);
        sendText = (TextView) findView(R.id.text_send);
        voiceImage = (ImageView) findView(R.id.img_voice);
        recordImage = (ImageView) findView(R.id.img_record);
        playImage = (ImageView) findView(R.id.img_play);
        resetImage = (ImageView) findView(R.id.img_reset);

        sendText.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        resetImage.setOnClickListener(this);

        // Play and reset start disabled because nothing has been recorded yet, which matches what
        // updateState(STATE_IDLE) sets later.
        playImage.setEnabled(false);
        resetImage.setEnabled(false);

        // The clip name joins the user code and the current time in milliseconds. The 300 matches
        // the 5:00 limit in the tip, in the same seconds that onProgress formats.
        recorder = new AudioRecorder(this, BaseApplication.getUserCode() + "" + System.currentTimeMillis(), 300, new AudioRecorder.AudioRecorderListener() {
            @Override
            public void onProgress(int time, int autoPlayTime) {
                // Builds an m:ss string, for example time 125 gives 125 % 60 = 5, padded to "05",
                // and 125 / 60 = 2, which shows "2:05".
                int i = time % 60;
                String text = i < 10 ? "0" + i : String.valueOf(i);
                timeText.setText(time / 60 + ":" + text);

                // When the progress time reaches autoPlayTime, the screen moves to STATE_RECORDED,
                // which disables the record button so no more audio can be added.
                if (time == autoPlayTime) {
                    updateState(STATE_RECORDED);
                } else if (time == 290) {
                    timeText.setTextColor(0xFFFF5F5C);
                }
            }

            @Override
            public void onRecordError(String msg) {
                // A record error throws away the clip on screen: with the flag cleared, back no
                // longer asks for confirmation, and the timer goes back to blue and 0:00.
                hasRecording = false;
                timeText.setTextColor(0xFF18A2FF);
                timeText.setText("0:00");
                updateState(STATE_IDLE);

                showToast(RxViewInterface.ToastType.ERROR, msg);
            }

            @Override
            public void onPlayError(boolean playing, String message) {
                // A playback error leaves the controls as if playback had ended, so play and reset
                // can be tapped again.
                updateState(STATE_PLAY_DONE);

                showToast(RxViewInterface.ToastType.ERROR, message);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        //防止快速重复点击
        long now = System.currentTimeMillis();
        // Drops the tap when less than 500 ms have passed since the last accepted one, and
        // lastClickTime is left unchanged in that case.
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;

        // Reset to false on each click. At most one of the reset and send branches runs, so the
        // flag is never carried from one dialog to the other.
        boolean tracked = false;
        switch (v.getId()) {
            case R.id.img_reset:  //重录
                // Ignored while the recorder reports busy, so no reset dialog opens during
                // recording or playback.
                if (!recorder.isBusy()) {
                    AlertDialog resetDialog = new AlertDialog.Builder(this)
                            .setMessage("确定要重录吗")
                            .setNegativeButton("", null)
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // The controls go back to idle and the timer to 0:00 before
                                    // recorder.reset(true) clears the recorder.
                                    hasRecording = false;
                                    timeText.setTextColor(0xFF18A2FF);
                                    timeText.setText("0:00");
                                    updateState(STATE_IDLE);
                                    recorder.reset(true);
                                }
                            })
                            .create();
                    resetDialog.show();
                    //GrowingIO弹窗埋点
                    if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/app/Dialog")) {
                        VdsAgent.showDialog(resetDialog);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/widget/Toast")) {
                        VdsAgent.showToast((Toast) (Object) resetDialog);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/app/TimePickerDialog")) {
                        VdsAgent.showDialog((TimePickerDialog) (Object) resetDialog);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/widget/PopupMenu")) {
                        VdsAgent.showPopupMenu((PopupMenu) (Object) resetDialog);
                    }
                }
                break;
            case R.id.img_play:  //播放录音
                // A tap during playback only stops it and returns, without calling updateState
                // here and before the isBusy check below.
                if (recorder.isPlaying()) {
                    recorder.setPlaying(false, false);
                    return;
                }
                if (!recorder.isBusy()) {
                    // The controls switch to the playing layout before playback starts, which
                    // disables reset, record and send while it runs.
                    updateState(STATE_PLAYING);
                    recorder.setPlaying(true, false);
                }
                break;
            case R.id.text_send:  //发布
                if (!recorder.isBusy()) {
                    int duration = recorder.getDuration();
                    // Clips shorter than 10 seconds are refused before any dialog opens, for
                    // example a duration of 9 shows the toast and nothing else changes.
                    if (duration < 10) {
                        showToast(RxViewInterface.ToastType.DEFAULT, "发布失败，录音请不要短于10秒");
                        return;
                    }
                    // The dialog and its two button listeners are set up only once, and the
                    // confirm listener reads the same EditText each time.
                    if (descDialog == null) {
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_audio_des, null);
                        descDialog = new AlertDialog.Builder(this).setView(dialogView).create();
                        final EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
                        dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                descDialog.dismiss();
                            }
                        });
                        dialogView.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                String des = editText.getText().toString().trim();
                                // The text is trimmed first, so input made only of spaces counts
                                // as empty, shows the toast and keeps the dialog open.
                                if (TextUtils.isEmpty(des)) {
                                    showToast(RxViewInterface.ToastType.DEFAULT, "你还未输入任何内容");
                                } else {
                                    // STATE_SENDING greys out and disables the send button before
                                    // the upload starts, so another send cannot begin while one is
                                    // pending.
                                    updateState(STATE_SENDING);
                                    descDialog.dismiss();
                                    upload(recorder.getFile(), des);
                                }
                            }
                        });
                    }
                    descDialog.show();
                    //GrowingIO弹窗埋点
                    if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/app/Dialog")) {
                        VdsAgent.showDialog(descDialog);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/widget/Toast")) {
                        VdsAgent.showToast((Toast) (Object) descDialog);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/app/TimePickerDialog")) {
                        VdsAgent.showDialog((TimePickerDialog) (Object) descDialog);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/widget/PopupMenu")) {
                        VdsAgent.showPopupMenu((PopupMenu) (Object) descDialog);
                    }
                }
                break;
            case R.id.img_record:  //记录
                // Set before the checks, so it becomes true even when the recorder is busy and
                // neither branch runs.
                hasRecording = true;

                // One button toggles the recording: while recording it pauses, otherwise it starts
                // or resumes when the recorder is not busy.
                if (recorder.isRecording()) {
                    updateState(STATE_PAUSED);
                    recorder.pauseRecord();
                } else if (!recorder.isBusy()) { //开始或继续录音
                    updateState(STATE_RECORDING);
                    recorder.startRecord();
                }
                break;
        }
    }

    /**
     * The duration is read from the recorder again at upload time, not taken from the value
     * checked in onClick.
     */
    private void upload(File audio, String des) {
        if (uploader == null) {
            uploader = new AudioUploader(this);
        }
        uploader.upload(audio, groupId, recorder.getDuration(), des);
    }

    @Override
    public void onRecordFinished(boolean success) {
        // On success the recorder is cleared before the screen closes with RESULT_OK.
        if (success) {
            recorder.reset(true);
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure only the send button is restored. The clip and the description dialog
            // stay as they were, so the user can send again.
            updateState(STATE_SEND_FAILED);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen pauses any recording and stops any playback, and the controls show
        // the paused layout when the user returns.
        super.onPause();

        if (recorder.isRecording()) {
            updateState(STATE_PAUSED);
            recorder.pauseRecord();
        }

        if (recorder.isPlaying()) {
            recorder.setPlaying(false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Recording and playback are stopped first, so no audio keeps running while the exit
        // dialog is open or after finish.
        if (recorder.isRecording()) {
            updateState(STATE_PAUSED);
            recorder.pauseRecord();
        }

        if (recorder.isPlaying()) {
            recorder.setPlaying(false, false);
        }

        // Asks before leaving only if the record button was ever tapped since the last reset or
        // error. Otherwise the recorder is cleared and the screen closes at once.
        if (hasRecording) {
            AlertDialog exitDialog = new AlertDialog.Builder(this)
                    .setMessage("录音尚未发布，退出后不会保存。\n确认退出吗？")
                    .setNegativeButton("", null)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // Confirming exit clears the recorder before finish, and the result
                            // stays at its default because setResult is not called.
                            recorder.reset(true);
                            finish();
                        }
                    })
                    .create();
            exitDialog.show();
            //GrowingIO弹窗埋点
            boolean tracked = false;
            if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/app/Dialog")) {
                VdsAgent.showDialog(exitDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) exitDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) exitDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "", "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) exitDialog);
            }
        } else {
            recorder.reset(true);
            finish();
        }
    }

    /**
     * Changes only views, never the recorder. Play and reset use grey 0xFF999999 with the
     * "bukedian" icons when disabled and blue 0xFF18A2FF when enabled. STATE_SENDING and
     * STATE_SEND_FAILED change only the send button, and any other value does nothing.
     */
    private void updateState(int state) {
        if (state == STATE_IDLE) {  //初始状态
            playImage.setImageResource(R.mipmap.img_icon_luyinbofangbukedian);
            resetImage.setImageResource(R.mipmap.img_icon_chonglubukedian);
            playText.setTextColor(0xFF999999);
            resetText.setTextColor(0xFF999999);

            playImage.setEnabled(false);
            resetImage.setEnabled(false);

            recordImage.setImageResource(R.mipmap.img_icon_luyin);
            statusText.setText("点击开始录音");

            // Among the branches only idle and play-done can enable the record button again.
            // Recorded and playing disable it, and paused and recording keep whatever it had.
            recordImage.setEnabled(true);
            voiceImage.setVisibility(View.GONE);
            sendText.setVisibility(View.GONE);
        } else if (state == STATE_PAUSED) {  //暂停录制状态
            playImage.setImageResource(R.mipmap.img_icon_bofangluyin);
            resetImage.setImageResource(R.mipmap.img_icon_chonglu);
            playText.setTextColor(0xFF18A2FF);
            resetText.setTextColor(0xFF18A2FF);

            playImage.setEnabled(true);
            resetImage.setEnabled(true);

            recordImage.setImageResource(R.mipmap.img_icon_luyin);
            statusText.setText("已暂停，点击继续");

            voiceImage.setVisibility(View.GONE);
            sendText.setVisibility(View.VISIBLE);
        } else if (state == STATE_RECORDING) {  //录音过程中
            playImage.setImageResource(R.mipmap.img_icon_luyinbofangbukedian);
            resetImage.setImageResource(R.mipmap.img_icon_chonglubukedian);
            playText.setTextColor(0xFF999999);
            resetText.setTextColor(0xFF999999);

            playImage.setEnabled(false);
            resetImage.setEnabled(false);

            recordImage.setImageResource(R.mipmap.img_icon_luyinzhantin);
            statusText.setText("正在录音，点击可暂停");

            voiceImage.setVisibility(View.VISIBLE);
            sendText.setVisibility(View.GONE);
        } else if (state == STATE_RECORDED) {  //录音完成
            playImage.setImageResource(R.mipmap.img_icon_bofangluyin);
            resetImage.setImageResource(R.mipmap.img_icon_chonglu);
            playText.setTextColor(0xFF18A2FF);
            resetText.setTextColor(0xFF18A2FF);

            playImage.setEnabled(true);
            resetImage.setEnabled(true);

            recordImage.setImageResource(R.mipmap.img_icon_luyinbukedian);
            statusText.setText("");

            recordImage.setEnabled(false);
            voiceImage.setVisibility(View.GONE);
            sendText.setVisibility(View.VISIBLE);
        } else if (state == STATE_PLAYING) {  //录音播放状态
            playImage.setImageResource(R.mipmap.img_icon_bofangtingzhi);
            resetImage.setImageResource(R.mipmap.img_icon_chonglubukedian);
            playText.setText("");
            playText.setTextColor(0xFF18A2FF);
            resetText.setTextColor(0xFF999999);

            playImage.setEnabled(true);
            resetImage.setEnabled(false);

            recordImage.setImageResource(R.mipmap.img_icon_luyinbukedian);
            statusText.setTextColor(0xFF999999);

            recordImage.setEnabled(false);
            sendText.setVisibility(View.GONE);
        } else if (state == STATE_PLAY_DONE) {  //播放完录音
            playImage.setImageResource(R.mipmap.img_icon_bofangluyin);
            resetImage.setImageResource(R.mipmap.img_icon_chonglu);
            playText.setText("");
            playText.setTextColor(0xFF18A2FF);
            resetText.setTextColor(0xFF18A2FF);

            playImage.setEnabled(true);
            resetImage.setEnabled(true);

            // Once the clip has reached its maximum length, finishing playback leaves the record
            // button disabled, so nothing more can be recorded.
            if (recorder.reachedMaxDuration()) { //已到预录最大时长
                recordImage.setImageResource(R.mipmap.img_icon_luyinbukedian);
                recordImage.setEnabled(false);
            } else {
                recordImage.setImageResource(R.mipmap.img_icon_luyin);
                recordImage.setEnabled(true);
            }

            statusText.setTextColor(0xFF333333);
            sendText.setVisibility(View.VISIBLE);
        } else if (state == STATE_SENDING) {  //发送中...
            // The grey background and disabled state stay until onRecordFinished either closes the
            // screen or restores the button through STATE_SEND_FAILED.
            sendText.setBackgroundColor(0xFFCCCCCC);
            sendText.setEnabled(false);
        } else if (state == STATE_SEND_FAILED) {  //发送失败，恢复发布按钮
            sendText.setBackgroundColor(0xFF18A2FF);
            sendText.setEnabled(true);
        }
    }
}
