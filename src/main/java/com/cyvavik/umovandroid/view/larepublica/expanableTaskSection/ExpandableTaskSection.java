/*
 * Renders one collapsible group of tasks for a sectioned RecyclerView; subclasses supply the
 * layout, the view holders and the binding of each row. The constructor loads the system
 * parameters, the theme, the execution state and the suspended activity/task list once, then
 * decides whether the header is shown. Subclasses set the task list, the activity type and four
 * exhibition field expressions, then call setValuesToDetails for each card. That method either
 * writes placeholder text or evaluates each expression against the task and sends the result to a
 * TextView, or to a WebView when the result is HTML. Selecting a task first stores a global list
 * position in shared preferences through TaskListState, then runs the pre-selection validation
 * action.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShowMapDataLocationTaskAndAnaliticalQueryOption;
import com.cyvavik.umovandroid.action.ActionValidationsBeforeSelectTask;
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public abstract class ExpandableTaskSection extends StatelessSection {

    private final CustomTheme customTheme;
    private final MultimediaLinksService multimediaLinksService;
    private final ExecutionState executionState;
    protected Activity activity;
    private final List<SuspendedActivityAndTask> suspendedActivityAndTasks;
    private final OperandParser operandParser;
    protected String taskExhibitionField1;
    protected String taskExhibitionField2;
    protected String taskExhibitionField3;
    protected String taskExhibitionField4;
    protected SectionedRecyclerViewAdapter sectionAdapter;
    protected ActivityType activityType;
    protected SystemParameters systemParameters;
    private List<Task> tasks;
    protected String title;
    protected int imageViewDimensionAsGrid;
    private final TaskListState taskListState;
    /**
     * Starts expanded. The header click flips it, and subclasses read it when counting rows, so a
     * collapsed section reports no content items.
     */
    protected boolean expanded = true;
    protected boolean showHeaderDataLocationAndTask;
    /**
     * Must parse as an int for saveTaskListGlobalSelectedPosition, which looks up the earlier
     * sections by the tags "0" up to this number minus one.
     */
    private final String sectionTagIdentifier;

    public ExpandableTaskSection(String sectionTagIdentifier, Activity activity, int headerResourceId, int contentItemRatio, String title, SectionedRecyclerViewAdapter sectionAdapter) {
        super(headerResourceId, contentItemRatio);
        this.sectionTagIdentifier = sectionTagIdentifier;
        this.activity = activity;
        // getDimension returns pixels as a float, and the cast truncates it. The value is used as
        // both the width and the height of grid icons.
        this.imageViewDimensionAsGrid = (int)activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
        SystemParametersService systemParametersService = new SystemParametersService(activity);
        this.systemParameters = systemParametersService.getSystemParameters();
        CustomThemeService customThemeService = new CustomThemeService(activity);
        this.customTheme = customThemeService.getCustomTheme();
        this.multimediaLinksService = new MultimediaLinksService(this.activity);
        this.operandParser = new OperandParser(activity, TaskExecutionManager.getInstance());
        this.title = title;
        this.sectionAdapter = sectionAdapter;
        ExecutionStateService executionStateService = new ExecutionStateService(activity);
        this.executionState = executionStateService.getExecutionState();
        this.taskListState = new TaskListState(this.activity);
        // Fetched once here and read by setTaskStatus to mark tasks that have a suspended
        // activity.
        this.suspendedActivityAndTasks = TaskExecutionManager.getInstance().getSuspendedActivityAndTasks();
        // Must run last, because it reads title and systemParameters, which are assigned above.
        hiddenHeader();
    }

    /**
     * Expects the current task to be set in TaskAttributeRetriever by the caller
     * (setValuesOnTaskCard), so the expression resolves against that task. The parsed value is
     * turned into a string and passed through the euro-sign replacement.
     */
    private String getTaskExhibitionFieldOfTask(String expressionTaskField) {
        Object value = operandParser.parseOperand(expressionTaskField, null).getValue();
        String stringValue = value.toString();
        stringValue = TextUtils.isEmpty(stringValue) ? "" : stringValue;
        stringValue = AnswerUtils.instance.replaceEuroSignWithEncodingCorrectWhenHas(stringValue);
        return stringValue;
    }

    private void hiddenHeader() {
        // By the grouping, the header is hidden when the title is empty, or when activity types
        // are shown together with the WITH_TABS exhibition type. Otherwise the section keeps its
        // header.
        if (TextUtils.isEmpty(title) ||
                (systemParameters.isShowActivityType())
                        && systemParameters.getTaskExhibitionType() == TasksExhibitionType.WITH_TABS) {
            super.setHasHeader(false);
        }
    }

    /**
     * Turns a position inside this section into a 1-based position across the whole list. The item
     * totals of every earlier section are added, then 1. For example, with tag "2", position 1 and
     * earlier totals of 3 and 4, it stores 1+4+3+1 = 9. A non-numeric tag or a missing section
     * throws, which is caught, so nothing is stored.
     */
    private void saveTaskListGlobalSelectedPosition(int selectedPosition) {
        try {
            int currentIndex = Integer.parseInt(sectionTagIdentifier);
            if (currentIndex > 0 ) {
                while (currentIndex > 0) {
                    currentIndex--;
                    int sectionItemsTotal = sectionAdapter.getSection(String.valueOf(currentIndex)).getSectionItemsTotal();
                    selectedPosition+=sectionItemsTotal;
                }
            }
            this.taskListState.setTaskListGlobalSelectedPosition(selectedPosition + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one of the two views ends up visible for a field. The WebView is shown for HTML
     * content; otherwise the TextView is used and hidden when it is empty. In the TextView branch
     * the WebView is hidden.
     */
    private void setValueOnTextViewOrWebView(TextView textView, WebView webView, String value) {
        boolean isValueForWebView = showFieldAsWebView(value);
        if (isValueForWebView) {
            if (webView != null) {
                // The HTML is loaded with no base URL and no history URL, as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null);
                webView.setVisibility(View.VISIBLE);
            }
            if (textView != null)
                textView.setVisibility(View.GONE);
        } else  {
            if (webView != null)
                webView.setVisibility(View.GONE);
            if (textView != null)
                textView.setText(value);
            // Runs after setText, so an empty value leaves the TextView GONE.
            this.hideOrShowTextView(textView);
        }
    }

    /**
     * Only these exact prefixes count, all in upper case or all in lower case. "<Html>" or HTML
     * with leading whitespace goes to the TextView as plain text.
     */
    private boolean showFieldAsWebView(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        if (value.startsWith("<HTML>") || value.startsWith("<html>") || value.startsWith("<!DOCTYPE ") || value.startsWith("<!doctype "))
            return true;
        return false;
    }

    /**
     * Linear scan of the list fetched in the constructor, matching on task id.
     */
    private boolean verifiyIfExistsActivityAndTasksSuspended(Task task) {
        for (SuspendedActivityAndTask suspendedActivityAndTask : suspendedActivityAndTasks) {
            if (suspendedActivityAndTask.getTaskId() == task.getId())
                return true;
        }
        return false;
    }

    public ActivityType getActivityType() {
        return this.activityType;
    }

    public CustomTheme getCustomTheme() {
        return customTheme;
    }

    public MultimediaLinksService getMultimediaLinksService() {
        return this.multimediaLinksService;
    }

    public SystemParameters getSystemParameters() {
        return systemParameters;
    }

    public List<Task> getTasks() {
        return this.tasks;
    }

    /**
     * Null-safe. It bases visibility on the text the view already holds, so it must be called
     * after setText.
     */
    protected void hideOrShowTextView(TextView textView) {
        if (textView == null)
            return;
        if (TextUtils.isEmpty(textView.getText()))
            textView.setVisibility(View.GONE);
        else textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The holder is cast without a check, so the section must be built with a header layout
        // whose holder is a HeaderViewHolder.
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.tvTitle.setText(title);

        headerViewHolder.tvTitle.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.gray_5));
        headerViewHolder.line.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.gray_5));

        headerViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandOrCollapseAllTasksModel.Companion companion = ExpandOrCollapseAllTasksModel.Companion;
                // Clears the menu-wide expand/collapse request first; otherwise a subclass's row
                // count would keep applying the menu's state and ignore this toggle.
                companion.clearExpandOrCollapseByMenu();
                expanded = !expanded;
                headerViewHolder.imgArrow.setImageResource(
                        expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp);
                // Redraws every section in the adapter, not just this one, so the new row count
                // takes effect.
                sectionAdapter.notifyDataSetChanged();
            }
        });
        // Set on every bind because header holders are reused, so the arrow must match this
        // section's current expanded state.
        headerViewHolder.imgArrow.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp);
    }

    public void selectedTask(Task task, int position, boolean isSelectedFromWhatsApp) {
        // The position is saved before the validation action runs, so the stored list position is
        // in place before that action proceeds.
        this.saveTaskListGlobalSelectedPosition(position);
        ActionValidationsBeforeSelectTask actionValidationsBeforeSelectTask = new ActionValidationsBeforeSelectTask(this.activity, this.activityType, 1, task.getId());
        actionValidationsBeforeSelectTask.setMustExecuteSendWhatsAppActivityTask(isSelectedFromWhatsApp);
        actionValidationsBeforeSelectTask.execute();
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    /**
     * Status icons are checked in priority order. The incomplete-item task gets the alert icon,
     * then a suspended task gets the green alert icon. Next, when the parameter is on, a task with
     * some executed activity gets the completed icon. Every other case hides the view. A task that
     * is both incomplete and suspended shows only the alert icon.
     */
    protected void setTaskStatus(Task task, ImageView imageView) {
        if (this.executionState.getIncompleteItemTaskId() == task.getId()) {
            imageView.setImageBitmap(BitmapStaticIcons.alertIcon);
            imageView.setVisibility(android.view.View.VISIBLE);
        } else if (verifiyIfExistsActivityAndTasksSuspended(task)) {
            imageView.setImageBitmap(BitmapStaticIcons.alertGreenIcon);
            imageView.setVisibility(android.view.View.VISIBLE);
        }
        else if (systemParameters.isShowAlertIconOnTaskWithSomeExecution()) {
            if (task.isHasSomeActivityTaskExecuted()) {
                imageView.setImageBitmap(BitmapStaticIcons.completedIcon);
                imageView.setVisibility(android.view.View.VISIBLE);
            }
            else {
                imageView.setVisibility(android.view.View.GONE);
            }
        }
        else {
            imageView.setVisibility(android.view.View.GONE);
        }
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Evaluates the four exhibition field expressions for the task and shows
     * each result in its TextView, or in its WebView when the result is HTML.
     * Empty results hide their TextView.
     */
    protected void setValuesOnTaskCard(
            Task task,
            TextView taskSectionFirstDetail,
            TextView taskSectionSecondDetail,
            TextView taskSectionThirdDetail,
            TextView taskSectionFourthDetail,
            WebView taskSectionFirstDetailAsWebView,
            WebView taskSectionSecondDetailAsWebView,
            WebView taskSectionThirdDetailAsWebView,
            WebView taskSectionFourthDetailAsWebView) {
        // Makes the expressions below resolve against this task. It is reset to null after the
        // four evaluations so later evaluations do not see this task.
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);

        String taskSectionFirstDetailValue = this.getTaskExhibitionFieldOfTask(this.taskExhibitionField1);
        String taskSectionSecondDetailValue = this.getTaskExhibitionFieldOfTask(this.taskExhibitionField2);
        String taskSectionThirdDetailValue = this.getTaskExhibitionFieldOfTask(this.taskExhibitionField3);
        String taskSectionFourthDetailValue = this.getTaskExhibitionFieldOfTask(this.taskExhibitionField4);

        this.setValueOnTextViewOrWebView(taskSectionFirstDetail, taskSectionFirstDetailAsWebView, taskSectionFirstDetailValue);
        this.setValueOnTextViewOrWebView(taskSectionSecondDetail, taskSectionSecondDetailAsWebView, taskSectionSecondDetailValue);
        this.setValueOnTextViewOrWebView(taskSectionThirdDetail, taskSectionThirdDetailAsWebView, taskSectionThirdDetailValue);
        this.setValueOnTextViewOrWebView(taskSectionFourthDetail, taskSectionFourthDetailAsWebView, taskSectionFourthDetailValue);

        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
    }

    /**
     * When showFirstTaskOnlyData is on and the task is not flagged to show its data, the card gets
     * a localized placeholder instead of the evaluated fields. The placeholder is "availableSoon"
     * if isFirstTaskAvailable, else "availableTaskAfterExecutePrior". In every other case the
     * fields are evaluated through setValuesOnTaskCard.
     */
    protected void setValuesToDetails(
            Task task,
            TextView taskSectionFirstDetail,
            TextView taskSectionSecondDetail,
            TextView taskSectionThirdDetail,
            TextView taskSectionFourthDetail,
            WebView taskSectionFirstDetailAsWebView,
            WebView taskSectionSecondDetailAsWebView,
            WebView taskSectionThirdDetailAsWebView,
            WebView taskSectionFourthDetailAsWebView) {
        if (systemParameters.isShowFirstTaskOnlyData()) {
            if (task.isShowTaskDataWhenShowFirstTaskOnlyDataIsTrue())
                this.setValuesOnTaskCard(
                        task,
                        taskSectionFirstDetail,
                        taskSectionSecondDetail,
                        taskSectionThirdDetail,
                        taskSectionFourthDetail,
                        taskSectionFirstDetailAsWebView,
                        taskSectionSecondDetailAsWebView,
                        taskSectionThirdDetailAsWebView,
                        taskSectionFourthDetailAsWebView);
            else {
                // In this branch the WebViews are hidden and the TextViews must be non-null,
                // unlike in setValuesOnTaskCard.
                if (taskSectionFirstDetailAsWebView != null)
                    taskSectionFirstDetailAsWebView.setVisibility(View.GONE);
                if (taskSectionSecondDetailAsWebView != null)
                    taskSectionSecondDetailAsWebView.setVisibility(View.GONE);
                if (taskSectionThirdDetailAsWebView != null)
                    taskSectionThirdDetailAsWebView.setVisibility(View.GONE);
                if (taskSectionFourthDetailAsWebView != null)
                    taskSectionFourthDetailAsWebView.setVisibility(View.GONE);
                taskSectionFirstDetail.setVisibility(View.VISIBLE);
                if (task.isFirstTaskAvailable())
                    taskSectionFirstDetail.setText(LanguageService.getValue(activity, "availableSoon"));
                else
                    taskSectionFirstDetail.setText(LanguageService.getValue(activity, "availableTaskAfterExecutePrior"));
                // The other three TextViews are emptied but forced VISIBLE. hideOrShowTextView is
                // not used here, and it would hide them.
                taskSectionSecondDetail.setText("");
                taskSectionSecondDetail.setVisibility(View.VISIBLE);
                taskSectionThirdDetail.setText("");
                taskSectionThirdDetail.setVisibility(View.VISIBLE);
                taskSectionFourthDetail.setText("");
                taskSectionFourthDetail.setVisibility(View.VISIBLE);
            }
        } else {
            this.setValuesOnTaskCard(
                    task,
                    taskSectionFirstDetail,
                    taskSectionSecondDetail,
                    taskSectionThirdDetail,
                    taskSectionFourthDetail,
                    taskSectionFirstDetailAsWebView,
                    taskSectionSecondDetailAsWebView,
                    taskSectionThirdDetailAsWebView,
                    taskSectionFourthDetailAsWebView);
        }

    }

    public void showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(View rootView, Task task) {
        // Replaces any long-click listener set on this view by an earlier binding. Returning true
        // consumes the long press, so no click fires after it.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionShowMapDataLocationTaskAndAnaliticalQueryOption actionShowMapDataLocationTaskAndAnaliticalQueryOption
                        = new ActionShowMapDataLocationTaskAndAnaliticalQueryOption(activity, task, getActivityType());
                actionShowMapDataLocationTaskAndAnaliticalQueryOption.execute();
                return true;
            }
        });
    }

    /**
     * Updates the first task whose token equals the given one. It returns that task's index in
     * this section's list, or -1 when the list is null or nothing matches.
     */
    public int updateTaskChatMessageStatus(String taskToken, boolean hasChatMessageNotRead) {
        if (getTasks() != null) {
            for (int i = 0; i < getTasks().size(); i++) {
                if (getTasks().get(i).getTaskToken().equals(taskToken)) {
                    getTasks().get(i).setHasChatMessageNotRead(hasChatMessageNotRead);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Wraps the private shared-preferences file "taskListState". It holds the global selected
     * position and the per-identifier collapse markers.
     */
    public static class TaskListState {

        private final Context context;

        public TaskListState(Context context) {
            this.context = context;
        }

        private SharedPreferences.Editor getEditor() {
            return getSharedPreferences().edit();
        }

        private SharedPreferences getSharedPreferences() {
            return context.getSharedPreferences("taskListState", Context.MODE_PRIVATE);
        }

        /**
         * Stores the state by the presence of a key. Expanded (true) removes the key, and
         * collapsed writes true. mustCollapseTaskList checks only whether the key exists, never
         * its value.
         */
        private void setTaskListCollapsedOrExpandedState(String stateIdentifier, boolean value) {
            SharedPreferences.Editor editor = this.getEditor();
            if (value)
                editor.remove(stateIdentifier);
            else
                editor.putBoolean(stateIdentifier, true);
            editor.apply();
        }

        public int getTaskListGlobalSelectedPosition() {
            SharedPreferences sharedPreferences = getSharedPreferences();
            // Returns 0 when nothing is stored. Positions written by
            // saveTaskListGlobalSelectedPosition are 1-based, so a non-negative saved position is
            // never stored as 0.
            return sharedPreferences.getInt("taskListGlobalSelectedPosition", 0);
        }

        public boolean mustCollapseTaskList(String stateIdentifier) {
            return this.getSharedPreferences().contains(stateIdentifier);
        }

        /**
         * Clears the whole file: the selected position and every collapse marker.
         */
        public void removeTaskListState() {
            SharedPreferences.Editor editor = this.getEditor();
            editor.clear();
            editor.apply();
        }

        public void setTaskListGlobalSelectedPosition(int taskListGlobalSelectedPosition) {
            SharedPreferences.Editor editor = getEditor();
            // apply writes asynchronously, so a read right after this call on the same preferences
            // object already sees the new value, but the disk write may not have finished.
            editor.putInt("taskListGlobalSelectedPosition", taskListGlobalSelectedPosition);
            editor.apply();
        }
    }
}
