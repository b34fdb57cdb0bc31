/*
 * Sends one recorded audio file with its group id, length and description as a single multipart
 * upload. It shows loading on the callback view before the request. When the answer arrives it
 * hides loading, shows a success or error toast, and reports the outcome through onRecordFinished.
 */
package com.renvitec.doctor.presenters.audio;

import com.google.gson.JsonObject;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.views.wemay.audio.AudioRecordCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a recorded voice to a group's 今日医声: the sound file with its length and description,
 * as one multipart upload.
 */
public class AudioUploader {
    private final AudioRecordCallback view;

    public AudioUploader(AudioRecordCallback view) {
        this.view = view;
    }

    public void upload(File file, String groupId, int duration, String description) {
        Map<String, String> fields = new HashMap<>();
        fields.put("groupId", groupId);
        // The duration goes out as a decimal string under timeLength. Its unit is whatever the
        // caller passes.
        fields.put("timeLength", String.valueOf(duration));
        fields.put("title", description);
        view.showLoading();
        // The file travels in the "file" part with the audio/aac content type.
        NetRequest.upload("/doctor_sound/upload", fields, "file", file, "audio/aac", new NetCallback<JsonObject>() {
            @Override
            public void onResult(ApiResponse<JsonObject> response) {
                view.hideLoading();
                // Only resultCode 200 counts as published. On failure the server's message is
                // shown and onRecordFinished receives false.
                if (response.resultCode == 200) {
                    view.showToast(RxViewInterface.ToastType.SUCCESS, "发布成功");
                    view.onRecordFinished(true);
                } else {
                    view.showToast(RxViewInterface.ToastType.ERROR, response.message);
                    view.onRecordFinished(false);
                }
            }
        });
    }
}
