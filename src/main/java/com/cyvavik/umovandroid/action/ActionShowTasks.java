/*
 * Opens the task list screen, or first the location permission disclosure screen when that must be
 * shown. A feature toggle selects the old or new task screen. In the old UI, when the activity
 * type hides the task list and holds exactly one task, a forward flow selects that task directly
 * instead of listing it. The new UI receives extras for the side-menu task, push messages and the
 * public link. After the task screen intent is set, any WhatsApp message data is chained as the
 * next action. Every constructor ends in the three-argument one, which creates the services.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.WhatsAppMessageData;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.ActivityLocationDisclosure;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

public class ActionShowTasks extends LinkedAction {

	/**
	 * With FLOW_BACK, the single-task shortcut in doAction is skipped and the list is shown.
	 */
	public static final byte FLOW_BACK = 0;
	public static final byte FLOW_FORWARD = 1;
	
	private ActivityType activityTypeForOldUi;
	/**
	 * Passed to the result in doAction; the constructor's finishActivity argument goes only to the
	 * superclass, so this field changes only through setFinishActivity.
	 */
	private boolean finishActivity = false;
	private final byte flow;
	private final TaskService taskService;
	private final FeatureToggle featureToggle;
	private final ActivityTaskService activityTaskService;
	private boolean showActivitiesTasksForSelectedTask;
	private boolean showPushNotificationMessageAfterShowTasks;
	private String publicLinkUrlFromTask;
	private WhatsAppMessageData whatsAppMessageData;

	public ActionShowTasks(Activity activity) {
		// FLOW_FORWARD is a byte, so this resolves to the (Activity, byte) constructor, which
		// gives finishActivity true and a forward flow.
		this(activity, FLOW_FORWARD);
	}

	private boolean mustShowLocationPermissionDisclosure() {
		return new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity())
				.mustShowLocationPermissionDisclosureBeforeShowTasks();
	}

	private void sendWhatsAppMessageAfterShowTasks() {
		if (whatsAppMessageData != null){
			// Called at the end of showTasks, so the task screen intent is already on the result
			// when the message action is chained.
			getResult().setNextAction(new ActionSendWhatsAppMessage(getActivity(), whatsAppMessageData));
		}
	}

	private void showLocationPermissionDisclosureScreen() {
		Intent i = new Intent(getActivity(), ActivityLocationDisclosure.class);
		i.putExtra("mode", 1);
		getResult().setIntent(i);
	}

	private void showTasks() {
		// The current task and task type are cleared because the user is returning to the list.
		TaskExecutionManager.getInstance().setCurrentTask(null);
		TaskExecutionManager.getInstance().setCurrentTaskType(null);

		Intent i;
		if (featureToggle.isOldUIVersion()) {
			i = new Intent(getActivity(), ActivityTasksNew.class);
		} else {
			i = new Intent(getActivity(), ActivityTasksMD.class);
			i.putExtra("showActivitiesTasksForSelectedTask", showActivitiesTasksForSelectedTask);
			ActivityTask mandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet = getMandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet();
			// The id extra is added only when a mandatory side-menu activity task is still pending
			// for the agent.
			if (mandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet != null) {
				i.putExtra("mandatoryAsFirstExecutionSideMenuActivityTaskId",
						mandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet.getId());
			}
			i.putExtra("showPushNotificationMessageAfterShowTasks", showPushNotificationMessageAfterShowTasks);
			i.putExtra("showPublicLinkUrlFromTask", publicLinkUrlFromTask);
			// Tasks are loaded here only for the new UI; the old UI prepares its data in doAction.
			taskService.loadTasksToShowOnTasksScreenWhenHasNoTabs(featureToggle);
		}

		TaskGPSExecutionService taskGPSExecutionService = new TaskGPSExecutionService(getActivity());
		// Applies to both screen intents, whichever UI was chosen.
		taskGPSExecutionService.configureIntentToShowMissingAlerts(i);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		getResult().setIntent(i);

		sendWhatsAppMessageAfterShowTasks();
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void doAction() {
		// When the disclosure screen is shown, none of the steps below run: no finish flag, no
		// task list and no WhatsApp action.
		if (mustShowLocationPermissionDisclosure()) {
			showLocationPermissionDisclosureScreen();
		} else {
			getResult().setFinishActivity(finishActivity);

			if (featureToggle.isOldUIVersion()) {
				taskService.prepareDataForShowTasks(activityTypeForOldUi);
				
				// The task list is fetched again for the size check; for example, a type that
				// hides its list and has exactly 1 task goes to the flow check.
				if (activityTypeForOldUi != null && !activityTypeForOldUi.isShowTaskList()
						&& taskService.getTasksToShowOnActivityTasks(activityTypeForOldUi).size() == 1) {
					if (flow == FLOW_BACK) {
						showTasks();
					} else {
						// Only the first element is used, and the size check above guarantees it
						// is the single task.
						getResult().setNextAction(
								new ActionSelectTask(getActivity(), (Task) taskService
										.getTasksToShowOnActivityTasks(activityTypeForOldUi)
										.get(0), false, false, true));
					}
				} else {
					showTasks();
				}
			} else {
				showTasks();
			}
		}
	}

	public ActionShowTasks(Activity activity, boolean finishActivity) {
		this(activity, finishActivity, FLOW_FORWARD);
	}

	public ActionShowTasks(Activity activity, byte flow) {
		this(activity, true, flow);
	}

	public ActionShowTasks(Activity activity, boolean finishActivity, byte flow) {
		super(activity, finishActivity);
		this.flow = flow;
		taskService = new TaskService(getActivity());
		featureToggle = new FeatureToggleService().getFeatureToggle();
		activityTaskService = new ActivityTaskService(getActivity());
	}

	/**
	 * Returns null as soon as the current agent has executed any activity; otherwise returns
	 * whatever the service finds, which may also be null.
	 */
	public ActivityTask getMandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet() {
		boolean currentAgentHasExecutedSomeActivity = new AgentService(getActivity())
				.currentAgentHasExecutedSomeActivity();
		if (currentAgentHasExecutedSomeActivity) {
			return null;
		}

		return activityTaskService.retrieveMandatorySideMenuActivityTask();
	}

	@Override
	public void saveStateForRestore() {
	}

	public void setActivityTypeForOldUi(ActivityType activityTypeForOldUi) {
		this.activityTypeForOldUi = activityTypeForOldUi;
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

	public void setPublicLinkUrlFromTask(String publicLinkUrlFromTask) {
		this.publicLinkUrlFromTask = publicLinkUrlFromTask;
	}

	public void setShowActivitiesTasksForSelectedTask(boolean showActivitiesTasksForSelectedTask) {
		this.showActivitiesTasksForSelectedTask = showActivitiesTasksForSelectedTask;
	}

	public void setShowPushNotificationMessageAfterShowTasks(boolean showPushNotificationMessageAfterShowTasks) {
		this.showPushNotificationMessageAfterShowTasks = showPushNotificationMessageAfterShowTasks;
	}

	public void setWhatsAppMessageData(WhatsAppMessageData whatsAppMessageData) {
		this.whatsAppMessageData = whatsAppMessageData;
	}
}
