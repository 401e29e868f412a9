/*
 * Captures with a camera app around a uri given at construction. Results are read back by
 * resolving that uri to a file path through UriUtils on each call. The capture intent carries no
 * output extra; only read and write grants on the stored uri are added.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvavik.umovandroid.util.UriUtils;

import java.io.File;
import java.io.IOException;

public class ImageManagerForExternalCameraAppWithUri extends ImageManager{
	
	private Uri uri;

	protected ImageManagerForExternalCameraAppWithUri(Context context) {
		super(context);
	}
	
	protected ImageManagerForExternalCameraAppWithUri(Context context, Uri uri) {
		super(context);
		this.uri = uri;
	}
	
	@Override
	public Bitmap decodeImage() {
		// The path is resolved here rather than at construction and then stored, so the base
		// class's decoding and EXIF loading use it.
		String imagePath = new UriUtils(getContext()).getPathByUri(uri);
		setImagePath(imagePath);
		return super.decodeImage();
	}

	@Override
	public Intent getIntentForPhotoCapture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		setIntentToUseTimeStampCameraFreeAsDefaultCameraApp(takePictureIntent);
		
		resolveIntentPermissionFromFileProvider(takePictureIntent, uri);
		
		return takePictureIntent;
	}
	
	@Override
	public byte[] loadOriginalPhotoFile() throws IOException {
		String path = new UriUtils(getContext()).getPathByUri(uri);
		File imageFile = new File(path);
		return super.loadOriginalPhotoFile(imageFile);
	}

}
