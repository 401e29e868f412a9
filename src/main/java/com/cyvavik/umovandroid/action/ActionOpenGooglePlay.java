package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of an app, instead of downloading its installer.
 */
public class ActionOpenGooglePlay extends LinkedAction {

	private final String url;

	public ActionOpenGooglePlay(Activity activity, String url) {
		super(activity, false);
		this.url = url;
	}

	@Override
	public void doAction() {
		// The URL is parsed as given; ACTION_VIEW lets the system choose the app that opens it.
		getResult().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
