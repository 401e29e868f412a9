/*
 * Fetches one activity historical by id from the GraphQL endpoint and turns it into field
 * historicals. doAction reads the id from the URL, loads the JWT token onto the agent, sends the
 * query and parses the JSON reply with Gson. If TaskExecutionManager already holds field
 * historicals, the user must confirm through this class's own callback before they are recreated;
 * otherwise it goes straight on. On success it chains ActionShowSections. On failure it sets a
 * message and an undo flag, and undoAction then cancels the activity task. The screen is finished
 * on both outcomes. The parsed response and the id are kept in fields so the confirmation callback
 * can use them later.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.graphql.response.ActivityHistoricalResponseHistory;
import com.cyvavik.umovandroid.graphql.response.ActivityHistoricalResponseWrapper;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.api.DownloadActivityHistoricalFromGraphQLService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.type.ActionMessageType;

import com.google.gson.Gson;

public class ActionDownloadActivityHistoricalFromGraphQL extends LinkedAction implements ActionMessage.ActionMessageCallback {
    private String url;
    /**
     * Held between doAction and onMessageDismissed, since the insert may run only after the user
     * answers.
     */
    private ActivityHistoricalResponseWrapper activityHistoricalResponseData;
    private long historyId;

    private boolean fieldHistoricalsInsertSuccess;

    public ActionDownloadActivityHistoricalFromGraphQL(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    public void doAction() {
        Uri uri = Uri.parse(url);

        // A missing or non-numeric id parameter makes parseLong throw a NumberFormatException.
        historyId = Long.parseLong(uri.getQueryParameter("id"));

        // Runs before the request, which reads the token from the current agent.
        new AgentService(getActivity()).loadJwtTokenOnAgent();

        activityHistoricalResponseData = getActivityHistoricalFromGraphQL(historyId);

        // A null wrapper means the request failed or threw; a null data part means the reply
        // carried no data. Both end in the download error.
        if (activityHistoricalResponseData != null && activityHistoricalResponseData.getData() != null) {
            // Any non-null list counts as existing work, even an empty one, and triggers the
            // prompt.
            if (TaskExecutionManager.getInstance().getCurrentFieldHistoricals() != null) {
                final ActionMessage message = new ActionMessage(LanguageService.getValue(this.getActivity(), "general.message"), this.getActivity().getString(R.string.processDashboardExecutionRequestConfirmationAlertMessage), ActionMessageType.CONFIRMATION, this);
                message.setCustomYesButton(LanguageService.getValue(this.getActivity(), "general.yes"));
                message.setCustomNoButton(LanguageService.getValue(this.getActivity(), "general.no"));
                getResult().setMessage(message);
            } else {
                doDownloadActivityHistorical();
            }
        } else {
            getResult().setMessage(this.getActivity().getString(R.string.downloadError));
        }
    }

    @Override
    public void onMessageDismissed(boolean result) {
        // On no, nothing is set, so no next action is chained and the screen is not finished.
        if (result) {
            doDownloadActivityHistorical();
        }
    }

    private void doDownloadActivityHistorical() {
        fieldHistoricalsInsertSuccess = new DownloadActivityHistoricalFromGraphQLService(getActivity())
                .createFieldHistoricalsFromActivityHistoricalWrapperResponse(this.activityHistoricalResponseData.getData(),
                        historyId);

        if (fieldHistoricalsInsertSuccess) {
            getResult().setNextAction(new ActionShowSections(this.getActivity()));
        } else {
            getResult().setMessage(this.getActivity().getString(
                    R.string.fieldHistoricalsCreationFromGraphQLError));
            // The undo flag leads to undoAction, which cancels the activity task on the current
            // thread.
            getResult().setUndo(true);
        }

        // Set after both branches, so the screen closes whether or not the insert succeeded.
        getResult().setFinishActivity(true);
    }


    private ActivityHistoricalResponseWrapper getActivityHistoricalFromGraphQL(final long historyId) {
        try {
            final SystemParameters systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
            HttpConnector httpConnector = new HttpConnector(getActivity(), systemParameters.getTimeTimeOutConnection());
            httpConnector.setEncoding("UTF-8");
            httpConnector.addRequestProperty("Content-Type", "application/json");
            String jwtToken = new AgentService(getActivity()).getCurrentAgent().getJwtToken();
            // The Authorization header is added only when a token exists.
            if (!TextUtils.isEmpty(jwtToken)) {
                httpConnector.addRequestProperty("Authorization", jwtToken);
            }
            long centralClientId = new AgentService(getActivity()).getCurrentAgent().getCentralClientId();
            HttpConnectorResult result = httpConnector.connect(new SettingsPropertiesService(getActivity()).getSettingsProperties().getGraphqlUrl(),
                    ActivityHistoricalResponseHistory.getGraphQLRequestString(centralClientId, historyId),
                    systemParameters.getTimeTimeOutConnection(), 0, false);
            // A non-successful result falls through to return null, and so does any exception
            // thrown in the block, after its stack trace is printed.
            if (result.isSuccess()) {
                Gson gson = new Gson();
                return gson.fromJson(result.getReceivedDataAsString(), ActivityHistoricalResponseWrapper.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void undoAction() {
        // Runs the cancel synchronously on the calling thread rather than chaining it as a next
        // action.
        new ActionCancelActivityTask(this.getActivity(), false, false, null)
                .executeOnCurrentThread();
    }

    @Override
    public void saveStateForRestore() {
    }
}
