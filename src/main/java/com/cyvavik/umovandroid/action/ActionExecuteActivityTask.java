/*
 * Starts execution of an activity task as one step in a chain of linked actions, using the
 * TaskExecutionManager singleton as the shared store for the current task, activity task,
 * historical and fields. doAction runs a series of checks: location disclosure, GPS, working
 * journey, and whether the activity historical is blocked. It then loads sections and fields, and
 * either resumes an existing activity historical or creates one. The pre-activity expressions
 * decide whether startExecution runs. startExecution checks payment and profile rules, marks the
 * execution state, captures position, and picks the next action. Any failure sets undo, and
 * undoAction then either cancels a historical this action created or clears the execution.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.acceleratedactivity.ActionExecuteAcceleratedActivity5;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.geoposition.GPSVerifierForActivityTaskExecution;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.view.ActivityLocationDisclosure;

import java.util.List;

public class ActionExecuteActivityTask extends LinkedAction {

	/**
	 * Set only after createNewActivityHistorical has stored a new historical; undoAction uses it
	 * to choose between cancelling that historical and just clearing the execution.
	 */
	private boolean createdNewActivityHistorical = false;
	/**
	 * Copied into the result by doAction on every path except the location disclosure one, so
	 * setFinishActivity must be called before doAction to take effect.
	 */
	private boolean finishActivity = false;
	/**
	 * True when an existing incomplete or suspended historical was reused; it is passed on to the
	 * accelerated activity action.
	 */
	protected boolean loadedIncompleteHistorical;
	/**
	 * Filled only by a successful loadSections; startExecution reads it without a null check, and
	 * in this code it is reached only through executeExpressions, after loadSections has returned
	 * true.
	 */
	private DataResult<Section> sections;
	private final SectionService sectionService;
	private final ActivityHistoricalService activityHistoricalService;
	private final ActivityTaskService activityTaskService;

	public ActionExecuteActivityTask(Activity activity) {
		super(activity);
		// Both constraints are registered at construction, so they apply to every run of this
		// action.
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.activityHistoricalService = new ActivityHistoricalService(activity);
		this.activityTaskService = new ActivityTaskService(activity);
		this.sectionService = new SectionService(activity);
	}

	/**
	 * Creates the historical, makes it current, and links it to the task's begin execution record.
	 * The lookup uses the current task from TaskExecutionManager, not the task argument. On
	 * failure the localized error prefix is joined with the service message, and false is returned
	 * so doAction sets undo.
	 */
	private boolean createNewActivityHistorical(Task task, ActivityTask activityTask) {

		DataResult<ActivityHistorical> result = activityHistoricalService.createHistorical(task, activityTask);

		if (result.isOk() && result.getQueryResult().size() > 0) {

			TaskExecutionManager.getInstance().setCurrentActivityHistorical(result.getQueryResult().get(0));

			//Atualiza a execucao da regiao apos gerar o ActivityHistorical da POE
			TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getActivity());

			DataResult<TaskExecutionHistorical> taskExecutionHistoricalResult = taskExecutionHistoricalService.retrieveBeginHistoricalByTaskId(TaskExecutionManager.getInstance().getCurrentTask().getId());
			// If the query fails or finds no begin record, the link is skipped silently and the
			// new historical is still kept.
			if (taskExecutionHistoricalResult.isOk()) {
				if (taskExecutionHistoricalResult.getQueryResult().size() > 0){
					TaskExecutionHistorical taskExecutionHistorical = taskExecutionHistoricalResult.getQueryResult().get(0);
					taskExecutionHistorical.setActivityHistoricalId(TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId());
					taskExecutionHistoricalService.update(taskExecutionHistorical);
				}
			}

			// Flagged only after creation succeeded, so undoAction cancels the historical only
			// when one really exists.
			createdNewActivityHistorical = true;
			return true;

		} else {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.errorSaveHistoric") + result.getMessage());

			return false;
		}
	}

	/**
	 * Checks run only when the activity task captures GPS or has a linear distance value
	 * expression; otherwise the method returns true without looking at the device. Mock GPS is
	 * checked before the GPS verifier, and either failure puts its message on the result.
	 */
	private boolean doGpsValidations(ActivityTask activityTask) {
		boolean result = true;
		if (activityTask.isCaptureGps() || thereIsLinearDistanceValueExpression(activityTask)) {
			GeocoordinateCapturePolicyService geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(getActivity());
			PhoneParametersService phoneParametersService = new PhoneParametersService(getActivity());
			SystemParametersService systemParametersService = new SystemParametersService(getActivity());
			SystemParameters sp = systemParametersService.getSystemParameters();

			// The mock check is told whether the capture policy requires a geocoordinate.
			if (phoneParametersService.mockGpsIsEnable(geocoordinateCapturePolicyService.mustCaptureGeocoordinate())) {
				getResult().setMessage(getActivity().getString(R.string.gpsMockMessage));
				return false;
			} else {
				// The verifier gets the system parameters plus the current GPS, network provider
				// and connectivity flags, and decides from those alone.
				GPSVerifierForActivityTaskExecution execution = new GPSVerifierForActivityTaskExecution(getActivity(), sp, phoneParametersService.isGPSEnabled(), phoneParametersService.isNetworkEnabled(), phoneParametersService.isConnectedOnNetwork());
				if (!execution.activityTaskCanBeExecuted()) {
					getResult().setMessage(execution.getMessage());
					return false;
				} else {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * The order matters: loading field historicals reads the current activity historical, which
	 * doAction has already set, and the expressions run on those loaded values.
	 */
	private void executeActivityTask(Task task, ActivityTask activityTask) {

		new ActivityTaskService(getActivity()).onActivityStarted(task);
		new FieldHistoricalService(getActivity()).loadCurrentActivityFieldsHistorical(TaskExecutionManager.getInstance());
		this.executeExpressions(activityTask);
	}

	/**
	 * Flow 1 starts at once. Flow 2 shows the message and starts once it is dismissed, whichever
	 * button was used. Flow 3 shows the message and sets undo on dismissal. Any other value leaves
	 * the result without a message, next action or undo.
	 */
	private void executeExpressions(ActivityTask activityTask) {
		ExpressionsFlow flow = ExpressionsController.getInstance(getActivity()).executePreActivityExpressions(activityTask.getId(), TaskExecutionManager.getInstance());
		switch (flow.getFlow()) {
			case 1:
				startExecution();
				break;
			case 2:
				getResult().setMessage(flow.getMessage(), new ActionMessage.ActionMessageCallback() {
							@Override
							public void onMessageDismissed(boolean negativeButtonClicked) {
								startExecution();
							}
						}
						, flow.isShowMessageAsToast());
				break;
			case 3:
				getResult().setMessage(flow.getMessage(), new ActionMessage.ActionMessageCallback() {
							@Override
							public void onMessageDismissed(boolean negativeButtonClicked) {
								getResult().setUndo(true);
							}
						}
						, flow.isShowMessageAsToast());
				break;
		}
	}

	/**
	 * Only the negative button does something: it reloads the sections from the service, because
	 * loadSections was skipped on the blocked path, and moves to the sections conference action.
	 * Dismissing any other way leaves the blocked activity without a next action.
	 */
	private ActionMessage.ActionMessageCallback getActionMessageCallbackWhenActivityTaskBlocked(final ActivityTask activityTask) {
		return new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean negativeButtonClicked) {
				if (negativeButtonClicked) {
					ActionShowSectionsAndConference action = new ActionShowSectionsAndConference(getActivity(), sectionService.retrieveSectionsFromActivity(activityTask, TaskExecutionManager.getInstance()).getQueryResult());
					getResult().setNextAction(action);
				}
			}
		};
	}

	private boolean isAgentActiveToWork() {
		AgentService agentService = new AgentService(getActivity());
		return agentService.getCurrentAgent().isActiveToWork();
	}

	private boolean isStartJourney() {
		// Reads the current activity task from TaskExecutionManager rather than any argument.
		return TaskExecutionManager.getInstance().getCurrentActivityTask().isStartJourneyStructuralFunction();
	}

	private boolean isValidateWorkingJourney() {
		SystemParametersService systemParametersService = new SystemParametersService(getActivity());
		return systemParametersService.getSystemParameters().isValidateUserDisponibility();
	}

	/**
	 * On success the fields become the current activity fields in TaskExecutionManager; on failure
	 * the service message is shown as it is.
	 */
	private boolean loadFields(ActivityTask activityTask) {
		DataResult<Field> result = new FieldService(getActivity()).retrieveActivityTaskSectionFields(activityTask);
		if (result.isOk()) {
			TaskExecutionManager.getInstance().setCurrentActivityFields(result.getQueryResult());
			return true;
		} else {
			getResult().setMessage(result.getMessage());
			return false;
		}
	}

	/**
	 * Only the row count is checked, not isOk; the first row becomes the current historical. An
	 * empty result returns false, and doAction then creates a new historical.
	 */
	private boolean loadIncompleteOrSuspendedActivityHistorical(Task task, ActivityTask activityTask) {

		DataResult<ActivityHistorical> result = activityHistoricalService.retrieveByTaskAndActivityTask(task.getId(), activityTask.getId());
		List<ActivityHistorical> queryResult = result.getQueryResult();
		if (queryResult.size() > 0) {
			loadedIncompleteHistorical = true;
			TaskExecutionManager.getInstance().setCurrentActivityHistorical(queryResult.get(0));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the first suspended record for the current task and activity task; with none, nothing
	 * changes. The section is reloaded by id, while the item group and item carry only their ids.
	 * The positions are marked incomplete only when the section exists and is not hidden.
	 */
	private void loadIncompletedSectionItemGroupAndItemFromSuspendedActivity() {

		CrudService<SuspendedActivityAndTask> service = new SuspendedActivityAndTaskService(getActivity());
		SuspendedActivityAndTask criteria = new SuspendedActivityAndTask();
		criteria.setTaskId(TaskExecutionManager.getInstance().getCurrentTask().getId());
		criteria.setActivityId(TaskExecutionManager.getInstance().getCurrentActivityTask().getId());

		List<SuspendedActivityAndTask> listSuspendedActivitytask = service.retrieve(criteria).getQueryResult();

		if (!listSuspendedActivitytask.isEmpty()) {

			SuspendedActivityAndTask suspendedActivityAndTask = listSuspendedActivitytask.get(0);
			ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

			Section section = new Section();
			section.setId(suspendedActivityAndTask.getIncompletedSectionId());
			section = sectionService.retrieveById(section.getId());

			ItemGroup itemGroup = new ItemGroup();
			itemGroup.setId(suspendedActivityAndTask.getIncompletedItemGroupId());

			Item item = new Item();
			item.setId(suspendedActivityAndTask.getIncompletedItemId());
			ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

			if (section != null) {
				if (!section.isHidden())
					new ExecutionStateService(getActivity()).setSectionItemGroupAndItemAsIncomplete(activityTask, section, itemGroup, item, activityHistorical);
			}
		}
	}

	/**
	 * A failed query and an empty one give different messages; an activity task with zero sections
	 * is treated as an error and leads to undo.
	 */
	private boolean loadSections(ActivityTask activityTask) {
		DataResult<Section> result = sectionService.retrieveSectionsFromActivity(activityTask, TaskExecutionManager.getInstance());

		if (result.isOk()) {
			if (result.getQueryResult().size() > 0) {
				this.sections = result;
				return true;
			} else {
				getResult().setMessage(LanguageService.getValue(getActivity(), "message.noSectionForSelectedActivity"));
				return false;
			}
		} else {
			getResult().setMessage(result.getMessage());
			return false;
		}
	}

	private boolean mustShowLocationPermissionDisclosure(ActivityTask activityTask) {
		MarshmallowOrHigherVersionDangerousPermissionsService permissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity());
		return permissionsService.mustShowLocationPermissionDisclosureOnExecuteActivityTask(activityTask);
	}

	/**
	 * The intent is returned through the result rather than started here, and doAction does none
	 * of the other checks on this path.
	 */
	private void showLocationPermissionDisclosureScreen() {
		Intent intent = new Intent(getActivity(), ActivityLocationDisclosure.class);
		intent.putExtra("mode", 2);
		getResult().setIntent(intent);
	}

	/**
	 * Reads task, activity task and historical from TaskExecutionManager, so it must run after the
	 * historical has been set or created.
	 */
	private void startServiceForActivityTaskAudioRecord() {

		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		new AudioPlayerAndRecorderService(getActivity()).startServiceForActivityTaskAudioRecord(task, activityTask, activityHistorical);
	}

	private boolean thereIsLinearDistanceValueExpression(ActivityTask activityTask) {
		ValueExpressionService valueExpressionService = new ValueExpressionService(getActivity());
		return valueExpressionService.existsLinearDistanceValueExpression(activityTask.getId());
	}


	/**
	 * An enabled working-journey feature toggle always passes. With it disabled, the check passes
	 * when validation is off, the agent is active, or the activity task is the start-journey
	 * function. Example: toggle off, validation on, inactive agent, activity not start-journey →
	 * false, so doAction shows general.mustStartJourney and sets undo.
	 */
	private boolean verifyWorkingJourneyFromStructuralFunction() {
		FeatureToggleService featureToggleService = new FeatureToggleService(getActivity());
		if (!featureToggleService.getFeatureToggle().isEnableWorkingJourney()) {
		if (!isValidateWorkingJourney())
			return true;
		else if (isAgentActiveToWork())
			return true;
		else if (isStartJourney())
			return true;
		} else {
			return true;
		}

		return false;
	}

	@Override
	public void doAction() {

		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

		if (mustShowLocationPermissionDisclosure(activityTask)) {

			showLocationPermissionDisclosureScreen();

		} else {

			// Applied before validation, so the finish flag is in the result even when a later
			// check fails.
			getResult().setFinishActivity(this.finishActivity);

			//validacao coordenadas gps
			if (doGpsValidations(activityTask)) {

				//validacao da funcao estrutural 'iniciar jornada'
				if (verifyWorkingJourneyFromStructuralFunction()) {

					Task task = TaskExecutionManager.getInstance().getCurrentTask();

					//caso a poe seja do tipo bloqueada
					if (activityHistoricalService.isExistsActivityHistoricalBlocked(task.getId(), activityTask.getId())) {
						// Takes the first historical row without checking for an empty result,
						// because the blocked check above has just found one. Sections are not
						// loaded here and undo is not set.
						ActivityHistorical activityHistorical = activityHistoricalService.retrieveByTaskAndActivityTask(task.getId(), activityTask.getId()).getQueryResult().get(0);

						TaskExecutionManager.getInstance().setCurrentActivityHistorical(activityHistorical);
						new FieldHistoricalService(getActivity()).loadCurrentActivityFieldsHistorical(TaskExecutionManager.getInstance());

						getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.messageActivityTaskBlocked), getActionMessageCallbackWhenActivityTaskBlocked(activityTask)));
					} else {
						//carrega as sections
						if (loadSections(activityTask)) {

							//carrega os campos
							if (loadFields(activityTask)) {

								// When a historical is resumed, createdNewActivityHistorical stays
								// false, so a later undo clears the execution instead of
								// cancelling that historical.
								if (loadIncompleteOrSuspendedActivityHistorical(task, activityTask)) {

									executeActivityTask(task, activityTask);
								} else {

									//cria ActivityHistorical
									if (createNewActivityHistorical(task, activityTask)) {
										executeActivityTask(task, activityTask);
									} else {
										getResult().setUndo(true);
									}
								}
							} else {
								getResult().setUndo(true);
							}
						} else {
							getResult().setUndo(true);
						}
					}
				} else {
					getResult().setMessage(LanguageService.getValue(getActivity(), "general.mustStartJourney"));
					getResult().setUndo(true);
				}
			} else {
				getResult().setUndo(true);
			}
		}
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

	/**
	 * Payment and profile checks both run on the loaded sections; a failure of either shows its
	 * message and sets undo before any state is written.
	 */
	protected void startExecution() {

		GeneralStatusAndMessage paymentResult = sectionService.verifyPaymentStructuralFunction(sections.getQueryResult());
		if (paymentResult.isOk()) {

			GeneralStatusAndMessage profileResult = activityTaskService.verifyProfileStructuralFunction(sections.getQueryResult());
			if (profileResult.isOk()) {

				startServiceForActivityTaskAudioRecord();

				boolean isConsultation = new ActivityTaskService(getActivity()).isConsultation(TaskExecutionManager.getInstance().getCurrentActivityTask());
				// The consultation result is stored on the shared current activity task, so later
				// actions read it from there.
				TaskExecutionManager.getInstance().getCurrentActivityTask().setConsultation(isConsultation);

				// Task and activity are marked incomplete first; only then are the incomplete
				// section, item group and item positions of a suspended run restored.
				new ExecutionStateService(getActivity()).setTaskAndActivityAsIncomplete(TaskExecutionManager.getInstance().getCurrentTask(), TaskExecutionManager.getInstance().getCurrentActivityTask(), TaskExecutionManager.getInstance().getCurrentActivityHistorical());

				//Recuperar posicoes (secao,agrupador e item) incompletas na POE suspensa
				loadIncompletedSectionItemGroupAndItemFromSuspendedActivity();

				Task task = TaskExecutionManager.getInstance().getCurrentTask();
				ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
				ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
				ActivityType activityType = TaskExecutionManager.getInstance().getCurrentActivityType();

				// Gravar hora/data/usuario/coordenadas no historico de posicao da POE
				new GeoPositionHistoricalService(getActivity()).captureAtActivityBegin(task, activityHistorical, activityTask, activityType);

				ActionShowSections actionShowSections;
				// Non-accelerated activities go to the section list and run the automatic section.
				// With the dashboard flag on, the list is shown even with a single register.
				// Accelerated activities skip the list and are told whether the historical was
				// resumed.
				if (!TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated()) {
					actionShowSections = new ActionShowSections(getActivity(), this.sections);
					actionShowSections.setMustExecuteAutomaticSection(true);

					if (TaskExecutionManager.getInstance().getCurrentActivityTask().isShowExecutionsOnDashboard()) {
						actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
					}

					getResult().setNextAction(actionShowSections);
				} else {
					getResult().setNextAction(new ActionExecuteAcceleratedActivity5(getActivity(), loadedIncompleteHistorical));
				}
			}
			else {
				getResult().setMessage(profileResult.getMessage());
				getResult().setUndo(true);
			}
		} else {
			getResult().setMessage(paymentResult.getMessage());
			getResult().setUndo(true);
		}
	}

	@Override
	public void undoAction() {

		// Cancels only a historical this action created; a resumed one is left alone and only the
		// execution in TaskExecutionManager is cleared.
		if (createdNewActivityHistorical) {

			Task task = TaskExecutionManager.getInstance().getCurrentTask();
			ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
			ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
			activityTaskService.cancelActivity(activityHistorical, activityTask, task, true);

		} else {
			TaskExecutionManager.getInstance().clearActivityTaskExecution();
		}
	}

	/**
	 * Saves nothing for restore.
	 */
	@Override
	public void saveStateForRestore() {
	}
}
