/*
 * Asks the user to confirm downloading an application package, and chains ActionDownloadApk only
 * when the user answers yes. An empty URL stops the action with a message before any prompt. The
 * prompt text is chosen by comparing the type's id with known ApplicationDownloadType ids, and any
 * type not matched gets the final text.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

public class ActionConfirmDownloadApk extends LinkedAction {

    private String downloadUrl;
    private String apkName;
    private ApplicationDownloadType type;

    public ActionConfirmDownloadApk(Activity activity, String downloadUrl, String apkName, ApplicationDownloadType type) {
        super(activity);
        this.downloadUrl = downloadUrl;
        this.apkName = apkName;
        this.type = type;
    }

    @Override
    public void doAction() {
        // TextUtils.isEmpty treats null and the empty string alike, so both end here.
        if (TextUtils.isEmpty(downloadUrl)) {
            getResult().setMessage(getActivity().getResources().getString(R.string.noUrlToDownloadAPK));
            return;
        }

        confirmDownloadAndInstall();
    }

    private void confirmDownloadAndInstall() {
        String message;

        // Types are matched by id, so type must not be null at this point.
        if (type.getId() == ApplicationDownloadType.SCAN.getId()){
            message = getActivity().getResources().getString(R.string.noScanApp);

        } else if (type.getId() == ApplicationDownloadType.UMOV_PRINTER.getId()) {
            message = LanguageService.getValue(getActivity(), "message.downloadumovprinter.wanttodownloadandinstall");

        }  else if (type.getId() == ApplicationDownloadType.SEND_SMS_SERVICE.getId()) {
            message = getActivity().getResources().getString(R.string.message_downloadsendsmsservice_wanttodownloadandinstall);

        } else if (type.getId() == ApplicationDownloadType.UMOV_LABEL_PRINTER.getId()) {
            message = getActivity().getResources().getString(R.string.message_downloaddplprinterapk_wanttodownloadandinstall);

        } else {
            message = LanguageService.getValue(getActivity(), "message.downloadbarcodescanner.wanttodownloadandinstall");
        }

        // The message has an empty title. The next action is set only inside the callback when the
        // result is true, so answering no leaves no next action.
        getResult().setMessage(new ActionMessage("", message, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean result) {
                if (result) {
                    getResult().setNextAction(new ActionDownloadApk(getActivity(), downloadUrl, apkName));
                }
            }
        }));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
