/*
 * Starts the management panel's scheduling screen for a structural function. The constructor loads
 * system parameters once; executeScheduling fetches an authorization code for the management panel
 * module and either shows an access-failure message when it is empty or opens a WebView activity.
 * The URL passed to that activity combines the panel base URL, the code and the model's JSON, so
 * executeScheduling must set the code before the URL is built.
 */
package com.cyvavik.umovandroid.service.structuralfunction.scheduling;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.structuralfunction.StructuralFunctionRunnerService;
import com.cyvavik.umovandroid.view.ActivityCreateSchedulingInWebview;

import me.zenromex.auth.client.types.ModuleType;

public class SchedulingService extends StructuralFunctionRunnerService {

    /**
     * Read once in the constructor; parameter changes made later are not seen by this instance.
     */
    private SystemParameters systemParameters;
    private String authorizationCode;

    public SchedulingService(Context context, LinkedAction linkedAction) {
        super(context, linkedAction);
        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        this.systemParameters = systemParametersService.getSystemParameters();
    }

    /**
     * The code is fetched fresh on every call and stored in the field read by
     * getUrlForCreateScheduling.
     */
    public void executeScheduling(SchedulingModel modelProperties) {
        this.authorizationCode = getAuthorizationCode(ModuleType.MANAGEMENT_PANEL);

        if (TextUtils.isEmpty(this.authorizationCode)) {
            showMessage(getContext().getResources().getString(R.string.managementPanelAccessFail));
        } else {
            openWebViewForCreateScheduling(modelProperties);
        }

    }

    protected String getUrlForCreateScheduling(SchedulingModel modelProperties) {
        // Both query values go through Uri.encode, so characters such as & or = in the code or
        // JSON cannot split the query string.
        return systemParameters.getManagementPanelUrl() + "/standalone/views?authorization=" + Uri.encode(authorizationCode) + "&data=" + Uri.encode(SchedulingModel.generateJson(modelProperties));
    }

    protected void openWebViewForCreateScheduling(SchedulingModel modelProperties) {
        Intent intent = new Intent(getContext(), ActivityCreateSchedulingInWebview.class);
        intent.putExtra("CREATE_SCHEDULING_URL", getUrlForCreateScheduling(modelProperties));
        // NO_HISTORY keeps the WebView screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        getContext().startActivity(intent);
    }

}
