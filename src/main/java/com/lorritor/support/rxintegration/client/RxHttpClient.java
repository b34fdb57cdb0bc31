/*
 * Wraps Retrofit, OkHttp and Picasso behind one object that owns two OkHttp clients: one for
 * ordinary API calls, and one for file and image downloads that is forced to HTTP/1.1 and gets an
 * extra network interceptor. The nested Builder collects Retrofit, Picasso and OkHttp settings,
 * sending each OkHttp setting to the client or clients named by the most recent setClient call.
 * Its build() hands everything to the private constructor, which builds both clients, derives two
 * Retrofit instances from one shared Retrofit.Builder, and gives Picasso a downloader backed by
 * the file client. After construction the instance only delegates: Retrofit lookups go to the HTTP
 * Retrofit, image calls go to Picasso, and OkHttp queries go to whichever client the Client
 * argument names.
 */
package com.lorritor.support.rxintegration.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lorritor.support.rxintegration.util.UrlUtils;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.StatsSnapshot;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 类描述：封装 Retrofit 和 Picasso，实现 HTTP 和文件下载客户端分离
 */

public class RxHttpClient {

    /**
     * Chooses which OkHttp client a setting or query targets. ALL is meaningful only to the
     * Builder setters, which then apply the setting to both clients. Every getter, newCall and
     * newWebSocket throws IllegalArgumentException for ALL, because each of them returns a single
     * value or object.
     */
    public enum Client { ALL, HTTP, FILE }

    /**
     * Backs httpRetrofit and getCallFactory, and is built from its builder exactly as configured,
     * with nothing added.
     */
    private OkHttpClient httpClient;
    /**
     * Backs fileRetrofit and Picasso's downloader. Unlike httpClient, it always uses HTTP/1.1
     * only, and its network-interceptor chain ends with a RequestInterceptor.
     */
    private OkHttpClient fileClient;
    /**
     * Every network image loaded by load, display and prefetch is downloaded through fileClient by
     * way of OkHttpDownloader.
     */
    private Picasso picasso;
    /**
     * Both Retrofit instances come from the same Retrofit.Builder, so they share base URL,
     * converters, call adapters and callback executor and differ only in their call factory.
     */
    private Retrofit httpRetrofit;
    private Retrofit fileRetrofit;

    /**
     * Reads the Builder's live builder objects and changes two of them (the shared
     * Retrofit.Builder and fileClientBuilder), so the order of the statements below matters.
     */
    private RxHttpClient(Builder builder) {
        httpClient = builder.httpClientBuilder.build();
        // protocols replaces any list given through setProtocols for FILE or ALL, so
        // getProtocols(FILE) always returns [HTTP_1_1]. The RequestInterceptor is appended after
        // any network interceptors added with target FILE or ALL, so it is the one closest to the
        // network.
        fileClient = builder.fileClientBuilder
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .addNetworkInterceptor(new RequestInterceptor())
                .build();

        // callFactory overwrites the factory held by the shared Retrofit.Builder, so httpRetrofit
        // must be built before the next statement swaps in fileClient; build() captures the
        // builder's state at that moment. Retrofit's build() throws IllegalStateException when no
        // base URL was set, so Builder.setBaseUrl must be called first.
        httpRetrofit = builder.retrofitBuilder.callFactory(httpClient).build();
        fileRetrofit = builder.retrofitBuilder.callFactory(fileClient).build();

        // Routing Picasso through fileClient means image downloads share fileClient's connection
        // pool, cache, cookie jar and interceptors with calls from createFileService services.
        picasso = builder.picassoBuilder
                .downloader(new OkHttpDownloader(fileClient))
                .build();
    }

    ///
    /// 以下是 Retrofit 相关的 API，仅用来创建请求对象
    ///
    public <T> T createService(Class<T> service) {
        // Service methods created here execute on httpClient. Use createFileService when a call
        // should run on fileClient's HTTP/1.1 setup with its RequestInterceptor.
        return httpRetrofit.create(service);
    }

    /**
     * Parses the interface with the same converters and call adapters as createService, but each
     * call it makes executes on fileClient.
     */
    public <T> T createFileService(Class<T> service) {
        return fileRetrofit.create(service);
    }

    public Call.Factory getCallFactory() {
        // Always yields httpClient, because the constructor made it httpRetrofit's call factory.
        // The file client is reachable only through newCall(Client.FILE, ...) or
        // createFileService.
        return httpRetrofit.callFactory();
    }

    public HttpUrl getBaseUrl() {
        // Returns the base URL that both Retrofit instances share.
        return httpRetrofit.baseUrl();
    }

