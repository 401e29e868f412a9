/*
 * Checks the app's dangerous runtime permissions at startup. When they are granted it chains to
 * ActionUMovEnter, passing on the workspace and user from another app. When they are not granted
 * and requestPermission is false, it opens ActivityPermissions with the same two values. When they
 * are not granted and requestPermission is true, it sets neither a next action nor an intent.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.view.ActivityPermissions;

public class ActionVerifyPermissions extends LinkedAction {

    private final boolean requestPermission;

    private final String workspaceFromAnotherApp;
    private final String userFromAnotherApp;

    public ActionVerifyPermissions(Activity activity, boolean requestPermission, String workspaceFromAnotherApp, String userFromAnotherApp) {
        super(activity);
        this.requestPermission = requestPermission;
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
        this.userFromAnotherApp = userFromAnotherApp;
    }

    @Override
    public void doAction() {
        MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity(), workspaceFromAnotherApp, userFromAnotherApp);

        // requestPermission is passed to the service, which decides whether this call also
        // requests missing permissions.
        if (marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsAfterStartApp(requestPermission)) {
            getResult().setNextAction(new ActionUMovEnter(getActivity(), workspaceFromAnotherApp, userFromAnotherApp));
        } else {
            if (!requestPermission) {
                Intent intent = new Intent(getActivity(), ActivityPermissions.class);
                // Extras are stored under the keys "workspace" and "user"; ActivityPermissions
                // must read the same keys to continue startup with these values.
                intent.putExtra("workspace", workspaceFromAnotherApp);
                intent.putExtra("user", userFromAnotherApp);
                getResult().setIntent(intent);
            }
        }
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

}
