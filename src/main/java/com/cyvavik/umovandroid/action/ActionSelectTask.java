/*
 * Decides what follows a task selection: validation, then either a task details screen or straight
 * into execution, chained through the action result. doAction first runs the simultaneous-task and
 * incomplete-task checks, unless the LaRepublica interface toggle is on. A non-empty message from
 * either check stops the flow and becomes the result message. goAhead then blocks when activity
 * histories await mandatory sync; otherwise doFlowSelectTask may preload the task into
 * TaskExecutionManager and picks flowViewTaskData or flowExecuteTask. Subclasses override those
 * two flow methods to redirect the outcome.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.CheckIfVersionIsSupportedConstraint;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskIncompleteOrExecuteTaskSimultaneousValidator;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.TaskTypeService;
import com.cyvavik.umovandroid.view.ActivityTaskNew;

import kotlin.Pair;

import java.io.Serializable;

/**
 * Action to select a task
 *
 */
public class ActionSelectTask extends LinkedAction {

	/**
	 * Execution mode handed to the next execution action. It starts as
	 * ActionExecuteTask.FORWARD_FLOW and is protected so subclasses can pass it on.
	 */
	protected int executionMode;

	private final Task task;

	/**
	 * Subclasses switch this off to skip the details screen whatever the system parameters say;
	 * mustShowTaskDetailsScreen combines it with the parameter.
	 */
	private boolean allowShowTaskDetailsScreen = true;

	/**
	 * When false, the flow always goes to execution, even where the details screen would otherwise
	 * be shown.
	 */
	private final boolean showTaskActivitiesList;

	private final SystemParameters systemParameters;
	private final FeatureToggle featureToggle;
	private final CustomFieldService customFieldService;

	/**
	 * Specific activity to open when execution starts. It stays null unless set by the
	 * four-argument constructor or by setActivityToExecute, and flowExecuteTask passes it to
	 * ActionExecuteTask.
	 */
	private ActivityTask activityToExecute;

	public ActionSelectTask(Activity activity, Task task, boolean finishCurrentActivity, boolean checkTaskAndActivityAvailability) {
		// Delegates with showTaskActivitiesList set to true.
		this(activity, task, finishCurrentActivity, true, checkTaskAndActivityAvailability);
	}

	/***
	 * Constructor of the ActionSelectTask class.
	 *
	 * @param activity                        - View called from the action
	 * @param task                            - Task to be executed
	 * @param showTaskActivitiesList          - Boolean case should go to the next screen to
	 *	                                      show all user activities
	 */
	public ActionSelectTask(Activity activity, Task task, boolean finishCurrentActivity, boolean showTaskActivitiesList, boolean checkTaskAndActivityAvailability) {
		super(activity, true);

		// Constraints are added only when requested, in this order: version support, availability
		// of the task with no specific activity, then downtime.
		if (checkTaskAndActivityAvailability) {
			addConstraint(new CheckIfVersionIsSupportedConstraint());
			addConstraint(new TaskAndActivityAvailabilityConstraint(task, null));
			addConstraint(new DowntimeConstraint(getActivity()));
		}

		this.task = task;
		this.executionMode = ActionExecuteTask.FORWARD_FLOW;
		this.showTaskActivitiesList = showTaskActivitiesList;

		// System parameters and feature toggles are read once at construction and reused by
		// doAction and mustShowTaskDetailsScreen.
		this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
		this.featureToggle = new FeatureToggleService().getFeatureToggle();
		this.customFieldService = new CustomFieldService(activity);

		// Whether the calling screen closes is carried on the shared result, not decided in
		// doAction.
		getResult().setFinishActivity(finishCurrentActivity);
	}

