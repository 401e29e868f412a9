/*
 * Decides what follows when the user moves into a task's activities or comes back out of them.
 * doAction clears the current activity-task execution and blocks forward moves with a message
 * while a first-day sync is mandatory; otherwise it dispatches on the flow mode. The forward flow
 * may jump straight into a single, accelerated or template activity, show a message, or open the
 * activity list screen. The back flow returns to the task list or reopens the list. Both flows
 * store freshly loaded activities in activitiesFromTask, which the automatic-activity helpers and
 * showActivitiesScreen read, so those must run after a reload.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;
import com.cyvavik.umovandroid.util.ValidateUtils;
import com.cyvavik.umovandroid.view.ActivityActivitiesLR;

import java.util.List;

public class ActionShowActivities extends LinkedAction {

    /**
     * Flow modes passed to the constructor. doAction handles only forward and back, so any other
     * value, including MODE_REFRESHING, leaves the result untouched.
     */
    public static final int MODE_GOING_FORWARD = 1;
    public static final int MODE_GOING_BACK = 2;
    public static final int MODE_REFRESHING = 3;

    private final int flowMode;
    private ActivityType activityType;

    private final Task task;
    /**
     * Null until goForward, or goBack's non-lateral branch, loads it. getAutomaticActivity,
     * hasMoreThanOneAutomaticActivity and showActivitiesScreen all read it.
     */
    private DataResult<ActivityTask> activitiesFromTask;

    private final ActivityTaskService activityTaskService;
    private final ActivityTypeService activityTypeService;
    private final LocationService locationService;
    private final TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;
    private final SystemParametersService systemParametersService;
    private final SystemParameters systemParameters;
    /**
     * Set by the caller before execution. When true, goForward only looks for the template
     * activity task and sets no next action if there is none.
     */
    private boolean mustExecuteSendWhatsAppActivityTask;

    /**
     * Registers the availability and downtime constraints. When no activity type is passed, the
     * constructor resolves one from the task's stored type id.
     */
    public ActionShowActivities(Activity activity, ActivityType activityType, int flowMode, Task task) {
        super(activity);
        addConstraint(new TaskAndActivityAvailabilityConstraint(task, null));
        addConstraint(new DowntimeConstraint(getActivity()));
        this.activityTaskService = new ActivityTaskService(getActivity());
        this.task = task;
        this.activityTypeService = new ActivityTypeService(getActivity());
        this.systemParametersService = new SystemParametersService(getActivity());
        this.systemParameters = systemParametersService.getSystemParameters();
        this.locationService = new LocationService(getActivity());
        this.taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getActivity());
        this.flowMode = flowMode;
        this.activityType = activityType;
        loaActivityType();
    }

    /**
     * Resolves the type that drives the header options. It returns the field when it is set.
     * Otherwise it returns the first of the task's types that enables header data, map or
     * analytical query, and failing that, the first type of all. It returns null only when the
     * task has no types. E.g. types [A with no flags, B with map] give B, and [A, C] with no flags
     * give A.
     */
    private ActivityType getActivityType() {

        if (activityType != null) {
            return activityType;
        }

        // retorna o primeiro activityType associado a task com algum dos campos do cabeçalho marcados
        List<ActivityType> activitiesType = new ActivityTypeService(getActivity()).retrieveAllActivityTypeFromTask(String.valueOf(task.getId()))
                .getQueryResult();

        if (!activitiesType.isEmpty()) {
            for (ActivityType activityType : activitiesType) {
                if (activityType.isShowHeaderDataLocationAndTask() || activityType.isShowMapOptionInTask() || activityType.isShowAnaliticalQueryOptionInTask()) {
                    return activityType;
                }
            }
        } else {
            return null;
        }

        // se nenhum activityType estiver com os campos do cabeçalho maracdos retorna o primeiro
        return activitiesType.get(0);
    }

    /**
     * Returns the first accelerated activity task in load order, or null when none is accelerated.
     */
    private ActivityTask getAutomaticActivity() {
        for (ActivityTask currentActivityTask : activitiesFromTask.getQueryResult()) {
            if (currentActivityTask.isAccelerated()) {
                return currentActivityTask;
            }
        }
        return null;
    }

    /**
     * With a lateral-menu structural function, going back always lands on the task list. Otherwise
     * the activities are reloaded. Exactly one goes to the task list; zero, or two and more,
     * reopen the activity screen without the two-automatic flag.
     */
    private void goBack() {
        if (activityType != null && activityType.isStructuralFunctionMenuLateral()) {
            getResult().setNextAction(new ActionShowTasks(getActivity()));
        } else {
            activitiesFromTask = activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(task, TaskExecutionManager.getInstance());
            if (activitiesFromTask.getQueryResult().size() == 1) {
                getResult().setNextAction(new ActionShowTasks(getActivity()));
            } else {
                showActivitiesScreen(false);
            }
        }
    }

    /**
     * Checks the stored task-activity relationships first. setActivityTypeOnTask then runs before
     * the reload, so the task passed to the reload already carries the type id. After the reload
     * the cases are checked in this order: no activities left, template mode, an accelerated
     * activity, a single relationship, and last the full list.
     */
    private void goForward() {
        // verifica se existe alguma activity para a task
        final List<TaskActivityTaskRelationship> activityTaskRelationships = taskActivityTaskRelationshipService.retrieveByTaskId(task.getId())
                .getQueryResult();
        if (activityTaskRelationships.isEmpty()) {
            getResult().setMessage(getActivity().getString(R.string.noActivitiesOnTask));
        } else {
            setActivityTypeOnTask();

            activitiesFromTask = activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(task, TaskExecutionManager.getInstance());

            // Relationships exist but the reload returned no activities. This case gets its own
            // message, separate from the no-relationships message.
            if (activitiesFromTask.getQueryResult().isEmpty()) {
                getResult().setMessage(getActivity().getString(R.string.noActivitiesAfterValidationExpressions));
            } else if (mustExecuteSendWhatsAppActivityTask) {
                // verifica se existe alguma activity do tipo WhatsApp Template para a task
                ActivityTask activityTask = activityTaskService.retrieveWhatsAppTemplateActivityTask(task.getId());
                if (activityTask != null) {
                    getResult().setNextAction(new ActionSelectTasksFromSelectedActivityTask(getActivity(), task, activityTask));
                }
            } else {
                // An accelerated activity takes precedence over the single-relationship shortcut.
                // That shortcut counts stored relationships, not reloaded activities, and opens
                // the first reloaded activity.
                final ActivityTask automaticActivity = getAutomaticActivity();
                if (automaticActivity != null) {
                    executeAutomaticActivityTask(automaticActivity);
                } else if (activityTaskRelationships.size() == 1) {
                    // chama especificaca de atividades.
                    getResult().setNextAction(
                            new ActionSelectTasksFromSelectedActivityTask(getActivity(), task, activitiesFromTask.getQueryResult().get(0)));
                } else {
                    showActivitiesScreen(false);
                }
            }
        }
    }

    /**
     * The map option needs either geocoordinates for the task or a location that has both street
     * and city.
     */
    private boolean hasGeocoordinateInLocation() {
        return locationService.hasGeoCoordinates(task) || ValidateUtils.instance.checkLocationIfHasStreetAndCity(task.getLocation());
    }

    /**
     * Two or more accelerated activities mean the list screen is opened instead of jumping
     * straight into one.
     */
    private boolean hasMoreThanOneAutomaticActivity() {
        int nAutomaticActivity = 0;
        for (ActivityTask currentActivityTask : activitiesFromTask.getQueryResult()) {
            if (currentActivityTask.isAccelerated()) {
                nAutomaticActivity++;
            }
        }

        return nAutomaticActivity >= 2;
    }

    /**
     * Fills activityType from the task's stored id only when the caller passed none and the id is
     * positive; 0 or a negative id leaves it null.
     */
    private void loaActivityType() {
        if (activityType == null && task.getActivityTypeId() > 0) {
            activityType = activityTypeService.retrieveById(task.getActivityTypeId());
        }
    }

    /**
     * With no resolved type, the task keeps whatever type id it already had.
     */
    private void setActivityTypeOnTask() {
        if (activityType != null) {
            task.setActivityTypeId(activityType.getId());
        }
    }

    /**
     * When activity types are shown, the flag comes from the resolved activity type, and is false
     * if there is none; otherwise it comes from the global system parameters. showDataOption and
     * showMapOption follow the same rule for their own flags.
     */
    private boolean showAnaliticalQueryOption() {
        if (systemParameters.isShowActivityType()) {
            return getActivityType() != null && getActivityType().isShowAnaliticalQueryOptionInTask();
        } else {
            return systemParameters.isShowAnaliticalQueryOptionInTask();
        }
    }

    private boolean showDataOption() {
        if (systemParameters.isShowActivityType()) {
            return getActivityType() != null && getActivityType().isShowHeaderDataLocationAndTask();
        } else {
            return systemParameters.isShowHeaderDataLocationAndTask();
        }
    }

    private boolean showMapOption() {
        if (systemParameters.isShowActivityType()) {
            return getActivityType() != null && getActivityType().isShowMapOptionInTask();
        } else {
            return systemParameters.isShowMapOptionInTask();
        }
    }

    @Override
    public void doAction() {
        // Runs before either flow, even when the sync message ends up blocking the forward move.
        TaskExecutionManager.getInstance().clearActivityTaskExecution();

        // A mandatory first-day sync blocks only the forward flow; going back still proceeds.
        if (systemParametersService.mustSyncOnFirstDayOperation(null) && this.flowMode == ActionShowActivities.MODE_GOING_FORWARD) {
            getResult().setMessage(getActivity().getString(R.string.mandatorySyncMessage));
        } else {
            switch (flowMode) {
            case ActionShowActivities.MODE_GOING_FORWARD:
                goForward();
                break;
            case ActionShowActivities.MODE_GOING_BACK:
                goBack();
                break;
            }
        }
    }

    /**
     * With two or more accelerated activities, the list screen opens with the two-automatic flag
     * set. With exactly one, the passed activity task opens directly.
     */
    public void executeAutomaticActivityTask(ActivityTask activityTask) {
        if (hasMoreThanOneAutomaticActivity()) {
            showActivitiesScreen(true);
        } else {
            // se tiver so uma activity automatica para a task, chama a especificacao de acao direta
            getResult().setNextAction(new ActionSelectTasksFromSelectedActivityTask(getActivity(), task, activityTask));
        }
    }

    public void setMustExecuteSendWhatsAppActivityTask(boolean mustExecuteSendWhatsAppActivityTask) {
        this.mustExecuteSendWhatsAppActivityTask = mustExecuteSendWhatsAppActivityTask;
    }

    /**
     * Packs the loaded activities, the task's activity types and the three header option flags
     * into the list screen's intent; the map flag also requires a usable location.
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the screen come to the top, closing
     * activities above it, instead of stacking another.
     */
    public void showActivitiesScreen(boolean activitiesHasTwoAutomaticActivity) {
        DataResult<ActivityType> activitiesActivityType = activityTypeService.retrieveAllActivityTypeFromTask(String.valueOf(task.getId()));
        Intent activityActivitiesIntent = new Intent(getActivity(), ActivityActivitiesLR.class);
        activityActivitiesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityActivitiesIntent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesList", activitiesFromTask);
        activityActivitiesIntent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesActivityTypeList", activitiesActivityType);
        activityActivitiesIntent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.showDataLocation", showDataOption());
        activityActivitiesIntent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.showMapLocation", showMapOption() && hasGeocoordinateInLocation());
        activityActivitiesIntent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.showAnaliticalQuery", showAnaliticalQueryOption());
        activityActivitiesIntent.putExtra("com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesHasTwoAutomaticActivity", activitiesHasTwoAutomaticActivity);
        getResult().setIntent(activityActivitiesIntent);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
        // estado nao eh preservado, as atividades sao recarregadas segundo ao retornar para a tela
    }
}
