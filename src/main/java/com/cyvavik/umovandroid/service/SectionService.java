/*
 * Drives section-level behaviour during task execution. It decides which sections of an activity
 * are shown, runs value and validation expressions for a section, marks a section completed or not
 * on the current activity historical, and answers navigation questions such as which section comes
 * next or whether the activity should finalize. Most methods read shared execution state from a
 * TaskExecutionManager, either passed in or taken from its singleton, and write results back
 * through other services and the activity historical. Value expressions run item by item inside
 * one database transaction, with the current item set on the manager before each run and cleared
 * after it. Expression outcomes travel as ExpressionsFlow values merged step by step, where flow 3
 * means the process was aborted and flow 7 means a section is hidden by a validation expression.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShowSections;
import com.cyvavik.umovandroid.component.input.BarcodeScanner;
import com.cyvavik.umovandroid.component.input.ScanditScanner;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.dao.SectionDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CustomEntityMultipleFilterFunctionOperand;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SectionFieldAnswersOnListItems;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.hidebyexpressionvalidation.EntityHideByValidationExpression;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * CRUD service for Section records whose DAO is also kept, typed as SectionDAO, for
 * section-specific queries.
 */
public class SectionService extends CrudService<Section> {

	private final SectionDAO sectionDAO;
	/**
	 * Read once in the constructor, so toggle changes made after this service is built are not
	 * seen by it; it gates the alternative-id branches, the choice of scanner and some navigation
	 * rules.
	 */
	private final FeatureToggle featureToggle;
	
	public SectionService(Context context) {
		super(new SectionDAO(context));
		// getDAO returns the DAO handed to super, so the cast matches the SectionDAO created on
		// the line above.
		sectionDAO = (SectionDAO) getDAO();
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}
	
	/**
	 * Marks the section as using a default item when sectionUsesDefaultItem holds; the Item built
	 * here carries only the id from the system parameters. It never sets the flag back to false,
	 * so a section already marked stays marked.
	 */
	public void checkSectionUsingDefaultItem(Section section){
		if(sectionUsesDefaultItem(section)) {
			SystemParametersService systemParametersService = (SystemParametersService) 
					getServiceProvider().getService(SystemParametersService.class);
			
			Item defaultItem = new Item();
			defaultItem.setId(systemParametersService.getSystemParameters().getDefaultItemId());
			
			section.setUsesDefaultItem(true);
			section.setDefaultItem(defaultItem);
		}
	}

	/**
	 * Undoes a section in a fixed order: field historicals first, then the section's completed
	 * mark on the activity historical, then stored incomplete section, subgroup and item state,
	 * and last a retroalimentation rollback keyed by the current activity historical id and the
	 * section id. The manager must have a current activity historical.
	 */
	public void cancelSection(Section section, TaskExecutionManager taskExecutionManager) {
		cancelCurrentSectionHistoricals(section, taskExecutionManager);
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(
				getContext());
		activityHistoricalService.removeCompletedSectionFromActivityHistorical(section,
				taskExecutionManager);
		new ExecutionStateService(getContext()).clearIncompleteSectionSubgroupAndItemInformation();
		new RetroalimentationRollbackService(getContext()).doRollbackOnCancelSection(
				taskExecutionManager.getCurrentActivityHistorical().getId(), section.getId());
	}

	/**
	 * Deletes the stored field historicals of this section under the current activity historical.
	 * Only when that delete reports ok does it drop the in-memory current historicals too, so
	 * memory is left untouched when the delete fails. The delete result is returned unchanged.
	 */
	public DataResult<FieldHistorical> cancelCurrentSectionHistoricals(Section section,
			TaskExecutionManager taskExecutionManager) {
		FieldHistoricalService fieldHistoricalService = (FieldHistoricalService) getServiceProvider()
				.getService(FieldHistoricalService.class);
		DataResult<FieldHistorical> dataResult = fieldHistoricalService
				.deleteByActivityHistoricalAndSection(taskExecutionManager
						.getCurrentActivityHistorical().getId(), section.getId());
		if (dataResult.isOk()) {
			fieldHistoricalService.removeCurrentFieldHistoricalsFromSection(section,
					taskExecutionManager);
		}
		return dataResult;
	}
	
	public boolean sectionUsesDefaultItem(Section section) {
        // The item lookup runs before the link type is checked, so it happens even when the type
        // is not 0.
        ItemService itemService = (ItemService) getServiceProvider().getService(ItemService.class);
        boolean thereAreNotItemsOnSection = itemService.thereAreNotItemsOnSection(section);
        return section.getTypeLinkItems() == 0 && thereAreNotItemsOnSection;
    }

