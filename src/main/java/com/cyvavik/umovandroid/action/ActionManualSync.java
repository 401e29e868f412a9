package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Sync the agent asks for from the task screens or the menu: sends what is pending, receives the
 * server's data and shows the task list again when it ends.
 */
public class ActionManualSync extends ActionSync {

	public ActionManualSync(Activity activity, boolean backToTasksList) {
		// Only backToTasksList varies; the other arguments are fixed for every manual sync.
		super(activity, backToTasksList, 2, true);
	}
}
