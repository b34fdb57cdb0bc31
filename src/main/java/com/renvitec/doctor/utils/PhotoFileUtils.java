package com.renvitec.doctor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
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
 * Photo files: taking one with the camera, cropping one, and sending one to the server.
 */
public class PhotoFileUtils {
    /**
     * The file the last crop writes to.
     */
    private static File cropFile;

    interface UploadApi {
        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @HeaderMap Map<String, String> headers,
                                  @PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);
    }

    /**
     * Opens the camera to take a photo into a new file, which is returned; the camera's answer
     * comes back to the activity under requestCode.
     */
    public static File startCamera(Activity activity, int requestCode) {
        File file = newImageFile(activity, "IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /**
     * Lets the user cut the image to the aspect aspectX:aspectY; the answer comes back under
     * requestCode and {@link #getCropPath} gives the cut image.
     */
    public static void cropImage(Activity activity, File source, int aspectX, int aspectY, int requestCode) {
        cropFile = newImageFile(activity, "CROP_");
        Uri output = uriFor(activity, cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriFor(activity, source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The path of the image the last crop wrote, or null when it wrote none.
     */
    public static String getCropPath(Intent data) {
        if (cropFile == null || cropFile.length() == 0) {
            return null;
        }
        return cropFile.getPath();
    }

    /**
     * Sends the photo (part "file") with the fields as a multipart POST to the server's path; the
     * answer reaches the callback on the main thread, with resultCode -1 when the server could not
     * be reached or read.
     */
    public static <T> void upload(final String path, Map<String, String> fields, File photo, final NetCallback<T> callback) {
        Map<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            parts.put(field.getKey(), RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), field.getValue()));
        }
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", photo.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), photo));
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionId", BaseApplication.getSessionId());
        headers.put("userId", BaseApplication.getLoginUserId());
        String base = ConfigManager.getBaseUrl();
        String url = base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path;
        Type infoType = Object.class;
        if (callback.getClass().getGenericSuperclass() instanceof ParameterizedType) {
            infoType = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        final Type type = TypeToken.getParameterized(ApiResponse.class, infoType).getType();
        ImageLoader.getInstance().getHttpClient().createService(UploadApi.class)
                .upload(url, headers, parts, file).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ApiResponse<T> result;
                try {
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    result = body == null ? null : new Gson().<ApiResponse<T>>fromJson(body.string(), type);
                } catch (IOException | JsonParseException e) {
                    result = null;
                }
                if (result == null) {
                    result = new ApiResponse<>(-1, "服务器数据错误(" + response.code() + ")", path, null);
                }
                result.path = path;
                callback.onResult(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(new ApiResponse<T>(-1, "网络连接失败，请稍后重试", path, null));
            }
        });
    }

    private static File newImageFile(Context context, String prefix) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), prefix + System.currentTimeMillis() + ".jpg");
    }

    private static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
