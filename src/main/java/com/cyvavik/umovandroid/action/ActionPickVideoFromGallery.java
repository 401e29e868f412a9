package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.imagegallery.MediaGallery;

/**
 * Gallery button of a video field: the gallery opens to pick a video, and the fields screen gets
 * it back under the field's order index and sets it as the field's answer.
 */
public class ActionPickVideoFromGallery extends LinkedAction {

	/**
	 * The video choice of the field: 1 is a video picked from the gallery.
	 */
	private static final int VIDEO_FROM_GALLERY = 1;

	private final TTVideoRecorder videoRecorder;

	public ActionPickVideoFromGallery(Activity activity, TTVideoRecorder videoRecorder) {
		super(activity, false);
		this.videoRecorder = videoRecorder;
	}

	@Override
	public void doAction() {
		// The choice is stored before the gallery opens, so it is already set when the picked
		// video comes back.
		videoRecorder.setLastSelectedVideoOption(VIDEO_FROM_GALLERY);

		// The gallery is opened on the UI thread, and it gets the same choice value.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MediaGallery(getActivity()).openGallery(videoRecorder.getSectionField(), VIDEO_FROM_GALLERY);
			}
		});
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
