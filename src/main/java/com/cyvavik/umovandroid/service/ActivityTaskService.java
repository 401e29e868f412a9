package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.ActivityTaskDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.model.WhatsAppMessageData;
import com.cyvavik.umovandroid.service.profile.ProfileService;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activities (activity tasks): which of them a task offers, whether one can be executed now, its
 * start and cancellation, and the structural functions run when it is finalized.
 */
public class ActivityTaskService extends CrudService<ActivityTask> {

	/**
	 * Package of the app that sends the SMS of the send-SMS structural function.
	 */
	private static final String SEND_SMS_SERVICE_PACKAGE = "me.zenromex.sms";

	/**
	 * Kinds of ancestor links: ancestors whose execution unlocks the activity, and ancestors whose
	 * execution blocks it.
	 */
	private static final int ANCESTOR_TYPE_UNLOCK = 0;
	/**
	 * These values go to the DAO as the link type when ancestor ids are read.
	 */
	private static final int ANCESTOR_TYPE_OBSTRUCTIVE = 1;

	private final ActivityTaskDAO dao;

	public ActivityTaskService(Context context) {
		super(new ActivityTaskDAO(context));
		// The DAO held by CrudService is the ActivityTaskDAO built one line up, so the cast always
		// holds.
		this.dao = (ActivityTaskDAO) getDAO();
	}

	/**
	 * Marks the activities as active again (clearing their inactivation time).
	 */
	public DataResult<ActivityTask> activateActivitiesByIds(List<Long> ids) {
		// A null or empty list returns success with an empty result and never reaches the DAO.
		if (ids == null || ids.isEmpty()) {
			return new DataResult<ActivityTask>(true, "", new ArrayList<ActivityTask>());
		}
		return dao.activateActivitiesByIds(ids);
	}

