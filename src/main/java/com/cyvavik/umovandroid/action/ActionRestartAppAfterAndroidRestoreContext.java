package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.UMovMainActivity;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;

/**
 * Used when Android recreates a screen whose execution state can't be trusted: the agent stays the
 * current one and the app starts again from its first screen in a new task, which logs the stored
 * agent in again.
 */
public class ActionRestartAppAfterAndroidRestoreContext extends LinkedAction {

	private final Agent agent;

	public ActionRestartAppAfterAndroidRestoreContext(Activity activity, Agent agent) {
		super(activity, false);
		this.agent = agent;
	}

	@Override
	public void doAction() {
		// The agent is set before the restart intent, so it is already the current one when the
		// first screen starts.
		TaskExecutionManager.getInstance().setCurrentAgent(agent);

		Intent intent = new Intent(getActivity(), UMovMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getResult().setIntent(intent);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
