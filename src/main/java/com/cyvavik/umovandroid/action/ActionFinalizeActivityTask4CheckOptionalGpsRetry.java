/*
 * Fourth finalization step: it handles GPS coordinates that are still incomplete, then sends the
 * activity to its closing branch. run decides between finishing at once, asking to retry with
 * mandatory or optional wording, or recording the traveled distance before finishing. A Yes answer
 * retries through ActionRetryGPSCaptureYes. A No answer depends on gpsMandatory as stored by run.
 * finishActivityExecution picks the payment, profile, scheduling or default branch in that order
 * of priority. The field, field historical and scheduling services are created lazily through
 * getters, and the setters can replace them.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.service.profile.ProfileService;
import com.cyvavik.umovandroid.service.structuralfunction.scheduling.SchedulingModel;
import com.cyvavik.umovandroid.service.structuralfunction.scheduling.SchedulingService;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

import java.util.List;

/**
 * Asks the user whether to retry the GPS capture when the GPS was not
 * completely captured for the activity, then goes on finishing the activity
 * execution.
 * */
public class ActionFinalizeActivityTask4CheckOptionalGpsRetry extends
		ActionBehavior {

	/**
	 * Written by run and read by onConfirmMessageNo, so run must execute before the confirmation
	 * answer is handled.
	 */
	private boolean gpsMandatory;
	private final GeoPositionHistoricalService geoPositionHistoricalService;
	private FieldService fieldService;
	private final SectionService sectionService;
	private FieldHistoricalService fieldHistoricalService;
	private SchedulingService schedulingService;

	public ActionFinalizeActivityTask4CheckOptionalGpsRetry(Activity activity) {
		this(activity, new GeoPositionHistoricalService(activity));
	}

	/**
	 * This overload takes the GPS historical service from the caller. The one-argument constructor
	 * creates a fresh one.
	 */
	public ActionFinalizeActivityTask4CheckOptionalGpsRetry(Activity activity,
			GeoPositionHistoricalService geoPositionHistoricalService) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.geoPositionHistoricalService = geoPositionHistoricalService;
		sectionService = new SectionService(activity);
		// The getters fill the lazily created services here, so they are normally non-null once
		// the object is built.
		fieldService = getFieldService();
		fieldHistoricalService = getFieldHistoricalService();
		schedulingService = getSchedulingService();
	}

	private SchedulingModel buildSchedulingModel(String initialDate,
			String initialHour, String finalDate, String finalHour,
			long originTaskId) {
		SchedulingModel schedulingModel = new SchedulingModel();
		// No start date means no scheduling: an empty or null initialDate returns null, and the
		// caller then follows the default flow.
		if (TextUtils.isEmpty(initialDate))
			return null;
		schedulingModel.setInitialDate(initialDate);
		// Zero or negative ids are stored as 0. Example: -5 becomes 0, and 12 stays 12.
		schedulingModel.setOriginTaskId(originTaskId > 0 ? originTaskId : 0);

		// Hour and final date parts are set only when non-empty, so blank fields leave the model's
		// own values in place.
		if (!TextUtils.isEmpty(initialHour))
			schedulingModel.setInitialHour(initialHour);
		if (!TextUtils.isEmpty(finalDate))
			schedulingModel.setFinalDate(finalDate);
		if (!TextUtils.isEmpty(finalHour))
			schedulingModel.setFinalHour(finalHour);

		return schedulingModel;
	}

	private void executeProfileSection() {
		ProfileService profileService = new ProfileService(getActivity(),
				TaskExecutionManager.getInstance().getCurrentSections());
		AgentService agentService = new AgentService(getActivity());
		GeneralStatusAndMessage status = profileService
				.updateAgentProfile(agentService.getCurrentAgent());

		// On failure only the status message is set, so the chain stops and
		// ActionExecuteEcaBeforeFinalizeActivity does not run.
		if (status.isOk()) {
			getResult()
					.setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(
							getActivity()));
		} else {
			getResult().setMessage(status.getMessage());
		}
	}

	private void finishActivityExecution() {
		ActivityTask activityTask = TaskExecutionManager.getInstance()
				.getCurrentActivityTask();
		List<Section> sections = TaskExecutionManager.getInstance()
				.getCurrentSections();

		// Only the first matching branch runs. Example: a task with both a payment section and the
		// profile function takes the payment branch.
		if (sectionService.thereIsPaymentSection(sections))
			showUPayment(sections);
		else if (activityTask.isProfileStructuralFunction())
			executeProfileSection();
		else if (sectionService.hasCreateTaskForSchedulingStructuralFunction(sections))
			executeCreateScheduling(sections);
		else
			keepOnDefaultActionFlow();
	}

	private String getFieldHistoricalByFieldOfCreateScheduling(
			ActivityHistorical activityHistorical, Field field) {
		// Reads the value recorded for this field in the given activity historical.
		return getFieldHistoricalService()
				.getFieldHistoricalByActivityHistoricalIdAndFieldId(
						activityHistorical.getId(), field.getId());
	}

	// calls the default action flow follow - if no other interceptor action was
	// restarted
	private void keepOnDefaultActionFlow() {
		getResult().setNextAction(
				new ActionExecuteEcaBeforeFinalizeActivity(getActivity()));
	}

	private void processTraveledDistanceWithGeoccordinatesFromTaskLocation() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager
				.getInstance();
		GeoPositionHistorical geoPositionHistorical = geoPositionHistoricalService
				.createGeoPositionHistoricalFromTaskLocationWhenTraveledDistanceIsEnabled(
						taskExecutionManager.getCurrentTask(),
						taskExecutionManager.getCurrentActivityType(),
						taskExecutionManager.getCurrentActivityTask(),
						taskExecutionManager.getCurrentActivityHistorical());
		// A non-null result means a position was built from the task location, and it is saved
		// with its date and hour. Otherwise a historical for the uncaptured GPS is created
		// instead.
		if (geoPositionHistorical != null)
			geoPositionHistoricalService
					.createAndUpdateDateAndHour(geoPositionHistorical);
		else
			geoPositionHistoricalService.createHistoricalForNotCapturedGps(
					taskExecutionManager.getCurrentActivityHistorical(),
					taskExecutionManager.getCurrentTask());
	}

	private void showUPayment(List<Section> sections) {
		PaymentService paymentService = new PaymentService(getActivity(),
				sections);
		// The payment runs with this action as its callback. When no payment is needed, the
		// default flow follows.
		if (paymentService.mustShowUPayment())
			paymentService.executePayment(this);
		else
			keepOnDefaultActionFlow();
	}

	protected void executeCreateScheduling(List<Section> sections) {
		ActivityHistorical activityHistorical = TaskExecutionManager
				.getInstance().getCurrentActivityHistorical();

		Field startDateFiled = getFieldService()
				.retrieveFieldWithStructuralFunction(
						sections,
						FieldStructuralFunctionsType.START_DATE_SCHEDULING_STRUCTURAL_FUNCTION);
		Field startHourField = getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.START_HOUR_SCHEDULING_STRUCTURAL_FUNCTION);
		Field finalDateField = getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.FINAL_DATE_SCHEDULING_STRUCTURAL_FUNCTION);
		Field finalHourField = getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.FINAL_HOUR_SCHEDULING_STRUCTURAL_FUNCTION);
		BaseEntity originTask = TaskExecutionManager.getInstance().getCurrentTask();

        // The empty defaults stand for fields that are absent. An absent start date field
        // therefore makes buildSchedulingModel return null.
        String startDateHistorical = "";
		if (startDateFiled != null)
            startDateHistorical = getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, startDateFiled);

		String startHourHistorical = "";
		if (startHourField != null)
			startHourHistorical = getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, startHourField);

        String finalDateHistorical = "";
        if (finalDateField != null)
            finalDateHistorical = getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, finalDateField);

        String finalHourHistorical = "";
        if (finalHourField != null)
            finalHourHistorical = getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, finalHourField);

		// With no current task, the origin id is 0.
		long originTaskId = originTask != null ? originTask.getId() : 0;

		SchedulingModel schedulingModel = buildSchedulingModel(
				startDateHistorical, startHourHistorical, finalDateHistorical, finalHourHistorical,
				originTaskId);

		// The scheduling service takes over the flow; it was created with this action as its
		// second argument. A null model falls back to the default flow.
		if (schedulingModel != null)
			getSchedulingService().executeScheduling(schedulingModel);
		else
			keepOnDefaultActionFlow();
	}

	/**
	 * Created on first use when it has not been set.
	 */
	public FieldHistoricalService getFieldHistoricalService() {
		if (fieldHistoricalService == null)
			fieldHistoricalService = new FieldHistoricalService(getActivity());
		return fieldHistoricalService;
	}

	public FieldService getFieldService() {
		if (fieldService == null)
			fieldService = new FieldService(getActivity());
		return fieldService;
	}

	/**
	 * Created on first use with this action passed in, unless a setter supplied one earlier.
	 */
	public SchedulingService getSchedulingService() {
		if (schedulingService == null)
			schedulingService = new SchedulingService(getActivity(), this);
		return schedulingService;
	}

	@Override
	public void onConfirmMessageNo() {

		// When GPS is mandatory, declining sets no next action, except for accelerated tasks on a
		// fields screen, which return to the sections list.
		if (gpsMandatory) {

			if (TaskExecutionManager.getInstance()
					.getCurrentActivityTask().isAccelerated()
					&& (getActivity() instanceof ActivityFieldsNew || getActivity() instanceof ActivityFieldsMD)) {
				ActionShowSections showSection = new ActionShowSections(getActivity());
				getResult().setNextAction(showSection);
			}
		} else {

			// the gps remains incomplete, so we will remove anything from it
			geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(TaskExecutionManager.getInstance().getCurrentActivityHistorical());
			// The partial coordinates are deleted first, so the task-location or not-captured
			// record written next is the only GPS data left for the activity.
			processTraveledDistanceWithGeoccordinatesFromTaskLocation();
			finishActivityExecution();
		}
	}

	@Override
	public void onConfirmMessageYes() {
		// Yes hands the retry to ActionRetryGPSCaptureYes through executeProxyAction.
		executeProxyAction(new ActionRetryGPSCaptureYes(getActivity()));
	}

	@Override
	public void run() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		boolean geoCoordinateComplete = geoPositionHistoricalService.isGpsCompleteForActivity(taskExecutionManager.getCurrentActivityHistorical());
		// When set, a non-mandatory incomplete capture asks the user before going on; when clear,
		// it goes on without asking.
		boolean querySave = taskExecutionManager.getCurrentActivityTask().getShowGpsNotCapturedConfirmationMessage();
		gpsMandatory = taskExecutionManager.getCurrentActivityTask().isGpsMandatory();

		// Complete coordinates take priority over both flags, and the mandatory flag is checked
		// before querySave.
		if (geoCoordinateComplete) {
			finishActivityExecution();
		} else if (gpsMandatory) {
			// The mandatory prompt uses custom try and cancel labels; the optional prompt uses the
			// default buttons.
			showConfirmMessage(LanguageService.getValue(getActivity(), "geoCoordinate.mandatoryTryAgain"), LanguageService.getValue(getActivity(), "general.try"), LanguageService.getValue(getActivity(),
					"general.cancel"));
		} else if (querySave) {
			showConfirmMessage(LanguageService.getValue(getActivity(), "geoCoordinate.tryAgain"));
		} else {
			processTraveledDistanceWithGeoccordinatesFromTaskLocation();
			finishActivityExecution();
		}
	}

	/**
	 * These setters let callers supply their own services before run uses them.
	 */
	public void setFieldHistoricalService(
			FieldHistoricalService fieldHistoricalService) {
		this.fieldHistoricalService = fieldHistoricalService;
	}

	public void setFieldService(FieldService fieldService) {
		this.fieldService = fieldService;
	}

	public void setSchedulingService(SchedulingService schedulingService) {
		this.schedulingService = schedulingService;
	}
}
