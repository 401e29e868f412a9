package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.view.ActivityLocationEditNew;

/**
 * Opens the location edit screen, either for a location of a task, edited on the device and sent
 * with the next sync, or for a new location. A new location created from the add location menu is
 * only a location; one created while including a task gets a task too.
 */
public class ActionEditLocation extends ActionBehavior {

	/**
	 * Public so the edit screen reads the location and the flag under the same keys.
	 */
	public static final String ID_EXTRA_LOCATION = "com.cyvavik.umovandroid.view.ActivityLocationEditNew.location";
	public static final String ID_EXTRA_CREATE_TASK_FOR_LOCATION = "com.cyvavik.umovandroid.view.ActivityLocationEditNew.createTaskForLocation";

	private final Location location;
	private final boolean createTaskForLocation;

	/**
	 * Private, so the two factory methods below are the only way to set the flag.
	 */
	private ActionEditLocation(Activity activity, Location location, boolean createTaskForLocation) {
		super(activity, false);
		addConstraint(new DowntimeConstraint(getActivity()));
		this.location = location;
		this.createTaskForLocation = createTaskForLocation;
	}

	/**
	 * From the add location menu the flag is false and only the location is saved; from task
	 * inclusion it is true and a task is created too.
	 */
	public static ActionEditLocation createActionForCreateLocation(Activity activity, boolean isAddNewLocationView) {
		// A location that has no central id yet is saved as a new location.
		return new ActionEditLocation(activity, new Location(), !isAddNewLocationView);
	}

	/**
	 * Editing an existing location never creates a task.
	 */
	public static ActionEditLocation createActionForEditLocationOffline(Activity activity, Location location) {
		return new ActionEditLocation(activity, location, false);
	}

	@Override
	public void run() {
		Intent intent = new Intent(getActivity(), ActivityLocationEditNew.class);
		intent.putExtra(ID_EXTRA_LOCATION, location);
		intent.putExtra(ID_EXTRA_CREATE_TASK_FOR_LOCATION, createTaskForLocation);
		getResult().setIntent(intent);
	}
}
