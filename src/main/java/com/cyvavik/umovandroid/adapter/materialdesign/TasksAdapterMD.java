/*
 * Shows a list of Task objects in a RecyclerView, where each task is either a header row or a task
 * row chosen by getItemViewType. Task rows fill four text fields by evaluating exhibition
 * expressions with OperandParser, taken from an activity type or from the system parameters, while
 * TaskAttributeRetriever briefly holds the task being bound. Tapping a row loads its activity
 * tasks at that moment and then either runs the single activity at once, runs the task directly
 * when it has no activities, opens a horizontal strip inside the row (taskViewType 0), or shows a
 * dialog list (1 and 2). Only one strip is open at a time, tracked by openActivitiesView and
 * openActivitiesScrollView and by the row's tag. Call setTaskViewType before rows are created,
 * because both onCreateViewHolder and the binding code read it.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskWithoutActivities;
import com.cyvavik.umovandroid.action.ActionSelectTasksFromSelectedActivityTask;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionViewTaskDataMD;
import com.cyvavik.umovandroid.adapter.ActivitiesListAdapterMD;
import com.cyvavik.umovandroid.component.materialdesign.ActivitiesTasksHorizontalScrollView;
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Returns 0 from getItemViewType for header rows and 1 for task rows, and onCreateViewHolder uses
 * the same values, so both must change together.
 */
