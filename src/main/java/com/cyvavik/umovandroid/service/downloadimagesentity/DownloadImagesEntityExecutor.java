/*
 * processDownload starts a new thread on each call. That thread gathers image urls from the system
 * parameters and from every stored item, location and task, then keeps only the urls
 * MultimediaLinksService says must be downloaded. It hands those to DownloadImagesEntityRequester.
 * Nothing is returned or reported to the caller. Calls made close together each start their own
 * thread and can request the same urls.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * After a sync, downloads ahead of time the entity images the system parameters ask for (the
 * default images and the images of items, locations and tasks) that are not on the device yet.
 */
public class DownloadImagesEntityExecutor {

    /**
     * Used on the background thread to build the services and the requester.
     */
    private final Context context;

    public DownloadImagesEntityExecutor(Context context) {
        this.context = context;
    }

    /**
     * Collects the urls and downloads them in the background.
     */
    public void processDownload() {
        // A plain thread, so the database reads and the requester's setup run off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> urls = collectUrlsToDownload();
                // No requester is built when nothing needs downloading.
                if (!urls.isEmpty()) {
                    new DownloadImagesEntityRequester(context, urls).doDownload();
                }
            }
        }).start();
    }

    private Set<String> collectUrlsToDownload() {
        // Drops duplicate urls, such as many items sharing one icon, while keeping the order they
        // were added in.
        Set<String> urls = new LinkedHashSet<>();
        SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
        // Without system parameters nothing is downloaded.
        if (systemParameters == null) {
            return urls;
        }

        if (systemParameters.isDownloadAfterExtractionDefaultImageItem()) {
            urls.add(systemParameters.getUrlItemImageDefault());
        }
        if (systemParameters.isDownloadAfterExtractionDefaultImageSection()) {
            urls.add(systemParameters.getUrlSectionImageDefault());
        }
        if (systemParameters.isDownloadAfterExtractionDefaultImageActivityTask()) {
            urls.add(systemParameters.getUrlActivityImageDefault());
        }
        if (systemParameters.isDownloadAfterExtractionDefaultImageItemGroup()) {
            urls.add(systemParameters.getUrlSubgroupImageDefault());
        }
        if (systemParameters.isDownloadAfterExtractionDefaultImageMasterGroup()) {
            urls.add(systemParameters.getUrlMasterGroupImageDefault());
        }
        // Either flag adds the same default location image url, and adds it once.
        if (systemParameters.isDownloadAfterExtractionDefaultImageLocation() || systemParameters.isDownloadAfterExtractionDefaultImageTask()) {
            urls.add(systemParameters.getUrlLocationImageDefault());
        }

        if (systemParameters.isDownloadAfterExtractionCustomImageItem()) {
            for (Item item : new ItemService(context).retrieveAll().getQueryResult()) {
                // Urls here may be null or empty; the filter below drops them.
                urls.add(item.getUrlIconDownload());
            }
        }
        if (systemParameters.isDownloadAfterExtractionCustomImageLocation()) {
            for (Location location : new LocationService(context).retrieveAll().getQueryResult()) {
                urls.add(location.getUrlIconDownload());
            }
        }
        if (systemParameters.isDownloadAfterExtractionCustomImageTask()) {
            for (Task task : new TaskService(context).retrieveAll().getQueryResult()) {
                urls.add(task.getUrlIconDownload());
            }
        }

        // Only what is not on the device yet, under the url it was saved from.
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(context);
        Set<String> urlsToDownload = new LinkedHashSet<>();
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            MultimediaLinksService.MultimediaIdResult multimediaIdResult = multimediaLinksService.getMultimediaId(url);
            // A url whose multimedia id cannot be derived is skipped. mustDownloadMedia gets the
            // same false flag and url that the worker later passes to saveMultimedia.
            if (multimediaIdResult.isValidMultimediaId()
                    && multimediaLinksService.mustDownloadMedia(multimediaIdResult.getMultimediaId(), false, url)) {
                urlsToDownload.add(url);
            }
        }
        return urlsToDownload;
    }
}
