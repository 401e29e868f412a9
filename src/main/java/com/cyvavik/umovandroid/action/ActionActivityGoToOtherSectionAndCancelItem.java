package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * Back command of a section opened from a section field, after the user changed the item: the
 * item is cancelled in the given mode and the section that opened it is shown again.
 */
public class ActionActivityGoToOtherSectionAndCancelItem extends ActionCancelItem {

	public ActionActivityGoToOtherSectionAndCancelItem(Activity activity, Item item, int mode) {
		super(activity, item, mode, TaskExecutionManager.getInstance().getCurrentSection());
	}

	@Override
	protected void executeSuccessfulFlowAfterCancel() {
		// Returns to the section that opened this one, instead of the flow of the base cancel.
		getResult().setNextAction(new ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(getActivity()));
	}
}
