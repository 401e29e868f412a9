/*
 * Persists ActivityHistorical models in the ACTIVITYHISTORICAL table through the generic DAO base
 * class. The base class relies on three overrides here to map a model to columns, rebuild it from
 * a cursor and match it to its row by id. The remaining methods are queries and updates keyed
 * mostly by task id. They count and retrieve rows by task, activity or both, check for incomplete
 * records and rewrite internal task ids to central ones. Boolean fields are written as
 * ContentValues booleans and read back as integers equal to 1.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;

import java.util.List;

/**
 * Class responsible to manipulate ActivityHistoricals
 * 
 * 
 */
public class ActivityHistoricalDAO extends DAO<ActivityHistorical> {

	public ActivityHistoricalDAO(Context context) {
		super("ACTIVITYHISTORICAL", context);
	}

	/**
	 * Returns the amount of activity historicals found in the table related
	 * with the task id informed
	 *
	 */
	public int countHistoricalsByTaskId(long taskId) {
		return getRecordsCount(new Criteria("taskId", taskId));
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ActivityHistorical model,
			ContentValues values) {
		// An id of 0 marks a model not yet stored, so the column is left out instead of being
		// written as 0. Any other id is written, so an update keeps the row's key.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("taskId", model.getTaskId());
		values.put("activityId",model.getActivityId());
		values.put("dateAndTimeStart",model.getDateAndTimeStart());
		values.put("dateAndTimeFinish",model.getDateAndTimeFinish());
		values.put("photoIdentifier",model.getIdentifier());
		values.put("changeStatusToReturnedFromField", model.isChangeStatusToReturnedFromField());
		values.put("syncCounter", model.getSyncCounter());
		values.put("completedSectionsIdsList",model.getCompletedSectionsIdsList());
		values.put("taskUsingInternalId", model.isTaskUsingInternalId());
		values.put("activityTaskDescription",model.getActivityTaskDescription());
		values.put("activityTaskAlternativeId",model.getActivityTaskAlternativeId());
		values.put("completedItemGroupsIdsList",model.getCompletedItemGroupsList());
		values.put("waitingForMandatorySync",model.isWaitingForMandatorySync());
		values.put("locationDescription", model.getLocationDescription());
		values.put("backgroundExecution", model.isBackgroundExecution());
		values.put("blockActivityTaskExecutionEdit", model.isBlockActivityTaskExecutionEdit());
		values.put("completed", model.isCompleted());
		values.put("requestHistoricalApproval", model.isRequestHistoricalApproval());
		values.put("hasAudioByActivityTask", model.isHasAudioByActivityTask());
		values.put("downloadedActivityHistoricalId", model.getDownloadedActivityHistoricalId());
		values.put("mediaHistoricalCount", model.getMediaHistoricalCount());
	}


	/** Changes the historicals that had a received central Id, to the new one */
	public void replaceTaskIdWithCentralId(long internalTaskId,long centralTaskId) {
		// Rewrites every row of the internal task at once. For example, rows with taskId 12 all
		// take the central id and get taskUsingInternalId set to false, so later lookups by task
		// must use the central id.
		Criteria criteria = new Criteria("taskId", internalTaskId);
		ContentValues values = new ContentValues();
		values.put("taskId", centralTaskId);
		values.put("taskUsingInternalId",false);
		update(values, criteria);
	}

	/**
	 * Retrieve the historicals by the activity Id.
	 * 
	 */
	public DataResult<ActivityHistorical> retrieveByActivityId(long activityId) {
		return retrieve(new Criteria("activityId",activityId));
	}
    
	public DataResult<ActivityHistorical> retrieveByTask(long internalTaskId) {
		return retrieve(new Criteria("taskId",internalTaskId));
	}
	
	/**
	 * Rows from background executions are excluded, so only foreground executions of that activity
	 * within that task are returned.
	 */
	public DataResult<ActivityHistorical> retrieveByTaskAndActivityTask(long internalTaskId,long activityTaskId) {
		Criteria criteria = new Criteria("taskId",internalTaskId);
		criteria.and("activityId", activityTaskId);
		criteria.and("backgroundExecution", false);
		return retrieve(criteria);
		
	}
	