	/**
	 * Deletes the activities with the given ids; nothing with an empty list.
	 */
	public DataResult<ActivityTask> deleteByIds(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return new DataResult<ActivityTask>(true, "", new ArrayList<ActivityTask>());
		}
		return dao.deleteByIds(ids);
	}

	/**
	 * The active activities whose id is not in the list (every active one when it is empty).
	 */
	public DataResult<ActivityTask> retrieveActivatesAndNotIn(List<Long> ids) {
		// Null becomes an empty list, so the DAO always gets a list.
		return dao.retrieveActivatesAndNotIn(ids == null ? new ArrayList<Long>() : ids);
	}

	/**
	 * The inactivated activities whose time to be kept is over at the given time (milliseconds).
	 */
	public DataResult<ActivityTask> retrieveExpiredActivities(long timeMillis) {
		return dao.retrieveExpiredActivities(timeMillis);
	}

	public boolean activityTaskTemplateWasExecutedOnTask(ActivityTaskStructuralFunctionType activityTaskStructuralFunctionType, long taskId) {
		return dao.activityTaskTemplateWasExecutedOnTask(activityTaskStructuralFunctionType, taskId);
	}

	public boolean canCurrentActivityExecutionBeSuspended(TaskExecutionManager taskExecutionManager) {
		ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
		// With no activity in execution, nothing can be suspended.
		return activityTask != null && activityTask.canSuspendExecution();
	}

	/**
	 * An activity can start when the app its structural function needs is installed and its
	 * ancestor activities allow it on this task.
	 */
	public ValidationResult canExecuteActivity(ActivityTask activityTask, Task task, Activity activity) {
		// The SMS app is checked first. Only this refusal has its callback flag set.
		if (activityTask.isSendSmsStructuralFunction() && !UMovUtils.isAppInstalled(activity, SEND_SMS_SERVICE_PACKAGE)) {
			ValidationResult result = new ValidationResult(false,
					activity.getString(R.string.messageSendSMSStructuralFunctionWithoutSendSMSServiceApk));
			result.setCallback(true);
			return result;
		}

		// Unlocking ancestors are checked before obstructive ones, and the first refusal is
		// returned.
		ValidationResult result = validateAncestorActivitiesThatUnlockExecution(activityTask, task);
		if (!result.getStatus()) {
			return result;
		}

		return validateObstructiveAncestorActivities(activityTask, task);
	}

	/**
	 * Drops the activity's historical with everything collected for it and the state that marked
	 * it as in progress. The global execution is cleared only when asked (a background execution
	 * has its own manager).
	 */
	public void cancelActivity(ActivityHistorical activityHistorical, ActivityTask activityTask, Task task, boolean clearCurrentExecution) {
		if (activityHistorical != null) {
			List<ActivityHistorical> activityHistoricals = new ArrayList<ActivityHistorical>();
			activityHistoricals.add(activityHistorical);
			// The historical and everything under it go first, then its execution historicals,
			// which are keyed by its id.
			new ActivityHistoricalService(getContext()).deleteHistoricalsAndChildren(activityHistoricals, true);
			new TaskExecutionHistoricalService(getContext()).deleteByActivityHistoricalId(activityHistorical.getId());

			if (activityTask != null) {
				// The audio is touched only when both the historical and the activity are known.
				new AudioPlayerAndRecorderService(getContext()).stopServiceAndDeleteActivityTaskAudioFile(activityTask, activityHistorical);
			}
		}

		// Runs even without a historical, so the in-progress marker is cleared in every case.
		new ExecutionStateService(getContext()).clearIncompleteActivityInformation();

		if (activityTask != null && task != null) {
			new SuspendedActivityAndTaskService(getContext()).removeActivityAsSuspended(activityTask, task);
		}

		if (task != null) {
			new TaskService(getContext()).removeExecutionBeginHistoricalFromTaskIfNeeded(task);
		}

		// Left to the caller, so a background execution does not clear the global manager's state.
		if (clearCurrentExecution) {
			TaskExecutionManager.getInstance().clearActivityTaskExecution();
		}
	}

	/**
	 * When the agent went through the execution structures (master group, group or item lists)
	 * and nothing was saved for the activity yet, the activity is dropped.
	 */
	public void cancelActivityIfAnyExecutionStructureWasShowed(TaskExecutionManager taskExecutionManager, boolean executionIsFinalized) {
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		if (activityHistorical != null && wasShownSomeExecutionStructure(taskExecutionManager)) {
			// Whether the activity is dropped is decided inside FieldHistoricalService. This
			// method only decides whether to ask.
			new FieldHistoricalService(getContext()).verifyIfHasSomeFieldHistoricalForCurrentActivityHistorical(activityHistorical, executionIsFinalized, taskExecutionManager);
		}
	}

	private boolean wasShownSomeExecutionStructure(TaskExecutionManager taskExecutionManager) {
		return taskExecutionManager.wasShownSomeItemStructureList();
	}

	public void changeActivityTaskConfirmClosureForLaRepublicaUIVersion() {
		dao.changeActivityTaskConfirmClosureForLaRepublicaUIVersion();
	}

	/**
	 * Check-in: the moment the activity is finalized becomes the check-in time of the task.
	 */
	public void executeCheckInStructuralFunctionFromActivityTask(ActivityTask activityTask, Task task) {
		if (activityTask.isCheckinStructuralFunction()) {
			// Uses the time of this call, not the historical's finish time, in the internal date
			// and time format.
			task.setCheckinStartTime(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
			new TaskService(getContext()).update(task);
		}
	}

	public void executePrintDPLStructuralFunctionFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) {
		if (activityTask.isPrintDPLStructuralFunction()) {
			new ExecutePrintLabelStructuralFunctionService(getContext()).execute(activityTask, activityHistorical);
		}
	}

	/**
	 * Hands the SMS (recipient and text from the fields with those structural functions) to the
	 * SMS service app.
	 */
	public void executeSendSmsStructuralFunctionFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) {
		if (activityTask.isSendSmsStructuralFunction()) {
			List<Section> sections = new SectionService(getContext()).retrieveSectionsFromActivityId(activityTask.getId()).getQueryResult();
			FieldService fieldService = new FieldService(getContext());
			String to = getFieldValue(fieldService.retrieveSendSmsToFieldStructuralFunctionField(sections), activityHistorical);
			String body = getFieldValue(fieldService.retrieveSendSmsBodyFieldStructuralFunctionField(sections), activityHistorical);

			// No SMS is started without a recipient, but an empty body is still sent.
			// getFieldValue gives "" when the field or the historical is missing.
			if (!TextUtils.isEmpty(to)) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
				intent.putExtra("sms_body", body);
				intent.setPackage(SEND_SMS_SERVICE_PACKAGE);
				// getContext() need not be an Activity, and starting an activity from any other
				// context requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// canExecuteActivity refuses the activity beforehand when this app is not
				// installed.
				getContext().startActivity(intent);
			}
		}
	}

	private String getFieldValue(Field field, ActivityHistorical activityHistorical) {
		if (field == null || activityHistorical == null) {
			return "";
		}
		return new FieldHistoricalService(getContext()).getFieldHistoricalByActivityHistoricalIdAndFieldId(activityHistorical.getId(), field.getId());
	}

	/**
	 * The message to send through WhatsApp after a send-WhatsApp activity, from the answers of the
	 * current execution; null for any other activity.
	 */
	public WhatsAppMessageData getWhatsAppMessageData(ActivityTask activityTask) {
		// Any other activity gives null, so callers must check before use.
		if (!activityTask.isSendWhatsAppStructuralFunction()) {
			return null;
		}

		List<Section> sections = new SectionService(getContext()).retrieveSectionsFromActivityId(activityTask.getId()).getQueryResult();
		FieldService fieldService = new FieldService(getContext());
		// Read from the singleton manager. With no current historical, content and recipient are
		// both "".
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

		WhatsAppMessageData whatsAppMessageData = new WhatsAppMessageData();
		whatsAppMessageData.setContent(getFieldValue(fieldService.retrieveSendWhatsAppContentStructuralFunctionField(sections), activityHistorical));
		whatsAppMessageData.setRecipient(getFieldValue(fieldService.retrieveSendWhatsAppRecipientStructuralFunctionField(sections), activityHistorical));
		whatsAppMessageData.setTemplateType(activityTask.getActivityTaskTemplateType());
		return whatsAppMessageData;
	}

	/**
	 * True while ancestor activities still keep the activity locked on the task.
	 */
	public boolean hasActivitiesAncestor(ActivityTask activityTask, Task task) {
		// Only unlocking ancestors count here. Obstructive ones are not looked at.
		return !validateAncestorActivitiesThatUnlockExecution(activityTask, task).getStatus();
	}

	public boolean hasActivitiesTaskWithAudioCapture() {
		return dao.hasActivitiesTaskWithAudioCapture();
	}

	public boolean hasActivitiesTaskWithPhotoCapture() {
		return dao.hasActivitiesTaskWithPhotoCapture();
	}

	public boolean hasActivityTaskWithAutomaticExecution() {
		return dao.hasActivityTaskWithAutomaticExecution();
	}

	/**
	 * An activity is a consultation when every visible section it has is a consultation section.
	 */
	public boolean isConsultation(ActivityTask activityTask) {
		SectionService sectionService = new SectionService(getContext());
		List<Section> sections = sectionService.getVisibleSections(sectionService.retrieveSectionsFromActivityId(activityTask.getId()).getQueryResult());
		// With no visible section, the activity is not a consultation.
		if (sections.isEmpty()) {
			return false;
		}
		for (Section section : sections) {
			if (!section.isConsultationSection()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With confirm closure mode 1 the confirmation is asked when the agent went through the
	 * execution structures, not when the activity went straight to its fields.
	 */
	public boolean mustShowFinalizeConfirmationPopup(TaskExecutionManager taskExecutionManager) {
		return wasShownSomeExecutionStructure(taskExecutionManager);
	}

	/**
	 * Starting an activity starts its task (the task's begin-execution historical).
	 */
	public void onActivityStarted(Task task) {
		new TaskService(getContext()).onTaskStarted(task);
	}

	public DataResult<ActivityTask> retrieveActivitiesFromTask(Task task) {
		return dao.retrieveActivitiesFromTask(task.getId());
	}

	/**
	 * The task's open activities, each marked incomplete when it has a historical in progress on
	 * the task.
	 */
	public DataResult<ActivityTask> retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(Task task, TaskExecutionManager taskExecutionManager) {
		DataResult<ActivityTask> dataResult = retrieveActivitiesFromTask(task);
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		for (ActivityTask activityTask : dataResult.getQueryResult()) {
			// Any historical of this activity on this task marks it incomplete.
			boolean incompleted = !activityHistoricalService.retrieveByTaskAndActivityTask(task.getId(), activityTask.getId()).getQueryResult().isEmpty();
			activityTask.setIncompleted(incompleted);
		}
		return dataResult;
	}

	/**
	 * The side-menu activity that must be executed first, or null when there is none.
	 */
	public ActivityTask retrieveMandatorySideMenuActivityTask() {
		// The first mandatory one in the order of the activated list wins.
		for (ActivityTask activityTask : retrieveSideMenuActivitiesTasks()) {
			if (activityTask.isSideMenuMandatoryAsFirstExecution()) {
				return activityTask;
			}
		}
		return null;
	}

	public List<ActivityTask> retrieveSideMenuActivitiesTasks() {
		List<ActivityTask> sideMenuActivities = new ArrayList<ActivityTask>();
		for (ActivityTask activityTask : dao.retrieveActivated().getQueryResult()) {
			if (activityTask.isSideMenu()) {
				sideMenuActivities.add(activityTask);
			}
		}
		return sideMenuActivities;
	}

	public List<ActivityTask> retrieveTemplateActivities(ActivityTaskStructuralFunctionType... activityTaskTypes) {
		return dao.retrieveActivityByTemplateTypes(activityTaskTypes).getQueryResult();
	}

	public ActivityTask retrieveTemplateActivity(ActivityTaskStructuralFunctionType activityTaskType) {
		// Only the first match is returned when several activities have this type.
		return dao.retrieveActivityByTemplateTypes(new ActivityTaskStructuralFunctionType[]{activityTaskType}).getFirstElementFromQueryResult();
	}

	public ActivityTask retrieveWhatsAppTemplateActivityTask(long taskId) {
		return dao.retrieveWhatsAppTemplateActivityTask(taskId);
	}

	public boolean thereIsMandatoryActivityForIds(List<Long> ids) {
		return dao.thereIsMandatoryActivityForIds(ids);
	}

	public boolean thereIsWhatsAppTemplateActivityTask() {
		return dao.thereIsWhatsAppTemplateActivityTask();
	}

	/**
	 * Finalizing a start-journey activity makes the agent active to work, an end-journey one
	 * inactive, at the moment the activity finished.
	 */
	public void updateAgentActiveToWorkOnExecuteStartOrEndWorkingJourneyFromStructuralFunction(ActivityTask activityTask, ActivityHistorical activityHistorical) {
		if (activityTask.isStartJourneyStructuralFunction()) {
			new AgentService(getContext()).updateToFieldsOfActiveToWork(true, getFinishDateAndTime(activityHistorical));
		} else if (activityTask.isEndJourneyStructuralFunction()) {
			new AgentService(getContext()).updateToFieldsOfActiveToWork(false, getFinishDateAndTime(activityHistorical));
		}
	}

	private String getFinishDateAndTime(ActivityHistorical activityHistorical) {
		// The recorded finish time wins. Without one, the current time is used.
		if (!TextUtils.isEmpty(activityHistorical.getDateAndTimeFinish())) {
			return activityHistorical.getDateAndTimeFinish();
		}
		return new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date());
	}

	/**
	 * The ancestors of the activity that are linked to the task must have been executed on it:
	 * all of them or at least one, as the activity's validation mode says.
	 */
	public ValidationResult validateAncestorActivitiesThatUnlockExecution(ActivityTask activityTask, Task task) {
		List<Long> ancestorsOnTask = getAncestorsLinkedToTask(activityTask, task, ANCESTOR_TYPE_UNLOCK);
		// No ancestor linked to this task means nothing to wait for.
		if (ancestorsOnTask.isEmpty()) {
			return new ValidationResult(true);
		}

		List<Long> executed = new TaskActivityTaskRelationshipService(getContext()).retrieveExecutedActivitiesIdsRelatedToTask(task);
		int executedAncestors = countContained(ancestorsOnTask, executed);

		// Any mode other than VALIDATE_ONE_ANCESTOR_ACTIVITY asks for all. With 3 ancestors on the
		// task and 2 executed, the one-ancestor mode unlocks and the all mode stays locked.
		boolean unlocked = activityTask.getAncestorActivityValidationType() == AncestorActivitiesValidationMode.VALIDATE_ONE_ANCESTOR_ACTIVITY
				? executedAncestors > 0
				: executedAncestors == ancestorsOnTask.size();

		if (unlocked) {
			return new ValidationResult(true);
		}
		// The message lists every ancestor linked to the task, executed or not.
		return new ValidationResult(false, LanguageService.getValue(getContext(), "message.ancestorActivitiesNotExecuted", describe(ancestorsOnTask)));
	}

	/**
	 * The obstructive ancestors block the activity once executed on the task: all of them or any
	 * one, as the activity's obstructive validation mode says.
	 */
	private ValidationResult validateObstructiveAncestorActivities(ActivityTask activityTask, Task task) {
		List<Long> obstructiveOnTask = getAncestorsLinkedToTask(activityTask, task, ANCESTOR_TYPE_OBSTRUCTIVE);
		if (obstructiveOnTask.isEmpty()) {
			return new ValidationResult(true);
		}

		List<Long> executed = new TaskActivityTaskRelationshipService(getContext()).retrieveExecutedActivitiesIdsRelatedToTask(task);
		int executedObstructive = countContained(obstructiveOnTask, executed);

		// Counted as for unlocking. With 2 obstructive ancestors and 1 executed, the one-ancestor
		// mode blocks and the all mode still allows.
		boolean blocked = activityTask.getObstructiveAncestorActivityValidationType() == AncestorActivitiesValidationMode.VALIDATE_ONE_ANCESTOR_ACTIVITY
				? executedObstructive > 0
				: executedObstructive == obstructiveOnTask.size();

		if (blocked) {
			// Lists every obstructive ancestor linked to the task, not just the executed ones.
			return new ValidationResult(false, LanguageService.getValue(getContext(), "message.obstructiveActivitiesExecuted", describe(obstructiveOnTask)));
		}
		return new ValidationResult(true);
	}

	private List<Long> getAncestorsLinkedToTask(ActivityTask activityTask, Task task, int type) {
		List<Long> ancestorsOnTask = new ArrayList<Long>();
		List<Long> ancestors = dao.retrieveAncestorActivityTaskIds(activityTask.getId(), type);
		// Returning early skips loading the task's relationships when the activity has no
		// ancestors of this kind.
		if (ancestors.isEmpty()) {
			return ancestorsOnTask;
		}
		for (TaskActivityTaskRelationship relationship : new TaskActivityTaskRelationshipService(getContext()).retrieveByTaskId(task.getId()).getQueryResult()) {
			// Ancestors not linked to this task are ignored. An ancestor linked twice is listed
			// twice and counted twice.
			if (ancestors.contains(relationship.getActivityTaskId())) {
				ancestorsOnTask.add(relationship.getActivityTaskId());
			}
		}
		return ancestorsOnTask;
	}

	/**
	 * Counts each id of ids found in "in", and a repeated id counts each time.
	 */
	private static int countContained(List<Long> ids, List<Long> in) {
		int count = 0;
		for (Long id : ids) {
			if (in.contains(id)) {
				count++;
			}
		}
		return count;
	}

	private String describe(List<Long> activityTaskIds) {
		StringBuilder builder = new StringBuilder();
		for (Long id : activityTaskIds) {
			ActivityTask activityTask = retrieveById(id);
			if (activityTask != null) {
				// Each description goes on its own line, and ids with no activity are skipped, so
				// two found ids give "\nA\nB".
				builder.append('\n').append(activityTask.getDescription());
			}
		}
		return builder.toString();
	}

	/**
	 * Profile activities need their name, login and password fields.
	 */
	public GeneralStatusAndMessage verifyProfileStructuralFunction(List<Section> sections) {
		GeneralStatusAndMessage generalStatusAndMessage = new GeneralStatusAndMessage();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		// With no current activity, or one that is not a profile activity, the result is ok.
		if (activityTask != null && activityTask.isProfileStructuralFunction()
				&& !new ProfileService(getContext(), sections).verifyMandatoryProfileSectionFields()) {
			generalStatusAndMessage.setOk(false);
			// This text is fixed, not read through LanguageService like the ancestor messages.
			generalStatusAndMessage.setMessage("Não foram encontrados os campos estruturais obrigatórios para a atividade de perfil.");
		} else {
			generalStatusAndMessage.setOk(true);
		}
		return generalStatusAndMessage;
	}
}
