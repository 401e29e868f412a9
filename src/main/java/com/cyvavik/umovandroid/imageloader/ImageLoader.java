/*
 * Shows one image in one image view. loadImageIntoImageViewAsync records the view's latest cache
 * key, answers at once from the memory cache or for an empty URL, and otherwise shows the default
 * image and runs loadBitmap on a shared fixed thread pool; the result is cached and posted back to
 * the main thread through a handler. showResult drops any result whose key is no longer the view's
 * latest. The static setters only reset the shared cache or pool, and the getters rebuild them on
 * the next load with the new settings.
 */
package com.cyvavik.umovandroid.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image into an image view off the main thread: from the memory cache when enabled,
 * from the media file when the same URL was downloaded before, otherwise through the delegate's
 * download. The default image stands in while loading and after a failure. The cache size (in
 * kilobytes), the thread pool size and the download mode are shared by all loaders and come from
 * the system parameters.
 */
public class ImageLoader {

    /**
     * Used when setThreadPoolSize receives zero or a negative size.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    /**
     * Kilobytes; while it is zero or less getMemoryCache returns null, so no image is cached even
     * when a loader enables the cache.
     */
    private static int memoryCacheSize;
    private static int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
    private static ImageDownloadMode imageDownloadMode = ImageDownloadMode.STREAM_TO_FILE;
    private static LruCache<String, Bitmap> memoryCache;
    private static ExecutorService executorService;
    /** The load each image view waits for, so a recycled view only shows its latest image. */
    private static final Map<ImageView, String> pendingLoads = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Context context;
    private final String multimediaId;
    private final String multimediaUrl;
    private final String urlToDownload;
    private final boolean originalImageSize;
    private final Bitmap defaultImage;
    private final ImageView imageView;
    private final int imageWidth;
    private final int imageHeight;
    private final MultimediaLinksService multimediaLinksService;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoaderListener listener;
    private DefaultImageLoaderDelegate delegate = new DefaultImageLoaderDelegate();
    private boolean memoryCacheEnabled;

    public ImageLoader(Context context, String multimediaId, String multimediaUrl, String urlToDownload,
                       boolean originalImageSize, Bitmap defaultImage, ImageView imageView, int imageWidth,
                       int imageHeight, MultimediaLinksService multimediaLinksService) {
        this.context = context;
        this.multimediaId = multimediaId;
        this.multimediaUrl = multimediaUrl;
        this.urlToDownload = urlToDownload;
        this.originalImageSize = originalImageSize;
        this.defaultImage = defaultImage;
        this.imageView = imageView;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.multimediaLinksService = multimediaLinksService;
    }

    /**
     * A new size discards the cache and every bitmap in it; the next getMemoryCache builds an
     * empty one with the new size. Passing the current size keeps the cache.
     */
    public static synchronized void setMemoryCacheSize(int memoryCacheSizeInKilobytes) {
        if (memoryCacheSize != memoryCacheSizeInKilobytes) {
            memoryCacheSize = memoryCacheSizeInKilobytes;
            memoryCache = null;
        }
    }

    public static synchronized void setThreadPoolSize(int size) {
        // For example setThreadPoolSize(0) or setThreadPoolSize(-2) gives 3.
        int newSize = size > 0 ? size : DEFAULT_THREAD_POOL_SIZE;
        if (threadPoolSize != newSize) {
            threadPoolSize = newSize;
            if (executorService != null) {
                // shutdown lets loads already submitted finish on the old pool while refusing new
                // ones; the next load creates a pool with the new size.
                executorService.shutdown();
                executorService = null;
            }
        }
    }

    public static synchronized void setImageDownloadMode(ImageDownloadMode mode) {
        imageDownloadMode = mode == null ? ImageDownloadMode.STREAM_TO_FILE : mode;
    }

