package com.renvitec.doctor.presenters.audio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.views.wemay.audio.AudioRecordCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Publishes a recorded voice to a group's 今日医声: the sound file with its length and description,
 * as one multipart upload.
 */
public class AudioUploader {
    private static final String PATH = "doctor_sound/upload";

    interface UploadApi {
        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @HeaderMap Map<String, String> headers,
                                  @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> fields);
    }

    private final AudioRecordCallback view;

    public AudioUploader(AudioRecordCallback view) {
        this.view = view;
    }

    public void upload(File file, String groupId, int duration, String description) {
        MediaType text = MediaType.parse("text/plain; charset=utf-8");
        Map<String, RequestBody> fields = new HashMap<>();
        fields.put("groupId", RequestBody.create(text, groupId));
        fields.put("timeLength", RequestBody.create(text, String.valueOf(duration)));
        fields.put("title", RequestBody.create(text, description));
        MultipartBody.Part sound = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("audio/aac"), file));
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionId", BaseApplication.getSessionId());
        headers.put("userId", BaseApplication.getLoginUserId());

        String base = ConfigManager.getBaseUrl();
        view.showLoading();
        ImageLoader.getInstance().getHttpClient().createFileService(UploadApi.class)
                .upload((base.endsWith("/") ? base : base + "/") + PATH, headers, sound, fields)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ApiResponse<JsonObject> result = null;
                        try {
                            Type type = new TypeToken<ApiResponse<JsonObject>>() {
                            }.getType();
                            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                            result = body == null ? null : new Gson().<ApiResponse<JsonObject>>fromJson(body.string(), type);
                        } catch (IOException | JsonParseException e) {
                            result = null;
                        }
                        view.hideLoading();
                        if (result != null && result.resultCode == 200) {
                            view.showToast(RxViewInterface.ToastType.SUCCESS, "发布成功");
                            view.onRecordFinished(true);
                        } else {
                            view.showToast(RxViewInterface.ToastType.ERROR, result == null ? "发布失败" : result.message);
                            view.onRecordFinished(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        view.hideLoading();
                        view.showToast(RxViewInterface.ToastType.ERROR, "网络连接失败，请稍后重试");
                        view.onRecordFinished(false);
                    }
                });
    }
}
