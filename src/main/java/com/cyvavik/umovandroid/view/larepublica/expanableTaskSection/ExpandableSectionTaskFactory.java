/*
 * Turns one group of tasks and its display options into a SectionedRecyclerViewAdapter section,
 * choosing the section class and item layout from the configured TaskViewType. The constructor
 * only stores its arguments; makeSection does the work and, for every view type, first passes the
 * tasks through getTasksWithShowDetailsOrIfAvailable, which may flag the first two tasks according
 * to the system parameters. CARD_33, CARD_50 and CARD_100 yield a horizontal card row,
 * GRID_WITH_CARD_50 a grid section, and the remaining types a vertical list with a layout chosen
 * per type.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableSectionTaskFactory {

    /**
     * The caller's list itself, not a copy; getTasksWithShowDetailsOrIfAvailable changes flags on
     * its elements, and every section built here receives this same list.
     */
    private final List<Task> tasks;
    private final Activity activity;
    private final SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private final String sectionTagIdentifier;
    private final String groupDescription;
    private final TaskViewType viewTaskType;
    private final boolean showHeaderDataLocationAndTask;
    protected String taskExhibitionField1;
    protected String taskExhibitionField2;
    protected String taskExhibitionField3;
    protected String taskExhibitionField4;
    private final ActivityType activityType;
    /**
     * Read only for the show-first-task-only-data flag; it is not handed on to the sections built
     * here.
     */
    private final SystemParameters systemParameters;

    public ExpandableSectionTaskFactory(String cardIndentifier, Activity activity, ActivityType activityType,
                                        List<Task> tasks, SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter, String groupDescription,
                                        TaskViewType viewTaskType, boolean showHeaderDataLocationAndTask,
                                        String taskExhibitionField1, String taskExhibitionField2,
                                        String taskExhibitionField3, String taskExhibitionField4, SystemParameters systemParameters) {
        // The cardIndentifier argument becomes the section's tag identifier.
        this.sectionTagIdentifier = cardIndentifier;
        this.tasks = tasks;
        this.activity = activity;
        this.sectionedRecyclerViewAdapter = sectionedRecyclerViewAdapter;
        this.groupDescription = groupDescription;
        this.viewTaskType = viewTaskType;
        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
        this.taskExhibitionField1 = taskExhibitionField1;
        this.taskExhibitionField2 = taskExhibitionField2;
        this.taskExhibitionField3 = taskExhibitionField3;
        this.taskExhibitionField4 = taskExhibitionField4;
        this.activityType = activityType;
        this.systemParameters = systemParameters;
    }

    /**
     * When the show-first-task-only-data parameter is on, marks the first task to show its data
     * and the second as available, then returns the same list; with the parameter off the list
     * comes back untouched. The size checks keep short lists safe from index errors: an empty list
     * gets no flags and a one-task list only the first. With three tasks, task 0 and task 1 are
     * flagged and task 2 is left as it was; the flags are only ever set to true, so repeated calls
     * change nothing further.
     */
    private List<Task> getTasksWithShowDetailsOrIfAvailable() {
        if (systemParameters.isShowFirstTaskOnlyData()) {
            if (tasks.size() > 0) {
                tasks.get(0).setShowTaskDataWhenShowFirstTaskOnlyDataIsTrue(true);
            }
            if (tasks.size() > 1) {
                tasks.get(1).setFirstTaskAvailable(true);
            }
        }
        return tasks;
    }

    /**
     * Each call builds a new section object over the same task list. A null viewTaskType makes the
     * switch throw NullPointerException.
     */
    public Section makeSection() {
        switch (viewTaskType) {
            case CARD_33:
                // The three card types differ only in the TaskViewType handed on, which sets the
                // card width and card layout inside the horizontal section.
                return new ExpandableHorizontalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription,
                        getTasksWithShowDetailsOrIfAvailable(), TaskViewType.CARD_33, sectionedRecyclerViewAdapter, showHeaderDataLocationAndTask,
                        taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4);
            case CARD_50:
                return new ExpandableHorizontalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription,
                        getTasksWithShowDetailsOrIfAvailable(), TaskViewType.CARD_50, sectionedRecyclerViewAdapter, showHeaderDataLocationAndTask,
                        taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4);
            case CARD_100:
                return new ExpandableHorizontalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription,
                        getTasksWithShowDetailsOrIfAvailable(), TaskViewType.CARD_100, sectionedRecyclerViewAdapter, showHeaderDataLocationAndTask,
                        taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4);
            // List types reuse the vertical section and differ only in the item layout resource
            // passed in.
            case LIST_WITH_TEXT_AND_SMALL_IMAGE:
                return new ExpandableVerticalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription,
                        getTasksWithShowDetailsOrIfAvailable(), R.layout.fragment_task_section_item_simple_list_with_small_image,
                        sectionedRecyclerViewAdapter, showHeaderDataLocationAndTask, taskExhibitionField1, taskExhibitionField2,
                        taskExhibitionField3, taskExhibitionField4);
            case LIST_WITHOUT_IMAGE_ONLY_TEXT:
                return new ExpandableVerticalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription,
                        getTasksWithShowDetailsOrIfAvailable(), R.layout.fragment_task_section_item_simple_list_without_image, sectionedRecyclerViewAdapter,
                        showHeaderDataLocationAndTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4);
            case BANNER:
                return new ExpandableVerticalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription, getTasksWithShowDetailsOrIfAvailable(),
                        R.layout.fragment_task_section_item_banner, sectionedRecyclerViewAdapter, showHeaderDataLocationAndTask,
                        taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4);
            case LIST_WITH_TEXT_AND_BIG_IMAGE:
                return new ExpandableVerticalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription, getTasksWithShowDetailsOrIfAvailable(),
                        R.layout.fragment_task_section_item_simple_list_with_big_image, sectionedRecyclerViewAdapter,
                        showHeaderDataLocationAndTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3,
                        taskExhibitionField4);
            // Only this type uses the grid section, with the fragment_task_section_grid_card
            // layout.
            case GRID_WITH_CARD_50:
                return new ExpandableVerticalGridTaskSection(sectionTagIdentifier, activity, activityType, groupDescription, getTasksWithShowDetailsOrIfAvailable(),
                        R.layout.fragment_task_section_grid_card, sectionedRecyclerViewAdapter, showHeaderDataLocationAndTask,
                        taskExhibitionField1, taskExhibitionField2, taskExhibitionField3, taskExhibitionField4);
            // Any view type without its own case falls back to the same vertical small-image list
            // as LIST_WITH_TEXT_AND_SMALL_IMAGE.
            default:
                return new ExpandableVerticalTaskSection(sectionTagIdentifier, activity, activityType, groupDescription,
                        getTasksWithShowDetailsOrIfAvailable(),
                        R.layout.fragment_task_section_item_simple_list_with_small_image, sectionedRecyclerViewAdapter,
                        showHeaderDataLocationAndTask, taskExhibitionField1, taskExhibitionField2, taskExhibitionField3,
                        taskExhibitionField4);
        }
    }
}
