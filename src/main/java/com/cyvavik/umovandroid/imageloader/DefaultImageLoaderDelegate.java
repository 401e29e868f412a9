/*
 * Downloads an image to a file and decodes it from there. downloadImage asks
 * createFileToSaveOrLoad for the target file, fills it by the byte-array path or the streaming
 * path according to the mode, and decodes a bitmap only when the write finished. A failed write
 * deletes the partial file, so a later check of file.exists() does not find a truncated image.
 */
package com.cyvavik.umovandroid.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads an image for ImageLoader through HttpConnector, keeps it in the file given by
 * createFileToSaveOrLoad and decodes it from there. Callers override createFileToSaveOrLoad to
 * put the file where their media live.
 */
public class DefaultImageLoaderDelegate {

    /**
     * Returns null when the download, the write or the decoding fails.
     */
    public Bitmap downloadImage(Context context, String multimediaId, String url, ImageDownloadMode imageDownloadMode, ImageView imageView) {
        // A subclass may return null here; then nothing is downloaded and the result is null.
        File file = createFileToSaveOrLoad(context, multimediaId, url);
        if (file == null) {
            return null;
        }
        boolean saved;
        // Every mode other than BYTE_ARRAY, including a null mode, takes the streaming path.
        if (imageDownloadMode == ImageDownloadMode.BYTE_ARRAY) {
            saved = downloadAsByteArray(context, url, file);
        } else {
            saved = downloadAsStream(context, url, file);
        }
        // BitmapFactory.decodeFile also gives null when the saved bytes are not a decodable image,
        // so a successful download can still end in null.
        return saved ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * The default file sits in the app's cache directory and is named by the id alone; the path
     * argument is not used here, so two URLs with the same id share one file.
     */
    public File createFileToSaveOrLoad(Context context, String id, String path) {
        return new File(context.getCacheDir(), id);
    }

    private boolean downloadAsByteArray(Context context, String url, File file) {
        HttpConnectorResult result = new HttpConnector(context).connectAndGetResponseAsByteArray(url);
        // The whole response body is held in memory before it is written, unlike the streaming
        // path.
        if (!result.isSuccess() || result.getReceivedDataByteArrayFormat() == null) {
            return false;
        }
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(result.getReceivedDataByteArrayFormat());
            return true;
        } catch (IOException e) {
            // Deleting the partial file keeps ImageLoader from later treating it as an already
            // downloaded image.
            file.delete();
            return false;
        } finally {
            close(output);
        }
    }

    private boolean downloadAsStream(Context context, String url, File file) {
        HttpURLConnection connection = new HttpConnector(context).getConnection(url);
        if (connection == null) {
            return false;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            close(input);
            close(output);
            // Disconnects after both streams are closed, on success and on failure alike.
            connection.disconnect();
        }
    }

    /**
     * Errors while closing are swallowed, so they cannot replace the result the caller already
     * has.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
