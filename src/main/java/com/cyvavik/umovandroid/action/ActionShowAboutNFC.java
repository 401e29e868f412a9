/*
 * Puts the NFC about title and text, both read from string resources, into the action result as a
 * message; undo and state saving do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;

public class ActionShowAboutNFC extends LinkedAction {

	public ActionShowAboutNFC(Activity activity) {
		super(activity);

	}

	@Override
	public void doAction() {
		getResult().setMessage(getActivity().getString(R.string.aboutNFCTitle), getActivity().getString(R.string.aboutNFC));
		
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

}
