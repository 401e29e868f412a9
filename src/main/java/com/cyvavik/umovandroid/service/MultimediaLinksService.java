/*
 * Keeps downloaded media (images, PDFs, other types) as files under an app-specific external
 * directory, and keeps a static in-memory map from media key to source URL that mirrors the
 * persisted MultimediaLinks records. A URL becomes a media id in getMultimediaId;
 * mustDownloadMedia compares the cached URL with the requested one; saveFile writes the stream and
 * then records the link through saveMultimediaLinks and createOrUpdate, so the store and the map
 * are updated together. Images are shown through ImageLoader, with a delegate that records links
 * and chooses file paths, or through Picasso when a feature toggle selects it. loadMultimediaLinks
 * must run first to fill the map from storage; until it does, every media counts as not cached.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvavik.umovandroid.dao.MultimediaLinksDAO;
import com.cyvavik.umovandroid.imageloader.DefaultImageLoaderDelegate;
import com.cyvavik.umovandroid.imageloader.ImageDownloadMode;
import com.cyvavik.umovandroid.imageloader.ImageLoader;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.MultimediaLinks;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.ExternalStorageAnalyzer;
import com.cyvavik.umovandroid.util.RecyclingBitmapDrawable;
import com.cyvavik.umovandroid.util.UMovUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

/**
 * CRUD service for MultimediaLinks records that also owns the on-disk layout and the download and
 * cache decisions built on those records.
 */
public class MultimediaLinksService extends CrudService<MultimediaLinks> {

    /**
     * Set only when the constructing context is an Activity and otherwise stays null; every
     * UI-thread post in this class (showToastMessage, downloadOthersMediaTypes,
     * DownloadMediaRunnable) goes through it, so those paths need a service built from an
     * Activity.
     */
    protected Activity activity;
    private Bitmap defaultImageBitmap;
    private File rootDirectory;
    private File umovDirectory;
    private File originalImageDirectory;
    /**
     * Static, so all instances share it; the key comes from createMultimediaKey and the value is
     * the source URL last recorded for that key. Hashtable synchronizes each call, but a
     * check-then-get pair is atomic only inside the synchronized methods of a single instance.
     */
    private static Hashtable<String, String> mediaUrls = new Hashtable<String, String>();
    protected SystemParameters systemParameters;
    protected UMovUtils utils;
    private FeatureToggle featureToggle;

    /**
     * Builds the directory layout without creating anything on disk: root is
     * externalFilesDir/uMov, umovDirectory is root/apkName, and originalImageDirectory is
     * umovDirectory/original_image. For an apkName of "app" the paths end in uMov/app and
     * uMov/app/original_image. The directories are created lazily by createDirectory.
     */
    public MultimediaLinksService(Context context) {
        super(new MultimediaLinksDAO(context));
        if (context instanceof Activity) {
            this.activity = (Activity) getContext();
        }
        SettingsPropertiesService settingService = new SettingsPropertiesService(getContext());
        String apkName = settingService.getSettingsProperties().getApkName();

        // getRootPath returns an empty string when the external files directory cannot be
        // resolved, so all three File fields then hold relative paths.
        String rootPath = getRootPath();
        rootDirectory = new File(rootPath);
        umovDirectory = new File(new StringBuilder(rootPath).append(File.separator).append(apkName).toString());
        originalImageDirectory = new File(new StringBuilder(umovDirectory.getAbsolutePath()).append(File.separator).append("original_image").toString());
        systemParameters = new SystemParametersService(context).getSystemParameters();
        utils = new UMovUtils(context);
        featureToggle = new FeatureToggleService(context).getFeatureToggle();
    }

