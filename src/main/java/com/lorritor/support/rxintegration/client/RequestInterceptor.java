package com.lorritor.support.rxintegration.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 类描述：文件客户端的网络拦截器，由 RxHttpClient 追加在文件客户端的最后
 */

public class RequestInterceptor implements Interceptor {

    /**
     * The request goes on to the network as it came, and the response comes back unchanged.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
