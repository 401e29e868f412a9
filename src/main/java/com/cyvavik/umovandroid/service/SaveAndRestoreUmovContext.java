/*
 * Keeps a task-execution screen's working state across the destruction and recreation of an
 * Android activity by writing it into a Bundle and reading it back. Scalars (flags, indexes,
 * search text) are stored directly under string keys. Large collections are stored only as a
 * presence flag and are reloaded on restore from the services, using the task, section and
 * activity task the TaskExecutionManager already holds. Saving goes expressions controller, fields
 * pages manager, then execution manager; restoring reads them in the same order, then restarts
 * background services, icons and the tasks list. Most execution-manager values are restored only
 * when the manager still holds null, zero, false or empty for them. Input components are rebuilt
 * through ComponentsFactory against the reloaded fields, with saved properties and answers copied
 * onto the new instances.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValueChangedType;
import com.cyvavik.umovandroid.model.saveAndRestoreContext.ComponentAnswerData;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds one Bundle and one Context; the same instance can serve either save or restore, since
 * every pair of methods uses the same key literals on the same Bundle.
 */
public class SaveAndRestoreUmovContext {

    /**
     * Bundle written by every save method and read by every restore method. A key missing on
     * restore yields the Bundle default (false, 0 or null) rather than an error, so a save and
     * restore pair whose key strings differ fails silently.
     */
    private final Bundle savedState;

    /**
     * Used to build every service. restoreCurrentActivity casts it to Activity, so restore only
     * succeeds when an Activity is passed; otherwise the cast throws and restore returns false.
     */
    private final Context context;


    public SaveAndRestoreUmovContext (Bundle savedState, Context context){
        this.savedState = savedState;
        this.context = context;
    }

    /**
     * Merges the extras saved by saveActivityIntent into the given intent; if nothing was saved
     * the intent is left as it was.
     */
    public void restoreActivityIntent(Intent intent){
        final Bundle bundle = this.savedState.getBundle("intent_extras");
        if(bundle != null){
            intent.putExtras(bundle);
        }
    }

    public void saveActivityIntent(Intent intent){
        // getExtras can be null; a null Bundle is stored as-is and restoreActivityIntent then
        // skips it.
        this.savedState.putBundle("intent_extras", intent.getExtras());
    }

    public void restoreExpressionsController(ExpressionsController expressionsController, TaskExecutionManager taskExecutionManager){
        // Absent array means nothing was saved, so the controller keeps whatever editable field
        // ids it already has.
        long[] currentFieldsIds = this.savedState.getLongArray("expressionsController_currentFieldsId");
        if (currentFieldsIds != null)
            expressionsController.setCurrentEditableFieldsIds(currentFieldsIds, taskExecutionManager);
    }

    public void saveExpressionsController(ExpressionsController expressionsController){
        this.savedState.putLongArray("expressionsController_currentFieldsId", expressionsController.getCurrentFieldsIds());
    }

    /**
     * Missing keys give a null change type, page 0 and false, so a first launch resets the manager
     * to those defaults.
     */
    public void restoreFieldsPagesManager(FieldsPagesManager fieldsPagesManager){
        // The cast is on whatever getSerializable returns; null passes through unchanged when the
        // key is absent.
        fieldsPagesManager.setValueChanged((ValueChangedType)this.savedState.getSerializable("fieldsPagesManager_valueChanged"));
        fieldsPagesManager.setLastVisiblePage(this.savedState.getInt("fieldsPagesManager_lastVisiblePage"));
        fieldsPagesManager.setManualPageFeedOccurred(this.savedState.getBoolean("fieldsPagesManager_manualPageFeedOccurred"));
        this.restoreSkippedPagesOnFieldsPagesManager(fieldsPagesManager);
    }

    /**
     * Keys here must match restoreFieldsPagesManager exactly; the skipped pages use their own
     * method because a Set needs converting first.
     */
    public void saveFieldsPagesManager(FieldsPagesManager fieldsPagesManager){
        this.savedState.putSerializable("fieldsPagesManager_valueChanged", fieldsPagesManager.getValueChanged());
        this.savedState.putInt("fieldsPagesManager_lastVisiblePage", fieldsPagesManager.getLastVisiblePage());
        this.savedState.putBoolean("fieldsPagesManager_manualPageFeedOccurred", fieldsPagesManager.isManualPageFeedOccurred());
        this.saveSkippedPagesFromFieldsPagesManager(fieldsPagesManager);
    }

