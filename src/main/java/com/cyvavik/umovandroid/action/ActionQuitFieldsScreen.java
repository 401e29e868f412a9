/*
 * Decides which action follows when the user leaves a fields screen, moving either forward after
 * filling or backward. doAction first drops section field values not yet applied to the current
 * item's list, then picks one of two decision trees by a feature toggle. Both trees read the
 * current section, item, task and list modes from the TaskExecutionManager singleton and end by
 * placing a next action on the result. Forward moves run retroalimentations, then try the next
 * unfilled item, the next section, activity finalization (or cancellation for consultation
 * activities), and otherwise fall back to item lists or the sections list. The nextItem field is
 * filled only as a side effect of mustGoToNextItem and read by goToNextItem, so that check must
 * run first.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationService;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;
import com.cyvavik.umovandroid.view.ActivityLocationDisclosure;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionQuitFieldsScreen extends LinkedAction {
	
	/**
	 * FORWARD gates every advance, finalization and retroalimentation step in this class; BACKWARD
	 * only leads back to another section, item lists, the sections list or suspend/cancel.
	 */
	public enum Direction {DIRECTION_FORWARD, DIRECTION_BACKWARD}
	
	protected SectionService sectionService;
	
	private final Direction direction;
	
	/**
	 * Passed on unchanged to ActionFinalizeActivityTask1PrePhotos in finalizeActivity.
	 */
	private final boolean someScreenWasShowed;
	
	private final FeatureToggle featureToggle;
	
	/**
	 * Read only by the toggle-enabled flow, where true overrides every other rule and opens the
	 * sections list; it is false unless the setter is called before doAction.
	 */
	private boolean mustBackToSectionsAndConference;
	
	private final ItemService itemService;
	
	private final FieldHistoricalService fieldHistoricalService;
	
	/**
	 * Set by loadNextItem or setNextItemOfOtherItemGroup; null means no item without field
	 * historicals for the current section was found.
	 */
	private Item nextItem;
	
	/**
	 * Registers the availability and downtime constraints and builds the services; the feature
	 * toggle is read once here, so the choice of flow is fixed when the action is created.
	 */
	public ActionQuitFieldsScreen(Activity activity, Direction direction, boolean someScreenWasShowed) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(getActivity()));
		
		sectionService = new SectionService(activity);
		itemService = new ItemService(activity);
		this.direction = direction;
		this.someScreenWasShowed = someScreenWasShowed;
		featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
		fieldHistoricalService = new FieldHistoricalService(getActivity());
	}

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
	
	@Override
	public void doAction() {
		//The item has finished being filled, so field values not applied yet on the item list are removed
		TaskExecutionManager.getInstance().removeSectionFieldValuesNotAppliedYetOnItemsList(
			TaskExecutionManager.getInstance().getCurrentItem().getId());
		
		// The toggle selects between the two decision trees; both end by setting the next action
		// on the result.
		if(featureToggle.isEnableLaRepublicaInterface()){
			laRepublicaUIVersionFlow();
		}else{
			oldUIVersionFlow();
		}
	}
	
	/**
	 * Checks run in a fixed order: going back to a section that opened this one (backward only),
	 * then item-based rules, then itemless rules. Consultation activities are cancelled wherever
	 * another activity would be finalized.
	 */
	private void oldUIVersionFlow(){
		if(direction == Direction.DIRECTION_FORWARD){
			// Retroalimentations run before any routing decision, so they happen even when the
			// flow then only returns to a list.
			executeRetroalimentationOnFinalizeItem();
		}
		if(mustGoBackToAnotherSection()){
			goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
			
		}else if(isUsingItems()){
			// This check also loads nextItem, which goToNextItem reads, so the two must stay in
			// this order.
			if(mustGoToNextItem()){
				goToNextItem();
				
			}else if(sectionMustFillOnlyOneItem()){
				
				// With item completion mode 1 a single filled item may end the section or the
				// whole activity.
				if(mustGoToNextSection()){
					goToNextSection();
					
	    		}else if(mustFinalizeActivity()){
	    			if(isConsultationActivity()){
	    				cancelActivityTask();
	    			}else{
	    				// false lets the finalize action still run the activity finisher section.
	    				finalizeActivity(false);
	    			}
	    			
	    		}else{
	    			flowWithItems();
	    		}
				
			}else{
				flowWithItems();
			}
			
		}else{
			if(mustGoToNextSection()){
				goToNextSection();
				
			}else if(mustFinalizeActivityTaskIfSectionIsActivityFinisherAndNotHasItems()){
    			if(isConsultationActivity()){
    				cancelActivityTask();
    			}else{
    				// true tells the finalize action not to run the activity finisher section,
    				// since the section just left is the finisher.
    				finalizeActivity(true);
    			}
    			
    		}else if(mustFinalizeActivity()){
    			if(isConsultationActivity()){
    				cancelActivityTask();
    			}else{
    				finalizeActivity(false);
    			}
    			
    		}else{
    			// No rule matched, so navigation depends on acceleration and whether a section
    			// list is in use.
    			flowWithoutItems();
    		}
		}
	}
	
	/**
	 * Unlike the old flow there is no check for returning to an opening section; forward without
	 * items ends at the sections list or finalizes, and backward picks items, suspend/cancel, or
	 * the sections list.
	 */
	private void laRepublicaUIVersionFlow(){
		// The override ignores direction for routing; only the retroalimentation step still
		// depends on it.
		if(mustBackToSectionsAndConference){
			if(direction == Direction.DIRECTION_FORWARD){
				executeRetroalimentationOnFinalizeItem();
			}
			goToSections(true);
			
		}else{
			switch(direction){
				case DIRECTION_FORWARD:{
					executeRetroalimentationOnFinalizeItem();
					
					if(isUsingItems()){
						if(mustGoToNextItem()){
							goToNextItem();
							
						}else{
							if(sectionMustFillOnlyOneItem()){
			    				if(mustGoToNextSection()){
					    			goToNextSection();
					    			
					    		}else if(mustFinalizeActivity()){
					    			if(isConsultationActivity()){
					    				cancelActivityTask();
					    			}else{
					    				finalizeActivity(false);
					    			}
					    		}else{
					    			flowWithItems();
					    		}
								
							}else{
								flowWithItems();
							}
						}
					}else{
			    		if(mustGoToNextSection()){
			    			goToNextSection();
			    			
						}else if(mustFinalizeActivityTaskIfSectionIsActivityFinisherAndNotHasItems()){
			    			if(isConsultationActivity()){
			    				cancelActivityTask();
			    			}else{
			    				finalizeActivity(true);
			    			}
			    			
			    		}else if(mustFinalizeActivity()){
			    			if(isConsultationActivity()){
			    				cancelActivityTask();
			    			}else{
			    				finalizeActivity(false);
			    			}
			    			
			    		}else if(sectionService.thereAreMoreThanOneVisibleSection()){
			    			// true asks the sections list to show even when it holds a single
			    			// entry.
			    			goToSections(true);
			    			
			    		}else if(sectionService.mustBackToSectionsAndConference()){
			    			goToSections(true);
			    			
			    		}else{
			    			// No other rule matched and there is not more than one visible
			    			// section, so the activity is closed directly, skipping the finisher
			    			// section.
			    			if(isConsultationActivity()){
			    				cancelActivityTask();
			    			}else{
			    				finalizeActivity(true);
			    			}
			    		}
					}
					break;
				}
				case DIRECTION_BACKWARD:{
					if(isUsingItems()){
						flowWithItems();
					}else if(TaskExecutionManager.getInstance().getCurrentSections().size()==1){
						getResult().setNextAction(new ActionSuspendOrCancelActivity(getActivity()));
					}else{
						goToSections(false);
					}
					break;
				}
					
			}
		}
		
		// Runs after every branch of this flow, including the override; the old flow never clears
		// current components.
		TaskExecutionManager.getInstance().setCurrentComponents(null);
	}
	
	/**
	 * Accelerated forward moves chain to the next mandatory section while another section follows,
	 * and at the last one go to photos or finalization; otherwise the user returns to the sections
	 * list if one is in use, else to activities.
	 */
	protected void flowWithoutItems(){
		if(direction == Direction.DIRECTION_FORWARD 
				&& TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated()){
			
			if(sectionService.hasNextSection(TaskExecutionManager.getInstance().getCurrentSection(), 
					TaskExecutionManager.getInstance().getCurrentSections())){
				goToNextMandatorySectionOrSectionsList();
			}else if(TaskExecutionManager.getInstance().getCurrentActivityTask().isTakePhotos()){
				getResult().setNextAction(new ActionPhotoFlow(getActivity()));
			}else{
				// Passes true as the screen flag, unlike finalizeActivity, which passes
				// someScreenWasShowed.
				getResult().setNextAction(new ActionFinalizeActivityTask1PrePhotos(getActivity(), true));
			}
			
		}else if(TaskExecutionManager.getInstance().isUsingSectionList()){
			goToSections(false);
		}else{
			getResult().setNextAction(new ActionBackToActivities(getActivity()));
		}
	}
	
	private boolean isConsultationActivity(){
		return TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation();
	}
	
	private void flowWithItems(){
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		// Collected items mode 2 always opens the collected items view; mode 1 does so only once
		// the section has field historicals.
		if(section.getCollectedItemsMode()==2 
				|| (section.getCollectedItemsMode()==1 && hasCollectedItems())){
			goToCollectedItems();
			
		}else if((getActivity() instanceof ActivityFieldsNew) 
				|| (getActivity() instanceof ActivityFieldsMD)
				|| (getActivity() instanceof ActivityLocationDisclosure)){
			goToItems();
			
		}else if(getActivity() instanceof ActivityItemsNew){
			final ActivityItemsNew activityItemsNew = (ActivityItemsNew)getActivity();
			// The reload is posted through the screen's handler instead of being called inline
			// from the action.
			activityItemsNew.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					activityItemsNew.loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
				}
			});
			
		}else if(getActivity() instanceof ActivityItemsMD){
			final ActivityItemsMD activityItemsMD = (ActivityItemsMD)getActivity();
			activityItemsMD.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					activityItemsMD.getItemsFragment().loadMasterGroups(true);
					// section is the value captured at method entry, not re-read when the runnable
					// runs.
					new SectionService(getActivity()).readBarcodeWhenExecuteItemBarcodeFocus(getActivity(), section);
				}
			});
		}
	}
	
	/**
	 * Only forward moves on sections flagged to go to the next item search; the current item list
	 * is tried first, then the next item group. Example: list [A, B, C], current A, B already has
	 * historicals for the section, C does not, so nextItem becomes C and the result is true.
	 */
	private boolean mustGoToNextItem(){
		boolean mustGoToNextItem = false;
		
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		if(direction == Direction.DIRECTION_FORWARD && section.isMustGoToNextItem()){
			loadNextItem(section);
			loadNextItemForOtherItemGroup();
			mustGoToNextItem = nextItem != null;
		}
		
		return mustGoToNextItem;
	}
	
	private void loadNextItem(Section section){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Item currentItem = (Item)taskExecutionManager.getCurrentItem();
		List<Item> itemsList = taskExecutionManager.getItems();
		// A null items list leaves nextItem unchanged.
		if(itemsList != null){
			for(int i=0; i < itemsList.size(); i++){
				// Scans only items after the current one in list order; items before it are never
				// chosen here.
				if(currentItem.getId() == itemsList.get(i).getId()){
					for(int j=i+1; j < itemsList.size(); j++){
						Item itemToVerify = itemsList.get(j);
						if(!fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(section.getId(), 
								itemToVerify.getId(), taskExecutionManager)){
							nextItem = itemToVerify;
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs only when the current list gave no item and the section groups items only by subgroup.
	 * It replaces the manager's current item group and item list with the next group's, and that
	 * change stays even when no unfilled item is found there.
	 */
	private void loadNextItemForOtherItemGroup(){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section section = taskExecutionManager.getCurrentSection();
		if(nextItem == null && section.isItemGroupingByOnlySubgroup()){
			BaseEntity task = taskExecutionManager.getCurrentTask();
			SystemParameters systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
			ItemService itemService = new ItemService(getActivity());
			ItemGroup nextItemGroup = loadNextItemGroup();
			if (nextItemGroup != null) {
				taskExecutionManager.setCurrentItemGroup(nextItemGroup);
				ValidationExpressionService validationExpressionService = 
						new ValidationExpressionService(getActivity());
				Set<ItemOperandFieldType> itemFieldsUsedByValidationExpressions = 
						validationExpressionService.getItemFieldsUsedByValidationExpressions(
						validationExpressionService.retrieveExpressionsThatHideItemsOfSection(section.getId()).getQueryResult());
				// With no current task the location id falls back to 0.
				Long currentLocationId = taskExecutionManager.getCurrentTask() == null ? 0 : taskExecutionManager.getCurrentTask().getLocationId();
				int limitListItems = systemParameters.getLimitListItems();
				// The new list is filtered with the item fields used by expressions that hide
				// items of this section, capped at the system parameter limit.
				taskExecutionManager.setItems(itemService.retrieveItemsToList(section, nextItemGroup, task.getId(), 
						null, limitListItems, itemFieldsUsedByValidationExpressions, currentLocationId, null).getQueryResult());
				setNextItemOfOtherItemGroup(section);
			}
		}
	}
	
	/**
	 * Walks the current item groups in order and, on the entry matching both the current item's
	 * master group and the current group id, returns the entry after it. Example: groups [G1, G2,
	 * G3] with current G2 returns G3; with current G3 there is no successor and null is returned.
	 * The returned group itself is not checked against the master group.
	 */
	private ItemGroup loadNextItemGroup(){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Item currentItem = (Item)taskExecutionManager.getCurrentItem();
		ItemGroup currentItemGroup = taskExecutionManager.getCurrentItemGroup();
		Iterator<ItemGroup> iterator = taskExecutionManager.getCurrentItemGroups().iterator();
		while(iterator.hasNext()){
			ItemGroup itemGroup = iterator.next();
			if(currentItem.getMasterGroupId() == itemGroup.getMasterGroupId() 
					&& currentItemGroup.getId() == itemGroup.getId()){
				//The group following the current one is the next to be used
				ItemGroup itemGroupToVerify = null;
				if(iterator.hasNext()){
					itemGroupToVerify = iterator.next();
				}
				if(itemGroupToVerify != null){
					return itemGroupToVerify;
				}
			}
		}
		return null;
	}
	
	/**
	 * Picks the first item in the newly loaded list with no historicals for the section; if all
	 * have them, nextItem stays null.
	 */
	private void setNextItemOfOtherItemGroup(Section section) {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		for(Item item : taskExecutionManager.getItems()){
			if(!fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(section.getId(), item.getId(), taskExecutionManager)){
				nextItem = item;
				break;
			}
		}
	}
	
	/**
	 * Relies on nextItem having been set by mustGoToNextItem.
	 */
	private void goToNextItem(){
		getResult().setNextAction(new ActionExecuteItem(getActivity(), nextItem, 
				TaskExecutionManager.getInstance().getCurrentSection()));
	}
	
	private boolean mustGoToNextSection(){
		SectionService service = new SectionService(getActivity());
		// Never true on backward moves.
		return (direction == Direction.DIRECTION_FORWARD && service.mustGoToNextSectionAfterFillAnItemOnSection(
			TaskExecutionManager.getInstance().getCurrentSection(), 
			TaskExecutionManager.getInstance()));
	}
	
	private void goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(){
		getResult().setNextAction(new ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(
				getActivity()));
	}
	
	/**
	 * When no later mandatory section exists the sections list is shown instead.
	 */
	private void goToNextMandatorySectionOrSectionsList(){
		Section nextMandatoriSection = sectionService.getNextMandatorySection(
				TaskExecutionManager.getInstance().getCurrentSection(), 
				TaskExecutionManager.getInstance().getCurrentSections());
		if(nextMandatoriSection != null){
			getResult().setNextAction(new ActionExecuteSection(getActivity(), nextMandatoriSection));
		}else{
			ActionShowSections action1 = new ActionShowSections(getActivity());
			getResult().setNextAction(action1);
		}
	}
	
	private void goToNextSection(){
		SectionService sectionService = new SectionService(getActivity());
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		// The current section is passed both to choose the following section and as the origin of
		// the new ActionExecuteSection.
		Section sectionToBeExecuted = sectionService.getSectionToBeExecutedAfterSection(
		TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance());
		getResult().setNextAction(new ActionExecuteSection(
				getActivity(), sectionToBeExecuted, currentSection));
		// The action stack is cleared so the next section starts from an empty stack.
		getResult().setClearActionStack(true);
	}
	
	private boolean mustFinalizeActivityTaskIfSectionIsActivityFinisherAndNotHasItems(){
		boolean sectionIsActivityFinisher = 
				TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher();
		// Any master group, group or item list in use disqualifies this rule, leaving it to the
		// item-based branch.
		boolean isUsingSomeItemList = TaskExecutionManager.getInstance().isUsingMasterGroupList()
				|| TaskExecutionManager.getInstance().isUsingGroupList() 
				|| TaskExecutionManager.getInstance().isUsingItemList();
		
		return (direction == Direction.DIRECTION_FORWARD && sectionIsActivityFinisher 
				&& !isUsingSomeItemList);
	}
	
	private boolean mustFinalizeActivity(){
		return (direction == Direction.DIRECTION_FORWARD 
				&& sectionService.mustFinalizeActivityAfterFillAnItemOnSection(
						TaskExecutionManager.getInstance().getCurrentSection(),
						TaskExecutionManager.getInstance()));
	}
	
	private void cancelActivityTask(){
		getResult().setNextAction(new ActionCancelActivityTask(getActivity(), false));
	}
	
	/**
	 * The flag is handed to the finalize action; someScreenWasShowed is passed with it.
	 */
	private void finalizeActivity(boolean dontExecuteActivityFinisherSection){
		ActionFinalizeActivityTask1PrePhotos action1 =  
				new ActionFinalizeActivityTask1PrePhotos(getActivity(), someScreenWasShowed);
		action1.setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(dontExecuteActivityFinisherSection);
		getResult().setNextAction(action1);	
	}
	
	private boolean mustGoBackToAnotherSection(){
		// Only backward moves out of a section opened through a section field type qualify.
		return (direction == Direction.DIRECTION_BACKWARD 
				&& TaskExecutionManager.getInstance().currentSectionOpennedBySectionFieldType());
	}
	
	private boolean isUsingItems(){
		// Collected items mode 2 counts as using items even when no item, group or master group
		// list is in use.
		return TaskExecutionManager.getInstance().getCurrentSection().getCollectedItemsMode()==2 
				|| TaskExecutionManager.getInstance().isUsingItemList() 
				|| TaskExecutionManager.getInstance().isUsingGroupList() 
				|| TaskExecutionManager.getInstance().isUsingMasterGroupList();
	}
	
	private void goToItems(){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// The current screen is finished on every path through this method.
		getResult().setFinishActivity(true);
		
		if(getActivity() instanceof ActivityFieldsMD){
			getResult().setNextAction(new ActionShowItemsMD(getActivity()));
			
		}else{
			// Sets ActionExecuteItemsGroup when the section goes to next items and the group holds
			// more than one item.
			if(taskExecutionManager.getCurrentSection().isMustGoToNextItem() 
					&& itemService.isQuantityItemsIsGreaterThanOne(taskExecutionManager.getCurrentItemGroup(), 
							taskExecutionManager.getCurrentSection(), 
							taskExecutionManager.getCurrentTask().getId(), 
							taskExecutionManager.getCurrentTask().getLocationId())){
				getResult().setNextAction(new ActionExecuteItemsGroup(getActivity()));
			}
			if(getActivity() instanceof ActivityFieldsNew 
					&& TextUtils.isEmpty(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch())){
				if(TaskExecutionManager.getInstance().isUsingItemList()){
					getResult().setNextAction(new ActionExecuteItemsGroup(getActivity()));
				}else if(TaskExecutionManager.getInstance().isUsingGroupList()){
					getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
				}else if(TaskExecutionManager.getInstance().isUsingMasterGroupList()){
					getResult().setNextAction(new ActionExecuteSection(getActivity(), taskExecutionManager.getCurrentSection()));
				}else if(TaskExecutionManager.getInstance().isUsingSectionList()){
					getResult().setNextAction(new ActionBackToSections(getActivity()));
				}else{
					getResult().setNextAction(new ActionBackToActivities(getActivity()));
				}
			}else if(getActivity() instanceof ActivityFieldsNew && TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated()
					&& !TextUtils.isEmpty(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch())){
				// An accelerated activity with a pending keyword reruns the item search instead.
				getResult().setNextAction(new ActionSearchItems(getActivity()));
			}
		}
	}
	
	private boolean hasCollectedItems(){
		// Any field historical recorded for the current section counts as a collected item.
		Map<String, Map<Long, FieldHistorical>> map = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(
			TaskExecutionManager.getInstance().getCurrentSection().getId(),TaskExecutionManager.getInstance());
		return (map != null && !map.isEmpty()); 
	}
	
	private boolean sectionMustFillOnlyOneItem(){
		// Mode 1 means a single item completes the section, enabling the next-section and finalize
		// checks.
		return (TaskExecutionManager.getInstance().getCurrentSection().getItemCompletionMode() == 1);
	}
	
	private void goToSections(boolean showSectionsListWithOnlyOneRegister){
		ActionShowSections action1 = new ActionShowSections(getActivity());
		action1.setShowSectionsListWithOnlyOneRegister(showSectionsListWithOnlyOneRegister);
		getResult().setNextAction(action1);
	}
	
	private void goToCollectedItems(){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section section = taskExecutionManager.getCurrentSection();
		
		// A pending keyword is cleared and the search result reloaded with query type 1 and no
		// keywords, so the collected items view does not keep the old filter.
		if(!TextUtils.isEmpty(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch())){
			taskExecutionManager.setValueToFindOnItemsSearch("");
			
			Task task = taskExecutionManager.getCurrentTask();
			MasterGroup masterGroup = taskExecutionManager.getCurrentMasterGroup();
			ItemGroup itemGroup = taskExecutionManager.getCurrentItemGroup();
			ItemQuery source = new ItemQuery();
			source.setQueryType(1);
			source.setSearchKeywords(null);
			List<Item> items = itemService.searchItems(source, task, section, masterGroup, itemGroup,
					taskExecutionManager).getQueryResult();
			taskExecutionManager.setCurrentItemsSearchResult(items);
		}
		
		getResult().setFinishActivity(true);
		// The view mode action gets null and 1 as its two extra arguments.
		getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), 
				null, 1));
	}
	
	private void executeRetroalimentationOnFinalizeItem(){
		RetroalimentationService retroalimentationService = new RetroalimentationService(getActivity());
		// Runs against the current activity task and activity historical, with 2 as the
		// retroalimentation argument.
		retroalimentationService.executeRetroalimentations(TaskExecutionManager.getInstance().getCurrentActivityTask(), 
				TaskExecutionManager.getInstance().getCurrentActivityHistorical(), 2,
				TaskExecutionManager.getInstance());
	}
	
	/**
	 * Nothing is reverted.
	 */
	@Override
	public void undoAction() {
	}


	/**
	 * No state is saved for restore.
	 */
	@Override
	public void saveStateForRestore() {
		
	}

}
