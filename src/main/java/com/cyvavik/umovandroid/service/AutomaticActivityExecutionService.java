/*
 * Runs one activity of a task to completion with no user input. The task is reloaded and
 * validated, then a TaskExecutionManager is built holding the task, the activity, a new activity
 * historical and an expressions controller. Pre-activity expressions run next, then every section,
 * then the field pages of each executed item, then post-activity expressions. The manager is the
 * shared state: current sections, activity fields, section, item and components are set on it as
 * execution goes down a level, and the helpers below read them back. A failing expression or
 * mandatory-field check cancels the item, the section or the whole activity, while success commits
 * the historicals in one database transaction and may start a sync.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldsPage;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.List;

public class AutomaticActivityExecutionService extends Service {
    /**
     * Optional field set from outside. When non-null, its id is passed to notifyFieldValueChanged
     * at the start of every fields page, before pre-field expressions run.
     */
    private Field logicSectionField;
    /**
     * Same as logicSectionField, and it is notified first; null skips it.
     */
    private Field editTextSectionField;

    public AutomaticActivityExecutionService(Context context) {
        super(context);
    }

    /**
     * Does nothing when the manager is null, which is the case when an exception is thrown before
     * createExecution returns. Otherwise it cancels using the manager's current historical,
     * activity task and task.
     */
    private void cancelActivityExecution(TaskExecutionManager executionManager) {
        if (executionManager != null) {
            ActivityTaskService service = getServiceProvider().getService(ActivityTaskService.class);
            service.cancelActivity(executionManager.getCurrentActivityHistorical(), executionManager.getCurrentActivityTask(), executionManager.getCurrentTask(), false);
        }
    }

    /**
     * Needs a non-null manager, because the cancellation is scoped to the manager's current
     * section.
     */
    private void cancelItem(Item currentItem, TaskExecutionManager executionManager) {
        ItemService service = getServiceProvider().getService(ItemService.class);
        service.cancelItem(currentItem, executionManager, executionManager.getCurrentSection());
    }

    private void cancelSection(Section section, TaskExecutionManager executionManager) {
        getServiceProvider().getService(SectionService.class).cancelCurrentSectionHistoricals(section, executionManager);
    }

    /**
     * Turns an expression flow into a status. ok is set to true only for flow codes 1 or 2; any
     * other code leaves ok at the constructor default. The message is copied only when non-empty,
     * so flow 3 with message "m" gives the default ok value and message "m". The executionManager
     * argument is not read.
     */
    private GeneralStatusAndMessage checkFormulasResult(TaskExecutionManager executionManager, ExpressionsFlow flow) {
        GeneralStatusAndMessage status = new GeneralStatusAndMessage();

        if (flow.getFlow() == 1
                || flow.getFlow() == 2) {
            status.setOk(true);
        }

        if (!TextUtils.isEmpty(flow.getMessage()))
            status.setMessage(flow.getMessage());

        return status;
    }

    /**
     * Mutates the status it is given rather than returning one. Components are checked in list
     * order, skipping those excluded by mustExecuteFieldValidation. The first failing validation
     * sets ok to false, stores that validator's message and stops the loop. If every component
     * passes, the status is left unchanged. Current components must already be set, as
     * executeFieldsPage does.
     */
    private void checkMandatoryFields(TaskExecutionManager executionManager, GeneralStatusAndMessage status) {
        FieldValidatorService fieldValidatorService = new FieldValidatorService(getContext());

        for (TTComponent ttComponent : executionManager.getCurrentComponents()) {
            if (!mustExecuteFieldValidation(ttComponent))
                continue;

            DataResult<Object> result = fieldValidatorService.validate(ttComponent, true);

            if (!result.isOk()) {
                status.setOk(false);
                status.setMessage(result.getMessage());
                break;
            }
        }
    }

    /**
     * True only when the ancestor activities that unlock this one allow execution of the given
     * task.
     */
    private boolean checkPreviousActivities(ActivityTask activityTask, Task task) {
        ActivityTaskService activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
        return activityTaskService.validateAncestorActivitiesThatUnlockExecution(activityTask, task).getStatus();
    }

    /**
     * The first element of createHistorical's query result becomes the current historical, so that
     * call must return at least one row. A fresh ExpressionsController is created for each
     * execution.
     */
    private TaskExecutionManager createExecution(ActivityTask activityTask, Task task) {
        ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);
        TaskExecutionManager executionManager = new TaskExecutionManager();
        executionManager.setCurrentTask(task);
        executionManager.setCurrentActivityTask(activityTask);
        executionManager.setCurrentActivityHistorical((ActivityHistorical) activityHistoricalService.createHistorical(task, activityTask, true).getQueryResult().get(0));
        executionManager.setExpressionsController(new ExpressionsController(getContext()));
        return executionManager;
    }

    private void executeActivity(ActivityTask activityTask, TaskExecutionManager executionManager) {
        SectionService sectionService = getServiceProvider().getService(SectionService.class);
        FieldService fieldService = getServiceProvider().getService(FieldService.class);
        GeneralStatusAndMessage status;
        boolean canHaveFormsExecution = false;

        // The started hook fires before the ancestor check, so it runs even when the activity is
        // then cancelled.
        getServiceProvider().getService(ActivityTaskService.class).onActivityStarted(executionManager.getCurrentTask());
        canHaveFormsExecution = checkPreviousActivities(activityTask, executionManager.getCurrentTask());

        if (canHaveFormsExecution) {
            // pre activity execution
            status = checkFormulasResult(executionManager, executionManager.getExpressionsController().executePreActivityExpressions(activityTask.getId(), executionManager));
            // From here on, canHaveFormsExecution also records the pre-activity expression
            // outcome, which decides whether the activity is cancelled below.
            canHaveFormsExecution = status.isOk();

            if (canHaveFormsExecution) {
                // Sections and all activity fields are stored on the manager because executeItem
                // later filters the fields of the current section out of them.
                List<Section> currentSections = sectionService.retrieveSectionsFromActivity(activityTask, executionManager).getQueryResult();
                List<Field> currentFields = fieldService.retrieveActivityTaskSectionFields(activityTask).getQueryResult();
                executionManager.setCurrentSections(currentSections);
                executionManager.setCurrentActivityFields(currentFields);

                // Every section runs whatever the outcome of earlier sections, and
                // finalizeActivity runs after all of them.
                for (Section section : currentSections) {
                    executeSection(section, executionManager);
                }

                // post activity execution
                finalizeActivity(activityTask, executionManager);
            }
        }

        // Reached when the ancestors block execution or pre-activity expressions fail. A failure
        // in post-activity expressions is cancelled inside finalizeActivity instead.
        if (!canHaveFormsExecution) {
            cancelActivityExecution(executionManager);
        }
    }

    /**
     * Execute one page with all fields
     */
    private GeneralStatusAndMessage executeFieldsPage(FieldsPage fields, TaskExecutionManager executionManager) {
        // init
        FieldService fieldService = getServiceProvider().getService(FieldService.class);
        FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
        // Components are rebuilt for each page and replace the previous page's list on the
        // manager.
        executionManager.setCurrentComponents(fieldService.createComponentsForFields(fields.getFields(), new FieldsPagesManager()));
        // Editable field ids are registered before historicals are loaded and before any
        // expression runs, so expressions act on this page's fields.
        executionManager.getExpressionsController().setCurrentEditableFieldsIds(getFieldIdsFromPage(fields), executionManager);
        // Loads previously saved values into the new components, so the notifications and
        // expressions below see them.
        fieldHistoricalService.loadHistoricalsIntoComponents(executionManager.getCurrentComponents(), executionManager);

        // execute notifyValuesChanged on editText and logicSectionList fields
        executeNotifyValueChangedOnEditTextAndLogicSectionFieldsFromItemsList(executionManager);

        // pre field execution
        GeneralStatusAndMessage status = checkFormulasResult(executionManager, executionManager.getExpressionsController().executePreFieldExpressions(executionManager));

        // post field execution
        if (status.isOk()) {
            // Post-field expressions run only when pre-field expressions succeed.
            status = checkFormulasResult(executionManager, executionManager.getExpressionsController().executePostFieldExpressions(executionManager));
        }

        // check mandatory, is applicable
        if (status.isOk()) {
            // Mandatory checks run only after both expression phases pass. Any failure in the
            // chain cancels the current item and saves nothing for this page.
            checkMandatoryFields(executionManager, status);

            if (status.isOk())
                fieldHistoricalService.saveFieldHistoricalsToCurrentActivity(executionManager.getCurrentComponents(), executionManager.getCurrentItem(), executionManager.getCurrentSection(), executionManager);
            else
                cancelItem(executionManager.getCurrentItem(), executionManager);
        } else {
            cancelItem(executionManager.getCurrentItem(), executionManager);
        }

        // cleanup
        executionManager.setCurrentComponents(null);
        // Cleanup runs on success and failure alike, clearing the components and resetting
        // editable ids to an empty array so the next page starts clean.
        executionManager.getExpressionsController().setCurrentEditableFieldsIds(new long[0], executionManager);

        return status;
    }

    /**
     * Notifies the edit-text field before the logic-section field. Each is skipped when null.
     */
    private void executeNotifyValueChangedOnEditTextAndLogicSectionFieldsFromItemsList(TaskExecutionManager executionManager) {
        if (editTextSectionField != null) { //notify editText and logicSection from item list change to fill editable fields
            executionManager.getExpressionsController().notifyFieldValueChanged(editTextSectionField.getId(), executionManager, true);
        }
        if (logicSectionField != null) {
            executionManager.getExpressionsController().notifyFieldValueChanged(logicSectionField.getId(), executionManager, true);
        }
    }

    private void executeSection(Section section, TaskExecutionManager executionManager) {
        SectionService sectionService = getServiceProvider().getService(SectionService.class);
        boolean canUseDefaultItem = true;
        GeneralStatusAndMessage status;

        // pre section expressions
        status = checkFormulasResult(executionManager, executionManager.getExpressionsController().executePreSectionValueExpressions(section.getId(), executionManager));
        canUseDefaultItem = status.isOk();

        // pre section expressions
        status = checkFormulasResult(executionManager, executionManager.getExpressionsController().executePreSectionValidationExpressions(section.getId(), executionManager));
        // The section proceeds only when both results are ok. For example, value ok and validation
        // failing gives false, and the section is cancelled.
        canUseDefaultItem = canUseDefaultItem & status.isOk();

        if (canUseDefaultItem) {
            // The current section is set only when the section passes, so executeItem and field
            // filtering see this section.
            executionManager.setCurrentSection(section);
            sectionService.checkSectionUsingDefaultItem(section);

            // Only sections that use a default item execute an item automatically; other passing
            // sections run no items.
            if (section.isUsesDefaultItem()) {
                // false means manageSectionStatus is skipped for the default item.
                executeItem(section.getDefaultItem(), executionManager, false);
            }
        }

        if (!canUseDefaultItem) {
            cancelSection(section, executionManager);
        }
    }

    private void finalizeActivity(ActivityTask activityTask, TaskExecutionManager executionManager) {
        ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService = getServiceProvider().getService(ActivityHistoricalReadyToBeSentService.class);
        ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);
        TaskService taskService = getServiceProvider().getService(TaskService.class);
        // Post-activity expressions decide between committing and cancelling the activity.
        GeneralStatusAndMessage status = checkFormulasResult(executionManager, executionManager.getExpressionsController().executePostActivityExpressions(activityTask.getId(), executionManager));

        if (status.isOk()) {
            DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());

            try {
                // The status change, the move of historicals and afterActivityTaskFinish share one
                // transaction. It is marked successful only when the move returns true; otherwise
                // it ends unmarked in the finally block.
                dataBaseManager.beginDatabaseTransaction();
                activityHistoricalService.setChangeStatusToReturnedFromFieldIfNeeded(executionManager.getCurrentTask(), activityTask, executionManager.getCurrentActivityHistorical());

                // move historicals to ready to be sent and complete the other historical types
                if (activityHistoricalReadyToBeSentService.moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(executionManager.getCurrentActivityHistorical())) {
                    taskService.afterActivityTaskFinish(executionManager.getCurrentTask(), activityTask, executionManager.getCurrentActivityHistorical(), executionManager);
                    dataBaseManager.setTransactionSuccessful();
                }
            } finally {
                dataBaseManager.endDataBaseTransaction();
            }

            // Runs after the transaction ends, including when the move returned false.
            syncIfNeeded(activityTask);
        } else {
            cancelActivityExecution(executionManager);
        }
    }

    /**
     * Copies field ids in page order; a page with fields 5 and 9 yields [5, 9], and an empty page
     * yields an empty array.
     */
    private long[] getFieldIdsFromPage(FieldsPage fieldPage) {
        long[] fieldsIds = new long[fieldPage.getFields().size()];
        int index = 0;
        for (Field fields : fieldPage.getFields()) {
            fieldsIds[index] = fields.getId();
            index++;
        }
        return fieldsIds;
    }

    private boolean mustExecuteFieldValidation(TTComponent ttComponent) {
        // skip validation if field expression says it is invisible and we should validate only if visible
        if (ttComponent.getSectionField().mustValidateOnlyIfVisible())
            return ttComponent.mustShow();
        return true;
    }

    /**
     * Task-start hooks fire only when validation passes, and the same validation status is
     * returned to the caller.
     */
    private boolean startTask(Task task, ActivityTask activityTask) {
        TaskService taskService = getServiceProvider().getService(TaskService.class);
        ValidationResult result = taskService.validateTaskBeforeExecution(task);

        if (result.getStatus()) {
            taskService.onTaskStartedInBackground(task, activityTask);
        }

        return result.getStatus();
    }

    private void sync() {
        SyncHeaderService syncHeaderService = getServiceProvider().getService(SyncHeaderService.class);
        // Builds a header and runs a BackgroundSyncController with a null third argument.
        SyncHeader syncHeader = syncHeaderService.createHeader(23, false);
        BackgroundSyncController backgroundSyncController = new BackgroundSyncController(getContext(), syncHeader, null);
        backgroundSyncController.sync();
    }

    private void syncIfNeeded(ActivityTask activityTask) {
        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters parameters = systemParametersService.getSystemParameters();

        // Syncs here only when automatic background sync is off and the activity's communication
        // type is 1 or 3; any other combination skips the sync.
        if (!parameters.hasAutomaticBackgroundSync()) {
            if (activityTask.getCommunicationType() == 1 ||
                    activityTask.getCommunicationType() == 3) {
                sync();
            }
        }
    }

    /*-------------------------------------------
     P U B L I C   M E T H O D S
    -------------------------------------------*/

    /**
     * Execute everything that an activity has on it in order to complete it automatically, without user interaction.
     */
    public void executeAndFinishActivityAutomatically(final ActivityTask activityTask,
                                                      final Task task) {
        TaskExecutionManager executionManager = null;

        try {
            // The task is reloaded by id, and only the reloaded instance is used after this point.
            Task taskWithLocal = getServiceProvider().getService(TaskService.class).retrieveTaskWithLocal(task.getId());

            if (startTask(taskWithLocal, activityTask)) {
                executionManager = createExecution(activityTask, taskWithLocal);
                executeActivity(activityTask, executionManager);
            }
        } catch (Exception e) {
            // Any Exception, including one thrown while cancelling, ends up printed, so no
            // Exception leaves this method.
            try {
                cancelActivityExecution(executionManager);
                throw e;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Wraps the same call in a Runnable handed to the application's executeSynchronized.
     */
    public void executeAndFinishActivityAutomaticallySynchronizedToApp(final ActivityTask activityTask,
                                                                       final Task task) {
        // run synchronized with the application
        UMovApplication.getInstance().executeSynchronized(new Runnable() {
            @Override
            public void run() {
                executeAndFinishActivityAutomatically(activityTask, task);
            }
        });
    }

    /**
     * Public entry for running one item. It needs the current section and activity fields already
     * set on the manager. The item becomes both the current item and the expression item and gets
     * a new timestamp. Its section's fields are then split into pages, which run in order until
     * one fails. With no pages, the initial ok status with an empty message is returned.
     */
    public GeneralStatusAndMessage executeItem(Item item, TaskExecutionManager executionManager, boolean setTheItemAsList) {
        GeneralStatusAndMessage status = new GeneralStatusAndMessage(true, "");
        FieldService fieldService = getServiceProvider().getService(FieldService.class);
        ItemService itemService = getServiceProvider().getService(ItemService.class);

        executionManager.setCurrentItem(item);
        executionManager.setCurrentItemForExpression(item);
        item.setDateTimeOnInsertOrUpdateItem(itemService.generateTimeStamp());

        List<Field> currentSectionFields = fieldService.filterFieldsOfSection(executionManager.getCurrentActivityFields(), executionManager.getCurrentSection());
        List<FieldsPage> fieldsPages = fieldService.separateFieldsIntoPages(currentSectionFields);

        // for over each field set
        for (FieldsPage fieldsPage : fieldsPages) {
            status = executeFieldsPage(fieldsPage, executionManager);

            // we cannot proceed with the remaining field set, so we can stop
            if (!status.isOk()) {
                break;
            }
        }

        // Section status is updated only when every page succeeded and the caller asked for it.
        // executeSection always passes false.
        if (status.isOk() && setTheItemAsList) {
            new SectionService(getContext()).manageSectionStatus(executionManager.getCurrentTask(), executionManager.getCurrentSection(), executionManager.getCurrentActivityHistorical(), executionManager);
        }

        return status;
    }

    /**
     * Stores the field whose change notification is fired on every fields page. Passing null turns
     * that notification off.
     */
    public void setEditTextSectionFieldFromListItems(Field editTextSectionField) {
        this.editTextSectionField = editTextSectionField;
    }

    /**
     * Same as the edit-text setter, for the logic-section field.
     */
    public void setLogicSectionFieldFromListItems(Field logicSectionField) {
        this.logicSectionField = logicSectionField;
    }
}
