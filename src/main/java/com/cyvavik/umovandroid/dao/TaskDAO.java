/*
 * Maps rows of the TASK table to Task objects and back, and builds raw SQLite statements that
 * list, group, search, order and schedule tasks. Rows come back through readFromCursor or
 * readSimplifiedFromCursor, and writes go through setContentValuesToCreateOrUpdate. Each listing
 * method assembles its SQL from shared fragment builders (the WhatsApp column, the radius filter,
 * the ORDER BY clause and the search conditions), then passes it to doQueryBySQL with a row limit.
 * Two pieces of global state change the SQL on every call. ActivityTaskService reports whether any
 * WhatsApp template activity task exists, and the WebRouterManager singleton says whether the
 * radius-or-current-date filter is on. That filter keeps only rows whose taskRoutingByRadius
 * column is 1. Ordination codes 1 to 5 pick the same sort columns in every method that takes them.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.manager.WebRouterManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.model.webrouter.WebRouterServiceLocal;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

import java.util.ArrayList;
import java.util.List;

public class TaskDAO extends DAO<Task> {

    public TaskDAO(Context pContext) {
        // Binds the base DAO to the TASK table. The raw SQL below also names TASK literally, so a
        // table rename must change both places.
        super("TASK", pContext);
    }

    @Override
    protected Task readFromCursor(Cursor pCursor) {
        // CursorReader looks columns up by name, so this full reader works for any query that
        // selects TASK.* plus the optional alias columns tested below.
        CursorReader reader = new CursorReader(pCursor);

        Task result = new Task();
        result.setId(reader.getLong("id"));
        result.setLocationId(reader.getLong("locationId"));
        result.setDateAndTime(reader.getString("dateAndTime"));
        result.setObservation(reader.getString("observation"));
        result.setPriority(reader.getInt("priority"));
        result.setCustomField1(reader.getString("customField1"));
        result.setCustomField2(reader.getString("customField2"));
        result.setCustomField3(reader.getString("customField3"));
        result.setCustomField4(reader.getString("customField4"));
        result.setCustomField5(reader.getString("customField5"));
        result.setCustomField6(reader.getString("customField6"));
        result.setCustomField7(reader.getString("customField7"));
        result.setCustomField8(reader.getString("customField8"));
        result.setCustomField9(reader.getString("customField9"));
        result.setCustomField10(reader.getString("customField10"));
        result.setDescription(reader.getString("description"));
        result.setOrdination(reader.getString("ordination"));
        // Boolean flags are stored as integers, and only exactly 1 counts as true; any other
        // value, such as 2, reads as false.
        result.setHasBeginExecutionHistorical(reader.getInt("hasBeginExecutionHistorical") == 1);
        result.setRecreateTaskAfterFinish(reader.getInt("recreateTaskAfterFinish") == 1);
        result.setUsingInternalId(reader.getInt("usingInternalId") == 1);
        result.setAcceleratedActivityTaskId(reader.getLong("acceleratedActivityTaskId"));
        result.setLocationDescription(reader.getString("locationDescription"));
        result.setLocationAddress(reader.getString("locationAddress"));
        result.setLocationAlternativeId(reader.getString("locationAlternativeId"));
        result.setUrlIconDownload(reader.getString("urlIconDownload"));
        // Only the grouped listing aliases activityType.description as groupingFieldActivityType.
        // When that alias is present it replaces the stored groupingField, so the task groups
        // under its activity type description instead.
        if (isColumnOnCursor(pCursor, "groupingFieldActivityType")) {
            result.setGroupingField(reader.getString("groupingFieldActivityType"));
        } else {
            result.setGroupingField(reader.getString("groupingField"));
        }

        result.setMinutesOfToleranceBeforeDateTime(reader.getString("minutesOfToleranceBeforeDateTime"));
        result.setMinutesOfToleranceAfterDateTime(reader.getString("minutesOfToleranceAfterDateTime"));
        result.setValidateDateTime(reader.getInt("validateDateTime") == 1);
        // The activityTypeId column exists only in the grouped listing's result. In every other
        // query the Task keeps whatever default its activityTypeId has.
        if (isColumnOnCursor(pCursor, "activityTypeId")) {
            result.setActivityTypeId(reader.getLong("activityTypeId"));
        }
        result.setHasMandatoryActivity(reader.getInt("hasMandatoryActivity") == 1);
        result.setSearchableColumnWithoutAccentsAndCedilla(reader.getString("searchableColumnWithoutAccentsAndCedilla"));

        result.setStartDateAndTime(reader.getString("startDateAndTime"));

        result.setSearchableLocationAlternativeIdColumn(reader.getString("searchableLocationAlternativeIdColumn"));
        result.setSearchableLocationDescriptionColumn(reader.getString("searchableLocationDescriptionColumn"));
        result.setSearchableLocationAddressColumn(reader.getString("searchableLocationAddressColumn"));
        result.setSearchableObservationColumn(reader.getString("searchableObservationColumn"));
        result.setSearchableLocationCorporateNameColumn(reader.getString("searchableLocationCorporateNameColumn"));
        result.setExpectedEndingDateAndTime(reader.getString("expectedEndingDateAndTime"));
        result.setTaskTypeId(reader.getLong("taskTypeId"));
        result.setAlternativeId(reader.getString("alternativeId"));
        result.setLocationCorporateName(reader.getString("locationCorporateName"));
        // The stored column is named taskRoutingByRadius, while the model property also covers the
        // current-date case. A value of 1 means the task passes the routing filter.
        result.setTaskRoutingByRadiusOrCurrentDate(reader.getInt("taskRoutingByRadius") == 1);
        result.setMinutesOfToleranceAfterEnd(reader.getString("minutesOfToleranceAfterEnd"));
        result.setMinutesOfToleranceBeforeEnd(reader.getString("minutesOfToleranceBeforeEnd"));
        // hasWhatsAppActivityTask is selected only when a WhatsApp template activity task exists.
        // Without that column the icon flag is forced to false rather than read.
        if (isColumnOnCursor(pCursor, "hasWhatsAppActivityTask")) {
            result.setMustShowWhatsAppActivityTaskIcon(reader.getInt("hasWhatsAppActivityTask") == 1);
        } else {
            result.setMustShowWhatsAppActivityTaskIcon(false);
        }
        result.setTaskToken(reader.getString("taskToken"));
        if (isColumnOnCursor(pCursor, "enableChat")) {
            // Unlike the other flags, any positive value enables chat. Every listing query selects
            // coalesce(TT.enableChat, 0), so a task whose type has no TASKTYPE row reads as 0.
            result.setEnableChat(reader.getInt("enableChat") > 0);
        } else {
            result.setEnableChat(false);
        }
        result.setChatToken(reader.getString("chatToken"));
        result.setChatGroupChannel(reader.getString("chatGroupChannel"));
        result.setChatUser(reader.getString("chatUser"));
        result.setHasChatMessageNotRead(reader.getInt("hasChatMessageNotRead") == 1);
        result.setCheckinStartTime(reader.getString("checkinStartTime"));

        return result;
    }

    @Override
    protected Task readSimplifiedFromCursor(Cursor pCursor) {
        Task result = new Task();
        result.setId(pCursor.getLong(pCursor.getColumnIndex("id")));
        result.setDescription(pCursor.getString(pCursor.getColumnIndex("description")));
        result.setLocationId(pCursor.getLong(pCursor.getColumnIndex("locationId")));
        result.setPriority(pCursor.getInt(pCursor.getColumnIndex("priority")));
        result.setDateAndTime(pCursor.getString(pCursor.getColumnIndex("dateAndTime")));
        result.setOrdination(pCursor.getString(pCursor.getColumnIndex("ordination")));
        result.setRecreateTaskAfterFinish(pCursor.getInt(pCursor.getColumnIndex("recreateTaskAfterFinish")) == 1);
        // customField10 alone uses getColumnIndexOrThrow, so a cursor without that column fails
        // here with IllegalArgumentException instead of reading an index of -1.
        result.setCustomField10(pCursor.getString(pCursor.getColumnIndexOrThrow("customField10")));
        result.setAcceleratedActivityTaskId(pCursor.getLong(pCursor.getColumnIndex("acceleratedActivityTaskId")));
        result.setObservation(pCursor.getString(pCursor.getColumnIndex("observation")));
        result.setLocationDescription(pCursor.getString(pCursor.getColumnIndex("locationDescription")));
        result.setLocationAddress(pCursor.getString(pCursor.getColumnIndex("locationAddress")));
        result.setLocationAlternativeId(pCursor.getString(pCursor.getColumnIndex("locationAlternativeId")));
        result.setUrlIconDownload(pCursor.getString(pCursor.getColumnIndex("urlIconDownload")));
        // Applies the same alias rule as the full reader: the grouped query's activity type
        // description wins over the stored groupingField.
        if (isColumnOnCursor(pCursor, "groupingFieldActivityType")) {
            result.setGroupingField(pCursor.getString(pCursor.getColumnIndex("groupingFieldActivityType")));
        } else {
            result.setGroupingField(pCursor.getString(pCursor.getColumnIndex("groupingField")));
        }
        result.setMinutesOfToleranceBeforeDateTime(pCursor.getString(pCursor.getColumnIndex("minutesOfToleranceBeforeDateTime")));
        result.setMinutesOfToleranceAfterDateTime(pCursor.getString(pCursor.getColumnIndex("minutesOfToleranceAfterDateTime")));
        result.setValidateDateTime(pCursor.getInt(pCursor.getColumnIndex("validateDateTime")) == 1);
        if (isColumnOnCursor(pCursor, "activityTypeId")) {
            result.setActivityTypeId(pCursor.getLong(pCursor.getColumnIndex("activityTypeId")));
        }
        result.setHasMandatoryActivity(pCursor.getInt(pCursor.getColumnIndex("hasMandatoryActivity")) == 1);
        result.setExpectedEndingDateAndTime(pCursor.getString(pCursor.getColumnIndex("expectedEndingDateAndTime")));
        result.setTaskTypeId(pCursor.getLong(pCursor.getColumnIndex("taskTypeId")));
        result.setLocationCorporateName(pCursor.getString(pCursor.getColumnIndex("locationCorporateName")));
        result.setTaskRoutingByRadiusOrCurrentDate(pCursor.getInt(pCursor.getColumnIndex("taskRoutingByRadius")) == 1);
        result.setMinutesOfToleranceAfterEnd(pCursor.getString(pCursor.getColumnIndex("minutesOfToleranceAfterEnd")));
        result.setMinutesOfToleranceBeforeEnd(pCursor.getString(pCursor.getColumnIndex("minutesOfToleranceBeforeEnd")));
        if (isColumnOnCursor(pCursor, "hasWhatsAppActivityTask")) {
            result.setMustShowWhatsAppActivityTaskIcon(pCursor.getInt(pCursor.getColumnIndex("hasWhatsAppActivityTask")) == 1);
        } else {
            result.setMustShowWhatsAppActivityTaskIcon(false);
        }
        result.setTaskToken(pCursor.getString(pCursor.getColumnIndex("taskToken")));
        if (isColumnOnCursor(pCursor, "enableChat")) {
            result.setEnableChat(pCursor.getInt(pCursor.getColumnIndex("enableChat")) > 0);
        } else {
            result.setEnableChat(false);
        }
        result.setChatToken(pCursor.getString(pCursor.getColumnIndex("chatToken")));
        result.setChatGroupChannel(pCursor.getString(pCursor.getColumnIndex("chatGroupChannel")));
        result.setChatUser(pCursor.getString(pCursor.getColumnIndex("chatUser")));
        result.setHasChatMessageNotRead(pCursor.getInt(pCursor.getColumnIndex("hasChatMessageNotRead")) == 1);
        result.setCheckinStartTime(pCursor.getString(pCursor.getColumnIndex("checkinStartTime")));

        return result;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(Task pValueObjectToSave,
                                                    ContentValues pValues) {
        // The id is written too, so both inserts and updates carry the caller's id.
        // taskRoutingByRadius is not among these values; in this class only the two mark methods
        // and the raw UPDATE change it.
        pValues.put("id", pValueObjectToSave.getId());
        pValues.put("locationId", pValueObjectToSave.getLocationId());
        pValues.put("dateAndTime", pValueObjectToSave.getDateAndTime());
        pValues.put("observation", pValueObjectToSave.getObservation());
        pValues.put("priority", pValueObjectToSave.getPriority());
        pValues.put("customField1", pValueObjectToSave.getCustomField1());
        pValues.put("customField2", pValueObjectToSave.getCustomField2());
        pValues.put("customField3", pValueObjectToSave.getCustomField3());
        pValues.put("customField4", pValueObjectToSave.getCustomField4());
        pValues.put("customField5", pValueObjectToSave.getCustomField5());
        pValues.put("customField6", pValueObjectToSave.getCustomField6());
        pValues.put("customField7", pValueObjectToSave.getCustomField7());
        pValues.put("customField8", pValueObjectToSave.getCustomField8());
        pValues.put("customField9", pValueObjectToSave.getCustomField9());
        pValues.put("customField10", pValueObjectToSave.getCustomField10());
        pValues.put("description", pValueObjectToSave.getDescription());
        pValues.put("ordination", pValueObjectToSave.getOrdination());
        // Boolean values put into ContentValues are bound to SQLite as 1 or 0, which matches the
        // == 1 checks in the readers.
        pValues.put("hasBeginExecutionHistorical", pValueObjectToSave.hasBeginExecutionHistorical());
        pValues.put("recreateTaskAfterFinish", pValueObjectToSave.mustRecreateTaskAfterFinish());
        pValues.put("usingInternalId", pValueObjectToSave.isUsingInternalId());
        pValues.put("acceleratedActivityTaskId", pValueObjectToSave.getAcceleratedActivityTaskId());
        pValues.put("locationDescription", pValueObjectToSave.getLocationDescription());
        pValues.put("locationAddress", pValueObjectToSave.getLocationAddress());
        pValues.put("locationAlternativeId", pValueObjectToSave.getLocationAlternativeId());
        pValues.put("urlIconDownload", pValueObjectToSave.getUrlIconDownload());
        pValues.put("minutesOfToleranceBeforeDateTime", pValueObjectToSave.getMinutesOfToleranceBeforeDateTime());
        pValues.put("minutesOfToleranceAfterDateTime", pValueObjectToSave.getMinutesOfToleranceAfterDateTime());
        pValues.put("validateDateTime", pValueObjectToSave.getValidateDateTime());
        // This flag is converted to 1 or 0 explicitly instead of being passed as a Boolean; the
        // stored result is the same.
        pValues.put("hasMandatoryActivity", pValueObjectToSave.isHasMandatoryActivity() ? 1 : 0);
        // A Task read through the grouped listing carries the activity type description in
        // groupingField. Saving that Task writes the description into this column.
        pValues.put("groupingField", pValueObjectToSave.getGroupingField());
        pValues.put("searchableColumnWithoutAccentsAndCedilla", pValueObjectToSave.getSearchableColumnWithoutAccentsAndCedilla());

        pValues.put("startDateAndTime", pValueObjectToSave.getStartDateAndTime());

        pValues.put("searchableLocationAlternativeIdColumn", pValueObjectToSave.getSearchableLocationAlternativeIdColumn());
        pValues.put("searchableLocationDescriptionColumn", pValueObjectToSave.getSearchableLocationDescriptionColumn());
        pValues.put("searchableLocationAddressColumn", pValueObjectToSave.getSearchableLocationAddressColumn());
        pValues.put("searchableObservationColumn", pValueObjectToSave.getSearchableObservationColumn());
        pValues.put("searchableLocationCorporateNameColumn", pValueObjectToSave.getSearchableLocationCorporateNameColumn());
        pValues.put("expectedEndingDateAndTime", pValueObjectToSave.getExpectedEndingDateAndTime());
        pValues.put("taskTypeId", pValueObjectToSave.getTaskTypeId());
        pValues.put("alternativeId", pValueObjectToSave.getAlternativeId());
        pValues.put("locationCorporateName", pValueObjectToSave.getLocationCorporateName());
        pValues.put("minutesOfToleranceBeforeEnd", pValueObjectToSave.getMinutesOfToleranceBeforeEnd());
        pValues.put("minutesOfToleranceAfterEnd", pValueObjectToSave.getMinutesOfToleranceAfterEnd());
        pValues.put("taskToken", pValueObjectToSave.getTaskToken());
        pValues.put("chatToken", pValueObjectToSave.getChatToken());
        pValues.put("chatGroupChannel", pValueObjectToSave.getChatGroupChannel());
        pValues.put("chatUser", pValueObjectToSave.getChatUser());
        pValues.put("hasChatMessageNotRead", pValueObjectToSave.isHasChatMessageNotRead());
        pValues.put("checkinStartTime", pValueObjectToSave.getCheckinStartTime());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Task pEntityObject) {
        // Both saves and the partial update below match a single row by id.
        return new Criteria("id", pEntityObject.getId());
    }

    /**
     * Sets taskRoutingByRadius to 0 for the ids in airTaskIDs, which Criteria places inside an IN
     * clause. While the routing filter is on, those tasks then drop out of every listing that
     * appends the radius fragment.
     */
    public void markTasksAsNotRoutingByRadiusOrCurrentDate(String airTaskIDs) {
        ContentValues values = new ContentValues();
        values.put("taskRoutingByRadius", 0);
        update(values, new Criteria("id", "IN", airTaskIDs));
    }

    /**
     * Reverses the marking for the whole table: every row at 0 goes back to 1. After this, the
     * next markTasksAsNotRoutingByRadiusOrCurrentDate call starts from a table where every row
     * passes the filter.
     */
    public void unmarkTasksWereRoutingByRadiusOrCurrentDate() {
        // The UPDATE runs through doQueryBySQL, and its DataResult is ignored.
        doQueryBySQL("UPDATE TASK SET taskRoutingByRadius = 1 where taskRoutingByRadius = 0");
    }

    /**
     * Matches on taskToken rather than id, so every task row that shares the token gets the same
     * unread-chat flag.
     */
    public void setTaskNotReadChatMessageStatus(String pTaskToken, boolean pHasChatMessageNotRead) {
        Criteria criteria = new Criteria("taskToken", pTaskToken);
        ContentValues values = new ContentValues();
        values.put("hasChatMessageNotRead", pHasChatMessageNotRead);

        update(values, criteria);
    }

    /**
     * Writes only these two columns, matched by id. The rest of the stored row is left as it is,
     * even if pTask holds other changes.
     */
    public DataResult<Task> updateStartDateAndTimeAndHasExecutionHistoricalFlag(Task pTask) {
        ContentValues values = new ContentValues();
        values.put("startDateAndTime", pTask.getStartDateAndTime());
        values.put("hasBeginExecutionHistorical", pTask.hasBeginExecutionHistorical());

        return update(values, getDefaultCriteriaToCompare(pTask));
    }

    /**
     * Lists tasks linked to activity tasks whose activityTypeId is 0. DISTINCT collapses the
     * duplicate rows produced when one task has several such activity tasks. Unlike the filtered
     * variant, this query applies neither the executed-and-executionType exclusion nor the radius
     * filter.
     */
    public DataResult<Task> retrieveTasksWithoutActivityType(int pOrdinationWay, int pTop, String pOrderBy) {
        // The fragment is either empty or begins with ", (", so it slots in between TASK.* and
        // FROM without disturbing the select list.
        String whatsAppColumn = getWhatAppSQLStatement();
        return doQueryBySQL("SELECT DISTINCT coalesce(TT.enableChat, 0) as enableChat, TASK.* " +
                whatsAppColumn +
                "FROM ACTIVITYTASK " +
                "JOIN TASKACTIVITYTASKRELATIONSHIP ON ACTIVITYTASK.id = TASKACTIVITYTASKRELATIONSHIP.activityTaskId " +
                "JOIN TASK ON TASK.id = TASKACTIVITYTASKRELATIONSHIP.taskId " +
                "LEFT JOIN TASKTYPE TT on TASK.taskTypeId = TT.centralId " +
                "WHERE ACTIVITYTASK.activityTypeId = 0 " + getSQLOrderByTasks(pOrdinationWay, pOrderBy), null, pTop, true);
    }

    /**
     * Lists tasks that have activity tasks of the given type. The query drops each relationship
     * that is executed (executed 1) and whose activity task has executionType 2, and it appends
     * the radius filter when that filter is on.
     */
    public DataResult<Task> retrieveTasksFilteredByActivityType(long pActivityTypeId, int pOrdinationWay, int pTop, String pOrderBy) {
        String whatAppSQLStatement = getWhatAppSQLStatement();
        // The id is concatenated as a number, and the trailing space keeps the following AND
        // separate from it.
        String filterByActivityTypeStatement = "WHERE ACTIVITYTASK.activityTypeId =  " + pActivityTypeId + " ";
        return doQueryBySQL("SELECT DISTINCT coalesce(TT.enableChat, 0) as enableChat, TASK.* " + whatAppSQLStatement +
                "FROM ACTIVITYTASK " +
                "JOIN TASKACTIVITYTASKRELATIONSHIP ON ACTIVITYTASK.id = TASKACTIVITYTASKRELATIONSHIP.activityTaskId " +
                "JOIN TASK ON TASK.id = TASKACTIVITYTASKRELATIONSHIP.taskId " +
                "left join TASKTYPE TT on TASK.taskTypeId = TT.centralId " + filterByActivityTypeStatement +
                "AND NOT (TASKACTIVITYTASKRELATIONSHIP.executed == 1 AND ACTIVITYTASK.executionType == 2) " +
                addFilterByRadiusWhenConfigurated(true) +
                getSQLOrderByTasks(pOrdinationWay, pOrderBy), null, pTop, true);
    }

    /**
     * Lists all tasks with their activity type description and id as extra columns. The LEFT JOIN
     * to ACTIVITYTYPE keeps activity tasks whose type row is missing, and their rows get a null
     * groupingFieldActivityType. Rows sort first by that description and then by the ordination
     * columns, each followed by pOrderBy as its direction.
     */
    public DataResult<Task> retrieveAllTasksGroupedByActivityType(int pOrdinationWay, int pTop, String pOrderBy) {
        StringBuilder sqlWithActivityType = new StringBuilder();
        sqlWithActivityType.append("SELECT DISTINCT coalesce(TT.enableChat, 0) as enableChat, ");
        sqlWithActivityType.append("activityType.description AS groupingFieldActivityType, ");
        sqlWithActivityType.append("activityType.id AS activityTypeId, ");
        sqlWithActivityType.append("task.* ");
        sqlWithActivityType.append("FROM TASK task ");
        sqlWithActivityType.append("INNER JOIN TASKACTIVITYTASKRELATIONSHIP taskActivityTaskRelationship ON task.id = taskActivityTaskRelationship.taskId ");
        sqlWithActivityType.append("INNER JOIN ACTIVITYTASK activityTask ON taskActivityTaskRelationship.activityTaskId = activityTask.id ");
        sqlWithActivityType.append("LEFT JOIN ACTIVITYTYPE activityType ON activityTask.activityTypeId = activityType.id ");
        sqlWithActivityType.append("LEFT JOIN TASKTYPE TT on task.taskTypeId = TT.centralId ");
        sqlWithActivityType.append("WHERE NOT(taskActivityTaskRelationship.executed == 1 AND activityTask.executionType == 2) ");
        // The fragment carries its own leading AND, so it chains onto the WHERE NOT(...)
        // condition. When the filter is off the fragment is empty.
        sqlWithActivityType.append(addFilterByRadiusWhenConfigurated(true));
        sqlWithActivityType.append("ORDER BY groupingFieldActivityType ");
        sqlWithActivityType.append(pOrderBy);

        // Extends the ORDER BY started above. For example, code 5 with pOrderBy "DESC" yields
        // "ORDER BY groupingFieldActivityType DESC, task.priority DESC, task.dateAndTime DESC". A
        // code outside 1 to 5 leaves only the grouping sort.
        switch (pOrdinationWay) {
            case 5: // priority, then date and time
                sqlWithActivityType.append(", task.priority ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(", task.dateAndTime ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(" ");
                break;
            case 4: // date and time, then priority
                sqlWithActivityType.append(", task.dateAndTime ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(", task.priority ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(" ");
                break;
            case 3: // observation
                sqlWithActivityType.append(", task.observation ");
                // COLLATE LOCALIZED is Android's locale-aware text collation. It is applied only
                // to the text columns of codes 1 to 3, not to dates or priority.
                sqlWithActivityType.append(" COLLATE LOCALIZED ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(" ");
                break;
            case 2: // address
                sqlWithActivityType.append(", task.locationAddress ");
                sqlWithActivityType.append(" COLLATE LOCALIZED ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(" ");
                break;
            case 1: // location description
                sqlWithActivityType.append(", task.locationDescription ");
                sqlWithActivityType.append(" COLLATE LOCALIZED ");
                sqlWithActivityType.append(pOrderBy);
                sqlWithActivityType.append(" ");
                break;
        }

        return doQueryBySQL(sqlWithActivityType.toString(), null, pTop, true);
    }

    /**
     * Lists every task without activity-type grouping, in one of two shapes. When a WhatsApp
     * template activity task exists, TASK is joined to a per-task aggregate, and the join
     * condition drops any task with no activity task relationship. Otherwise TASK is read alone,
     * with its type's chat flag. Both shapes apply the radius filter only when WebRouterManager
     * enables it.
     */
    public DataResult<Task> retrieveAllTasksWithoutGroupedByActivityType(int pOrdinationWay, int pTop, String pOrderBy) {
        StringBuilder sql = new StringBuilder();
        WebRouterManager webRouterManager = WebRouterManager.getInstance();

        ActivityTaskService activityTaskService = new ActivityTaskService(getContext());
        boolean thereIsWhatsAppTemplateActivityTask = activityTaskService.thereIsWhatsAppTemplateActivityTask();
        if (thereIsWhatsAppTemplateActivityTask) {
            sql.append("SELECT whatsAppSelect.hasWhatsAppActivityTask, coalesce(TT.enableChat, 0) as enableChat, TASK.* FROM TASK left join TASKTYPE TT on task.taskTypeId = TT.centralId, (");
            // The IN test yields 1 or 0 for each activity task, so max over a task's group is 1
            // when at least one of its activity tasks has a WhatsApp template type.
            sql.append("select TATR.taskId, max(activityTaskTemplateType in ('" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType() + "', '" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType() + "')) as hasWhatsAppActivityTask ");
            sql.append("from ACTIVITYTASK AT, TaskActivityTaskRelationship TATR ");
            sql.append("where AT.id = TATR.activityTaskId ");
            sql.append("group by TATR.taskId ");
            sql.append(") whatsAppSelect ");
            sql.append("where task.id = whatsAppSelect.taskId ");
            // This call asks for the fragment without a leading AND, so the AND is written here,
            // after the join condition.
            if (webRouterManager.isFilterTaskRoutingByRadiusOrCurrentDate()) {
                sql.append(" AND ");
                sql.append(addFilterByRadiusWhenConfigurated(false));
            }
        } else {
            sql.append("SELECT coalesce(TT.enableChat, 0) as enableChat, TASK.* FROM TASK left join TASKTYPE TT on task.taskTypeId = TT.centralId ");
            if (webRouterManager.isFilterTaskRoutingByRadiusOrCurrentDate()) {
                sql.append("WHERE ");
                sql.append(addFilterByRadiusWhenConfigurated(false));
            }
        }

        // Rows sort first by the grouping field, with date-like values rewritten to
        // year-month-day, then by ordination in pOrderBy direction, then by the columns chosen
        // below. The grouping expression carries no direction, so it always sorts ascending.
        sql.append(" ORDER BY ");
        sql.append(addOrderByGroupingField());
        sql.append(",task.ordination  ");
        sql.append(pOrderBy);

        switch (pOrdinationWay) {
            case 5: // priority, then date and time
                sql.append(", task.priority ");
                sql.append(pOrderBy);
                sql.append(", task.dateAndTime ");
                sql.append(pOrderBy);
                sql.append(" ");
                break;
            case 4: // date and time, then priority
                sql.append(", task.dateAndTime ");
                sql.append(pOrderBy);
                sql.append(", task.priority ");
                sql.append(pOrderBy);
                sql.append(" ");
                break;
            case 3: // observation
                sql.append(", task.observation ");
                sql.append(" COLLATE LOCALIZED ");
                sql.append(pOrderBy);
                sql.append(" ");
                break;
            case 2: // address
                sql.append(", task.locationAddress ");
                sql.append(" COLLATE LOCALIZED ");
                sql.append(pOrderBy);
                sql.append(" ");
                break;
            case 1: // location description
                sql.append(", task.locationDescription ");
                sql.append(" COLLATE LOCALIZED ");
                sql.append(pOrderBy);
                sql.append(" ");
                break;
        }

        return doQueryBySQL(sql.toString(), null, pTop, true);
    }

    /**
     * Returns either an empty string or a correlated subquery column named
     * hasWhatsAppActivityTask. The subquery counts this task's WhatsApp template activity tasks,
     * skipping relationships that are executed and have executionType 2. The leading ", (" lets
     * callers insert the fragment straight after TASK.*.
     */
    private String getWhatAppSQLStatement() {
        StringBuilder whatsAppColumn = new StringBuilder("");
        ActivityTaskService activityTaskService = new ActivityTaskService(getContext());
        // ActivityTaskService is queried on every call, so the column's presence always reflects
        // the current database.
        boolean thereIsWhatsAppTemplateActivityTask = activityTaskService.thereIsWhatsAppTemplateActivityTask();
        if (thereIsWhatsAppTemplateActivityTask) {
            whatsAppColumn.append(", (" +
                    "select count(*) FROM ACTIVITYTASK ");
            whatsAppColumn.append("JOIN TASKACTIVITYTASKRELATIONSHIP ON ACTIVITYTASK.id = TASKACTIVITYTASKRELATIONSHIP.activityTaskId ");
            whatsAppColumn.append("WHERE TASKACTIVITYTASKRELATIONSHIP.taskId = TASK.id " +
                    "AND ACTIVITYTASK.activityTaskTemplate = 1 " +
                    "AND ACTIVITYTASK.activityTaskTemplateType in ('" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType() + "', '" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType() + "')");
            whatsAppColumn.append("AND NOT (TASKACTIVITYTASKRELATIONSHIP.executed = 1 AND ACTIVITYTASK.executionType = 2) ");
            whatsAppColumn.append("LIMIT 1 ");
            whatsAppColumn.append(") ");
            whatsAppColumn.append("As hasWhatsAppActivityTask ");
        }
        return whatsAppColumn.toString();
    }

    /**
     * Builds the stop list sent to the web router: each task joined to its Location through
     * Task.locationId = Location.centralId. When the activity type is shown, a task must also have
     * an activity task of pActivityType. When pActivityType is null, it must instead have one
     * whose ActivityType has tasksCanBeScripted = 1.
     */
    public List<WebRouterSchedule> getWebRouterSchedules(SystemParameters systemParameters, ActivityType pActivityType) {
        List<WebRouterSchedule> schedules = new ArrayList<>();

        StringBuilder selectBuilder = new StringBuilder();
        selectBuilder.append("select Task.id, Location.centralId, Location.description, Task.locationAddress, ");
        selectBuilder.append("Location.geocoordinate, Task.dateAndTime, Task.expectedEndingDateAndTime ");
        selectBuilder.append("from Task, Location ");
        selectBuilder.append("where Task.locationId = Location.centralId ");

        if (systemParameters.isShowActivityType()) {
            selectBuilder.append("and exists ");
            selectBuilder.append("(select 1 from ActivityTask, TaskActivityTaskRelationship, ActivityType ");
            selectBuilder.append("where TaskActivityTaskRelationship.taskId = Task.id ");
            selectBuilder.append("and TaskActivityTaskRelationship.activityTaskId = ActivityTask.id ");

            if (pActivityType != null) {
                // The id is concatenated and the EXISTS subquery is closed right after it. The
                // null branch closes it at the end of its own line.
                selectBuilder.append("and ActivityTask.activityTypeId = " + pActivityType.getId());
                selectBuilder.append(")");
            } else {
                selectBuilder.append("and ActivityTask.activityTypeId = ActivityType.id ");
                selectBuilder.append("and ActivityType.tasksCanBeScripted = 1) ");
            }
        }

        // Retorna os registros ordenados de acordo com a configuração do parâmetro
        selectBuilder.append(" order by ");

        // The switch adds sort columns only for codes 1 to 5, so getOrdinationWayTask must stay in
        // that range for the text after " order by " to be complete. Each direction comes from
        // isOrderByTasksForDesc.
        switch (systemParameters.getOrdinationWayTask()) {
            case 5: // priority, then date and time
                selectBuilder.append("Task.").append("priority ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));

                selectBuilder.append(", ");
                selectBuilder.append("Task.").append("dateAndTime ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));
                break;
            case 4: // date and time, then priority
                selectBuilder.append("Task.").append("dateAndTime ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));

                selectBuilder.append(", ");
                selectBuilder.append("Task.").append("priority ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));
                break;
            case 3: // observation
                selectBuilder.append("Task.").append("observation ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));
                break;
            case 2: // address
                selectBuilder.append("Task.").append("locationAddress ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));
                break;
            case 1: // location description
                selectBuilder.append("Task.").append("locationDescription ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));
                selectBuilder.append(", ");
                selectBuilder.append("Task.").append("locationDescription ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameters));
                break;
        }

        // The cursor is closed in the finally block, even if mapping a row throws.
        Cursor cursor = getCursorFromSQL(selectBuilder.toString());

        try {
            if (cursor.moveToFirst()) {
                // The schedule priority is each row's 1-based position in the chosen order, not
                // the task's priority column. The third row returned gets 3.
                int priority = 0;
                DateFormatter formatter = new DateFormatter();

                do {
                    WebRouterSchedule schedule = new WebRouterSchedule();
                    schedule.setServicelocal(new WebRouterServiceLocal());
                    schedule.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    priority += 1;
                    schedule.setPriority(priority);

                    String startDateAndTime = cursor.getString(cursor.getColumnIndex("dateAndTime"));
                    // An empty or null date becomes "". Otherwise DateFormatter splits the stored
                    // internal value into a date part and a time part in DB format, joined by one
                    // space.
                    if (TextUtils.isEmpty(startDateAndTime)) {
                        schedule.setStartDateAndTime("");
                    } else {
                        String startDate = formatter.convertStringInternalFormatToStringDateDBFormat(startDateAndTime);
                        String startTime = formatter.convertStringInternalFormatToStringTimeDBFormat(startDateAndTime);
                        schedule.setStartDateAndTime(startDate + " " + startTime);
                    }

                    // The expected ending time goes through the same empty check and the same
                    // date-space-time conversion as the start.
                    String endDateAndTime = cursor.getString(cursor.getColumnIndex("expectedEndingDateAndTime"));
                    if (TextUtils.isEmpty(endDateAndTime)) {
                        schedule.setEndDateAndTime("");
                    } else {
                        String endDate = formatter.convertStringInternalFormatToStringDateDBFormat(endDateAndTime);
                        String endTime = formatter.convertStringInternalFormatToStringTimeDBFormat(endDateAndTime);
                        schedule.setEndDateAndTime(endDate + " " + endTime);
                    }

                    // The service local's id and description come from Location, while its address
                    // comes from the task's own copy, locationAddress.
                    schedule.getServicelocal().setId(cursor.getLong(cursor.getColumnIndex("centralId")));
                    schedule.getServicelocal().setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    schedule.getServicelocal().setGeoposition(cursor.getString(cursor.getColumnIndex("geoCoordinate")));
                    schedule.getServicelocal().setAddress(cursor.getString(cursor.getColumnIndex("locationAddress")));

                    schedules.add(schedule);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return schedules;
    }

    private String getOrderByTypeAscOrDscFromRetrieveTasks(SystemParameters systemParameters) {
        // Maps the descending-order parameter to the SQL keyword: true gives "DESC", false gives
        // "ASC".
        return (systemParameters.isOrderByTasksForDesc() ? "DESC" : "ASC");
    }

    public boolean isThereTaskWithId(long pTaskId) {
        // LIMIT 1 applies to the single row count(*) returns, so the count can exceed 1 for
        // repeated ids. The > 0 test gives the right answer either way.
        String sql = "select count(*) from Task where id = " + pTaskId + " limit 1";
        return (getRecordsCountBySQL(sql) > 0);
    }

    public int getTasksCountForLocation(long pLocationId) {
        // Counts through the base DAO with a plain locationId criterion, so no radius or activity
        // filters apply.
        return getRecordsCount(new Criteria("locationId", pLocationId));
    }

    public DataResult<Task> getTasksForLocation(long pLocationId) {
        return this.retrieve(new Criteria("locationId", pLocationId));
    }

    public boolean hasTasksOnActivityType(long pActivityTypeId) {
        // The inner select stops at the first task linked to an activity task of the given type.
        // The outer count is therefore 0 or 1.
        String sql = "select count(1) from(select 1 from task AS Task, taskActivityTaskRelationship AS TaskActivityTaskRelationship, activityTask AS ActivityTask" +
                " where Task.id == TaskActivityTaskRelationship.taskId and TaskActivityTaskRelationship.activityTaskId == ActivityTask.id and ActivityTask.activityTypeId = " + pActivityTypeId + " limit 1)";
        return (getRecordsCountBySQL(sql) > 0);
    }

    /**
     * Free-text task search with four query shapes, chosen by whether a WhatsApp template activity
     * task exists and whether pActivityType is set. Every shape ends with the conditions from
     * getSearchTasksSQLStatement, optionally wrapped with the radius filter. pSearchFields must
     * produce at least one condition.
     */
    public DataResult<Task> searchTasks(String pTextToSearch, List<SearchTaskAndLocationField> pSearchFields, ActivityType pActivityType, int pTop, int pOrdinationWay, String pOrderBy) {
        // Doubling single quotes keeps the text inside the SQL literals it is pasted into; for
        // example, O'Neil becomes o''neil. Lowercasing matches the lower(CFV.externalValue)
        // comparison in the custom-field clause.
        pTextToSearch = pTextToSearch.replace("'", "''").toLowerCase(); //replace para aspas simples

        StringBuilder searchTasksSQL = new StringBuilder();

        ActivityTaskService activityTaskService = new ActivityTaskService(getContext());
        boolean thereIsWhatsAppTemplateActivityTask = activityTaskService.thereIsWhatsAppTemplateActivityTask();
        if (thereIsWhatsAppTemplateActivityTask) {
            if (pActivityType != null) {
                // This branch returns its own query. It applies the radius filter in the outer
                // WHERE, where "task" is visible, and always sorts by Task.description,
                // ignoring pOrdinationWay.
                searchTasksSQL.append("SELECT DISTINCT whatsAppSelect.hasWhatsAppActivityTask, coalesce(TT.enableChat, 0) as enableChat, Task.* ")
                        .append("FROM task AS Task, ")
                        .append("(select TATR.taskId, max(activityTaskTemplateType in ('" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType() + "', '" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType() + "')) as hasWhatsAppActivityTask ")
                        .append("from ACTIVITYTASK AT, TaskActivityTaskRelationship TATR ")
                        .append("where AT.id = TATR.activityTaskId ")
                        .append("AND AT.activityTypeId = " + pActivityType.getId() + " AND NOT (TATR.executed == 1 AND AT.executionType == 2) ")
                        .append("group by TATR.taskId) whatsAppSelect ")
                        .append("left join TASKTYPE TT on Task.taskTypeId = TT.centralId ")
                        .append("WHERE Task.id == whatsAppSelect.taskId ")
                        .append(addFilterByRadiusWhenConfigurated(true))
                        .append(" AND ")
                        .append("(" + getSearchTasksSQLStatement(pTextToSearch, pSearchFields) + ") ")
                        .append("ORDER BY Task.description");
                return doQueryBySQL(searchTasksSQL.toString(), null, pTop, true);
            } else {
                // This shape opens a parenthesis after its AND. The parenthesis is closed further
                // down, once the search conditions have been appended.
                searchTasksSQL.append("SELECT whatsAppSelect.hasWhatsAppActivityTask, coalesce(TT.enableChat, 0) as enableChat, TASK.* FROM TASK left join TASKTYPE TT on task.taskTypeId = TT.centralId, (");
                searchTasksSQL.append("select TATR.taskId, max(activityTaskTemplateType in ('" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType() + "', '" + ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType() + "')) as hasWhatsAppActivityTask ");
                searchTasksSQL.append("from ACTIVITYTASK AT, TaskActivityTaskRelationship TATR ");
                searchTasksSQL.append("where AT.id = TATR.activityTaskId ");
                searchTasksSQL.append("group by TATR.taskId ");
                searchTasksSQL.append(") whatsAppSelect ");
                searchTasksSQL.append("where TASK.id = whatsAppSelect.taskId AND ");
                searchTasksSQL.append("(");
            }
        } else {
            if (pActivityType == null) {
                // A bare WHERE is left open here. The radius filter or the search conditions
                // supply its body.
                searchTasksSQL.append("SELECT coalesce(TT.enableChat, 0) as enableChat, TASK.* FROM task Task left join TASKTYPE TT on Task.taskTypeId = TT.centralId WHERE ");
            } else {
                // The returned fragment ends in "AND ", so the radius filter below is built
                // without a leading AND.
                searchTasksSQL.append(getSQLSearchTasksFilteredByActivityType(pActivityType.getId()));
            }
        }

        // Adicionando filtro por radius quando habilitado a opção.
        String filterByRadiusWhenConfigurated = addFilterByRadiusWhenConfigurated(false);
        // The radius filter from addFilterByRadiusWhenConfigurated has no leading AND, because
        // every fragment before it ends in "WHERE ", "AND " or "(". The search clause is then wrapped in parentheses, so its
        // ORs do not escape the radius condition.
        if (!filterByRadiusWhenConfigurated.isEmpty()) {
            searchTasksSQL.append(filterByRadiusWhenConfigurated);
            searchTasksSQL.append(" AND ( ");
        }

        searchTasksSQL.append(getSearchTasksSQLStatement(pTextToSearch, pSearchFields));

        if (!filterByRadiusWhenConfigurated.isEmpty()) {
            searchTasksSQL.append(" ) ");
        }

        // Closes the parenthesis opened by the WhatsApp branch without an activity type. That is
        // the only WhatsApp branch that reaches this point, because the other one returns early.
        if (thereIsWhatsAppTemplateActivityTask) {
            searchTasksSQL.append(") ");
        }

        // A code outside 1 to 5 produces an empty string, so the results come back unordered.
        searchTasksSQL.append(getSQLOrderByTasks(pOrdinationWay, pOrderBy));

        return doQueryBySQL(searchTasksSQL.toString(), null, pTop, true);
    }

    /**
     * Returns a full SELECT over tasks whose ids appear in relationships with activity tasks of
     * the given type. Unlike the listing queries, it does not exclude executed relationships.
     */
    private String getSQLSearchTasksFilteredByActivityType(long pActivityTypeId) {
        return "SELECT coalesce(TT.enableChat, 0) as enableChat, Task.* FROM task AS Task left join TASKTYPE TT on Task.taskTypeId = TT.centralId WHERE Task.id in " +
                "(select TaskActivityTaskRelationship.taskId from taskActivityTaskRelationship AS TaskActivityTaskRelationship, activityTask AS ActivityTask " +
                "WHERE TaskActivityTaskRelationship.activityTaskId == ActivityTask.id " +
                "AND ActivityTask.activityTypeId = " + pActivityTypeId + ") AND ";
    }

    /**
     * Returns "" when the WebRouterManager filter is off, so callers can append the result
     * unconditionally. When it is on, the result is " AND task.taskRoutingByRadius = 1 " or the
     * same text without the AND, depending on pIsNecessaryToAppendAnAndCommand.
     */
    private String addFilterByRadiusWhenConfigurated(boolean pIsNecessaryToAppendAnAndCommand) {
        String result = "";
        WebRouterManager webRouterManager = WebRouterManager.getInstance();

        if (webRouterManager.isFilterTaskRoutingByRadiusOrCurrentDate()) {
            result = pIsNecessaryToAppendAnAndCommand ? " AND task.taskRoutingByRadius = 1 " : " task.taskRoutingByRadius = 1 ";
        }
        return result;
    }

    /**
     * Selects open tasks that are candidates for execution-radius checks. It keeps tasks linked to
     * the given activity tasks through relationships with finalized = 0, whose Location has a
     * non-empty geoCoordinate and that have a value for pCustomField. Rows are ordered by
     * priority.
     */
    public DataResult<Task> retrieveTasksThatExecuteBasedOnExecutionRadius(CustomField pCustomField, List<ActivityTask> pActivityTasks, boolean pFilterByLocationIds) {
        String sql = "select distinct coalesce(TT.enableChat, 0) as enableChat, " +
                "Task.* from Task " +
                "inner join TaskActivityTaskRelationship, CustomFieldValue, Location " +
                "on Task.id = TaskActivityTaskRelationship.taskId " +
                "and " + getJoinConditionByTaskOrLocation(pFilterByLocationIds) + " " +
                "and Task.locationId = Location.centralId " +
                "left join TASKTYPE TT on TASK.taskTypeId = TT.centralId " +
                " where TaskActivityTaskRelationship.activityTaskId in (" + createInStatementWithActivitiesIds(pActivityTasks) + ") " +
                "and CustomFieldValue.customFieldId = " + pCustomField.getCentralId() + " " +
                "and TaskActivityTaskRelationship.finalized = 0 " +
                "and Location.geoCoordinate <> '' order by Task.priority";

        return doQueryBySQL(sql);
    }

    /**
     * Joins the activity task ids with ", " separators: tasks with ids 7, 9 and 12 give "7, 9,
     * 12", and an empty list gives "".
     */
    private String createInStatementWithActivitiesIds(List<ActivityTask> pActivityTasks) {
        StringBuilder result = new StringBuilder();

        for (ActivityTask task : pActivityTasks) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(task.getId());
        }

        return result.toString();
    }

    /**
     * Chooses whether the custom field value belongs to the task's location (true) or to the task
     * itself (false).
     */
    private String getJoinConditionByTaskOrLocation(boolean pFilterByLocationIds) {
        if (pFilterByLocationIds) {
            return "Task.locationId = CustomFieldValue.entityId";
        } else {
            return "Task.id = CustomFieldValue.entityId";
        }
    }

    /**
     * Swaps a provisional id for the id the server assigned, and marks the row as no longer using
     * an internal id. Only the TASK row changes; rows elsewhere that refer to pCurrentId are not
     * touched here.
     */
    public DataResult<Task> replaceIdWithCentralId(long pCurrentId, long pCentralId) {
        Criteria criteria = new Criteria("id", pCurrentId);

        ContentValues values = new ContentValues();
        values.put("id", pCentralId);
        values.put("usingInternalId", false);

        return update(values, criteria);
    }

    public DataResult<Task> retrieveTasksNotInListSentBySyncButKeepDuplicatedTasks(List<Long> pTasksSentBySync) {
        // Returns tasks whose ids were not in the sync list. The id > 0 condition leaves out every
        // row with id 0 or below.
        return retrieve(new Criteria("id", "NOT IN", pTasksSentBySync).
                and("id", ">", 0));
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Supplies ordination as the sort column this DAO hands to the base class.
        String[] collumns = {"ordination"};
        return collumns;
    }

    /**
     * Builds the ORDER BY clause for the list and search queries. For example, code 4 with "ASC"
     * gives "ORDER BY task.dateAndTime ASC, task.priority ASC". The localized collation applies
     * only to the text columns of codes 1 to 3, and any other code gives an empty string.
     */
    private String getSQLOrderByTasks(int pOrdinationWay, String pOrderBy) {
        String collate = " COLLATE LOCALIZED";
        StringBuilder orderBySQL = new StringBuilder("");

        switch (pOrdinationWay) {
            case 1: // location description
                orderBySQL.append("ORDER BY task.locationDescription ");
                orderBySQL.append(collate + " ");
                orderBySQL.append(pOrderBy);
                break;
            case 2: // address
                orderBySQL.append("ORDER BY task.locationAddress ");
                orderBySQL.append(collate + " ");
                orderBySQL.append(pOrderBy);
                break;
            case 3: // observation
                orderBySQL.append("ORDER BY task.observation ");
                orderBySQL.append(collate + " ");
                orderBySQL.append(pOrderBy);

                break;
            case 4: // date and time, then priority
                orderBySQL.append("ORDER BY task.dateAndTime ");
                orderBySQL.append(pOrderBy);
                orderBySQL.append(", task.priority ");
                orderBySQL.append(pOrderBy);

                break;
            case 5: // priority, then date and time
                orderBySQL.append("ORDER BY task.priority ");
                orderBySQL.append(pOrderBy);
                orderBySQL.append(", task.dateAndTime ");
                orderBySQL.append(pOrderBy);

                break;
        }

        return orderBySQL.toString();
    }

    private String getSearchTasksSQLStatement(String pSearchText,
                                              List<SearchTaskAndLocationField> pSearchFields) {
        StringBuilder builder = new StringBuilder("");

        // Each static field's id is used directly as a column expression and contributes "id LIKE
        // '%text%' OR ". For example, locationDescription with text abc gives "locationDescription
        // LIKE '%abc%' OR ".
        for (SearchTaskAndLocationField field : pSearchFields) {
            if (field.isStaticField()) {
                builder.append(field.getFieldId())
                        .append(" LIKE ")
                        .append("'%" + pSearchText + "%' OR ");
            }
        }

        String searchTasksSQLStatementFromTaskAndLocationCustomFields = getSearchTasksSQLStatementFromTaskAndLocationCustomFields(pSearchText, pSearchFields);
        // When a custom-field clause exists, it absorbs the trailing OR. Otherwise the last four
        // characters, " OR ", are cut off. If no condition was built at all, the end index is -4
        // and substring throws StringIndexOutOfBoundsException.
        if (searchTasksSQLStatementFromTaskAndLocationCustomFields.length() > 0) {
            builder.append(searchTasksSQLStatementFromTaskAndLocationCustomFields);
        } else {
            return builder.toString().substring(0, builder.toString().length() - 4);
        }

        return builder.toString();
    }

    /**
     * Builds one EXISTS test over customFieldValue for custom-field search, or returns "" when no
     * custom field is selected. For example, task field ids 11 and 12 plus location field 20 give
     * task-entity and location-entity alternatives joined by "or", both compared with
     * lower(externalValue) LIKE '%text%'.
     */
    private String getSearchTasksSQLStatementFromTaskAndLocationCustomFields(String pSearchText,
                                                                             List<SearchTaskAndLocationField> pSearchFields) {
        StringBuilder builder = new StringBuilder("");
        String taskCustomFields = "";
        String locationCustomFields = "";

        for (SearchTaskAndLocationField field : pSearchFields) {
            // A field flagged as originating from both task and location lands in both id lists,
            // so it is matched against either entity.
            if (field.isCustomField()) {
                if (field.isCustomFieldWithOriginFromTask()) {
                    taskCustomFields += field.getFieldId() + ",";
                }
                if (field.isCustomFieldWithOriginFromLocation()) {
                    locationCustomFields += field.getFieldId() + ",";
                }
            }
        }

        if ((taskCustomFields.length() > 0) || (locationCustomFields.length() > 0)) {
            builder.append("exists(select 1 from customFieldValue CFV where (");

            if (taskCustomFields.length() > 0) {
                // The substring drops the trailing comma left by the collecting loop, so "11,12,"
                // becomes "11,12".
                builder.append("(CFV.entityId = Task.id and CFV.customFieldId in (")
                        .append(taskCustomFields.substring(0, taskCustomFields.length() - 1))
                        .append(")) ");
                if (locationCustomFields.length() > 0) {
                    builder.append("or ");
                }
            }

            if (locationCustomFields.length() > 0) {
                builder.append("(CFV.entityId = Task.locationId and CFV.customFieldId in (")
                        .append(locationCustomFields.substring(0, locationCustomFields.length() - 1))
                        .append(")) ");
            }

            builder.append(")")
                    .append(" and ")
                    .append("lower(CFV.externalValue) LIKE '%")
                    .append(pSearchText)
                    .append("%') ");
        }

        return builder.toString();
    }

    public String addOrderByGroupingField() {
        // The LIKE pattern matches any 10-character value with slashes in positions 3 and 6, that
        // is, the DD/MM/YYYY form. substr then takes characters 7 to 10 as the year, 4 and 5 as
        // the month and 1 and 2 as the day. Values of any other form sort as stored.
        return "CASE WHEN task.groupingField like  '__/__/____' " +
                "THEN (substr(task.groupingField, 7, 4) || '-' || substr(task.groupingField, 4, 2) || '-' || substr(task.groupingField, 1, 2)) " +
                "ELSE task.groupingField END"; //convert the groupingField field to yyyy-MM-dd in order to realize a correct sort
    }
}
