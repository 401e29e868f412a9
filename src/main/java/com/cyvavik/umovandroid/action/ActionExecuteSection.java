/*
 * Validates a request to open a section of the current activity task and, if every check passes,
 * starts it. doAction runs its checks in a fixed order: the finisher-section rule, printable DPL
 * fields, another incomplete section, a completed dependent predecessor, the section's item mix
 * and finally the previous section. It then marks the section as current in the
 * TaskExecutionManager singleton and runs the section's expressions. The expression flow either
 * stops, shows a message first, or goes on to chain a search section or load item groups and
 * master groups, ending in a next action or an intent. A check that fails usually writes a message
 * into the shared result and marks it for undo.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.hidebyexpressionvalidation.EntityHideByValidationExpression;
import com.cyvavik.umovandroid.service.ActivityLocationMixService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.ItemsTagsService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationItemService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.SearchItemsSettingsService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskItemService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityActivitiesLR;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityMasterGroupsNew;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;
import com.cyvavik.umovandroid.view.ActivitySectionsNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivitySectionsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActionExecuteSection extends LinkedAction {

	/**
	 * Section this action opens; loadItemMix writes its mix id into it before it becomes the
	 * current section.
	 */
	private final Section section;
    /**
     * Null when built through the two-argument constructor; only passed on to the search-section
     * check in executeSection.
     */
    private final Section comingFromSection;

    private final ItemService itemService;
    /**
     * Used only by retryAction, when the user is neither on a tasks or activities screen nor
     * already on a sections screen.
     */
    private final ActionShowSections actionShowSections;
    /**
     * Not final because createSearchItemsSettings swaps in a fresh instance on every run.
     */
    private SearchItemsSettingsService searchItemsSettingsService;
    private final ActivityLocationMixService activityLocationMixService;
    private final ActionSuspendOrCancelActivity actionSuspendOrCancelActivity;
    private final FeatureToggleService featureToggleService;

	private final SectionService sectionService;
 	private final FieldService fieldService;
	private final TaskItemService taskItemService;
	private final LocationItemService locationItemService;
	/**
	 * Filled only when item grouping is 2; flowWithManyMasterGroups sends it to the classic
	 * master-group screen as an intent extra.
	 */
	private DataResult<MasterGroup> dataResultMasterGroup;
    private final ItemGroupService itemGroupService;
    private final MasterGroupService masterGroupService;
    private final ItemsTagsService itemsTagsService;

	/**
	 * Used when the section is not opened from another section, so the search-section check gets a
	 * null origin.
	 */
	public ActionExecuteSection(Activity activity, Section section) {
        this(activity, section, null);
	}

    public ActionExecuteSection(Activity activity, Section section, Section comingFromSection) {
        super(activity, true);

        // Both constraints are registered before any state is set, so they apply to every run of
        // this action.
        this.addConstraint(new TaskAndActivityAvailabilityConstraint());
        this.addConstraint(new DowntimeConstraint(getActivity()));

        this.section = section;
        this.comingFromSection = comingFromSection;

        sectionService = new SectionService(getActivity());
        masterGroupService = new MasterGroupService(getActivity());
        fieldService = new FieldService(getActivity());
        itemService = new ItemService(getActivity());
        taskItemService = new TaskItemService(getActivity());
        locationItemService = new LocationItemService(getActivity());
        itemGroupService = new ItemGroupService(getActivity());
        itemsTagsService = new ItemsTagsService(getActivity());
        actionShowSections = new ActionShowSections(getActivity());
        actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
        activityLocationMixService = new ActivityLocationMixService(getActivity());
        actionSuspendOrCancelActivity = new ActionSuspendOrCancelActivity(getActivity());
        searchItemsSettingsService = new SearchItemsSettingsService(getActivity());
        featureToggleService = new FeatureToggleService(getActivity());
    }

    /**
     * Each early return leaves the section unopened; only a request that passes every check
     * reaches executeExpressions.
     */
    @Override
    public void doAction() {
        // With the old UI the previous section execution is kept; otherwise it is cleared before
        // anything else is checked.
        if (!featureToggleService.getFeatureToggle().isOldUIVersion())
            TaskExecutionManager.getInstance().clearSectionExecution();
        this.section.setShowSomeFieldsPage(false);
        // This case returns with no message and no undo, so the user gets no feedback from this
        // action.
        if (this.section.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted()) {
            return;
        }
        // When the activity task has the DPL print function, at least one DPL label field must
        // exist in this section, otherwise a message is shown without undo.
        if (TaskExecutionManager.getInstance().getCurrentActivityTask().isPrintDPLStructuralFunction() &&
                !fieldService.isPrintDPLLabelFieldsExists(Arrays.asList(
                        section
                ))) {
            getResult().setMessage(getActivity().getString(R.string.messagePrintDPLStructuralFunctionFieldsNotFilled));
            return;
        }

        ServiceProvider serviceProvider = new ServiceProvider(getActivity());

        // A different, visible section left incomplete blocks this one; the confirmation offers to
        // open that section instead.
        Section incompletedSection = verifySectionIncomplete(this.section);

        if(incompletedSection != null) {
            getResult().setMessage(getMessageByIncompleteSectionAndSelectIfNecessary(serviceProvider, incompletedSection));
            return;
        }
        if (sectionService.hasCompletedPredecessorSection(this.section)){
            getResult().setMessage(sectionService.getMessageForCompletedDependentSection(this.section));
            getResult().setUndo(true);
            return;
        }

        // The && short-circuits, so the previous section is checked only after the mix resolves.
        // The section must be current before executeExpressions, because later steps read it back
        // from TaskExecutionManager rather than from the field.
        if(loadItemMix() && verifyPredecessorSection()){
            TaskExecutionManager.getInstance().setCurrentSection(this.section);
            executeExpressions();
        }
    }

    /**
     * Type 3 keeps the mix id already on the section, type 7 takes it from the activity task and
     * location link, and any other mix type reads it from a structural custom field. A section not
     * linked by mix gets mix id 0, and the method returns true.
     */
    private boolean loadItemMix() {
        if (section.isTypeLinkItemsByMix()) {
            switch (section.getTypeLinkItems()) {
                case 3:
                    return loadMixFromSection();
                case 7:
                    return loadMixFromRelationshipBetweenActivityTaskAndLocation();
                default:
                    return loadMixFromStructuralCustomField();
            }
        }
        else
            section.setMixId(0);
        return true;
    }

    /**
     * Only the first matching record is used. A mix id of 0 counts the same as no record and
     * blocks the section with undo.
     */
    private boolean loadMixFromRelationshipBetweenActivityTaskAndLocation() {

        long locationId = TaskExecutionManager.getInstance().getCurrentTask().getLocation().getCentralId();
        long activityTaskId = TaskExecutionManager.getInstance().getCurrentActivityTask().getId();

        List<ActivityLocationMix> activityLocationMixList = activityLocationMixService.retrieveByActivityTaskIdAndLocationId(activityTaskId,locationId).getQueryResult();

        if(!activityLocationMixList.isEmpty() && activityLocationMixList.get(0).getMixId() != 0){
            ActivityLocationMix activityLocationMix= activityLocationMixList.get(0);
            section.setMixId(activityLocationMix.getMixId());
            return true;
        }
        getResult().setMessage(getActivity().getResources().getString(R.string.withoutItemsMixRelationshipBetweenActivityTaskAndLocation));
        getResult().setUndo(true);
        return false;
    }

    /**
     * Only checks the id already stored on the section; 0 means no usable mix.
     */
    private boolean loadMixFromSection() {
        if (section.getMixId() == 0){
            getResult().setMessage(getActivity().getResources().getString(R.string.section_with_invalid_itemmix));
            getResult().setUndo(true);
            return false;
        }
        return true;
    }

    /**
     * Takes the first structural custom field for the entity type picked from typeLinkItems, then
     * the first value of that field for the current execution. Its internal value is parsed as the
     * mix id.
     */
    private boolean loadMixFromStructuralCustomField() {

        CustomFieldEntityType entityType = getCustomFieldEntityType(section.getTypeLinkItems());

        // The -1 never reaches setMixId: every path either assigns the parsed value or returns
        // false first.
        long mixId = -1;

        CustomFieldService customFieldService = new CustomFieldService(getActivity());

        DataResult<CustomField> dataResultCustomField = customFieldService.retrieveStructuralAndStructuralItemMixFunction(entityType);
        if(dataResultCustomField.getQueryResult().isEmpty()){
            getResult().setMessage(getActivity().getResources().getString(R.string.structural_custom_field_not_localized));
            getResult().setUndo(true);
            return false;
        }

        CustomField customField = dataResultCustomField.getQueryResult().get(0);

        CustomFieldValueService customFieldValueService = new CustomFieldValueService(getActivity());
        DataResult<CustomFieldValue> dataResultCustomFieldValue = customFieldValueService.retrieveByCustomField(customField, TaskExecutionManager.getInstance());
        if(dataResultCustomFieldValue.getQueryResult().isEmpty()){
            getResult().setMessage(
                    LanguageService.getValue(getActivity(), "items.mixNotFound"));
            getResult().setUndo(true);
            return false;
        }

        try{
            // A value such as "abc" throws NumberFormatException here and gives the mix-not-found
            // message. A value of "0" parses but is rejected just below with a different message.
            mixId = Long.parseLong(dataResultCustomFieldValue.getQueryResult().get(0).getInternalValue());
        } catch (Exception e) {
            e.printStackTrace();
            getResult().setMessage(
                    LanguageService.getValue(getActivity(), "items.mixNotFound"));
            getResult().setUndo(true);
            return false;
        }
        if(mixId == 0){
            getResult().setMessage(getActivity().getResources().getString(R.string.structural_custom_field_with_invalid_value));
            getResult().setUndo(true);
            return false;
        }
        section.setMixId(mixId);
        return true;
    }

    /**
     * Maps link type 4 to location and 6 to person; every other value falls back to location type.
     */
    private CustomFieldEntityType getCustomFieldEntityType(int typeLinkItems) {
        switch (typeLinkItems){
            case 4:
                return CustomFieldEntityType.LOCATION;
            case 6:
                return CustomFieldEntityType.PERSON;
            default:
                return CustomFieldEntityType.LOCATION_TYPE;
        }
    }

    /**
     * A section with no predecessor always passes. If the predecessor already has field
     * historicals, it passes unless the feature toggle is on, the predecessor needs all items and
     * is still incomplete. If it has none, the section passes only when the predecessor is the
     * section hidden by a validation expression.
     */
    private boolean verifyPredecessorSection() {

        EntityHideByValidationExpression entityHideByValidationExpression = EntityHideByValidationExpression.getInstance();
        // This local shadows the field of the same name; here it is the section hidden by a
        // validation expression, possibly null, while this.section is the one being opened.
        BaseEntity section = entityHideByValidationExpression.getSectionHiddenByValidationExpression();

        if(!this.section.hasPreviousSection())
            return true;

        // Existing historicals for the previous section are treated as proof that it was executed.
        if (FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(this.section.getPreviousSectionId(), TaskExecutionManager.getInstance()) != null) {

            if (featureToggleService.getFeatureToggle().isEnableValidatePreviousSectionAllItemsFilledWhenMandatory()) {
                Section predecessorSection = sectionService.retrieveById(this.section.getPreviousSectionId());

                if (predecessorSection.isItemCompletionModeAllType() && sectionService.sectionHasFieldHistoricalsAndIsIncompleted(predecessorSection, TaskExecutionManager.getInstance())) {
                    getResult().setMessage(getActivity().getString(R.string.sectionNotFinalized, predecessorSection.getDescription()));
                    getResult().setUndo(true);
                    return false;
                }
            }
            return true;
        } else {
            Section previousSection;

            BaseEntity baseEntity = new Section();
            baseEntity.setId(this.section.getPreviousSectionId());

            DataResult<Section> dataResult = new SectionService(getActivity()).retrieve(((Section) baseEntity));

            // Both failing paths below end up marking the result for undo and returning false.
            if (dataResult.isOk() && dataResult.getQueryResult().size() > 0) {
                previousSection = dataResult.getQueryResult().get(0);
                // A predecessor hidden by an expression cannot be executed, so matching its id
                // lets this section open anyway; any other case reports that the previous section
                // was not run.
                if(section != null){
                    if (section.getId() == baseEntity.getId())
                        return true;
                    showPreviousSectionNotExecutedMessage(previousSection);
                }else
                    showPreviousSectionNotExecutedMessage(previousSection);
            } else {
                // The message is the localized prefix, then the previous section id, a newline and
                // the lookup's own error text.
                getResult().setMessage(LanguageService.getValue(getActivity(), "message.errorSearchPreSectionException") +
                        this.section.getPreviousSectionId() + "\n" +
                        dataResult.getMessage());
            }

            getResult().setUndo(true);
            return false;
        }
    }

    private void showPreviousSectionNotExecutedMessage(Section previousSection) {
        getResult().setMessage(LanguageService.getValue(getActivity(), "message.previousSectionNotExecuted", previousSection.getDescription(),
                this.section.getDescription()));
    }

    /**
     * Flow 3 blocks with the expression message and undo. Flow 2 shows the message and runs
     * executeSection only after it is dismissed. Flow 1 runs executeSection at once. Any other
     * value leaves the result as it is, so nothing further is chained.
     */
    private void executeExpressions() {

        ExpressionsFlow expressionsFlow = new SectionService(getActivity()).
                executeExpressionsForSection(section, TaskExecutionManager.getInstance().getCurrentTask(),
                        TaskExecutionManager.getInstance().getCurrentActivityHistorical(), TaskExecutionManager.getInstance());

        if (expressionsFlow.getFlow() == 3) {

			getResult().setMessage(expressionsFlow.getMessage());
			getResult().setUndo(true);

 		} else if (expressionsFlow.getFlow() == 2) {

			showMessage(expressionsFlow.getMessage(), new Runnable() {
				@Override
				public void run() {
					executeSection();
				}
			}, expressionsFlow.isShowMessageAsToast());

		} else if (expressionsFlow.getFlow() == 1) {

            executeSection();
        }
 	}

    private void executeSection() {

        // An ok result means a search section must run before this one. The chained action for it
        // is built without comingFromSection, and item loading for this section does not happen in
        // this run.
        DataResult<Section> dataResultSection = sectionService.mustExecuteSearchSectionBeforeNextSection(section, comingFromSection, TaskExecutionManager.getInstance().getCurrentActivityTask());
        if (dataResultSection.isOk()){
            Section searchSection = dataResultSection.getQueryResult().get(0);
            getResult().setNextAction(new ActionExecuteSection(getActivity(), searchSection));
        } else {
            loadItemGroupsAndListMasterGroups();
        }
    }

    /**
     * Search settings and the default-item check must run first, because the branches below read
     * isUsesDefaultItem from the current section. A default-item section skips item groups and
     * opens with a null master group.
     */
    private void loadItemGroupsAndListMasterGroups() {
		createSearchItemsSettings();
        setDefaultItemForSection();

        // A default-item section that also allows duplicates is reported without undo and opens
        // nothing.
        if (TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem() &&
                TaskExecutionManager.getInstance().getCurrentSection().isAllowDuplicateItems()) {
            getResult().setMessage(getActivity().getString(R.string.duplicateItemSectionWithoutItems));
            return;
        }
        if(TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem())
            setAndExecuteMasterGroup(null);
        else {
            // True only for task-and-location filtering with no items on either; later calls to
            // doRollbackActionWithoutItems here pass false, so they show the generic no-items
            // message.
            boolean noItems = taskAndLocationHasNoItems();

            if (noItems) {
                doRollbackActionWithoutItems(noItems);
                return;
            }

            // Resets the remembered master-group position before a new group list is built.
            TaskExecutionManager.getInstance().setIndexOfLastSelectedMasterGroup(0);

            long taskId = TaskExecutionManager.getInstance().getCurrentTask().getId();
            long locationId = TaskExecutionManager.getInstance().getCurrentTask().getLocationId();


            MasterGroup masterGroup;
            DataResult<ItemGroup> dataResultItemGroup = itemGroupService.retrieveItemGroupsFromSectionTaskLocal(section, taskId, locationId);

            if (dataResultItemGroup.getQueryResult().isEmpty()) {
                doRollbackActionWithoutItems(noItems);
                return;
            } else if(removeItemGroupsByItemValidationExpression(dataResultItemGroup.getQueryResult())){
                doRollbackActionWithoutItems(noItems);
                return;
            }else {

                itemsTagsService.loadItemsTags(TaskExecutionManager.getInstance(), section);

                // With grouping 2, one master group is opened directly, several go to the
                // master-group list flow, and none opens with a null master group. Any other
                // grouping also uses null.
                if (section.getItemGrouping() == 2) {
                    TaskExecutionManager.getInstance().setCurrentItemGroups(dataResultItemGroup.getQueryResult());
                    List<MasterGroup> masterGroupList = masterGroupService.retrieveMasterGroupsWithCountItems(dataResultItemGroup.getQueryResult());
                    dataResultMasterGroup = new DataResult<>(masterGroupList);

                    if (!masterGroupList.isEmpty()) {
                        if (masterGroupList.size() == 1) {
                            masterGroup = masterGroupList.get(0);
                        } else {
                            masterGroup = null;
                            TaskExecutionManager.getInstance().setUsingMasterGroupList(true);
                            TaskExecutionManager.getInstance().setAllGroups(masterGroupList);
                            flowWithManyMasterGroups();
                            return;
                        }
                    } else
                        masterGroup = null;
                } else {
                    masterGroup = null;
                    TaskExecutionManager.getInstance().setCurrentItemGroups(dataResultItemGroup.getQueryResult());
                }
                setAndExecuteMasterGroup(masterGroup);
            }
        }
 	}

    /**
     * Only when the current section enables it, each group whose item list comes back empty is
     * removed through the iterator. Returns whether the list ends up empty.
     */
    private boolean removeItemGroupsByItemValidationExpression(List<ItemGroup> dataResultItemGroup) {
        Section section = TaskExecutionManager.getInstance().getCurrentSection();
        if (section.isRemoveItemGroupsThroughItemValidationExpressions()) {
            Task task = TaskExecutionManager.getInstance().getCurrentTask();
            Iterator<ItemGroup> iterator = dataResultItemGroup.iterator();
            while (iterator.hasNext()) {
                if (itemService.retrieveItemsForList(section, iterator.next(), task, 1, TaskExecutionManager.getInstance(), true).getQueryResult().isEmpty())
                    iterator.remove();
            }
        }
        return dataResultItemGroup.isEmpty();
    }

    /**
     * Runs on the section held by TaskExecutionManager, which doAction set to this.section.
     */
    private void setDefaultItemForSection() {
        sectionService.checkSectionUsingDefaultItem(TaskExecutionManager.getInstance().getCurrentSection());
    }

    /**
     * Search modes 2, 3 and 4 always delete and rebuild this section's search settings; other
     * modes create them only when none exist yet.
     */
    private void createSearchItemsSettings() {

        searchItemsSettingsService = new SearchItemsSettingsService(getActivity());

        if (mustClearItemsSearchSettings()) {
            searchItemsSettingsService.deleteBySection(section.getId());
            searchItemsSettingsService.createSearchItemsSettingsBySection(getSection());
        } else if (!searchItemsSettingsService.existsSearchItemsSettingsBySectionId(getSection().getId())) {
            searchItemsSettingsService.createSearchItemsSettingsBySection(getSection());
        }

    }

    private boolean mustClearItemsSearchSettings() {
        return section.getItemSearchMode() == 3
                || section.getItemSearchMode() == 2
                || section.getItemSearchMode() == 4;
    }

    /**
     * Example: a section filtered by task and location, with no items on the task and none on the
     * location, gives true. If either has items, or the section uses another filter, it gives
     * false.
     */
    private boolean taskAndLocationHasNoItems() {
        return section.isTypeFilterItemsByTaskAndLocation() &&
                !taskItemService.hasItemsOnTask(TaskExecutionManager.getInstance().getCurrentTask().getId()) &&
                !locationItemService.hasItemsOnLocation(TaskExecutionManager.getInstance().getCurrentTask().getLocationId());
    }

    /**
     * The linked-items and linked-groups messages need noItems to be true; every other case gets
     * the generic no-items message. Undo is set in all three cases.
     */
    private void doRollbackActionWithoutItems(boolean noItems) {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        if (currentSection.isTypeFilterItemsByTaskAndLocation() &&
                currentSection.isTypeLinkItemsByItems() &&
                noItems)
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.itemsNotLinked"));
        else if (currentSection.isTypeFilterItemsByTaskAndLocation() &&
                currentSection.isTypeLinkItemsByItemGroups() &&
                noItems)
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.groupsNotLinked"));
        else
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.noItems"));
        getResult().setUndo(true);
    }

    /**
     * Clears the master-group list mode before storing the group, which may be null, then chains
     * the next screen.
     */
    private void setAndExecuteMasterGroup(MasterGroup masterGroup) {
        TaskExecutionManager.getInstance().setUsingMasterGroupList(false);
        TaskExecutionManager.getInstance().setCurrentMasterGroup(masterGroup);
        flowExecuteMasterGroup();
    }

    /**
     * Under Material Design only default-item sections go straight to master-group execution and
     * the rest go to the item list. The classic UI always executes the master group.
     */
    protected void flowExecuteMasterGroup() {
        if(isMaterialDesignInterface()) {
            if (TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem()) {
                getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
            } else {
                getResult().setNextAction(new ActionShowItemsMD(getActivity()));
            }
        } else {
            getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
        }
    }

    /**
     * Under Material Design an existing current master group is kept, otherwise the first one in
     * the list is used. The classic UI opens the master-group list screen with CLEAR_TOP, passing
     * dataResultMasterGroup.
     */
    protected void flowWithManyMasterGroups() {
        if(isMaterialDesignInterface()) {
            if (TaskExecutionManager.getInstance().getCurrentMasterGroup() == null) {
                TaskExecutionManager.getInstance().setCurrentMasterGroup((MasterGroup) TaskExecutionManager.getInstance().getAllGroups().get(0));
            }
            getResult().setNextAction(new ActionShowItemsMD(getActivity()));
        } else {
            Intent intent = new Intent(getActivity(), ActivityMasterGroupsNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityMasterGroupsNew.MASTER_GROUPS_LIST", dataResultMasterGroup);
            getResult().setIntent(intent);
        }
    }

    /**
     * Reads the toggle through a new service instance on every call instead of the
     * featureToggleService field.
     */
    private boolean isMaterialDesignInterface() {
        return new FeatureToggleService().getFeatureToggle().isEnableMaterialDesignInterface();
    }

    /**
     * Outside the tasks and activities screens, the sections list is shown unless a sections
     * screen is already open. On a sections screen with more than one current section, only the
     * section execution is cleared. Every other case suspends or cancels the activity; for
     * example, ActivitySectionsMD with one current section leads there.
     */
    @Override
    public void retryAction() {
        if(isNotTasksOrActivitiesScreen() && isNotOnActivitySectionsView())
            actionShowSections.executeOnCurrentThread();
        else if(isNotTasksOrActivitiesScreen() && onlyClearCurrentExecution())
            TaskExecutionManager.getInstance().clearSectionExecution();
        else
            actionSuspendOrCancelActivity.executeOnCurrentThread();
    }

    /**
     * With a single current section, clearing alone is not enough and retryAction falls through to
     * suspend or cancel.
     */
    private boolean onlyClearCurrentExecution() {
        return TaskExecutionManager.getInstance().getCurrentSections().size() > 1;
    }

    @Override
    public boolean mustRetryAction() {
        return true;
    }



    private boolean isNotOnActivitySectionsView() {
        return !(ViewController.getCurrentActivity() instanceof ActivitySectionsAndConference) &&
                !(ViewController.getCurrentActivity() instanceof ActivitySectionsNew)&&
                !(ViewController.getCurrentActivity() instanceof ActivitySectionsMD);
    }

    private boolean isNotTasksOrActivitiesScreen() {
        return !(ViewController.getCurrentActivity() instanceof ActivityTasksMD) &&
                !(ViewController.getCurrentActivity() instanceof ActivityActivitiesLR) &&
                !(ViewController.getCurrentActivity() instanceof ActivityTasksNew) &&
                !(ViewController.getCurrentActivity() instanceof ActivityActivitiesNew);
    }

    public Section getSection() {
        return section;
    }

    @Override
    public void saveStateForRestore() {
        //Is an action from execution, not have any thing to save
    }

    @Override
    public void undoAction() {
        //Is an action from execution, not have any thing to undo
    }

    /**
     * The result is replaced both before showing the message and again on dismissal, confirmed or
     * not, so the action writes into a fresh result.
     */
    private void showMessage(String message, final Runnable action, boolean asToast) {
        setResult(new ActionResult());

        getResult().setMessage(new ActionMessage(null, message, asToast? ActionMessageType.TOAST: ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean confirmed) {
                setResult(new ActionResult());
                action.run();
            }
        }));
    }
    /**
     * After dismissal the next action is chained and the action stack is cleared.
     */
    private void showMessage(String message, final LinkedAction nextAction) {
        setResult(new ActionResult());

        getResult().setMessage(new ActionMessage(null, message, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean confirmed) {
                setResult(new ActionResult());
                getResult().setNextAction(nextAction);
                getResult().setClearActionStack(true);
            }
        }));
    }

    /**
     * A toast does not wait for the user, so the next action is chained at once; a non-toast
     * message defers it to dismissal.
     */
    private void showMessage(String message, boolean asToast, LinkedAction nextAction) {
        setResult(new ActionResult());
        if (asToast) {
            getResult().setMessage(new ActionMessage(null, message, ActionMessageType.TOAST, null));
            getResult().setNextAction(nextAction);
        } else {
            showMessage(message, nextAction);
        }
    }

    /**
     * Confirming chains execution of the incomplete section, not the one requested. Declining sets
     * nothing, so doAction has already returned with only the message.
     */
    private ActionMessage getMessageByIncompleteSectionAndSelectIfNecessary(ServiceProvider serviceProvider, final Section section) {
        return new ActionMessage("",
                getMessageToIncompleteSectionAndItem(serviceProvider, section),
                ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean confirmed) {
                if (confirmed) {
                    getResult().setNextAction(new ActionExecuteSection(getActivity(), section));
                }
            }
        });
    }

    /**
     * Returns the stored incomplete section only when its id is positive, differs from the
     * requested section and that section is not hidden. Example: id 0, or the same id as the
     * request, gives null and the check passes.
     */
    private Section verifySectionIncomplete(Section section) {
        ExecutionStateService executionStateService;
        SectionService sectionService;
        long incompleteItemSectionId;

        executionStateService = new ExecutionStateService(getActivity());

        incompleteItemSectionId = executionStateService.getExecutionState().getIncompleteItemSectionId();

        if (incompleteItemSectionId > 0 && incompleteItemSectionId != section.getId()) {
            sectionService = new SectionService(getActivity());
            Section incompletedSection = sectionService.retrieveById(incompleteItemSectionId);
            if(!incompletedSection.isHidden())
                return incompletedSection;
        }
        return null;
    }

    /**
     * Builds the fixed warning, a blank line, the section description when there is a section,
     * another blank line and the closing instruction.
     */
    private String getMessageToIncompleteSectionAndItem(ServiceProvider serviceProvider, Section section) {
        StringBuilder message = new StringBuilder();
        message.append(getActivity().getResources().getString(R.string.incompletedSectionAndItemShouldFinishOrCancel));
        if(section != null)
            message.append("\n\n").append(section.getDescription());
        message.append("\n\n")
                .append(getActivity().getResources().getString(R.string.executeTaskToValidationByIncompleteOrSimultaneous));
        return message.toString();
    }
}
