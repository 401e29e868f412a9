package com.cyvavik.umovandroid.fragment;

import com.cyvavik.umovandroid.model.Task;

import java.util.List;

/**
 * A fragment that shows a list of tasks: it receives the tasks, shows them and can close and
 * clear its search.
 */
public interface ITaskFragmentBehavior {

    void closeAndClearSearch();

    void setTasks(List<Task> tasks);

    void showTasks();
}
