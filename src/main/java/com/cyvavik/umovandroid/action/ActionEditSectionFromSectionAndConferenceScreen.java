package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.ActivityTaskBlockedConstraint;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

/**
 * Wraps every change started on the sections and conference screen (open, edit or delete a
 * section or an item): refused while the activity execution is blocked for editing, otherwise the
 * section becomes the current one and the given action runs.
 */
public class ActionEditSectionFromSectionAndConferenceScreen extends LinkedAction {

	private final Section section;
	private final LinkedAction actionToExecute;
	private Section backupOfCurrentSection;

	public ActionEditSectionFromSectionAndConferenceScreen(Activity activity, Section section, LinkedAction actionToExecute) {
		super(activity, false);
		// The blocked check reads the activity historical that is current when this action is
		// built, not when it runs.
		addConstraint(new ActivityTaskBlockedConstraint(TaskExecutionManager.getInstance().getCurrentActivityHistorical()));
		addConstraint(new DowntimeConstraint(getActivity()));
		this.section = section;
		this.actionToExecute = actionToExecute;
	}

	@Override
	public void doAction() {
		// The wrapped action runs next and finds this section as the current one.
		TaskExecutionManager.getInstance().setCurrentSection(section);
		getResult().setNextAction(actionToExecute);
	}

	@Override
	public void saveStateForRestore() {
		// The section that was current before is kept so undoAction can put it back.
		backupOfCurrentSection = TaskExecutionManager.getInstance().getCurrentSection();
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setCurrentSection(backupOfCurrentSection);
	}
}