    /**
     * A list with no payment section counts as valid. With one, validity depends on the payment
     * service finding its mandatory structural fields, and a failure carries a fixed user-facing
     * message.
     */
    public GeneralStatusAndMessage verifyPaymentStructuralFunction(
			List<Section> sections) {
		GeneralStatusAndMessage generalStatusAndMessage = new GeneralStatusAndMessage();
		if (thereIsPaymentSection(sections)) {
			PaymentService paymentService = new PaymentService(getContext(), sections);
			if(paymentService.verifyMandatoryPaymentSectionFields()) {
				generalStatusAndMessage.setOk(true);
			} else {
				generalStatusAndMessage.setOk(false);
				generalStatusAndMessage.setMessage("Não foram encontrados os campos estruturais obrigatórios para a seção de pagamento.");
			}
			
		} else {
			generalStatusAndMessage.setOk(true);
		}
		return generalStatusAndMessage;
	}

	public boolean thereIsPaymentSection(List<Section> sections) {
		// A null list is treated as having no payment section; the loop returns on the first
		// section flagged as payment.
		if(sections != null) {
			for (Section section : sections) {
				if (section.isPaymentStructuralFunction()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Value expressions run only when the section has any: a section using a default item runs
	 * them once, other sections run them per linked item. Section status is then recomputed
	 * because those expressions may have written field historicals. Validation expressions run
	 * unless the value step returned flow 3, and their flow is merged into the result; with no
	 * value expressions the starting flow goes straight to that merge.
	 */
	public ExpressionsFlow executeExpressionsForSection(Section section, Task task,
			ActivityHistorical currentActivityHistorical, 
			TaskExecutionManager taskExecutionManager) {
		ExpressionsFlow expressionsFlow = new ExpressionsFlow((byte) 1,"");
		
		if (thereIsValueExpressionsForSection(section)) {
			if(!section.isUsesDefaultItem()) {
				expressionsFlow = executeValueExpressionsFromSection(section, task, taskExecutionManager);
			} else {
				expressionsFlow = executeValueExpressionsForDefaultItemOfSection(section, taskExecutionManager);
			}
			
			manageSectionStatus(task, section, currentActivityHistorical, taskExecutionManager);
		}
		// 3: processo abortado
		if (expressionsFlow.getFlow() != 3) {
			ExpressionsFlow expressionsFlowValidationExpressions = 
					executeValidationExpressionsForSection(section, taskExecutionManager);
			expressionsFlow = ExpressionsFlow.mergeExpressionsFlow(expressionsFlow, 
					expressionsFlowValidationExpressions);
		}
		return expressionsFlow;
	}

	/**
	 * Adds the section to the activity historical's completed ids when its item completion mode is
	 * satisfied: mode 0 needs at least one field historical record for the section plus all
	 * mandatory items filled, mode 1 needs any record, and mode 2 needs every item executed. Any
	 * other mode leaves the section as it is, and nothing here removes a completed mark. For
	 * example, mode 1 with a record count of 3 marks the section completed.
	 */
	public void manageSectionStatus(Task task, Section section,
			ActivityHistorical currentActivityHistorical, 
			TaskExecutionManager taskExecutionManager) {
		ItemService itemService = new ItemService(getContext());
		SectionService sectionService = new SectionService(getContext());
		FieldHistoricalDAO fieldHistoricalDAO = new FieldHistoricalDAO(getContext());
		
		
		int itemModeExecution = section.getItemCompletionMode();
		boolean thereIsFillSectionFieldOrMandatoryField = false;
		switch(itemModeExecution) {
		case 0 : { // itens obrigatórios com campos preenchidos
			int recordsCount = fieldHistoricalDAO.getRecordsCountBySectionAndActivityHistorical(section.getId(), 
					currentActivityHistorical.getId());
			// Mode 0 skips the mandatory-item query entirely when the section has no records.
			if (recordsCount != 0) {
				thereIsFillSectionFieldOrMandatoryField = sectionService
						.hasAllMandatoryItemsWithFieldsFilled(section, task,taskExecutionManager);
			}
			break;
		}
		
		case 1 : { // qualquer item executado
			int recordsCount = fieldHistoricalDAO.getRecordsCountBySectionAndActivityHistorical(section.getId(), 
					currentActivityHistorical.getId());
			if (recordsCount > 0) {
				thereIsFillSectionFieldOrMandatoryField = true;
			}
			break;
		}
		
		case 2 : { // todos os itens executados
			thereIsFillSectionFieldOrMandatoryField = 
					itemService.allItemsWereExecuted(task, section, taskExecutionManager);
			break;
		}
		}
		
		if (thereIsFillSectionFieldOrMandatoryField) {	
			updateCompletedSectionOnActivityHistorical(currentActivityHistorical, section);
		}
	}

	/**
	 * Adds the id to the in-memory historical first, then persists the whole historical through
	 * its service.
	 */
	public void updateCompletedSectionOnActivityHistorical(
			ActivityHistorical activityHistorical, Section section) {
		activityHistorical.addCompletedSectionId(section.getId());
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		activityHistoricalService.update(activityHistorical);
	}

	/**
	 * Runs value expressions for every item of the section inside one database transaction. Two
	 * alternative ids checked under a feature toggle fetch their items in one query, keyed by
	 * activity historical id or by task id; every other section pages through its items 100 at a
	 * time. Afterwards the item groups and master groups that were touched are checked for
	 * completion before the transaction is marked successful.
	 */
	public ExpressionsFlow executeValueExpressionsFromSection(Section section, Task task, 
			TaskExecutionManager taskExecutionManager) {
		ItemService itemService = (ItemService) getServiceProvider().getService(ItemService.class);
		ExpressionsFlow expressionsFlow = new ExpressionsFlow((byte) 1, "");
		int pageNumber = 0;
		int pageSize = 100;
		
		List<Item> items;
		
		final Set<ItemGroup> itemGroupsToVerify=new HashSet<>();
		DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());
		try {
		    dataBaseManager.beginDatabaseTransaction();
		    // Both alternative-id branches need the toggle on, and the id match ignores case.
		    if (featureToggle.isEnableDarcyPachecoRules() && section.getAlternativeId().equalsIgnoreCase("DARCYPACHECO1")) {
                items = itemService.retrieveItemsForRunSectionValueExpressionsDarcyPacheco1(taskExecutionManager.getCurrentActivityHistorical().getId()).getQueryResult();
                expressionsFlow = executeValueExpressionsFromSectionByItemsChunck(items, expressionsFlow, section, itemGroupsToVerify, taskExecutionManager);
            } else if (featureToggle.isEnableDarcyPachecoRules() && section.getAlternativeId().equalsIgnoreCase("DARCYPACHECO2")) {
                items = itemService.retrieveItemsForRunSectionValueExpressionsDarcyPacheco2(task.getId()).getQueryResult();
                expressionsFlow = executeValueExpressionsFromSectionByItemsChunck(items, expressionsFlow, section, itemGroupsToVerify, taskExecutionManager);
            } else {
                // Pages start at offsets 0, 100, 200 and so on. The loop ends on the first empty
                // page or as soon as a chunk returns flow 3, so no later page is processed after
                // an abort.
                for(;;){
                    items = itemService.retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(
                            section, task, pageNumber*pageSize, pageSize).getQueryResult();
                    if (items.isEmpty()) {
                        break;
                    }
                    expressionsFlow = executeValueExpressionsFromSectionByItemsChunck(
                        items, expressionsFlow, section, itemGroupsToVerify, taskExecutionManager);
                    if (expressionsFlow.getFlow() == 3) {
                        break;
                    }
                    pageNumber++;
                }
            }
            // Runs even after an abort, over the groups of the items already processed, so group
            // completion reflects what was written.
            verifyItemGroupsAndMasterGroupsAsCompleted(taskExecutionManager.getCurrentTask(),getContext(),
                    taskExecutionManager.getCurrentActivityHistorical(),section, itemGroupsToVerify, taskExecutionManager);
            // Reached only when nothing above threw; if an exception escapes, the finally block
            // ends the transaction without it being marked successful.
            dataBaseManager.setTransactionSuccessful();
		} finally {
		    // Clears the current item even on an exception, so a later expression run does not see
		    // a stale item.
		    taskExecutionManager.clearCurrentItemForExpression();
		    dataBaseManager.endDataBaseTransaction();
		}
		
		return expressionsFlow;
	}

	protected void verifyItemGroupsAndMasterGroupsAsCompleted(Task currentTask, Context context, ActivityHistorical currentActivityHistorical, 
	        Section currentSection, Set<ItemGroup> itemGroupsToVerify, TaskExecutionManager taskExecutionManager) {

	    ItemGroupService itemGroupService = new ItemGroupService(context);
	    itemGroupService
	            .verifyItemGroupIsCompleted(currentTask, currentActivityHistorical, currentSection, itemGroupsToVerify, taskExecutionManager);
	}

	/**
	 * Runs pre-section value expressions once per item, merging each item's flow into the running
	 * flow, and records each processed item's group and master group for the later completion
	 * check. In a section that allows duplicate items, each item gets a fresh grouping id, so each
	 * run creates a new duplicate instance. Retroalimentations run after every item that did not
	 * abort; on flow 3 the loop stops after recording that item's group.
	 */
	public ExpressionsFlow executeValueExpressionsFromSectionByItemsChunck(List<Item> items, 
			ExpressionsFlow expressionsFlow, Section section,  Set<ItemGroup> itemGroupsToVerify,
			TaskExecutionManager taskExecutionManager) {
	    // In this case the static filter state of the custom multiple-filter operand is cleared
	    // before and after the loop, so values from another run do not carry over.
	    boolean isEnableDarcyPachecoCustomFilterAnswer = featureToggle.isEnableDarcyPachecoRules() && section.getAlternativeId().equalsIgnoreCase("DARCYPACHECO1") && section.isAllowDuplicateItems();
	    if (isEnableDarcyPachecoCustomFilterAnswer) {
	        CustomEntityMultipleFilterFunctionOperand.clearDarcyPachecoFieldItemAndIndex();
        }
	    // The duplicate rules below read the manager's current section, while expressions are run
	    // for the section passed in.
	    Section currentSection = taskExecutionManager.getCurrentSection();
	    FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
	    RetroalimentationService retroalimentationService = new RetroalimentationService(getContext());
	    retroalimentationService.setRunningFromSectionValueExpressions(true);

		for (Item item : items) {
		    if (currentSection.isAllowDuplicateItems()) {
		        // In a completed section that allows duplicates, items that already have field
		        // historicals are skipped, so a rerun does not add another duplicate of them.
		        if (currentSection.isComplete() && fieldHistoricalService
		                .thereIsFieldHistoricalFromItemBySection(currentSection.getId(), item.getId(), taskExecutionManager)) {
		            continue;
		        }
		        
		        // Masking with Long.MAX_VALUE clears the sign bit, so the id is never negative:
		        // most significant bits of 0x8000000000000005 become 5.
		        item.setGroupingDuplicateItemId(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
		    }
		    
			// Expressions resolve the item through the manager, so it is set before each call and
			// cleared after each item, on both branches below.
			taskExecutionManager.setCurrentItemForExpression(item);
			ExpressionsFlow expFlowAux = taskExecutionManager.getExpressionsController().executePreSectionValueExpressions(
					section.getId(), taskExecutionManager);
			expressionsFlow = ExpressionsFlow.mergeExpressionsFlow(expressionsFlow,expFlowAux);
			ItemGroup itemGroup = new ItemGroup( item.getItemGroupId());
			itemGroup.setMasterGroupId( item.getMasterGroupId());
			itemGroupsToVerify.add( itemGroup);
			if (expressionsFlow.getFlow() == 3) {
				taskExecutionManager.clearCurrentItemForExpression();
				break;
			} else {
				retroalimentationService.executeRetroalimentations(taskExecutionManager.getCurrentActivityTask(),
			            taskExecutionManager.getCurrentActivityHistorical(), 2, taskExecutionManager);
				taskExecutionManager.clearCurrentItemForExpression();
			}	
		}
		if (isEnableDarcyPachecoCustomFilterAnswer) {
		    CustomEntityMultipleFilterFunctionOperand.clearDarcyPachecoFieldItemAndIndex();
		}
		return expressionsFlow;
	}

	/**
	 * The default-item case runs pre-section value expressions once, without setting a current
	 * item or opening a transaction.
	 */
	public ExpressionsFlow executeValueExpressionsForDefaultItemOfSection(Section section,
			TaskExecutionManager taskExecutionManager) {
		return taskExecutionManager.getExpressionsController().executePreSectionValueExpressions(
				section.getId(), taskExecutionManager);
	}

	public ExpressionsFlow executeValidationExpressionsForSection(Section section, 
			TaskExecutionManager taskExecutionManager) {
        ExpressionsFlow expressionsValidationFlow = taskExecutionManager.getExpressionsController().executePreSectionValidationExpressions(
				section.getId(), taskExecutionManager);
		
		return expressionsValidationFlow;
	}

	/**
	 * Shows the section list on the current thread, forced to appear even when there is only one
	 * section.
	 */
	public void gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(Activity activity) {
		ActionShowSections actionShowSections = new ActionShowSections(activity);
		actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
		actionShowSections.executeOnCurrentThread();
	}
	
	/**
	 * True only when the lookup succeeded and found no mandatory or incomplete item left; a failed
	 * lookup counts as not filled.
	 */
	public boolean hasAllMandatoryItemsWithFieldsFilled(Section section, 
			Task currentTask, TaskExecutionManager taskExecutionManager) {
		ItemService itemService = new ItemService(getContext());
		DataResult<Item> dataResult = itemService.retrieveMandatoryItemsAndIncompleteItemsFromSectionFilteredByItemsTask(section, 
		        currentTask, taskExecutionManager);
		return dataResult.isOk() && dataResult.getQueryResult().isEmpty();
	}
	
	/**
	 * Returns true if the section is finisher and there are pending mandatory sections
	 * @param section
     * @param sections
     */
	public boolean isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(Section section, List<Section> sections) {
        if (!section.isActivityFinisher()) { //não finaliza prestação
            return false;
        }
        
	    for (Section sectionAux : sections) {
            // Mandatory means getMandatory() equals 1, and the section itself is excluded by id;
            // an empty list returns false.
            if(sectionAux.getId() != section.getId() && sectionAux.getMandatory() == 1 && !sectionAux.isComplete()) { //Outra seção => Obrigatória => não completa
                return true;
            }
        }
        return false;
    }

	/**
	 * Only sections with item execute mode 1 or 2 may need the search section first. The result is
	 * ok, with the search section as its only element, when a search section exists and is neither
	 * the current nor the next section; otherwise it is not ok and holds no list. A null next
	 * section just counts as not being the search section.
	 */
	public DataResult<Section> mustExecuteSearchSectionBeforeNextSection(Section section, Section nextSection, ActivityTask activityTask) {
		DataResult<Section> dataResult = new DataResult<>(false, "", null);
		if (section.getModeExecuteItem() == 2 || 
				section.getModeExecuteItem() == 1) {
			Section searchSection = retrieveSearchSection(activityTask);
			if (searchSection != null) {
				boolean isCurrentSectionASearchSection = searchSection.getId() == section.getId();
				boolean isNextSectionASearchSection = nextSection != null && searchSection.getId() == nextSection.getId();
				if(!isCurrentSectionASearchSection &&  !isNextSectionASearchSection){
					dataResult = new DataResult<>(true, "", Arrays.asList(searchSection));
				}
			}
		}
		return dataResult;
	}

	/**
	 * Returns the first shown section flagged both as a section structural function and as a
	 * search-items structural function, or null. It goes through retrieveSectionsFromActivity, so
	 * it reruns the show-section validation expressions and resets the hidden-section holder.
	 */
	public Section retrieveSearchSection(ActivityTask activityTask) {
		List<Section> sections = retrieveSectionsFromActivity(activityTask, TaskExecutionManager.getInstance()).getQueryResult();
		for (Section section : sections) {
			if (section.isSectionStructuralFunction() && section.isSearchItemsStructuralFunction()) {
				return section;
			}
		}
		return null;
	}
	
	public List<Section> getVisibleSections(List<Section> currentSections) {
		List<Section> visibleSections = new ArrayList<>();
		for (Section section : currentSections) {
			if (!section.isHidden()) {
				visibleSections.add(section);
			}
		}
		return visibleSections;
	}
	
	/**
	 * Uses the order of the manager's current section list, not exhibition order. With current
	 * section ids 10, 20, 30, section 20 gives 30, while 30 and an id absent from the list give
	 * null.
	 */
	public Section getSectionToBeExecutedAfterSection(Section section, 
			TaskExecutionManager taskExecutionManager) {
		for (int x=0; x < taskExecutionManager.getCurrentSections().size(); x++) {
			if (section.getId() == taskExecutionManager.getCurrentSections().get(x).getId()) {
				// The index is advanced and the method returns at once, so the loop never
				// continues past the match.
				x++;
				if (x < taskExecutionManager.getCurrentSections().size()) {
					return taskExecutionManager.getCurrentSections().get(x);
				} else {
					return null;
				}
			}
		}
		return null;
	}
	
	public boolean hasNextSection(Section section, List<Section> sections) {
	    return null != getNextSection(section, false, sections);
	}

	/**
	 * Returns the first section in list order whose exhibition order is greater than the given
	 * one, optionally only mandatory ones with getMandatory() equal to 1. This is the immediate
	 * next section only when the list is sorted by exhibition order; null when none qualifies.
	 */
	private Section getNextSection(Section section, boolean recoverOnlyMandatorySection, List<Section> sections) {
        Section lastSection = null;
        for (Section sectionCheck : sections) {
            if (sectionCheck.getExhibitionOrder() > section.getExhibitionOrder() && (!recoverOnlyMandatorySection || sectionCheck.getMandatory() == 1)) {
                lastSection = sectionCheck;
                break;
            }
        }
        return lastSection;
    }

    public Section getNextMandatorySection(Section section,  List<Section> sections) {
        return getNextSection(section, true, sections);
    }

    /**
     * True only for a one-section list whose completion mode is 1, any item executed; an empty
     * list returns false.
     */
    public boolean thereIsOnlyOneSectionAndItemCompletionIsJustOne(List<Section> sections) {
		if (sections.size() == 1 && sections.get(0).getItemCompletionMode() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Passes the id column name to the DAO; the result is a set, so repeated ids appear once.
	 */
	public HashSet<Long> retrieveAllIds() {
		return sectionDAO.retrieveAllIds("id");
	}

	public boolean thereIsValueExpressionsForSection(Section section) {
		ValueExpressionService valueExpressionService = new ValueExpressionService(getContext());
		return valueExpressionService.thereIsValueExpressionsForSection(section);
	}

	/**
	 * Clears the section's completed mark after an item becomes incomplete, but only when the
	 * section was marked. Modes 1 and 2 always clear it; mode 0 clears it when the item is
	 * mandatory or no other item has current field historicals in the section. For example, in
	 * mode 0 an optional item that was the only one answered clears the mark, while one next to
	 * other answered items does not.
	 */
	public void onItemIncompleted(Item item, TaskExecutionManager taskExecutionManager, Section currentSection) {
		ActivityHistorical currentActivityHistorical = taskExecutionManager
				.getCurrentActivityHistorical();
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(
				getContext());
		if (currentActivityHistorical.containsCompletedSectionId(currentSection.getId())
				&& (currentSection.getItemCompletionMode() == 2
						|| currentSection.getItemCompletionMode() == 1
						|| (currentSection.getItemCompletionMode() == 0 && (item
								.isMandatory() || !thereIsHistoricalsFromAnotherItem(
								currentSection, item, taskExecutionManager))))) {
			currentActivityHistorical.removeCompletedSectionId(currentSection.getId());
			activityHistoricalService.update(currentActivityHistorical);
		}
	}
	
	/**
	 * True when some other current section that names this section as its previous section is
	 * complete. Always false when the toggle disabling this validation is on or when the section
	 * itself is not complete.
	 */
	public boolean hasCompletedPredecessorSection (Section section) {
	    List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
	    if (featureToggle.isDisableValidationOfDeleteOrInsertSectionWithDependSection() ||
	            !section.isComplete()) {
	        return false;
	    }
        
	    for (Section sectionAux : sections) {
            if(sectionAux.getId() != section.getId() && sectionAux.getPreviousSectionId() == section.getId() && sectionAux.isComplete()) { 
                return true;
            }
        }
        return false;
    }

	/**
	 * False when the section has no previous section; otherwise true only when the previous
	 * section has no current field historicals in memory.
	 */
	public boolean hasPredecessorSection (Section section, TaskExecutionManager taskExecutionManager) {
	    if (!section.hasPreviousSection()) {
	        return false; // não possui dependência
	    }
	    
	    return null == FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getPreviousSectionId(), taskExecutionManager);
	}
	
	/**
	 * Focus goes to the search field only for sections executed by search or by focused select,
	 * and only when the activity has no separate search section.
	 */
	public boolean mustFocusSearchTextFieldWhenStartSection(Section section, ActivityTask activityTask) {
		return (section.isExecuteItemBySearchOrSelectWithFocus() || 
				section.isExecuteItemOnlyBySearch()) && retrieveSearchSection(activityTask) == null;
	}

	/**
	 * Resets the hidden-section holder, then runs the show-section validation expressions for each
	 * section. A section whose flow is 7 is recorded as hidden and left out of the result; the
	 * holder keeps a single section, so when several are hidden the last one wins. When the query
	 * returns no sections, its result, which carries the failure message, is returned as it is.
	 */
	public DataResult<Section> retrieveSectionsFromActivity(ActivityTask activityTask, TaskExecutionManager taskExecutionManager) {
		EntityHideByValidationExpression.getInstance().setSectionHiddenByValidationExpression(null);
		
		DataResult<Section> dataResult = retrieveSectionsFromActivityId(activityTask.getId());
		List<Section> sections = retrieveSectionsFromActivityId(activityTask.getId()).getQueryResult();
		if (sections == null || sections.isEmpty()) {
			return dataResult;
		} else {
			List<Section> listToShow = new ArrayList<>();
			for (Section section : sections) {
				// The section is the current section for expressions only during this call and is
				// reset to null right after, so later expressions do not see it.
				taskExecutionManager.setCurrentSectionForExpression(section);
				ExpressionsFlow flow;
				flow = taskExecutionManager.getExpressionsController().executeShowSectionsValidationExpressions(section.getId(), taskExecutionManager);
				taskExecutionManager.setCurrentSectionForExpression(null);
				
				// 7: seção oculta pela expressão de validação
				if (flow.getFlow() == 7) {
					EntityHideByValidationExpression.getInstance().setSectionHiddenByValidationExpression(section);
				} else {
					listToShow.add(section);
				}
				
			}
			return new DataResult<>(true, "", listToShow);
		}
	}

	/**
	 * An ok but empty query is turned into a failed result with a localized message, so callers
	 * see no sections as an error; a failed query is passed through.
	 */
	public DataResult<Section> retrieveSectionsFromActivityId(long activityId) {
		DataResult<Section> dataResult = sectionDAO.retrieveSectionsFromActivityId(activityId);
		if (!dataResult.isOk()) {
			return dataResult;
		} else {
			if (dataResult.getQueryResult().isEmpty()) {
				String message = LanguageService.getValue(getContext(), "message.noSectionForSelectedActivity");
				dataResult = new DataResult<>(false, message, null);
			}
			return dataResult;
		}
	}

	/**
	 * True only when the section is set to move forward after completion and the manager's current
	 * list has a section after it.
	 */
	public boolean mustGoToNextSectionAfterFinalizeSection(Section section, 
			TaskExecutionManager taskExecutionManager) {
		boolean mustGoForwardAfterCompleted = section.mustGoForwardAfterCompleted();
		Section nextSection = getSectionToBeExecutedAfterSection(section, taskExecutionManager);
		return mustGoForwardAfterCompleted && nextSection != null;
	}
	
	/**
	 * Finalizes when the section finishes the activity, when the activity task is accelerated and
	 * this is the last section, when no section list is in use, or when the section moves forward
	 * on completion but has nothing after it.
	 */
	public boolean mustFinalizeActivityAfterFinalizeSection(Section section, 
			TaskExecutionManager taskExecutionManager) {
		
		boolean isAccelerated = taskExecutionManager.getCurrentActivityTask().isAccelerated();
		boolean activityFinisher = section.isActivityFinisher();
		boolean isUsingSectionList = taskExecutionManager.isUsingSectionList();
		boolean mustGoForwardAfterCompleted = section.mustGoForwardAfterCompleted();
		Section nextSection = getSectionToBeExecutedAfterSection(section, taskExecutionManager);
		boolean haveNextSection = nextSection != null;
		
		return activityFinisher || (isAccelerated && !haveNextSection) 
				|| !isUsingSectionList || (mustGoForwardAfterCompleted && !haveNextSection);
	}

	public boolean mustGoToNextSectionAfterFillAnItemOnSection(Section section,
			TaskExecutionManager taskExecutionManager) {
		boolean mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection = mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection(section, taskExecutionManager);
		Section nextSection = getSectionToBeExecutedAfterSection(section, taskExecutionManager);
		return mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection && nextSection != null;
	}

	/**
	 * With the toggle on and the activity task set to show the sections screen even for a single
	 * section, this never finalizes. Otherwise it finalizes when the section would move on but is
	 * the last one, when no section, item, group or master group list is in use, or when
	 * completion mode is 1 and no section list is used.
	 */
	public boolean mustFinalizeActivityAfterFillAnItemOnSection(Section section,
			TaskExecutionManager taskExecutionManager) {
		if (featureToggle.isEnableLaRepublicaInterface() && TaskExecutionManager.getInstance().getCurrentActivityTask().isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection()) {
			return false;
		}
		boolean mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection = 
				mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection(section, taskExecutionManager);
		
		Section nextSection = getSectionToBeExecutedAfterSection(section, taskExecutionManager);
		boolean haveNextSection = nextSection != null;
		boolean isNotUsingListSections = !taskExecutionManager.isUsingSectionList()
				&& !taskExecutionManager.isUsingItemList()
				&& !taskExecutionManager.isUsingGroupList()
				&& !taskExecutionManager.isUsingMasterGroupList();
		final boolean isItemModeDefinedAsOnlyOneSection =
		        section.getItemCompletionMode() == 1;
		return
		        (mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection && !haveNextSection)
		        || isNotUsingListSections
		        || (isItemModeDefinedAsOnlyOneSection
		                && !taskExecutionManager.isUsingSectionList());
	}
	
	/**
	 * True when the section moves forward on completion and one filled item is enough to complete
	 * it, that is, it uses a default item or its completion mode is 1.
	 */
	public boolean mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection(Section currentSection,
			TaskExecutionManager taskExecutionManager) {
		boolean mustGoForwardAfterCompleted = currentSection.mustGoForwardAfterCompleted();
		boolean usesDefaultItem = currentSection.isUsesDefaultItem();
		
		int itemCompletionMode = currentSection.getItemCompletionMode();
		boolean thereIsFillSectionFieldOrMandatoryField = (usesDefaultItem 
				|| itemCompletionMode == 1);
		
		return mustGoForwardAfterCompleted && thereIsFillSectionFieldOrMandatoryField;
	}
	
	/**
	 * Keys of the section's current historicals combine item id and grouping duplicate id, so any
	 * key that differs from this item's key means another item, or another duplicate instance of
	 * the same item, has answers. A null map means there are none.
	 */
	private boolean thereIsHistoricalsFromAnotherItem(Section currentSection, Item item, TaskExecutionManager taskExecutionManager) {
		Map<String, Map<Long, FieldHistorical>> currentFieldHistoricalsFromSection = FieldHistoricalService
				.retrieveCurrentFieldHistoricalsFromSection(currentSection.getId(), taskExecutionManager);
		if (currentFieldHistoricalsFromSection != null) {
			Set<String> keySet = currentFieldHistoricalsFromSection.keySet();
			for (String key : keySet) {
				if (!key.equals(FieldHistoricalService
						.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the section has current field historicals in memory but is not among the activity
	 * historical's completed ids.
	 */
	public boolean sectionHasFieldHistoricalsAndIsIncompleted(Section section, 
			TaskExecutionManager taskExecutionManager) {
		boolean thereAreFieldHistoricalsFromSection = thereAreFieldsHistoricalsFromSection(section, 
				taskExecutionManager);
		boolean containsCompletedSectionId = taskExecutionManager.getCurrentActivityHistorical()
				.containsCompletedSectionId(section.getId());
		return thereAreFieldHistoricalsFromSection && !containsCompletedSectionId;
	}

	public boolean thereAreFieldsHistoricalsFromSection(Section section, 
			TaskExecutionManager taskExecutionManager) {
		return FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), 
				taskExecutionManager) != null;
	}

	/**
	 * Counts only sections that are not hidden in the manager's current list.
	 */
	public boolean thereAreMoreThanOneVisibleSection() {
		return getVisibleSections(TaskExecutionManager.getInstance()
				.getCurrentSections()).size() > 1;
	}

	/**
	 * A single visible consultation section never goes back to the sections screen. Any other
	 * single visible section goes back only when its activity task asks for that screen. Two or
	 * more visible sections, or none, always go back.
	 */
	public boolean mustBackToSectionsAndConference() {
		List<Section> visibleSections = getVisibleSections(TaskExecutionManager.getInstance().getCurrentSections());
		if (visibleSections.size() == 1) {
			Section sectionOneVisibleSection = visibleSections.get(0);
			
			if (sectionOneVisibleSection.isConsultationSection()) { //Fase: Consulta
				return false; //Não exibir tela de tarefas
			}
			
			if(TaskExecutionManager.getInstance().getCurrentActivityTask().isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection()) {
				return true; //Exibir tela de tarefas
			} else {
				return false; //Não exibir tela de tarefas
			}
		} else {
			return true; //Exibir tela de tarefas
		}
	}

	public boolean hasCreateTaskForSchedulingStructuralFunction(List<Section> sections) {
		// Null or empty lists have no such section; the loop returns on the first match.
		if (sections == null || sections.isEmpty()) {
			return false;
		}

		for (Section section : sections) {
			if (section.isCreateTaskForSchedulingStructuralFunction() == true ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts a barcode read when the section executes items by barcode focus, and reports whether
	 * it did. Section search setting 0 defers to the mobile parameters; 2, 3 and 4 pass straight
	 * through as barcode types; any other value reads type 1.
	 */
	public boolean readBarcodeWhenExecuteItemBarcodeFocus(Activity activity, Section section) {
		if (section.isExecuteItemByBarcodeFocus()) {
			switch (section.getAdditionalItemsSearch()) {

                case 0: // definido pelo usuário
                    MobileParametersService mobileParametersService = new MobileParametersService(activity);
                    MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
                    readCodeByUserDefined(activity, mobileParameters);
                    break;

				case 2:
					readByCodeType(activity, 2);
					break;

				case 3:
					readByCodeType(activity, 3);
					break;

				case 4:
					readByCodeType(activity, 4);
					break;

				default:
				    readByCodeType(activity, 1);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps the mobile parameter to a barcode type: 2 and 3 pass through, 5 becomes type 4, and
	 * anything else, 4 included, becomes type 1.
	 */
	private void readCodeByUserDefined(Activity activity, MobileParameters mobileParameters) {
		switch (mobileParameters.getAdditionalSearchTypeByItems()) {
			case 2:
				readByCodeType(activity, 2);
				break;

			case 3:
				readByCodeType(activity, 3);
				break;

			case 5:
				readByCodeType(activity, 4);
				break;

			default:
				readByCodeType(activity, 1);
		}
	}

	/**
	 * Picks one reader by toggles in a fixed priority: the first toggle wins even when the second
	 * is also on, and the plain barcode scanner is the fallback. The first reader receives this
	 * service's context cast to Activity rather than the activity argument, so that context has to
	 * be an Activity on that path.
	 */
	private void readByCodeType(Activity activity, int barcodeType) {
		if(featureToggle.isEnableScanditAsBarcodeReader()) {
			ScanditScanner scanditScanner = new ScanditScanner();
			scanditScanner.read((Activity) getContext(), null, barcodeType);
		} else if (featureToggle.isEnableSolvilioAsBarcodeReader()) {
			SolvilioScanner solvilioScanner = new SolvilioScanner(activity);
			solvilioScanner.read(null, barcodeType);
		} else {
			BarcodeScanner barcodeScanner = new BarcodeScanner(activity);
			barcodeScanner.read(barcodeType);
		}
	}

	/**
	 * First section in list order flagged to execute automatically, or null.
	 */
	public Section getSectionMustExecuteAutomatically(List<Section> sections) {
		for (Section section : sections) {
			if(section.isMustExecuteAutomatically()){
				return section;
			}
		}
		return null;
	}

	/**
	 * Builds a localized message naming this section and each other current section that depends
	 * on it and is complete, quoted and comma separated. The trailing separator is cut by deleting
	 * the last two characters, so with dependents A and B the list reads "A", "B" before the final
	 * period and third text part.
	 */
	public String getMessageForCompletedDependentSection(Section section) {
        StringBuilder message = new StringBuilder(getContext().getString(R.string.dependentSectionPart1));
        message.append(" \"").append(section.getDescription()).append("\" ");
        message.append(getContext().getString(R.string.dependentSectionPart2)).append(" ");

        List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
        for (Section sectionAux : sections) {
            if(sectionAux.getId() != section.getId() && sectionAux.getPreviousSectionId() == section.getId() && sectionAux.isComplete()) { //Seção dependente => concluída
                message.append("\"" + sectionAux.getDescription() + "\"").append(", ");
            }
        }
        message.delete(message.length() - 2, message.length());
        message.append(". ").append(getContext().getString(R.string.dependentSectionPart3));

        return message.toString();
    }
	
	/**
	 * True when any stored, non-null pending edit of section field answers on list items reports a
	 * changed answer; an empty map, or entries without changes, give false.
	 */
	public boolean hasPendingEditions() {
		if (!TaskExecutionManager.getInstance().getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId().isEmpty()) {
			Iterator<SectionFieldAnswersOnListItems> iterator = TaskExecutionManager.getInstance().getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId().values().iterator();
			while (iterator.hasNext()) {
				SectionFieldAnswersOnListItems sectionFieldAnswersOnListItems = iterator.next();
				if (sectionFieldAnswersOnListItems != null && sectionFieldAnswersOnListItems.editableFieldsAnswerWasChanged()) {
					return true;
				}
			}
		}
		return false;
	}

}
