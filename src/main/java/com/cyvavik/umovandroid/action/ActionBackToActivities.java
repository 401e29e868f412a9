/*
 * Handles going back from the current activity by chaining to ActionSuspendOrCancelActivity,
 * guarded by a blocked-task constraint built from the activity historical current at construction.
 * saveStateForRestore snapshots the execution state and undoAction writes that snapshot back, so
 * undoAction relies on the snapshot having been taken first; otherwise it saves null.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.ActivityTaskBlockedConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.service.ExecutionStateService;

public class ActionBackToActivities extends LinkedAction {

    private ExecutionState backupOfPreviousExecutionState;
    private final ExecutionStateService executionStateService;
    
	public ActionBackToActivities(Activity activity) {
		super(activity,true);
        addConstraint(new ActivityTaskBlockedConstraint(TaskExecutionManager.getInstance().getCurrentActivityHistorical()));
 		executionStateService = new ExecutionStateService(getActivity());
	}

	@Override
	public void doAction() {
		getResult().setNextAction(new ActionSuspendOrCancelActivity(getActivity(), false, null));
	}

	@Override
	public void saveStateForRestore() {
		backupOfPreviousExecutionState= executionStateService.getExecutionState();
	}

	@Override
	public void undoAction() {
        executionStateService.saveExecutionState(backupOfPreviousExecutionState);
	}
}
