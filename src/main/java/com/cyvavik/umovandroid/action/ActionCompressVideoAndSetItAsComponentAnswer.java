package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.service.VideoService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

/**
 * Takes the video recorded by the camera or picked from the gallery, compresses it into the
 * videos folder and sets it as the answer of the video field, showing the compressing dialog
 * meanwhile.
 */
public class ActionCompressVideoAndSetItAsComponentAnswer extends LinkedAction {

	private final TTVideoRecorder videoRecorder;
	private final Intent data;
	private final ContentResolver contentResolver;

	public ActionCompressVideoAndSetItAsComponentAnswer(Activity activity, TTVideoRecorder videoRecorder, Intent data,
			ContentResolver contentResolver) {
		// True so that a processing dialog exists for the mode set in doAction.
		super(activity, true);
		this.videoRecorder = videoRecorder;
		this.data = data;
		this.contentResolver = contentResolver;
	}

	@Override
	public void doAction() {
		// The mode is set first, so the dialog shows the compressing state for the whole run.
		setProcessingDialogMode(ProcessingDialog.MODE_LOADING_AND_COMPRESSING_VIDEO);

		// VideoService does the compression and sets the answer; this action only passes the
		// recorder, intent and resolver through.
		new VideoService(getActivity()).setVideoAsFieldAnswer(getActivity(), videoRecorder, data, contentResolver);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
