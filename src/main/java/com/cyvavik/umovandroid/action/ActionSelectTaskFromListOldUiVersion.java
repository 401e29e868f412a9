package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.acceleratedactivity.ActionExecuteAcceleratedActivity1;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.TaskTypeService;

/**
 * Class that represent the Action to perform when any task is selected by the user from list in the old ui version
 *
 */
public class ActionSelectTaskFromListOldUiVersion extends ActionSelectTask {

	/**
	 * Old list view: always loads the full task into the execution manager before deciding the
	 * flow.
	 */
	private Task task;

	public ActionSelectTaskFromListOldUiVersion(Activity activity, Task task) {
		super(activity, task, false, true);
		this.task = task;
		// Disables the details screen, so the base flow always goes to execution unless
		// overridden.
		setAllowShowTaskDetailsScreen(false);
	}

	private void setTaskAndTaskTypeOnTaskExecutionManager() {
		Task fullTask = new TaskService(getActivity()).retrieveTaskWithLocal(task.getId());
		TaskType taskType = new TaskTypeService(getActivity()).retrieveById(fullTask.getTaskTypeId());

		TaskExecutionManager.getInstance().setCurrentTask(fullTask);
		TaskExecutionManager.getInstance().setCurrentTaskType(taskType);
	}

	@Override
	public void doAction() {
		// Loaded first so the accelerated branch also finds the current task and type set.
		setTaskAndTaskTypeOnTaskExecutionManager();
		TaskService taskService = new TaskService(getActivity());
		// Accelerated tasks bypass every validation and sync check of the parent.
		if (taskService.isMustExecuteTaskAccelerated(getTask())) {
			getResult().setNextAction(new ActionExecuteAcceleratedActivity1(getActivity(), getTask(), false));
		}
		else {
			super.doAction();
		}
	}

	@Override
	protected void flowViewTaskData() {
		// Replaces the details screen with direct forward execution, ignoring any activity to
		// execute.
		getResult().setNextAction(new ActionExecuteTask(getActivity(), ActionExecuteTask.FORWARD_FLOW, true));
	}

}
