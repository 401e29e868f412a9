/*
 * Keeps a field's content and its share type until the action runs, then hands both to the share
 * service, which does the sharing itself; no shared state changes, so saving for restore and
 * undoing have nothing to do.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.ShareContentFieldService;
import com.cyvavik.umovandroid.type.ShareContentFieldType;

/**
 * Share button of a field: the field's content goes to the app the agent picks.
 */
public class ActionShareContentField extends LinkedAction {

	private final String contentToShare;
	private final ShareContentFieldType shareContentFieldType;

	public ActionShareContentField(Activity activity, String contentToShare, ShareContentFieldType shareContentFieldType) {
		super(activity, false);
		this.contentToShare = contentToShare;
		this.shareContentFieldType = shareContentFieldType;
	}

	@Override
	public void doAction() {
		// A new service is built on each run from the current activity, and the content and type
		// go to it as given.
		new ShareContentFieldService(getActivity()).shareField(contentToShare, shareContentFieldType);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
