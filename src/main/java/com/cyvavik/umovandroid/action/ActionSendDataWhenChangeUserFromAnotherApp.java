/*
 * Syncs pending data when another app switches the user. On success it clears local data and moves
 * to permission verification with that app's workspace and user. ActionSync performs the sync and
 * reports back through the listener from getSyncListener, whose end callback does its work inside
 * runAndCheckResult. On failure a connection error message is shown, and dismissing it finishes
 * the activity.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.ActionMessageType;

/**
 * Class that represent the action to send the data for server
 */
public class ActionSendDataWhenChangeUserFromAnotherApp extends ActionSync {

    /**
     * Workspace and user handed over by the other app. They are kept until a successful sync and
     * then passed to ActionVerifyPermissions.
     */
    private String workspaceFromAnotherApp;
    private String userFromAnotherApp;

    public ActionSendDataWhenChangeUserFromAnotherApp(Activity activity, String workspaceFromAnotherApp, String userFromAnotherApp) {
        super(activity, false, 21, true);
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
        this.userFromAnotherApp = userFromAnotherApp;
    }


    private void clearDataAndGoToPermissionsVerification() {
        ClearDataService clearDataService = new ClearDataService(getActivity());

		// The data release happens before the permission verification is queued as the next
		// action.
		clearDataService.releaseForClearData();

        ActionVerifyPermissions actionVerifyPermissions = new ActionVerifyPermissions(getActivity(), false, workspaceFromAnotherApp, userFromAnotherApp);
        getResult().setNextAction(actionVerifyPermissions);
    }

    @Override
    protected SyncListener getSyncListener() {
        return new SyncListener() {

            @Override
            public void onSyncBegin() {
                // none
            }

            @Override
            public void onSyncEnd(final boolean success, final SyncResult syncResult, boolean containFotoBase64) {
                runAndCheckResult(new Runnable() {
                    @Override
                    public void run() {
                        // Both the success flag and the server status must be good; a sync that
                        // completes but reports a bad status is handled like a connection error.
                        if(success && syncResult.isStatusOk()){
                            clearDataAndGoToPermissionsVerification();
                        }
                        else{

                            getResult().setMessage(new ActionMessage(LanguageService.getValue(getActivity(), "general.message"), getActivity().getString(R.string.httpConnectionErrorMessage), ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
                                @Override
                                public void onMessageDismissed(boolean isSelectedOk) {
                                    // The activity finishes whichever way the message was
                                    // dismissed, since isSelectedOk is not checked.
                                    getResult().setFinishActivity(true);
                                }
                            }));
                        }
                    }
                });
            }

            @Override
            public String getDataOnlineQuery() {
                // No online data query or action behaviour is supplied; both return null.
                return null;
            }

            @Override
            public ActionBehavior getActionBehavior() {
                return null;
            }
        };
    }
}
