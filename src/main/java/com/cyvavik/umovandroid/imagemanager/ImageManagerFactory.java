/*
 * Chooses which ImageManager subclass to build from feature toggles read once at construction. The
 * embedded camera has priority, then the uri-based external app, and otherwise the external app
 * with its fixed temp file.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.Context;
import android.net.Uri;

import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;

public class ImageManagerFactory {

	private final Context context;
	private final FeatureToggle featureToggle;

	public ImageManagerFactory(Context context) {
		super();
		this.context = context;
		this.featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}

	public ImageManager createImageManager() {
		if (featureToggle.mustUseEmbeddedCamera()) {
			return new ImageManagerForEmbeddedCamera(context);
		}
		if(featureToggle.isEnableImageManagerForExternalCameraAppWithUri()){
			return new ImageManagerForExternalCameraAppWithUri(context);
		}
		return new ImageManagerForExternalCameraApp(context);
	}

	public ImageManager createImageManager(Uri uri) {
		if (featureToggle.mustUseEmbeddedCamera()) {
			return new ImageManagerForEmbeddedCamera(context, uri);
		}
		if(featureToggle.isEnableImageManagerForExternalCameraAppWithUri()){
			return new ImageManagerForExternalCameraAppWithUri(context, uri);
		}
		// This last case takes no uri, because that manager always uses its fixed temp file path.
		return new ImageManagerForExternalCameraApp(context);
	}

}
