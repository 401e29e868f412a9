/*
 * Searches tasks in the current activity type for a text entered by the user and lists the matches
 * in an alert list. If nothing matches it shows a not-found message. Picking an item makes that
 * task, loaded again by id, the current task in TaskExecutionManager, and then runs
 * ActionSelectTask through the proxy.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.List;

public class ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId extends ActionBehavior {

    private String value;

    public ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId(Activity activity, boolean runNow, final String value) {
        super(activity, runNow);

        this.value = value;
    }

    @Override
    protected void onSelectItemAlertList(Object listItem, int position) {
        // Outside material design ActionSelectTask leaves the current task as it is, so the picked
        // task, with its location and type, becomes the current one here.
        TaskService taskService = new TaskService(getActivity());
        taskService.setTaskAndTaskTypeOnTaskExecutionManager(taskService.retrieveTaskWithLocal(((Task) listItem).getId()));
        executeProxyAction(new ActionSelectTask(getActivity(), (Task) listItem, false, true));
    }

    @Override
    public void run() {

        // A blank or whitespace-only value does nothing and shows no message. value itself must
        // not be null, because trim is called on it. The untrimmed value is what gets searched.
        if (!TextUtils.isEmpty(value.trim())) {

            // Results are limited to the activity type currently held by TaskExecutionManager.
            final ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
            List<Task> tasks = new TaskService(getActivity()).searchTasks(value, currentActivityType);

            if (tasks.isEmpty()) {
                showMessage(LanguageService.getValue(getActivity(), "message.taskNotFound"));
            } else {
                final boolean showCommand = false;

                showAlertList(tasks, LanguageService.getValue(getActivity(), "searchItemByAlternativeCode.resultTitle"), showCommand, false);
            }
        }
    }
}
