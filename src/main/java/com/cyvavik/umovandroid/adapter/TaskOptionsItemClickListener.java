/*
 * The activity is reached through the options listener's grid adapter, and the task through the
 * options listener itself. Both are read at click time.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.cyvavik.umovandroid.action.ActionSelectTaskDataOldUiVersion;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromListOldUiVersion;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.model.Task;

/**
 * Runs the option chosen in a grid task's options dialog, in the order TaskOptionsClickListener
 * lists them: execute, then location data and map. The dialog closes first.
 */
class TaskOptionsItemClickListener implements AdapterView.OnItemClickListener {

	private final TaskOptionsClickListener taskOptionsClickListener;
	private final Dialog dialog;

	TaskOptionsItemClickListener(TaskOptionsClickListener taskOptionsClickListener, Dialog dialog) {
		this.taskOptionsClickListener = taskOptionsClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes before the chosen action starts, so it does not stay over whatever
		// that action opens.
		dialog.dismiss();

		Activity activity = taskOptionsClickListener.taskGridAdapter.activity;
		Task task = taskOptionsClickListener.task;
		switch (position) {
			case 0:
				new ActionSelectTaskFromListOldUiVersion(activity, task).execute();
				break;
			case 1:
				new ActionSelectTaskDataOldUiVersion(activity, task.getId(), true).execute();
				break;
			case 2:
				new ActionShowGeocoordinatesOrAddressOnMap(activity, task).execute();
				break;
			// Any other position only closes the dialog.
			default:
				break;
		}
	}
}
