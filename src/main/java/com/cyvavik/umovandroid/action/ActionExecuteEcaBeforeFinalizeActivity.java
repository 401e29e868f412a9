package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventBeforeFinalizeActivity;

/**
 * Step of the activity finalization between the GPS checks and the saving: runs the ECA rules of
 * the before-finalize event and, once they end, goes on to ActionFinalizeActivityTask5PostConfirmation.
 */
public class ActionExecuteEcaBeforeFinalizeActivity extends LinkedAction implements EcaFlowBehavior {

	public ActionExecuteEcaBeforeFinalizeActivity(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		// The ECA manager calls doActionFlow when the event ends, so the next step is set there.
		new EcaManager(getActivity()).run(new EcaPlatformEventBeforeFinalizeActivity(this), getActivity());
	}

	@Override
	public void doActionFlow(final Result result, boolean ecaWasExecuted) {
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				// A rule that failed (its message was already shown) keeps the activity from
				// finalizing.
				if (result == null || TextUtils.isEmpty(result.getExceptionMessage())) {
					getResult().setNextAction(new ActionFinalizeActivityTask5PostConfirmation(getActivity()));
				}
			}
		});
	}

	@Override
	public LinkedAction getAction() {
		return this;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
