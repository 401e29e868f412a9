/*
 * Captures photos with the app's own ActivityCamera and reads the original from imagePath.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvavik.umovandroid.view.ActivityCamera;

import java.io.File;
import java.io.IOException;

public class ImageManagerForEmbeddedCamera extends ImageManager {

	protected ImageManagerForEmbeddedCamera(Context context) {
		super(context);
	}
	
	protected ImageManagerForEmbeddedCamera(Context context, Uri uri) {
		// The uri's path part becomes the image path, so the uri must be non-null. The
		// one-argument constructor leaves the path null until setImagePath is called.
		super(context, uri.getPath());
	}

	@Override
	public Intent getIntentForPhotoCapture() {
		Intent intent = new Intent(getContext(), ActivityCamera.class);
		return intent;
	}
	
	@Override
	public byte[] loadOriginalPhotoFile() throws IOException{
		File imageFile = new File(getImagePath());
		return super.loadOriginalPhotoFile(imageFile);
	}

}
