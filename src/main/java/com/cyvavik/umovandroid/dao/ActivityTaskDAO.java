/*
 * Maps ActivityTask objects to and from rows of the ACTIVITYTASK table, and answers the app's
 * questions about which activity tasks exist, are active, are mandatory or have run on a task. The
 * generic DAO base drives storage through three hooks: readFromCursor,
 * setContentValuesToCreateOrUpdate and the id/ordering hooks. readFromCursor and
 * setContentValuesToCreateOrUpdate must stay in step column by column, since whatever one writes
 * the other reads back. The query helpers below either build Criteria for the base retrieve,
 * update, delete and count methods, or write raw SQL joining TASKACTIVITYTASKRELATIONSHIP when a
 * per-task view is needed.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialises the base DAO for activity tasks; every query it builds runs against ACTIVITYTASK,
 * which SQLite treats the same whether written in upper case or as ActivityTask.
 */
public class ActivityTaskDAO extends DAO<ActivityTask>{

	public ActivityTaskDAO(Context context) {
		// The table name given here is the one the base class uses for its criteria-driven
		// retrieve, update, delete and count calls.
		super("ACTIVITYTASK", context);
	}


	/**
	 * Identifies a stored activity task by its id alone, so two objects with the same id count as
	 * the same row whatever their other fields hold.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(ActivityTask activityTask) {
		return new Criteria("id", activityTask.getId());
	}

	/**
	 * Sorts first by exhibitionOrder and breaks ties by description, so orders 2/"B", 1/"Z", 2/"A"
	 * come out as 1/"Z", 2/"A", 2/"B"; retrieveActivitiesFromTask repeats this ordering in its own
	 * SQL.
	 */
	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "exhibitionOrder", "description" };
	}

	/**
	 * Builds an ActivityTask from the current cursor row by column name, so it works for any query
	 * that selects these columns, including the joined queries below that select ACTIVITYTASK.*.
	 */
	@Override
	protected ActivityTask readFromCursor(Cursor c) {
		ActivityTask activityTask = new ActivityTask();
		activityTask.setId(c.getLong(c.getColumnIndex("id")));
		activityTask.setDescription(c.getString(c.getColumnIndex("description")));
		activityTask.setExhibitionOrder(c.getInt(c.getColumnIndex("exhibitionOrder")));
		activityTask.setConfirmClosure(c.getInt(c.getColumnIndex("confirmClosure")));

		// A mandatoryResult column exists only when the query computed it, as
		// retrieveActivitiesFromTask does; then the per-task value overrides the task's own stored
		// mandatory flag.
		if (isColumnOnCursor(c, "mandatoryResult")) {
			activityTask.setMandatory(c.getInt(c.getColumnIndex("mandatoryResult")) == 1);
		} else {
			activityTask.setMandatory(c.getInt(c.getColumnIndex("mandatory")) == 1);
		}

		// Boolean flags are stored as integers and read as true only when equal to 1, so 0 or any
		// other number reads back as false.
		activityTask.setExclusive(c.getInt(c.getColumnIndex("exclusive")) == 1);
		activityTask.setExecutionType(c.getInt(c.getColumnIndex("executionType")));
		activityTask.setCommunicationType(c.getInt(c.getColumnIndex("communicationType")));
		activityTask.setLoopExecution(c.getInt(c.getColumnIndex("loopExecution")) == 1);
		activityTask.setPhotosMinCount(c.getInt(c.getColumnIndex("photosMinCount")));
		activityTask.setPhotosMaxCount(c.getInt(c.getColumnIndex("photosMaxCount")));
		activityTask.setPhotoTips(c.getString(c.getColumnIndex("photoTips")));
		activityTask.setTakePhotos(c.getInt(c.getColumnIndex("takePhotos")) == 1);
		activityTask.setActivated(c.getInt(c.getColumnIndex("activated")) == 1);
		activityTask.setInactivationTime(c.getLong(c.getColumnIndex("inactivationTime")));
		activityTask.setPreviousActivityId(c.getLong(c.getColumnIndex("previousActivityId")));
		activityTask.setAlternativeId(c.getString(c.getColumnIndex("alternativeId")));
		activityTask.setAccelerated(c.getInt(c.getColumnIndex("accelerated")) == 1);
		activityTask.setShowGpsNotCapturedConfirmationMessage(c.getInt(c.getColumnIndex("showGpsNotCapturedConfirmationMessage")) == 1);
		activityTask.setGpsMandatory(c.getInt(c.getColumnIndex("gpsMandatory")) == 1);
		activityTask.setCaptureGps(c.getInt(c.getColumnIndex("captureGps")) == 1);
		activityTask.setActivityTypeId(c.getLong(c.getColumnIndex("activityTypeId")));
		// The share-data setting lives in the showShareDataOfDataCheckingButton column;
		// setContentValuesToCreateOrUpdate writes the same column, so renaming one side alone
		// breaks the round trip.
		activityTask.setShareDataType(c.getInt(c.getColumnIndex("showShareDataOfDataCheckingButton")));
		activityTask.setCanSuspendExecution(c.getInt(c.getColumnIndex("canSuspendExecution")) == 1);
		activityTask.setUrlIconDownload(c.getString(c.getColumnIndex("urlIconDownload")));
		activityTask.setShowCodeForCancellation(c.getInt(c.getColumnIndex("showCodeForCancellation")) == 1);
		// The stored integer is turned back into an enum through parseByIdentifier, matching the
		// getIdentifier value written on save.
		activityTask.setAncestorActivityValidationType(AncestorActivitiesValidationMode.parseByIdentifier(c.getInt(c.getColumnIndex("ancestorActivityValidationType"))));
		activityTask.setActivityTaskTemplate(c.getInt(c.getColumnIndex("activityTaskTemplate")) == 1);
		activityTask.setActivityTaskTemplateType(c.getString(c.getColumnIndex("activityTaskTemplateType")));
		activityTask.setRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit(c.getInt(c.getColumnIndex("recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit")) == 1);
		activityTask.setObstructiveAncestorActivityValidationType(AncestorActivitiesValidationMode.parseByIdentifier(c.getInt(c.getColumnIndex("obstructiveActivityValidationType"))));
		activityTask.setRetroalimentation(c.getString(c.getColumnIndex("retroalimentation")));
		activityTask.setShowCancelMessageOnExit(c.getInt(c.getColumnIndex("showCancelMessageOnExit")) == 1);
		activityTask.setShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection(c.getInt(c.getColumnIndex("showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection")) == 1);
		activityTask.setMessageOfFinalizeTask(c.getString(c.getColumnIndex("messageOfFinalizeTask")));
		activityTask.setConsiderWorkingJourney(c.getInt(c.getColumnIndex("considerWorkingJourney")) == 1);
		activityTask.setNegativeExecution(c.getInt(c.getColumnIndex("negativeExecution")) == 1);
		activityTask.setWorkingJourneyControl(c.getInt(c.getColumnIndex("workingJourneyControl")));
		activityTask.setSideMenu(c.getInt(c.getColumnIndex("sideMenu")) == 1);
		// sideMenuOptionExecution is kept as an int in the sideMenuMandatoryAsFirstExecution
		// column, the same column setContentValuesToCreateOrUpdate writes it to.
		activityTask.setSideMenuOptionExecution(c.getInt(c.getColumnIndex("sideMenuMandatoryAsFirstExecution")));
		activityTask.setSideMenuMandatoryFirstExecutionMessage(c.getString(c.getColumnIndex("sideMenuMandatoryFirstExecutionMessage")));
		activityTask.setShowExecutionsOnDashboard(c.getInt(c.getColumnIndex("showExecutionsOnDashboard")) == 1);

		return activityTask;
	}

	/**
	 * Fills the values for insert or update using the same column names readFromCursor reads. The
	 * two validation-type getters are dereferenced, so both must be non-null before saving, or a
	 * NullPointerException is thrown.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(ActivityTask activityTask, ContentValues contentValues) {
		contentValues.put("id", activityTask.getId());
		contentValues.put("description", activityTask.getDescription());
		contentValues.put("exhibitionOrder", activityTask.getExhibitionOrder());
		contentValues.put("confirmClosure", activityTask.getConfirmClosure());
		// Writes the task's own mandatory flag; the per-task override read through mandatoryResult
		// is never stored here.
		contentValues.put("mandatory", activityTask.isMandatory() ? 1 : 0);
		contentValues.put("exclusive", activityTask.isExclusive() ? 1 : 0);
		contentValues.put("executionType", activityTask.getExecutionType());
		contentValues.put("communicationType", activityTask.getCommunicationType());
		contentValues.put("loopExecution", activityTask.isLoopExecution() ? 1 : 0);
		contentValues.put("photosMinCount", activityTask.getPhotosMinCount());
		contentValues.put("photosMaxCount", activityTask.getPhotosMaxCount());
		contentValues.put("photoTips", activityTask.getPhotoTips());
		contentValues.put("takePhotos", activityTask.isTakePhotos() ? 1 : 0);
		contentValues.put("activated", activityTask.isActivated() ? 1 : 0);
		contentValues.put("inactivationTime", activityTask.getInactivationTime());
		contentValues.put("previousActivityId", activityTask.getPreviousActivityId());
		contentValues.put("alternativeId", activityTask.getAlternativeId());
		contentValues.put("accelerated", activityTask.isAccelerated());
		contentValues.put("showGpsNotCapturedConfirmationMessage", activityTask.getShowGpsNotCapturedConfirmationMessage() ? 1 : 0);
		contentValues.put("gpsMandatory", activityTask.isGpsMandatory() ? 1 : 0);
		contentValues.put("captureGps", activityTask.isCaptureGps() ? 1 : 0);
		contentValues.put("activityTypeId", activityTask.getActivityTypeId());
		contentValues.put("showShareDataOfDataCheckingButton", activityTask.getShareDataType());
		contentValues.put("canSuspendExecution", activityTask.canSuspendExecution());
		contentValues.put("urlIconDownload", activityTask.getUrlIconDownload());
		contentValues.put("showCodeForCancellation", activityTask.isShowCodeForCancellation());
		// Enums are saved as their integer identifier so parseByIdentifier in readFromCursor can
		// rebuild them.
		contentValues.put("ancestorActivityValidationType", activityTask.getAncestorActivityValidationType().getIdentifier());
		contentValues.put("activityTaskTemplate", activityTask.isActivityTaskTemplate() ? 1 : 0);
		contentValues.put("activityTaskTemplateType", activityTask.getActivityTaskTemplateType());
		contentValues.put("recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit", activityTask.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit() ? 1 : 0);
		contentValues.put("obstructiveActivityValidationType", activityTask.getObstructiveAncestorActivityValidationType().getIdentifier());
		contentValues.put("retroalimentation", activityTask.getRetroalimentation());
		contentValues.put("showCancelMessageOnExit", activityTask.isShowCancelMessageOnExit());
		contentValues.put("showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection", activityTask.isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection());
		contentValues.put("messageOfFinalizeTask", activityTask.getMessageOfFinalizeTask());
		contentValues.put("considerWorkingJourney", activityTask.isConsiderWorkingJourney());
		contentValues.put("negativeExecution", activityTask.isNegativeExecution());
		contentValues.put("workingJourneyControl", activityTask.getWorkingJourneyControl());
		contentValues.put("sideMenu", activityTask.isSideMenu());
		contentValues.put("sideMenuMandatoryAsFirstExecution", activityTask.getSideMenuOptionExecution());
		contentValues.put("sideMenuMandatoryFirstExecutionMessage", activityTask.getSideMenuMandatoryFirstExecutionMessage());
		contentValues.put("showExecutionsOnDashboard", activityTask.isShowExecutionsOnDashboard());
	}

	/**
	 * True when at least one stored activity task has takePhotos set, whether activated or not.
	 */
	public boolean hasActivitiesTaskWithPhotoCapture() {
		return getRecordsCount(new Criteria("takePhotos", true)) > 0;
	}

	public boolean hasActivitiesTaskWithAudioCapture() {
		return getRecordsCount(new Criteria("recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit", true)) > 0;
	}

	/**
	 * Counts tasks whose template type is any one of the four automatic-execution types, so one
	 * matching row of any of these types is enough to return true.
	 */
	public boolean hasActivityTaskWithAutomaticExecution() {

		Criteria criteria = new Criteria("activityTaskTemplateType", ActivityTaskStructuralFunctionType.EXECUTION_TIME_EXCEEDED.getType())
				.or("activityTaskTemplateType", ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER.getType())
				.or("activityTaskTemplateType", ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE.getType())
				.or("activityTaskTemplateType", ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT.getType());

		return getRecordsCount(criteria) > 0;
	}

	/**
	 * Rewrites every row whose confirmClosure is 2 or 3 to 1 and leaves all other values as they
	 * are; with no condition on id, it applies to the whole table.
	 */
	public void changeActivityTaskConfirmClosureForLaRepublicaUIVersion() {
		String sql = "update ActivityTask set confirmClosure = 1 where confirmClosure = 2 or confirmClosure = 3";
		doQueryBySQL(sql);
	}

	/**
	 * Returns inactive tasks whose inactivationTime has been reached by the given server time; for
	 * example, a task inactivated at 1000 is returned for a server time of 1500 but not for 900.
	 */
	public DataResult<ActivityTask> retrieveExpiredActivities(long serverTimeMillis) {
		return retrieve(new Criteria("activated", false).and("inactivationTime", "<=", serverTimeMillis));
	}

	/**
	 * ORs one id condition per list entry, so ids 4 and 7 give the condition id = 4 or id = 7.
	 */
	public DataResult<ActivityTask> deleteByIds(List<Long> ids) {
		Criteria criteria = new Criteria();

		for (Long activityId : ids) {
			criteria.or("id", activityId);
		}

		return delete(criteria);
	}

	/**
	 * Sets the listed tasks active and resets inactivationTime to 0; once activated they no longer
	 * match retrieveExpiredActivities.
	 */
	public DataResult<ActivityTask> activateActivitiesByIds(List<Long> ids) {
		Criteria criteria = new Criteria();

		for (Long activityId : ids) {
			criteria.or("id", activityId);
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("activated", true);
		contentValues.put("inactivationTime", 0);

		return update(contentValues, criteria);
	}

	public DataResult<ActivityTask> retrieveActivated() {
		return retrieve(new Criteria("activated", true));
	}
	/**
	 * Returns activated tasks except the listed ids; an empty list adds no extra clause, so every
	 * activated task comes back.
	 */
	public DataResult<ActivityTask> retrieveActivatesAndNotIn(List<Long> ids) {
		Criteria criteria = new Criteria("activated", true);

		if (ids.size() > 0) {
			StringBuilder inNotInStringBuilder = new StringBuilder();

			inNotInStringBuilder.append("id not in (");

			// Joins the ids with commas and no trailing comma; ids 4, 7, 9 give "id not in
			// (4,7,9)", which is added as a raw SQL condition.
			for (int x = 0 ; x < ids.size(); x++) {
				inNotInStringBuilder.append(ids.get(x));

				if(x < ids.size() - 1) {
					inNotInStringBuilder.append(',');
				}

			}

			inNotInStringBuilder.append(")");

			criteria.and(inNotInStringBuilder.toString());
		}

		return retrieve(criteria);
	}

	/**
	 * Looks up, through the task relationship table, an active or inactive template task on this
	 * task whose template type is SEND_WHATSAPP or SEND_WHATSAPP_BUSINESS, and returns the first
	 * such row.
	 */
	public ActivityTask retrieveWhatsAppTemplateActivityTask(long taskId) {
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("select ACTIVITYTASK.* from ACTIVITYTASK, TASKACTIVITYTASKRELATIONSHIP where ACTIVITYTASK.id == TASKACTIVITYTASKRELATIONSHIP.activityTaskId and TASKACTIVITYTASKRELATIONSHIP.taskId = ");
		sqlBuilder.append(taskId);
		sqlBuilder.append(" and ACTIVITYTASK.activityTaskTemplate = 1 and ACTIVITYTASK.activityTaskTemplateType in ('");
		sqlBuilder.append(ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType());
		sqlBuilder.append("', '");
		sqlBuilder.append(ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType());
		sqlBuilder.append("')");

		// With more than one matching row, only the first row the query returns is used, and this
		// query sets no ordering.
		return doQueryBySQL(sqlBuilder.toString()).getFirstElementFromQueryResult();
	}

	/**
	 * Checks whether a template task of the given type is linked to this task by a relationship
	 * row marked executed = 1, judged through isOkAndNotEmpty on the joined query's result.
	 */
	public boolean activityTaskTemplateWasExecutedOnTask(ActivityTaskStructuralFunctionType activityTaskStructuralFunctionType, long taskId) {
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("select ActivityTask.* from ActivityTask inner join TaskActivityTaskRelationship on TaskActivityTaskRelationship.activityTaskId = ActivityTask.id where TaskActivityTaskRelationship.executed = 1 and ");
		sqlBuilder.append("ActivityTask.activityTaskTemplateType = '");
		sqlBuilder.append(activityTaskStructuralFunctionType.getType());
		sqlBuilder.append("' and TaskActivityTaskRelationship.taskId = ");
		sqlBuilder.append(taskId);

		return doQueryBySQL(sqlBuilder.toString()).isOkAndNotEmpty();
	}

	/**
	 * Template tasks are matched against the whole array of types through an IN condition, and
	 * only activated ones are returned.
	 */
	public DataResult<ActivityTask> retrieveActivityByTemplateTypes(ActivityTaskStructuralFunctionType[] activityTaskTypes) {
		return retrieve(new Criteria("activityTaskTemplate", true).and("activityTaskTemplateType", "in", activityTaskTypes).and("activated", true));
	}

	/**
	 * Uses the task's own mandatory column, not the per-task override that
	 * retrieveActivitiesFromTask computes, so a task mandatory only through its relationship row
	 * does not count here.
	 */
	public boolean thereIsMandatoryActivityForIds(List<Long> ids) {
		return getRecordsCount(new Criteria("mandatory", true).and("id", "IN", ids)) > 0;
	}

	/**
	 * Lists the active tasks still open on one task. The CASE yields 1 when the task's own
	 * mandatory flag is 1 and otherwise takes the relationship's flag, so own 0 with relationship
	 * 1 gives mandatoryResult 1; readFromCursor then uses that value.
	 */
	public DataResult<ActivityTask> retrieveActivitiesFromTask(long taskId) {
		String sql = "select case AT.mandatory when 1 then AT.mandatory else TATR.mandatoryActivityTaskOnTaskRelationship end as mandatoryResult, AT.* " +
				"from ACTIVITYTASK AT " +
				"inner join TASKACTIVITYTASKRELATIONSHIP TATR on AT.id = TATR.activityTaskId " +
				"where TATR.taskId = " + taskId + " " +
				"and TATR.finalized = 0 " +
				"and AT.activated = 1 " +
				"order by AT.exhibitionOrder, AT.description";

		return doQueryBySQL(sql);
	}

	/**
	 * Unlike retrieveWhatsAppTemplateActivityTask, this check is not tied to a task; any activated
	 * template task of either messaging type makes it true.
	 */
	public boolean thereIsWhatsAppTemplateActivityTask() {
		List<String> values = new ArrayList<>();
		values.add(ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType());
		values.add(ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType());

		return getRecordsCount(new Criteria("activityTaskTemplate", true).and("activityTaskTemplateType", "IN", values).and("activated", true)) > 0;
	}

	/**
	 * The ancestors of the activity of the given type (ANCESTORACTIVITYTASK.type), as sent by the
	 * server.
	 */
	public List<Long> retrieveAncestorActivityTaskIds(long activityTaskId, int type) {
		// An activity with no stored ancestors of this type yields an empty list rather than null.
		List<Long> ancestorIds = new ArrayList<Long>();
		Cursor cursor = getCursorFromSQL("select ancestorActivityTaskId from ANCESTORACTIVITYTASK where activityTaskId = ? and type = ?",
				new Object[] { activityTaskId, type });
		// The cursor is closed in the finally block even when reading a row throws, so it is never
		// left open.
		try {
			while (cursor.moveToNext()) {
				// Column 0 is the single selected column, ancestorActivityTaskId; ids are
				// collected in the order the cursor returns them.
				ancestorIds.add(cursor.getLong(0));
			}
		} finally {
			closeCursor(cursor);
		}
		return ancestorIds;
	}
}
