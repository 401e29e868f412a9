/*
 * Maps rows of the table linking tasks to activity tasks onto TaskActivityTaskRelationship objects
 * and back, and adds task-scoped lookups, counts and flag updates on top of the inherited DAO
 * operations. The three overrides tell the base class how to order results, how to find a row
 * again (by id) and how to copy fields between a Cursor row and ContentValues. Most methods build
 * a Criteria and pass it to retrieve, update or delete; the rest join raw SQL strings and pass
 * them to doQueryBySQL or getRecordsCountBySQL. The four flags are written from booleans and read
 * back as true only when the stored integer is 1.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;

import java.util.Set;

public class TaskActivityTaskRelationshipDAO extends DAO<TaskActivityTaskRelationship>  {

	/**
	 * The raw SQL below spells the table as TaskActivityTaskRelationship; SQLite matches table
	 * names without regard to case, so both name the same table.
	 */
	protected static final String TABLE_NAME = "TASKACTIVITYTASKRELATIONSHIP";

	protected static final String ID = "id";
	protected static final String TASK_ID = "taskId";
	protected static final String ACTIVITY_TASK_ID = "activityTaskId";
	protected static final String EXECUTED = "executed";
	protected static final String FINALIZED = "finalized";
	protected static final String MANDATORY_ACTIVITY_TASK_ON_TASK_RELATIONSHIP = "mandatoryActivityTaskOnTaskRelationship";
	protected static final String ACTIVITY_TASK_KEEP_ON_MOBILE = "activityTaskKeepOnMobile";

	public TaskActivityTaskRelationshipDAO(Context context) {
		super(TABLE_NAME, context);
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Sort key handed to the base class: task first, then activity task within each task.
		return new String[] { TASK_ID, ACTIVITY_TASK_ID };
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskActivityTaskRelationship obj) {
		// A stored row is identified by its id alone, so two objects with the same id address the
		// same row whatever their task or activity.
		return new Criteria(ID, obj.getId());
	}

	@Override
	protected TaskActivityTaskRelationship readFromCursor(Cursor cursor) {

		TaskActivityTaskRelationship d = new TaskActivityTaskRelationship();
		d.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		d.setTaskId(cursor.getLong(cursor.getColumnIndex(TASK_ID)));
		d.setActivityTaskId(cursor.getLong(cursor.getColumnIndex(ACTIVITY_TASK_ID)));
		// Only a stored 1 reads as true; 0 or any other integer reads as false, and the same rule
		// holds for the three flags below.
		d.setExecuted(cursor.getInt(cursor.getColumnIndex(EXECUTED)) == 1);
		d.setFinalized(cursor.getInt(cursor.getColumnIndex(FINALIZED)) == 1);
		d.setMandatoryActivityTaskOnTaskRelationship(cursor.getInt(cursor.getColumnIndex(MANDATORY_ACTIVITY_TASK_ON_TASK_RELATIONSHIP)) == 1);
		d.setActivityTaskKeepOnMobile(cursor.getInt(cursor.getColumnIndex(ACTIVITY_TASK_KEEP_ON_MOBILE)) == 1);

		return d;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskActivityTaskRelationship obj, ContentValues values) {

		// The id is written even when it is 0, so callers must set the id they want stored.
		values.put(ID, obj.getId());
		values.put(TASK_ID, obj.getTaskId());
		values.put(ACTIVITY_TASK_ID, obj.getActivityTaskId());
		// Booleans go in as Boolean values, which Android's SQLite layer binds as 1 or 0, the form
		// readFromCursor decodes.
		values.put(EXECUTED, obj.isExecuted());
		values.put(FINALIZED, obj.isFinalized());
		values.put(MANDATORY_ACTIVITY_TASK_ON_TASK_RELATIONSHIP, obj.isMandatoryActivityTaskOnTaskRelationship());
		values.put(ACTIVITY_TASK_KEEP_ON_MOBILE, obj.isActivityTaskKeepOnMobile());
	}

	public DataResult<TaskActivityTaskRelationship> retrieveByTaskId(long taskId) {
		Criteria c = new Criteria(TASK_ID, taskId);
		return retrieve(c);
	}

	public DataResult<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTask(long taskId){
		// Executed relationships whose activity is not kept on the mobile, from any task except
		// the given one; for taskId 7 the clause ends with taskId not in(7).
		String sql = "select * from TaskActivityTaskRelationship" + 
				" where " + EXECUTED + " = 1 and " + ACTIVITY_TASK_KEEP_ON_MOBILE + " = 0" + " and " + TASK_ID + " not in(" + taskId + ")";

		return doQueryBySQL(sql);

	}
	
	public DataResult<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTaskByActivityType(long taskId, long activityType){
		// Same filter as retrieveSomeExecutedActivityOnAnotherTask, narrowed to one activity type;
		// for taskId 7 and activityType 3 the query ends with TAR.taskId <> 7 and
		// TAR.activityTaskId IN (select AT.id from ActivityTask AT where AT.activityTypeId = 3).
		String sql = "select * from TaskActivityTaskRelationship TAR" +
				" where TAR." + EXECUTED + " = 1 and " + ACTIVITY_TASK_KEEP_ON_MOBILE + " = 0" + " and TAR." + TASK_ID + " <> " + taskId + 
				addJoinWithActivityTaskVerifyExecutionSimultaneousByActivityType(activityType);
				
		return doQueryBySQL(sql);
	}
	
	/**
	 * Returns only a fragment starting with and, so it must follow an existing where clause whose
	 * relationship table is aliased TAR.
	 */
	public String addJoinWithActivityTaskVerifyExecutionSimultaneousByActivityType(long activityType){
		
		String sql = " and TAR.activityTaskId IN (" +
					 "select AT.id from ActivityTask AT where AT.activityTypeId = " + activityType + ")";
		
		return sql;
		
	}

	public DataResult<TaskActivityTaskRelationship>  retrieveByTaskIdAndActivityId(long taskId, long activityId) {

		Criteria c = new Criteria(TASK_ID, taskId).and(ACTIVITY_TASK_ID, activityId);

		return retrieve(c);
	}

	public DataResult<TaskActivityTaskRelationship>  retrieveExecutedByTaskId(long taskId) {

		Criteria c = new Criteria(TASK_ID, taskId).and(EXECUTED, true);

		return retrieve(c);
	}
	
	public DataResult<TaskActivityTaskRelationship>  retrieveNonFinalizedByTaskId(long taskId) {

		// Uses <> 1, so any non-null finalized value other than 1 counts as not finalized, in line
		// with how readFromCursor decodes the flag.
		Criteria c = new Criteria(TASK_ID, taskId).and(FINALIZED, "<>", 1);

		return retrieve(c);
	}

	/**
	 * Moves every relationship of oldTaskId to newTaskId; only the task column changes and the
	 * flags keep their stored values.
	 */
	public void changeTaskId(long oldTaskId, long newTaskId) {
		ContentValues values = new ContentValues();
		values.put(TASK_ID, newTaskId);

		Criteria c = new Criteria(TASK_ID, oldTaskId);

		update(values, c);
	}

	/**
	 * Like changeTaskId, but also overwrites executed and finalized on every moved row, so flags
	 * that differed per activity become the same.
	 */
	public void updateTaskIdAndFlagsByTaskId(long oldTaskId, long newTaskId, boolean executed, boolean finalized) {

		ContentValues v = new ContentValues();
		v.put(TASK_ID, newTaskId);
		v.put(EXECUTED, executed);
		v.put(FINALIZED, finalized);

		Criteria c = new Criteria(TASK_ID, oldTaskId);

		update(v, c);
	}

	public DataResult<TaskActivityTaskRelationship>  delete(Set<Long> idsTaskActivityTaskRelationshipToDelete) {

		Criteria c = new Criteria(ID, "in", idsTaskActivityTaskRelationshipToDelete);
		return delete(c);
	}
	public int getNotFinalizedActivitiesCountOnTask(long taskId){

		// Counts only rows whose finalized value is exactly 0.
		String sql = "select count(*) from TaskActivityTaskRelationship where " + TASK_ID + " = " + taskId + " and " + FINALIZED + " = 0";

		return getRecordsCountBySQL(sql);

	}

	public boolean isThereSomeNotFinalizedActivityOnTask(long taskId){

		return getNotFinalizedActivitiesCountOnTask(taskId) > 0;

	}

	public int getExecutedActivitiesCountOnTask(long taskId){

		String sql = "select count(*) from TaskActivityTaskRelationship where " + TASK_ID + " = " + taskId + " and " + EXECUTED + " = 1";

		return getRecordsCountBySQL(sql);

	}
	
	public boolean isThereSomeExecutedActivity(long taskId) {
		
		// Ignores the keep-on-mobile flag, unlike taskHasSomeExecution, which also requires it to
		// be 0.
		String sql = "select count(*) from TaskActivityTaskRelationship where " + EXECUTED + " = 1 and " + TASK_ID + " = " + taskId;
		
		return getRecordsCountBySQL(sql) > 0;
		
	}
	
	public boolean taskHasSomeExecution(long taskId) {
		
		// A task whose only executed activities are kept on the mobile reports false here.
		String sql = "select count(*) from TaskActivityTaskRelationship where " + EXECUTED + " = 1 and " + ACTIVITY_TASK_KEEP_ON_MOBILE + " = 0" + " and " + TASK_ID + " = " + taskId;
		
		return getRecordsCountBySQL(sql) > 0;
		
	}
	
	/**
	 * Sets executed and the keep-on-mobile flag on the row for this task and activity; finalized
	 * keeps its stored value.
	 */
	public DataResult<TaskActivityTaskRelationship> updateToExecuted(long taskId, long activityId, boolean activityTaskKeepOnMobile) {

		ContentValues values = new ContentValues();
		values.put(EXECUTED, true);
		values.put(ACTIVITY_TASK_KEEP_ON_MOBILE, activityTaskKeepOnMobile);

		Criteria c = new Criteria(TASK_ID, taskId).and(new Criteria(ACTIVITY_TASK_ID, activityId));
		
		return update(values, c);
	}
	
	/**
	 * Same as updateToExecuted, but also marks the row finalized in the same update.
	 */
	public DataResult<TaskActivityTaskRelationship> updateToExecutedAndFinalized(long taskId, long activityId, boolean activityTaskKeepOnMobile) {

		ContentValues values = new ContentValues();
		values.put(EXECUTED, true);
		values.put(FINALIZED, true);
		values.put(ACTIVITY_TASK_KEEP_ON_MOBILE, activityTaskKeepOnMobile);

		Criteria c = new Criteria(TASK_ID, taskId).and(new Criteria(ACTIVITY_TASK_ID, activityId));
		
		return update(values, c);
	}
	
	public boolean isThereSomeRelationship(long activityTaskId, long taskId, boolean finalized) {
		// The flag becomes 1 or 0 to compare with the stored integer; true asks for a finalized
		// link, false for one not yet finalized.
		int integerFinalized = finalized? 1:0;
		String sql = "select count(*) from TaskActivityTaskRelationship where " +
				 TASK_ID + " = " + taskId + 
				 " and " + ACTIVITY_TASK_ID + " = " + activityTaskId + 
				 " and " + FINALIZED + " = " + integerFinalized +
				 " limit 1";
		
		return getRecordsCountBySQL(sql) > 0;
		
	}
}
