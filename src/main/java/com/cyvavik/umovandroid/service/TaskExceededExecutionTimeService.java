package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.TaskExceededExecutionTimeDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExceededExecutionTime;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tasks whose execution time ran out (TaskExceededExecutionTime): when a task offering the
 * "execution time exceeded" activity is not started by its expected end (plus its tolerance),
 * that activity is executed and finalized by itself, once per task.
 */
public class TaskExceededExecutionTimeService extends CrudService<TaskExceededExecutionTime> {

	public TaskExceededExecutionTimeService(Context context) {
		super(new TaskExceededExecutionTimeDAO(context));
	}

	private ActivityTask retrieveExecutionTimeExceededActivity() {
		// Looked up on each call rather than cached, so the result follows the activities
		// currently stored.
		return new ActivityTaskService(getContext()).retrieveTemplateActivity(ActivityTaskStructuralFunctionType.EXECUTION_TIME_EXCEEDED);
	}

	/**
	 * Only environments with an "execution time exceeded" activity need the check.
	 */
	public boolean mustCheckTaskTimeExceeded() {
		return retrieveExecutionTimeExceededActivity() != null;
	}

	private TaskExceededExecutionTime retrieveByTaskId(long taskId) {
		TaskExceededExecutionTime toFind = new TaskExceededExecutionTime();
		toFind.setTaskId(taskId);
		// Null when the task has no record; only the first match is used.
		return retrieve(toFind).getFirstElementFromQueryResult();
	}

	public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
		for (TaskIdChange taskIdChange : taskIdChanges) {
			TaskExceededExecutionTime taskExceededExecutionTime = retrieveByTaskId(taskIdChange.getCurrentId());
			if (taskExceededExecutionTime != null) {
				// The record is re-created under the new id, carrying over its stored deadline and
				// exceeded flag.
				delete(taskExceededExecutionTime);
				taskExceededExecutionTime.setTaskId(taskIdChange.getNewId());
				create(taskExceededExecutionTime);
			}
		}
	}

	public void deleteByTaskId(long taskId) {
		TaskExceededExecutionTime taskExceededExecutionTime = retrieveByTaskId(taskId);
		if (taskExceededExecutionTime != null) {
			delete(taskExceededExecutionTime);
		}
	}

	/**
	 * The moment the task's time runs out: its expected end (or, without one, its planned date)
	 * plus the tolerance after the end; null when the task has no date.
	 */
	private Date getDeadline(Task task, DateFormatter dateFormatter) {
		// The expected end wins; the planned date is used only when the end is empty.
		String dateAndTime = !TextUtils.isEmpty(task.getExpectedEndingDateAndTime()) ? task.getExpectedEndingDateAndTime() : task.getDateAndTime();
		if (TextUtils.isEmpty(dateAndTime)) {
			return null;
		}
		Date date = dateFormatter.convertStringInternalFormatToDateAndTime(dateAndTime);
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		try {
			if (!TextUtils.isEmpty(task.getMinutesOfToleranceAfterEnd())) {
				// Example: an end at 10:00 with tolerance "15" gives a deadline of 10:15; a
				// negative number moves it earlier.
				calendar.add(Calendar.MINUTE, Integer.parseInt(task.getMinutesOfToleranceAfterEnd().trim()));
			}
		} catch (NumberFormatException e) {
			// no tolerance
		}
		return calendar.getTime();
	}

	/**
	 * Runs the "execution time exceeded" activity on every task whose time ran out without the
	 * agent starting it.
	 */
	public void verifyAllTasks() {
		ActivityTask activityTask = retrieveExecutionTimeExceededActivity();
		if (activityTask == null) {
			return;
		}

		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getContext());
		DateFormatter dateFormatter = new DateFormatter();
		// One instant for the whole pass, so every task is judged against the same now.
		Date now = new Date();

		for (Task task : new TaskService(getContext()).retrieveAll().getQueryResult()) {
			// Skips tasks that do not offer the activity or have it finalized, and tasks on which
			// an activity was already executed.
			if (!taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(activityTask, task)
					|| taskActivityTaskRelationshipService.taskHasSomeExecution(task.getId())) {
				continue;
			}

			Date deadline = getDeadline(task, dateFormatter);
			if (deadline == null) {
				continue;
			}

			TaskExceededExecutionTime taskExceededExecutionTime = retrieveByTaskId(task.getId());
			if (taskExceededExecutionTime == null) {
				taskExceededExecutionTime = new TaskExceededExecutionTime();
				taskExceededExecutionTime.setTaskId(task.getId());
				// The deadline is stored only when the record is first created; the check below
				// uses the deadline computed on this pass.
				taskExceededExecutionTime.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(deadline));
				create(taskExceededExecutionTime);
			}

			// The flag is saved before the activity runs, so each task triggers the activity at
			// most once, even if the run fails.
			if (!taskExceededExecutionTime.isTimeAlreadyExceeded() && now.after(deadline)) {
				taskExceededExecutionTime.setTimeAlreadyExceeded(true);
				update(taskExceededExecutionTime);
				new AutomaticActivityExecutionService(getContext()).executeAndFinishActivityAutomatically(activityTask, task);
			}
		}
	}
}
