/*
 * Starts an activity of the current task. run() first prepares the activity and resets time-work
 * state if needed, then validates it through ActivityTaskService and a rule about suspended
 * activities with finisher execution. On success it stores the activity type and activity task in
 * TaskExecutionManager and fires the after-start ECA event with this object as the flow behavior.
 * As EcaFlowBehavior, it backs up and restores the current activity task and continues into
 * ActionExecuteActivityTask. On failure it shows an SMS-callback message, an ask-mode confirmation
 * or a plain message, then rolls back.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterStartActivity;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.Date;
import java.util.Set;

public class ActionSelectActivityTask extends ActionBehavior implements EcaFlowBehavior{

    /**
     * Filled by doBackupOfPreviousState and written back by doRollback.
     */
    private ActivityTask backupOfCurrentActivityTask;
    private ActivityTask activityTask;
    /**
     * Stored only for ask-mode failures, so onConfirmMessageYes can find the yes action.
     */
    private ValidationResult validationResult;
    private ActivityTypeService activityTypeService;
    private FeatureToggle featureToggle;

    /**
     * Unlike the search actions, only the downtime constraint is added.
     */
    public ActionSelectActivityTask(Activity activity, ActivityTask activityTask) {
        super(activity, true);
        addConstraint(new DowntimeConstraint(getActivity()));
        this.activityTask = activityTask;
        this.featureToggle = new FeatureToggleService().getFeatureToggle();
        this.activityTypeService = new ActivityTypeService(getContext());

    }
    /**
     * With the material-design interface enabled, the accelerated flag is cleared, so run() uses
     * the normal rollback path instead of the accelerated one.
     */
    private void disableActivityAcceleratedInMaterialDesignInterface(){
        if(featureToggle.isEnableMaterialDesignInterface()){
            activityTask.setAccelerated(false);
        }
    }

    /**
     * Applies only when working journey is enabled and the activity uses time-work interval
     * control. Today's ISO date is compared with the stored time-work date, and the runtime
     * variables are reset when they differ.
     */
    private void resetTimeWorkVariables() {

        if (featureToggle.isEnableWorkingJourney() &&
                activityTask.isTimeWorkIntervalsJourneyControl()) {


            DateFormatter dateFormatter = new DateFormatter();
            AppRuntime appRuntime = new AppRuntime(getContext());

            String today = dateFormatter.parseTodayAsISOFormat();
            String timeWorkDateFromRuntime = appRuntime.getTimeWorkDate();

            // With no stored date, the agent's last situation date is used; if that conversion
            // throws, the value stays empty, the dates count as different and the variables are
            // reset.
            if(TextUtils.isEmpty(timeWorkDateFromRuntime)){
                try {
                    AgentService service = new AgentService(getContext());
                    Date lastDateSituation = dateFormatter.convertStringDBFormatToDate(
                            service.getCurrentAgent().getLastDateSituation(), true, false);
                    timeWorkDateFromRuntime = dateFormatter.parseDateToOnlyDateISOFormat(lastDateSituation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            boolean dateIsDifferent = !today.equals(timeWorkDateFromRuntime);

            if (dateIsDifferent) {
                appRuntime.resetTimeWorkVariables();
            }
        }
    }

    /**
     * Stores the current activity task so it can be restored on rollback.
     */
    @Override
    public void doBackupOfPreviousState() {
        //store activity task
        backupOfCurrentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
    }

    /**
     * Restores the activity task stored by {@link #doBackupOfPreviousState()}.
     */
    @Override
    public void doRollback() {

        //restore activity task
        TaskExecutionManager.getInstance().setCurrentActivityTask(backupOfCurrentActivityTask);

    }

    /**
     * Continues with the activity execution flow.
     */
    @Override
    public void doActionFlow(Result result, boolean undo) {
        // The ECA result and undo flag are ignored; the flow always proceeds.
        flow();
    }

    protected void flow(){
        // The proxy execution of ActionExecuteActivityTask is wrapped in runAndCheckResult.
        this.runAndCheckResult(new Runnable() {
            @Override
            public void run() {
                executeProxyAction(new ActionExecuteActivityTask(getActivity()));
            }
        });
    }

    /**
     * The message form depends on the validation result: callback adds
     * ActionDownloadSendSMSService, ask mode keeps the result and asks for confirmation, and
     * anything else is plain. rollbackAction runs after the message in every case.
     */
    private void rollBack(final String message, final ValidationResult validationResult){

        if (validationResult != null && validationResult.isCallback()){
            showMessage(message, new ActionDownloadSendSMSService(getActivity()));
        } else if (validationResult != null && validationResult.isAskMode()){
            this.validationResult = validationResult;
            showConfirmMessage(message);
        }
        else {
            showMessage(message);
        }

        rollbackAction();

    }

    /**
     * Passes no validation result, so only a plain message is shown.
     */
    protected void acceleratedActivityRollBack(String message){
        rollBack(message, null);
    }

    public Context getContext(){
        return getActivity();
    }

    /**
     * Applies only to execution type 1, which passes when the task has no suspended activities, or
     * exactly one that is this activity. For example, {5} with id 5 passes, while {5, 7} or {7}
     * fail.
     */
    private boolean validateActivityWithFinisherExecutionWhenThereAreOthersActivitiesSuspendedForTheSameTask(ActivityTask activityTask, Task currentTask){

        if (activityTask.getExecutionType() == 1){

            SuspendedActivityAndTaskService suspendedActivityAndTaskService = new SuspendedActivityAndTaskService(getActivity());

            Set<Long> activitiesTaskIdsByTask = suspendedActivityAndTaskService.retrieveActivitiesTaskIdsByTask(currentTask);

            if(!activitiesTaskIdsByTask.isEmpty()) {
                if (activitiesTaskIdsByTask.size() != 1) return false;

                if (!activitiesTaskIdsByTask.contains(activityTask.getId())) {
                    return false;
                }
            }

        }

        return true;
    }

    @Override
    public void onConfirmMessageYes() {

        if(validationResult != null){
            LinkedAction askModeYesAction = validationResult.getAskModeYesAction();

            // The yes action runs on the current thread; if the result has none, nothing happens.
            if(askModeYesAction != null) askModeYesAction.executeOnCurrentThread();

        }

    }

    @Override
    public void run() {
        // Must run before the accelerated check below, since it can clear that flag.
        disableActivityAcceleratedInMaterialDesignInterface();

        Task task = TaskExecutionManager.getInstance().getCurrentTask();

        ActivityTaskService service = new ActivityTaskService(getActivity());

        // The time-work reset happens before validation, so validation sees reset variables.
        resetTimeWorkVariables();

        ValidationResult result = service.canExecuteActivity(activityTask, task, getActivity());

        if(result.getStatus()){

            boolean canExecuteActivity =
                    validateActivityWithFinisherExecutionWhenThereAreOthersActivitiesSuspendedForTheSameTask(activityTask, task);

            if (canExecuteActivity) {
                // The activity type is stored before the activity task, and both are set before
                // the ECA event fires.
                TaskExecutionManager.getInstance().setCurrentActivityType(activityTypeService.retrieveById(activityTask.getActivityTypeId()));
                TaskExecutionManager.getInstance().setCurrentActivityTask(activityTask);
                new EcaManager(getActivity()).run(new EcaPlatformEventAfterStartActivity(this), getActivity());
            } else {
                String message = getActivity().getResources().getString(R.string.activityWithFinisherExecutionWhenThereAreOthersActivitiesSuspendedForTheSameTask);
                rollBack(message, result);
            }

        }else if(activityTask.isAccelerated()){
            acceleratedActivityRollBack(result.getMessage());
        }else{
            rollBack(result.getMessage(), result);
        }
    }

    /**
     * Returns this object as the action behind the ECA flow.
     */
    @Override
    public ActionBehavior getAction() {
        return this;
    }
}
