package com.renvitec.doctor.third.share;

/**
 * What is shared: a title, a text, an image URL and the link.
 */
public class ShareContent {
    public final String title;
    public final String text;
    public final String imageUrl;
    public final String url;

    public ShareContent(String title, String text, String imageUrl, String url) {
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
