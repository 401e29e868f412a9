/*
 * Records which activities are suspended on which task in SUSPENDEDACTIVITYANDTASK, using the
 * generic DAO base class with no id column. A row is identified by its activityId and taskId
 * together. Besides the usual read and write mappings, retrieveActivitiesIdsByTask collects the
 * activity ids suspended on one task.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.Task;

import java.util.HashSet;
import java.util.Set;

/**
 * Activities suspended on a task, one row per activity and task pair, with the section, item
 * group and item where the execution stopped.
 */
public class SuspendedActivityAndTaskDAO extends DAO<SuspendedActivityAndTask> {

	public SuspendedActivityAndTaskDAO(Context context) {
		super("SUSPENDEDACTIVITYANDTASK", context);
	}

	/**
	 * The ids of the activities suspended on the task.
	 */
	public Set<Long> retrieveActivitiesIdsByTask(Task task) {
		// A HashSet drops repeated activity ids and keeps no order: rows (activity 5, task 10),
		// (7, 10) and (5, 11) give {5, 7} for task 10.
		Set<Long> activitiesIds = new HashSet<Long>();
		for (SuspendedActivityAndTask suspendedActivityAndTask : retrieve(new Criteria("taskId", task.getId())).getQueryResult()) {
			activitiesIds.add(suspendedActivityAndTask.getActivityId());
		}
		return activitiesIds;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SuspendedActivityAndTask object) {
		// Matching uses both ids, so one activity can be suspended on several tasks as separate
		// rows.
		return new Criteria("activityId", object.getActivityId()).and("taskId", object.getTaskId());
	}

	@Override
	protected SuspendedActivityAndTask readFromCursor(Cursor cursor) {
		SuspendedActivityAndTask model = new SuspendedActivityAndTask();

		model.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		model.setIncompletedSectionId(cursor.getLong(cursor.getColumnIndex("incompletedSectionId")));
		model.setIncompletedItemGroupId(cursor.getLong(cursor.getColumnIndex("incompletedItemGroupId")));
		model.setIncompletedItemId(cursor.getLong(cursor.getColumnIndex("incompletedItemId")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SuspendedActivityAndTask model, ContentValues values) {
		// No id is written, since rows are matched by the activity and task pair.
		values.put("activityId", model.getActivityId());
		values.put("taskId", model.getTaskId());
		values.put("incompletedSectionId", model.getIncompletedSectionId());
		values.put("incompletedItemGroupId", model.getIncompletedItemGroupId());
		values.put("incompletedItemId", model.getIncompletedItemId());
	}
}
