package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

/**
 * Returns from a section opened through a section field to the section whose field opened it.
 */
public class ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType extends LinkedAction {

	public ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// Read before the clear below, which would otherwise lose the section to return to.
		Section sectionBefore = taskExecutionManager.getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();

		// Cleared first, so the section reopened below no longer counts as opened by a section
		// field.
		taskExecutionManager.clearSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();

		getResult().setNextAction(new ActionExecuteSection(getActivity(), sectionBefore));
		// The action stack is cleared, as when the next mandatory section opens.
		getResult().setClearActionStack(true);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
