/*
 * Decides what runs after an activity task is finalized. Both follow-up actions, the offline flow
 * and the online flow, are created at the start of doAction from the WhatsApp data and public link
 * given through setters. On failure, the finalization message is shown and the offline flow
 * follows when it is dismissed. On success, it shows the payment message, the task's own finalize
 * message, or nothing. The sync decision then picks the next action from the automatic background
 * sync setting and the task's communication type, and asks the user when the type is 0. The class
 * itself is the callback for that confirmation.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.WhatsAppMessageData;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionManageSyncOptionsAfterFinalizeActivity extends LinkedAction implements ActionMessage.ActionMessageCallback {

	/**
	 * Outcome of finalizing: isOk selects the success path, and getMessage gives the failure text.
	 */
	private final DataResult<Task> activityFinalizedSuccessfully;
	/**
	 * Set through its setter before doAction. When true, the payment message comes first and the
	 * communication type is forced to 1.
	 */
	private boolean activityTaskFinalizationFromPaymentSuccess;
	private final ActivityTask activityTask;
	private ActionOfflineFlowAfterFinalizeActivityTask actionOfflineFlowAfterFinalizeActivityTask;
	private ActionOnlineFlowAfterFinalizeActivityTask actionOnlineFlowAfterFinalizeActivityTask;
	private final SystemParameters systemParameters;
	private WhatsAppMessageData whatsAppMessageData;
	private String publicLinkUrlFromTask;

	public ActionManageSyncOptionsAfterFinalizeActivity(Activity activity, DataResult<Task> finalizeActivity) {
		super(activity, true);
		this.activityFinalizedSuccessfully = finalizeActivity;
		this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
		// Task taken at construction and used for the finalize-message check and text. The sync
		// decision reads the manager's current task again.
		this.activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
	}

	@Override
	public void doAction() {
		// Both flows are built before any branch, so later callbacks can chain either one. They
		// copy the WhatsApp data and link as they stand now, so setter calls made after doAction
		// do not reach them.
		createActionOfflineFlowAfterFinalizeActivityTask();
		createActionOnlineFlowAfterFinalizeActivityTask();

		if (activityFinalizedSuccessfully.isOk()) {
			if (activityTaskFinalizationFromPaymentSuccess) {
				showPaymentSuccessMessage();
			} else if (activityTask.showMessageOfFinalizeTask()) {
				showMessageOfFinalizeTask();
			} else {
				executeSynchronismConfirmationFlow();
			}

		} else {
			getResult().setMessage(activityFinalizedSuccessfully.getMessage(),
					new ActionMessage.ActionMessageCallback() {

				@Override
				public void onMessageDismissed(boolean positiveButton) {
					// This runs whichever button dismissed the message.
					getResult().setNextAction(actionOfflineFlowAfterFinalizeActivityTask);
				}
			});
		}
	}

	private void createActionOfflineFlowAfterFinalizeActivityTask() {
		actionOfflineFlowAfterFinalizeActivityTask = new ActionOfflineFlowAfterFinalizeActivityTask(getActivity());
		actionOfflineFlowAfterFinalizeActivityTask.setWhatsAppMessageData(whatsAppMessageData);
		actionOfflineFlowAfterFinalizeActivityTask.setPublicLinkUrlFromTask(publicLinkUrlFromTask);
	}

	private void createActionOnlineFlowAfterFinalizeActivityTask() {
		actionOnlineFlowAfterFinalizeActivityTask = new ActionOnlineFlowAfterFinalizeActivityTask(getActivity());
		actionOnlineFlowAfterFinalizeActivityTask.setWhatsAppMessageData(whatsAppMessageData);
		actionOnlineFlowAfterFinalizeActivityTask.setPublicLinkUrlFromTask(publicLinkUrlFromTask);
	}

	private void showPaymentSuccessMessage() {
		getResult().setMessage(new ActionMessage(null, this.getActivity().getResources().getString(R.string.paymentDoneMessage), ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {

			@Override
			public void onMessageDismissed(boolean positiveButton) {
				forceSyncDataAfterDismissPaymentSuccessMessage();
			}

		}));
	}

	private void forceSyncDataAfterDismissPaymentSuccessMessage() {
		// Type 1 sends the flow online only when automatic background sync is off. Example: with
		// background sync on, type 1 is not 3, so the offline flow is chosen.
		TaskExecutionManager.getInstance().getCurrentActivityTask().setCommunicationType(1);
		executeSynchronismConfirmationFlow();
	}

	private void showMessageOfFinalizeTask() {
		getResult().setMessage(new ActionMessage(null, activityTask.getMessageOfFinalizeTask(), ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {

			@Override
			public void onMessageDismissed(boolean positiveButton) {
				executeSynchronismConfirmationFlow();
			}

		}));
	}
	
	
	/**
	 * Examples: sync on and type 2 give offline; sync on and type 3 reach the switch and give
	 * online; sync off and type 0 give a confirmation handled by onMessageDismissed; sync off and
	 * type 7 fall to default, which is offline.
	 */
	private void executeSynchronismConfirmationFlow() {
		ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		if (systemParameters.hasAutomaticBackgroundSync() && currentActivityTask.getCommunicationType() != 3) {
			getResult().setNextAction(actionOfflineFlowAfterFinalizeActivityTask);
		} else {
			// Type 0 asks before syncing, types 1 and 3 go online, any other type stays offline
			switch (currentActivityTask.getCommunicationType()) {
				case 1:
					getResult().setNextAction(actionOnlineFlowAfterFinalizeActivityTask);
					break;
				case 0:
					// Passes this object as the callback, so the answer arrives in
					// onMessageDismissed below.
					getResult().setMessage(new ActionMessage(null, LanguageService.getValue(getActivity(), "general.confirmSync"), ActionMessageType.CONFIRMATION, this));
					break;
				case 3:
					getResult().setNextAction(actionOnlineFlowAfterFinalizeActivityTask);
					break;
				case 2:
				default:
					getResult().setNextAction(actionOfflineFlowAfterFinalizeActivityTask);
			}
		}
	}

	/**
	 * A positive answer clears the current components, then chains the online flow; a negative
	 * answer chains the offline flow.
	 */
	@Override
	public void onMessageDismissed(boolean positiveButton) {
		if (positiveButton) {
			// Reset all current components
			TaskExecutionManager.getInstance().setCurrentComponents(null);
			getResult().setNextAction(actionOnlineFlowAfterFinalizeActivityTask);
		} else {
			getResult().setNextAction(actionOfflineFlowAfterFinalizeActivityTask);
		}
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

	/**
	 * Must be set before doAction to change the success path.
	 */
	public void setActivityTaskFinalizationFromPaymentSuccess(boolean activityTaskFinalizationFromPaymentSuccess) {
		this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
	}

	/**
	 * Copied into both flows when doAction creates them, so it must be set before that call.
	 */
	public void setWhatsAppMessageData(WhatsAppMessageData whatsAppMessageData) {
		this.whatsAppMessageData = whatsAppMessageData;
	}

	/**
	 * Same as the WhatsApp data: only values set before doAction reach the flows.
	 */
	public void setPublicLinkUrlFromTask(String publicLinkUrlFromTask) {
		this.publicLinkUrlFromTask = publicLinkUrlFromTask;
	}
}