    /**
     * Refills the manager from the Bundle. The order matters: the task step may create a
     * substitute task, and the section step copies the manager's current master and item groups,
     * before any collection is reloaded, because those reloads read the current task, section and
     * activity task. Item groups by master group read the current item groups, so they come after
     * them. The items search uses the search text restored just before it. Components look up
     * their fields in the current activity fields, so they come last.
     */
    public void restoreTaskExecutionManager(TaskExecutionManager currentTaskExecutionManager, ExpressionsController expressionsController, FieldsPagesManager fieldsPagesManager){
      // The agent is fetched from AgentService only when the manager has none; a failed fetch
      // leaves it null.
      if(currentTaskExecutionManager.getCurrentAgent() == null)
          currentTaskExecutionManager.setCurrentAgent(this.loadCurrentAgent());
      this.loadTaskAttributesOrCreateFakeTaskFromSideMenuExecution (currentTaskExecutionManager);
      this.loadCurrentActivityTaskAttributes (currentTaskExecutionManager);
      this.loadCurrentSectionAttributes (currentTaskExecutionManager);
      this.loadCurrentItemGroupAttributes (currentTaskExecutionManager);
      this.loadCurrentItemAttributes (currentTaskExecutionManager);
      this.loadCurrentActivityHistoricalAttributes (currentTaskExecutionManager);
      // The item used by expressions is resolved from its saved id; see
      // loadCurrentItemForExpression.
      if(currentTaskExecutionManager.getCurrentItemForExpression() == null)
          currentTaskExecutionManager.setCurrentItemForExpression(this.loadCurrentItemForExpression(currentTaskExecutionManager));
      // Each collection below is reloaded only when the manager's copy is null and the save
      // recorded that one existed.
      if(currentTaskExecutionManager.getCurrentActivityFields() == null)
          currentTaskExecutionManager.setCurrentActivityFields(this.loadCurrentActivityFields(currentTaskExecutionManager));
      if(currentTaskExecutionManager.getCurrentSections() == null)
          currentTaskExecutionManager.setCurrentSections(this.loadCurrentSections(currentTaskExecutionManager));
      if(currentTaskExecutionManager.getAllGroups() == null)
          currentTaskExecutionManager.setAllGroups(this.loadAllGroups(currentTaskExecutionManager));
      if(currentTaskExecutionManager.getCurrentItemGroups() == null)
          currentTaskExecutionManager.setCurrentItemGroups(this.loadCurrentItemGroups(currentTaskExecutionManager));
      if(currentTaskExecutionManager.getCurrentItemGroupsFromCurrentMasterGroup() == null)
          currentTaskExecutionManager.setCurrentItemGroupsByCurrentMasterGroup(this.loadCurrentItemGroupsByCurrentMasterGroup(currentTaskExecutionManager));
      // Search text is restored only when the manager's is empty; a non-empty value already held
      // wins.
      if(TextUtils.isEmpty(currentTaskExecutionManager.getValueToFindOnItemsSearch()))
          currentTaskExecutionManager.setValueToFindOnItemsSearch(this.savedState.getString("taskExecutionManager_valueToFindOnItemsSearch"));
      if(currentTaskExecutionManager.getCurrentItemsSearchResult() == null)
          currentTaskExecutionManager.setCurrentItemsSearchResult(this.loadCurrentItemsSearchResult(currentTaskExecutionManager));
      // Zero is treated as not set, so a nonzero page already held is kept. Example: current page
      // 3 and saved 5 stays 3; current page 0 and saved 5 becomes 5.
      if(currentTaskExecutionManager.getCurrentPage() == 0)
          currentTaskExecutionManager.setCurrentPage(this.savedState.getInt("taskExecutionManager_currentPage"));
      // Booleans are replaced only while false, so restore can turn a flag on but never off.
      if(!currentTaskExecutionManager.isUsingSectionList())
          currentTaskExecutionManager.setUsingSectionList(this.savedState.getBoolean("taskExecutionManager_usingSectionList"));
      if(!currentTaskExecutionManager.isUsingGroupList())
          currentTaskExecutionManager.setUsingGroupList(this.savedState.getBoolean("taskExecutionManager_usingGroupList"));
      if(!currentTaskExecutionManager.isUsingItemList())
          currentTaskExecutionManager.setUsingItemList(this.savedState.getBoolean("taskExecutionManager_usingItemList"));
      if(!currentTaskExecutionManager.isUsingMasterGroupList())
          currentTaskExecutionManager.setUsingMasterGroupList(this.savedState.getBoolean("taskExecutionManager_usingMasterGroupList"));
      if(currentTaskExecutionManager.getIndexOfLastSelectedItem() == 0)
          currentTaskExecutionManager.setIndexOfLastSelectedItem(this.savedState.getInt("taskExecutionManager_indexOfLastSelectedItem"));
      if(currentTaskExecutionManager.getIndexOfLastSelectedItemGroup() == 0)
          currentTaskExecutionManager.setIndexOfLastSelectedItemGroup(this.savedState.getInt("taskExecutionManager_indexOfLastSelectedItemGroup"));
      if(currentTaskExecutionManager.getIndexOfLastSelectedMasterGroup() == 0)
          currentTaskExecutionManager.setIndexOfLastSelectedMasterGroup(this.savedState.getInt("taskExecutionManager_indexOfLastSelectedMasterGroup"));
      // Search text, GPS check and task display mode live in static members of
      // TaskExecutionManager, shared by all its instances, and follow the same only-if-unset rule.
      if(TextUtils.isEmpty(TaskExecutionManager.getValueToFindOnTasksSearch()))
          TaskExecutionManager.setValueToFindOnTasksSearch(this.savedState.getString("taskExecutionManager_valueToFindOnTasksSearch"));
      if(currentTaskExecutionManager.getWhereTheSearchComes() == 0)
          currentTaskExecutionManager.setWhereTheSearchComes(this.savedState.getInt("taskExecutionManager_whereTheSearchComes"));
      if(currentTaskExecutionManager.getMobileParameters() == null)
          currentTaskExecutionManager.setMobileParameters(this.loadMobileParameters());
      if (!TaskExecutionManager.isCheckGPSOnMenuAlreadyDone())
        TaskExecutionManager.setCheckGPSOnMenuAlreadyDone(this.savedState.getBoolean("taskExecutionManager_checkGPSOnMenuAlreadyDone"));
      if(currentTaskExecutionManager.getCurrentItemIndex() == 0)
          currentTaskExecutionManager.setCurrentItemIndex(this.savedState.getInt("taskExecutionManager_currentItemIndex"));
      if(TextUtils.isEmpty(currentTaskExecutionManager.getCurrentPhotoTip()))
          currentTaskExecutionManager.setCurrentPhotoTip(this.savedState.getString("taskExecutionManager_currentPhotoTip"));
      // This section is stored as a whole Serializable object, unlike the current section, whose
      // individual attributes are restored onto the object the manager already holds.
      if(currentTaskExecutionManager.getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() == null)
          currentTaskExecutionManager.setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType((Section)this.savedState.getSerializable("taskExecutionManager_sectionBeforeSelectItemOfAnotherSectionBySectionFieldType"));
      if(currentTaskExecutionManager.getModeShowItems() == 0)
          currentTaskExecutionManager.setModeShowItems(this.savedState.getInt("taskExecutionManager_modeShowItems"));
      if(TaskExecutionManager.getModeShowTasks() == 0)
          TaskExecutionManager.setModeShowTasks(this.savedState.getInt("taskExecutionManager_modeShowTasks"));
      if(currentTaskExecutionManager.getItemsTags() == null)
          currentTaskExecutionManager.setItemsTags(this.loadItemsTags(currentTaskExecutionManager));
      if(currentTaskExecutionManager.getItemExecutionMode() == 0)
          currentTaskExecutionManager.setItemExecutionMode(this.savedState.getInt("taskExecutionManager_itemExecutionMode"));
      // Tags are restored when the manager's set is null or empty; a non-empty set is kept.
      if((currentTaskExecutionManager.getSelectedItemsTags() == null) || (currentTaskExecutionManager.getSelectedItemsTags().isEmpty()))
          this.restoreSelectedItemsTagsOnTaskExecutionManager(currentTaskExecutionManager);
      // Components are rebuilt only when the manager has none; this needs the expressions
      // controller and fields pages manager restored first so the new components can be wired to
      // them.
      if(currentTaskExecutionManager.getCurrentComponents() == null)
          this.restoreCurrentComponentsAndAnswersOnTaskExecutionManager(currentTaskExecutionManager, expressionsController, fieldsPagesManager);
      // Field historicals are reloaded through FieldHistoricalService when the save recorded that
      // they existed.
      if(currentTaskExecutionManager.getCurrentFieldHistoricals() == null)
          this.restoreCurrentFieldHistoricals(currentTaskExecutionManager);
    }

