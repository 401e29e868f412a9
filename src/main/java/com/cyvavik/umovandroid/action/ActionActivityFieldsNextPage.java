/*
 * Advances the fields screen by one page after the inherited validation, expressions and save
 * succeed, by queueing a ShowFields action for the next page of the current section going forward.
 * The return flag must be set before that flow runs, because it is copied onto the new action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

public class ActionActivityFieldsNextPage extends ActionActivityFieldsValidate {
	private final boolean someScreenWasShowed;
	private boolean mustBackToSectionsAndConference;
	public ActionActivityFieldsNextPage(Activity activity, int currentFieldsPage, boolean someScreenWasShowed) {
		super(activity, currentFieldsPage);
		this.someScreenWasShowed = someScreenWasShowed;
	}
	
	@Override
	protected void executeSuccessfulFlowAfterValidate() {
		// Example: with currentFieldsPage 2, the queued action shows page 3 in MODE_GOING_FORWARD.
		ActionShowFields actionShowFields = new ActionShowFields(this.getActivity(),(this.currentFieldsPage + 1), ActionShowFields.MODE_GOING_FORWARD, this.someScreenWasShowed,TaskExecutionManager.getInstance().getCurrentSection());
		actionShowFields.setMustBackToSectionsAndConference(this.mustBackToSectionsAndConference);
		this.getResult().setNextAction(actionShowFields);
	}
	
	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
