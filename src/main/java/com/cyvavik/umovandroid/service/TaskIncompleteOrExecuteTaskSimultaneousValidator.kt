/*
 * Checks whether another task blocks executing currentTask. A task blocks it either because it is
 * recorded as incomplete in the execution state, or because it already has executed activities
 * while simultaneous execution is disallowed. Each validate method returns a Pair of a message and
 * the blocking task, or an empty message and a new Task() when nothing blocks. The message
 * combines localized text with the blocking task's exhibition field one, which is evaluated as an
 * expression. The feature toggle and system parameters are read once in the constructor, so later
 * changes are not seen by this instance.
 */
package com.cyvavik.umovandroid.service

import android.app.Activity
import android.text.TextUtils
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.ActivityType
import com.cyvavik.umovandroid.model.FeatureToggle
import com.cyvavik.umovandroid.model.SystemParameters
import com.cyvavik.umovandroid.model.Task
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship

class TaskIncompleteOrExecuteTaskSimultaneousValidator {
    private val activity: Activity
    private val currentTask: Task
    private var taskActivityTaskRelationshipService: TaskActivityTaskRelationshipService
    private var taskService: TaskService
    private var featureToggle: FeatureToggle
    private var systemParameters: SystemParameters

    constructor(activity: Activity, currentTask: Task) {
        this.activity = activity
        this.currentTask = currentTask

        this.taskActivityTaskRelationshipService = TaskActivityTaskRelationshipService(activity)
        this.taskService = TaskService(activity)
        this.featureToggle = FeatureToggleService(activity).getFeatureToggle()
        this.systemParameters = SystemParametersService(activity).getSystemParameters()
    }

    /**
     * True only when the block-by-activity-type toggle is on and activity types are shown. This
     * decides which relationship query is used.
     */
    private fun isValidateExecuteSimultaneousTaskByActivityType(): Boolean {
        return featureToggle.isEnableBlockTaskExecutionByActivityType() && systemParameters.isShowActivityType
    }

    /**
     * Evaluates the configured exhibition expression with OperandParser against the
     * TaskExecutionManager singleton and returns its value as text.
     */
    fun executeOperandForGetTaskExhibitionFieldOne(taskExhibitionOne: String): String {
        val expressionResultObject =
            OperandParser(activity, TaskExecutionManager.getInstance())
                .parseOperand(taskExhibitionOne, null)
                .getValue()
        return expressionResultObject.toString()
    }

    /**
     * Example: "Busy" and "Task 9" give "Busy\n\nTask 9".
     */
    fun getBaseMessage(messageToValidation: String, taskDescription: String): String {
        val messageResult = StringBuilder(messageToValidation)
        messageResult.append("\n\n")
        messageResult.append(taskDescription)
        return messageResult.toString()
    }

    /**
     * With the LaRepublica interface toggle on, an extra instruction line is appended; otherwise
     * only the base message is used.
     */
    fun getMessage(messageToValidation: String, taskDescription: String): String {
        if (featureToggle.isEnableLaRepublicaInterface()) {
            return getMessageWithExecuteTaskIncompleted(messageToValidation, taskDescription)
        } else {
            return this.getBaseMessage(messageToValidation, taskDescription)
        }
    }

    /**
     * The result is the message, a blank line, the description, a blank line, then the
     * executeTaskToValidationByIncompleteOrSimultaneous resource text.
     */
    fun getMessageWithExecuteTaskIncompleted(
        messageToValidation: String,
        taskDescription: String
    ): String {
        return String.format(
            "%s\n\n%s",
            getBaseMessage(messageToValidation, taskDescription),
            activity.getResources()
                .getString(R.string.executeTaskToValidationByIncompleteOrSimultaneous)
        )
    }

    /**
     * Only the first matching relationship is used; returns null when the query finds none.
     */
    fun getTaskActivityTaskRelationshipWhenExecutedActivityOnAnotherTask(task: Task): TaskActivityTaskRelationship? {
        val queryResult: List<TaskActivityTaskRelationship> = if (isValidateExecuteSimultaneousTaskByActivityType())
            taskActivityTaskRelationshipService
                .retrieveSomeExecutedActivityOnAnotherTaskByActivityType(task)
        else
            taskActivityTaskRelationshipService
                .retrieveSomeExecutedActivityOnAnotherTask(task)

        return if (!queryResult.isEmpty()) (queryResult[0]) else null
    }

