/*
 * Finalizes the activity task held by the TaskExecutionManager singleton once the user has
 * confirmed it. run() reads the current task, activity type, activity task and historical into
 * fields, refreshes the historical's media count and the traveled-distance geoposition, and then
 * opens one database transaction. Inside it, the historicals are moved to the ready-to-be-sent
 * table, the finalize flow and othersFinalizeProcess run, and the moved historicals are deleted.
 * The transaction is marked successful only when every step completes; a false move result or any
 * exception goes through onError, which clears finalizeProcessSuccess and leads to the task list.
 * Only while that flag is true does run() mark the task finalized, update side-menu state, stop
 * recording, write the optional log and chain ActionExecuteEcaAfterFinalizeActivity.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.WhatsAppMessageData;
import com.cyvavik.umovandroid.model.hidebyexpressionvalidation.EntityHideByValidationExpression;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FileSystemLogService;
import com.cyvavik.umovandroid.service.FlowFinalizeByExecutionTypeByExpression;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.RealimentationService;
import com.cyvavik.umovandroid.service.RetroalimentationRollbackService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;
import com.cyvavik.umovandroid.service.TaskExecutionManagerStorableService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.TimeWorkIntervalsService;
import com.cyvavik.umovandroid.service.TraveledDistanceService;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationService;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.Date;
import java.util.List;

public class ActionFinalizeActivityTask5PostConfirmation extends ActionBehavior {

    /**
     * Loaded at the start of run() from TaskExecutionManager and read by every private helper
     * below, so none of the helpers may be called before run() has set them.
     */
    private ActivityTask currentActivityTask;
    private ActivityHistorical currentActivityHistorical;
    private ActivityType currentActivityType;
    private final TimeWorkIntervalsService timeWorkIntervalsService;
    /**
     * Set to true at the start of run() and cleared only by onError; it gates the whole block that
     * run() executes after the transaction.
     */
    private boolean finalizeProcessSuccess;
    /**
     * Copied to the next action only on success; set it through the public setter before run()
     * executes, otherwise it stays false.
     */
    private boolean activityTaskFinalizationFromPaymentSuccess;

    private final ActivityTaskService activityTaskService;
    private final SystemParameters systemParameters;
    private final MediaHistoricalService mediaHistoricalService;
    private final ActivityHistoricalService activityHistoricalService;
    private final TaskService taskService;
    /**
     * Default failure result; othersFinalizeProcess replaces it with what afterActivityTaskFinish
     * returns, and that value is what reaches ActionExecuteEcaAfterFinalizeActivity.
     */
    private DataResult<Task> finishResult = new DataResult<Task>(false, "unexpected error", null);
    private final TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;
    private final ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;
    private Task currentTask;
    private final AudioPlayerAndRecorderService audioPlayerAndRecorderService;
    /**
     * Filled in by executeStructuralFunctionsFromActivityTask inside the transaction and handed to
     * the next action; it stays null if that step was never reached.
     */
    private WhatsAppMessageData whatsAppMessageData;

    public ActionFinalizeActivityTask5PostConfirmation(Activity activity) {

        super(activity, true);

        // Two constraints are registered on the behavior: availability of the task and activity,
        // and a downtime check built with the hosting activity.
        addConstraint( new TaskAndActivityAvailabilityConstraint() );

        addConstraint(new DowntimeConstraint(getActivity()));

        this.taskService = new TaskService(activity);

        this.activityTaskService = new ActivityTaskService(activity);

        this.taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(activity);

        audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getActivity());

        SystemParametersService systemParametersService = new SystemParametersService(getActivity());
        // System parameters are read once here, so createLogOnFileSystem and
        // getPublicLinkUrlFromTask see the values as they were when this action was built.
        systemParameters = systemParametersService.getSystemParameters();

        this.activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(activity) ;

        this.mediaHistoricalService = new MediaHistoricalService(activity);

        this.activityHistoricalService = new ActivityHistoricalService(getActivity());

        timeWorkIntervalsService = new TimeWorkIntervalsService(getActivity());

    }

    /**
     * Writes a file log for the current activity historical only when the system parameters enable
     * it. Any exception is caught and dropped, so a logging failure cannot interrupt the success
     * path, which runs after the transaction has already ended.
     */
    private void createLogOnFileSystem(){

        if (systemParameters.isCreateSystemLog()) {
            try {
                FileSystemLogService fileSystemLogService = new FileSystemLogService(getActivity());
                fileSystemLogService.createLogFile(TaskExecutionManager.getInstance().getCurrentActivityHistorical());
            } catch (Exception e) {
                //Do nothing for now...
            }
        }

    }

    /**
     * Runs the finalize flow chosen by execution type and expression for the current task and
     * activity task. It is the first step inside the transaction, so its effects share one outcome
     * with othersFinalizeProcess.
     */
    private void executeFlowFinalizeByExecutionTypeByExpression() {

        FlowFinalizeByExecutionTypeByExpression flowFinalizeByExecutionTypeByExpression
                = new FlowFinalizeByExecutionTypeByExpression(
                getActivity(), currentTask, currentActivityTask, TaskExecutionManager.getInstance());

        flowFinalizeByExecutionTypeByExpression.executeFlow();

    }

    /**
     * Executes the retroalimentations for the finalized activity task, then deletes the rollback
     * records kept under this historical's id; both happen inside run()'s transaction.
     */
    private void executeRetroalimentationsOnFinalizeActivityTask() {

        RetroalimentationService retroalimentationService = new RetroalimentationService(getActivity());
        retroalimentationService.executeRetroalimentations(
                currentActivityTask,
                currentActivityHistorical,
                1,
                TaskExecutionManager.getInstance());

        new RetroalimentationRollbackService(getActivity())
                .deleteByActivityHistorical(
                        currentActivityHistorical.getId());

    }

    /**
     * Applies the activity task's structural functions in a fixed order (check-in, SMS, start or
     * end of working journey, DPL printing), then keeps the WhatsApp message data for the next
     * action.
     */
    private void executeStructuralFunctionsFromActivityTask(ActivityTask activityTask,
                                                            ActivityHistorical activityHistorical,
                                                            Task currentTask) {
        activityTaskService.executeCheckInStructuralFunctionFromActivityTask(activityTask, currentTask);
        activityTaskService.executeSendSmsStructuralFunctionFromActivityTask(activityTask, activityHistorical);
        activityTaskService.updateAgentActiveToWorkOnExecuteStartOrEndWorkingJourneyFromStructuralFunction(activityTask, activityHistorical);
        activityTaskService.executePrintDPLStructuralFunctionFromActivityTask(activityTask,activityHistorical);

        whatsAppMessageData = activityTaskService.getWhatsAppMessageData(activityTask);

    }

    /**
     * Builds the public link only when the activity task's share data type is 3 and the task token
     * is non-empty (TextUtils.isEmpty treats null as empty); otherwise it returns null. The base
     * is concatenated directly, so base B, task id 10, token T and activity task id 7 give
     * B10/T/7.
     */
    private String getPublicLinkUrlFromTask(){

        if(currentActivityTask.getShareDataType() == 3
                && !TextUtils.isEmpty(currentTask.getTaskToken())){

                final String urlBase = systemParameters.getUrlBaseFromHistoricals();

                return urlBase
                        + currentTask.getId()
                        + "/"
                        + currentTask.getTaskToken()
                        + "/"
                        + currentActivityTask.getId();

        }

        return null;

    }

    /**
     * Error path shared by a failed historical move and by any exception inside the transaction.
     * Clearing the flag stops the success block in run(), and the message names the activity
     * task's description.
     */
    private void onError(){

        this.finalizeProcessSuccess = false;

        final String errorMessage = getActivity().getResources()
                .getString(R.string.activityhistorical_transaction_error_message,
                        currentActivityHistorical.getActivityTaskDescription());

        this.showMessage( errorMessage, new Runnable() {
            @Override
            public void run() {
                // The next action is set only once the user dismisses the error message, sending
                // them back to the task list.
                getResult().setNextAction(new ActionShowTasks(getActivity()) );
            }
        }, false
        );

    }

    /**
     * Post-finalization steps run inside the transaction in this order: time work intervals,
     * clearing incomplete-execution state, removing the suspended mark, structural functions,
     * retroalimentations, extra geoposition capture, realimentation of entities from collected
     * data, and releasing photo historicals. An exception at any step skips the remaining steps
     * and reaches the catch in run().
     */
    private void othersFinalizeProcess() {
        timeWorkIntervalsService.manageTimeWorkIntervals(TaskExecutionManager.getInstance());

        new ExecutionStateService(getActivity())
                .clearIncompleteActivityInformation();

        new SuspendedActivityAndTaskService(getActivity())
                .removeActivityAsSuspended(currentActivityTask, currentTask);

        this.executeStructuralFunctionsFromActivityTask(
                this.currentActivityTask,
                this.currentActivityHistorical,
                this.currentTask);

        this.executeRetroalimentationsOnFinalizeActivityTask();

        final GeoPositionHistoricalService geoPositionHistoricalService =
                new GeoPositionHistoricalService(getActivity());

        geoPositionHistoricalService
                .captureAfterActivityFinishForSomeMoreTime(currentTask, currentActivityHistorical);

        final RealimentationService realimentationService = new RealimentationService(getActivity());
        realimentationService
                .updateEntitiesByCollectedData(currentTask, currentActivityTask, currentActivityHistorical, null, true, TaskExecutionManager.getInstance());

        this.mediaHistoricalService.releasePhotosHistoricals();

        // Recomputes whether the task still has a mandatory activity from the ids of its
        // activities not yet finalized. The flag is saved with taskService.update before
        // afterActivityTaskFinish is called.
        final List<Long> nonFinalizedActivitiesTaskIds =
                this.taskActivityTaskRelationshipService
                        .retrieveNonFinalizedActivitiesIdsRelatedToTask(currentTask);

        final boolean thereIsMandatoryActivity =
                activityTaskService.thereIsMandatoryActivityForIds(nonFinalizedActivitiesTaskIds);

        currentTask.setHasMandatoryActivity(thereIsMandatoryActivity);

        taskService.update(currentTask);

        // This is the last step; its result replaces the default failure result and is forwarded
        // on success.
        finishResult =
                taskService.afterActivityTaskFinish(currentTask, currentActivityTask,
                        currentActivityHistorical, TaskExecutionManager.getInstance());

    }

    /**
     * Looks up the geoposition historical that shares the current activity historical's
     * identifier; when none exists, nothing changes. Otherwise the traveled-distance service
     * processes it together with the activity type, activity task and historical, and the record
     * is saved. This runs before the transaction begins, so it stays in place even if finalization
     * later fails.
     */
    private void processAndUpdateGeopositionHistoricalOnTraveledDistance() {

        final GeoPositionHistoricalService geoPositionHistoricalService =
                new GeoPositionHistoricalService(getActivity());

        GeoPositionHistorical geoPositionHistorical =
                geoPositionHistoricalService.retrieveByIdentifier(currentActivityHistorical.getIdentifier());

        if(null != geoPositionHistorical) {

            final TraveledDistanceService traveledDistanceService =
                    TraveledDistanceService.getInstance(getActivity());

            traveledDistanceService
                    .onGetGeocoordinatesFromActivityTaskOnFinishActivityTask(
                            currentActivityType, currentActivityTask, currentActivityHistorical, geoPositionHistorical
                    );

            geoPositionHistoricalService.update(geoPositionHistorical);

        }

    }

    /**
     * Records side-menu execution state, and only for side-menu activity tasks. The
     * mandatory-as-first-execution flag takes precedence; otherwise, for a task mandatory on the
     * day's first action, today's date is stored in ISO date-only form, without the time.
     */
    private void setMandatoryAsFirstExecutionSideMenuActivityTaskAsExecuted() {

        final AppRuntime appRuntime = new AppRuntime(getActivity());

        if(currentActivityTask.isSideMenu()){

            if(currentActivityTask.isSideMenuMandatoryAsFirstExecution()){
                appRuntime.setMandatorySideMenuActivityTaskAsExecuted(true);
            }
            else if (currentActivityTask.isSideMenuMandatoryExecutionOnFirstActionOnDay()){
                DateFormatter dateFormatter = new DateFormatter();
                appRuntime.setDateLastExecutionActivityTaskSideMenuOnFirstOnDay(
                        dateFormatter.parseDateToOnlyDateISOFormat(new Date()));
            }

        }

    }

    /**
     * Counts the media historicals linked to this historical's id, stores the count on it and
     * saves it. This is called before the transaction, so the count persists even when
     * finalization fails.
     */
    private void updateTotalMediasOnActivityHistorical(final ActivityHistorical activityHistorical) {
        activityHistorical.setMediaHistoricalCount(mediaHistoricalService.getTotalMediasFromActivityHistorical(activityHistorical.getId()));
        activityHistoricalService.update(activityHistorical);
    }

    @Override
    public void run() {

        // Current components are cleared first, whatever the outcome of the finalization.
        TaskExecutionManager.getInstance().setCurrentComponents(null);

        // Snapshot of the execution state; later steps use these fields, although the file log
        // reads the current historical from the singleton again.
        currentTask =  TaskExecutionManager.getInstance().getCurrentTask();
        currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

        this.updateTotalMediasOnActivityHistorical(currentActivityHistorical);

        this.processAndUpdateGeopositionHistoricalOnTraveledDistance();

        // The task's distance sum is loaded before the transaction, ahead of
        // othersFinalizeProcess, which then calls manageTimeWorkIntervals on the same service.
        timeWorkIntervalsService.loadSumOfDistancesFromTask(currentTask.getId());

        DataBaseManager dataBaseManager = DataBaseManager.getInstance(getActivity());

        // Assumed successful until onError says otherwise.
        this.finalizeProcessSuccess = true;

        try {

            dataBaseManager.beginDatabaseTransaction();

            activityHistoricalService.setChangeStatusToReturnedFromFieldIfNeeded(currentTask, currentActivityTask, currentActivityHistorical);

            // When this move reports that not all historicals were moved, nothing else runs and
            // the error path is taken, so the transaction ends without being marked successful.
            boolean allHistoricalsWereMovedToReadyToBeSentTable =
                    activityHistoricalReadyToBeSentService
                            .moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(
                                    this.currentActivityHistorical
                            );

            if (allHistoricalsWereMovedToReadyToBeSentTable) {
                try {
                    executeFlowFinalizeByExecutionTypeByExpression();
                    othersFinalizeProcess();
                    // Moved historicals are deleted only after every finalize step has succeeded,
                    // and setTransactionSuccessful is the last call, so an exception anywhere
                    // above leaves the transaction unmarked.
                    activityHistoricalReadyToBeSentService.deleteMovedHistoricals(this.currentActivityHistorical);
                    dataBaseManager.setTransactionSuccessful();
                }
                catch (Exception e){
                    // The exception is reported to Crashlytics and not rethrown; the user sees the
                    // error message instead.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    onError();
                }
            } else {
                onError();
            }

        } finally {
            // The transaction is ended in every case, including when an exception leaves the try.
            dataBaseManager.endDataBaseTransaction();
        }

        // Success-only steps run after the transaction has been ended.
        if(finalizeProcessSuccess) {

            TaskExecutionManagerStorableService service = new TaskExecutionManagerStorableService(getActivity());
            // Marks the stored execution state as finalized; the following lines clear the
            // hide-by-expression instance and stop only the activity task audio recording.
            service.setActivityTaskAsFinalized();

            this.setMandatoryAsFirstExecutionSideMenuActivityTaskAsExecuted();

            EntityHideByValidationExpression.clearInstance();

            audioPlayerAndRecorderService.onlyStopActivityTaskAudioRecordService();

            this.createLogOnFileSystem();

            // The next action receives the finish result, the payment flag, the WhatsApp data and
            // the public link, which is computed here and may be null.
            final ActionExecuteEcaAfterFinalizeActivity actionExecuteEcaAfterFinalizeActivity =
                    new ActionExecuteEcaAfterFinalizeActivity(getActivity(), finishResult);

            actionExecuteEcaAfterFinalizeActivity
                    .setActivityTaskFinalizationFromPaymentSuccess(activityTaskFinalizationFromPaymentSuccess);

            actionExecuteEcaAfterFinalizeActivity.setWhatsAppMessageData(whatsAppMessageData);
            actionExecuteEcaAfterFinalizeActivity.setPublicLinkUrlFromTask(getPublicLinkUrlFromTask());

            getResult().setNextAction(actionExecuteEcaAfterFinalizeActivity);

        }

    }

    /**
     * Must be called before run() for the flag to reach the next action.
     */
    public void setActivityTaskFinalizationFromPaymentSuccess(boolean activityTaskFinalizationFromPaymentSuccess) {
        this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
    }
}