	/**
	 * Appends a raw SQL fragment built from the list. For ids 3 and 7 the loop yields "activityId
	 * not in(3,7," and removing the trailing comma gives "activityId not in(3,7)". An empty list
	 * adds no clause, so every historical of the task is returned.
	 */
	public DataResult<ActivityHistorical> retrieveByTaskIdAndActivityIdNotIn(long internalTaskId, List<Long> actitivyList) {
		Criteria criteria = new Criteria("taskId",internalTaskId);
		if(actitivyList.size() > 0){
			StringBuilder actitivyListIn = new StringBuilder();
			actitivyListIn.append("activityId not in(");
			for(Long id: actitivyList){
				actitivyListIn.append(id.longValue());
				actitivyListIn.append(',');
			}
			//Remove last comma
			actitivyListIn.deleteCharAt(actitivyListIn.length() - 1);
			actitivyListIn.append(')');
			criteria.and(new Criteria(actitivyListIn.toString()));
		}
		return retrieve(criteria);
		
	}

	/**
	 * Verify if there are incompleted historicals
	 * 
	 */
	public boolean thereAreIncompletedHistoricals(Task task) {
		// True when at least one row of the task still has completed stored as false.
		Criteria criteria = new Criteria("completed", false);
		criteria.and("taskId", task.getId());
		return getRecordsCount(criteria) > 0;
	}

	/**
	 * @see DAO#readFromCursor(Cursor)
	 */
	@Override
	protected ActivityHistorical readFromCursor(Cursor cursor) {
		// Columns are found by name, so their order in the table does not matter. Each flag is
		// true only when stored as 1. The photoIdentifier and completedItemGroupsIdsList columns
		// fill identifier and completedItemGroupsList.
		ActivityHistorical returnObj = new ActivityHistorical();

		returnObj.setId(cursor.getLong(cursor.getColumnIndex("id")));
		returnObj.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		returnObj.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
		returnObj.setDateAndTimeStart(cursor.getString(cursor.getColumnIndex("dateAndTimeStart")));
		returnObj.setDateAndTimeFinish(cursor.getString(cursor.getColumnIndex("dateAndTimeFinish")));
		returnObj.setIdentifier(cursor.getString(cursor.getColumnIndex("photoIdentifier")));
		returnObj.setChangeStatusToReturnedFromField(cursor.getInt(cursor.getColumnIndex("changeStatusToReturnedFromField")) == 1);
		returnObj.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		returnObj.setCompletedSectionsIdsList(cursor.getString(cursor
				.getColumnIndex("completedSectionsIdsList")));
		returnObj.setTaskUsingInternalId(cursor.getInt(cursor.getColumnIndex("taskUsingInternalId")) == 1);
		returnObj.setActivityTaskDescription(cursor.getString(cursor
				.getColumnIndex("activityTaskDescription")));
		returnObj.setActivityTaskAlternativeId(cursor.getString(cursor
				.getColumnIndex("activityTaskAlternativeId")));
		returnObj.setCompletedItemGroupsList(cursor.getString(cursor
				.getColumnIndex("completedItemGroupsIdsList")));
		returnObj.setWaitingForMandatorySync(cursor.getInt(cursor.getColumnIndex("waitingForMandatorySync")) == 1);
		returnObj.setLocationDescription(cursor.getString(cursor.getColumnIndex("locationDescription")));
		returnObj.setBackgroundExecution(cursor.getInt(cursor.getColumnIndex("backgroundExecution")) == 1);
		returnObj.setBlockActivityTaskExecutionEdit(cursor.getInt(cursor
				.getColumnIndex("blockActivityTaskExecutionEdit")) == 1);
		returnObj.setRequestHistoricalApproval(cursor.getInt(cursor.getColumnIndex("requestHistoricalApproval")) == 1);
		returnObj.setHasAudioByActivityTask(cursor.getInt(cursor.getColumnIndex("hasAudioByActivityTask")) == 1);
		returnObj.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) == 1);
		returnObj.setDownloadedActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("downloadedActivityHistoricalId"))); 
		returnObj.setMediaHistoricalCount(cursor.getInt(cursor.getColumnIndex("mediaHistoricalCount")));

		return returnObj;

	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ActivityHistorical model) {
		// Only the id identifies a row when the base class matches a model against stored records.
		Criteria returnCriteria = new Criteria(
				"id", model.getId());
		return returnCriteria;
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}
}