    /**
     * The expression source depends on settings. With activity types shown, it is the task's
     * activity type's field 1, falling back to the plain description when that type is missing.
     * Otherwise it is the system-wide field 1.
     */
    fun getTaskExhibitionFieldOne(currentTask: Task): String {
        // set temporarily the current task in order to prepare the attribute data (the key used)
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(currentTask)
        val taskExhibitionFieldOneValue: String
        if (systemParameters.isShowActivityType) {
            val activityType: ActivityType? = ActivityTypeService(activity)
                .retrieveById(currentTask.getActivityTypeId())
            if (activityType != null) {
                taskExhibitionFieldOneValue =
                    executeOperandForGetTaskExhibitionFieldOne(activityType.getTaskExhibitionField1())
            } else {
                taskExhibitionFieldOneValue = currentTask.getDescription()
            }
        } else {
            taskExhibitionFieldOneValue =
                executeOperandForGetTaskExhibitionFieldOne(systemParameters.getTaskExhibitionField1())
        }

        // Clears the temporary current task after evaluation so later attribute lookups do not
        // keep reading this task.
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null)
        return taskExhibitionFieldOneValue
    }

    /**
     * The check runs only when simultaneous execution is disallowed and the current task has no
     * execution yet, so a task that is already started is never blocked here. The blocking task is
     * reloaded by the id found on the relationship.
     */
    fun validateIfExecuteSimultaneousTask(): Pair<String, Task> {
        if (systemParameters.isDontExecuteSimultaneousTask() && !taskActivityTaskRelationshipService.taskHasSomeExecution(
                currentTask.getId()
            )
        ) {
            val taskActivityTaskRelationship: TaskActivityTaskRelationship? =
                getTaskActivityTaskRelationshipWhenExecutedActivityOnAnotherTask(currentTask)
            if (taskActivityTaskRelationship != null) {
                val taskInExecutionPendent = taskService.retrieveById(taskActivityTaskRelationship.getTaskId())
                val message: String = LanguageService.getValue(activity, "message.dontExecuteSimultaneousTask")
                val task: Task = taskInExecutionPendent
                val msg: String = getMessage(
                    message,
                    getTaskExhibitionFieldOne(task)
                )
                return Pair<String, Task>(msg, task)
            }
        }

        // An empty message with a blank Task means no conflict was found.
        return Pair<String, Task>("", Task())
    }

    fun validateIfIncompleteTask(): Pair<String, Task> {
        val task: Task? = verifyIncompleteTask(currentTask.getId())

        if (task != null) {
            val taskExhibitionFieldOne: String = getTaskExhibitionFieldOne(task)

            // An HTML exhibition value is not embedded in the text. A fixed resource message is
            // returned with the task instead.
            if (valueContainsHtml(taskExhibitionFieldOne)) {
                val htmlMessageToRefreshParent: String =
                    activity.getResources().getString(R.string.taskIncompleteWithHtmlMessage)

                return Pair<String, Task>(htmlMessageToRefreshParent, task)
            } else {
                val msg: String = getMessage(
                    LanguageService.getValue(activity, "message.taskIncomplete"),
                    taskExhibitionFieldOne
                )

                return Pair<String, Task>(msg, task)
            }
        } else {
            return Pair<String, Task>("", Task())
        }
    }

    /**
     * Matches only the exact upper- or lower-case markers. For example, "<Html>" or "<!DocType "
     * is not detected, and an empty value is never HTML.
     */
    fun valueContainsHtml(value: String): Boolean {
        return (!TextUtils.isEmpty(value) &&
                (value.contains("<HTML>") ||
                        value.contains("<html>") ||
                        value.contains("<!DOCTYPE ") ||
                        value.contains("<!doctype ")))
    }

    /**
     * A stored id of 0 or less means no incomplete task. An id equal to taskId means the current
     * task is the incomplete one, so it does not block itself. For example, with a stored id of 42
     * and a taskId of 42 the result is null, while a taskId of 7 looks up task 42.
     */
    fun verifyIncompleteTask(taskId: Long): Task? {
        val executionStateService: ExecutionStateService =
            ServiceProvider(activity)
                .getService(ExecutionStateService::class.java)
        val incompleteItemTaskId: Long =
            executionStateService.getExecutionState().getIncompleteItemTaskId()

        if (incompleteItemTaskId > 0L &&
            incompleteItemTaskId != taskId
        ) {
            // A Task carrying only the id is passed to retrieve as the lookup criterion.
            val task: Task = Task()
            task.setId(incompleteItemTaskId)

            val taskServiceWithContext: TaskService =
                ServiceProvider(activity).getService(TaskService::class.java)

            val queryResult =
                taskServiceWithContext.retrieve(task).getQueryResult()

            // The stored id points to no existing task, so the incomplete-activity information is
            // cleared and nothing blocks.
            if (queryResult.isEmpty()) {
                executionStateService.clearIncompleteActivityInformation()

                return null
            } else {
                return queryResult[0]
            }
        } else {
            return null
        }
    }
}