    /**
     * Writes every value restoreTaskExecutionManager reads. Attributes of the current task,
     * activity task, historical, section, item group and item are each guarded against a null
     * owner and stored as false, 0 or null when it is absent. Collections are stored only as
     * booleans saying whether they existed; for example, non-null current sections store true and
     * restore then reloads them through SectionService.
     */
    public void saveTaskExecutionManager(TaskExecutionManager currentTaskExecutionManager){
        this.savedState.putBoolean("taskExecutionManager_currentTask_allActivitiesConfiguredToKeepOnMobile", (currentTaskExecutionManager.getCurrentTask() != null) && currentTaskExecutionManager.getCurrentTask().isAllActivitiesConfiguredToKeepOnMobile());
        this.savedState.putBoolean("taskExecutionManager_currentActivityTask_finalizedFromActivityFinisherSection", (currentTaskExecutionManager.getCurrentActivityTask() != null) && currentTaskExecutionManager.getCurrentActivityTask().isFinalizedFromActivityFinisherSection());
        this.savedState.putString("taskExecutionManager_currentActivityTask_staticImageDefault", (currentTaskExecutionManager.getCurrentActivityTask() == null) ? null : currentTaskExecutionManager.getCurrentActivityTask().getStaticImageDefault());
        this.savedState.putBoolean("taskExecutionManager_currentActivityHistorical_selectedToBeDeleted", (currentTaskExecutionManager.getCurrentActivityHistorical() != null) && currentTaskExecutionManager.getCurrentActivityHistorical().isSelectedToBeDeleted());
        this.savedState.putBoolean("taskExecutionManager_currentSection_activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted", (currentTaskExecutionManager.getCurrentSection() != null) && currentTaskExecutionManager.getCurrentSection().isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted());
        this.savedState.putBoolean("taskExecutionManager_currentSection_showSomeFieldsPage", (currentTaskExecutionManager.getCurrentSection() != null) && currentTaskExecutionManager.getCurrentSection().isShowSomeFieldsPage());
        this.savedState.putInt("taskExecutionManager_currentItemGroup_countItems", (currentTaskExecutionManager.getCurrentItemGroup() == null) ? 0 : currentTaskExecutionManager.getCurrentItemGroup().getCountItems());
        this.savedState.putBoolean("taskExecutionManager_currentItem_delete", (currentTaskExecutionManager.getCurrentItem() != null) && currentTaskExecutionManager.getCurrentItem().isDelete());
        this.savedState.putBoolean("taskExecutionManager_currentItem_onlyHeader", (currentTaskExecutionManager.getCurrentItem() != null) && currentTaskExecutionManager.getCurrentItem().isOnlyHeader());
        this.savedState.putString("taskExecutionManager_currentItem_masterGroupDescription", (currentTaskExecutionManager.getCurrentItem() == null) ? null : currentTaskExecutionManager.getCurrentItem().getMasterGroupDescription());
        this.savedState.putString("taskExecutionManager_currentItem_itemGroupDescription", (currentTaskExecutionManager.getCurrentItem() == null) ? null : currentTaskExecutionManager.getCurrentItem().getItemGroupDescription());
        this.savedState.putString("taskExecutionManager_currentItem_additionalInfo", (currentTaskExecutionManager.getCurrentItem() != null) ? currentTaskExecutionManager.getCurrentItem().getAdditionalInfo() : null);
        this.savedState.putLong("taskExecutionManager_currentItem_dateTimeOnInsertOrUpdateItem", (currentTaskExecutionManager.getCurrentItem() == null) ? 0 : currentTaskExecutionManager.getCurrentItem().getDateTimeOnInsertOrUpdateItem());
        this.savedState.putLong("taskExecutionManager_currentItem_groupingDuplicateItemId", (currentTaskExecutionManager.getCurrentItem() == null) ? 0 : currentTaskExecutionManager.getCurrentItem().getGroupingDuplicateItemId());
        // The expression item is saved by id only, with 0 when absent; restore reloads only ids
        // greater than zero.
        this.savedState.putLong("taskExecutionManager_currentItemForExpression", (currentTaskExecutionManager.getCurrentItemForExpression() != null) ? currentTaskExecutionManager.getCurrentItemForExpression().getId() : 0);
        this.savedState.putBoolean("taskExecutionManager_currentActivityFields", currentTaskExecutionManager.getCurrentActivityFields() != null);
        this.savedState.putBoolean("taskExecutionManager_currentSections", currentTaskExecutionManager.getCurrentSections() != null);
        this.savedState.putBoolean("taskExecutionManager_allGroups", currentTaskExecutionManager.getAllGroups() != null);
        this.savedState.putBoolean("taskExecutionManager_currentItemGroups", currentTaskExecutionManager.getCurrentItemGroups() != null);
        this.savedState.putBoolean("taskExecutionManager_currentItemGroupsFromCurrentMasterGroup", currentTaskExecutionManager.getCurrentItemGroupsFromCurrentMasterGroup() != null);
        this.savedState.putString("taskExecutionManager_valueToFindOnItemsSearch", currentTaskExecutionManager.getValueToFindOnItemsSearch());
        this.savedState.putBoolean("taskExecutionManager_currentItemsSearchResult", currentTaskExecutionManager.getCurrentItemsSearchResult() != null);
        this.savedState.putInt("taskExecutionManager_currentPage", currentTaskExecutionManager.getCurrentPage());
        this.savedState.putBoolean("taskExecutionManager_usingSectionList", currentTaskExecutionManager.isUsingSectionList());
        this.savedState.putBoolean("taskExecutionManager_usingGroupList", currentTaskExecutionManager.isUsingGroupList());
        this.savedState.putBoolean("taskExecutionManager_usingItemList", currentTaskExecutionManager.isUsingItemList());
        this.savedState.putBoolean("taskExecutionManager_usingMasterGroupList", currentTaskExecutionManager.isUsingMasterGroupList());
        this.savedState.putInt("taskExecutionManager_indexOfLastSelectedItem", currentTaskExecutionManager.getIndexOfLastSelectedItem());
        this.savedState.putInt("taskExecutionManager_indexOfLastSelectedItemGroup", currentTaskExecutionManager.getIndexOfLastSelectedItemGroup());
        this.savedState.putInt("taskExecutionManager_indexOfLastSelectedMasterGroup", currentTaskExecutionManager.getIndexOfLastSelectedMasterGroup());
        this.savedState.putString("taskExecutionManager_valueToFindOnTasksSearch", TaskExecutionManager.getValueToFindOnTasksSearch());
        this.savedState.putInt("taskExecutionManager_whereTheSearchComes", currentTaskExecutionManager.getWhereTheSearchComes());
        this.savedState.putBoolean("taskExecutionManager_checkGPSOnMenuAlreadyDone", TaskExecutionManager.isCheckGPSOnMenuAlreadyDone());
        this.savedState.putInt("taskExecutionManager_currentItemIndex", currentTaskExecutionManager.getCurrentItemIndex());
        this.savedState.putString("taskExecutionManager_currentPhotoTip", currentTaskExecutionManager.getCurrentPhotoTip());
        this.savedState.putInt("taskExecutionManager_modeShowItems", currentTaskExecutionManager.getModeShowItems());
        this.savedState.putInt("taskExecutionManager_modeShowTasks", TaskExecutionManager.getModeShowTasks());
        this.savedState.putBoolean("taskExecutionManager_itemsTags", currentTaskExecutionManager.getItemsTags() != null);
        this.savedState.putBoolean("taskExecutionManager_thereAreCurrentFieldHistoricals", currentTaskExecutionManager.getCurrentFieldHistoricals() != null);
        this.savedState.putInt("taskExecutionManager_itemExecutionMode",currentTaskExecutionManager.getItemExecutionMode());
        // Lets restore create a substitute task when the execution started from the side menu and
        // no task is held.
        this.savedState.putBoolean("taskExecutionManager_executionFromSideMenuActivityTask",currentTaskExecutionManager.isExecutionFromSideMenuActivityTask());
        // Components, their answers and the selected tags are written by helpers because each
        // needs converting into a form a Bundle can store.
        this.saveCurrentComponentsData(currentTaskExecutionManager);
        this.saveCurrentComponentsAnswersData(currentTaskExecutionManager);
        this.saveSelectedItemsTagsFromTaskExecutionManager(currentTaskExecutionManager);
    }

