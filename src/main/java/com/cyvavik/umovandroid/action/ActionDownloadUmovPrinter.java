/*
 * Reads the printer app's download url from the system parameters and sets
 * ActionConfirmDownloadApk as the next action, passing the url, the app type and the type's name.
 * It changes no shared state, so there is nothing to save or undo.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

/**
 * Offers to download and install the printer app, which prints the shared data.
 */
public class ActionDownloadUmovPrinter extends LinkedAction {

	public ActionDownloadUmovPrinter(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		String url = new SystemParametersService(getActivity()).getSystemParameters().getUrlToDownloadUmovPrinterApk();
		ApplicationDownloadType applicationDownloadType = ApplicationDownloadType.UMOV_PRINTER;

		getResult().setNextAction(new ActionConfirmDownloadApk(getActivity(), url, applicationDownloadType.getName(), applicationDownloadType));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
