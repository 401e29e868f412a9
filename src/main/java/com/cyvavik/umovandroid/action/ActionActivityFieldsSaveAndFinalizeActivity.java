package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Finalize command of the fields screen when the page must be kept: validates and saves the page,
 * then starts the activity finalization.
 */
public class ActionActivityFieldsSaveAndFinalizeActivity extends ActionActivityFieldsValidate {

	public ActionActivityFieldsSaveAndFinalizeActivity(Activity activity, int currentFieldsPage) {
		super(activity, currentFieldsPage);
	}

	@Override
	protected void executeSuccessfulFlowAfterValidate() {
		// The item is not cancelled here, unlike the without-save variant; finalization follows
		// the validated save directly.
		this.getResult().setNextAction(new ActionFinalizeActivityTask1PrePhotos(this.getActivity(), true));
	}
}
