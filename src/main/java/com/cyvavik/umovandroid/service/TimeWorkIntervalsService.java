/*
 * Records an agent's working-journey intervals as TimeWorkIntervals rows, numbered by a sequence
 * counter kept in AppRuntime whose current value names the latest row created.
 * manageTimeWorkIntervals is the entry point: when the working-journey feature toggle is on, it
 * picks one handler from the current activity task's flags to start or finish a journey or a rest.
 * Handlers read dates, hours and descriptions from the field histories of structural-function
 * fields in the task's current sections, and fall back to the current activity historical's start
 * or finish timestamp. After writing rows they update the agent's working-journey status, the
 * stored work date and the agent's active-to-work flag. Distances written to rows come from
 * sumOfDistances, so loadSumOfDistancesFromTask must run first or 0.0 is stored.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.TimeWorkIntervalsDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.TimeWorkIntervals;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Date;
import java.util.List;

public class TimeWorkIntervalsService extends CrudService<TimeWorkIntervals> {

	private final TimeWorkIntervalsDAO dao;
	private final UMovUtils umovUtils;
	private final DateFormatter dateFormatter = new DateFormatter();
	private final NumberFormatter numberFormatter;
	/**
	 * These initializers run after super(...) returns and before the constructor body, so
	 * getContext() is called on an already constructed superclass.
	 */
	private final FieldService fieldService = new FieldService(getContext());
	private final FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
	private final AppRuntime appRuntime = new AppRuntime(getContext());
	private final AgentService agentService = new AgentService(getContext());
	private final GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
	/**
	 * Distance total copied from the geo-position history by loadSumOfDistancesFromTask; it stays
	 * 0.0 until that call and is reused by every later handler on this instance.
	 */
	private double sumOfDistances;

	public TimeWorkIntervalsService(final Context context) {
		super(new TimeWorkIntervalsDAO(context));
		// The cast gives access to the sequence-based lookups and deletes called on dao.
		dao = (TimeWorkIntervalsDAO) getDAO();
		umovUtils = new UMovUtils(context);
		numberFormatter = new NumberFormatter();
	}

	/**
	 * The five start types make getDate and getHour fall back to the activity historical's start
	 * timestamp; every other type, including all finish types, falls back to the finish timestamp.
	 */
	private boolean mustGetStartDateAndTimeFromActivityHistorical(FieldStructuralFunctionsType fieldStructuralFunctionsType) {
		return fieldStructuralFunctionsType == FieldStructuralFunctionsType.TIME_INTERVALS_START_JOURNEY_DATE
				|| fieldStructuralFunctionsType == FieldStructuralFunctionsType.TIME_INTERVALS_START_REST_DATE
				|| fieldStructuralFunctionsType == FieldStructuralFunctionsType.TIME_INTERVALS_START_JOURNEY_TIME
				|| fieldStructuralFunctionsType == FieldStructuralFunctionsType.TIME_INTERVALS_START_REST_TIME
				|| fieldStructuralFunctionsType == FieldStructuralFunctionsType.TIME_INTERVALS_START_EXCEED_REST_TIME;
	}

	/**
	 * Saves the new rest row's start hour, description and maximum rest time in AppRuntime,
	 * storing "" for null values. The hour is cut at its last colon, so 08:30:00 is stored as
	 * 08:30.
	 */
	private void storeStartRestFields(TimeWorkIntervals timeWorkIntervalsOfRest, TaskExecutionManager taskExecutionManager) {
		appRuntime.setStartRestTimeWorkIntervalsInitialHour(timeWorkIntervalsOfRest.getInitialHour() == null ? "" : timeWorkIntervalsOfRest.getInitialHour().substring(0, timeWorkIntervalsOfRest.getInitialHour().lastIndexOf(":")));
		appRuntime.setStartRestTimeWorkIntervalsDescription(timeWorkIntervalsOfRest.getDescription() == null ? "" : timeWorkIntervalsOfRest.getDescription());
		String startRestTimeWorkIntervalsMaxRestTime = getValueFromFieldHistorical(FieldStructuralFunctionsType.TIME_INTERVALS_MAX_REST_TIME, taskExecutionManager);
		appRuntime.setStartRestTimeWorkIntervalsMaxRestTime(startRestTimeWorkIntervalsMaxRestTime != null ? startRestTimeWorkIntervalsMaxRestTime : "");
	}

	public void deleteBySequence(int sequence) {
		dao.deleteBySequence(sequence);
	}

	protected long getAgentId() {
		return agentService.getCurrentAgent().getCentralId();
	}

	/**
	 * Returns the field history value of the structural field of this type when both exist, as
	 * typed and without reformatting; otherwise formats the current activity historical's start or
	 * finish timestamp as an ISO date.
	 */
	protected String getDate(FieldStructuralFunctionsType fieldStructuralFunctionsType, TaskExecutionManager taskExecutionManager) {
		final List<Section> currentSections = taskExecutionManager.getCurrentSections();
		BaseEntity field = fieldService.retrieveStructuralFunctionField(currentSections, fieldStructuralFunctionsType);
		if(field != null) {
			FieldHistorical fieldHistorical = fieldHistoricalService.retrieveByFieldId(field.getId());
			if(fieldHistorical != null)
				return fieldHistorical.getValue();
		}
		ActivityHistorical currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		String dateAndTime = mustGetStartDateAndTimeFromActivityHistorical(fieldStructuralFunctionsType) ? currentActivityHistorical.getDateAndTimeStart() : currentActivityHistorical.getDateAndTimeFinish();
		return dateFormatter.parseDateToOnlyDateISOFormat(dateFormatter.convertStringInternalFormatToDateAndTime(dateAndTime));
	}

	/**
	 * Like getDate but for a time: a field history value gets ":00" appended, so 08:30 becomes
	 * 08:30:00. With valueForUpdate false, a missing field or history yields null instead of the
	 * timestamp fallback, which lets manageTimeWorkExceedRestTime treat absent fields as not
	 * filled in.
	 */
	protected String getHour(FieldStructuralFunctionsType fieldStructuralFunctionsType, TaskExecutionManager taskExecutionManager, boolean valueForUpdate) {
		final List<Section> currentSections = taskExecutionManager.getCurrentSections();
		BaseEntity field = fieldService.retrieveStructuralFunctionField(currentSections, fieldStructuralFunctionsType);
		if (field != null) {
			FieldHistorical fieldHistorical = fieldHistoricalService.retrieveByFieldId(field.getId());
			if (fieldHistorical != null)
				return fieldHistorical.getValue() + ":00";
		}
		if(valueForUpdate) {
			ActivityHistorical currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();
			String dateAndTime = mustGetStartDateAndTimeFromActivityHistorical(fieldStructuralFunctionsType) ? currentActivityHistorical.getDateAndTimeStart() : currentActivityHistorical.getDateAndTimeFinish();
			return dateFormatter.parseDateToOnlyTimeISOFormat(dateFormatter.convertStringInternalFormatToDateAndTime(dateAndTime));
		}
		return null;
	}

	/**
	 * Increments the persisted counter and returns the new value, e.g. stored 4 becomes 5 and 5 is
	 * returned; the counter is saved before the caller creates any row.
	 */
	protected int getNextSequence() {
		int currentSequence = appRuntime.getTimeWorkIntervalsSequence() + 1;
		appRuntime.setTimeWorkIntervalsSequence(currentSequence);
		return currentSequence;
	}

	/**
	 * Reads the counter without changing it, i.e. the sequence of the latest row numbered through
	 * getNextSequence.
	 */
	protected int getSequence() {
		return appRuntime.getTimeWorkIntervalsSequence();
	}

	/**
	 * Returns "00:00:00" unless the stored last-task time is set and falls on today and the
	 * current task cannot suspend execution. Example: last task at 10:00 and this execution
	 * started at 11:30 give 5,400,000 ms for the formatter; a negative difference yields text with
	 * "-" and falls back to "00:00:00".
	 */
	protected String getTimeSinceLastTask(TaskExecutionManager taskExecutionManager) {
		final String dateAndTime = appRuntime.getDateAndTimeSinceLastTask();
		if (!TextUtils.isEmpty(dateAndTime) && !taskExecutionManager.getCurrentActivityTask().canSuspendExecution()) {
			final Date date = dateFormatter.parseISOFormatToDate(dateAndTime);
			if (umovUtils.isToday(date)) {
				final long executionDateTime = dateFormatter.convertStringInternalFormatToDateAndTime(taskExecutionManager.getCurrentActivityHistorical().getDateAndTimeStart()).getTime();
				final long lastDateTime = date.getTime();
				final String timeSinceLastTask = numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(executionDateTime - lastDateTime);
				if (!TextUtils.isEmpty(timeSinceLastTask) && !timeSinceLastTask.contains("-"))
					return timeSinceLastTask;
			}
		}
		return "00:00:00";
	}

	/**
	 * Same lookup as getDate and getHour but with no fallback; null means no field or no history.
	 */
	protected String getValueFromFieldHistorical(FieldStructuralFunctionsType fieldStructuralFunctionsType, TaskExecutionManager taskExecutionManager) {
		final List<Section> currentSections = taskExecutionManager.getCurrentSections();
		BaseEntity field = fieldService.retrieveStructuralFunctionField(currentSections, fieldStructuralFunctionsType);
		if(field != null) {
			FieldHistorical fieldHistorical = fieldHistoricalService.retrieveByFieldId(field.getId());
			if(fieldHistorical != null)
				return fieldHistorical.getValue();
		}
		return null;
	}

	/**
	 * The value is cached here and not reread when a handler later runs.
	 */
	public void loadSumOfDistancesFromTask(long taskId) {
		sumOfDistances = geoPositionHistoricalService.getSumOfDistancesFromTask(taskId);
	}

	protected void manageFinishJourney(TaskExecutionManager taskExecutionManager) {
		// The row at the current sequence is the one closed; nothing changes when no such row
		// exists.
		TimeWorkIntervals timeWorkIntervals = dao.retrieveBySequence(getSequence());
		if(timeWorkIntervals != null) {
			String finishJourneyDate = getDate(FieldStructuralFunctionsType.TIME_INTERVALS_FINISH_JOURNEY_DATE, taskExecutionManager);
			// The row is only closed when its date equals the finish date, so a finish on another
			// date leaves the row open and the status unchanged.
			boolean setFinishJourneyIntervals = timeWorkIntervals.getDate().equals(finishJourneyDate);
			if(setFinishJourneyIntervals) {
				timeWorkIntervals.setDate(finishJourneyDate);
				timeWorkIntervals.setFinalHour(getHour(FieldStructuralFunctionsType.TIME_INTERVALS_FINISH_JOURNEY_TIME, taskExecutionManager, true));
				String journeyDescription = getValueFromFieldHistorical(FieldStructuralFunctionsType.TIME_INTERVALS_JOURNEY_DESCRIPTION, taskExecutionManager);
				// An empty description keeps the one written when the journey started.
				if (!TextUtils.isEmpty(journeyDescription))
					timeWorkIntervals.setDescription(journeyDescription);
				timeWorkIntervals.setTraveledDistance(sumOfDistances);
				timeWorkIntervals.setTimeWithoutExecution(getTimeSinceLastTask(taskExecutionManager));
				update(timeWorkIntervals);
				// Status codes written in this class: 3 after finishing a journey, 2 after
				// starting one, 4 after starting a rest.
				setCurrentTimeWorkIntervalsStatusAndDate(3);
				setAgentToActiveToWork(false, taskExecutionManager);
			}
		}
	}

	protected void manageFinishRest(TaskExecutionManager taskExecutionManager) {
		// The row at the current sequence is taken as the open rest row.
		TimeWorkIntervals timeWorkIntervals = dao.retrieveBySequence(getSequence());
		if(timeWorkIntervals != null) {
			timeWorkIntervals.setDate(getDate(FieldStructuralFunctionsType.TIME_INTERVALS_FINISH_REST_DATE, taskExecutionManager));
			timeWorkIntervals.setFinalHour(getHour(FieldStructuralFunctionsType.TIME_INTERVALS_FINISH_REST_TIME, taskExecutionManager, true));
			// Unlike journey finish, the description is overwritten even when the field is empty
			// or null.
			timeWorkIntervals.setDescription(getValueFromFieldHistorical(FieldStructuralFunctionsType.TIME_INTERVALS_REST_DESCRIPTION, taskExecutionManager));
			timeWorkIntervals.setTraveledDistance(sumOfDistances);
			timeWorkIntervals.setTimeWithoutExecution(getTimeSinceLastTask(taskExecutionManager));
			update(timeWorkIntervals);
			// Both branches pass a non-null row, so the new journey copies that row's date and
			// final hour: the exceeded-rest row when one was created, else the rest row just
			// closed. Example: a rest closed at 13:00:00 with no exceeded rest starts the journey
			// at 13:00:00.
			TimeWorkIntervals timeWorkIntervalsOfRestTimeExceeded = manageTimeWorkExceedRestTime(taskExecutionManager);
			if (timeWorkIntervalsOfRestTimeExceeded == null)
				manageStartJourney(timeWorkIntervals, taskExecutionManager);
			else
				manageStartJourney(timeWorkIntervalsOfRestTimeExceeded, taskExecutionManager);
			setAgentToActiveToWork(true, taskExecutionManager);
		}
	}

	/**
	 * A null argument takes date and start hour from the start-journey fields or the start
	 * timestamp; a non-null one copies its date and final hour. The new row gets the next
	 * sequence, no final hour and type "T", and is closed later by manageFinishJourney or
	 * manageStartRest.
	 */
	protected void manageStartJourney(TimeWorkIntervals timeWorkIntervalsOfRestTimeExceeded, TaskExecutionManager taskExecutionManager) {
		TimeWorkIntervals timeWorkIntervals = new TimeWorkIntervals();
		timeWorkIntervals.setSequence(getNextSequence());
		timeWorkIntervals.setAgentId(getAgentId());
		if(timeWorkIntervalsOfRestTimeExceeded == null)
			timeWorkIntervals.setDate(getDate(FieldStructuralFunctionsType.TIME_INTERVALS_START_JOURNEY_DATE, taskExecutionManager));
		else
			timeWorkIntervals.setDate(timeWorkIntervalsOfRestTimeExceeded.getDate());
		if(timeWorkIntervalsOfRestTimeExceeded == null)
			timeWorkIntervals.setInitialHour(getHour(FieldStructuralFunctionsType.TIME_INTERVALS_START_JOURNEY_TIME, taskExecutionManager, true));
		else
			timeWorkIntervals.setInitialHour(timeWorkIntervalsOfRestTimeExceeded.getFinalHour());
		timeWorkIntervals.setFinalHour(null);
		timeWorkIntervals.setType("T");
		timeWorkIntervals.setDescription(getValueFromFieldHistorical(FieldStructuralFunctionsType.TIME_INTERVALS_JOURNEY_DESCRIPTION, taskExecutionManager));
		create(timeWorkIntervals);
		setCurrentTimeWorkIntervalsStatusAndDate(2);
		setAgentToActiveToWork(true, taskExecutionManager);
	}

	protected void manageStartRest(TaskExecutionManager taskExecutionManager) {
		// Captured before getNextSequence increments the counter, so it still names the row that
		// was latest before this rest.
		int sequenceOfLastIntervals = getSequence();
		TimeWorkIntervals timeWorkIntervals = new TimeWorkIntervals();
		timeWorkIntervals.setSequence(getNextSequence());
		timeWorkIntervals.setAgentId(getAgentId());
		timeWorkIntervals.setDate(getDate(FieldStructuralFunctionsType.TIME_INTERVALS_START_REST_DATE, taskExecutionManager));
		timeWorkIntervals.setInitialHour(getHour(FieldStructuralFunctionsType.TIME_INTERVALS_START_REST_TIME, taskExecutionManager, true));
		timeWorkIntervals.setFinalHour(null);
		timeWorkIntervals.setType("P");
		timeWorkIntervals.setDescription(getValueFromFieldHistorical(FieldStructuralFunctionsType.TIME_INTERVALS_REST_DESCRIPTION, taskExecutionManager));
		timeWorkIntervals.setTraveledDistance(sumOfDistances);
		timeWorkIntervals.setTimeWithoutExecution(getTimeSinceLastTask(taskExecutionManager));
		create(timeWorkIntervals);
		// The previous row is closed at the hour the rest starts, so the two intervals meet
		// without a gap; with no previous row only the new row exists.
		TimeWorkIntervals previousTimeWorkIntervals = dao.retrieveBySequence(sequenceOfLastIntervals);
		if(previousTimeWorkIntervals != null) {
			previousTimeWorkIntervals.setFinalHour(timeWorkIntervals.getInitialHour());
			update(previousTimeWorkIntervals);
		}
		setCurrentTimeWorkIntervalsStatusAndDate(4);
		// Runs after create so AppRuntime holds the values of the row just saved.
		storeStartRestFields(timeWorkIntervals, taskExecutionManager);
		setAgentToActiveToWork(false, taskExecutionManager);
	}

	/**
	 * Creates a type "R" row only when both the exceed-rest start and finish hour fields have
	 * history values; otherwise returns null and writes nothing. getHour is called with false so a
	 * missing field is not replaced by an activity timestamp.
	 */
	protected TimeWorkIntervals manageTimeWorkExceedRestTime(TaskExecutionManager taskExecutionManager) {
		String timeWorkIntervalsExceedRestInitTime = getHour(FieldStructuralFunctionsType.TIME_INTERVALS_START_EXCEED_REST_TIME, taskExecutionManager, false);
		if(!TextUtils.isEmpty(timeWorkIntervalsExceedRestInitTime)) {
			String timeWorkIntervalsExceedRestFinalTime = getHour(FieldStructuralFunctionsType.TIME_INTERVALS_FINISH_EXCEED_REST_TIME, taskExecutionManager, false);
			if(!TextUtils.isEmpty(timeWorkIntervalsExceedRestFinalTime)) {
				TimeWorkIntervals timeWorkIntervals = new TimeWorkIntervals();
				timeWorkIntervals.setSequence(getNextSequence());
				timeWorkIntervals.setAgentId(getAgentId());
				timeWorkIntervals.setDate(getDate(FieldStructuralFunctionsType.TIME_INTERVALS_EXCEED_REST_DATE, taskExecutionManager));
				timeWorkIntervals.setInitialHour(timeWorkIntervalsExceedRestInitTime);
				timeWorkIntervals.setFinalHour(timeWorkIntervalsExceedRestFinalTime);
				timeWorkIntervals.setType("R");
				timeWorkIntervals.setDescription(getValueFromFieldHistorical(FieldStructuralFunctionsType.TIME_INTERVALS_EXCEED_REST_DESCRIPTION, taskExecutionManager));
				create(timeWorkIntervals);
				return timeWorkIntervals;
			}
		}
		return null;
	}

	/**
	 * At most one handler runs per call, checked in the order start journey, finish journey, start
	 * rest, finish rest; a task with none of these flags, or a disabled toggle, writes nothing.
	 */
	public void manageTimeWorkIntervals(TaskExecutionManager taskExecutionManager) {
		if(new FeatureToggleService(getContext()).getFeatureToggle().isEnableWorkingJourney()) {
			ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
			if (activityTask.isWorkingJourneyStartJourney())
				manageStartJourney(null, taskExecutionManager);
			else if (activityTask.isWorkingJourneyFinishJourney())
				manageFinishJourney(taskExecutionManager);
			else if (activityTask.isWorkingJourneyStartRest())
				manageStartRest(taskExecutionManager);
			else if (activityTask.isWorkingJourneyFinishRest())
				manageFinishRest(taskExecutionManager);
		}
	}

	/**
	 * The current activity historical's finish timestamp is passed as the time of the change.
	 */
	public void setAgentToActiveToWork(boolean activeToWork, TaskExecutionManager taskExecutionManager) {
		agentService.updateToFieldsOfActiveToWork(activeToWork, taskExecutionManager.getCurrentActivityHistorical().getDateAndTimeFinish());
	}

	/**
	 * Along with the status, today's date is stored in AppRuntime as the work date.
	 */
	protected void setCurrentTimeWorkIntervalsStatusAndDate(int status) {
		agentService.setCurrentWorkingJourneyStatus(status);
		appRuntime.setTimeWorkDate(dateFormatter.parseTodayAsISOFormat());
	}
}
