/*
 * Opens a screen given a management-panel URL filtered to the current task's location and activity
 * task. doAction first exchanges the current agent's token for a management-panel authorization
 * code. An empty or failed result shows an access-failure message; otherwise the intent carries a
 * URL built from the panel base URL, the code and a JSON filter. The filter reads the current task
 * and activity task from the shared execution manager, so both must be set before this runs.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.executionsondashboard.ExecutionOnDashboard;
import com.cyvavik.umovandroid.model.executionsondashboard.Filters;
import com.cyvavik.umovandroid.model.executionsondashboard.Props;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityExecutionsOnDashboard;

import com.google.gson.Gson;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

public class ActionShowExecutionsOnDashboard extends LinkedAction {
    public ActionShowExecutionsOnDashboard(Activity activity) {
        super(activity);
    }

    @Override
    public void doAction() {
        String authorizationCode = getAuthorizationCode();

        if (TextUtils.isEmpty(authorizationCode)) {
            getResult().setMessage(getActivity().getResources().getString(R.string.managementPanelAccessFail));
        } else {
            showExecutionOnDashboard(authorizationCode);
        }
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

    /**
     * A failed response becomes an empty string, which doAction treats the same as an empty code.
     */
    private String getAuthorizationCode() {
        LoginResponse authCodeResponse =
                new AuthService(getActivity()).getAuthorizationCodeByModuleType(new AgentService(getActivity()).getCurrentAgent().getToken(),
                        ModuleType.MANAGEMENT_PANEL);
        return authCodeResponse.isSuccess() ? authCodeResponse.getAuthorizationCode() : "";
    }

    private void showExecutionOnDashboard(String authorizationCode) {
        Intent executionsOnDashboardIntent = new Intent(getActivity(), ActivityExecutionsOnDashboard.class);
        executionsOnDashboardIntent.putExtra("EXECUTIONS_ON_DASHBOARD_URL", getExecutionsOnDashboardUrl(authorizationCode));
        getResult().setIntent(executionsOnDashboardIntent);
    }

    /**
     * Plain concatenation: base B and code C give B/standalone/views?authorization=C&data=
     * followed by the JSON from getDataToFilterExecutionsOnDashboard.
     */
    private String getExecutionsOnDashboardUrl(String authorizationCode) {
        SystemParameters systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        String url = systemParameters.getManagementPanelUrl() + "/standalone/views" + "?authorization=" + authorizationCode + "&data=" + getDataToFilterExecutionsOnDashboard();

        return url;
    }

    /**
     * Builds one SERVICE_LOCAL filter holding the current task's location id. The structural
     * function is HISTORY_SEARCH_ plus the current activity task id, e.g. id 42 gives
     * HISTORY_SEARCH_42. Both go under the dashboard-view view, and Gson serializes the whole
     * object.
     */
    private String getDataToFilterExecutionsOnDashboard(){
        Filters filters = new Filters();
        filters.setType("SERVICE_LOCAL");
        filters.setValues(new long[] { TaskExecutionManager.getInstance().getCurrentTask().getLocationId() });

        Props props = new Props();
        props.setStructuralFunction("HISTORY_SEARCH_" + TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
        props.setFilters(new Filters[] { filters });

        ExecutionOnDashboard executionsOnDashboard = new ExecutionOnDashboard();
        executionsOnDashboard.setView("dashboard-view");
        executionsOnDashboard.setProps(props);

        // serializa os filtros para JSON
        Gson jsonSerializer = new Gson();
        String json = jsonSerializer.toJson(executionsOnDashboard);

        return json;
    }
}
