package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue the entity images are downloaded through.
 */
public class DownloadImagesEntityQueue {

    private static DownloadImagesEntityQueue instance;
    private final RequestQueue requestQueue;

    private DownloadImagesEntityQueue(Context context) {
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DownloadImagesEntityQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImagesEntityQueue(context);
        }
        return instance;
    }

    public <T> void addRequestToQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
