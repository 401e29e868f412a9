package com.cyvavik.umovandroid.adapter.materialdesign;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of the tasks list: when the user starts dragging the list, the activities strip
 * opened on a task row is closed, as the row it belongs to moves away.
 */
public class TasksOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * One instance serves every tasks list; it keeps no state of its own, so sharing it is
     * harmless.
     */
    private static TasksOnScrollListener instance;

    private TasksOnScrollListener() {
    }

    public static synchronized TasksOnScrollListener getInstance() {
        if (instance == null) {
            instance = new TasksOnScrollListener();
        }
        return instance;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // This reacts only to the start of a user drag, not to flings or settling. Lists with
        // other adapters are left alone.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && recyclerView.getAdapter() instanceof TasksAdapterMD) {
            ((TasksAdapterMD) recyclerView.getAdapter()).closeActivitiesTasksHorizontalScrollView();
        }
    }
}
