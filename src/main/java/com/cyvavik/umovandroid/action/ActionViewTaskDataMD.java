package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.TaskTypeService;

/**
 * Data option of a task in the material design task list: the task, read with its location,
 * becomes the current one and its data screen opens.
 */
public class ActionViewTaskDataMD extends ActionSelectTask {

	public ActionViewTaskDataMD(Activity activity, Task task) {
		super(activity, task, false, true, false);
	}

	@Override
	public void doAction() {
		// The task is read again by its id, together with its location. That copy, not the one
		// passed in, becomes the current task.
		Task fullTask = new TaskService(getActivity()).retrieveTaskWithLocal(getTask().getId());
		TaskExecutionManager.getInstance().setCurrentTask(fullTask);
		// Task and task type are both set before flowViewTaskData opens the data screen.
		TaskExecutionManager.getInstance().setCurrentTaskType(new TaskTypeService(getActivity()).retrieveById(fullTask.getTaskTypeId()));

		flowViewTaskData();
	}
}
