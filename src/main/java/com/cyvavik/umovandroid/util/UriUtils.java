package com.cyvavik.umovandroid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path behind a uri from the camera or the gallery: a file uri gives its path; a content
 * uri the file the media store records for it, or, when the provider has no file path (a file
 * provider, a cloud document), a copy of its content in the app's cache.
 */
public class UriUtils {

    private final Context context;

    public UriUtils(Context context) {
        this.context = context;
    }

    /**
     * Null for a null uri or content that cannot be read.
     */
    public String getPathByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(uri);
            // A recorded path the app cannot read is not returned; the content is copied instead.
            if (path != null && new File(path).canRead()) {
                return path;
            }
            return copyToCache(uri);
        }
        // Other schemes give the uri's path as it stands.
        return uri.getPath();
    }

    @SuppressWarnings("deprecation")
    private String getDataColumn(Uri uri) {
        Cursor cursor = null;
        try {
            // Providers without a DATA column may throw or report no such column. Both cases give
            // null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // the provider has no data column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String copyToCache(Uri uri) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            // The name comes from the millisecond time, so each call writes a new file.
            File copy = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
            output = new FileOutputStream(copy);
            byte[] buffer = new byte[8 * 1024];
            int read;
            // read gives -1 at the end of the stream; each chunk writes only the bytes read.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
