package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.TaskFieldDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fields of tasks (TASKFIELD): those of each task (label and value, by task id) and, under task
 * id 0, the fields asked when the agent creates a task (end date 25, end time 26, observation 12,
 * filters 15 to 17).
 */
public class TaskFieldService extends CrudService<TaskField> {

	private static final int FIRST_FILTER_FIELD_ID = 15;
	private static final int LAST_FILTER_FIELD_ID = 17;

	public TaskFieldService(Context context) {
		super(new TaskFieldDAO(context));
	}

	/**
	 * The default end date of a new task: a number is that many days from today, anything else
	 * a date ("yyyy-MM-dd"); null when there is none.
	 */
	public Date getDefaultProvidedEndTaskDate(String defaultValue) {
		if (TextUtils.isEmpty(defaultValue)) {
			return null;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			// Example: "3" on the 10th gives the 13th at the current time of day, and "-1" gives
			// yesterday.
			calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(defaultValue.trim()));
			return calendar.getTime();
		} catch (NumberFormatException e) {
			// A value that is not a number is read as a date in the database format.
			return new DateFormatter().convertStringDBFormatToDate(defaultValue);
		}
	}

	/**
	 * The default end time of a new task: a number is that many hours from now, anything else a
	 * time ("HH:mm") of today; null when there is none.
	 */
	public Date getDefaultProvidedEndTaskTime(String defaultValue) {
		if (TextUtils.isEmpty(defaultValue)) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		try {
			// Example: "2" at 09:40 gives 11:40; at 23:00 it rolls into the next day.
			calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(defaultValue.trim()));
			return calendar.getTime();
		} catch (NumberFormatException e) {
			// The same parser as for dates; only the hour and minute of its result are used.
			Date time = new DateFormatter().convertStringDBFormatToDate(defaultValue);
			if (time == null) {
				return null;
			}
			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTime(time);
			// Example: "17:30" gives today at 17:30:00.000, even when that time has already
			// passed.
			calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}
	}

	private static void sortByFieldId(List<TaskField> taskFields) {
		Collections.sort(taskFields, new Comparator<TaskField>() {
			@Override
			public int compare(TaskField first, TaskField second) {
				return first.getFieldId() - second.getFieldId();
			}
		});
	}

	/**
	 * The fields of the task that are shown on its screen.
	 */
	public DataResult<TaskField> retrieveTaskFieldsToShow(Task task) {
		List<TaskField> taskFields = new ArrayList<TaskField>();
		// Reads the fields of every task and filters them here, so the order comes only from the
		// sort below.
		for (TaskField taskField : retrieveAll().getQueryResult()) {
			if (taskField.getTaskId() == task.getId() && taskField.isShowOnView()) {
				taskFields.add(taskField);
			}
		}
		sortByFieldId(taskFields);
		return new DataResult<TaskField>(true, "", taskFields);
	}

	/**
	 * The filters asked when a task is created, those shown to the agent.
	 */
	public List<TaskField> retrieveTaskFiltersWhenVisibileToShowOnView() {
		List<TaskField> filters = new ArrayList<TaskField>();
		for (TaskField taskField : retrieveAll().getQueryResult()) {
			// Task id 0 marks the fields asked when a task is created; ids outside 15 to 17 are
			// left out even when shown.
			if (taskField.getTaskId() == 0 && taskField.isShowOnView()
					&& taskField.getFieldId() >= FIRST_FILTER_FIELD_ID && taskField.getFieldId() <= LAST_FILTER_FIELD_ID) {
				filters.add(taskField);
			}
		}
		sortByFieldId(filters);
		return filters;
	}
}
