/*
 * Checks and requests Android runtime permissions on behalf of one Activity, then resumes the app
 * flow once the user answers. Each verify or request method collects the permissions still denied
 * and passes them to verifyDeniedPermissionsAndRequestPermissions. That method returns true when
 * none are missing; otherwise it can call ActivityCompat.requestPermissions with a request code.
 * The Activity must forward the system's answer to onPermissionsResult, which maps the code back
 * to a step. The fixed codes 1000 to 8000 show a denial message when anything was refused and
 * otherwise mostly continue a known step, while any other code runs a callback held by a
 * TTActionBarActivity. The workspace and user received from another app travel along to the
 * activity and to the follow-up actions.
 */
package com.cyvavik.umovandroid.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvavik.umovandroid.action.ActionActivityLoginTests;
import com.cyvavik.umovandroid.action.ActionExecuteActivityTask;
import com.cyvavik.umovandroid.action.ActionShowDangerousPermissionsDeniedByUserMessage;
import com.cyvavik.umovandroid.action.ActionShowFields;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.ActionShowWebRouter;
import com.cyvavik.umovandroid.action.ActionUMovEnter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MarshmallowOrHigherVersionDangerousPermissionsService {
	private final Activity activity;
	/**
	 * Both are null when built with the single-argument constructor.
	 */
	private final String workspace, user;

	public MarshmallowOrHigherVersionDangerousPermissionsService(Activity activity) {
		this(activity, null, null);
	}

	public MarshmallowOrHigherVersionDangerousPermissionsService(Activity activity, String workspace, String user) {
		this.activity = activity;
		this.workspace = workspace;
		this.user = user;
	}
	
	private boolean isLocationPermissionDenied(){
		// True when either fine or coarse location is denied, so granting only coarse location
		// still counts as denied.
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
			ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED;
	}
	
	private boolean userNeedsAllowAudioPermission() {
		// Decides whether any activity task captures audio. verifyPermissionsOnShowTasks asks for
		// the microphone only in that case.
		ActivityTaskService activityTaskService = new ActivityTaskService(activity);
		return activityTaskService.hasActivitiesTaskWithAudioCapture();
	}

	private boolean userNeedsAllowCameraPermission() {
		// Decides whether any activity task captures photos. verifyPermissionsOnShowTasks asks for
		// the camera only in that case.
		ActivityTaskService activityTaskService = new ActivityTaskService(activity);
		return activityTaskService.hasActivitiesTaskWithPhotoCapture();
	}

	private boolean userNeedsAllowTrackingLocationPermission(){
		SystemParametersService systemParametersService = new SystemParametersService(activity);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		return systemParameters.environmentHasGpsTracking();
	}

	/**
	 * Returns true only for an empty list. Any missing permission gives false, whether or not a
	 * request was made, so false means "still missing" rather than "request failed".
	 */
	private boolean verifyDeniedPermissionsAndRequestPermissions(int requestCode, List<String> neededPermissions, boolean requestPermissionIfDenied) {
		if (neededPermissions.isEmpty())
			return true;

		else {
			// ActivityCompat.requestPermissions takes an array, so the list is copied in order.
			String[] permissionsList = new String[neededPermissions.size()];
			for (int q = 0; q < neededPermissions.size(); q++)
				permissionsList[q] = neededPermissions.get(q);

			if (requestPermissionIfDenied) {
				// Hands the other app's workspace and user to the activity before the system
				// dialog opens.
				if (activity instanceof TTActivity) {
					((TTActivity) activity).setWorkspaceFromAnotherApp(workspace);
					((TTActivity) activity).setUserFromAnotherApp(user);
				}

				// The request is asynchronous. The answer reaches the activity's result callback
				// later, carrying this request code for onPermissionsResult.
				ActivityCompat.requestPermissions(activity, permissionsList, requestCode);
			}

			return false;
		}
	}
	
	/**
	 * Disclosure before tasks applies only on Marshmallow or higher, when the environment has GPS
	 * tracking and location is denied.
	 */
	public boolean mustShowLocationPermissionDisclosureBeforeShowTasks() {
		boolean mustShowDisclosure = false;
		
		if (UMovUtils.isMarshmallowOrHigherVersion() && userNeedsAllowTrackingLocationPermission())
			mustShowDisclosure = isLocationPermissionDenied();

		return mustShowDisclosure;
	}
	
	/**
	 * Applies only when the given activity task captures GPS.
	 */
	public boolean mustShowLocationPermissionDisclosureOnExecuteActivityTask(ActivityTask activityTask) {
		boolean mustShowDisclosure = false;
		
		if (UMovUtils.isMarshmallowOrHigherVersion() && activityTask.isCaptureGps())
			mustShowDisclosure = isLocationPermissionDenied();
		
		return mustShowDisclosure;
	}
	
	/**
	 * Applies only when the system parameters say the web router must be shown.
	 */
	public boolean mustShowLocationPermissionDisclosureOnExecuteWebrouter() {
		boolean mustShowDisclosure = false;
		
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			SystemParametersService systemParametersService = new SystemParametersService(activity);
			if (systemParametersService.mustShowWebRouter())
				mustShowDisclosure = isLocationPermissionDenied();
		}
		
		return mustShowDisclosure;
	}
	
	/**
	 * The permission is checked first, so fields and value expressions are queried only while
	 * location is denied.
	 */
	public boolean mustShowLocationPermissionDisclosureOnShowFields(ActivityTask activityTask, Section section) {
		boolean mustShowDisclosure = false;
		
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			if (isLocationPermissionDenied())
			{
				FieldService fieldService = new FieldService(activity);
				boolean fieldHasHHValueExpressionWithLocation = fieldService.hasFieldsThatRequireLocationPermission(section.getId());
				
				// Either a field in the section needing location or a linear-distance value
				// expression on the task is enough to show the disclosure.
				mustShowDisclosure = fieldHasHHValueExpressionWithLocation || new ValueExpressionService(activity).existsLinearDistanceValueExpression(activityTask.getId());
			}
		}
		
		return mustShowDisclosure;
	}

	public void onPermissionsResult(int permissionsRequestCode, String[] permissionsRequested, int[] grantResults) {
		// Results are read at the indexes of permissionsRequested, so grantResults is expected to
		// be at least as long. With empty arrays the loop does not run and hasPermission stays
		// true.
		boolean hasPermission = true;
		for (int q = 0; q < permissionsRequested.length; q++){
			if (grantResults[q] == PackageManager.PERMISSION_DENIED){
				hasPermission = false;
				break;
			}
		}
		
		// Code 2000 does nothing further on success; the other numbered codes continue their step
		// only when every permission was granted.
		switch (permissionsRequestCode) {
		// Request code used by verifyPermissionsAfterStartApp
		case 1000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else
				new ActionUMovEnter(activity, workspace, user).execute();
			break;
		// Request code used by verifyPermissionsOnShowTasks
		case 2000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			break;
		// When granted, GPS tracking management starts before the task list is shown, and the
		// current activity is finished.
		case 3000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else{
				GpsTrackingProviderFactory.getInstance().manageGpsTrackingService(activity);
				
				ActionShowTasks actionShowTasks = new ActionShowTasks(activity);
				actionShowTasks.setFinishActivity(true);
				actionShowTasks.execute();
			}
			break;
		// When granted, re-runs the activity task execution and finishes the current activity.
		case 4000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else{
				ActionExecuteActivityTask actionExecuteActivityTask = new ActionExecuteActivityTask(activity);
				actionExecuteActivityTask.setFinishActivity(true);
				actionExecuteActivityTask.execute();
			}
			break;
		// When granted, opens the web router with a null second argument and finishes the current
		// activity.
		case 5000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else{
				ActionShowWebRouter actionShowWebRouter = new ActionShowWebRouter(activity, null);
				actionShowWebRouter.setFinishActivity(true);
				actionShowWebRouter.execute();
			}
			break;
		case 6000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else{
				// Shows the fields of the current section from TaskExecutionManager, going
				// forward.
				ActionShowFields actionShowFields = new ActionShowFields(activity, 1, ActionShowFields.MODE_GOING_FORWARD, false, TaskExecutionManager.getInstance().getCurrentSection());
				actionShowFields.setFinishActivity(true);
				actionShowFields.execute();
			}
			break;
		// Permissão para ler GPS: executa os testes lendo os dados pelo Google Play Services.
		case 7000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else {
				ActionActivityLoginTests actionActivityLoginTests = new ActionActivityLoginTests(activity);
				actionActivityLoginTests.setExecuteGPSCoordinatesFromGooglePlayServices(true);
				actionActivityLoginTests.execute();
			}
			break;
		// Permissão para ler localização nativa: executa os testes lendo os dados pela API nativa.
		case 8000:
			if (!hasPermission)
				new ActionShowDangerousPermissionsDeniedByUserMessage(activity, permissionsRequestCode, workspace, user).execute();
			else {
				ActionActivityLoginTests actionActivityLoginTests = new ActionActivityLoginTests(activity);
				actionActivityLoginTests.setExecuteGPSCoordinatesFromNativeApi(true);
				actionActivityLoginTests.execute();
			}
			break;
		default:
			// A denial here is ignored silently. The callback also runs only for a
			// TTActionBarActivity, and is looked up by the same request code.
			if (hasPermission && this.activity instanceof TTActionBarActivity) {
				((TTActionBarActivity)this.activity).getComponentRunnableToExecuteAfterAllowAndroidPermission(permissionsRequestCode).run();
			}
			break;
		}
	}

	/**
	 * Returns true below Marshmallow or when both location permissions are held. Otherwise it
	 * requests only the missing ones, returns false, and the answer comes back under the caller's
	 * code.
	 */
	public boolean requestLocationPermissionFromGpsTest(int OnPermissionsResponseCallerCode) {
		boolean hasPermission = false;
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			List<String> neededPermissions = new ArrayList<String>();

			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}

			hasPermission = verifyDeniedPermissionsAndRequestPermissions(OnPermissionsResponseCallerCode, neededPermissions, true);
		}
		else {
			hasPermission = true;
		}
		return hasPermission;
	}
	
	/**
	 * Requests both location permissions whatever their current state and without a version check.
	 * The list is never empty, so the request is always made.
	 */
	public void requestLocationPermissionFromLocationDisclosure(int OnPermissionsResponseCallerCode) {
		List<String> neededPermissions = new ArrayList<String>();
		neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		verifyDeniedPermissionsAndRequestPermissions(OnPermissionsResponseCallerCode, neededPermissions, true);
	}
	
	/**
	 * Passing false for requestPermissionIfDenied turns this into a pure check that never opens
	 * the system dialog.
	 */
	public boolean verifyAudioRecorderPermissions(int OnPermissionsResponseCallerCode, boolean requestPermissionIfDenied) {
		boolean hasPermission = false;
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			List<String> neededPermissions = new ArrayList<String>();

			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.RECORD_AUDIO);
			}

			hasPermission = verifyDeniedPermissionsAndRequestPermissions(OnPermissionsResponseCallerCode, neededPermissions, requestPermissionIfDenied);
		}
		else {
			hasPermission = true;
		}
		return hasPermission;
	}

	/**
	 * Requests the camera whenever it is missing, and the answer comes back under the caller's
	 * code.
	 */
	public boolean verifyCameraPermissions(int permissionResponseCallerCode) {
		boolean hasPermission = false;
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			List<String> neededPermissions = new ArrayList<String>();

			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.CAMERA);
			}

			hasPermission = verifyDeniedPermissionsAndRequestPermissions(permissionResponseCallerCode, neededPermissions, true);
		}
		else {
			hasPermission = true;
		}

		return hasPermission;
	}

	/**
	 * Storage permissions use code 1000. A grant continues with ActionUMovEnter, and a denial
	 * shows the denial message carrying the other app's login data.
	 */
	public boolean verifyPermissionsAfterStartApp(boolean requestPermissionsIfDenied) {
		boolean hasPermission = false;
		
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			List<String> neededPermissions = new ArrayList<String>();
			
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			
			hasPermission = verifyDeniedPermissionsAndRequestPermissions(1000, neededPermissions, requestPermissionsIfDenied);
		}
		else{
			hasPermission = true;
		}

		return hasPermission;
	}
	
	/**
	 * Asks only for the camera or microphone that some task needs, and ignores the returned flag.
	 * When neither is needed or both are held, the list is empty and no dialog appears.
	 */
	public void verifyPermissionsOnShowTasks() {
		if (UMovUtils.isMarshmallowOrHigherVersion()) {
			List<String> neededPermissions = new ArrayList<String>();

			boolean needAllowCameraPermission = userNeedsAllowCameraPermission();
			boolean needAllowAudioPermission = userNeedsAllowAudioPermission();

			if (needAllowCameraPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
				neededPermissions.add(Manifest.permission.CAMERA);

			if (needAllowAudioPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
				neededPermissions.add(Manifest.permission.RECORD_AUDIO);
			}

			verifyDeniedPermissionsAndRequestPermissions(2000, neededPermissions, true);
		}
	}
}
