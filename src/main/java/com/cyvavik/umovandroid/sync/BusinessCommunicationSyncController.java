/*
 * Base for controllers that post a JSON payload to the business service and read back results for
 * each record. A subclass supplies the service path and the request body. connect() adds a JWT
 * Authorization header, builds the URL from the configured business base URL plus that path, sends
 * the request and parses the reply with Gson. Results are returned only when the transport
 * succeeds and the reply's code is 200; every other outcome returns null.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;

import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.model.BusinessResponse;
import com.cyvavik.umovandroid.model.BusinessResponseProcessResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import com.google.gson.Gson;

import java.util.List;

public abstract class BusinessCommunicationSyncController {
    /**
     * Set to true when connect() starts. Only the two null-returning paths reset it, so after a
     * successful connect it stays true.
     */
    boolean connecting;

    private Context context;
    private AgentService agentService;

    BusinessCommunicationSyncController(Context context) {
        this.context = context;
        this.agentService = new AgentService(this.context);
    }

    private boolean businessResponseOk(BusinessResponse business) {
        return business.getCode() == 200;
    }

    private BusinessResponse getBusinessResponse(String dataFromServer) {
        return new Gson().fromJson(dataFromServer, BusinessResponse.class);
    }

    private String getJwtToken() {
        // Must run before the read below, which takes the token from the current agent.
        agentService.loadJwtTokenOnAgent();

        return agentService.getCurrentAgent().getJwtToken();
    }

    /**
     * Connect to service. Return a list of processed business if succeed and null otherwise.
     */
    public List<BusinessResponseProcessResult> connect() {
        BusinessResponse businessResponse;

        connecting = true;

        HttpConnector httpConnector = new HttpConnector(getContext());

        httpConnector.addRequestProperty("Authorization", getJwtToken());
        httpConnector.addRequestProperty("Content-Type", "application/json");
        httpConnector.addRequestProperty("User-Agent", "Mobile/08.29 Android");

        String jsonContent = this.getDataAsJson();

        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters systemParameter = systemParametersService.getSystemParameters();

        // Plain concatenation with no separator added here, so the base URL and the service path
        // must already fit together.
        String url = systemParameter.getUrlBusiness() + this.getUrlServicePath();
        HttpConnectorResult result = httpConnector.connect(url, jsonContent, "UTF-8");

        if (result.isSuccess()) {
            // Gson yields null for an empty body, and the null check below catches that case.
            businessResponse = getBusinessResponse(result.getReceivedDataAsString());

            if (businessResponse == null || !businessResponseOk(businessResponse)) {
                connecting = false;
                return null;
            }

            // Returned as parsed. Individual entries can still be failures, which subclasses can
            // test with isUnprocessableRecord.
            return businessResponse.getProcessResult();
        }

        connecting = false;
        return null;
    }

    /**
     * Return context
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Check if a business know how to process data
     */
    boolean isUnprocessableRecord(BusinessResponseProcessResult businessResult) {
        // True only for a record that failed with code 422. A failed record with any other code
        // returns false.
        return !businessResult.isSuccess() && businessResult.getCode() == 422;
    }

    /**
     * The service path (the service name)
     */
    public abstract String getUrlServicePath();

    /**
     * The data passed to service to process information.
     */
    public abstract String getDataAsJson();

    /**
     * Split key using "_"
     */
    String[] splitKey(String value) {
        return new StringUtils().split(value, "_", false, false, false);
    }
}
