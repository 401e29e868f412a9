package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

/**
 * Plays a recorded video in the device's video player.
 */
public class ActionPlayVideoOnAndroidVideoPlayer extends LinkedAction {

	private final String videoFileNameWithPath;

	public ActionPlayVideoOnAndroidVideoPlayer(Activity activity, String videoFileNameWithPath) {
		super(activity, false);
		this.videoFileNameWithPath = videoFileNameWithPath;
	}

	@Override
	public void doAction() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The video is handed through the app's file provider, so the player gets read access to
		// a file of the app's own storage.
		intent.setDataAndType(new UMovUtils(getActivity()).getUriForFile(getActivity(), new File(videoFileNameWithPath)), "video/*");
		// Without this flag the player gets no read access to the content URI from the file
		// provider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Only the intent is set and startActivityForResult stays false, so no result is awaited.
		getResult().setIntent(intent);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
