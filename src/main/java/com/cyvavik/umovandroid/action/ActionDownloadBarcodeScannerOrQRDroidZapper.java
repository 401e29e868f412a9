/*
 * Picks which scanner app to offer for download and chains a confirmation action carrying its URL,
 * display name and type. The QR Droid Play Store link is used only when setOnlyQRCode(true) was
 * called before doAction and the feature toggle enables it; otherwise the Barcode Scanner URL is
 * read from system parameters.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

public class ActionDownloadBarcodeScannerOrQRDroidZapper extends LinkedAction {

    private final FeatureToggleService featureToggleService;
    /**
     * Defaults to false, so without the setter the Barcode Scanner branch is always taken.
     */
    private boolean onlyQRCode;

	public ActionDownloadBarcodeScannerOrQRDroidZapper(Activity activity) {
		super(activity, false);
        featureToggleService = new FeatureToggleService(getActivity());
    }

    @Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {
        String url;
        ApplicationDownloadType applicationDownloadType;
        String appName;

        if (onlyQRCode && featureToggleService.getFeatureToggle().isUseQRDroidAppToReadQRCode()) {
            url = "https://play.google.com/store/apps/details?id=la.droid.qr";
            applicationDownloadType = ApplicationDownloadType.QRDROIDZAPPER;
            appName = applicationDownloadType.getName();
        } else {
            SystemParametersService systemParametersService = new SystemParametersService(getActivity());

            url = systemParametersService.getSystemParameters().getUrlToDownloadBarcodeScannerAPK();
            applicationDownloadType = ApplicationDownloadType.BARCODE_SCANNER;
            appName = applicationDownloadType.getName();
        }

        // Nothing is downloaded here; the chosen app is passed on to the confirmation step.
        getResult().setNextAction(new ActionConfirmDownloadApk(getActivity(), url, appName, applicationDownloadType));
	}

    public void setOnlyQRCode(boolean onlyQRCode) {
        this.onlyQRCode = onlyQRCode;
    }
}
