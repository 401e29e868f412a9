package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.WorkingJourney;

import java.util.ArrayList;
import java.util.List;

/**
 * The working journey of each task per day: times, traveled distance, executed activities and
 * nonconformities, kept in WORKINGJOURNEY until the task is finalized. The activities ids and the
 * nonconformities are stored as comma-separated text.
 */
public class WorkingJourneyDAO extends DAO<WorkingJourney> {

	public WorkingJourneyDAO(Context context) {
		super("WORKINGJOURNEY", context);
	}

	/**
	 * For a table with the same columns as WORKINGJOURNEY.
	 */
	protected WorkingJourneyDAO(String tableName, Context context) {
		super(tableName, context);
	}

	public DataResult<WorkingJourney> retrieveDuplicatedTaskWithoutCentralIdYet() {
		// The journeys of duplicated tasks still waiting for a central id; updateTaskId clears the
		// flag.
		return retrieve(new Criteria("fromDuplicatedTaskWithoutCentralIdYet", true));
	}

	/**
	 * Moves the journeys of a task from its local id to the central id the server gave it.
	 */
	public DataResult<WorkingJourney> updateTaskId(long currentTaskId, long newTaskId) {
		ContentValues values = new ContentValues();
		// Only taskId and the flag change; the other columns are left as they are.
		values.put("taskId", newTaskId);
		// Cleared in the same update, so the moved rows drop out of
		// retrieveDuplicatedTaskWithoutCentralIdYet.
		values.put("fromDuplicatedTaskWithoutCentralIdYet", false);
		// Moves the rows of every date of the task, not only today's.
		return update(values, new Criteria("taskId", currentTaskId));
	}

	public DataResult<WorkingJourney> deleteByTaskId(long taskId) {
		// Deletes the journeys of every date of the task.
		return delete(new Criteria("taskId", taskId));
	}

	/**
	 * The journey of the task on the given date (database format), or null when there is none.
	 */
	public WorkingJourney getWorkingJourneyByTaskIdAndCurrentDate(long taskId, String date) {
		// The date is compared as text, so it must be in the same format as the stored one.
		return retrieve(new Criteria("taskId", taskId).and("date", date)).getFirstElementFromQueryResult();
	}

	public DataResult<WorkingJourney> retrieveByTaskId(long taskId) {
		return retrieve(new Criteria("taskId", taskId));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(WorkingJourney object) {
		// One journey per task and date; saving a journey for another date makes a new row.
		return new Criteria("taskId", object.getTaskId()).and("date", object.getDate());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Dates are text, so rows come in the text order of the date, then by task.
		return new String[] { "date", "taskId" };
	}

	@Override
	protected WorkingJourney readFromCursor(Cursor cursor) {
		WorkingJourney model = new WorkingJourney();

		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		model.setClientId(cursor.getLong(cursor.getColumnIndex("clientId")));
		model.setAgentId(cursor.getLong(cursor.getColumnIndex("agentId")));
		model.setDate(cursor.getString(cursor.getColumnIndex("date")));
		model.setDateHourFirstExecution(cursor.getString(cursor.getColumnIndex("dateHourFirstExecution")));
		model.setDateHourLastExecution(cursor.getString(cursor.getColumnIndex("dateHourLastExecution")));
		model.setTotalTaskTime(cursor.getString(cursor.getColumnIndex("totalTaskTime")));
		model.setTotalWorkedTime(cursor.getString(cursor.getColumnIndex("totalWorkedTime")));
		model.setTotalNotWorkedTime(cursor.getString(cursor.getColumnIndex("totalNotWorkedTime")));
		model.setTotalTimeWithoutExecution(cursor.getString(cursor.getColumnIndex("totalTimeWithoutExecution")));
		model.setTotalTraveledDistance(cursor.getDouble(cursor.getColumnIndex("totalTraveledDistance")));
		model.setNegativeExecution(cursor.getString(cursor.getColumnIndex("negativeExecution")));
		model.setTotalExecutedActivities(cursor.getInt(cursor.getColumnIndex("totalExecutedActivities")));
		// A stored part that is not a number makes toIds throw NumberFormatException.
		model.setActivitiesIds(toIds(cursor.getString(cursor.getColumnIndex("activitiesIds"))));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setFromDuplicatedTaskWithoutCentralIdYet(cursor.getInt(cursor.getColumnIndex("fromDuplicatedTaskWithoutCentralIdYet")) == 1);
		// No nonconformity reads back as null, as the journey keeps it before it is first saved.
		List<String> nonconformities = toTexts(cursor.getString(cursor.getColumnIndex("nonconformities")));
		model.setNonconformities(nonconformities.isEmpty() ? null : nonconformities);
		model.setLocationCoordinate(cursor.getString(cursor.getColumnIndex("locationCoordinate")));
		model.setExpectedTraveledDistance(cursor.getDouble(cursor.getColumnIndex("expectedTraveledDistance")));
		model.setExpectedTaskTime(cursor.getString(cursor.getColumnIndex("expectedTaskTime")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(WorkingJourney model, ContentValues values) {
		values.put("taskId", model.getTaskId());
		values.put("clientId", model.getClientId());
		values.put("agentId", model.getAgentId());
		values.put("date", model.getDate());
		values.put("dateHourFirstExecution", model.getDateHourFirstExecution());
		values.put("dateHourLastExecution", model.getDateHourLastExecution());
		values.put("totalTaskTime", model.getTotalTaskTime());
		values.put("totalWorkedTime", model.getTotalWorkedTime());
		values.put("totalNotWorkedTime", model.getTotalNotWorkedTime());
		values.put("totalTimeWithoutExecution", model.getTotalTimeWithoutExecution());
		values.put("totalTraveledDistance", model.getTotalTraveledDistance());
		values.put("negativeExecution", model.getNegativeExecution());
		values.put("totalExecutedActivities", model.getTotalExecutedActivities());
		// An empty list is stored as null and reads back as an empty list.
		values.put("activitiesIds", join(model.getActivitiesIds()));
		values.put("fromDuplicatedTaskWithoutCentralIdYet", model.isFromDuplicatedTaskWithoutCentralIdYet());
		// An empty list is stored as null and reads back as null.
		values.put("nonconformities", join(model.getNonconformities()));
		values.put("locationCoordinate", model.getLocationCoordinate());
		values.put("expectedTraveledDistance", model.getExpectedTraveledDistance());
		values.put("expectedTaskTime", model.getExpectedTaskTime());
	}

	/**
	 * "3,7" for [3, 7]; null for a null or empty list.
	 */
	private String join(List<?> values) {
		return (values == null || values.isEmpty()) ? null : TextUtils.join(",", values);
	}

	private List<String> toTexts(String joined) {
		List<String> texts = new ArrayList<String>();
		// A null or empty text gives an empty list, not a list with one empty text.
		if (!TextUtils.isEmpty(joined)) {
			// "a,b" gives [a, b]; String.split drops trailing empty parts, so "3,7," also gives
			// [3, 7]. The parts are not trimmed here.
			for (String text : joined.split(",")) {
				texts.add(text);
			}
		}
		return texts;
	}

	/**
	 * Always a list that can grow, empty when nothing is stored.
	 */
	private List<Long> toIds(String joined) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : toTexts(joined)) {
			// The trim lets "3, 7" read as [3, 7].
			ids.add(Long.parseLong(id.trim()));
		}
		return ids;
	}
}
