/*
 * Builds a list adapter over every group the task execution manager holds and puts it on the
 * action result under the master groups title. The task and activity availability and downtime
 * constraints are added in the constructor, before the action runs.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.adapter.MasterGroupListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Tap on the master group header of the items screen: lists the section's master groups, and the
 * one picked opens.
 */
public class ActionShowMasterGroupsMD extends LinkedAction {

	public ActionShowMasterGroupsMD(Activity activity) {
		super(activity, true);

		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		// The cast requires the calling activity to be a TTActionBarActivity; any other activity
		// throws ClassCastException here.
		MasterGroupListAdapterNew adapter = new MasterGroupListAdapterNew((TTActionBarActivity) getActivity(), TaskExecutionManager.getInstance().getAllGroups());
		getResult().setBaseAdapter(adapter, getActivity().getString(R.string.masterGroups), true);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
