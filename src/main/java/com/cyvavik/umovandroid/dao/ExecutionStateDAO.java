/*
 * Saves and restores, as one row of EXECUTIONSTATE, the ids that mark where an interrupted
 * execution stopped, while the DAO base class runs the SQL. Because the compare criteria stands
 * for any row, createOrUpdate updates the stored row when one exists and inserts one otherwise,
 * and delete of a state clears the table. The row stays single only when it is written through
 * createOrUpdate, since create inserts without that check.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ExecutionState;

/**
 * The EXECUTIONSTATE table holds a single row: where the execution in progress stopped (task,
 * activity, historical, section, subgroup and item), so it can be resumed.
 */
public class ExecutionStateDAO extends DAO<ExecutionState> {

	public ExecutionStateDAO(Context context) {
		super("EXECUTIONSTATE", context);
	}

	/**
	 * The table has no key and keeps one row, so the state stands for whatever row is stored.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(ExecutionState object) {
		// update and delete with this criteria reach every stored row, and retrieve returns them
		// all, so retrieve gives the same rows as retrieveAll.
		return new Criteria("1 = 1");
	}

	@Override
	protected ExecutionState readFromCursor(Cursor cursor) {
		ExecutionState executionState = new ExecutionState();

		// These nine column names must match the nine written in setContentValuesToCreateOrUpdate,
		// because getColumnIndex gives -1 for a name the cursor lacks; a column added to one
		// method must be added to the other.
		executionState.setIncompleteItemId(cursor.getLong(cursor.getColumnIndex("incompleteItemId")));
		executionState.setIncompleteItemSubgroupId(cursor.getLong(cursor.getColumnIndex("incompleteItemSubgroupId")));
		executionState.setIncompleteItemSectionId(cursor.getLong(cursor.getColumnIndex("incompleteItemSectionId")));
		executionState.setIncompleteItemActivityId(cursor.getLong(cursor.getColumnIndex("incompleteItemActivityId")));
		executionState.setIncompleteItemTaskId(cursor.getLong(cursor.getColumnIndex("incompleteItemTaskId")));
		executionState.setSuspendedActivityId(cursor.getLong(cursor.getColumnIndex("suspendedActivityId")));
		executionState.setSuspendedTaskId(cursor.getLong(cursor.getColumnIndex("suspendedTaskId")));
		executionState.setIncompleteGroupingDuplicateItemId(cursor.getLong(cursor.getColumnIndex("incompleteGroupingDuplicateItemId")));
		executionState.setIncompleteActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("incompleteActivityHistoricalId")));

		return executionState;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ExecutionState executionState, ContentValues values) {
		values.put("incompleteItemId", executionState.getIncompleteItemId());
		values.put("incompleteItemSubgroupId", executionState.getIncompleteItemSubgroupId());
		values.put("incompleteItemSectionId", executionState.getIncompleteItemSectionId());
		values.put("incompleteItemActivityId", executionState.getIncompleteItemActivityId());
		values.put("incompleteItemTaskId", executionState.getIncompleteItemTaskId());
		values.put("suspendedActivityId", executionState.getSuspendedActivityId());
		values.put("suspendedTaskId", executionState.getSuspendedTaskId());
		values.put("incompleteGroupingDuplicateItemId", executionState.getIncompleteGroupingDuplicateItemId());
		values.put("incompleteActivityHistoricalId", executionState.getIncompleteActivityHistoricalId());
	}
}