    private static synchronized LruCache<String, Bitmap> getMemoryCache() {
        if (memoryCache == null && memoryCacheSize > 0) {
            // The maximum is in kilobytes because sizeOf below measures each bitmap in kilobytes.
            memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // For example a 200x100 bitmap at 4 bytes per pixel is 80000 bytes, 78 KB by
                    // integer division; anything under 1 KB still counts as 1 so it takes room in
                    // the cache.
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
        }
        return memoryCache;
    }

    private static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(threadPoolSize);
        }
        return executorService;
    }

    public void setListener(ImageLoaderListener listener) {
        this.listener = listener;
    }

    public void setDelegate(DefaultImageLoaderDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
    }

    private String getCacheKey() {
        // The requested size is part of the key, so the same media at 120x80 and at 240x160 are
        // cached and tracked as two entries.
        return multimediaLinksService.createMultimediaKey(multimediaId, originalImageSize) + "_" + imageWidth + "x" + imageHeight;
    }

    /**
     * Must be called on the main thread.
     */
    public void loadImageIntoImageViewAsync() {
        final String cacheKey = getCacheKey();
        // Registered before any early return, so even the answers given right here pass the key
        // check in showResult.
        pendingLoads.put(imageView, cacheKey);

        if (listener != null) {
            listener.onLoadStarted();
        }

        // An empty or null URL ends at once as a failure: default image and onLoadError, with no
        // background work.
        if (TextUtils.isEmpty(multimediaUrl)) {
            showResult(cacheKey, null);
            return;
        }

        // The cache can still be null while enabled, when its size is zero.
        LruCache<String, Bitmap> cache = memoryCacheEnabled ? getMemoryCache() : null;
        if (cache != null) {
            Bitmap cached = cache.get(cacheKey);
            if (cached != null) {
                showResult(cacheKey, cached);
                return;
            }
        }

        // The default image stands in while the background load runs.
        if (defaultImage != null) {
            imageView.setImageBitmap(defaultImage);
        }

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap();
                // The cache is fetched again on the worker thread because setMemoryCacheSize may
                // have replaced it since the load started.
                LruCache<String, Bitmap> cache = memoryCacheEnabled ? getMemoryCache() : null;
                if (bitmap != null && cache != null) {
                    cache.put(cacheKey, bitmap);
                }
                // The view and the listener are only touched on the main thread, via the handler
                // bound to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(cacheKey, bitmap);
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread.
     */
    private Bitmap loadBitmap() {
        File file = delegate.createFileToSaveOrLoad(context, multimediaId, multimediaUrl);
        // The existing file is reused only when it exists, the service reports the media on its
        // path, and the service does not ask for a new download for this URL.
        boolean alreadyDownloaded = file != null && file.exists()
                && multimediaLinksService.mediaExistsOnCompilationPath(multimediaId, originalImageSize)
                && !multimediaLinksService.mustDownloadMedia(multimediaId, originalImageSize, multimediaUrl);
        if (alreadyDownloaded) {
            // A reused file that fails to decode falls through to a fresh download.
            Bitmap bitmap = multimediaLinksService.decodeBitmap(file, imageWidth, imageHeight);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap downloaded = delegate.downloadImage(context, multimediaId, urlToDownload, imageDownloadMode, imageView);
        // After a download the file is decoded again at the requested size when both dimensions
        // are positive; with a zero or negative dimension the delegate's full-size bitmap is
        // returned.
        if (downloaded != null && file != null && file.exists() && imageWidth > 0 && imageHeight > 0) {
            Bitmap scaled = multimediaLinksService.decodeBitmap(file, imageWidth, imageHeight);
            if (scaled != null) {
                return scaled;
            }
        }
        return downloaded;
    }

    private void showResult(String cacheKey, Bitmap bitmap) {
        // A view since reused for another image holds a newer key, so this stale result is ignored
        // and the listener is not told.
        if (!cacheKey.equals(pendingLoads.get(imageView))) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoadSuccess();
            }
        } else {
            if (defaultImage != null) {
                imageView.setImageBitmap(defaultImage);
            }
            if (listener != null) {
                listener.onLoadError();
            }
        }
    }
}
