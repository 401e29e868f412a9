/*
 * Fills a task list fragment for a given activity type. It first clears the fragment's search when
 * TaskExecutionManager reports that moving from the current activity type to this one calls for
 * it. It then takes the manager's cached no-tabs task list, or, if none is cached, loads tasks
 * through TaskService up to the configured limit. The list is handed to the fragment. Calls that
 * act on the fragment's views are posted with runOnUiThread, while setTasks runs on the calling
 * thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.ITaskFragmentBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.List;

public class ActionCreateTaskFragment extends LinkedAction {

    private final ITaskFragmentBehavior taskFragmentBehavior;
    private final ActivityType activityType;
    private final SystemParameters systemParameters;
    private final TaskService taskService;

    public ActionCreateTaskFragment(Activity activity, ITaskFragmentBehavior taskFragmentBehavior, ActivityType activityType) {
        super(activity);
        this.taskFragmentBehavior = taskFragmentBehavior;
        this.activityType = activityType;
        this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        this.taskService = new TaskService(getActivity());
    }

    private void closeAndClearMaterialDesignSearchLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskFragmentBehavior.closeAndClearSearch();
            }
        });
    }

    private void loadTasksOnFragment(List<Task> tasks) {
        // The list is set before showTasks is posted, so it is already in place when showTasks
        // runs on the UI thread.
        taskFragmentBehavior.setTasks(tasks);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskFragmentBehavior.showTasks();
            }
        });
    }

    @Override
    public void doAction() {
        // This is the type that is current before the change; it is compared with the type this
        // action was built for.
        final ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();

        if (TaskExecutionManager.clearSearchWhenChangeActivityType(currentActivityType, activityType)) {
            closeAndClearMaterialDesignSearchLayout();

        }

        List<Task> taskList = TaskExecutionManager.getInstance().getTasksWhenHasNoTabs();
        // Only null triggers a load; an empty cached list is shown as it is.
        if (taskList == null) {
            // The limit comes from the system parameters read in the constructor.
            taskList = taskService.loadTasks(activityType, systemParameters.getLimitListTasks());
        }
        loadTasksOnFragment(taskList);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
