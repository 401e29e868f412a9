package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

/**
 * Offers to download and install the send SMS service app that an activity needs before it can
 * run.
 */
public class ActionDownloadSendSMSService extends LinkedAction {

	public ActionDownloadSendSMSService(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		// The download url comes from the system parameters, not from the app itself.
		String url = new SystemParametersService(getActivity()).getSystemParameters().getUrlToDownloadSendSMSServiceApk();
		ApplicationDownloadType applicationDownloadType = ApplicationDownloadType.SEND_SMS_SERVICE;

		// Only the next action is set here; the download and install are left to
		// ActionConfirmDownloadApk, under the type's name.
		getResult().setNextAction(new ActionConfirmDownloadApk(getActivity(), url, applicationDownloadType.getName(), applicationDownloadType));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
