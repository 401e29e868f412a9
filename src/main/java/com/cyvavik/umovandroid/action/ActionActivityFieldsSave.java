package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.SectionService;

/**
 * Save command of the fields screen: validates and saves the page, then leaves the fields screen
 * forward, to the next item, section or the finalization.
 */
public class ActionActivityFieldsSave extends ActionActivityFieldsValidate {

	private final boolean someScreenWasShowed;
	private boolean mustBackToSectionsAndConference;

	/**
	 * Used by the fields screen itself, so a screen was shown.
	 */
	public ActionActivityFieldsSave(Activity activity, int currentFieldsPage) {
		this(activity, currentFieldsPage, true);
	}

	/**
	 * Pass false when the save runs without the fields screen having been shown. The value only
	 * goes on to ActionQuitFieldsScreen.
	 */
	public ActionActivityFieldsSave(Activity activity, int currentFieldsPage, boolean someScreenWasShowed) {
		super(activity, currentFieldsPage);
		this.someScreenWasShowed = someScreenWasShowed;
	}

	@Override
	protected void executeSuccessfulFlowAfterValidate() {
		// The item is filled: it no longer counts as the incomplete one, and the section status is
		// worked out again with its new historicals.
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// Cleared before the section status is worked out again, so the status sees the item as no
		// longer incomplete.
		new ExecutionStateService(this.getActivity()).clearIncompleteSectionSubgroupAndItemInformation();
		new SectionService(this.getActivity()).manageSectionStatus(taskExecutionManager.getCurrentTask(), taskExecutionManager.getCurrentSection(),
				taskExecutionManager.getCurrentActivityHistorical(), taskExecutionManager);
		ActionQuitFieldsScreen actionQuitFieldsScreen = new ActionQuitFieldsScreen(this.getActivity(),
				ActionQuitFieldsScreen.Direction.DIRECTION_FORWARD, this.someScreenWasShowed);
		// Stays false unless it is set before the action runs; it is only passed on.
		actionQuitFieldsScreen.setMustBackToSectionsAndConference(this.mustBackToSectionsAndConference);
		this.getResult().setNextAction(actionQuitFieldsScreen);
	}

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