    /**
     * If a task is held, only its keep-on-mobile flag is restored onto it. If none is held and the
     * save came from a side-menu execution, the flag is set again and TaskService builds a task
     * with a substitute location. Otherwise the task stays null. Like the other attribute loaders,
     * any exception is recorded to Crashlytics and swallowed so the remaining restore steps still
     * run.
     */
    private void loadTaskAttributesOrCreateFakeTaskFromSideMenuExecution (TaskExecutionManager taskExecutionManager){
        try {
            Task currentTask = taskExecutionManager.getCurrentTask();
            if(currentTask != null){
                currentTask.setAllActivitiesConfiguredToKeepOnMobile(this.savedState.getBoolean("taskExecutionManager_currentTask_allActivitiesConfiguredToKeepOnMobile"));
            } else if (this.savedState.getBoolean("taskExecutionManager_executionFromSideMenuActivityTask")) {
                taskExecutionManager.setExecutionFromSideMenuActivityTask(true);
                final TaskService taskService = new TaskService(this.context);
                taskExecutionManager.setCurrentTask(taskService.createFakeTaskWithFakeLocation());
            }
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();

        }
    }
    /**
     * Restores two saved attributes onto the activity task already held; no activity task means
     * nothing is changed.
     */
    private void loadCurrentActivityTaskAttributes (TaskExecutionManager taskExecutionManager){
        try {
            ActivityTask activityTaskOfTheCurrentSection = taskExecutionManager.getCurrentActivityTask();
            if(activityTaskOfTheCurrentSection != null){
                activityTaskOfTheCurrentSection.setFinalizedFromActivityFinisherSection(this.savedState.getBoolean("taskExecutionManager_currentActivityTask_finalizedFromActivityFinisherSection"));
                activityTaskOfTheCurrentSection.setStaticImageDefault(this.savedState.getString("taskExecutionManager_currentActivityTask_staticImageDefault"));
            }
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();

        }
    }
    /**
     * Only the selected-to-be-deleted flag is restored onto the held historical.
     */
    private void loadCurrentActivityHistoricalAttributes (TaskExecutionManager taskExecutionManager){
        try {
            ActivityHistorical currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();
            if(currentActivityHistorical != null){
                currentActivityHistorical.setSelectedToBeDeleted(this.savedState.getBoolean("taskExecutionManager_currentActivityHistorical_selectedToBeDeleted"));
            }
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();

        }
    }
    /**
     * Besides the two saved flags, links the section to the master group and item group the
     * manager currently holds; those come from the manager, not from the Bundle.
     */
    private void loadCurrentSectionAttributes (TaskExecutionManager taskExecutionManager){
        try {
            Section currentSection = taskExecutionManager.getCurrentSection();
            if(currentSection != null) {
                currentSection.setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(this.savedState.getBoolean("taskExecutionManager_currentSection_activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted"));
                currentSection.setLastMasterGroupSelected(taskExecutionManager.getCurrentMasterGroup());
                currentSection.setLastItemGroupSelected(taskExecutionManager.getCurrentItemGroup());
                currentSection.setShowSomeFieldsPage(this.savedState.getBoolean("taskExecutionManager_currentSection_showSomeFieldsPage"));
            }
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();

        }
    }

