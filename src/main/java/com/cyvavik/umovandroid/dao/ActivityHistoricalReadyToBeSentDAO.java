/*
 * Stores ActivityHistorical models in the ACTIVITYHISTORICALREADYTOBESENT table. Its column
 * mapping follows ActivityHistoricalDAO, except that the blockActivityTaskExecutionEdit and
 * completed columns are neither written nor read here. Rows keep the id the model carries, so a
 * record can be looked up, checked and later deleted by that same id once sent. Besides the
 * overrides used by the DAO base class, it retrieves by task or activity, rewrites internal task
 * ids to central ones, deletes sent or background rows and counts rows waiting for a mandatory
 * sync.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

/**
 * 
 * Class responsible to manipulate ActivityHistoricalReadyToBeSent
 * 
 */
public class ActivityHistoricalReadyToBeSentDAO extends DAO<ActivityHistorical> {

	public ActivityHistoricalReadyToBeSentDAO(Context context) {
		super("ACTIVITYHISTORICALREADYTOBESENT", context);
	}
	
	@Override
	protected void setContentValuesToCreateOrUpdate(ActivityHistorical model,
			ContentValues values) {
		// Unlike ActivityHistoricalDAO, the id is written even when it is 0, so the row takes the
		// model's id exactly as given.
		values.put("id", model.getId());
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
		values.put("locationDescription",model.getLocationDescription());
		values.put("backgroundExecution", model.isBackgroundExecution());
		values.put("requestHistoricalApproval", model.isRequestHistoricalApproval());
		values.put("hasAudioByActivityTask", model.isHasAudioByActivityTask());
		values.put("downloadedActivityHistoricalId", model.getDownloadedActivityHistoricalId());
		values.put("mediaHistoricalCount", model.getMediaHistoricalCount());
	}


	/** Changes the historicals that had a received central Id, to the new one */
	public void replaceTaskIdWithCentralId(long internalTaskId,long centralTaskId) {
		// Every row of the internal task gets the central id and has its internal-id flag cleared,
		// the same rewrite ActivityHistoricalDAO applies to its own table.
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
	
	/** Delete the historicals whose id is on the list */
	public DataResult<ActivityHistorical> deleteSentHistoricals(List<Long> list) {
		// Removes the rows whose id appears in the given list and returns the DataResult produced
		// by the base delete.
		Criteria criteria = new Criteria("id",
		                                 "IN", list);
		return delete(criteria);
	}
	
	/** Delete the historicals executed in background */
	public DataResult<ActivityHistorical> deleteBackgroundHistoricals() {
		// Removes all rows flagged as background executions, whatever their task.
		Criteria criteria = new Criteria("backgroundExecution",
				 						 true);
		return delete(criteria);
	}
    
	public DataResult<ActivityHistorical> retrieveByTaskId(long taskId) {
		return retrieve(new Criteria("taskId",taskId));
	}
	
	/**
	 * @see DAO#readFromCursor(Cursor)
	 */
	@Override
	protected ActivityHistorical readFromCursor(Cursor cursor) {
		// Flags are true only when stored as 1. blockActivityTaskExecutionEdit and completed are
		// not restored, so those fields stay as a new ActivityHistorical leaves them.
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
		returnObj.setRequestHistoricalApproval(cursor.getInt(cursor.getColumnIndex("requestHistoricalApproval")) == 1);
		returnObj.setHasAudioByActivityTask(cursor.getInt(cursor.getColumnIndex("hasAudioByActivityTask")) == 1);
		returnObj.setDownloadedActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("downloadedActivityHistoricalId"))); 
		returnObj.setMediaHistoricalCount(cursor.getInt(cursor.getColumnIndex("mediaHistoricalCount")));

		return returnObj;

	}
	
	public boolean thereIsActivityHistoricalReadyToBeSent(long historicalId) {
		Criteria criteria = new Criteria("id", historicalId);
		// Requires exactly one matching row, so both no row and duplicate rows give false.
		return getRecordsCount(criteria) == 1;
	}

	public boolean thereAreHistoricalsReadyToBeSentByTaskId(long taskId) {
		Criteria criteria = new Criteria("taskId",taskId);
		// True as soon as the task has at least one row waiting in this table.
		return getRecordsCount(criteria) > 0;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ActivityHistorical model) {
		// Rows are matched to models by id alone.
		Criteria returnCriteria = new Criteria(
				"id", model
						.getId());
		return returnCriteria;
	}
	
	public int getHistoricalsWaitingForMandatorySyncCount(){
		// Counts rows flagged waitingForMandatorySync across all tasks, not just one.
		Criteria criteria = new Criteria("waitingForMandatorySync", true);
		return getRecordsCount(criteria);
	 }

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}
}
