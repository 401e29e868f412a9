package com.cyvavik.umovandroid.service.structuralfunction;

import android.content.Context;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.Service;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

/**
 * Base of the services that run a structural function of an activity from the action that
 * finalizes it: they ask the auth server for the module's authorization code and report through
 * that action.
 */
public class StructuralFunctionRunnerService extends Service {

    private final LinkedAction linkedAction;

    public StructuralFunctionRunnerService(Context context, LinkedAction linkedAction) {
        super(context);
        this.linkedAction = linkedAction;
    }

    protected LinkedAction getLinkedAction() {
        return linkedAction;
    }

    /**
     * The authorization code of the module for the logged agent, or null when the auth server
     * refuses it.
     */
    protected String getAuthorizationCode(ModuleType moduleType) {
        // The agent's token tells the auth server which agent the code is for.
        String agentToken = new AgentService(getContext()).getCurrentAgent().getToken();
        LoginResponse loginResponse = new AuthService(getContext()).getAuthorizationCodeByModuleType(agentToken, moduleType);
        // A missing or refused response gives null, and callers must handle it.
        if (loginResponse != null && loginResponse.isSuccess()) {
            return loginResponse.getAuthorizationCode();
        }
        return null;
    }

    protected void showMessage(String message) {
        // The message is carried in the result of the finalizing action rather than shown here.
        linkedAction.getResult().setMessage(message);
    }
}
