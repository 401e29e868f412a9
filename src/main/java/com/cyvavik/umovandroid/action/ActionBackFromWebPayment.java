/*
 * Asks the user to confirm leaving the web payment and, on confirmation, discards the payment
 * request tied to the order identifier field before returning to sections and conference. doAction
 * only places a confirmation message on the result, with this object as its callback, so the real
 * work runs later in onMessageDismissed. Undo and state saving do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

public class ActionBackFromWebPayment extends LinkedAction implements ActionMessage.ActionMessageCallback {

	public ActionBackFromWebPayment(Activity activity) {
		super(activity, false);
	}

	private void removeOrderIdentifier(){

        FieldService fieldService = new FieldService(getActivity());
        // Finds the field carrying the payment order identifier function among the current
        // sections; getId is called on the result directly, so such a field is expected to exist.
        long historicalFieldId = fieldService.retrieveStructuralFunctionField(
                TaskExecutionManager.getInstance().getCurrentSections(),
                FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION).getId();

        PaymentService paymentService = new PaymentService(getActivity(), 
        		TaskExecutionManager.getInstance().getCurrentSections());
        paymentService.removeInvalidPaymentRequestId(historicalFieldId);
	}

	@Override
	public void doAction() {
		ActionMessage actionMessage = new ActionMessage(null, getActivity().getResources().getString(
				R.string.exitFromWebPayment),ActionMessageType.CONFIRMATION, this);
		getResult().setMessage(actionMessage);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void onMessageDismissed(boolean positiveResult) {
		if (positiveResult){
			// The identifier is removed before navigating away; a negative answer does nothing at
			// all.
			removeOrderIdentifier();
			SectionService sectionService = new SectionService(getActivity());
			sectionService.gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(getActivity());
		}
	}

}
