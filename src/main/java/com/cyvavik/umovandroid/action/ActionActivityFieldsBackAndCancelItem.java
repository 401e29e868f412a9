package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * Back command on the first fields page of an item list or section list: the item of the current
 * section is cancelled in the given mode and the flow goes back from the fields screen.
 */
public class ActionActivityFieldsBackAndCancelItem extends ActionCancelItem {

	public ActionActivityFieldsBackAndCancelItem(Activity activity, Item item, int mode) {
		// The section is read when the command is built, so the cancel uses the section that is
		// current at that moment.
		super(activity, item, mode, TaskExecutionManager.getInstance().getCurrentSection());
	}
}
