/*
 * Decides what happens when the app is opened from another app with a workspace and user. With no
 * agent, or with the same credentials as the current agent, it goes straight to permission
 * verification carrying those credentials. For different credentials it protects local data first.
 * Incomplete historicals trigger a confirmation, and pending data chains
 * ActionSendDataWhenChangeUserFromAnotherApp. Only when nothing is pending are local data released
 * and permission verification started.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionFlowWhenUMovWasOpennedFromAnotherApp extends LinkedAction {

    private final String userFromAnotherApp;
    private final String workspaceFromAnotherApp;
    private final AgentService agentService;
    private final ActivityHistoricalService activityHistoricalService;
    private final ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;
    private final MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService;
    private final GeoPositionHistoricalService geoPositionHistoricalService;
    private final ClearDataService clearDataService;

    public ActionFlowWhenUMovWasOpennedFromAnotherApp(Activity activity, String workspaceFromAnotherApp, String userFromAnotherApp) {
        super(activity, true);
        this.agentService = new AgentService(getActivity());
        this.activityHistoricalService = new ActivityHistoricalService(getActivity());
        this.activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(getActivity());
        this.mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(getActivity());
        this.geoPositionHistoricalService = new GeoPositionHistoricalService(getActivity());
        this.clearDataService = new ClearDataService(getActivity());
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
        this.userFromAnotherApp = userFromAnotherApp;
    }

    /**
     * Compares against the current agent's login-and-workspace pair, where index 0 is the user and
     * index 1 the workspace. Both must match ignoring case, so the workspaces "Field" and "field"
     * count as equal.
     */
    private boolean areSameLoginCredentials() {
        final Agent agent = agentService.getCurrentAgent();
        final String workspace = agent.getLoginAndWorkspace()[1];
        final String user = agent.getLoginAndWorkspace()[0];
        return workspace.equalsIgnoreCase(workspaceFromAnotherApp) && user.equalsIgnoreCase(userFromAnotherApp);
    }

    /**
     * Data is released before permission verification is queued as the next action.
     */
    private void clearDataAndGoToPermissionsVerification() {
        this.clearDataService.releaseForClearData();
        this.goToPermissionsVerification();
    }

    private void goToPermissionsVerification() {
        final ActionVerifyPermissions actionVerifyPermissions = new ActionVerifyPermissions(getActivity(),
                false,
                workspaceFromAnotherApp,
                userFromAnotherApp);
        getResult().setNextAction(actionVerifyPermissions);
    }

    /**
     * Any activity historical still present counts, and that is what triggers the confirmation in
     * doAction.
     */
    private boolean thereAreIncompletedHistoricals() {
        return this.activityHistoricalService.thereAreActivityHistoricals();
    }

    /**
     * Pending data exists when any of three sources has something to send: activity historicals
     * ready to be sent, a positive count of media historicals ready to be sent, or a positive
     * count of geoposition historicals to send. All three are evaluated on each call.
     */
    private boolean thereAreReadyToBeSentData() {

        boolean activityHistoricalsToBeSent =
                this.activityHistoricalReadyToBeSentService.thereAreActivityHistoricalsToBeSent();

        boolean mediasHistoricalsToBeSent =
                mediaHistoricalReadyToBeSentService.getRecordsCount() > 0;

        boolean geopHistoricalsToBeSent =
                geoPositionHistoricalService.getHistoricalsToSendCount() > 0;

        return activityHistoricalsToBeSent || mediasHistoricalsToBeSent || geopHistoricalsToBeSent;

    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void doAction() {

        boolean thereIsAgentOnApp = this.agentService.thereIsAgentOnApp();

        if (thereIsAgentOnApp) {
            if (this.areSameLoginCredentials()) {
                this.goToPermissionsVerification();
            } else {
                // Incomplete historicals take priority: the user must confirm the change before
                // anything is sent or cleared.
                if (thereAreIncompletedHistoricals()) {
                    getResult().setMessage(new ActionMessage(LanguageService.getValue(getActivity(), "general.message"),
                            getActivity().getString(R.string.changeUserFromAnotherAppWhenThereAreIncompletedDataMessage),
                            ActionMessageType.CONFIRMATION,
                            new ActionMessage.ActionMessageCallback() {
                                @Override
                                public void onMessageDismissed(boolean choice) {
                                    // Confirming applies the same send-or-clear choice as the
                                    // branch without incomplete historicals; declining finishes
                                    // the current screen and leaves the data unchanged.
                                    if (choice) {
                                        if (thereAreReadyToBeSentData()) {
                                            getResult().setNextAction(new ActionSendDataWhenChangeUserFromAnotherApp(getActivity(), workspaceFromAnotherApp, userFromAnotherApp));
                                        } else {
                                            clearDataAndGoToPermissionsVerification();
                                        }
                                    } else {
                                        getResult().setFinishActivity(true);
                                    }
                                }
                            }));
                } else if (thereAreReadyToBeSentData()) {
                    getResult().setNextAction(new ActionSendDataWhenChangeUserFromAnotherApp(getActivity(), workspaceFromAnotherApp, userFromAnotherApp));
                } else {
                    this.clearDataAndGoToPermissionsVerification();
                }

            }
        } else {//no agent on app: goes to permissions verification
            this.goToPermissionsVerification();
        }

    }

    @Override
    public void undoAction() {
    }

}
