package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.view.ProcessingDialog;

/**
 * Back key of the GPS test dialog of the login screen diagnostics: closes the dialog.
 */
public class ActionGPSTestCancel extends LinkedAction {

	private final ProcessingDialog gpsTestProcessingDialog;

	public ActionGPSTestCancel(Activity activity, ProcessingDialog gpsTestProcessingDialog) {
		super(activity, false);
		this.gpsTestProcessingDialog = gpsTestProcessingDialog;
	}

	@Override
	public void doAction() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog may already be closed, so it is dismissed only while showing, and
				// always on the UI thread.
				if (gpsTestProcessingDialog.isShowing())
					gpsTestProcessingDialog.dismiss();
			}
		});
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
