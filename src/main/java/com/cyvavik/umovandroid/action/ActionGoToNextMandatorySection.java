/*
 * Moves an accelerated execution on from the current section: the section service looks for the
 * next mandatory section after the current one among the current sections, and the current screen
 * closes in either case. A found section opens with the current section passed along, and without
 * one the sections list opens instead.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;

/**
 * Next section command of the items screens in an accelerated execution: opens the next mandatory
 * section after the current one, or the sections list when there is none.
 */
public class ActionGoToNextMandatorySection extends ActionBehavior {

	public ActionGoToNextMandatorySection(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void run() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section currentSection = taskExecutionManager.getCurrentSection();
		Section nextMandatorySection = new SectionService(getActivity()).getNextMandatorySection(currentSection,
				taskExecutionManager.getCurrentSections());

		getResult().setFinishActivity(true);

		if (nextMandatorySection != null) {
			getResult().setNextAction(new ActionExecuteSection(getActivity(), nextMandatorySection, currentSection));
			// The action stack is cleared only on this branch; opening the sections list keeps it.
			getResult().setClearActionStack(true);
		} else {
			getResult().setNextAction(new ActionShowSections(getActivity()));
		}
	}
}
