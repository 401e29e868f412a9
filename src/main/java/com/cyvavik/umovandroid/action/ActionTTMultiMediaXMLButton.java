package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Field;

/**
 * Button of a multimedia XML field: the field's XML (an invoice) goes to the printer app.
 */
public class ActionTTMultiMediaXMLButton extends LinkedAction {

	private final String xmlContent;

	public ActionTTMultiMediaXMLButton(Activity activity, Field field, String xmlContent) {
		super(activity, false);
		this.xmlContent = xmlContent;
	}

	@Override
	public void doAction() {
		// The XML goes on as the next action in the chain. This action changes no state, so
		// restore and undo stay empty.
		getResult().setNextAction(new ActionGetAndShareMultimediaXML(getActivity(), xmlContent));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
