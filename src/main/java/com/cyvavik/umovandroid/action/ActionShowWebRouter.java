/*
 * Opens the web routing screen for the agent's pending tasks, or explains why it cannot. doAction
 * loads the route schedules, fetches an authorization code and then either builds the route data
 * without an origin or starts a GPS capture whose callbacks finish the job. loadWebRouterData
 * filters the schedules by the origin, hands the JSON to TaskExecutionManager and launches
 * ActivityWebRouter on the UI thread. The processing dialog is created in doAction and then shared
 * with the capture callbacks, which show it, and with the later steps, which dismiss it.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.component.GettingGeocoordinate;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.WebRouterService;
import com.cyvavik.umovandroid.view.ActivityLocationDisclosure;
import com.cyvavik.umovandroid.view.ActivityWebRouter;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.List;

public class ActionShowWebRouter extends LinkedAction implements GeocoordinateCaptureCallback {

	private final WebRouterService webRouterService;
	private final GettingGeocoordinate gettingGeocoordinate;
	private final LanguageService languageService;
	private final SettingsPropertiesService settingsPropertiesService;
	private final SystemParameters systemParameters;
	private final MaterialDesignShowMessageService materialDesignShowMessageService;
	private final ActivityType activityType;
	private final TaskService taskService;
	/**
	 * Filled in doAction; an empty value stops the flow before any routing and becomes a query
	 * parameter of the router URL.
	 */
	private String authorizationCodeForWebRouterModule;
	private ProcessingDialog processingDialog;
	/**
	 * Loaded once per doAction and later narrowed by the origin coordinate in loadWebRouterData.
	 */
	private List<WebRouterSchedule> webRouterSchedules;
	/**
	 * Copied into the result at the start of doAction, so it must be set before the action runs.
	 */
	private boolean finishActivity = false;

	public ActionShowWebRouter(Activity activity, ActivityType activityType) {
		super(activity, true);
		this.addConstraint(new DowntimeConstraint(getActivity()));
		this.webRouterService = new WebRouterService(getActivity());
		this.gettingGeocoordinate = new GettingGeocoordinate(getActivity(), this);
		this.languageService = new LanguageService(getActivity());
		this.settingsPropertiesService = new SettingsPropertiesService(getActivity());
		this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
		this.materialDesignShowMessageService = MaterialDesignShowMessageService.getInstance();
		this.taskService = new TaskService(getActivity());
		this.activityType = activityType;
	}

	/**
	 * Starts the capture on the UI thread; its outcome arrives through the
	 * GeocoordinateCaptureCallback methods below.
	 */
	private void getGeocoordinateByAgent() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gettingGeocoordinate.getGeocoordinate(true);
			}
		});


	}

	/**
	 * With radius routing on, the radius is appended, e.g. a radius of 10 gives the base text, a
	 * blank line, the radius label, a blank line and "10 KM".
	 */
	private String getMessageWhenNotHasTaskBeRoute() {

		StringBuilder builder = new StringBuilder();

		builder.append(getActivity().getResources().getString(R.string.noTasksToBeScripted));

		if (this.systemParameters.isShouldDoRoutingWithRadius()) {

			builder.append("\n\n");
			builder.append(getActivity().getResources().getString(R.string.radiusToBeScripted));
			builder.append("\n\n");
			builder.append(this.systemParameters.getRadiusKmForRouting());
			builder.append(" KM");
		}

		return builder.toString();

	}

	/**
	 * Yields base + "/?authorization=<code>&language=<saved locale>&schema=<compilation in lower
	 * case>"; the code must already be set by doAction.
	 */
	private String getWebRouterURL() {

		StringBuilder builder = new StringBuilder();
		builder.append(systemParameters.getWebRouterUrl());
		builder.append("/?authorization=" + this.authorizationCodeForWebRouterModule);
		builder.append("&language=" + languageService.getLocaleSavedOnSystemParameters());

		builder.append("&schema=" + settingsPropertiesService.getSettingsProperties().getCompilation().toLowerCase());

		return builder.toString();

	}

	/**
	 * True only when manual routing is allowed and Google routing is not; doAction then skips the
	 * coordinate capture unless radius routing is on.
	 */
	private boolean hasOnlyManualRouting() {
		boolean hasManualRouting = systemParameters.isAllowsManualRouting();
		boolean hasGoogleOrMapboxRouting = systemParameters.isAllowsGoogleRouting();

		return hasManualRouting
				&& !hasGoogleOrMapboxRouting;

	}

	/**
	 * localInit is "lat,lon" from a successful capture, or "" when no origin is used. The routed
	 * flags on tasks are cleared first when routing is by radius or up to the current date, before
	 * the list is filtered.
	 */
	private void loadWebRouterData(String localInit) {

		if (systemParameters.isShouldDoRoutingWithRadius() || systemParameters.isRoutingFormTypeIsUntilCurrentDate()) {

			taskService.unmarkTaskWereRoutingByRadiusOrCurrentDate();

		}

		List<WebRouterSchedule> tasksToView = webRouterService.filterList(localInit, webRouterSchedules);

		if (tasksToView.isEmpty()) {

			// The dialog is touched only on the UI thread; the message is then shown and nothing
			// is launched.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processingDialog.dismiss();
				}
			});

			materialDesignShowMessageService.showSimpleMessage(getActivity(), "", getMessageWhenNotHasTaskBeRoute(), null, false, null);
			return;
		} else {

			// Serialized off the UI thread; the UI runnable below only needs the finished string.
			final String webRouterData = webRouterService.serializeWebRouterDataToJson(tasksToView, localInit);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					processingDialog.dismiss();

					Intent newIntent = new Intent(getActivity(), ActivityWebRouter.class);

					newIntent.putExtra("webRouterUrl", getWebRouterURL());

					if (activityType != null) {
						newIntent.putExtra("currentActivityType", activityType);
					}

					// The route JSON is passed through the TaskExecutionManager singleton, not as
					// an intent extra, so it must be stored before the router screen starts.
					TaskExecutionManager.getInstance().setWebRouterData(webRouterData);

					getActivity().startActivity(newIntent);

				}
			});


		}

	}

	private boolean mustShowLocationPermissionDisclosure() {
		MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity());
		return marshmallowOrHigherVersionDangerousPermissionsService.mustShowLocationPermissionDisclosureOnExecuteWebrouter();
	}

	/**
	 * The confirm button retries by running a fresh ActionShowWebRouter with the same activity
	 * type; no cancel runnable is passed.
	 */
	private void showGeoocordinateCaptureErrorMessage() {

		String title = LanguageService.getValue(getActivity(), "general.message");
		String message = getActivity().getString(R.string.onCaptureErrorConfirmation);
		String labelYes = LanguageService.getValue(getActivity(), "general.yes");
		String labelNo = LanguageService.getValue(getActivity(), "general.back");

		Runnable runnableOnConfirm = new Runnable() {

			@Override
			public void run() {

				new ActionShowWebRouter(getActivity(), activityType).execute();

			}
		};
		Runnable runnableOnCancel = null;

		processingDialog.dismiss();

		materialDesignShowMessageService.showConfirmationMessage(getActivity(), title, message, labelYes, labelNo, runnableOnConfirm, runnableOnCancel);
	}

	/**
	 * Only sets the intent on the result; no schedules are loaded and no coordinate is captured on
	 * this path.
	 */
	private void showLocationPermissionDisclosureScreen() {
		Intent intent = new Intent(getActivity(), ActivityLocationDisclosure.class);
		intent.putExtra("mode", 3);
		getResult().setIntent(intent);
	}

	/**
	 * On an empty list the message goes into the result and true tells doAction to stop.
	 */
	private boolean verifyIfWebRouterSchedulesIsEmpty() {
		if (webRouterSchedules.isEmpty()) {
			getResult().setMessage(getActivity().getResources().getString(R.string.noTasksToBeScripted));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void doAction() {
		if (mustShowLocationPermissionDisclosure()) {
			showLocationPermissionDisclosureScreen();
		} else {
			getResult().setFinishActivity(finishActivity);
			// The dialog is built on the UI thread, because the capture callbacks and
			// loadWebRouterData later show and dismiss it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processingDialog = new ProcessingDialog(getActivity());
				}
			});

			webRouterSchedules = taskService.getWebRouterSchedules(systemParameters, activityType);

			if (verifyIfWebRouterSchedulesIsEmpty()) return;

			this.authorizationCodeForWebRouterModule = webRouterService.getAuthorizationCodeForWebRouterModule();

			if (TextUtils.isEmpty(this.authorizationCodeForWebRouterModule)) {
				getResult().setMessage(getActivity().getResources().getString(R.string.webRouterAccessFail));
				return;
			}

			// With only manual routing and no radius routing no origin is needed, so the data is
			// loaded at once with an empty origin; every other case waits for a coordinate.
			if (hasOnlyManualRouting() && !systemParameters.isShouldDoRoutingWithRadius()) {
				loadWebRouterData("");
			} else {
				getGeocoordinateByAgent();
			}
		}
	}

	/**
	 * The message argument is not used; it shows the same retry prompt as the other failures.
	 */
	public void flowOnCaptureFail(String message) {
		showGeoocordinateCaptureErrorMessage();
	}

	@Override
	public void onCaptureError() {

		// Radius routing needs an origin, so the user is asked to retry; without it routing goes
		// on with no origin.
		if (systemParameters.isShouldDoRoutingWithRadius()) {
			showGeoocordinateCaptureErrorMessage();
		} else {
			loadWebRouterData("");
		}

	}

	@Override
	public void onCaptureOutOfPrecision() {

		// Handled like onCaptureError: a retry prompt with radius routing, an empty origin
		// otherwise.
		if (systemParameters.isShouldDoRoutingWithRadius()) {
			showGeoocordinateCaptureErrorMessage();
		} else {
			loadWebRouterData("");
		}

	}

	@Override
	public void onCaptureProgress() {
		processingDialog.setMode(ProcessingDialog.NO_MODE,
				getActivity().getResources().getString(R.string.onCaptureProgress));
		processingDialog.show();

	}

	@Override
	public void onCaptureSuccess(Location location) {

		// Builds the origin as "lat,lon", e.g. -23.5 and -46.6 give "-23.5,-46.6".
		loadWebRouterData(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
	}

	@Override
	public void onCaptureUsingFakeGps() {

		// A fake GPS position is never used as an origin, whatever the routing mode.
		showGeoocordinateCaptureErrorMessage();

	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

}
