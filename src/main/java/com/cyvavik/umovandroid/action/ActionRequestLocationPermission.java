/*
 * Requests the location permission through the dangerous-permissions service, passing a value that
 * depends on the mode given at construction. Modes 1 to 4 each map to a fixed argument.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

public class ActionRequestLocationPermission extends LinkedAction {

    private final int mode;

    public ActionRequestLocationPermission(Activity activity, int mode) {
        super(activity, false);
        this.mode = mode;
    }

    @Override
    public void doAction() {

        MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity());

        // Any mode outside 1 to 4 matches no case, so nothing is requested.
        switch (mode) {

            // Mode 1 passes 3000, and each higher mode adds 1000, so mode 4 passes 6000.
            case 1:
                marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(3000);
                break;

            case 2:
                marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(4000);
                break;

            case 3:
                marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(5000);
                break;

            case 4:
                marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(6000);
                break;
        }

    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
