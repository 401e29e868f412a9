package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.ExtractionService;
import com.cyvavik.umovandroid.service.SyncPackageService;
import com.cyvavik.umovandroid.sync.SyncController;

/**
 * Run when the task list comes to the front with automatic background sync: packages the
 * background sync received and left stored are extracted into the task list, unless a sync or an
 * extraction is running.
 */
public class ActionVerifyIfThereAreDataToExtract extends LinkedAction {

	public ActionVerifyIfThereAreDataToExtract(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		// Nothing is done while a sync or an extraction runs. The stored packages stay for a later
		// check.
		if (SyncController.isSynchronizing() || ExtractionService.isExtracting())
			return;

		// Extraction is chained only when the stored packages read back OK and at least one
		// exists.
		if (new SyncPackageService(getActivity()).retrieveAll().isOkAndNotEmpty())
			getResult().setNextAction(new ActionExtractRecordsFromActivityTasks(getActivity()));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
