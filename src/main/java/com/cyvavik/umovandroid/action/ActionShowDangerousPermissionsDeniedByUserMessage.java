/*
 * Shows a simple message saying permissions were denied and, when the user dismisses it, resumes
 * the permission flow that raised it. The request code given at construction picks the follow-up
 * call. That call runs on a new permissions service built with the two two-factor-authentication
 * values passed in. The follow-up runs on dismissal whether or not the confirm option was chosen.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionShowDangerousPermissionsDeniedByUserMessage extends LinkedAction {

	/**
	 * Only one of the eight codes handled in the dismissal switch leads to a follow-up call.
	 */
	private final int requestCode;
	private final String twoFactorAuthenticationEnvironmentFromAnotherApp;
	private final String twoFactorAuthenticationUserFromAnotherApp;

	public ActionShowDangerousPermissionsDeniedByUserMessage(Activity activity, int requestCode, String twoFactorAuthenticationEnvironmentFromAnotherApp, String twoFactorAuthenticationUserFromAnotherApp) {
		super(activity);
		this.requestCode = requestCode;
		this.twoFactorAuthenticationEnvironmentFromAnotherApp = twoFactorAuthenticationEnvironmentFromAnotherApp;
		this.twoFactorAuthenticationUserFromAnotherApp = twoFactorAuthenticationUserFromAnotherApp;
	}

	@Override
	public void doAction() {

		getResult().setMessage(new ActionMessage("", getActivity().getResources().getString(R.string.permissionsDeniedByUser), ActionMessageType.SIMPLE,
				new ActionMessage.ActionMessageCallback() {
					@Override
					public void onMessageDismissed(boolean hasConfirmedOption) {

						MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(
								getActivity(), twoFactorAuthenticationEnvironmentFromAnotherApp, twoFactorAuthenticationUserFromAnotherApp);

						// 1000 re-verifies permissions after start with true, and 2000 verifies
						// them for the task list. 3000 to 6000 go to the disclosure location
						// request and 7000 and 8000 to the GPS test request, each passing its own
						// code unchanged. Any other code does nothing.
						switch (requestCode) {
						case 1000:
							marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsAfterStartApp(true);
							break;
						case 2000:
							marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsOnShowTasks();
							break;
						case 3000:
							marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(3000);
							break;
						case 4000:
							marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(4000);
							break;
						case 5000:
							marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(5000);
							break;
						case 6000:
							marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromLocationDisclosure(6000);
							break;
						case 7000:
							marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromGpsTest(7000);
							break;
						case 8000:
							marshmallowOrHigherVersionDangerousPermissionsService.requestLocationPermissionFromGpsTest(8000);
							break;
						default:
							break;
						}
					}
				}));
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

}