    /**
     * Frees storage by deleting cached files in the order retrieveAll returns the records,
     * treating index 0 as the oldest, and stops as soon as usage falls back to the configured
     * maximum or the list runs out. Fresh system parameters are read here rather than the ones
     * cached by the constructor.
     */
    public void cleanOldestMultimedia() {
        ExternalStorageAnalyzer externalStorageAnalyzer = new ExternalStorageAnalyzer();
        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters systemParameters = systemParametersService.getSystemParameters();

        int maxPercentage = systemParameters.getMaxPercentageExternalStorageUsage();

        // This first check means all records are loaded only when usage is already over the limit.
        if (stillMustDeleteMultimedia(externalStorageAnalyzer.getExternalUsagePercentage(), maxPercentage)) {
            DataResult<MultimediaLinks> dataResult = getDAO().retrieveAll();
            List<MultimediaLinks> multimediaLinks = dataResult.getQueryResult();

            if (!multimediaLinks.isEmpty()) {
                // Usage is measured again after each deletion, so the loop deletes only as much as
                // it needs to.
                while (stillMustDeleteMultimedia(externalStorageAnalyzer.getExternalUsagePercentage(), maxPercentage) && !multimediaLinks.isEmpty()) {
                    MultimediaLinks oldestMultimediaLinks = multimediaLinks.get(0);
                    File file = getFile(oldestMultimediaLinks.getId(), oldestMultimediaLinks.isOriginalImageSize(), oldestMultimediaLinks.getMediaType());
                    // The record is deleted only when its file was actually removed; the entry
                    // leaves the working list either way, which guarantees the loop ends.
                    if (file.delete()) {
                        delete(oldestMultimediaLinks);
                    }
                    multimediaLinks.remove(0);
                }
            }
        }
    }

    /**
     * Sets static ImageLoader options that apply to every loader, so call it before images load;
     * the download mode number from system parameters is mapped through
     * ImageDownloadMode.getByIdentifier.
     */
    public void configureGlobalImageLoaderSettings() {
        SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();

        ImageLoader.setMemoryCacheSize(systemParameters.getImageMemoryCacheSize());
        ImageLoader.setThreadPoolSize(systemParameters.getImageLoaderThreadPoolSize());
        ImageLoader.setImageDownloadMode(ImageDownloadMode.getByIdentifier(systemParameters.getImageDownloadMode()));
    }

    /**
     * Returns null when no progress bar is given, and that null is what
     * setImageByUrlOrDefaultImage hands to ImageLoader.setListener. Otherwise the bar is shown on
     * start and hidden on both success and error.
     */
    public ImageLoaderListener createImageLoaderListener(final ProgressBar progressBar) {
        ImageLoaderListener imageLoaderListener = null;
        if (progressBar != null) {
            imageLoaderListener = new ImageLoaderListener() {
                @Override
                public void onLoadSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadError() {
                    progressBar.setVisibility(View.GONE);
                }
            };
        }
        return imageLoaderListener;
    }

    /**
     * Keeps the scaled and original-size copies of the same id apart in the map: id "abc" gives
     * "abc" for the scaled copy and "abc_original" for the original.
     */
    public String createMultimediaKey(String multimediaId, boolean isOriginalImageSize) {
        return new StringBuilder(multimediaId).append(isOriginalImageSize ? "_original" : "").toString();
    }

    @Override
    public DataResult<MultimediaLinks> createOrUpdate(MultimediaLinks multimediaLinks) {
        DataResult<MultimediaLinks> dr = super.createOrUpdate(multimediaLinks);
        // The map is updated only after the store reports success, so a failed save never adds a
        // cache entry here.
        if (dr.isOk()) {
            mediaUrls.put(createMultimediaKey(multimediaLinks.getId(), multimediaLinks.isOriginalImageSize()), multimediaLinks.getUrl());
        }
        return dr;
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request.
     * For a 4000x3000 image and a 500x500 request: the halves are 2000 and 1500, the factor grows
     * 1, 2, 4, and stops because 1500/4 = 375 is not above 500, so the result is 4 and the image
     * decodes at 1000x750. An image already within the requested size gives 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Only a non-empty URL that does not start with https and contains the given host fragment is
     * rewritten. replaceAll treats its first argument as a regex and replaces every match in the
     * string; any other URL is returned unchanged, including null.
     */
    private String configureImageUrlIfNecessary(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("https") && url.contains("media.example")
                ? url.replaceAll("http", "https") : url;
    }

    /**
     * Uses two passes when both requested dimensions are positive: the bounds-only pass reads the
     * size without allocating pixels, and the second pass decodes subsampled by
     * calculateInSampleSize. A zero or negative dimension decodes at full size. BitmapFactory
     * returns null when the file cannot be decoded.
     */
    public Bitmap decodeBitmap(File file, int reqWidth, int reqHeight) {
        Bitmap bitmap;

        if ((reqWidth > 0) && (reqHeight > 0)) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } else {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }

        return bitmap;
    }

