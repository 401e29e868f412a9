/*
 * Uploads stored GPS history to the geo-position URL and deletes the uploaded rows when the server
 * accepts them. sync() collects the pending rows and their ids, then builds a versioned route.
 * That route either embeds the agent login or relies on an auth-token header. The data is posted
 * as form content, and the "flag|message" reply is parsed. The ids captured in generateData are
 * the ones deleted afterwards, so generation must come before the delete. resultMessage holds the
 * server's message or an error text from the latest run.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.util.Log;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.historical.GeoPositionHistoricalSync;

public class GeoPositionSyncController {
    private Context context;
    /**
     * The agent and feature toggle are read once in the constructor and reused for every sync by
     * this instance.
     */
    private Agent agent;
    private String resultMessage = "";
    private String ids;
    private FeatureToggle featureToggle;

    public GeoPositionSyncController(Context context) {
        this.context = context;

        AgentService agentService = new AgentService(context);
        agent = agentService.getCurrentAgent();
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        this.featureToggle = featureToggleService.getFeatureToggle();
    }

    private void clearCurrentData() {
        GeoPositionHistoricalService service = new GeoPositionHistoricalService(context);
        service.deleteByIds(ids);
    }

    /**
     * Create a connection url
     */
    private String createConnectionUrl(String baseUrl) {
        StringBuilder url = new StringBuilder();

        url.append(baseUrl);

        // Adds a separator only when it is missing. Without the login route, base "x/gps" becomes
        // "x/gps/android/08.29", and base "x/gps/" does not get a double slash.
        if (!baseUrl.endsWith("/")) {
            url.append('/');
        }

        createRouteOfUrl(url);

        return url.toString();
    }

    private void createRouteOfUrl(StringBuilder urlToPost) {

        // With the login route on, the path becomes "age_codigo/<login>/android/08.29" and
        // makeConnection sends no auth-token header. Otherwise only "android/08.29" is used, and
        // the token goes in a header.
        if (featureToggle.isEnableSyncGpsUsingLoginRoute()) {
            urlToPost.append("age_codigo/");
            urlToPost.append(agent.getLogin());
            urlToPost.append("/android/");
            urlToPost.append("08.29");
        } else {
            urlToPost.append("android/");
            urlToPost.append("08.29");
        }
    }

    private String generateData() {
        StringBuilder data = new StringBuilder();
        GeoPositionHistoricalSync historicalSync = new GeoPositionHistoricalSync();

        String content = historicalSync.generateEntityData(context);

        setIds(historicalSync.getIds());

        // With no rows this returns an empty string, which makes sync() skip the upload.
        if (content.length() > 0)
            data.append("data={").append(content).append('}');

        return data.toString();
    }

    private void makeConnection(String url, String data) {
        HttpConnector connector = new HttpConnector(context);

        connector.addRequestProperty(
                "Content-Type", "application/x-www-form-urlencoded");

        if (!featureToggle.isEnableSyncGpsUsingLoginRoute()) {
            connector.addRequestProperty(
                    "auth-token", agent.getToken());
        }

        // The data is posted without further encoding, so the "data={...}" body goes out exactly
        // as generated.
        HttpConnectorResult result = connector.connectWithoutEncodingData(url, data);

        if (result.isSuccess())
            readServerResponse(result.getReceivedDataAsString());
        else {
            setErrorMessage(LanguageService.getValue(context, "geoPosition.error.makeConnection"));
        }
    }

    private void manageServerResponse(boolean clearCurrentData, String message) {
        if (clearCurrentData) {
            clearCurrentData();
        }

        this.resultMessage = message;
    }

    private void readServerResponse(String serverResponse) {
        Log.i("uMov", "GeoPosition server response: " + serverResponse);

        int pipePosition = serverResponse.indexOf('|');

        // A reply with no pipe changes nothing: the rows are kept and resultMessage stays as
        // sync() reset it.
        if (pipePosition == -1)
            return;

        // Splits at the first pipe only. "S|saved" deletes the sent rows and stores "saved";
        // "N|a|b" keeps them and stores "a|b".
        String stringResult = serverResponse.substring(0, serverResponse.indexOf('|'));
        String message = serverResponse.substring(serverResponse.indexOf('|') + 1);

        manageServerResponse(stringResult.equals("S"), message);
    }

    private void setErrorMessage(String errorMessage) {
        this.resultMessage = errorMessage;
    }

    private void setIds(String ids) {
        this.ids = ids;
    }

    public void sync() {
        // Locks on the class, so sync() runs from any instances never overlap.
        synchronized (GeoPositionSyncController.class) {
            resultMessage = "";

            String data = generateData();

            String baseUrl = new SystemParametersService(context).
                    getSystemParameters()
                    .getUrlGeoPosition();

            // Both a configured base URL and pending data are required. Otherwise nothing is sent
            // and resultMessage stays empty.
            if (baseUrl.length() > 0 && data.length() > 0) {
                String url = createConnectionUrl(baseUrl);

                makeConnection(url, data);
            }
        }
    }
}
