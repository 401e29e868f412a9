/*
 * Saves the confirmed image bytes as the next photo file of the current activity task. Only when
 * the file is written does it create the media historical and chain to ActionPhotoFlow. A failed
 * write creates no record, sets no next action and shows the image service's message instead. The
 * task, activity task and historical come from TaskExecutionManager, and the photo number comes
 * from PhotoManager, so both must already hold the current photo step when this runs.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.WriteFileResult;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;

/**
 * Keeps an accepted photo (or drawing) of the activity's photo step: the image is written as the
 * next photo of the current activity task, recorded as its media historical, and the photo flow
 * goes on.
 */
public class ActionConfirmPhotoYes extends LinkedAction {

	/**
	 * Image bytes from the confirm screen, handed as they are to the image service.
	 */
	private final byte[] imageBinary;

	public ActionConfirmPhotoYes(Activity activity, boolean showProcessingDialog, byte[] imageBinary) {
		super(activity, showProcessingDialog);
		this.imageBinary = imageBinary;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Task task = taskExecutionManager.getCurrentTask();
		ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();

		// The same number names the saved file and is stored on the media historical, which ties
		// the record to its file.
		int photoNumber = PhotoManager.getInstance(getActivity()).getPhotoNumber();

		WriteFileResult writeFileResult = new ImageService(getActivity()).saveActivityTaskImage(imageBinary, activityTask.getId(), photoNumber);

		if (writeFileResult.isSuccess()) {
			new MediaHistoricalService(getActivity()).createMediaImageHistoricalForActivityTask(task.getId(), activityTask.getId(),
					activityHistorical, writeFileResult.getFileNameWithPath(), photoNumber);

			getResult().setNextAction(new ActionPhotoFlow(getActivity()));
		} else {
			// With no next action set, the photo flow stops at this message.
			getResult().setMessage(writeFileResult.getMessage());
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