    public List<CallAdapter.Factory> getCallAdapterFactories() {
        // Taken from httpRetrofit; fileRetrofit holds the same user-added factories because it was
        // built from the same builder.
        return httpRetrofit.callAdapterFactories();
    }

    public CallAdapter<?, ?> getCallAdapter(Type returnType, Annotation[] annotations) {
        // Asks the call adapter factories in list order and returns the first adapter that accepts
        // returnType; Retrofit throws IllegalArgumentException if none does.
        return httpRetrofit.callAdapter(returnType, annotations);
    }

    public CallAdapter<?, ?> getCallAdapter(
            CallAdapter.Factory skipPast, Type returnType, Annotation[] annotations) {
        // Begins the search just after skipPast in the factory list, so a delegating adapter
        // factory can obtain the next adapter in line rather than itself.
        return httpRetrofit.nextCallAdapter(skipPast, returnType, annotations);
    }

    public List<Converter.Factory> getConverterFactories() {
        return httpRetrofit.converterFactories();
    }

    public <T> Converter<T, RequestBody> getRequestBodyConverter(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations) {
        // Tries the converter factories in the order they were added, and the first one that can
        // turn type into a RequestBody wins; Retrofit throws IllegalArgumentException when none
        // can.
        return httpRetrofit.requestBodyConverter(type, parameterAnnotations, methodAnnotations);
    }

    public <T> Converter<T, RequestBody> getRequestBodyConverter(
            Converter.Factory skipPast, Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) {
        // Same search, but starting after skipPast, which lets a wrapping converter delegate to
        // the next factory.
        return httpRetrofit
                .nextRequestBodyConverter(skipPast, type, parameterAnnotations, methodAnnotations);
    }

    public <T> Converter<ResponseBody, T> getResponseBodyConverter(
            Type type, Annotation[] annotations) {
        // Finds a converter from ResponseBody to type in factory order, and throws
        // IllegalArgumentException if no factory handles the type.
        return httpRetrofit.responseBodyConverter(type, annotations);
    }

    public <T> Converter<ResponseBody, T> getResponseBodyConverter(
            Converter.Factory skipPast, Type type, Annotation[] annotations) {
        // Skips every factory up to and including skipPast before searching.
        return httpRetrofit.nextResponseBodyConverter(skipPast, type, annotations);
    }

    public <T> Converter<T, String> getStringConverter(Type type, Annotation[] annotations) {
        // Unlike the body converters, Retrofit falls back to a toString()-based converter when no
        // factory offers a String converter.
        return httpRetrofit.stringConverter(type, annotations);
    }

    public Executor getCallbackExecutor() {
        // Returns the executor that enqueued-call callbacks run on: the one given to
        // setCallbackExecutor, or otherwise the one Retrofit chose when httpRetrofit was built.
        return httpRetrofit.callbackExecutor();
    }

    ///
    /// 以下是 Picasso 相关 API，仅用来请求文件
    ///
    public void cancelRequest(ImageView target) {
        // Cancels the pending load whose target is this view; Picasso keeps at most one request
        // per ImageView.
        picasso.cancelRequest(target);
    }

    public void cancelRequest(Target target) {
        picasso.cancelRequest(target);
    }

    public void cancelRequest(RemoteViews remoteViews, int viewId) {
        // A RemoteViews target is identified by the pair of the RemoteViews object and the view id
        // inside it.
        picasso.cancelRequest(remoteViews, viewId);
    }

    public void cancelTag(Object tag) {
        // Cancels every request whose RequestCreator.tag equals this object.
        picasso.cancelTag(tag);
    }

    public void pauseTag(Object tag) {
        // Paused requests stay queued and resume when resumeTag is called with an equal tag;
        // pauseOnScroll drives this pair from scroll state.
        picasso.pauseTag(tag);
    }

    public void resumeTag(Object tag) {
        picasso.resumeTag(tag);
    }

    public RequestCreator load(Uri uri) {
        // Only builds a request; nothing is fetched until into() or fetch() is called on the
        // returned creator.
        return picasso.load(uri);
    }

    public RequestCreator load(String path) {
        // Picasso treats a null path as a request with no image, so only the placeholder is shown,
        // and it throws IllegalArgumentException for an empty or blank path.
        return picasso.load(path);
    }

    public RequestCreator load(File file) {
        return picasso.load(file);
    }

    public RequestCreator load(int resourceId) {
        // Picasso throws IllegalArgumentException for resource id 0; the int display overloads
        // avoid passing 0 for their placeholders.
        return picasso.load(resourceId);
    }

    public void invalidate(Uri uri) {
        // Removes this image's entries from Picasso's memory cache only; any copy in fileClient's
        // HTTP cache stays where it is.
        picasso.invalidate(uri);
    }

