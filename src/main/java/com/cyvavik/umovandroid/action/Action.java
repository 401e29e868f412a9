package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * A linked action that changes no state which would have to be saved or undone, such as showing
 * information or opening a screen.
 */
public abstract class Action extends LinkedAction {

	public Action(Activity activity) {
		super(activity);
	}

	public Action(Activity activity, boolean showProcessingDialog) {
		super(activity, showProcessingDialog);
	}

	/**
	 * Restore and undo are left empty for every Action, so subclasses only need to write doAction.
	 */
	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
