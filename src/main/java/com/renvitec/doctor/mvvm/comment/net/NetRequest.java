/*
 * Every public method ends in enqueue. That step joins the current base URL with the path,
 * attaches freshly read session headers, runs the call through a lazily built Retrofit Api, and
 * parses the reply with Gson into an ApiResponse typed by the callback's declared argument. get
 * sends params as a query, request and send as a form, post and put as a JSON body, and upload as
 * multipart. Error replies are parsed like successful ones, so the server's own code reaches the
 * callback whenever the body is readable.
 */
package com.renvitec.doctor.mvvm.comment.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;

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
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Requests to the app's server, at the base URL of the chosen server environment. Each carries
 * the session ("sessionId" and "userId" headers); the answer reaches the callback on the main
 * thread, with resultCode -1 when the server could not be reached or read.
 */
public class NetRequest {
    /**
     * Media type of the JSON bodies sent by post and put.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Media type of each plain-field part in upload.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * Built on first use by api() and then shared by every request.
     */
    private static Api api;

    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers,
                               @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers,
                                @FieldMap Map<String, String> params);

        @POST
        Call<ResponseBody> postBody(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

        @PUT
        Call<ResponseBody> putBody(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @HeaderMap Map<String, String> headers,
                                  @PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);
    }

    /**
     * Delegates with an empty map, so no query parameters are sent.
     */
    public static <T> void get(String path, NetCallback<T> callback) {
        get(path, new HashMap<String, String>(), callback);
    }

    public static <T> void get(String path, Map<String, String> params, NetCallback<T> callback) {
        enqueue(path, api().get(url(path), headers(), params), callback);
    }

    /**
     * Same as get with params.
     */
    public static <T> void getWithParams(String path, Map<String, String> params, NetCallback<T> callback) {
        get(path, params, callback);
    }

    /**
     * A form POST.
     */
    public static <T> void request(String path, NetCallback<T> callback) {
        request(path, new HashMap<String, String>(), callback);
    }

    public static <T> void request(String path, Map<String, String> params, NetCallback<T> callback) {
        enqueue(path, api().post(url(path), headers(), params), callback);
    }

    /**
     * Same as request: a form POST.
     */
    public static <T> void send(String path, Map<String, String> params, NetCallback<T> callback) {
        request(path, params, callback);
    }

    /**
     * A POST with the body as JSON.
     */
    public static <T> void post(String path, Object body, NetCallback<T> callback) {
        // The body goes through Gson, so a Map or any plain object works; a null body becomes the
        // JSON literal null.
        enqueue(path, api().postBody(url(path), headers(), RequestBody.create(JSON, gson.toJson(body))), callback);
    }

    /**
     * A PUT with the body as JSON.
     */
    public static <T> void put(String path, Object body, NetCallback<T> callback) {
        enqueue(path, api().putBody(url(path), headers(), RequestBody.create(JSON, gson.toJson(body))), callback);
    }

    /**
     * A multipart POST: the params as text parts and the file as the part fileField, of the media
     * type fileType (e.g. "image/jpeg").
     */
    public static <T> void upload(String path, Map<String, String> params, String fileField, File file, String fileType,
                                  NetCallback<T> callback) {
        // Each param becomes its own text/plain part, keyed by its name. The map is a HashMap, so
        // the parts have no fixed order.
        Map<String, RequestBody> fields = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            fields.put(param.getKey(), RequestBody.create(TEXT, param.getValue()));
        }
        // The form name is fileField and the filename is the file's own, e.g. "image" and
        // photo.jpg give name="image"; filename="photo.jpg".
        MultipartBody.Part part = MultipartBody.Part.createFormData(fileField, file.getName(),
                RequestBody.create(MediaType.parse(fileType), file));
        enqueue(path, api().upload(url(path), headers(), fields, part), callback);
    }

    /**
     * Synchronized so that two first calls on different threads cannot both build the Api.
     */
    private static synchronized Api api() {
        if (api == null) {
            api = ImageLoader.getInstance().getHttpClient().createService(Api.class);
        }
        return api;
    }

    private static String url(String path) {
        String base = ConfigManager.getBaseUrl();
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base + path;
    }

    /**
     * Built anew for each request, so a changed session or user is sent from the next call on.
     */
    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionId", BaseApplication.getSessionId());
        headers.put("userId", BaseApplication.getLoginUserId());
        return headers;
    }

    private static <T> void enqueue(final String path, Call<ResponseBody> call, final NetCallback<T> callback) {
        // Resolved before the call starts. For a NetCallback<NewsInfo> this is
        // ApiResponse<NewsInfo>, so Gson reads info as NewsInfo.
        final Type type = TypeToken.getParameterized(ApiResponse.class, infoType(callback)).getType();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ApiResponse<T> result;
                try {
                    // A non-2xx reply is still read, from its error body, so a JSON error keeps
                    // the server's own code and message.
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    // An empty body makes Gson return null, and a read or parse failure also
                    // leaves null, so every such case falls into the branch below.
                    result = body == null ? null : gson.<ApiResponse<T>>fromJson(body.string(), type);
                } catch (IOException | JsonParseException e) {
                    result = null;
                }
                // The message includes the HTTP status, e.g. 502, so a failed parse can still be
                // told apart by code.
                if (result == null) {
                    result = new ApiResponse<>(-1, "服务器数据错误(" + response.code() + ")", path, null);
                }
                // Set on every answer, overriding any path the server sent.
                result.path = path;
                callback.onResult(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no reply arrives at all, e.g. no connection, a timeout or a cancel;
                // there is then no HTTP code to report.
                callback.onResult(new ApiResponse<T>(-1, "网络连接失败，请稍后重试", path, null));
            }
        });
    }

    /**
     * The type argument that the callback's class gives NetCallback.
     */
    private static Type infoType(NetCallback<?> callback) {
        // Only the direct superclass is read: an anonymous new NetCallback<Map<String, String>>()
        // gives Map<String, String>.
        Type type = callback.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        // Reached when the superclass has no type argument; info is then read as Object, which
        // Gson builds from plain maps, lists, strings, numbers and booleans.
        return Object.class;
    }
}
