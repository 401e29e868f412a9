/*
 * A plain holder filled for each image and read by DownloadImagesEntityWorker.onDownloadSuccess,
 * which skips any entry whose url or bitmap is null.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.graphics.Bitmap;

/**
 * A downloaded image handed to the worker: its url and its bitmap.
 */
public class DownloadImagesEntityModel {

    private String urlsForDownload;
    private Bitmap bitmapsForSave;

    public String getUrlsForDownload() {
        return urlsForDownload;
    }

    public void setUrlsForDownload(String urlsForDownload) {
        this.urlsForDownload = urlsForDownload;
    }

    public Bitmap getBitmapsForSave() {
        return bitmapsForSave;
    }

    public void setBitmapsForSave(Bitmap bitmapsForSave) {
        this.bitmapsForSave = bitmapsForSave;
    }
}