    public void invalidate(String path) {
        picasso.invalidate(path);
    }

    public void invalidate(File file) {
        picasso.invalidate(file);
    }

    @Deprecated
    public boolean isDebugging() {
        return picasso.isDebugging();
    }

    @Deprecated
    public void setDebugging(boolean debugging) {
        picasso.setDebugging(debugging);
    }

    public void setIndicatorsEnabled(boolean enabled) {
        // When enabled, Picasso draws a small colored corner marker on each image showing whether
        // it came from memory, disk or network.
        picasso.setIndicatorsEnabled(enabled);
    }

    public boolean areIndicatorsEnabled() {
        return picasso.areIndicatorsEnabled();
    }

    public void setLoggingEnabled(boolean enabled) {
        picasso.setLoggingEnabled(enabled);
    }

    public boolean isLoggingEnabled() {
        return picasso.isLoggingEnabled();
    }

    public StatsSnapshot getSnapshot() {
        // Captures cache hit and miss counts and decode statistics at the moment of the call;
        // later loads do not change the returned snapshot.
        return picasso.getSnapshot();
    }

    public void shutdown() {
        // Stops only Picasso; after this it accepts no further requests, while both OkHttp clients
        // and every Retrofit service keep working.
        picasso.shutdown();
    }

    ///
    /// 以下是 OkHttpClient 对象相关的 API
    ///
    public int getConnectTimeoutMillis(Client target) {
        // All the getters below follow this pattern: HTTP and FILE read from their client, and ALL
        // throws because only one value can be returned. A null target throws NullPointerException
        // from the switch itself. For example, after setClient(FILE).setConnectTimeout(5,
        // SECONDS), this returns 5000 for FILE and OkHttp's default of 10000 for HTTP.
        switch (target) {
            case HTTP:
                return httpClient.connectTimeoutMillis();
            case FILE:
                return fileClient.connectTimeoutMillis();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的连接超时信息!");
        }
    }

