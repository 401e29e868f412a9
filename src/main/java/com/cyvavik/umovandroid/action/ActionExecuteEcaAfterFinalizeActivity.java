/*
 * Runs in two stages. doAction starts the after-finalize ECA event, passing this object as the
 * flow behavior, and the ECA manager later calls doActionFlow, which builds the next action. The
 * setter values are read only in that callback and copied onto
 * ActionManageSyncOptionsAfterFinalizeActivity, so they must be set before the event ends. The ECA
 * result and the executed flag are not read here, so the sync options step follows whatever the
 * rules returned.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterFinalizeActivity;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.WhatsAppMessageData;

/**
 * Step after an activity was finalized and saved: runs the ECA rules of the after-finalize event
 * and, once they end, hands the finalization result on to the sync options.
 */
public class ActionExecuteEcaAfterFinalizeActivity extends LinkedAction implements EcaFlowBehavior {

	/**
	 * Finalization result that this step does not use itself; it is handed on as is to the sync
	 * options step.
	 */
	private final DataResult<Task> finishResult;
	/**
	 * When their setters are not called, the three extras keep the defaults false and null and are
	 * forwarded like that.
	 */
	private boolean activityTaskFinalizationFromPaymentSuccess;
	private WhatsAppMessageData whatsAppMessageData;
	private String publicLinkUrlFromTask;

	public ActionExecuteEcaAfterFinalizeActivity(Activity activity, DataResult<Task> finishResult) {
		super(activity, true);
		this.finishResult = finishResult;
	}

	@Override
	public void doAction() {
		// The ECA manager calls doActionFlow when the event ends, so the next step is set there.
		new EcaManager(getActivity()).run(new EcaPlatformEventAfterFinalizeActivity(this), getActivity());
	}

	@Override
	public void doActionFlow(Result result, boolean ecaWasExecuted) {
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				ActionManageSyncOptionsAfterFinalizeActivity action = new ActionManageSyncOptionsAfterFinalizeActivity(getActivity(), finishResult);
				action.setActivityTaskFinalizationFromPaymentSuccess(activityTaskFinalizationFromPaymentSuccess);
				action.setWhatsAppMessageData(whatsAppMessageData);
				action.setPublicLinkUrlFromTask(publicLinkUrlFromTask);
				getResult().setNextAction(action);
			}
		});
	}

	@Override
	public LinkedAction getAction() {
		// Returns this action itself to the ECA manager as the linked action of the flow.
		return this;
	}

	public void setActivityTaskFinalizationFromPaymentSuccess(boolean activityTaskFinalizationFromPaymentSuccess) {
		this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
	}

	public void setPublicLinkUrlFromTask(String publicLinkUrlFromTask) {
		this.publicLinkUrlFromTask = publicLinkUrlFromTask;
	}

	public void setWhatsAppMessageData(WhatsAppMessageData whatsAppMessageData) {
		this.whatsAppMessageData = whatsAppMessageData;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
