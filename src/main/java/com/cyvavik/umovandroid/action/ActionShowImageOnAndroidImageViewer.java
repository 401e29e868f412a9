package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

/**
 * Shows an image file of the app in the device's image viewer.
 */
public class ActionShowImageOnAndroidImageViewer extends LinkedAction {

	private final File imageFile;

	public ActionShowImageOnAndroidImageViewer(Activity activity, File imageFile) {
		super(activity, false);
		this.imageFile = imageFile;
	}

	@Override
	public void doAction() {
		// No package is set, so any app that views images can take the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The image is handed through the app's file provider, so the viewer gets read access to a
		// file of the app's own storage whatever its extension is.
		intent.setDataAndType(new UMovUtils(getActivity()).getUriForFile(getActivity(), imageFile), "image/*");
		// Without this flag the viewer would get the URI but no permission to read it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		getResult().setIntent(intent);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