    /**
     * Removes the three fixed-name files (background image and two logos, which resolve to .umov
     * files in the original_image directory), then the file of every record, then tries to delete
     * the root directory, and finally empties the static map. The records themselves stay in the
     * store.
     */
    public void deleteAllMultimediaFiles() {
        DataResult<MultimediaLinks> dataResult = getDAO().retrieveAll();
        List<MultimediaLinks> multimediaLinks = dataResult.getQueryResult();

        File backgroundImage = getFile("BACKGROUND_IMAGE");
        backgroundImage.delete();

        File logo1 = getFile("LOGO_1");
        logo1.delete();

        File logo2 = getFile("LOGO_2");
        logo2.delete();

        for (MultimediaLinks multimedia : multimediaLinks) {
            File file = getFile(multimedia.getId(), multimedia.isOriginalImageSize(), multimedia.getMediaType());
            file.delete();
        }

        rootDirectory.delete();

        mediaUrls.clear();
    }

    /**
     * Records the URL as an original-size link first, then copies a locally captured file into the
     * original-image path derived from that URL. Later original-size loads of the same URL
     * therefore find a cache entry and a file without downloading.
     */
    public void doImageRetroalimentation(String url, MediaHistorical mediaHistorical) throws IOException {
        saveMultimediaLinks(url, true, null);
        String multimediaId = extractMultimediaIdFromUrl(url);

        File fileToBeRead = new File(mediaHistorical.getFileNameWithPath());
        File saveFile = createFile(multimediaId, true, null);

        utils.copyFile(fileToBeRead, saveFile);
    }

    /**
     * Callbacks from downloadOthersMediaTypes; this class calls them only on the UI thread,
     * through activity.runOnUiThread.
     */
    public interface MediaDownloadCallback {
        void onDownloadSuccess(File file);

        void onDownloadError();

        void onDowloadProgress();
    }

