/*
 * Reads and writes activity types, mapping each column to one field of ActivityType. Flags are
 * written as booleans and read back through an == 1 test, and three view settings go through their
 * enum's parseByIdentifier and getIdentifier. The query methods narrow rows by task, by routing,
 * by structural function or by the traveled-distance flag. Every one of them except the task query
 * goes through the base retrieve or getRecordsCount with a Criteria.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * Maps ActivityType rows of the ACTIVITYTYPE table. Types are listed by exhibitionOrder, then
 * description. The enum settings are stored by their identifiers.
 */
public class ActivityTypeDAO extends DAO<ActivityType> {

	public ActivityTypeDAO(Context context) {
		super("ACTIVITYTYPE", context);
	}

	/**
	 * The types of the activities linked to the task, each once.
	 */
	public DataResult<ActivityType> retrieveAllActivityTypeFromTask(String taskIdentifier) {
		// Joins ACTIVITYTYPE to ACTIVITYTASK by activityTypeId, then to the task link table by
		// activityTaskId, and keeps only links of the given task. distinct is needed because a
		// task with three activities of one type would otherwise return that type three times. The
		// order by matches getOrderByCollumnNames, so this list sorts like the others.
		String sql = "select distinct ACTIVITYTYPE.* from ACTIVITYTYPE " +
				"inner join ACTIVITYTASK on ACTIVITYTASK.activityTypeId = ACTIVITYTYPE.id " +
				"inner join TASKACTIVITYTASKRELATIONSHIP on TASKACTIVITYTASKRELATIONSHIP.activityTaskId = ACTIVITYTASK.id " +
				"where TASKACTIVITYTASKRELATIONSHIP.taskId = ? " +
				"order by ACTIVITYTYPE.exhibitionOrder, ACTIVITYTYPE.description";
		// The task identifier is bound to the single ? placeholder rather than pasted into the SQL
		// text.
		return doQueryBySQL(sql, new Object[] { taskIdentifier }, 0, false);
	}

	/**
	 * The types whose tasks can be routed (scripted).
	 */
	public DataResult<ActivityType> retrieveAllActivityTypesHasRouting() {
		return retrieve(new Criteria("tasksCanBeScripted", true));
	}

	/**
	 * Every type but those run from the side menu.
	 */
	public DataResult<ActivityType> retrieveAllWithoutMenuLateralStructuralFunction() {
		// SQL's <> is never true when the column is NULL, so without the null branch the types
		// that have no structural function would be dropped as well.
		return retrieve(new Criteria("structuralFunction", null)
				.or("structuralFunction", "<>", ActivityType.STRUCTURAL_FUNCTION_MENU_LATERAL));
	}