	public ActionSelectTask(Activity activity, Task task, boolean finishCurrentActivity, ActivityTask activityToExecute) {
		// Passing false for the availability check skips the constraints built with a null
		// activity. The same three constraints are then added with activityToExecute, so
		// availability is checked for that activity.
		this(activity, task, finishCurrentActivity, true, false);
		this.activityToExecute = activityToExecute;
		addConstraint(new CheckIfVersionIsSupportedConstraint());
		addConstraint(new TaskAndActivityAvailabilityConstraint(task, activityToExecute));
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	private void doFlowSelectTask() {

		setTaskAndTaskTypeOnTaskExecutionManagerOnMaterialDesignUiVersion();

		// Both conditions are needed for the details screen. For example, with the header-data
		// parameter on but showTaskActivitiesList false, execution starts directly.
		if (mustShowTaskDetailsScreen() && showTaskActivitiesList) {
			flowViewTaskData();
		}
		else {
			flowExecuteTask();
		}
	}

	private void goAhead() {
		ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(
				getActivity());
		// A pending mandatory sync sets only a message and leaves no next action or intent, so the
		// flow stops here.
		if (activityHistoricalReadyToBeSentService.thereAreHistoricalsWaitingForMandatorySync()) {

			getResult().setMessage(LanguageService.getValue(getActivity(), "message.mustSyncActivityWaitingOnlineValidation"));

		}
		else {
			doFlowSelectTask();
		}
	}

	private void setTaskAndTaskTypeOnTaskExecutionManagerOnMaterialDesignUiVersion() {
		// The task is preloaded only on the material design UI without the LaRepublica interface.
		// It is re-read by id together with its location, so the manager holds the full record
		// rather than the task object passed in.
		if (featureToggle.isEnableMaterialDesignInterface() && !featureToggle.isEnableLaRepublicaInterface()) {
			Task fullTask = new TaskService(getActivity()).retrieveTaskWithLocal(this.task.getId());
			TaskType taskType = new TaskTypeService(getActivity()).retrieveById(fullTask.getTaskTypeId());

			TaskExecutionManager.getInstance().setCurrentTask(fullTask);
			TaskExecutionManager.getInstance().setCurrentTaskType(taskType);
		}
	}

	@Override
	public void doAction() {
		// The LaRepublica interface skips both validations.
		if (featureToggle.isEnableLaRepublicaInterface()) {
			goAhead();
		}
		else {
			TaskIncompleteOrExecuteTaskSimultaneousValidator taskSimultaneousValidator = new TaskIncompleteOrExecuteTaskSimultaneousValidator(
					getActivity(), task);
			Pair<String, Task> validationResult = taskSimultaneousValidator.validateIfExecuteSimultaneousTask();

            // Each validator returns a pair whose first element is a message, and a non-empty
            // message blocks the flow. The incomplete-task check runs only after the
            // simultaneous-execution check has passed.
            if(!validationResult.getFirst().isEmpty()){
            	setMessageOnGetResult(validationResult);
            }
            else{
            	validationResult = taskSimultaneousValidator.validateIfIncompleteTask();

				if(!validationResult.getFirst().isEmpty()){
					setMessageOnGetResult(validationResult);
				}
				else {
					goAhead();
				}
            }
		}
	}

	protected void flowExecuteTask() {
		// Execution is not run here; it is queued as the next action on the result.
		ActionExecuteTask actionToExecuteTask = new ActionExecuteTask(getActivity(), executionMode, true);
		actionToExecuteTask.setActivityToExecute(activityToExecute);
		getResult().setNextAction(actionToExecuteTask);
	}

	protected void flowViewTaskData() {
		Intent intent = new Intent(getActivity(), ActivityTaskNew.class);

		// Location and task custom fields travel as Serializable extras, so the returned
		// collections must be serializable at runtime or the cast throws.
		intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromLocation", (Serializable) customFieldService.getCustomFieldsLocationWithValues(false));
		intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromTask", (Serializable) customFieldService.getCustomFieldsTaskWithValues());
		getResult().setIntent(intent);
	}

	protected Task getTask() {
		return task;
	}

	protected boolean mustShowTaskDetailsScreen() {
		// True only when no subclass has disabled the screen and the system parameter for showing
		// location and task header data is on.
		return allowShowTaskDetailsScreen && systemParameters.isShowHeaderDataLocationAndTask();
	}

	@Override
	public void saveStateForRestore() {
		// intentionally does nothing
	}

	@Override
	public void undoAction() {
		// intentionally does nothing
	}

	public void setActivityToExecute(ActivityTask activityToExecute) {
		this.activityToExecute = activityToExecute;
	}

	public void setAllowShowTaskDetailsScreen(boolean allowShowTaskDetailsScreen) {
		this.allowShowTaskDetailsScreen = allowShowTaskDetailsScreen;
	}

	public void setMessageOnGetResult(Pair<String, Task> validationResult){
		// Only the message is used; the Task in the pair is ignored here.
		getResult().setMessage(validationResult.getFirst());
	}
}