    public int getReadTimeoutMillis(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.readTimeoutMillis();
            case FILE:
                return fileClient.readTimeoutMillis();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的读取超时信息!");
        }
    }

    public int getWriteTimeoutMillis(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.writeTimeoutMillis();
            case FILE:
                return fileClient.writeTimeoutMillis();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的写入超时信息!");
        }
    }

    public int getPingIntervalMillis(Client target) {
        // A value of 0 means OkHttp sends no pings, which is its default.
        switch (target) {
            case HTTP:
                return httpClient.pingIntervalMillis();
            case FILE:
                return fileClient.pingIntervalMillis();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 ping 间隔信息!");
        }
    }

    public Proxy getProxy(Client target) {
        // Returns null unless setProxy was used for this client, in which case the ProxySelector
        // decides per connection.
        switch (target) {
            case HTTP:
                return httpClient.proxy();
            case FILE:
                return fileClient.proxy();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Proxy 对象!");
        }
    }

    public ProxySelector getProxySelector(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.proxySelector();
            case FILE:
                return fileClient.proxySelector();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 ProxySelector 对象!");
        }
    }

    public CookieJar getCookieJar(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.cookieJar();
            case FILE:
                return fileClient.cookieJar();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 CookieJar 对象!");
        }
    }

    public Cache getCache(Client target) {
        // Returns null unless setCache reached this client; when ALL was used, both targets return
        // the same Cache object.
        switch (target) {
            case HTTP:
                return httpClient.cache();
            case FILE:
                return fileClient.cache();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Cache 对象!");
        }
    }

    public Dns getDns(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.dns();
            case FILE:
                return fileClient.dns();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Dns 对象!");
        }
    }

    public SocketFactory getSocketFactory(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.socketFactory();
            case FILE:
                return fileClient.socketFactory();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 SocketFactory 对象!");
        }
    }

    public SSLSocketFactory getSslSocketFactory(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.sslSocketFactory();
            case FILE:
                return fileClient.sslSocketFactory();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 SSLSocketFactory 对象!");
        }
    }

    public HostnameVerifier getHostnameVerifier(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.hostnameVerifier();
            case FILE:
                return fileClient.hostnameVerifier();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 HostnameVerifier 对象!");
        }
    }

    public CertificatePinner getCertificatePinner(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.certificatePinner();
            case FILE:
                return fileClient.certificatePinner();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 CertificatePinner 对象!");
        }
    }

    public Authenticator getAuthenticator(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.authenticator();
            case FILE:
                return fileClient.authenticator();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Authenticator 对象!");
        }
    }

    public Authenticator getProxyAuthenticator(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.proxyAuthenticator();
            case FILE:
                return fileClient.proxyAuthenticator();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Authenticator 对象!");
        }
    }

    public ConnectionPool getConnectionPool(Client target) {
        // When ALL was active during setConnectionPool, both targets return the same pool, so the
        // two clients reuse each other's idle connections.
        switch (target) {
            case HTTP:
                return httpClient.connectionPool();
            case FILE:
                return fileClient.connectionPool();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 ConnectionPool 对象!");
        }
    }

    public boolean isFollowSslRedirects(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.followSslRedirects();
            case FILE:
                return fileClient.followSslRedirects();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 followSslRedirects 信息!");
        }
    }

    public boolean isFollowRedirects(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.followRedirects();
            case FILE:
                return fileClient.followRedirects();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 followRedirects 信息!");
        }
    }

    public boolean isRetryOnConnectionFailure(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.retryOnConnectionFailure();
            case FILE:
                return fileClient.retryOnConnectionFailure();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 retryOnConnectionFailure 信息!");
        }
    }

    public Dispatcher getDispatcher(Client target) {
        // A Dispatcher shared through ALL applies its concurrency limits to the combined calls of
        // both clients.
        switch (target) {
            case HTTP:
                return httpClient.dispatcher();
            case FILE:
                return fileClient.dispatcher();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Dispatcher 对象!");
        }
    }

    public List<Protocol> getProtocols(Client target) {
        // For FILE the result is always the single-entry list [HTTP_1_1] that the constructor
        // forces.
        switch (target) {
            case HTTP:
                return httpClient.protocols();
            case FILE:
                return fileClient.protocols();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 protocols 信息!");
        }
    }

    public List<ConnectionSpec> getConnectionSpecs(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.connectionSpecs();
            case FILE:
                return fileClient.connectionSpecs();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 connectionSpecs 信息!");
        }
    }

    public List<Interceptor> getInterceptors(Client target) {
        switch (target) {
            case HTTP:
                return httpClient.interceptors();
            case FILE:
                return fileClient.interceptors();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 interceptors 信息!");
        }
    }

    public List<Interceptor> getNetworkInterceptors(Client target) {
        // For FILE the last element is the RequestInterceptor the constructor appends, placed
        // after anything added through the Builder.
        switch (target) {
            case HTTP:
                return httpClient.networkInterceptors();
            case FILE:
                return fileClient.networkInterceptors();
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 networkInterceptors 信息!");
        }
    }

    public Call newCall(Client target, Request request) {
        // Creates a raw OkHttp call that bypasses Retrofit: no base URL, converters or call
        // adapters are applied to the request.
        switch (target) {
            case HTTP:
                return httpClient.newCall(request);
            case FILE:
                return fileClient.newCall(request);
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 Call 对象!");
        }
    }

    public WebSocket newWebSocket(Client target, Request request, WebSocketListener listener) {
        // Opens the web socket right away using the chosen client's settings; events arrive on the
        // listener.
        switch (target) {
            case HTTP:
                return httpClient.newWebSocket(request, listener);
            case FILE:
                return fileClient.newWebSocket(request, listener);
            default:
                throw new IllegalArgumentException("一次只能返回特定的一种客户端的 WebSocket 对象!");
        }
    }

    ///
    /// 专门用于显示文件的 API
    ///
    public void display(String url, ImageView target) {
        // The cast makes null the varargs array itself, so the call resolves to the
        // Transformation... overload with no transformations instead of to an array holding one
        // null element.
        display(url, target, (Transformation[]) null);
    }

    public void display(String url, ImageView target, Transformation... transformations) {
        // Two bare nulls can only fit the Drawable overload, since int parameters cannot take
        // null, so this means no placeholder and no error image.
        display(url, target, null, null, transformations);
    }

    public void display(
            String url, ImageView target, Drawable placeholderDrawable,
            Drawable errorDrawable, Transformation... transformations) {
        // Memory caching stays on unless a caller uses the overload with the cache flag.
        display(url, target, placeholderDrawable, errorDrawable, true, transformations);
    }

    public void display(
            String url, ImageView target, Drawable placeholderDrawable,
            Drawable errorDrawable, boolean cache, Transformation... transformations) {
        // The url is formatted through UrlUtils.format before Picasso sees it. fit() waits for the
        // ImageView to be measured and then resizes to its bounds, and centerCrop fills those
        // bounds, cropping whatever overflows. Every image is decoded as ARGB_8888 whatever the
        // Picasso default config is.
        RequestCreator requestCreator = load(UrlUtils.format(url)).config(Bitmap.Config.ARGB_8888)
                .fit().centerCrop();
        // A null placeholder is skipped rather than passed on, so the view shows nothing while
        // loading.
        if (placeholderDrawable != null) {
            requestCreator = requestCreator.placeholder(placeholderDrawable);
        }

        // Without an error drawable, a failed load leaves the view showing whatever the
        // placeholder step put there.
        if (errorDrawable != null) {
            requestCreator = requestCreator.error(errorDrawable);
        }

        // transform image
        if (transformations != null && transformations.length > 0) {
            // Transformations run in array order, each one getting the previous one's output; for
            // example {crop, blur} blurs the already cropped bitmap. Picasso throws
            // IllegalArgumentException for a null element.
            for (Transformation transformation : transformations) {
                requestCreator = requestCreator.transform(transformation);
            }
        }

        if (!cache) {
            // NO_CACHE skips looking in Picasso's memory cache and NO_STORE keeps the result out
            // of it. Only memory is affected, so the download can still be served from or written
            // to fileClient's HTTP cache.
            requestCreator = requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        // Loads asynchronously and sets the bitmap on the view when ready; Picasso requires this
        // call on the main thread and throws IllegalStateException otherwise.
        requestCreator.into(target);
    }

    public void display(
            String url, ImageView target, @DrawableRes int placeholderDrawable,
            @DrawableRes int errorDrawable, Transformation... transformations) {
        // Same defaults as the Drawable version: memory caching stays on.
        display(url, target, placeholderDrawable, errorDrawable, true, transformations);
    }

    public void display(
            String url, ImageView target, @DrawableRes int placeholderDrawable,
            @DrawableRes int errorDrawable, boolean cache, Transformation... transformations) {
        // Unlike the Drawable overload, this one passes url to load unchanged, without
        // UrlUtils.format.
        RequestCreator requestCreator = load(url).config(Bitmap.Config.ARGB_8888)
                .fit().centerCrop();
        // Resource id 0 means "none" here and is skipped, because Picasso rejects 0 as a
        // placeholder or error resource.
        if (placeholderDrawable != 0) {
            requestCreator = requestCreator.placeholder(placeholderDrawable);
        }

        if (errorDrawable != 0) {
            requestCreator = requestCreator.error(errorDrawable);
        }

        // transform image
        if (transformations != null && transformations.length > 0) {
            for (Transformation transformation : transformations) {
                requestCreator = requestCreator.transform(transformation);
            }
        }

        if (!cache) {
            requestCreator = requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        requestCreator.into(target);
    }

    public void prefetch(String url) {
        // Passes false, so a plain prefetch downloads the image without keeping it in Picasso's
        // memory cache.
        prefetch(url, false);
    }

    public void prefetch(String url, boolean prefetch) {
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 image takes 2,000,000 bytes
        // in memory rather than the 4,000,000 that display's ARGB_8888 would need.
        RequestCreator requestCreator = load(url).config(Bitmap.Config.RGB_565);
        // When the flag is false, the bytes still travel through fileClient, so they can land in
        // its HTTP cache, but the decoded bitmap is thrown away instead of being stored in memory.
        if (!prefetch) {
            requestCreator = requestCreator
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        // Runs in the background with no target; fit() is not used here because fetch has no view
        // to measure.
        requestCreator.fetch();
    }

    public void pauseOnScroll(RecyclerView recyclerView, final Object tag) {
        // Each call registers a further listener, so calling it twice on the same RecyclerView
        // pauses and resumes the tag twice. The tag must equal the one set on the display requests
        // through RequestCreator.tag, or nothing is paused.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling both count as non-idle and pause the tag; loads restart
                // only when scrolling has fully stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag(tag);
                } else {
                    picasso.pauseTag(tag);
                }
            }
        });
    }

    /**
     * Holds the Retrofit builder, the Picasso builder and two OkHttp builders until build(). Every
     * setter changes one of them in place and returns this for chaining.
     */
    public static final class Builder {
        private Retrofit.Builder retrofitBuilder;
        private OkHttpClient.Builder httpClientBuilder;
        private OkHttpClient.Builder fileClientBuilder;
        private Picasso.Builder picassoBuilder;

        /**
         * Sticky routing for the OkHttp setters: it stays as set until setClient is called again,
         * and it starts as ALL so unrouted settings apply to both clients.
         */
        private Client target = Client.ALL;

        /**
         * One Retrofit.Builder serves both Retrofit instances. Picasso.Builder throws
         * IllegalArgumentException for a null context.
         */
        public Builder(Context context) {
            retrofitBuilder = new Retrofit.Builder();
            picassoBuilder = new Picasso.Builder(context);

            httpClientBuilder = new OkHttpClient.Builder();
            fileClientBuilder = new OkHttpClient.Builder();
        }

        /**
         * Affects only OkHttp setters called afterwards; Retrofit and Picasso setters ignore it.
         * For example, setClient(FILE).setReadTimeout(60,
         * SECONDS).setClient(ALL).setConnectTimeout(5, SECONDS) gives the file client a 60 s read
         * timeout, leaves the HTTP client at OkHttp's 10 s default, and gives both a 5 s connect
         * timeout.
         */
        public Builder setClient(Client target) {
            this.target = target;
            return this;
        }

        public Builder setCallFactory(Call.Factory factory) {
            retrofitBuilder = retrofitBuilder.callFactory(factory);
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            // Retrofit throws IllegalArgumentException for an unparsable URL, or for one whose
            // path does not end in '/'.
            retrofitBuilder = retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public Builder setBaseUrl(HttpUrl baseUrl) {
            retrofitBuilder = retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            // Converters are tried in the order they were added, and the first factory that
            // handles a type wins.
            retrofitBuilder = retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            retrofitBuilder = retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }

        public Builder setCallbackExecutor(Executor executor) {
            // Callbacks of enqueued Retrofit calls are delivered on this executor, for both the
            // HTTP and the file services.
            retrofitBuilder = retrofitBuilder.callbackExecutor(executor);
            return this;
        }

        public Builder setValidateEagerly(boolean validateEagerly) {
            // When true, Retrofit checks every method of a service interface as soon as it is
            // created, instead of on first call.
            retrofitBuilder = retrofitBuilder.validateEagerly(validateEagerly);
            return this;
        }

        public Builder setDefaultBitmapConfig(Bitmap.Config config) {
            // Only applies to requests without their own config; display and prefetch always set
            // theirs explicitly.
            picassoBuilder = picassoBuilder.defaultBitmapConfig(config);
            return this;
        }

        public Builder setExecutor(ExecutorService service) {
            // Picasso runs its downloads and decoding on this executor.
            picassoBuilder = picassoBuilder.executor(service);
            return this;
        }

        public Builder setMemoryCache(com.squareup.picasso.Cache cache) {
            picassoBuilder = picassoBuilder.memoryCache(cache);
            return this;
        }

        public Builder setListener(Picasso.Listener listener) {
            // Picasso notifies this listener when an image fails to load.
            picassoBuilder = picassoBuilder.listener(listener);
            return this;
        }

        public Builder setRequestTransformer(Picasso.RequestTransformer transformer) {
            // Sees every Picasso request before it is submitted and may return a changed one.
            picassoBuilder = picassoBuilder.requestTransformer(transformer);
            return this;
        }

        public Builder addRequestHandler(RequestHandler requestHandler) {
            // Added handlers are consulted before Picasso's built-in ones when deciding who can
            // load a request.
            picassoBuilder = picassoBuilder.addRequestHandler(requestHandler);
            return this;
        }

        @Deprecated
        public Builder setDebugging(boolean debugging) {
            picassoBuilder = picassoBuilder.debugging(debugging);
            return this;
        }

        public Builder setIndicatorsEnabled(boolean enabled) {
            picassoBuilder = picassoBuilder.indicatorsEnabled(enabled);
            return this;
        }

        public Builder setLoggingEnabled(boolean enabled) {
            picassoBuilder = picassoBuilder.loggingEnabled(enabled);
            return this;
        }

        public Builder setConnectTimeout(long timeout, TimeUnit unit) {
            // All the OkHttp setters below follow this pattern. The switch has no default branch,
            // so setClient(null) makes every one of them throw NullPointerException. OkHttp
            // rejects negative timeouts with IllegalArgumentException, and 0 means no timeout.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.connectTimeout(timeout, unit);
                    fileClientBuilder = fileClientBuilder.connectTimeout(timeout, unit);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.connectTimeout(timeout, unit);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.connectTimeout(timeout, unit);
                    break;
            }
            return this;
        }

        public Builder setReadTimeout(long timeout, TimeUnit unit) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.readTimeout(timeout, unit);
                    fileClientBuilder = fileClientBuilder.readTimeout(timeout, unit);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.readTimeout(timeout, unit);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.readTimeout(timeout, unit);
                    break;
            }
            return this;
        }

        public Builder setWriteTimeout(long timeout, TimeUnit unit) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.writeTimeout(timeout, unit);
                    fileClientBuilder = fileClientBuilder.writeTimeout(timeout, unit);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.writeTimeout(timeout, unit);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.writeTimeout(timeout, unit);
                    break;
            }
            return this;
        }

        public Builder setPingInterval(long interval, TimeUnit unit) {
            // The ping interval only affects HTTP/2 connections and web sockets, and 0 turns pings
            // off.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.pingInterval(interval, unit);
                    fileClientBuilder = fileClientBuilder.pingInterval(interval, unit);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.pingInterval(interval, unit);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.pingInterval(interval, unit);
                    break;
            }
            return this;
        }

        public Builder setProxy(Proxy proxy) {
            // A proxy set here takes precedence over any ProxySelector on the same client.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.proxy(proxy);
                    fileClientBuilder = fileClientBuilder.proxy(proxy);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.proxy(proxy);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.proxy(proxy);
                    break;
            }
            return this;
        }

        public Builder setProxySelector(ProxySelector proxySelector) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.proxySelector(proxySelector);
                    fileClientBuilder = fileClientBuilder.proxySelector(proxySelector);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.proxySelector(proxySelector);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.proxySelector(proxySelector);
                    break;
            }
            return this;
        }

        public Builder setCookieJar(CookieJar cookieJar) {
            // With ALL, a single jar receives the cookies from both clients' responses and
            // supplies the cookies for both clients' requests.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.cookieJar(cookieJar);
                    fileClientBuilder = fileClientBuilder.cookieJar(cookieJar);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.cookieJar(cookieJar);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.cookieJar(cookieJar);
                    break;
            }
            return this;
        }

        public Builder setCache(Cache cache) {
            // With ALL, both clients read from and write to the same Cache object.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.cache(cache);
                    fileClientBuilder = fileClientBuilder.cache(cache);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.cache(cache);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.cache(cache);
                    break;
            }
            return this;
        }

        public Builder setDns(Dns dns) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.dns(dns);
                    fileClientBuilder = fileClientBuilder.dns(dns);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.dns(dns);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.dns(dns);
                    break;
            }
            return this;
        }

        public Builder setSocketFactory(SocketFactory socketFactory) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.socketFactory(socketFactory);
                    fileClientBuilder = fileClientBuilder.socketFactory(socketFactory);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.socketFactory(socketFactory);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.socketFactory(socketFactory);
                    break;
            }
            return this;
        }

        @Deprecated
        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.sslSocketFactory(sslSocketFactory);
                    fileClientBuilder = fileClientBuilder.sslSocketFactory(sslSocketFactory);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.sslSocketFactory(sslSocketFactory);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.sslSocketFactory(sslSocketFactory);
                    break;
            }
            return this;
        }

        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            // The socket factory and the trust manager are passed as a pair and must belong
            // together; with ALL, both clients share them.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                    fileClientBuilder = fileClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                    break;
            }
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.hostnameVerifier(hostnameVerifier);
                    fileClientBuilder = fileClientBuilder.hostnameVerifier(hostnameVerifier);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.hostnameVerifier(hostnameVerifier);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.hostnameVerifier(hostnameVerifier);
                    break;
            }
            return this;
        }

        public Builder setCertificatePinner(CertificatePinner certificatePinner) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.certificatePinner(certificatePinner);
                    fileClientBuilder = fileClientBuilder.certificatePinner(certificatePinner);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.certificatePinner(certificatePinner);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.certificatePinner(certificatePinner);
                    break;
            }
            return this;
        }

        public Builder setAuthenticator(Authenticator authenticator) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.authenticator(authenticator);
                    fileClientBuilder = fileClientBuilder.authenticator(authenticator);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.authenticator(authenticator);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.authenticator(authenticator);
                    break;
            }
            return this;
        }

        public Builder setProxyAuthenticator(Authenticator proxyAuthenticator) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.proxyAuthenticator(proxyAuthenticator);
                    fileClientBuilder = fileClientBuilder.proxyAuthenticator(proxyAuthenticator);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.proxyAuthenticator(proxyAuthenticator);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.proxyAuthenticator(proxyAuthenticator);
                    break;
            }
            return this;
        }

        public Builder setConnectionPool(ConnectionPool connectionPool) {
            // Sharing one pool through ALL lets the two clients reuse each other's idle
            // connections.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.connectionPool(connectionPool);
                    fileClientBuilder = fileClientBuilder.connectionPool(connectionPool);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.connectionPool(connectionPool);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.connectionPool(connectionPool);
                    break;
            }
            return this;
        }

        public Builder setFollowSslRedirects(boolean followSslRedirects) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.followSslRedirects(followSslRedirects);
                    fileClientBuilder = fileClientBuilder.followSslRedirects(followSslRedirects);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.followSslRedirects(followSslRedirects);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.followSslRedirects(followSslRedirects);
                    break;
            }
            return this;
        }

        public Builder setFollowRedirects(boolean followRedirects) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.followRedirects(followRedirects);
                    fileClientBuilder = fileClientBuilder.followRedirects(followRedirects);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.followRedirects(followRedirects);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.followRedirects(followRedirects);
                    break;
            }
            return this;
        }

        public Builder setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.retryOnConnectionFailure(retryOnConnectionFailure);
                    fileClientBuilder = fileClientBuilder.retryOnConnectionFailure(retryOnConnectionFailure);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.retryOnConnectionFailure(retryOnConnectionFailure);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.retryOnConnectionFailure(retryOnConnectionFailure);
                    break;
            }
            return this;
        }

        public Builder setDispatcher(Dispatcher dispatcher) {
            // With ALL, one Dispatcher queues the calls of both clients under the same limits.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.dispatcher(dispatcher);
                    fileClientBuilder = fileClientBuilder.dispatcher(dispatcher);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.dispatcher(dispatcher);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.dispatcher(dispatcher);
                    break;
            }
            return this;
        }

        public Builder setProtocols(List<Protocol> protocols) {
            // For FILE or ALL, the file client's list is replaced by [HTTP_1_1] in the
            // RxHttpClient constructor, so in practice only httpClient keeps the list given here.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.protocols(protocols);
                    fileClientBuilder = fileClientBuilder.protocols(protocols);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.protocols(protocols);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.protocols(protocols);
                    break;
            }
            return this;
        }

        public Builder setConnectionSpecs(List<ConnectionSpec> connectionSpecs) {
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.connectionSpecs(connectionSpecs);
                    fileClientBuilder = fileClientBuilder.connectionSpecs(connectionSpecs);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.connectionSpecs(connectionSpecs);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.connectionSpecs(connectionSpecs);
                    break;
            }
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // Application interceptors run once per call, before OkHttp's redirects and retries;
            // the network interceptors below run once per network request.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.addInterceptor(interceptor);
                    fileClientBuilder = fileClientBuilder.addInterceptor(interceptor);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.addInterceptor(interceptor);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.addInterceptor(interceptor);
                    break;
            }
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            // For FILE or ALL, these run before the RequestInterceptor that the constructor
            // appends last to the file client.
            switch (this.target) {
                case ALL:
                    httpClientBuilder = httpClientBuilder.addNetworkInterceptor(interceptor);
                    fileClientBuilder = fileClientBuilder.addNetworkInterceptor(interceptor);
                    break;
                case HTTP:
                    httpClientBuilder = httpClientBuilder.addNetworkInterceptor(interceptor);
                    break;
                case FILE:
                    fileClientBuilder = fileClientBuilder.addNetworkInterceptor(interceptor);
                    break;
            }
            return this;
        }

        public RxHttpClient build() {
            // Build once per Builder: the constructor changes the builders it is given, so a
            // second build() would append a second RequestInterceptor and rebuild from an already
            // changed Retrofit.Builder.
            return new RxHttpClient(this);
        }
    }

    /**
     * Picasso 的下载器，用文件客户端 {@link OkHttpClient} 加载图片，
     * 并按 {@link NetworkPolicy} 设置请求的缓存策略。
     */
    private static final class OkHttpDownloader implements Downloader {
        /**
         * This is the fileClient passed in by the RxHttpClient constructor, which also backs
         * fileRetrofit.
         */
        private OkHttpClient client;

        OkHttpDownloader(OkHttpClient client) {
            this.client = client;
        }

        /**
         * Translates Picasso's networkPolicy bits into a Cache-Control setting, then runs the
         * request synchronously on Picasso's worker thread. Any IOException from OkHttp propagates
         * to Picasso, which treats the load as failed.
         */
        @Override
        public Response load(Uri uri, int networkPolicy) throws IOException {
            CacheControl.Builder builder = new CacheControl.Builder();
            // A value of 0 means no policy flags are set, so the CacheControl stays empty and
            // OkHttp's normal cache rules apply.
            if (networkPolicy != 0) {
                if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                    // If the image is not cached, OkHttp answers with a 504 instead of going to
                    // the network, and that response takes the failure path below.
                    builder.onlyIfCached();
                } else {
                    // The two checks are independent; for example NO_CACHE|NO_STORE sets both,
                    // giving "no-cache, no-store", while NO_CACHE alone still lets the fresh
                    // response be stored.
                    if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                        builder.noCache();
                    }
                    if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                        builder.noStore();
                    }
                }
            }

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                    .cacheControl(builder.build()).url(uri.toString());
            okhttp3.Request request = requestBuilder.build();
            okhttp3.Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Closing the body first returns the connection to fileClient's pool before the
                // exception is thrown; the message reads like "404 Not Found", and the status code
                // is carried along.
                response.body().close();
                throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
            }
            // The stream is handed over open for Picasso to read and close. The false flag marks
            // it as not loaded from cache, and the length is -1 when the server sent none.
            return new Response(response.body().byteStream(), false, response.body().contentLength());
        }

        @Override
        public void shutdown() {
        }
    }
}
