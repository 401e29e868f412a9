package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.graphics.Bitmap;

import com.android.volley.toolbox.RequestFuture;

/**
 * One image request in the download queue: the url asked for and the future its bitmap arrives in.
 */
public class ResponseResultModel {

    private final String url;
    /**
     * Volley completes this future when the request ends; get() on it blocks until the bitmap or
     * the error arrives.
     */
    private final RequestFuture<Bitmap> future;

    public ResponseResultModel(String url, RequestFuture<Bitmap> future) {
        this.url = url;
        this.future = future;
    }

    public String getUrl() {
        return url;
    }

    public RequestFuture<Bitmap> getFuture() {
        return future;
    }
}