    /**
     * Restores the saved item count; a missing key gives 0.
     */
    private void loadCurrentItemGroupAttributes (TaskExecutionManager taskExecutionManager){
        try {
            ItemGroup currentItemGroup = taskExecutionManager.getCurrentItemGroup();
            if(currentItemGroup != null){
                currentItemGroup.setCountItems(this.savedState.getInt("taskExecutionManager_currentItemGroup_countItems"));
            }
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();

        }
    }
    /**
     * Overwrites the held item's attributes unconditionally with the saved values, so missing keys
     * reset them to false, null or 0.
     */
    private void loadCurrentItemAttributes (TaskExecutionManager taskExecutionManager){
        try {
            Item currentItem = taskExecutionManager.getCurrentItem();
            if(currentItem != null){
                currentItem.setDelete(this.savedState.getBoolean("taskExecutionManager_currentItem_delete"));
                currentItem.setOnlyHeader(this.savedState.getBoolean("taskExecutionManager_currentItem_onlyHeader"));
                currentItem.setMasterGroupDescription(this.savedState.getString("taskExecutionManager_currentItem_masterGroupDescription"));
                currentItem.setItemGroupDescription(this.savedState.getString("taskExecutionManager_currentItem_itemGroupDescription"));
                currentItem.setAdditionalInfo(this.savedState.getString("taskExecutionManager_currentItem_additionalInfo"));
                currentItem.setDateTimeOnInsertOrUpdateItem(this.savedState.getLong("taskExecutionManager_currentItem_dateTimeOnInsertOrUpdateItem"));
                currentItem.setGroupingDuplicateItemId(this.savedState.getLong("taskExecutionManager_currentItem_groupingDuplicateItemId"));
            }
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();

        }
    }

