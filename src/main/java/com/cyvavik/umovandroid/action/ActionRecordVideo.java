package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Record button of a video field without a video yet: the camera records a video, which the
 * fields screen gets back under the field's order index and sets as the field's answer.
 */
public class ActionRecordVideo extends LinkedAction {

	/**
	 * The video choice of the field: 0 is a video recorded by the camera.
	 */
	private static final int VIDEO_RECORDED = 0;

	public ActionRecordVideo(Activity activity) {
		super(activity, false);
	}

	/**
	 * Recording is offered only by a video field that has no answer, so that is the field of the
	 * page being recorded for.
	 */
	private TTVideoRecorder getVideoRecorderToRecord() {
		// The first unanswered video field in component order is taken. Null comes back when every
		// video field has an answer.
		for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
			if (component instanceof TTVideoRecorder && TextUtils.isEmpty(component.getAnswer()))
				return (TTVideoRecorder) component;
		}
		return null;
	}

	@Override
	public void doAction() {
		TTVideoRecorder videoRecorder = getVideoRecorderToRecord();

		// With no unanswered video field nothing is set, so no camera opens.
		if (videoRecorder != null) {
			// The choice is stored before the camera opens, so it is set when the video comes
			// back.
			videoRecorder.setLastSelectedVideoOption(VIDEO_RECORDED);

			getResult().setStartActivityForResult(true);
			getResult().setIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
			// The field's order index doubles as the request code, so no two video fields on a
			// page may share one.
			getResult().setRequestCode(videoRecorder.getSectionField().getOrderIndex());
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
