package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.TaskTypeService;
import com.cyvavik.umovandroid.view.ActivityTaskNew;

/**
 * Data button of a task in the old interface's task list: the task becomes the current one and its
 * data screen opens, offering to execute the task only when the list offers it.
 */
public class ActionSelectTaskDataOldUiVersion extends ActionSelectTask {

	private final boolean showExecute;

	public ActionSelectTaskDataOldUiVersion(Activity activity, long taskId, boolean showExecute) {
		// The task is read here by its id, since the superclass takes a task rather than an id.
		super(activity, new TaskService(activity).retrieveTaskWithLocal(taskId), false, true, false);
		this.showExecute = showExecute;
	}

	@Override
	public void doAction() {
		Task task = getTask();
		// The current task and its type are set before flowViewTaskData runs, so the screen it
		// prepares belongs to this task.
		TaskExecutionManager.getInstance().setCurrentTask(task);
		TaskExecutionManager.getInstance().setCurrentTaskType(new TaskTypeService(getActivity()).retrieveById(task.getTaskTypeId()));

		flowViewTaskData();
	}

	@Override
	protected void flowViewTaskData() {
		super.flowViewTaskData();
		// Runs after the superclass has set the result's intent, which it then extends with
		// whether execution is offered.
		getResult().getIntent().putExtra(ActivityTaskNew.ID_EXTRA_CAN_EXECUTE_TASK, showExecute);
	}
}
