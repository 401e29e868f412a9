/*
 * Persists GPS state per task, one TaskGPSState per row, reading columns by name through
 * CursorReader and writing them through ContentValues. Rows are sorted by ordination, identified
 * by id and looked up by task id; an id of 0 is left out on write. Every radius and alert flag is
 * stored from a boolean and read back as true only when the stored integer is 1.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskGPSState;

public class TaskGPSStateDAO extends DAO<TaskGPSState> {

	protected static final String TABLE_NAME = "TaskGPSState";

	protected static final String ID = "id";
	protected static final String TASK_ID = "taskId";
	protected static final String ORDINATION = "ordination";
	protected static final String INSIDE_EXECUTION_RADIUS = "insideExecutionRadius";
	protected static final String LAST_CALCULATED_DISTANCE_TO_USER = "lastCalculatedDistanceToUser";
	protected static final String ENTERED_RADIUS_NOW = "enteredRadiusNow";
	protected static final String LEFT_RADIUS_NOW = "leftRadiusNow";
	private static final String INSIDE_EXECUTION_RADIUS_AT_LEAST_ONCE = "insideExecutionRadiusAtLeastOnce";
	private static final String ALERT_SHOWN_AND_DISMISSED_SINCE_ENTERED_RADIUS = "alertShownAndDismissedSinceEnteredRadius";
	protected static final String DATE_AND_TIME = "dateAndTime";
	private static final String ALERT_SHOWN_AND_DISMISSED_SINCE_LEFT_RADIUS = "alertShownAndDismissedSinceLeftRadius";

	public TaskGPSStateDAO(Context context) {
		super(TABLE_NAME, context);
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Results, including those of retrieveByTaskId, come back sorted by ordination.
		return new String[] { ORDINATION };
	}

	/**
	 * All GPS state rows of the task, in ordination order.
	 */
	public DataResult<TaskGPSState> retrieveByTaskId(long taskId) {
		Criteria c = new Criteria(TASK_ID, taskId);
		return retrieve(c);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskGPSState obj) {
		return new Criteria(ID, obj.getId());
	}

	@Override
	protected TaskGPSState readFromCursor(Cursor cursor) {

		// CursorReader takes column names, so the reads below need no getColumnIndex calls.
		CursorReader cr = new CursorReader(cursor);

		TaskGPSState taskGPSState = new TaskGPSState();
		taskGPSState.setId(cr.getLong(ID));
		taskGPSState.setTaskId(cr.getLong(TASK_ID));
		taskGPSState.setOrdination(cr.getInt(ORDINATION));
		// Only a stored 1 reads as true; the same check decodes every flag below.
		taskGPSState.setInsideExecutionRadius(cr.getInt(INSIDE_EXECUTION_RADIUS) == 1);
		// Read as a double, matching the value written from getLastCalculatedDistanceToUser.
		taskGPSState.setLastCalculatedDistanceToUser(cr.getDouble(LAST_CALCULATED_DISTANCE_TO_USER));
		taskGPSState.setEnteredRadiusNow(cr.getInt(ENTERED_RADIUS_NOW) == 1);
		taskGPSState.setLeftRadiusNow(cr.getInt(LEFT_RADIUS_NOW) == 1);
		taskGPSState.setInsideExecutionRadiusAtLeastOnce(cr.getInt(INSIDE_EXECUTION_RADIUS_AT_LEAST_ONCE) == 1);
		taskGPSState.setAlertShownAndDismissedSinceEnteredRadius(cr.getInt(ALERT_SHOWN_AND_DISMISSED_SINCE_ENTERED_RADIUS) == 1);
		// Date and time stay as the stored text.
		taskGPSState.setDateAndTime(cr.getString(DATE_AND_TIME));
		taskGPSState.setAlertShownAndDismissedSinceLeftRadius(cr.getInt(ALERT_SHOWN_AND_DISMISSED_SINCE_LEFT_RADIUS) == 1);

		return taskGPSState;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskGPSState obj, ContentValues values) {
		// An id of 0 counts as unset and is left out, so the insert does not write 0 as the id.
		if (obj.getId() != 0) {
			values.put(ID, obj.getId());
		}
		values.put(TASK_ID, obj.getTaskId());
		values.put(ORDINATION, obj.getOrdination());
		values.put(INSIDE_EXECUTION_RADIUS, obj.isInsideExecutionRadius());
		values.put(LAST_CALCULATED_DISTANCE_TO_USER, obj.getLastCalculatedDistanceToUser());
		// The flags are written through has and was getters; a new flag column needs both a put
		// here and a matching == 1 read in readFromCursor.
		values.put(ENTERED_RADIUS_NOW, obj.hasEnteredRadiusNow());
		values.put(LEFT_RADIUS_NOW, obj.hasLeftRadiusNow());
		values.put(INSIDE_EXECUTION_RADIUS_AT_LEAST_ONCE, obj.wasInsideExecutionRadiusAtLeastOnce());
		values.put(ALERT_SHOWN_AND_DISMISSED_SINCE_ENTERED_RADIUS, obj.wasAlertShownAndDismissedSinceEnteredRadius());
		values.put(DATE_AND_TIME, obj.getDateAndTime());
		values.put(ALERT_SHOWN_AND_DISMISSED_SINCE_LEFT_RADIUS, obj.wasAlertShownAndDismissedSinceLeftRadius());
	}
}
