/*
 * Searches tasks by a query string for the fragment's activity type and shows them in
 * TaskFragmentMD. doAction stores basic fields through SearchTaskAndLocationFieldsService, sets
 * the manager's task display mode to 1 and runs TaskService.searchTasks. The list is handed to the
 * fragment, and showTasks then runs on the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.TaskFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.List;

public class ActionSearchTasksMD extends LinkedAction {
    /**
     * Set by doAction and read by loadResultFromTaskSearch, so that method must run after the
     * search.
     */
    private List<Task> tasks;
    private final TaskFragmentMD taskFragment;
    private final String queryValue;
    private final TaskService taskService;

    public ActionSearchTasksMD(Activity activity, TaskFragmentMD taskFragmentMD, String queryValue) {
        super(activity);
        this.taskFragment = taskFragmentMD;
        this.queryValue = queryValue;
        this.taskService = new TaskService(getActivity());
    }

    private void loadResultFromTaskSearch() {
        // The tasks are set on the calling thread; only showTasks is posted to the UI thread.
        taskFragment.setTasks(tasks);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskFragment.showTasks();
            }
        });

    }

    @Override
    public void doAction() {
        new SearchTaskAndLocationFieldsService(getActivity()).storeBasicFields();
        // A static call, unlike the instance calls to TaskExecutionManager elsewhere.
        TaskExecutionManager.setModeShowTasks(1);
        tasks = taskService.searchTasks(queryValue, taskFragment.getActivityType());
        loadResultFromTaskSearch();
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {

    }
}
