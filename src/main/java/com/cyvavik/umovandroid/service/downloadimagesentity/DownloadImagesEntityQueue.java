package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley request queue the entity images are downloaded through.
 */
public class DownloadImagesEntityQueue {

    private static DownloadImagesEntityQueue instance;
    private final RequestQueue requestQueue;

    private DownloadImagesEntityQueue(Context context) {
        // The queue Volley.newRequestQueue builds, over HttpURLConnection, without reaching the
        // legacy Apache HTTP client that Volley keeps for old Android versions.
        this.requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Started once here; the class has no way to stop it, so it lasts as long as the instance.
        this.requestQueue.start();
    }

    /**
     * Synchronized so concurrent first calls build a single queue; only the first caller's context
     * is used, later ones are ignored.
     */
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
