/*
 * Captures through a camera app that answers ACTION_IMAGE_CAPTURE, writing to a fixed imageTmp.jpg
 * in the app's external pictures directory. Decoding and loadOriginalPhotoFile both read the photo
 * back from that file.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;
import java.io.IOException;

public class ImageManagerForExternalCameraApp extends ImageManager{

	public ImageManagerForExternalCameraApp(Context context) {
		super(context, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/imageTmp.jpg");
	}
	
	@Override
	public Bitmap decodeImage() {
		// Asks the runtime for a garbage collection before the bitmap is allocated.
		System.gc();
		return super.decodeImage();
	}

	@Override
	public Intent getIntentForPhotoCapture() {
		UMovUtils uMovUtils = new UMovUtils(getContext());
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		setIntentToUseTimeStampCameraFreeAsDefaultCameraApp(takePictureIntent);
		
		File imageFile = new File(getImagePath());
		// The file is wrapped in a uri and set as EXTRA_OUTPUT. Matching handlers then get read
		// and write grants on it, so the camera app can save the photo there.
		Uri bmpUri = uMovUtils.getUriForFile(getContext(), imageFile);
		
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, bmpUri);
		
		resolveIntentPermissionFromFileProvider(takePictureIntent, bmpUri);
		
		return takePictureIntent;
	}
	
	@Override
	public byte[] loadOriginalPhotoFile() throws IOException {
		File imageFile = new File(getImagePath());
		return super.loadOriginalPhotoFile(imageFile);
	}

}