    /**
     * An empty URL does nothing and calls no callback. A download starts on a new thread when the
     * map has no scaled-size entry for the id or holds a different URL; otherwise the existing
     * file is reported at once. That choice rests only on the in-memory map, not on the file being
     * present on disk.
     */
    public void downloadOthersMediaTypes(final String url, final String mediaType, final MediaDownloadCallback mediaDownloadCallback) {
        if (!TextUtils.isEmpty(url)) {
            final MultimediaIdResult multimediaIdResult = getMultimediaId(url);
            boolean mustToDownloadMedia = true;

            // mustDownloadMedia already returns true when there is no key, so this guard only
            // skips the second lookup.
            if (mediaExistsOnCompilationPath(multimediaIdResult.getMultimediaId(), false)) {
                mustToDownloadMedia = mustDownloadMedia(multimediaIdResult.getMultimediaId(), false, url);
            }

            if (mustToDownloadMedia) {
                new Thread(new DownloadMediaRunnable(mediaDownloadCallback, url, multimediaIdResult, mediaType)).start();
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mediaDownloadCallback.onDownloadSuccess(getFile(multimediaIdResult.getMultimediaId(), false, mediaType));
                    }
                });
            }
        }
    }

    /**
     * Memory caching is turned on only for scaled images whose width and height are both positive;
     * original-size images and images with unknown size always bypass the memory cache.
     */
    public void enableMemoryCacheOnlyForNoOriginalImageAndImageWithWidthAndHeight(ImageLoader imageLoader, boolean originalImageSize, int imageWidth, int imageHeight) {
        if ((!originalImageSize) && imageWidth > 0 && imageHeight > 0) {
            imageLoader.setMemoryCacheEnabled(true);
        } else {
            imageLoader.setMemoryCacheEnabled(false);
        }
    }

    /**
     * Gate used before every write in this class: true only when external storage reports
     * MEDIA_MOUNTED, otherwise it goes through showToastMessage and returns false.
     */
    public boolean externalStorageIsOk() {
        boolean externalStorageIsOk = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalStorageIsOk = true;
        } else {
            showToastMessage(LanguageService.getValue(getContext(), "message.sdCardError"));
        }
        return externalStorageIsOk;
    }

    public String extractMultimediaIdFromUrl(String url) {
        MultimediaIdResult multimediaIdResult = getMultimediaId(url);
        return multimediaIdResult.getMultimediaId();
    }

    /**
     * Wraps the decoded bitmap in a RecyclingBitmapDrawable; the bitmap can be null when decoding
     * fails.
     */
    public RecyclingBitmapDrawable getBitmapDrawable(File file, int reqWidth, int reqHeight) {
        return new RecyclingBitmapDrawable(getContext().getResources(), decodeBitmap(file, reqWidth, reqHeight));
    }

    /**
     * The bitmap is decoded from the given Resources, but the drawable is built with the context's
     * own Resources.
     */
    public RecyclingBitmapDrawable getBitmapDrawable(Resources res, int resId, int reqWidth, int reqHeight) {
        return new RecyclingBitmapDrawable(getContext().getResources(), decodeBitmap(res, resId, reqWidth, reqHeight));
    }

    /**
     * Falls back to the shared placeholder icon until setDefaultDrawableImage supplies a bitmap.
     */
    public Bitmap getDefaultImageBitmap() {
        return defaultImageBitmap == null ? BitmapStaticIcons.defaultPlaceholderIcon : defaultImageBitmap;
    }

    /**
     * Only "P" maps to ".pdf"; every other type, including null (which images pass), gets ".umov".
     */
    public String getExtensionByMediaType(String mediaType) {
        String extension = ".umov";
        if ("P".equals(mediaType)) {
            extension = ".pdf";
        }
        return extension;
    }

    /**
     * Original-size files live in original_image and scaled files in the apk directory; the id and
     * the media type extension form the file name.
     */
    public File getFile(String multimediaId, boolean isOriginalImageSize, String mediaType) {
        return isOriginalImageSize ? new File(mountFilePath(multimediaId, originalImageDirectory.getAbsolutePath(), mediaType)) : new File(mountFilePath(multimediaId, umovDirectory.getAbsolutePath(), mediaType));
    }

    /**
     * Fixed-name files such as logos always resolve to original_image with the .umov extension,
     * matching where saveLogo writes them.
     */
    public File getFile(String fileName) {
        return new File(mountFilePath(fileName, originalImageDirectory.getAbsolutePath(), null));
    }

    /**
     * A downloaded logo file takes priority over the bundled resource. Any failure, including a
     * missing resource whose null byte array fails on .length inside the try, returns null.
     */
    public Bitmap getLogo(String fileName) {
        Bitmap bitmap = null;
        try {
            File logoImgFile = getFile(fileName);
            if (logoImgFile != null && logoImgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(logoImgFile.getPath());
            } else {
                byte[] arrayByte = loadWhiteLabelLogoFromResource(fileName);
                bitmap = BitmapFactory.decodeByteArray(arrayByte, 0, arrayByte.length);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Environment URLs use their last path segment with the query removed: "a/b/123?size=2" gives
     * "123". Other URLs use the value returned by utils.createMD5. An empty URL, an empty hash, or
     * any exception gives an invalid result whose id reads as "".
     */
    public MultimediaIdResult getMultimediaId(String url) {
        MultimediaIdResult multimediaIdResult = null;
        String multimediaId = null;

        try {
            if (utils.isUrlFromUMovEnvironment(url)) {
                int indexOfInterregation = url.indexOf('?');
                String urlPath = indexOfInterregation < 0 ? url : url.substring(0, indexOfInterregation);
                int indexOfSlash = urlPath.lastIndexOf('/');
                multimediaId = urlPath.substring(indexOfSlash + 1);
                multimediaIdResult = new MultimediaIdResult(true, multimediaId);
            } else {
                if (TextUtils.isEmpty(url)) {
                    throw new Exception();
                }

                String md5 = utils.createMD5(url);

                if (TextUtils.isEmpty(md5)) {
                    throw new Exception();
                }

                multimediaId = md5;

                multimediaIdResult = new MultimediaIdResult(true, multimediaId);
            }
        } catch (Exception e) {
            multimediaIdResult = new MultimediaIdResult(false, multimediaId);
        }

        return multimediaIdResult;
    }

    /**
     * Returns an empty string when the path cannot be built; getExternalFilesDir can return null
     * when storage is unavailable, and the resulting exception is caught here.
     */
    public String getRootPath() {
        String pathName = "";
        try {
            pathName= new StringBuilder(getContext().getExternalFilesDir(null).getAbsolutePath()).append(File.separator).append("uMov").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathName;
    }

    /**
     * Rebuilds the static map from every stored record. When retrieval fails the old map content
     * stays as it was. Cache checks depend on this having run.
     */
    public void loadMultimediaLinks() {
        DataResult<MultimediaLinks> dr = retrieveAll();
        if (dr.isOk()) {
            mediaUrls.clear();
            List<MultimediaLinks> resultList = dr.getQueryResult();
            for (MultimediaLinks multimediaLinks : resultList) {
                mediaUrls.put(createMultimediaKey(multimediaLinks.getId(), multimediaLinks.isOriginalImageSize()), multimediaLinks.getUrl());
            }
        }
    }

    /**
     * Reads the classpath resource /logo/<name>.png byte by byte. "LOGO_1" (case-insensitive) uses
     * logo1 from the settings, and any other name uses logo2. A missing resource makes
     * getResourceAsStream return null, and the read failure leaves the result null.
     */
    private byte[] loadWhiteLabelLogoFromResource(String logoName) {
        SettingsPropertiesService settingService = new SettingsPropertiesService(getContext());
        SettingsProperties settings = settingService.getSettingsProperties();
        String logo = null;
        if (logoName.equalsIgnoreCase("LOGO_1")) {
            logo = settings.getLogo1();
        } else {
            logo = settings.getLogo2();
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        byte[] result = null;

        try {
            inputStream = getClass().getResourceAsStream(new StringBuilder("/logo/").append(logo).append(".png").toString());
            int nextByte = 0;

            while ((nextByte = inputStream.read()) != -1) {
                byteArrayOutputStream.write(nextByte);
            }

            result = byteArrayOutputStream.toByteArray();

        } catch (Exception e) {
            // a missing or unreadable logo resource yields null
        } finally {

            // Each close has its own try, so a null stream or a failing close does not stop the
            // other close or hide the result.
            try {
                inputStream.close();
            } catch (Exception e) {
            }

            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }

        }

        return result;
    }

    /**
     * Checks disk presence, but only in the original_image directory.
     */
    public synchronized boolean mediaBackgroundImageExistsOnRootPath(String multimediaId, String mediaType) {
        File fileSearch = new File(mountFilePath(multimediaId, originalImageDirectory.getAbsolutePath(), mediaType));
        return fileSearch.exists();
    }

    /**
     * Checks the in-memory map, not the disk, so a recorded entry counts as present even if its
     * file is gone.
     */
    public synchronized boolean mediaExistsOnCompilationPath(String multimediaId, boolean originalImageSize) {
        return mediaUrls.containsKey(createMultimediaKey(multimediaId, originalImageSize));
    }

    /**
     * Always checks the scaled-size key for the id derived from the URL.
     */
    public synchronized boolean mediaExistsOnCompilationPath(String url) {
        MultimediaIdResult multimediaIdResult = getMultimediaId(url);
        return mediaUrls.containsKey(createMultimediaKey(multimediaIdResult.getMultimediaId(), false));
    }

    /**
     * For id "123", root "/r" and type "P" the path is "/r/123.pdf"; a null type gives
     * "/r/123.umov".
     */
    protected String mountFilePath(String multimediaId, String root, String mediaType) {
        return root + File.separator + multimediaId + getExtensionByMediaType(mediaType);
    }

    /**
     * Returns true when there is no entry or the stored URL differs from the requested one
     * ignoring case. A stored "X?v=1" against a requested "X?v=2" triggers a new download.
     * Synchronized so that the containsKey and get pair is not split by another call on this
     * instance.
     */
    public synchronized boolean mustDownloadMedia(String id, boolean isOriginalImageSize, String url) {
        boolean mustDownload = true;

        if (mediaUrls.containsKey(createMultimediaKey(id, isOriginalImageSize))) {
            mustDownload = !mediaUrls.get(createMultimediaKey(id, isOriginalImageSize)).equalsIgnoreCase(url);
        }

        return mustDownload;
    }

    public void openMultimediaFile(File mediaFile, String messageTitle, String mediaType) {
        UMovUtils uMovUtils = new UMovUtils(getContext());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only "P", "A" and "V" get data and a MIME type; any other type produces an intent
        // without data.
        if (mediaType.equals("P") || mediaType.equals("P")) {
            intent.setDataAndType(uMovUtils.getUriForFile(getContext(), mediaFile), "application/pdf");
        } else if (mediaType.equals("A")) {
            intent.setDataAndType(uMovUtils.getUriForFile(getContext(), mediaFile), "audio/*");
        } else if (mediaType.equals("V")) {
            intent.setDataAndType(uMovUtils.getUriForFile(getContext(), mediaFile), "video/*");
        }

        // The read and write grant flags let the chosen viewer open the content URI from
        // getUriForFile.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        getContext().startActivity(Intent.createChooser(intent, messageTitle));
    }

    /**
     * Writes logo bytes to original_image/<name>.umov, the path that getFile(name) and getLogo
     * read. No link record is made. Returns null when storage is unavailable, the directory cannot
     * be created, or writing fails.
     */
    public File saveLogo(byte[] mediaArrayBytes, String mediaName) {
        File mediaFile = null;
        if (externalStorageIsOk()) {
            if (createDirectory(true)) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append(originalImageDirectory.getAbsolutePath());
                    sb.append(File.separator);
                    sb.append(mediaName);
                    sb.append(".umov");

                    inputStream = new ByteArrayInputStream(mediaArrayBytes);
                    fileOutputStream = new FileOutputStream(sb.toString());

                    byte[] buffer = new byte[1024 * 10];
                    int byteRead;
                    while ((byteRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteRead);
                    }
                    mediaFile = new File(sb.toString());
                } catch (Exception e) {
                    mediaFile = null;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
            }
        }
        return mediaFile;
    }

    /**
     * Synchronized on this instance around saveFile, which writes the stream, records the link and
     * closes the caller's stream. Returns null on any failure.
     */
    public synchronized File saveMultimedia(InputStream inputStream, String multimediaId, boolean isOriginalImageSize, String url) {
        File multimediaFile = null;
        try {
            if (externalStorageIsOk()) {
                if (createDirectory(isOriginalImageSize)) {
                    multimediaFile = saveFile(inputStream, multimediaId, isOriginalImageSize, url,null);
                } else {
                    showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
                }
            }
        } catch (Exception e) {
            multimediaFile = null;
            e.printStackTrace();
        }
        return multimediaFile;
    }

    public void setDefaultDrawableImage(Bitmap defaultDrawableImage) {
        this.defaultImageBitmap = defaultDrawableImage;
    }

    /**
     * Shorthand with no listener and no Picasso callback that keeps the default image.
     */
    public void setImageByUrlOrDefaultImage(String urlMandantDefaultImage, String urlEntityDefaultImage, ImageView imageView, boolean isOriginalImageSize, int downloadImageWidth, int imageWidth, int imageHeight) {
        setImageByUrlOrDefaultImage(urlMandantDefaultImage,urlEntityDefaultImage, imageView, isOriginalImageSize, null, downloadImageWidth, imageWidth, imageHeight, null);
    }

    /**
     * Loads straight into the view with Picasso, which handles its own caching; no local file or
     * link record is made here. An empty URL does nothing and the callback is never called.
     */
    public void setImageByUrlOrDefaultImageWithPicasso(String multimidiaUrl, ImageView imageView, Callback callback){
        if(!TextUtils.isEmpty(multimidiaUrl)){
            Picasso.with(getContext())
                    .load(multimidiaUrl)
                    .into(imageView, callback);


        }
    }

    public void setImageByUrlOrDefaultImage(String urlMandantDefaultImage, String urlEntityDefaultImage,  ImageView imageView, boolean isOriginalImageSize, ImageLoaderListener imageLoaderListener, int downloadImageWidth, int imageWidth, int imageHeight, Callback callback) {
        setImageByUrlOrDefaultImage(urlMandantDefaultImage,urlEntityDefaultImage, imageView, isOriginalImageSize, imageLoaderListener, downloadImageWidth, imageWidth, imageHeight, callback,true);
    }

    /**
     * The entity URL is used when it is non-empty after the https rewrite; otherwise the mandant
     * URL is used.
     */
    public void setImageByUrlOrDefaultImage(String urlMandantDefaultImage, String urlEntityDefaultImage,  ImageView imageView, boolean isOriginalImageSize, ImageLoaderListener imageLoaderListener, int downloadImageWidth, int imageWidth, int imageHeight, Callback callback, boolean shouldUseDefaultImage) {
        // Falls back to the mandant image when the entity image URL is empty
        String configuredUrl = configureImageUrlIfNecessary(urlEntityDefaultImage);
        if (TextUtils.isEmpty(configuredUrl)) {
            configuredUrl = urlMandantDefaultImage;
        }
        final String multimidaUrl = configuredUrl;

        // This toggle forces original-size handling for every call, overriding the argument.
        if(featureToggle.isEnableDownloadOriginalEntityImages()) {
            isOriginalImageSize = true;
        }

        // Only environment URLs get a density-specific download URL; other URLs are used as they
        // are.
        final String urlToDownload = formatUrlWithScreenDensity(multimidaUrl, isOriginalImageSize, downloadImageWidth);

        // The id comes from the base URL, not urlToDownload, so every density variant of one image
        // shares one id and one file.
        final String multimediaId = extractMultimediaIdFromUrl(multimidaUrl);

        // This branch bypasses ImageLoader completely, so the listener, the default image and the
        // local file cache are not used.
        if(featureToggle.isEnableSoftTransitionOnImages()){
            setImageByUrlOrDefaultImageWithPicasso(urlToDownload,imageView,callback);
        }else{

        final ImageLoader imageLoader = new ImageLoader(getContext(), multimediaId, multimidaUrl, urlToDownload, isOriginalImageSize, shouldUseDefaultImage ? getDefaultImageBitmap() : null, imageView, imageWidth, imageHeight, this);
        imageLoader.setListener(imageLoaderListener);
        enableMemoryCacheOnlyForNoOriginalImageAndImageWithWidthAndHeight(imageLoader, isOriginalImageSize, imageWidth, imageHeight);

        // The parameter may have been reassigned above, so a final copy is needed for the
        // anonymous delegate.
        final boolean isOriginalImageSizeFinal = isOriginalImageSize;

        imageLoader.setDelegate(new DefaultImageLoaderDelegate() {
            @Override
            public Bitmap downloadImage(Context context, String multimediaIdDownload, String url, ImageDownloadMode imageDownloadMode, ImageView imageView) {
                Bitmap bitmap = super.downloadImage(context, multimediaIdDownload, url, imageDownloadMode, imageView);

                if (bitmap != null) {
                    // The link is recorded with the base URL, so later mustDownloadMedia checks
                    // compare against the base URL and not the density-specific one.
                    saveMultimediaLinks(multimidaUrl, isOriginalImageSizeFinal, null);
                }
                return bitmap;

            }

            @Override
            public File createFileToSaveOrLoad(Context context, String id, String path) {
                // Ignores the id and path it receives and always places the file by the outer id
                // and size with the .umov extension. It can return null when storage is not
                // mounted or the directory cannot be made.
                return createFile(multimediaId, isOriginalImageSizeFinal, null);
            }
        });

        imageLoader.loadImageIntoImageViewAsync();
    }
    }

    public Bitmap decodeBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        if ((reqWidth > 0) && (reqHeight > 0)) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } else {
            return BitmapFactory.decodeResource(res, resId);
        }
    }

    /**
     * A maximum of zero or less disables cleanup. With a maximum of 80, usage of 85 returns true
     * and usage of 80 returns false.
     */
    private boolean stillMustDeleteMultimedia(int currentPercentage, int maxPercentage) {
        return maxPercentage > 0 && currentPercentage > maxPercentage;
    }

    private boolean createDirectory(boolean baseOnOriginalImageSize) {
        return createDirectory(baseOnOriginalImageSize ? originalImageDirectory : umovDirectory);
    }

    private boolean createDirectory(File directory) {
        // Returns true when the directory already exists, otherwise the result of mkdirs, which
        // also creates missing parents.
        return directory.exists() ? true : directory.mkdirs();
    }

    /**
     * Only builds the File object after making sure the directory exists; the file itself is not
     * created. Returns null when storage is not mounted, the directory cannot be made, or an
     * exception occurs.
     */
    private File createFile(String multimediaId, boolean isOriginalImageSize, String mediaType) {
        File file = null;
        try {
            if (externalStorageIsOk()) {
                if (createDirectory(isOriginalImageSize)) {
                    String fileFullPath = isOriginalImageSize ? mountFilePath(multimediaId, originalImageDirectory.getAbsolutePath(), mediaType) : mountFilePath(multimediaId, umovDirectory.getAbsolutePath(), mediaType);
                    file = new File(fileFullPath);
                } else {
                    showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
                    file = null;
                }
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    private String formatUrlWithScreenDensity(String url, boolean originalImageSize, int imageWidth) {
        return utils.isUrlFromUMovEnvironment(url) ? utils.getUrlIconDownloadWithScreenDensity(url, getContext(), originalImageSize, imageWidth) : url;
    }

    /**
     * Copies the stream in 10 KB chunks to the path chosen by size and type, then records the
     * link. Both streams are closed in every case, including the caller's input stream, and each
     * close swallows its own errors.
     */
    private File saveFile(InputStream inputStream, String multimediaId, boolean isOriginalImageSize, String url, String mediaType) {
        FileOutputStream fileOutputStream = null;
        File multimidiaFile = null;

        try {

            String fileFullPath;

            if (isOriginalImageSize) {
                fileFullPath = mountFilePath(multimediaId, originalImageDirectory.getAbsolutePath(), mediaType);
            } else {
                fileFullPath = mountFilePath(multimediaId, umovDirectory.getAbsolutePath(), mediaType);
            }

            fileOutputStream = new FileOutputStream(fileFullPath);
            byte[] buffer = new byte[1024 * 10];
            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }

            // The link is recorded only after the whole stream was written, so the map and store
            // mark the media as cached only once the file is complete.
            saveMultimediaLinks(url,isOriginalImageSize,mediaType);

            multimidiaFile = new File(fileFullPath);

        } catch (Exception e) {
            multimidiaFile = null;
        } finally {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
        return multimidiaFile;
    }

    /**
     * The id is derived from the URL again, the time is stored as milliseconds in a string, and
     * mediaType is null for images. Going through createOrUpdate updates the static map as well.
     */
    private void saveMultimediaLinks(String url, boolean isOriginalImageSize, String mediaType) {

        String multimidiaId = getMultimediaId(url).getMultimediaId();

        MultimediaLinks multimediaLinks = new MultimediaLinks();
        multimediaLinks.setId(multimidiaId);
        multimediaLinks.setUrl(url);
        multimediaLinks.setDateTime(String.valueOf(System.currentTimeMillis()));
        multimediaLinks.setOriginalImageSize(isOriginalImageSize);
        multimediaLinks.setMediaType(mediaType);
        createOrUpdate(multimediaLinks);
    }

    private void showToastMessage(String mensage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Non-static inner class, so it is created only through an instance of the service. valid is
     * false when no id could be derived.
     */
    public class MultimediaIdResult {
        private boolean valid;
        private String multimediaId;

        public MultimediaIdResult(boolean valid, String multimediaId) {
            this.valid = valid;
            this.multimediaId = multimediaId;
        }

        public String getMultimediaId() {
            // Never returns null: a null or empty id reads as "".
            return TextUtils.isEmpty(multimediaId) ? "" : multimediaId;
        }

        public boolean isValidMultimediaId() {
            return valid;
        }
    }

    /**
     * Downloads on a worker thread and reports the outcome on the UI thread. The status code is
     * read before saving; for error statuses HttpURLConnection.getInputStream throws inside
     * saveMultimedia, which then returns null, and the callback reports an error according to the
     * status.
     */
    class DownloadMediaRunnable implements Runnable {
        private MediaDownloadCallback mediaDownloadCallback;
        private String url;
        private MultimediaIdResult multimediaIdResult;
        private String mediaType;

        public DownloadMediaRunnable(MediaDownloadCallback mediaDownloadCallback, String url, MultimediaIdResult multimediaIdResult, String mediaType) {
            this.mediaDownloadCallback = mediaDownloadCallback;
            this.url = url;
            this.multimediaIdResult = multimediaIdResult;
            this.mediaType = mediaType;
        }

        @Override
        public void run() {
            try {
                URL getUrl = new URL(url);
                final HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
                connection.connect();

                final int responseCode = connection.getResponseCode();
                final File fileFromUrl = saveMultimedia(connection, multimediaIdResult.getMultimediaId(), false, url, mediaType);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            mediaDownloadCallback.onDownloadError();
                        } else {
                            mediaDownloadCallback.onDownloadSuccess(fileFromUrl);
                        }
                    }
                });

            } catch (IOException exception) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mediaDownloadCallback.onDownloadError();
                    }
                });
            }
        }

    }

    /**
     * The early return for unmounted storage still runs the finally block, so the connection is
     * always disconnected. Synchronized on this instance like the stream overload.
     */
    public synchronized File saveMultimedia(HttpURLConnection connection, String multimediaId, boolean isOriginalImageSize, String url, String mediaType) {
        File file = null;

        try {
            if (!externalStorageIsOk()) {
                return null;
            }

            if (createDirectory(isOriginalImageSize)) {
                file = saveFile(connection.getInputStream(), multimediaId, isOriginalImageSize, url,mediaType);
            } else {
                showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            connection.disconnect();
        }
        return file;
    }

}
