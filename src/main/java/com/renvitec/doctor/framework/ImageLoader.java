package com.renvitec.doctor.framework;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lorritor.support.rxintegration.client.RxHttpClient;
import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.squareup.picasso.Transformation;

/**
 * Holds the app's one RxHttpClient, which makes the server requests and shows the images.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private RxHttpClient httpClient;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public synchronized RxHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new RxHttpClient.Builder(RxApplication.getContext())
                    .setBaseUrl(com.renvitec.doctor.mvvm.comment.config.ConfigManager.DEFAULT_BASE_URL)
                    .build();
        }
        return httpClient;
    }

    public ImageLoader getLoader() {
        return this;
    }

    /**
     * Shows the image at url in target; placeholderRes while it loads, errorRes when it fails. A null
     * or empty url shows the placeholder.
     */
    public void load(String url, ImageView target, int placeholderRes, int errorRes, Transformation[] transformations) {
        getHttpClient().display(TextUtils.isEmpty(url) ? null : url, target, placeholderRes, errorRes, transformations);
    }
}
