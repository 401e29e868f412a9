/*
 * The second step of the linked actions that finalize an activity task. doAction runs the
 * post-activity expressions, and their flow either cancels the finalization with a message and an
 * undo, or goes on to confirmFinalization. A flow of 2 also keeps a warning text. The activity
 * task's confirmClosure mode then picks one of three paths: chain straight to step three, show a
 * confirmation dialog whose answer comes back through onMessageDismissed, or hand over to
 * ActionCheckData. The bypass setters must be called before doAction, because they are only read
 * while a mode is being chosen. Undo cancels the activity through ActivityTaskService.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

public class ActionFinalizeActivityTask2PreConfirmation extends LinkedAction implements ActionMessage.ActionMessageCallback {

	/**
	 * Null unless the expression flow returned 2. When set, it is put in front of the dialog text,
	 * or given to ActionCheckData as its custom message.
	 */
	private String expressionWarningMessage = null;

	/**
	 * Read only in confirmClosure mode 2, where true replaces the data check with the plain
	 * dialog.
	 */
	private boolean byPassActivityValidation = false;

	/**
	 * Read only in confirmClosure mode 3, with the same effect as the mode 2 flag.
	 */
	private boolean byPassActivityValidationUncollected = false;

	/**
	 * Selects the previous flow given to ActionCheckData: SECTION_FIELDS when true, UNSPECIFIED
	 * otherwise.
	 */
	private boolean backToActivityFields;
	
	private ActivityTaskService activityTaskService;
	
	public ActionFinalizeActivityTask2PreConfirmation(Activity activity) {
		this(activity, false);
	}
	
	public ActionFinalizeActivityTask2PreConfirmation(Activity activity, boolean backToActivityFields) {
		super(activity, true);

		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		
		this.backToActivityFields = backToActivityFields;
		
		activityTaskService = new ActivityTaskService(getActivity());
	}

	private void confirmFinalization() {
		final ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		final ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());

		// confirm closure mode configured on the activity
		switch (currentActivityTask.getConfirmClosure()) {
			// Mode 0 never forces a dialog; one appears only when an expression warning exists.
			case 0:
				showFinalizationConfirmationMessageDialogOnlyIfNeeded();
				break;
			// Mode 1 lets ActivityTaskService decide whether the popup is required, and falls back
			// to the mode 0 behaviour when it is not.
			case 1:
				if (activityTaskService.mustShowFinalizeConfirmationPopup(TaskExecutionManager.getInstance())) {
					showFinalizationConfirmationMessageDialog();
				} else {
					showFinalizationConfirmationMessageDialogOnlyIfNeeded();
				}
				break;
			// Any confirmClosure value outside 0 to 3 sets neither a next action nor a message.
			case 2:
				if (byPassActivityValidation) {
					showFinalizationConfirmationMessageDialog();
				} else {
					showFinalizationConfirmationMessageAndCheckData();
				}
				break;
			case 3:
				if (byPassActivityValidationUncollected) {
					showFinalizationConfirmationMessageDialog();
				} else {
					showFinalizationConfirmationMessageAndCheckData();
				}
				break;
		}

	}

	/**
	 * Executes the post activity expressions, which decide whether the
	 * finalization goes on, goes on with a warning message or is cancelled.
	 */
	private void executeExpressions() {
		ExpressionsController expressionsController = ExpressionsController.getInstance(getActivity());
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ExpressionsFlow expressionsFlow = expressionsController.executePostActivityExpressions(taskExecutionManager.getCurrentActivityTask().getId(), taskExecutionManager);

		// Flow 1 finalizes with no warning, flow 2 finalizes with a warning, and flow 3 cancels;
		// other values set no result.
		switch (expressionsFlow.getFlow()) {
		case 1:
			confirmFinalization();
			break;
		case 3:
			String warningMessage = expressionsFlow.getMessage();
			getResult().setMessage(new ActionMessage(null, warningMessage, expressionsFlow.isShowMessageAsToast() ? ActionMessageType.TOAST : ActionMessageType.SIMPLE));
			// The undo makes undoAction cancel the activity, so the task does not stay
			// half-finalized after a blocking expression.
			getResult().setUndo(true);
			break;
		case 2:
			this.expressionWarningMessage = expressionsFlow.getMessage();
			confirmFinalization();
			break;
		}	
	}

	@Override
	public void doAction() {
		executeExpressions();
	}

	private void finalizeActivity() {
		getResult().setNextAction(getNextAction());
	}

	private LinkedAction getNextAction() {
		return new ActionFinalizeActivityTask3CheckMandatoryGpsRetry(getActivity());
	}

	@Override
	public void onMessageDismissed(boolean confirmed) {
		// The automatic date and time check runs before step three. When it applies, the result is
		// also marked for undo, so the activity is cancelled while the settings message is shown.
		if (confirmed) {
			PhoneParametersService phoneService = new PhoneParametersService(getActivity());
			if (phoneService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
				getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
				getResult().setUndo(true);
			} else {
				finalizeActivity();
			}
		} else {
			// On a decline, the activities screen goes back through ActionExecuteTask. A fields
			// screen returns to the sections only when the current section does not show a fields
			// page. The undo is set in every case.
			if (getActivity() instanceof ActivityActivitiesNew) {
				getResult().setNextAction(new ActionExecuteTask(getActivity(), ActionExecuteTask.BACK_FLOW, true));
			} else if ((getActivity() instanceof ActivityFieldsNew || getActivity() instanceof ActivityFieldsMD) && !TaskExecutionManager.getInstance().getCurrentSection().isShowSomeFieldsPage()) {
				ActionShowSections showSections = new ActionShowSections(getActivity());
				getResult().setNextAction(showSections);
			}
			
			// prepare an undo
			getResult().setUndo(true);
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	public void setByPassActivityValidation(boolean byPassActivityValidation) {
		this.byPassActivityValidation = byPassActivityValidation;
	}

	public void setByPassActivityValidationUncollected(boolean byPassActivityValidationUncollected) {
		this.byPassActivityValidationUncollected = byPassActivityValidationUncollected;
	}

	private void showFinalizationConfirmationMessageAndCheckData() {
		ActionCheckData nextAction = new ActionCheckData(getActivity(), backToActivityFields ? ActivityCheckDataPreviousFlow.SECTION_FIELDS : ActivityCheckDataPreviousFlow.UNSPECIFIED, true);
		// ActionCheckData always skips the uncollected validation and the finisher section here,
		// whatever the bypass flags hold.
		nextAction.setByPassActivityValidationUncollected(true);
		nextAction.setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(true);
		
		if (expressionWarningMessage != null) {
			nextAction.setCustomMessage(expressionWarningMessage);
		}

		getResult().setNextAction(nextAction);
	}

	private void showFinalizationConfirmationMessageDialogOnlyIfNeeded() {
		// With no warning and no required popup, the activity is finalized at once without asking
		// the user.
		if (expressionWarningMessage == null) {
			finalizeActivity();
		} else {
			showFinalizationConfirmationMessageDialog();
		}
	}

	private void showFinalizationConfirmationMessageDialog() {
		StringBuilder builder = new StringBuilder();
		// Example: a warning "X" produces the text "X", a blank line, then the localized
		// confirmation question.
		if (expressionWarningMessage != null) {
			builder.append(expressionWarningMessage);
			builder.append("\n\n");
		}
		builder.append(LanguageService.getValue(getActivity(), "confirmFinalizeActivity.confirmFinalizeActivity"));
		
		// Passing this as the callback routes the user's answer to onMessageDismissed.
		getResult().setMessage(new ActionMessage(null, builder.toString(), ActionMessageType.CONFIRMATION, this));
	}

	@Override
	public void undoAction() {
		activityTaskService.cancelActivityIfAnyExecutionStructureWasShowed(TaskExecutionManager.getInstance(), true);
	}

}