public class TasksAdapterMD extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created lazily and cached by the getters below, so every row that needs these parameters
     * receives the same instance.
     */
    private LinearLayout.LayoutParams linearLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;

    private final List<Task> tasks;
    private final Activity activity;
    private final MultimediaLinksService multimediaLinksService;
    private final ActivityHistoricalService activityHistoricalService;
    private final SystemParameters systemParameters;
    private final ActivityType activityType;
    private final List<ActivityType> activityTypes;
    private final OperandParser operandParser;
    private final ActivityTaskService activityTaskService;
    private final CustomThemeService customThemeService;
    private final CustomTheme customTheme;
    private final RecyclerView recyclerView;

    /**
     * Dimension resources cast to int, so any fractional pixel value is dropped; used as target
     * sizes for small and big task icons in setImage.
     */
    private final int iconSize;
    private final int maxIconSize;

    /**
     * Selects the row layout: 0 inflates tasks_adapter_list_item, 1 inflates
     * tasks_adapter_grid_item and 2 inflates tasks_adapter_list_item_banner; it stays 0 until
     * setTaskViewType is called.
     */
    private int taskViewType;


    /**
     * The row and strip currently showing activities in list mode; both are set together and
     * cleared together, and both are null when nothing is open.
     */
    private View openActivitiesView;
    private ActivitiesTasksHorizontalScrollView openActivitiesScrollView;


    /**
     * Reads the system parameters, all activity types and the custom theme once here, so later
     * changes to them are not seen by this adapter instance.
     */
    public TasksAdapterMD(Activity activity, List<Task> tasks, ActivityType activityType, RecyclerView recyclerView) {
        super();
        this.tasks = tasks;
        this.activity = activity;
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.activityHistoricalService = new ActivityHistoricalService(activity);
        // The activity type passed in may be null; several decisions below fall back to system
        // parameters in that case.
        this.systemParameters = new SystemParametersService(activity).getSystemParameters();
        this.activityType = activityType;
        this.activityTypes = new ActivityTypeService(activity).getActivitiesTypes();
        this.operandParser = new OperandParser(activity, TaskExecutionManager.getInstance());
        this.activityTaskService = new ActivityTaskService(activity);
        this.customThemeService = new CustomThemeService(activity);
        this.customTheme = customThemeService.getCustomTheme();
        this.recyclerView = recyclerView;
        this.iconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
        this.maxIconSize = (int) activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
        // Item ids are the positions themselves (see getItemId), so an id stays stable only while
        // the list is not reordered.
        this.setHasStableIds(true);
        addTasksOnScrollListener();
    }

    /**
     * Adds the Data and Map buttons after the activity buttons; each add is followed straight away
     * by the call that sets its icon, localized label and default image URL.
     */
    private void addOptionLocationDataAndMap(ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, Task task) {
        if (showDataOption()) {
            activitiesTasksHorizontalScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionViewTaskDataMD(activity, task), task.getId());
            activitiesTasksHorizontalScrollView.setImageAndDescriptionForStaticActions(BitmapStaticIcons.locationDataIcon, LanguageService.getValue(activity, "general.data"), systemParameters.getUrlLocationDataImageDefault());
        }
        if (showMapOption()) {
            activitiesTasksHorizontalScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionShowGeocoordinatesOrAddressOnMap(activity, task), task.getId());
            activitiesTasksHorizontalScrollView.setImageAndDescriptionForStaticActions(BitmapStaticIcons.locationMapIcon, LanguageService.getValue(activity, "general.map"), systemParameters.getUrlMapImageDefault());
        }
    }

    /**
     * Big-image layouts swap the icon's params for wrap-content RelativeLayout params, letting the
     * image take the size set later in setImage.
     */
    private void adjustTaskIconSize(ViewHolderTask viewHolderTask) {
        if (ViewTaskOnListOrGridType.isLayoutWithBigImage(getViewTaskOnListOrGridType())) {
            removeDimensionsFromTaskIcon(viewHolderTask);
        }
    }

    /**
     * In list mode only, the task block is wrapped in content and centred, since no detail text
     * sits beside the icon.
     */
    private void centralizeTaskIconWhenListModeIsCurrentMode(ViewHolderTask viewHolderTask) {
        if (taskViewType == 0) {
            viewHolderTask.allTaskLayout.setLayoutParams(getLayoutParamsFromLinearLayout());
        }
    }

    /**
     * Collects distinct activity type ids from the task's activities, so two activities of the
     * same type count once; for example ids 5, 5 and 7 give {5, 7}.
     */
    private Set<Long> createSetOfActivityTypeIds(Task task) {
        ActivityTaskService activityTaskService = new ActivityTaskService(activity);
        List<ActivityTask> list = activityTaskService.retrieveActivitiesFromTask(task).getQueryResult();
        Set<Long> activityTypeIdSet = new HashSet<>();
        for (ActivityTask activityTask : list) {
            activityTypeIdSet.add(activityTask.getActivityTypeId());
        }
        return activityTypeIdSet;
    }

    /**
     * Uses activity type fields only when the task's activities share exactly one type that can be
     * found. For example {5} with type 5 present uses type 5, {5} with no match, {5, 7} or an
     * empty set use the system parameters.
     */
    private void defineLayoutOfTheTaskAccordingToActivityType(Task task, TextView locationDescriptionView, TextView locationAddressView, TextView taskObservationView, TextView taskDateAndHourView) {
        Set<Long> activityTypeIdSet = createSetOfActivityTypeIds(task);
        if (activityTypeIdSet.size() > 1) {
            setValuesFromTask(task, locationDescriptionView, locationAddressView, taskObservationView, taskDateAndHourView);
        } else if (activityTypeIdSet.iterator().hasNext()) {
            ActivityType activityType = getActivityTypeFromTask(activityTypeIdSet.iterator().next());
            if (activityType == null) {
                setValuesFromTask(task, locationDescriptionView, locationAddressView, taskObservationView, taskDateAndHourView);
            } else {
                // Depending on a feature toggle and a system parameter, this also stamps the
                // resolved type id onto the task object.
                setActivityTypeIdInCurrentTask(task, activityType);
                setValuesFromActivityType(task, locationDescriptionView, locationAddressView, taskObservationView, taskDateAndHourView, activityType);
            }
        } else {
            setValuesFromTask(task, locationDescriptionView, locationAddressView, taskObservationView, taskDateAndHourView);
        }
    }


    /**
     * When the adapter has no activity type, the type comes from the task's own activityTypeId,
     * which onBindViewHolder may already have set. setMainExhibition runs last because it hides
     * and bolds fields according to the text just set.
     */
    private void doLayoutWithImageAndText(Task currentTask, ViewHolderTask viewHolderTask) {
        adjustTaskIconSize(viewHolderTask);
        if (showFieldsFromActivityType()) {
            if (activityType == null) {
                ActivityType currentActivityType = getActivityTypeFromTask(currentTask.getActivityTypeId());
                if (currentActivityType != null)
                    setValuesFromActivityType(currentTask, viewHolderTask.locationDescriptionView, viewHolderTask.locationAddressView, viewHolderTask.observationView, viewHolderTask.dateAndHourView, currentActivityType);
                else
                    setValuesFromTask(currentTask, viewHolderTask.locationDescriptionView, viewHolderTask.locationAddressView, viewHolderTask.observationView, viewHolderTask.dateAndHourView);
            } else {
                setValuesFromActivityType(currentTask, viewHolderTask.locationDescriptionView, viewHolderTask.locationAddressView, viewHolderTask.observationView, viewHolderTask.dateAndHourView, activityType);
            }
        } else {
            defineLayoutOfTheTaskAccordingToActivityType(currentTask, viewHolderTask.locationDescriptionView, viewHolderTask.locationAddressView, viewHolderTask.observationView, viewHolderTask.dateAndHourView);
        }
        setMainExhibition(viewHolderTask.locationDescriptionView, viewHolderTask.locationAddressView, viewHolderTask.observationView, viewHolderTask.dateAndHourView);
    }

    /**
     * Image-only rows hide the whole detail block, so no expressions are evaluated for them.
     */
    private void doLayoutWithOnlyImage(ViewHolderTask viewHolderTask) {
        adjustTaskIconSize(viewHolderTask);
        viewHolderTask.taskDetailLayout.setVisibility(View.GONE);
        centralizeTaskIconWhenListModeIsCurrentMode(viewHolderTask);
    }

    /**
     * Linear search by id over the types loaded in the constructor; it returns null when the list
     * is null or has no match.
     */
    private ActivityType getActivityTypeFromTask(long activityTypeId) {
        if (activityTypes != null) {
            for (ActivityType activityType1 : activityTypes) {
                if (activityType1.getId() == activityTypeId) {
                    return activityType1;
                }
            }
        }
        return null;
    }

    private LinearLayout.LayoutParams getLayoutParamsFromLinearLayout() {
        if (linearLayoutParams == null) {
            linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            linearLayoutParams.gravity = Gravity.CENTER;
        }
        return linearLayoutParams;
    }

    private RelativeLayout.LayoutParams getLayoutParamsFromRelativeLayout() {
        if (relativeLayoutParams == null) {
            relativeLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        return relativeLayoutParams;
    }

    /**
     * An activity type on the adapter overrides the system-wide list/grid display setting.
     */
    private ViewTaskOnListOrGridType getViewTaskOnListOrGridType() {
        if (activityType == null) {
            return systemParameters.getViewTypeTaskOnListOrGrid();
        } else {
            return activityType.getViewTypeTaskOnListOrGrid();
        }
    }

    /**
     * For example, with 10 tasks only position 9 is last.
     */
    private boolean isLastTask(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * True only for a single activity: when activity types are shown, the adapter's type must
     * exist and have the header flag off; otherwise the system header flag must be off. Example:
     * one activity, showActivityType true and a null adapter type gives false, so the user still
     * chooses from a list.
     */
    private boolean isSelectTaskWhenOneActivitieAndNotGroupingActivityTypeOrShowDetailsScreenBySystemParameters(List<ActivityTask> activityTasks) {
        if (activityTasks.size() == 1 && systemParameters.isShowActivityType()) {
            if (activityType != null && !activityType.isShowHeaderDataLocationAndTask()) {
                return true;
            }
        } else if (activityTasks.size() == 1 && !systemParameters.isShowHeaderDataLocationAndTask()) {
            return true;
        }
        return false;
    }

    /**
     * A task counts as incomplete when it has at least one historical record; any count above zero
     * gives true.
     */
    private boolean isTaskIncompleted(Task currentTask) {
        Long taskId = currentTask.getId();
        if (activityHistoricalService.countHistoricalsByTaskId(taskId) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Steps run in this order: set the task, load suspended ids, set the list, then add one
     * selectable view per entry returned by getList, each running
     * ActionSelectTasksFromSelectedActivityTask for that activity.
     */
    private void loadHorizontalScrollViewWithActivities(ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, Task currentTask, List<ActivityTask> activityTasks) {
        activitiesTasksHorizontalScrollView.setTask(currentTask);
        activitiesTasksHorizontalScrollView.loadSuspendedActivitiesIds();
        activitiesTasksHorizontalScrollView.setList(activityTasks);
        for (ActivityTask activityTask : activitiesTasksHorizontalScrollView.getList()) {
            activitiesTasksHorizontalScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionSelectTasksFromSelectedActivityTask(activity, currentTask, activityTask), activityTask.getId());
            activitiesTasksHorizontalScrollView.setImageAndDescription(activityTask, false);
        }
        addOptionLocationDataAndMap(activitiesTasksHorizontalScrollView, currentTask);
    }

    /**
     * Banner mode (2) leaves the overlay untouched; other modes show the alert icon only for tasks
     * with history.
     */
    private void manageOverIcon(ViewHolderTask viewHolderTask, Task currentTask) {
        if (taskViewType != 2) {
            viewHolderTask.taskOverIconImage.setVisibility(isTaskIncompleted(currentTask) ? View.VISIBLE : View.GONE);
            viewHolderTask.taskOverIconImage.setImageBitmap(BitmapStaticIcons.alertIcon);
        }
    }

    private void removeDimensionsFromTaskIcon(ViewHolderTask viewHolderTask) {
        viewHolderTask.taskIconImage.setLayoutParams(getLayoutParamsFromRelativeLayout());
    }

    /**
     * Runs only when the block-by-activity-type toggle is on and activity types are shown; it
     * changes the Task object held in the list.
     */
    private void setActivityTypeIdInCurrentTask(Task currentTask, ActivityType activityType) {
        if (new FeatureToggleService().getFeatureToggle().isEnableBlockTaskExecutionByActivityType()) {
            if(systemParameters.isShowActivityType())
                currentTask.setActivityTypeId(activityType.getId());
        }
    }

    /**
     * Banner mode loads into bannerImage with zero sizes, big-image layouts use maxIconSize for
     * both sides, and all other rows use iconSize. Every path passes the default location image
     * URL to use when the task has no icon URL.
     */
    private void setImage(Task currentTask, ViewHolderTask viewHolderTask) {
        if (taskViewType == 2) {
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), currentTask.getUrlIconDownload(), viewHolderTask.bannerImage, true, 0, 0, 0);
        } else if (ViewTaskOnListOrGridType.isLayoutWithBigImage(getViewTaskOnListOrGridType())) {
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), currentTask.getUrlIconDownload(), viewHolderTask.taskIconImage, false, 0, maxIconSize, maxIconSize);
        } else {
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), currentTask.getUrlIconDownload(), viewHolderTask.taskIconImage, false, 0, iconSize, iconSize);
        }
    }

    /**
     * In list mode only the last row shows the extra bottom margin; the explicit GONE is needed
     * because recycled rows may have shown it before.
     */
    private void setMarginBottomForLastTaskWhenListModeIsCurrentMode(int position, ViewHolderTask viewHolderTask) {
        if (taskViewType == 0) {
            if (isLastTask(position)) {
                viewHolderTask.marginBottomLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolderTask.marginBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Activities are fetched on each click, not at bind time, so the choice follows the task's
     * current state.
     */
    private void setOnClickListenerOnMainViewToShowActivitiesTasks(View rootView, ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, Task currentTask) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ActivityTask> activityTasks = activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(currentTask, TaskExecutionManager.getInstance()).getQueryResult();

                if (!activityTasks.isEmpty()) {
                    //Selecionar uma atividade e nao mostrar um botao para a mesma pois o tipo de atividade está marcado para nao agrupar
                    if (isSelectTaskWhenOneActivitieAndNotGroupingActivityTypeOrShowDetailsScreenBySystemParameters(activityTasks)) {
                        ActionSelectTasksFromSelectedActivityTask actionSelectTasksFromSelectedActivityTask = new ActionSelectTasksFromSelectedActivityTask(activity, currentTask, activityTasks.get(0));
                        actionSelectTasksFromSelectedActivityTask.execute();
                    } else {
                        // Modes 1 and 2 both use the dialog; any other value does nothing on
                        // click.
                        switch (taskViewType) {
                            case 0:
                                showActivitiesInListMode(activityTasks, v, activitiesTasksHorizontalScrollView, currentTask);
                                break;
                            case 1:
                                showActivitiesInGridMode(currentTask, activityTasks);
                                break;
                            case 2:
                                showActivitiesInGridMode(currentTask, activityTasks);
                                break;
                        }
                    }
                } else {
                    // A task with no activities is handed straight to its own action.
                    ActionSelectTaskWithoutActivities actionSelectTaskWithoutActivities = new ActionSelectTaskWithoutActivities(activity, currentTask);
                    actionSelectTaskWithoutActivities.execute();
                }
            }
        });
    }

    /**
     * The parser reads task attributes through TaskAttributeRetriever, so the current task is set
     * before evaluation and cleared after it. Each of the four expressions becomes the text of its
     * view, in the order description, address, observation, date/hour.
     */
    private void setValuesFromActivityType(Task task, TextView locationDescriptionView, TextView locationAddressView, TextView taskObservationView, TextView taskDateAndHourView, ActivityType activityType) {
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
        locationDescriptionView.setText(operandParser.parseOperand(activityType.getTaskExhibitionField1(), null).getValue().toString());
        locationAddressView.setText(operandParser.parseOperand(activityType.getTaskExhibitionField2(), null).getValue().toString());
        taskObservationView.setText(operandParser.parseOperand(activityType.getTaskExhibitionField3(), null).getValue().toString());
        taskDateAndHourView.setText(operandParser.parseOperand(activityType.getTaskExhibitionField4(), null).getValue().toString());
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
    }

    /**
     * Same evaluation as setValuesFromActivityType, but with the four exhibition expressions from
     * the system parameters.
     */
    private void setValuesFromTask(Task task, TextView locationDescriptionView, TextView locationAddressView, TextView taskObservationView, TextView taskDateAndHourView) {
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
        locationDescriptionView.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField1(), null).getValue().toString());
        locationAddressView.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField2(), null).getValue().toString());
        taskObservationView.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField3(), null).getValue().toString());
        taskDateAndHourView.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField4(), null).getValue().toString());
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
    }

    @SuppressLint("InflateParams")
    private void showActivitiesInGridMode(Task currentTask, List<ActivityTask> activityTasks) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        View gridView = activity.getLayoutInflater()
                .inflate(R.layout.layout_alert_dialog_list_new, null);
        TextView title = (TextView) gridView.findViewById(R.id.layoutAlertDialogListTextViewTitle);
        CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
        title.setTextColor(customTheme.getComponentsPrimaryColor());
        title.setText(currentTask.getDescription());

        ListView listViewActivities = (ListView) gridView.findViewById(R.id.layoutAlertDialogList_listView_list);
        // The adapter receives the dialog and the system header flag along with the activities.
        listViewActivities.setAdapter(new ActivitiesListAdapterMD((TTActionBarActivity) activity, activityTasks, currentTask, systemParameters.isShowHeaderDataLocationAndTask(), dialog));

        dialog.setContentView(gridView);
        dialog.show();
    }

    /**
     * The row's tag switches between activitiesTasksClosed and activitiesTasksOpened, so it must
     * be non-null. Any other open strip is closed first, which keeps one strip open at a time;
     * tapping the open row again only closes it.
     */
    private void showActivitiesInListMode(List<ActivityTask> activityTasks, View v, ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, Task currentTask) {
        if (v.getTag().equals("activitiesTasksClosed")) {
            closeActivitiesTasksHorizontalScrollView();
            loadHorizontalScrollViewWithActivities(activitiesTasksHorizontalScrollView, currentTask, activityTasks);
            starAnimationToShowView(activitiesTasksHorizontalScrollView);
            v.setTag("activitiesTasksOpened");
            openActivitiesView = v;
            openActivitiesScrollView = activitiesTasksHorizontalScrollView;
        } else {
            closeActivitiesTasksHorizontalScrollView();
        }
    }

    /**
     * With activity types shown, the adapter's type decides and a null type means no Data button;
     * otherwise the system parameter decides. showMapOption below follows the same rule.
     */
    private boolean showDataOption() {
        if (systemParameters.isShowActivityType()) {
            return (activityType != null) ? activityType.isShowHeaderDataLocationAndTask() : false;
        } else {
            return systemParameters.isShowHeaderDataLocationAndTask();
        }
    }

    private boolean showFieldsFromActivityType() {
        // True when the adapter has an activity type or the task list grouping field is exactly
        // "3"; an empty or null grouping field gives false.
        return (activityType != null) || (!TextUtils.isEmpty(systemParameters.getTaskListGroupingField()) && systemParameters.getTaskListGroupingField().equals("3"));
    }

    private boolean showMapOption() {
        if (systemParameters.isShowActivityType()) {
            return (activityType != null) ? activityType.isShowMapOptionInTask() : false;
        } else {
            return systemParameters.isShowMapOptionInTask();
        }
    }

    /**
     * Hides empty text and returns whether the field stayed visible, which setMainExhibition uses
     * to choose the bold field.
     */
    private boolean showOrHideField(TextView textView) {
        if (TextUtils.isEmpty(textView.getText())) {
            textView.setVisibility(View.GONE);
            return false;
        }
        textView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Fades the strip in from transparent to opaque over 200 ms and makes it visible.
     */
    private void starAnimationToShowView(ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        activitiesTasksHorizontalScrollView.startAnimation(alphaAnimation);
        activitiesTasksHorizontalScrollView.refreshDrawableState();
        activitiesTasksHorizontalScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        Task task = tasks.get(position);
        return task.isOnlyHeader() ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The base implementation forwards to the two-argument onBindViewHolder, so payload updates
     * bind the whole row again.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Task currentTask = tasks.get(position);

        // Stamps the adapter's type id onto each bound task when the id is positive; this changes
        // the shared Task objects.
        if (activityType != null && activityType.getId() > 0){
            currentTask.setActivityTypeId(activityType.getId());
        }

        holder.getItemViewType();

        switch (getItemViewType(position)) {
            case 0:
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
                // Uppercasing uses the device's default locale, which the DefaultLocale
                // suppression covers.
                viewHolderHeader.headerDescriptionView.setText(currentTask.getGroupingField().toString().toUpperCase());
                viewHolderHeader.headerDescriptionView.setTextColor(customTheme.getComponentsPrimaryColor());
                break;
            case 1:
                ViewHolderTask viewHolderTask = (ViewHolderTask) holder;
                // The recycled row may still show the strip of the task it held before, so that
                // strip is closed before the row shows another task.
                if (viewHolderTask.rootView == openActivitiesView) {
                    closeActivitiesTasksHorizontalScrollView();
                }
                setMarginBottomForLastTaskWhenListModeIsCurrentMode(position, viewHolderTask);
                setOnClickListenerOnMainViewToShowActivitiesTasks(viewHolderTask.rootView, viewHolderTask.horizontalScrollView, currentTask);
                manageOverIcon(viewHolderTask, currentTask);
                // Banner rows skip the text layout and only get their image.
                if (this.taskViewType != 2) {
                    if (ViewTaskOnListOrGridType.isLayoutWithImageAndText(getViewTaskOnListOrGridType())) {
                        doLayoutWithImageAndText(currentTask, viewHolderTask);
                    } else {
                        doLayoutWithOnlyImage(viewHolderTask);
                    }
                }
                setImage(currentTask, viewHolderTask);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ViewHolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_header, parent, false));
            case 1:
                switch (taskViewType) {
                    case 0:
                        return new ViewHolderTask(LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_adapter_list_item, parent, false));
                    case 1:
                        return new ViewHolderTask(LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_adapter_grid_item, parent, false));
                    case 2:
                        return new ViewHolderTask(LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_adapter_list_item_banner, parent, false));
                    default:
                        break;
                }
        }
        return null;
    }

    /**
     * Only the first visible field, in the order description, address, observation, date/hour, is
     * made bold. For example, an empty description and a non-empty address make the address bold.
     */
    protected void setMainExhibition(TextView locationDescriptionMaterialDesign, TextView locationAddressMaterialDesign, TextView taskObservationMaterialDesign, TextView taskDateAndHourMaterialDesign) {
        boolean locationDescriptionMaterialDesignBold = showOrHideField(locationDescriptionMaterialDesign);
        boolean locationAddressMaterialDesignBold = showOrHideField(locationAddressMaterialDesign);
        boolean taskObservationMaterialDesignBold = showOrHideField(taskObservationMaterialDesign);
        boolean taskDateAndHourMaterialDesignBold = showOrHideField(taskDateAndHourMaterialDesign);

        if (locationDescriptionMaterialDesignBold) {
            locationDescriptionMaterialDesign.setTypeface(locationDescriptionMaterialDesign.getTypeface(), Typeface.BOLD);
        } else if (locationAddressMaterialDesignBold) {
            locationAddressMaterialDesign.setTypeface(locationAddressMaterialDesign.getTypeface(), Typeface.BOLD);
        } else if (taskObservationMaterialDesignBold) {
            taskObservationMaterialDesign.setTypeface(taskObservationMaterialDesign.getTypeface(), Typeface.BOLD);
        } else if (taskDateAndHourMaterialDesignBold) {
            taskDateAndHourMaterialDesign.setTypeface(taskDateAndHourMaterialDesign.getTypeface(), Typeface.BOLD);
        }
    }

    public void setTaskViewType(int taskViewType) {
        this.taskViewType = taskViewType;
    }

    /**
     * Does nothing when no strip is open. It resets the tag so the next tap reopens the strip,
     * releases the strip's content, hides it and forgets both references.
     */
    public void closeActivitiesTasksHorizontalScrollView() {
        if (openActivitiesView != null && openActivitiesScrollView != null) {
            openActivitiesView.setTag("activitiesTasksClosed");
            openActivitiesScrollView.release();
            openActivitiesScrollView.setVisibility(View.GONE);
            openActivitiesScrollView = null;
            openActivitiesView = null;
        }
    }

    /**
     * Registers the listener returned by TasksOnScrollListener.getInstance on the RecyclerView;
     * the constructor calls this once.
     */
    public void addTasksOnScrollListener() {
        recyclerView.addOnScrollListener(TasksOnScrollListener.getInstance());
    }

    /**
     * Looks up each child view once when the row is created, so binding reuses these references
     * instead of searching the view tree again.
     */
    public class ViewHolderTask extends RecyclerView.ViewHolder {

        final View rootView;
        final ActivitiesTasksHorizontalScrollView horizontalScrollView;
        final ImageView bannerImage;
        final ImageView taskIconImage;
        final ImageView taskOverIconImage;
        final LinearLayout allTaskLayout;
        final LinearLayout taskDetailLayout;
        final TextView locationDescriptionView;
        final TextView locationAddressView;
        final TextView observationView;
        final TextView dateAndHourView;
        final LinearLayout marginBottomLayout;

        public ViewHolderTask(View view) {
            super(view);
            rootView = view;
            bannerImage = (ImageView) view.findViewById(R.id.banner);
            taskIconImage = (ImageView) view.findViewById(R.id.taskIconMaterialDesign);
            taskOverIconImage = (ImageView) view.findViewById(R.id.taskOverIconMaterialDesign);
            allTaskLayout = (LinearLayout) view.findViewById(R.id.taskListViewItemAllTaskMaterialDesign);
            taskDetailLayout = (LinearLayout) view.findViewById(R.id.taskListViewItemTaskDetailMaterialDesign);
            locationDescriptionView = (TextView) view.findViewById(R.id.locationDescriptionMaterialDesign);
            locationAddressView = (TextView) view.findViewById(R.id.locationAddressMaterialDesign);
            observationView = (TextView) view.findViewById(R.id.taskObservationMaterialDesign);
            dateAndHourView = (TextView) view.findViewById(R.id.taskDateAndHourMaterialDesign);
            horizontalScrollView = (ActivitiesTasksHorizontalScrollView) view.findViewById(R.id.uMovHorizontalScrollView);
            this.marginBottomLayout = (LinearLayout) view.findViewById(R.id.marginBottomForLastTask);
        }
    }

    /**
     * Holds only the text view that shows the uppercased grouping value of a header task.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        final TextView headerDescriptionView;

        public ViewHolderHeader(View view) {
            super(view);
            headerDescriptionView = (TextView) view.findViewById(R.id.taskHeaderDescriptionMaterialDesign);
        }
    }
}