	public boolean thereAreActivitiesTypesWithTraveledDistance() {
		// Counts rows instead of loading them; one type with the flag is enough to make this true.
		return getRecordsCount(new Criteria("calculateTraveledDistance", true)) > 0;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ActivityType object) {
		return new Criteria("id", object.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Types sort by exhibitionOrder, and description breaks ties between types with the same
		// value.
		return new String[] { "exhibitionOrder", "description" };
	}

	@Override
	protected ActivityType readFromCursor(Cursor cursor) {
		ActivityType activityType = new ActivityType();

		// Each column is looked up by name, so the mapping does not depend on the column order
		// that SELECT * returns.
		activityType.setId(cursor.getLong(cursor.getColumnIndex("id")));
		activityType.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		activityType.setExhibitionOrder(cursor.getInt(cursor.getColumnIndex("exhibitionOrder")));
		activityType.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		activityType.setStructuralFunction(cursor.getString(cursor.getColumnIndex("structuralFunction")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		activityType.setShowTaskList(cursor.getInt(cursor.getColumnIndex("showTaskList")) == 1);
		activityType.setTaskExhibitionField1(cursor.getString(cursor.getColumnIndex("taskExhibitionField1")));
		activityType.setTaskExhibitionField2(cursor.getString(cursor.getColumnIndex("taskExhibitionField2")));
		activityType.setTaskExhibitionField3(cursor.getString(cursor.getColumnIndex("taskExhibitionField3")));
		activityType.setTaskExhibitionField4(cursor.getString(cursor.getColumnIndex("taskExhibitionField4")));
		activityType.setShowHeaderDataLocationAndTask(cursor.getInt(cursor.getColumnIndex("showHeaderDataLocationAndTask")) == 1);
		// These three settings are stored as the integer identifier of their enum and rebuilt by
		// parseByIdentifier; what an unknown identifier gives back depends on each enum.
		activityType.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("viewTypeTaskOnListOrGrid"))));
		// Unlike the settings around it, this one stays a plain int with no enum conversion.
		activityType.setViewTasksByListGridOrDefinedByUser(cursor.getInt(cursor.getColumnIndex("viewTasksByListGridOrDefinedByUser")));
		// The model field taskViewType lives in the column viewTaskType; because the names differ,
		// the read and write sides must be changed together.
		activityType.setTaskViewType(TaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("viewTaskType"))));
		activityType.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("activityTaskViewType"))));
		activityType.setTasksCanBeScripted(cursor.getInt(cursor.getColumnIndex("tasksCanBeScripted")) == 1);
		activityType.setShowCountTasksByActivityType(cursor.getInt(cursor.getColumnIndex("showCountTasksByActivityType")) == 1);
		activityType.setCalculateTraveledDistance(cursor.getInt(cursor.getColumnIndex("calculateTraveledDistance")) == 1);
		activityType.setShowMapOptionInTask(cursor.getInt(cursor.getColumnIndex("showMapOptionInTask")) == 1);
		activityType.setShowAnaliticalQueryOptionInTask(cursor.getInt(cursor.getColumnIndex("showAnaliticalQueryOptionInTask")) == 1);

		return activityType;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ActivityType activityType, ContentValues values) {
		values.put("id", activityType.getId());
		values.put("description", activityType.getDescription());
		values.put("exhibitionOrder", activityType.getExhibitionOrder());
		values.put("urlIconDownload", activityType.getUrlIconDownload());
		values.put("structuralFunction", activityType.getStructuralFunction());
		// ContentValues keeps Java booleans, which SQLite stores as 1 or 0, and that is what the
		// == 1 tests in readFromCursor expect.
		values.put("showTaskList", activityType.isShowTaskList());
		values.put("taskExhibitionField1", activityType.getTaskExhibitionField1());
		values.put("taskExhibitionField2", activityType.getTaskExhibitionField2());
		values.put("taskExhibitionField3", activityType.getTaskExhibitionField3());
		values.put("taskExhibitionField4", activityType.getTaskExhibitionField4());
		values.put("showHeaderDataLocationAndTask", activityType.isShowHeaderDataLocationAndTask());
		// The enum settings must be set (not null) before saving.
		values.put("viewTypeTaskOnListOrGrid", activityType.getViewTypeTaskOnListOrGrid().getIdentifier());
		// Written as the same raw int that readFromCursor reads back.
		values.put("viewTasksByListGridOrDefinedByUser", activityType.getViewTasksByListGridOrDefinedByUser());
		// Goes to viewTaskType, the column that readFromCursor reads for taskViewType.
		values.put("viewTaskType", activityType.getTaskViewType().getIdentifier());
		values.put("activityTaskViewType", activityType.getActivityTaskViewType().getIdentifier());
		values.put("tasksCanBeScripted", activityType.isTasksCanBeScripted());
		values.put("showCountTasksByActivityType", activityType.isShowCountTasksByActivityType());
		values.put("calculateTraveledDistance", activityType.isCalculateTraveledDistance());
		values.put("showMapOptionInTask", activityType.isShowMapOptionInTask());
		values.put("showAnaliticalQueryOptionInTask", activityType.isShowAnaliticalQueryOptionInTask());
	}
}
