package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.model.Location;

/**
 * Queries entry of the side menu: opens the analytical query of the agent, not limited to the
 * location of a task.
 */
public class ActionActivityMenuQueries extends LinkedAction {

	public ActionActivityMenuQueries(Activity activity) {
		super(activity, true);
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		// The downtime constraint still applies here, unlike the messages entry.
		getResult().setNextAction(new ActionShowAnaliticalQuery(getActivity(), new Location()));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
