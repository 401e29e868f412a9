package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

import java.util.List;

/**
 * Return of the payment page, through the callback address the payment was requested with; the
 * address carries the payment's outcome as JSON ({"success":..., "transactionId":...,
 * "message":...}). A payment done stores its transaction id in the payment section and finalizes
 * the activity as paid; otherwise its message is shown and the agent goes back to the sections,
 * where the payment can be tried again with the same order.
 */
public class ActionProcessPaymentResult extends LinkedAction {

	private final String jsonStringCallback;

	public ActionProcessPaymentResult(Activity activity, String jsonStringCallback) {
		super(activity, true);
		this.jsonStringCallback = jsonStringCallback;
	}

	private JsonObject getPaymentResult() {
		String json = jsonStringCallback.substring(jsonStringCallback.indexOf('{'), jsonStringCallback.lastIndexOf('}') + 1);
		return JsonParser.parseString(json).getAsJsonObject();
	}

	private String getString(JsonObject paymentResult, String name) {
		JsonElement element = paymentResult.get(name);
		// A missing or JSON null member reads as "", so an absent transaction id counts as no
		// transaction.
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	private void finalizeActivityAsPaid(String transactionId) throws Exception {
		List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
		// Any exception here, from finding the field or saving the id, reaches the catch in
		// doAction.
		Field transactionIdField = new FieldService(getActivity()).retrieveStructuralFunctionField(sections,
				FieldStructuralFunctionsType.PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION);
		new PaymentService(getActivity(), sections).savePaymentField(transactionId, transactionIdField.getId());

		// The payment was made, so the activity is finalized now and the payment done message
		// replaces the usual end of the finalization.
		ActionFinalizeActivityTask5PostConfirmation actionFinalize = new ActionFinalizeActivityTask5PostConfirmation(getActivity());
		actionFinalize.setActivityTaskFinalizationFromPaymentSuccess(true);
		getResult().setNextAction(actionFinalize);
	}

	private void showPaymentNotDone(String message) {
		// An empty or null message falls back to the default not-done text.
		if (TextUtils.isEmpty(message))
			message = getActivity().getString(R.string.paymentNotDoneMessage);

		getResult().setMessage(new ActionMessage(null, message, ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean value) {
				// The agent goes back to the sections only after the message is dismissed.
				new SectionService(getActivity()).gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(getActivity());
			}
		}));
	}

	@Override
	public void doAction() {
		JsonObject paymentResult = getPaymentResult();
		String transactionId = getString(paymentResult, "transactionId");

		// A missing "success" member counts as failure.
		boolean success = paymentResult.has("success") && paymentResult.get("success").getAsBoolean();

		// A payment counts as done only with success true and a non-empty transaction id. Success
		// without an id shows the returned message.
		if (success && !TextUtils.isEmpty(transactionId)) {
			try {
				finalizeActivityAsPaid(transactionId);
			} catch (Exception e) {
				e.printStackTrace();
				// Null is passed on purpose: a failure while storing shows the default text, not
				// the server's message.
				showPaymentNotDone(null);
			}
		} else {
			showPaymentNotDone(getString(paymentResult, "message"));
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
