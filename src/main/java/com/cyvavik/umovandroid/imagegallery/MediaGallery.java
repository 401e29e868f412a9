/*
 * Reads picked gallery media and starts the system picker. Given a content uri, it resolves a file
 * path through UriUtils to read EXIF data, or it streams the raw bytes through the content
 * resolver. openGallery starts a pick activity, and the calling Activity receives its result.
 */
package com.cyvavik.umovandroid.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaGallery {

	/**
	 * These are the values accepted by the typeGallery argument of openGallery.
	 */
	private static final int IMAGE = 0;
	private static final int VIDEO = 1;

	private final Context context;

	public MediaGallery(Context context) {
		this.context = context;
	}
	
	/**
	 * Resolves the uri to a file path and opens EXIF data from that path; an IOException while
	 * opening gives null instead.
	 */
	public ExifInterface getExifInterfaceOfImageFromGallery(Uri uri) {
		try {
			UriUtils uriUtils = new UriUtils(context);
			String path = uriUtils.getPathByUri(uri);
			ExifInterface exifInterface = new ExifInterface(path);
			return exifInterface;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies the whole stream in 1024-byte chunks, so a 2500-byte item is read as 1024, 1024 and
	 * 452 bytes. Any exception is printed and the method returns null; both streams are closed
	 * either way.
	 */
	public byte[] getMediaFromGallery(Uri uri) {
		InputStream inputStream = null;
		ByteArrayOutputStream byteBuffer = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, bufferSize)) != -1)
				byteBuffer.write(buffer, 0, len);
			byteBuffer.flush();
			byte[] bytes = byteBuffer.toByteArray();
			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
				if(byteBuffer !=  null){
					byteBuffer.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getMediaPathFromUri(Uri uri) {
		UriUtils uriUtils = new UriUtils(context);
		String path = uriUtils.getPathByUri(uri);
		return path;
	}

	public void openGallery(Field field, int typeGallery) {
		Intent intent = null;
		switch (typeGallery) {
		case IMAGE:
			// Images are picked from the external store, as are videos.
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			break;
		case VIDEO:
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			break;
		default:
			intent = null;
		}
		((Activity) context).startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
	}
}
