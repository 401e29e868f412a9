package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.MediaHistorical;

import java.io.File;

/**
 * Tap on a photo of the activity's photo list: the photo opens in the device's image viewer.
 */
public class ActionSelectPhotoHistoricalList extends LinkedAction {

	private final MediaHistorical mediaHistorical;

	public ActionSelectPhotoHistoricalList(Activity activity, boolean showProcessingDialog, MediaHistorical mediaHistorical) {
		super(activity, showProcessingDialog);
		this.mediaHistorical = mediaHistorical;
	}

	@Override
	public void doAction() {
		// Opening is left to the next action; this one only turns the stored path into a file,
		// without checking that it exists.
		getResult().setNextAction(new ActionShowImageOnAndroidImageViewer(getActivity(), new File(mediaHistorical.getFileNameWithPath())));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