    /**
     * Returns null when the saved id is 0 or no section is held. When the id equals the system
     * default item id, the section's own default item is returned instead of a lookup. Example:
     * saved 42 with default 42 gives currentSection.getDefaultItem(); saved 17 gives
     * ItemService.retrieveById(17). Failures are recorded and give null.
     */
    private Item loadCurrentItemForExpression (TaskExecutionManager taskExecutionManager){
        try {
            long currentItemForExpressionId = this.savedState.getLong("taskExecutionManager_currentItemForExpression");
            Section currentSection = taskExecutionManager.getCurrentSection();

            if((currentItemForExpressionId > 0) && (currentSection != null)){
                long currentDefaultItemId = new SystemParametersService(this.context).getSystemParameters().getDefaultItemId();
                if(currentItemForExpressionId == currentDefaultItemId){
                    return currentSection.getDefaultItem();
                }
                else {
                    final ItemService itemService = new ItemService(this.context);
                    return itemService.retrieveById(currentItemForExpressionId);
                }
            }
            return null;
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reloads the fields of the held activity task when the save recorded that fields existed;
     * null otherwise or on failure.
     */
    private List<Field> loadCurrentActivityFields(TaskExecutionManager taskExecutionManager){
        try {
            if(this.savedState.getBoolean("taskExecutionManager_currentActivityFields")){
                return new FieldService(this.context).retrieveActivityTaskSectionFields(taskExecutionManager.getCurrentActivityTask()).getQueryResult();
            }
            return null;
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reloads the activity task's sections through SectionService, which also receives the
     * manager.
     */
    private List<Section> loadCurrentSections(TaskExecutionManager taskExecutionManager){
        try {
            if(this.savedState.getBoolean("taskExecutionManager_currentSections")){
                return new SectionService(this.context).retrieveSectionsFromActivity(taskExecutionManager.getCurrentActivityTask(), taskExecutionManager).getQueryResult();
            }
            return null;
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Queries the section's item groups for the current task id and location id, then aggregates
     * them into master groups with item counts. It needs a current task; if none is held, the
     * resulting exception is recorded and null is returned.
     */
    private List<MasterGroup> loadAllGroups(TaskExecutionManager taskExecutionManager) {
        try {
            boolean allGroupsSaved = this.savedState.getBoolean("taskExecutionManager_allGroups");
            Section currentSection = taskExecutionManager.getCurrentSection();
            if(allGroupsSaved){
                if(currentSection != null){

                    final ItemGroupService itemGroupService = new ItemGroupService(this.context);
                    List<ItemGroup> itemGroupList = itemGroupService.retrieveItemGroupsFromSectionTaskLocal(currentSection,taskExecutionManager.getCurrentTask().getId(),taskExecutionManager.getCurrentTask().getLocationId()).getQueryResult();
                    final MasterGroupService service = new MasterGroupService(this.context);
                    return service.retrieveMasterGroupsWithCountItems(itemGroupList);
                }
            }
            return null;
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same query as loadAllGroups, returned as plain item groups without the master-group
     * aggregation.
     */
    private List<ItemGroup> loadCurrentItemGroups(TaskExecutionManager taskExecutionManager) {
        try {
            boolean currentItemGroupsSaved = this.savedState.getBoolean("taskExecutionManager_currentItemGroups");
            Section currentSection = taskExecutionManager.getCurrentSection();
            if(currentItemGroupsSaved){
                if(currentSection != null){
                    final ItemGroupService service = new ItemGroupService(this.context);
                    return service.retrieveItemGroupsFromSectionTaskLocal(currentSection,taskExecutionManager.getCurrentTask().getId(),taskExecutionManager.getCurrentTask().getLocationId()).getQueryResult();
                }
            }
            return null;
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Filters the manager's current item groups by its current master group, so it depends on
     * loadCurrentItemGroups having run first. Any exception yields null without being recorded.
     */
    private List<ItemGroup> loadCurrentItemGroupsByCurrentMasterGroup(TaskExecutionManager taskExecutionManager) {
        try {
            if(this.savedState.getBoolean("taskExecutionManager_currentItemGroupsFromCurrentMasterGroup")){
                final ItemGroupService service = new ItemGroupService(this.context);
                return service.getItemGroupsByMasterGroup(taskExecutionManager.getCurrentItemGroups(), taskExecutionManager.getCurrentMasterGroup());
            }
            return null;
        }     catch (Exception exception) {
            return null;
        }
    }

    /**
     * Reruns the items search instead of storing its results: a query of type 1 with the restored
     * keywords, scoped to the current task, section, master group and item group. Failures yield
     * null without being recorded.
     */
    private List<Item> loadCurrentItemsSearchResult(TaskExecutionManager taskExecutionManager) {
        try {
            boolean currentItemsSearchResultSaved = this.savedState.getBoolean("taskExecutionManager_currentItemsSearchResult");
            Section currentSection = taskExecutionManager.getCurrentSection();
            if(currentItemsSearchResultSaved){
                if(currentSection != null){
                    ItemQuery itemQuery = new ItemQuery();
                    itemQuery.setQueryType(1);
                    itemQuery.setSearchKeywords(taskExecutionManager.getValueToFindOnItemsSearch());
                    final ItemService service = new ItemService(this.context);
                    return service.searchItems(
                            itemQuery,
                            taskExecutionManager.getCurrentTask(),
                            currentSection,
                            taskExecutionManager.getCurrentMasterGroup(),
                            taskExecutionManager.getCurrentItemGroup(),
                            taskExecutionManager
                            ).getQueryResult();
                }
            }
            return null;
        }     catch (Exception exception) {
            return null;
        }
    }

    /**
     * Has no try block, so an exception here propagates to restore, which then returns false.
     */
    private MobileParameters loadMobileParameters() {
        return new MobileParametersService(this.context).getMobileParameters();
    }


    /**
     * Reloads the tags of the current section's items. With no try block, errors propagate to
     * restore.
     */
    private List<ItemTag> loadItemsTags(TaskExecutionManager taskExecutionManager) {
        boolean itemsTagsSaved = this.savedState.getBoolean("taskExecutionManager_itemsTags");
        Section currentSection = taskExecutionManager.getCurrentSection();
        if(itemsTagsSaved){
            if(currentSection != null){
                ItemsTagsService itemsTagsService = new ItemsTagsService(this.context);
                return itemsTagsService.retrieveItemsTagsFromSectionItems(currentSection).getQueryResult();
            }
        }
        return null;
    }

    /**
     * Failures are recorded and give null, leaving the manager without an agent.
     */
    private Agent loadCurrentAgent() {
        try {
            return new AgentService(this.context).getCurrentAgent();
        }     catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the components into an array so putParcelableArray can store them; TTComponent must
     * therefore be Parcelable. With no components, null is stored and restore sets the manager's
     * components to null. Any exception is ignored, leaving the key unwritten.
     */
    private void saveCurrentComponentsData(TaskExecutionManager currentTaskExecutionManager) {
        try {
            TTComponent [] componentsData = null;

            if(currentTaskExecutionManager.getCurrentComponents()!= null){
                List<TTComponent> ttComponents = currentTaskExecutionManager.getCurrentComponents();
                componentsData = new TTComponent[ttComponents.size()];

                for(int count = 0; count < ttComponents.size(); count++){
                    componentsData[count] = ttComponents.get(count);
                }
            }

            this.savedState.putParcelableArray("taskExecutionManager_currentComponentsData", componentsData);
        } catch (Exception exception){
        }
    }

    /**
     * Stores answers separately from the components, one entry per component with a non-empty
     * answer. Each entry is keyed by the section field id and holds the answer, its external value
     * and its list value.
     */
    private void saveCurrentComponentsAnswersData(TaskExecutionManager currentTaskExecutionManager) {
        ArrayList<ComponentAnswerData> componentsAnswersData = new ArrayList<>();
        if(currentTaskExecutionManager.getCurrentComponents()!= null){
            for(TTComponent component : currentTaskExecutionManager.getCurrentComponents()){
                if (!TextUtils.isEmpty(component.getAnswer())){
                    ComponentAnswerData componentAnswerData = new ComponentAnswerData();
                    componentAnswerData.setFieldId(component.getSectionField().getId());
                    componentAnswerData.setAnswer(component.getAnswer());
                    componentAnswerData.setExternalValue(component.getAnswerExternalValue());
                    try {
                        // The cast succeeds only for an ArrayList (or null); any other list type
                        // throws, and an empty list is stored in its place.
                        componentAnswerData.setListValue((ArrayList<SimpleModel>) component.getAnswerListValue());
                    } catch(Exception exception){
                        componentAnswerData.setListValue(new ArrayList<SimpleModel>());
                    }
                    componentsAnswersData.add(componentAnswerData);
                }
            }
        }
        // Always written, even as an empty list, so restore can distinguish no answers from no
        // save.
        this.savedState.putSerializable("taskExecutionManager_currentComponentsAnswersData", componentsAnswersData);
    }

    /**
     * Each saved component is used only as a source of its field id and properties. A fresh
     * component is made by ComponentsFactory for the matching field in the current activity
     * fields, wired to the fields pages manager and expressions controller, given the saved
     * properties, and then its saved answer. A null saved array sets the manager's components to
     * null.
     */
    private void restoreCurrentComponentsAndAnswersOnTaskExecutionManager(TaskExecutionManager taskExecutionManager, ExpressionsController expressionsController, FieldsPagesManager fieldsPagesManager) {
        Parcelable[] ttComponentsParcelable = this.savedState.getParcelableArray("taskExecutionManager_currentComponentsData");
        ArrayList<ComponentAnswerData> componentsAnswersData = (ArrayList<ComponentAnswerData>)this.savedState.getSerializable("taskExecutionManager_currentComponentsAnswersData");
        List<TTComponent> ttComponents = null;
        if(ttComponentsParcelable != null){
            ttComponents = new ArrayList<>(ttComponentsParcelable.length);
            for(Parcelable ttcomponent : ttComponentsParcelable){
                TTComponent ttComponentCopyFromSavedState = (TTComponent) ttcomponent;
                // Resolves the field from the activity fields reloaded earlier in
                // restoreTaskExecutionManager; getField returns null when no id matches.
                Field currentField = this.getField(taskExecutionManager, ttComponentCopyFromSavedState.getField().getId());
                TTComponent currentTTComponent = ComponentsFactory.getInstance().makeComponent(currentField, this.context, taskExecutionManager);
                currentTTComponent.setValueChangedByUserOrExpressionValue(fieldsPagesManager);
                currentTTComponent.setExpressionsController(expressionsController);
                currentTTComponent.copyPropertiesFromRestauredComponent(ttComponentCopyFromSavedState);
                this.restoreComponentAnswer(componentsAnswersData, currentTTComponent);
                ttComponents.add(currentTTComponent);
            }
        }
        taskExecutionManager.setCurrentComponents(ttComponents);
    }

    /**
     * Scans all saved answers and applies each whose field id equals this component's section
     * field id. An audio recorder also has its recorder or player layout shown after the answer is
     * set. An exception while applying one answer is ignored and the scan continues.
     */
    private void restoreComponentAnswer(ArrayList<ComponentAnswerData> componentsAnswersData, TTComponent currentTTComponent) {
        if(componentsAnswersData != null){
            for (ComponentAnswerData componentAnswerData : componentsAnswersData){
                if (currentTTComponent.getSectionField().getId() == componentAnswerData.getFieldId()) {
                    try{
                        currentTTComponent.setAnswer(componentAnswerData.getAnswer(), componentAnswerData.getExternalValue(), componentAnswerData.getListValue());
                        if(currentTTComponent instanceof TTAudioRecorder){
                            ((TTAudioRecorder)currentTTComponent).showRecorderOrPlayerLayout();
                        }
                    } catch (Exception exception){}
                }
            }
        }
    }

    /**
     * Linear search by id over the current activity fields; the list must be non-null or the loop
     * throws. Returns null when no field matches.
     */
    private Field getField(TaskExecutionManager taskExecutionManager, long fieldId) {
        List<Field> currentFields = taskExecutionManager.getCurrentActivityFields();
        for (Field field : currentFields){
            if (field.getId() == fieldId) return field;
        }
        return null;
    }

    /**
     * Copies the set into an ArrayList so it can be stored with putSerializable. A null set writes
     * nothing, and restore then leaves the manager's set unchanged. Exceptions are ignored.
     */
    private void saveSkippedPagesFromFieldsPagesManager(FieldsPagesManager fieldsPagesManager){
        try {
            Set<Integer> skippedPages = fieldsPagesManager.getSkippedPages();
            if(skippedPages != null){
                ArrayList<Integer> skippedPagesArrayList = new ArrayList<>();
                for(Integer skippedPage : skippedPages){
                    skippedPagesArrayList.add(skippedPage);
                }
                this.savedState.putSerializable("fieldsPagesManager_skippedPages", skippedPagesArrayList);
            }
        } catch (Exception exception){
        }
    }
    private void restoreSkippedPagesOnFieldsPagesManager(FieldsPagesManager fieldsPagesManager){
        // Checks containsKey so that a missing entry leaves the current skipped pages in place
        // instead of passing null to the HashSet constructor.
        if(this.savedState.containsKey("fieldsPagesManager_skippedPages")){
            ArrayList<Integer> skippedPagesArrayList = (ArrayList<Integer>)this.savedState.getSerializable("fieldsPagesManager_skippedPages");
            Set<Integer> skippedPages = new HashSet<>(skippedPagesArrayList);
            fieldsPagesManager.setSkippedPages(skippedPages);
        }
    }

    /**
     * Stores the tags as an ArrayList; when the set is null the key is not written and restore
     * keeps the manager's own set.
     */
    private void saveSelectedItemsTagsFromTaskExecutionManager(TaskExecutionManager taskExecutionManager){
        Set<String> selectedItemsTags = taskExecutionManager.getSelectedItemsTags();
        if(selectedItemsTags != null){
            ArrayList<String> selectedItemsTagsArrayList = new ArrayList<>();
            for(String itemTag : selectedItemsTags){
                selectedItemsTagsArrayList.add(itemTag);
            }
            this.savedState.putSerializable("taskExecutionManager_selectedItemsTags", selectedItemsTagsArrayList);
        }
    }
    private void restoreSelectedItemsTagsOnTaskExecutionManager(TaskExecutionManager taskExecutionManager){
        // Converts back to a HashSet; duplicates cannot occur since the list came from a Set.
        if(this.savedState.containsKey("taskExecutionManager_selectedItemsTags")){
            ArrayList<String> selectedItemsTagsArrayList = (ArrayList<String>)this.savedState.getSerializable("taskExecutionManager_selectedItemsTags");
            Set<String> selectedItemsTags = new HashSet<>(selectedItemsTagsArrayList);
            taskExecutionManager.setSelectedItemsTags(selectedItemsTags);
        }
    }

    /**
     * Reload failures are recorded and swallowed, leaving the historicals as they were.
     */
    private void restoreCurrentFieldHistoricals(TaskExecutionManager taskExecutionManager) {
        if(this.savedState.getBoolean("taskExecutionManager_thereAreCurrentFieldHistoricals")){
            try {
                new FieldHistoricalService(this.context).loadCurrentActivityFieldsHistorical(taskExecutionManager);
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }
        }
    }


    /**
     * Entry point for keeping the state when the screen may be destroyed: the expressions
     * controller, the fields pages and the execution are written to the saved state, in the
     * order restore reads them back. A failure is recorded and leaves what was already written.
     */
    public void save(TaskExecutionManager taskExecutionManager, FieldsPagesManager fieldsPagesManager, ExpressionsController expressionsController){
        try {
            this.saveExpressionsController(expressionsController);
            this.saveFieldsPagesManager(fieldsPagesManager);
            this.saveTaskExecutionManager(taskExecutionManager);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Runs only once per manager: when it is already marked restored it returns true without doing
     * anything. The flag is set only after every step succeeds, so a failed restore returns false
     * and a later call tries again. The expressions controller and fields pages manager are
     * restored before the execution manager because component rebuilding wires into them.
     */
    public boolean restore(TaskExecutionManager taskExecutionManager, FieldsPagesManager fieldsPagesManager, ExpressionsController expressionsController){
        if(!taskExecutionManager.isAppRestored()){
            try {
                // Must come first since later steps may rely on the current activity being
                // registered with ViewController.
                this.restoreCurrentActivity();
                this.restoreExpressionsController(expressionsController, taskExecutionManager);
                this.restoreFieldsPagesManager(fieldsPagesManager);
                this.restoreTaskExecutionManager(taskExecutionManager, expressionsController, fieldsPagesManager);
                // Restarts background services, reloads the static bitmap icons and refreshes the
                // tasks list, all after the state is back in place.
                this.restoreServices();
                BitmapStaticIcons.loadBitmapIcons(this.context);
                this.restoreTasks();
                taskExecutionManager.setAppRestored(true);
                return true;
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void restoreCurrentActivity() {
        // Throws ClassCastException when the context is not an Activity, which makes restore
        // return false.
        ViewController.setCurrentActivity((Activity) this.context);
    }

    private void restoreTasks() {
        // Only the tasks screen reloads its task list, using the current feature toggle for the
        // no-tabs case.
        if(this.context instanceof ActivityTasksMD){
            FeatureToggleService featureToggleService = new FeatureToggleService(this.context);
            FeatureToggle featureToggle = featureToggleService.getFeatureToggle();
            TaskService taskService = new TaskService(this.context);
            taskService.loadTasksToShowOnTasksScreenWhenHasNoTabs(featureToggle);
        }
    }

    /**
     * Asks each background component to manage itself with this context: the foreground service is
     * called with false, then GPS tracking, then background data sync.
     */
    private void restoreServices() {
        new UMovForegroundService().manageEmptyForegroundService(this.context, false);
        GpsTrackingProviderFactory.getInstance().manageGpsTrackingService(this.context);
        final BackgroundSyncDataService backgroundSyncDataService = new BackgroundSyncDataService();
        backgroundSyncDataService.manageService(this.context);
    }

}
