/*
 * onDownloadSuccess walks the list. Each entry that has a bitmap, a url and a multimedia id
 * derivable from that url is re-encoded as PNG and passed to MultimediaLinksService.saveMultimedia
 * under that id and url. Entries that fail a check are skipped silently, and nothing reports which
 * images were saved.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Saves the downloaded entity images where the image loader looks for them, under the
 * multimedia id of their url, and records their links.
 */
public class DownloadImagesEntityWorker {

    private final MultimediaLinksService multimediaLinksService;

    public DownloadImagesEntityWorker(Context context) {
        this.multimediaLinksService = new MultimediaLinksService(context);
    }

    public void onDownloadSuccess(List<DownloadImagesEntityModel> downloadImagesEntityModelList) {
        for (DownloadImagesEntityModel model : downloadImagesEntityModelList) {
            Bitmap bitmap = model.getBitmapsForSave();
            String url = model.getUrlsForDownload();
            // Entries missing either part are skipped rather than failing the batch.
            if (bitmap == null || url == null) {
                continue;
            }

            MultimediaLinksService.MultimediaIdResult multimediaIdResult = multimediaLinksService.getMultimediaId(url);
            // The same id derivation the executor used to choose the url, so the saved image
            // matches the link it was checked against.
            if (!multimediaIdResult.isValidMultimediaId()) {
                continue;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument. The whole encoded image is
            // held in memory before saving.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            multimediaLinksService.saveMultimedia(new ByteArrayInputStream(outputStream.toByteArray()),
                    multimediaIdResult.getMultimediaId(), false, url);
        }
    }
}
