/*
 * Loads, searches, filters and presents checklist items for a task's section, between the screens
 * and the item DAO. Lists are pulled from the DAO in pages and passed through
 * filterByValidationExpression. That method either leaves hiding to SQL, or runs the section's
 * show-item expressions on each item and cancels hidden items that hold no answers. Ids that pass
 * the filter can be stored per item group in the TaskExecutionManager and replayed on the next
 * load, which skips the per-item run. Search follows the same page-then-filter path under a
 * configured result limit, and view helpers set icons, typeface and answer summaries on item rows
 * from the execution state.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.ItemDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CustomEntityMultipleFilterFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.listener.ItemsLoadListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SearchItemsSettings;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemService extends CrudService<Item>{

	private final FeatureToggle featureToggle;
	private final SearchItemsSettingsService searchItemsSettingsService;
	
	/**
	 * Field initializers run after the super constructor returns, so getDAO already holds the
	 * ItemDAO passed to super here; the cast relies on that constructor.
	 */
	private ItemDAO itemDAO = (ItemDAO) getDAO();
	/**
	 * Filled by the first getCriterionsForSearchItems call and reused afterwards.
	 */
	private List<SearchItemsSettings> cachedCriterions;
	
	public ItemService(Context context) {
		super(new ItemDAO(context));
		// The toggle is read once per service instance, so getFeatureToggle does not see later
		// changes.
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
		searchItemsSettingsService = new SearchItemsSettingsService(getContext());
	}

	/**
	 * Appends the ids of items that passed the filter to the list kept for the item group in the
	 * manager's shared map, creating the list on first use. It is called once per loaded batch, so
	 * the group's list grows across batches; it does nothing when caching is off. currentItemGroup
	 * must be non-null when caching is on, which mustUseItemCacheIds requires.
	 */
	private void addItemsIdsOnCache(
			boolean mustUseItemCacheIds,
			TaskExecutionManager taskExecutionManager,
			ItemGroup currentItemGroup, List<Item> itemsResult) {
		if (mustUseItemCacheIds) {
			List<Long> cacheItemIds = new ArrayList<Long>(itemsResult.size());
			for (Item item : itemsResult)
				cacheItemIds.add(item.getId());
			HashMap<Long, List<Long>> cacheItemIdsMap = taskExecutionManager.getItemIdsCacheByItemGroup();
			if (cacheItemIdsMap.containsKey(currentItemGroup.getId()))
				cacheItemIdsMap.get(currentItemGroup.getId()).addAll(cacheItemIds);
			else
				cacheItemIdsMap.put(currentItemGroup.getId(), cacheItemIds);
		}
	}
	
	/**
	 * Sets the message on a collected list. An empty list marks the result not ok with the
	 * no-items text; otherwise the limit text appears only when the count reaches the configured
	 * list limit. With a limit of 200, 150 items give an empty message and 200 items give the
	 * limit message.
	 */
	private void configureDataResultByQueryResult(DataResult<Item> dataResult) {
		
		if (dataResult.getQueryResult().isEmpty()) {
			dataResult.setOk(false);
			dataResult.setMessage(LanguageService.getValue(getContext(), "message.noItems"));
		}
		else {
			SystemParametersService systemParametersService = new SystemParametersService(getContext());
			int itensLimit = systemParametersService.getSystemParameters().getLimitListItems();
			dataResult.setMessage(dataResult.getQueryResult().size() < itensLimit ? "" : LanguageService.getValue(getContext(), "message.itensLimit", itensLimit));
		}
	}

	/**
	 * Pages through the DAO keyword search and keeps at most itemsLimit items that pass the
	 * validation filter. The section's search criteria are pushed into the DAO before the first
	 * page. A failed page returns the DAO result as is, and a search with no matches returns ok
	 * with the not-found text and no list.
	 */
	private DataResult<Item> doSearch(String keyword, Task currentTask, Section currentSection, MasterGroup currentMasterGroup,
										ItemGroup currentItemGroup, int itemsLimit, TaskExecutionManager taskExecutionManager) {

		keyword = keyword == null ? "" : keyword.trim();

		int indexQuery = 0;
		List<Item> itemSearched = new ArrayList<Item>();
		itemDAO.setCriterionsForSearchItems(getCriterionsForSearchItems(currentSection.getId()));
		List<Item> itemsResult;
		// The loop ends on the first page shorter than itemsLimit; with a limit of 50, pages of
		// 50, 50 and 12 rows make three queries.
		do {
			// The first page passes a null offset; later pages skip indexQuery whole pages, so
			// with a limit of 50 the third page starts at 100.
			Integer offset = indexQuery == 0 ? null : indexQuery*itemsLimit;

			DataResult<Item> dataResult = itemDAO.searchByAttributesFilteredByItemsTask(keyword,
					currentSection,
					currentMasterGroup,
					currentItemGroup,
					offset,
					itemsLimit,
					currentTask.getId(),
					currentTask.getLocationId());

			if(!dataResult.isOk())
				return dataResult;

			itemsResult = dataResult.getQueryResult();

			if (itemsResult.isEmpty()) break;

			// Passing true makes the filter return the page unchanged when the section has
			// show-item expressions unless on search, so those items reach the results unfiltered.
			List<Item> itemsResultFilteredByValidationExpressions = filterByValidationExpression(itemsResult,
						currentSection, taskExecutionManager, true);
			for (Item item : itemsResultFilteredByValidationExpressions) {
				// This only stops adding to the results; paging continues while pages come back
				// full.
				if (itemSearched.size() == itemsLimit) break;
				itemSearched.add(item);
			}

			indexQuery++;
		}while (itemsResult.size() == itemsLimit);

		if (itemSearched.isEmpty())
			return new DataResult<Item>(true, LanguageService.getValue(getContext(), "message.itemNotFound"), null);
		else {
			SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
			int itensLimit = systemParametersService.getSystemParameters().getLimitListItems();
			// itemsLimit comes from the same list-limit parameter in searchItems, so the limit
			// message appears exactly when the collected list is full.
			return new DataResult<>(true, itemSearched.size() < itensLimit ? "" : LanguageService.getValue(
					getContext(),
					"message.itensLimit",
					itensLimit),
					itemSearched);
		}

	}

	/**
	 * Turns each composite item-and-grouping key into its item id. An item with answers under
	 * several grouping duplicates yields its id once per key, so the list can repeat ids.
	 */
	private List<Long> getItemsIds(List<String> itemIdsByItemsWithFieldHistoricals) {
		List<Long> itemIds = new ArrayList<Long>();
		for (String keyItemIDAndGroupingDuplicatedItemID : itemIdsByItemsWithFieldHistoricals) {
			Long itemId = Long.valueOf(FieldHistoricalService.getItemIdForKeyItemIdAndGroupingDuplicateItemId(keyItemIDAndGroupingDuplicatedItemID));
			itemIds.add( itemId );
		}
		return itemIds;
	}

	/**
	 * Parses every operand token of the expression with a fresh OperandParser and returns true at
	 * the first one that is a custom entity multiple-filter function; an expression with no
	 * operands gives false.
	 */
	private boolean hasCustomEntityMultipleFilterFunctionOperand(ValidationExpressionVO validationExpressionVO,
																 TaskExecutionManager taskExecutionManager) {
		OperandParser operandParser = new OperandParser(getContext(), taskExecutionManager);
		ExpressionTree expressionTree = new ExpressionTree(validationExpressionVO);
		for (ExpressionTreeNode expressionTreeNode : expressionTree.getAllOperandNodes()) {
			if (operandParser.parseOperand(expressionTreeNode.getToken(), validationExpressionVO) instanceof CustomEntityMultipleFilterFunctionOperand)
				return true;
		}
		return false;
	}

	/**
	 * Delivers items to the listener batch by batch until the count of filtered items reaches
	 * limitItems or a batch comes back empty. Whole filtered batches are delivered, so the total
	 * can pass the limit: with limit 100 and batch 60, batches keeping 55 and 50 items give 105.
	 * Hidden rows don't count, so a section that hides many items reads more batches.
	 */
	private void loadItemsFromDatabase(ItemsLoadListener itemsLoadListener, Section section, ItemGroup currentItemGroup, Task currentLocationTask, int itemsLoadingBatchSize, int limitItems, TaskExecutionManager currentApplicationState, Set<ItemOperandFieldType> itemFieldsUsedByValidationExpressions, boolean useItemIDCache, List<Long> cacheItemIds) {

		int offset = 0, numberOfItemsLoaded = 0;
		do {
			// Location 0 is used when the manager has no current task, while the task id comes
			// from currentLocationTask.
			long locationId = currentApplicationState.getCurrentTask() == null ? 0 : currentApplicationState.getCurrentTask().getLocationId();
			DataResult<Item> result = retrieveItemsToList(section, currentItemGroup, currentLocationTask.getId(), offset == 0 ? null : offset, itemsLoadingBatchSize, itemFieldsUsedByValidationExpressions, locationId, cacheItemIds);
			// Cached ids came from items that already passed the filter, so this single result
			// goes to the listener without running the expressions again, and the loop ends.
			if (cacheItemIds != null && cacheItemIds.size() > 0) {
				itemsLoadListener.onItemsLoaded(result.getQueryResult());
				break;
			} else if (result.getQueryResult().isEmpty())
				break;
			List<Item> itemsResultFilteredByValidationExpressions = filterByValidationExpression(result.getQueryResult(), section, currentApplicationState, false);
			itemsLoadListener.onItemsLoaded(itemsResultFilteredByValidationExpressions);
			numberOfItemsLoaded += itemsResultFilteredByValidationExpressions.size();
			// The offset advances by the raw batch size, not by kept items, so rows hidden by the
			// filter are not read again.
			offset += itemsLoadingBatchSize;
			// Ids are cached after delivery, and only the filtered ones.
			addItemsIdsOnCache(useItemIDCache, currentApplicationState, currentItemGroup, itemsResultFilteredByValidationExpressions);
		} while (numberOfItemsLoaded < limitItems);
	}

	/**
	 * Caching needs the new UI, a selected item group, the section's cache flag and at least one
	 * hiding expression; a null or empty expression list turns it off.
	 */
	private boolean mustUseItemCacheIds(Section currentSection, List<ValidationExpressionVO> validationExpressionList,
										ItemGroup currentItemGroup) {
		return !getFeatureToggle().isOldUIVersion() && currentItemGroup != null
				&& currentSection.isEnableItemIdsCacheWhenHasValidationExpressionItemsFilter()
				&& validationExpressionList != null && validationExpressionList.size() > 0;
	}
	
	/**
	 * True only when every visible item of the section has at least one answer recorded under the
	 * current execution; the loop stops at the first item without one.
	 */
	public boolean allItemsWereExecuted(Task currentTask, Section currentSection, TaskExecutionManager taskExecutionManager) {
		DataResult<Item> dataResultItem = retrieveItemsFromSectionFilteredByItemsTaskAndValidationExpressions(currentSection, currentTask, taskExecutionManager);

		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
		for (Item item : dataResultItem.getQueryResult()) {

			boolean hasSomeHistoricalFromSectionAndItem =
					fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(currentSection.getId(),
							item.getId(),
							taskExecutionManager);

			if (!hasSomeHistoricalFromSectionAndItem)
				return false;
		}
		
		return true;
	}

	/**
	 * Caps the configured load batch size at numberOfItems: a configured 50 with 30 items gives
	 * 30, and with 80 items gives 50.
	 */
	public int calculateBatchSizeToLoadItems(int numberOfItems) {
		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		int batchSize = systemParametersService.getSystemParameters().getLoadItensBatchSize();
		return batchSize <= numberOfItems ? batchSize : numberOfItems;
	}

	/**
	 * Removes the item's answers in the section for the current activity historical, then drops
	 * them from the manager's in-memory state and rolls back values fed back from them. The last
	 * two steps run only when the delete reports ok, so a failed delete leaves everything as it
	 * was.
	 */
	public void cancelItem(Item item, TaskExecutionManager taskExecutionManager, Section currentSection) {
		BaseEntity currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();

		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
		if (fieldHistoricalService.deleteByItemSectionAndActivityHistorical(item.getId(), currentSection.getId(), currentActivityHistorical.getId(), item.getGroupingDuplicateItemId()).isOk()) {
			fieldHistoricalService.removeCurrentFieldHistoricalsFromSectionAndItem(currentSection, item, taskExecutionManager);
			RetroalimentationRollbackService retroalimentationRollbackService = new RetroalimentationRollbackService(getContext());
			retroalimentationRollbackService.doRollbackOnCancelItem(currentActivityHistorical.getId(), currentSection.getId(), item.getId(), item.getGroupingDuplicateItemId());
		}
	}

	/**
	 * Drops the pending incomplete item from the execution state when its task, its section or the
	 * item itself can no longer be found for that task. An incomplete item id of 0 means nothing
	 * is pending, and nothing is read.
	 */
	public void clearPendingItemAsIncompleteIfRelationshipDoesNotAlreadyExists() {
		ExecutionStateService executionStateService = getServiceProvider().getService(ExecutionStateService.class);
		ExecutionState executionState = executionStateService.getExecutionState();

		if (executionState.getIncompleteItemId() != 0) {
			TaskService taskService = getServiceProvider().getService(TaskService.class);
			Task incompleteItemTask = taskService.retrieveById((int) executionState.getIncompleteItemTaskId());
			if (incompleteItemTask == null) {
				executionStateService.clearIncompleteActivityInformation();
				return;
			}

			SectionService sectionService = getServiceProvider().getService(SectionService.class);
			Section incompleteItemSection = sectionService.retrieveById((int) executionState.getIncompleteItemSectionId());
			if (incompleteItemSection == null) {
				executionStateService.clearIncompleteActivityInformation();
				return;
			}

			Item item = retrieveItemByIdFromSectionFilteredByItemsTask((int) executionState.getIncompleteItemId(),
					incompleteItemSection, incompleteItemTask);
			if (item == null)
				executionStateService.clearIncompleteActivityInformation();
		}
	}

	/**
	 * Returns a Cursor that the caller must close.
	 */
	public Cursor countItemsFromItemGroup(Section section, long currentTaskId, long currentLocationId) {
		return this.itemDAO.countItemsFromItemGroup(section, currentTaskId, currentLocationId);
	}
	
	public Cursor countItemsFromMasterGroup(Section section, long currentTaskId, long currentLocationId) {
		return this.itemDAO.countItemFromMasterGroup(section, currentTaskId, currentLocationId);
	}

	/**
	 * Counts with the task's own location id.
	 */
	public int countItemsToList(Task task, Section section, ItemGroup itemGroup) {
		return this.itemDAO.countItemsToList(section, itemGroup, task.getId(), task.getLocationId());
	}

	public int countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(Section currentSection, ItemGroup currentItemGroup,
			long currentTaskId, long currentLocationId) {
		return this.itemDAO.countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(currentSection, currentItemGroup, currentTaskId,
				currentLocationId);
	}

	/**
	 * The search mode comes from the mobile parameters; the keyword is stored untrimmed, and
	 * doSearch trims it later.
	 */
	public ItemQuery createItemQueryForSearch(String keyword) {
		MobileParametersService mobileParametersService = getServiceProvider().getService(MobileParametersService.class);
		MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
		ItemQuery itemQuery = new ItemQuery();
		itemQuery.setQueryType(mobileParameters.getOptionSearchItems());
		itemQuery.setSearchKeywords(keyword);
		return itemQuery;
	}
	
	/**
	 * Points the manager at the item before running the section's show-item expressions, and
	 * clears it in finally so that a failed evaluation does not leave the item set for later
	 * expressions.
	 */
	protected boolean executeValidationExpression(Item item, Section currentSection, TaskExecutionManager taskExecutionManager) {
		try {
			taskExecutionManager.setCurrentItemForExpression(item);
			// flow 4 means the item must be hidden
			return taskExecutionManager.getExpressionsController().executeShowItemsValidationExpressions(currentSection.getId(), taskExecutionManager).getFlow() != 4;
		}finally{
			taskExecutionManager.clearCurrentItemForExpression();			
		}
	}

	/**
	 * Removes items hidden by the section's show-item expressions. It returns the list unchanged
	 * when the search flag is set and the section has show-item expressions unless on search, or
	 * when shouldUseValidationExpressionFilterOnSQL holds. Otherwise each item goes through
	 * executeValidationExpression and is kept or cancelled, all inside one database transaction.
	 */
	public List<Item> filterByValidationExpression(List<Item> remainingItemsToRunSectionValueExpressions,
                                                          Section currentSection, TaskExecutionManager taskExecutionManager,
                                                          boolean clearHiddenHistoricalsOnSearch) {

		boolean thereIsValidationExpressionsOnShowItems =
				clearHiddenHistoricalsOnSearch && ExpressionsController.getInstance(getContext())
				.thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems(currentSection.getId());

		// Because of the short-circuit and, this is only evaluated when the flag is true.
		if (thereIsValidationExpressionsOnShowItems) return remainingItemsToRunSectionValueExpressions;

		if (shouldUseValidationExpressionFilterOnSQL(currentSection, taskExecutionManager))
			return remainingItemsToRunSectionValueExpressions;
		else {
			List<Item> filteredItems = new ArrayList<Item>();
			try {
				// The cancellations below delete rows; the success mark is set only after every
				// item is processed, so an exception skips it before the transaction ends.
				DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();

				FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());

				for (Item item : remainingItemsToRunSectionValueExpressions) {

					boolean shouldShowItem = executeValidationExpression(item, currentSection, taskExecutionManager);

					if (shouldShowItem) {
						// Kept items are reduced by doLikeSimplifiedObject before they are
						// returned.
						item.doLikeSimplifiedObject();
						filteredItems.add(item);
					} else {
						// A hidden item that already has answers under the current activity
						// historical is kept so those answers stay visible; otherwise it is
						// cancelled, which deletes its answers. The lookup uses the manager's
						// current section id.
						if (ExpressionsController.getInstance(getContext()).thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems(currentSection.getId())) {
							boolean thereAreFieldHistoricalsByActivityHistoricalAndItem =
									fieldHistoricalService.
											thereAreFieldHistoricalsByActivityHistoricalAndItem(taskExecutionManager.getCurrentActivityHistorical().getId(), taskExecutionManager.getCurrentSection().getId(), item.getId());
							if (thereAreFieldHistoricalsByActivityHistoricalAndItem) {
								item.doLikeSimplifiedObject();
								filteredItems.add(item);
							} else
								cancelItem(item, taskExecutionManager, currentSection);
						} else
							cancelItem(item, taskExecutionManager, currentSection);
					}
				}

				DataBaseManager.getInstance(getContext()).setTransactionSuccessful();
			} finally {
				DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
			}

			System.gc();
			return filteredItems;
		}
	}

	/**
	 * Milliseconds since the epoch at the moment of the call.
	 */
	public long generateTimeStamp() {
		Date date = new Date();
		return date.getTime();
	}

	/**
	 * The criteria list is fetched once, for the section of the first call, and the same list is
	 * returned for any section id afterwards.
	 */
	public List<SearchItemsSettings> getCriterionsForSearchItems(long currentSectionId) {
		if(cachedCriterions == null){
			cachedCriterions = searchItemsSettingsService.getCriterionsBySectionIdAndToConsultTrue(currentSectionId);
		}
		
		return cachedCriterions;
	}
	
	public FeatureToggle getFeatureToggle() {
		return featureToggle;
	}

	/**
	 * Collects distinct item ids in first-seen order, dropping repeats caused by grouping
	 * duplicates, and fetches them in one DAO call keyed by id.
	 */
	public HashMap<Long, Item> getItemsByIds(List<ItemIdAndGroupingDuplicatedItem> itemIdsAndGroupingDuplicatedItems) {
		List<Long> itemsIds = new ArrayList<Long>();
		for (ItemIdAndGroupingDuplicatedItem itemIDAndGroupingDuplicateItem : itemIdsAndGroupingDuplicatedItems) {
			long itemId = itemIDAndGroupingDuplicateItem.getItemId();
			if(!itemsIds.contains(itemId))
				itemsIds.add(itemId);
		}
		return this.itemDAO.getItemsByIds(itemsIds);
	}

	/**
	 * Returns the composite item-and-grouping keys of the section's current answers, or an empty
	 * list when there are none.
	 */
	public List<String> getItemsIdsByItemsWithFieldHistoricals(Section currentSection, TaskExecutionManager taskExecutionManager) {

		Map<String, Map<Long, FieldHistorical>> currentFieldHistoricalsFromSection =
				FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(currentSection.getId(),
						taskExecutionManager);

		List<String> itemsIds = new ArrayList<String>();
		if(currentFieldHistoricalsFromSection != null)
			itemsIds.addAll(currentFieldHistoricalsFromSection.keySet());
		return itemsIds;
	}
	
	public List<Item> getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(long currentActivityHistoricalId, Section currentSection, long currentSectionId2) {
		return itemDAO.getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(currentActivityHistoricalId, currentSection, currentSectionId2).getQueryResult();
	}
	
	/**
	 * Lists the section's visible items that have no answers yet. When no item has answers, the
	 * result is ok with no list rather than all items, because the DAO query runs only with a
	 * non-empty id list.
	 */
	public DataResult<Item> getNotCollectedItems(Section currentSection, TaskExecutionManager taskExecutionManager) {
		DataResult<Item> result = new DataResult<>(true, null, null);
		
		List<String> itemIdsByItemsWithFieldHistoricals = getItemsIdsByItemsWithFieldHistoricals(currentSection, taskExecutionManager);
		if (itemIdsByItemsWithFieldHistoricals != null && !itemIdsByItemsWithFieldHistoricals.isEmpty()) {
			DataResult<Item> itemsWithoutFieldHistoricals = retrieveItemsWithoutFieldHistoricals(getItemsIds(itemIdsByItemsWithFieldHistoricals), currentSection, taskExecutionManager.getCurrentTask().getId(), taskExecutionManager.getCurrentTask().getLocationId());
			List<Item> itemResultFilterByValidationExpression = filterByValidationExpression(itemsWithoutFieldHistoricals.getQueryResult(), currentSection, taskExecutionManager, false);
			result = new DataResult<Item>(itemsWithoutFieldHistoricals.isOk(), "", itemResultFilterByValidationExpression);
		}
		return result;
	}
	
	/**
	 * True only for two or more items in the group.
	 */
	public boolean isQuantityItemsIsGreaterThanOne(ItemGroup currentItemGroup, Section currentSection, long currentTaskId, long currentLocationId) {
		int countItemsFromItemGroup = itemDAO.countItemsFromItemGroup(currentItemGroup, currentSection, currentTaskId, currentLocationId);
		return countItemsFromItemGroup > 1; 
	}
	
	/**
	 * Compares both the pending section id and the pending item id; the grouping duplicate is not
	 * compared, so every duplicate of the item matches.
	 */
	public boolean isSectionAndItemIncompleted(Item item, ExecutionState executionState, Section currentSection) {
		return executionState.getIncompleteItemSectionId() == currentSection.getId() 
				&& executionState.getIncompleteItemId() == item.getId();
	}
	
	/**
	 * Reads the id column of every item row.
	 */
	public HashSet<Long> retrieveAllIds() {
		return this.itemDAO.retrieveAllIds("id");
	}
	
	public DataResult<Item> retrieveByIdAndSection(long itemId, Section section, long centralId) {
		return this.itemDAO.retrieveByIdAndSection(itemId, section, centralId);
	}

	public DataResult<Item> retrieveByIdsAndSectionId(List<Long> itemsIds, Section section, long centralId) {
		return this.itemDAO.retrieveByIdsAndSectionId(itemsIds, section, centralId);
	}
	
	/**
	 * The SQL decision uses the passed manager, while the per-item filter runs against
	 * TaskExecutionManager.getInstance(); the result is always ok with an empty message.
	 */
	public DataResult<Item> retrieveByItemsTagsAndSectionId(Set<String> tags, Section section, Task task, TaskExecutionManager taskExecutionManager) {
		List<Item> itemsResult = this.itemDAO.retrieveByItemsTagsAndSectionId(tags, section, task.getLocationId(), task.getId()).getQueryResult();
		
		if (!shouldUseValidationExpressionFilterOnSQL(section, taskExecutionManager))
			itemsResult = filterByValidationExpression(itemsResult, section, TaskExecutionManager.getInstance(), false);

		return new DataResult<Item>(true, "", itemsResult);
	}
	
	/**
	 * Fetches, using the location's central id, the items that have answers in the section;
	 * repeated ids from getItemsIds are passed as they are.
	 */
	public DataResult<Item> retrieveFieldHistoricalItemsBySection(Section section, Location location, TaskExecutionManager taskExecutionManager) {
		DataResult<Item> result = new DataResult<>(true, null, null);
		
		List<String> itemsIdsByItemsWithFieldHistoricals = getItemsIdsByItemsWithFieldHistoricals(section, taskExecutionManager);
		if (itemsIdsByItemsWithFieldHistoricals != null && !itemsIdsByItemsWithFieldHistoricals.isEmpty()) {
			List<Long> itemsIds = getItemsIds(itemsIdsByItemsWithFieldHistoricals);
			result = retrieveByIdsAndSectionId(itemsIds, section, location.getCentralId());
		}
		return result;
	}
	
	public DataResult<Item> retrieveItemByIdFromSectionFilteredByItemsTask(long itemId, Section section, long taskId,
			long locationId) {
		return this.itemDAO.retrieveItemByIdFromSectionFilteredByItemsTask(itemId,
				section, taskId, locationId);
	}

	/**
	 * One item group id per DAO row, in row order; repeats are kept.
	 */
	public List<Long> retrieveItemGroupId(){

		List<Long> itemGroupIds = new ArrayList<Long>();
		List<Item> itemListFromDao = this.itemDAO.retrieveItemGroupId().getQueryResult();

		for (Item item : itemListFromDao) {
			itemGroupIds.add(item.getItemGroupId());
		}

		return itemGroupIds;
	}
	
	/**
	 * Uses the batch size as the total limit too, so loading stops once one batch's worth of
	 * filtered items has arrived or the rows run out.
	 */
	public DataResult<Item> retrieveItemsForList(Section section, ItemGroup currentItemGroup, Task currentLocationTask, int itemsLoadingBatchSize, TaskExecutionManager currentApplicationState, boolean ignoreCaches) {
		return retrieveItemsForList(section,
				currentItemGroup,
				currentLocationTask,
				itemsLoadingBatchSize,
				itemsLoadingBatchSize,
				currentApplicationState,
				ignoreCaches);
	}
	
	/**
	 * Direct pass-through to the DAO query for the section id.
	 */
	public DataResult<Item> retrieveItemsForRunSectionValueExpressionsDarcyPacheco1(long currentSectionId) {
		return
				this.itemDAO.
						retrieveItemsForRunSectionValueExpressionsDarcyPacheco1(currentSectionId);
	}
	
	public DataResult<Item> retrieveItemsForRunSectionValueExpressionsDarcyPacheco2(long currentSectionId){
		return
				this.itemDAO.
						retrieveItemsForRunSectionValueExpressionsDarcyPacheco2(currentSectionId);
	}	
	
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTask(Section currentSection, long currentTaskId, long currentLocationId) {
		return this.itemDAO.retrieveItemsFromSectionFilteredByItemsTask(currentSection, currentTaskId, currentLocationId);
	}
	
	/**
	 * Filters only when the query succeeded; a section with no items yields the not-ok no-items
	 * result unchanged.
	 */
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTaskAndValidationExpressions(Section currentSection, Task currentTask, TaskExecutionManager taskExecutionManager) {
		DataResult<Item> result = retrieveItemsFromSectionFilteredByItemsTask(currentSection, currentTask);
		if (result.isOk())
			result = new DataResult<Item>(true,  "", filterByValidationExpression(result.getQueryResult(), currentSection, taskExecutionManager, false));
		return result;
	}
	
	/**
	 * Uses the task's id and location; offset and limit go to the DAO as given, so the caller
	 * handles paging.
	 */
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(
			Section currentSection, Task currentTask, int offset, int limit){
		return
				this.itemDAO.
						retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(currentSection,
								currentTask.getId(),
								offset,
								limit, currentTask.getLocationId());
	}

	public DataResult<Item> retrieveItemsToList(Section currentSection,
			ItemGroup currentItemGroup, long currentTaskId, Integer offset,
			Integer itemsLoadingBatchSize, Set<ItemOperandFieldType> itemFieldsUsedByValidationExpressions, long currentLocationId, List<Long> cacheItemIds) {
		return this.itemDAO.retrieveItemsToList(currentSection, currentItemGroup,
				currentTaskId, offset, itemsLoadingBatchSize, itemFieldsUsedByValidationExpressions, currentLocationId, cacheItemIds);
	}

	public DataResult<Item> retrieveItemsWithoutFieldHistoricals(List<Long> itemIdsByItemsWithFieldHistoricals,
			Section currentSection, long currentTaskId, long currentLocationId) {
		return itemDAO.retrieveWithoutFieldHistoricals(itemIdsByItemsWithFieldHistoricals, currentSection, currentTaskId, currentLocationId);
	}
	
	/**
	 * Returns the mandatory items that pass the filter and either have no answers for their
	 * grouping duplicate or are the pending incomplete item. A failed or empty mandatory query is
	 * returned unchanged. For example, mandatory A (answered), B (unanswered) and C (answered,
	 * pending) give B and C.
	 */
	public DataResult<Item> retrieveMandatoryItemsAndIncompleteItemsFromSectionFilteredByItemsTask(Section currentSection, Task currentTask, TaskExecutionManager taskExecutionManager){
		DataResult<Item> resultMandatoryItems =
				retrieveMandatoryItemsFromSectionFilteredByItemsTask(currentSection, currentTask.getId(), currentTask.getLocationId());
		long incompleteItemId = getServiceProvider().getService(ExecutionStateService.class).getExecutionState().getIncompleteItemId();
		if(resultMandatoryItems.isOk() && !resultMandatoryItems.getQueryResult().isEmpty()) {
			List<Item> itemsFilteredByValidationExpression =
					filterByValidationExpression(resultMandatoryItems.getQueryResult(), currentSection, taskExecutionManager,
							false);
			List<Item> mandatoryItemsAndIncompleteItems = new ArrayList<Item>();
			for (Item item : itemsFilteredByValidationExpression) {
				if (!FieldHistoricalService
						.hasFieldHistoricalsForSectionAndItemAndGroupingDuplicateItem(
								currentSection,
								item.getId(),
								item.getGroupingDuplicateItemId(),
								taskExecutionManager)
						|| item.getId() == incompleteItemId)
					mandatoryItemsAndIncompleteItems.add(item);
			}
			return new DataResult<Item>(true, "", mandatoryItemsAndIncompleteItems);
		}
		else{
			return resultMandatoryItems;
		}
	}
	
	public DataResult<Item> retrieveMandatoryItemsFromSectionFilteredByItemsTask(Section currentSection, long currentTaskId, long currentLocationId) {
		return this.itemDAO.retrieveMandatoryItemsFromSectionFilteredByItemsTask(currentSection, currentTaskId, currentLocationId);
	}
	
	/**
	 * Same shape as the tag lookup: the filter uses the singleton manager, and the result is
	 * always ok with an empty message.
	 */
	public DataResult<Item> retrieveOnlyItemsWithAdditionalInfo(Section currentSection, long currentTaskId, TaskExecutionManager taskExecutionManager) {
		List<Item> itemsResult = this.itemDAO.retrieveOnlyItemsWithAdditionalInfo(currentSection, currentTaskId).getQueryResult();
		if (!shouldUseValidationExpressionFilterOnSQL(currentSection, taskExecutionManager))
			itemsResult = filterByValidationExpression(itemsResult, currentSection, TaskExecutionManager.getInstance(), false);
		return new DataResult<Item>(true, "", itemsResult);
	}

	/**
	 * Searches with the configured list limit as both page size and result cap; with the toggle
	 * on, master group and group are passed as null, so the search covers the whole section.
	 */
	public DataResult<Item> searchItems(ItemQuery itemQuery, Task task, Section currentSection, MasterGroup currentMasterGroup, ItemGroup currentItemGroup, TaskExecutionManager taskExecutionManager) {
		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		int searchItemsResultsLimit = systemParametersService.getSystemParameters().getLimitListItems();
		boolean isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup = getFeatureToggle().isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup();
		return doSearch(itemQuery.getSearchKeywords(), task, currentSection, isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup ? null : currentMasterGroup, isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup ? null : currentItemGroup, searchItemsResultsLimit, taskExecutionManager);
	}

	/**
	 * Sets the row's action icon. The icon starts visible only for the pending incomplete item or
	 * a collected item, and setting an image afterwards does not change that. Where duplicates are
	 * allowed, duplicated rows hide the icon and others get the add icon; otherwise, duplicated
	 * rows with another occurrence or a mandatory item hide it, and the rest get the remove icon.
	 */
	public void setActionIconForItemsAdapter(ImageView imgItemView, Item item, ExecutionState executionState, Section currentSection, 
			boolean isCurrentItemCollected, boolean isCurrentItemDuplicated, boolean hasOtherOccurrence,
			boolean reserveSpace, boolean onlyForMandatoryItems) {
		
		imgItemView.setVisibility(isSectionAndItemIncompleted(item, executionState, currentSection) || isCurrentItemCollected ?
				View.VISIBLE : View.GONE);
		
		if (currentSection.isAllowDuplicateItems()) {
			if(isCurrentItemDuplicated) {
				imgItemView.setVisibility(View.GONE);
			}
			else{
				imgItemView.setImageResource(R.drawable.icon_add_black);
			}
		}
		else {
			if (isCurrentItemDuplicated) {
				if (hasOtherOccurrence || item.isMandatory()) {
					imgItemView.setVisibility(View.GONE);
				}
				else {
					imgItemView.setImageResource(R.drawable.icon_remove_gray);
				}
			}
			else {
				imgItemView.setImageResource(R.drawable.icon_remove_gray);
			}
		}
		
		// INVISIBLE keeps the icon's space in the layout so rows stay aligned, while GONE frees
		// it; this applies only when space is reserved and the list is not limited to mandatory
		// items.
		if (imgItemView.getVisibility() == View.GONE && reserveSpace && !onlyForMandatoryItems)
			imgItemView.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Picks the row's status icon in this order: alert for the pending incomplete item, then
	 * completed, then mandatory. An optional uncollected item hides the icon unless space is
	 * reserved, in which case it shows the mandatory icon as well.
	 */
	public void setImageItemStatusForItemsAdapter(ImageView imgItemStatus,
			Item item, ExecutionState executionState, Section currentSection,
			boolean isCurrentItemCollected, boolean reserveSpace) {
		
		imgItemStatus.setVisibility(View.VISIBLE);
		
		if (isSectionAndItemIncompleted(item, executionState, currentSection)) {
			imgItemStatus.setImageResource(R.drawable.icon_alert);
		} 
		else if (isCurrentItemCollected) {
			imgItemStatus.setImageResource(R.drawable.icon_completed);
		}		
		else {
			
			if(!item.isMandatory() && !reserveSpace){
				imgItemStatus.setVisibility(View.GONE);
			} 
			else {
				imgItemStatus.setImageResource(R.drawable.icon_mandatory);
			}
		}		
	}

	/**
	 * Bold marks the pending incomplete item; both branches set the typeface, so a reused view
	 * never keeps bold from another item.
	 */
	public void setItemDescriptionOnItemsAdapter(TextView txtTitleItem, Item item,
			ExecutionState executionState, Section currentSection) {
		
		if(isSectionAndItemIncompleted(item, executionState, currentSection)) {
			txtTitleItem.setTypeface(null, Typeface.BOLD);
		}
		else {
			txtTitleItem.setTypeface(null, Typeface.NORMAL);
		}
		
		txtTitleItem.setText(item.toString());
	}
	
	/**
	 * Shows the answers flagged for display as "description answer" pairs joined by " - ", looked
	 * up by the item's composite key. The field is hidden when showing is off, when the item has
	 * no answers, when the section allows duplicates, or when no answer is flagged.
	 */
	public void setItemFieldHistoricalsOnItemsAdapter(TextView txtAdditionalInfoField, Item item, Section currentSection, boolean isToShowItemFieldHistorical,
			Map<String, Map<Long, FieldHistorical>> currentFieldHistoricals, FieldHistoricalService fieldHistoricalService) {
		
		if(isToShowItemFieldHistorical) {
			Map<Long, FieldHistorical> fieldHistoricalFromItem = currentFieldHistoricals.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));
			
			if (fieldHistoricalFromItem != null && fieldHistoricalFromItem.size() > 0 && !currentSection.isAllowDuplicateItems()) {
				StringBuilder descriptionsAndAnswers = new StringBuilder();	
				
				for (FieldHistorical fieldHistoricalFromSectionAndItem : fieldHistoricalFromItem.values()) {
					if(fieldHistoricalFromSectionAndItem.isFieldShowAtItemsList()){
						descriptionsAndAnswers.append(fieldHistoricalFromSectionAndItem.getFieldDescription());
						descriptionsAndAnswers.append(" ");
						descriptionsAndAnswers.append(fieldHistoricalService.getFormattedAnswer(fieldHistoricalFromSectionAndItem, getContext()));
						descriptionsAndAnswers.append(" - ");
					}
				}
				
				if(descriptionsAndAnswers.length() > 0){
					// Cutting at the last dash drops the final separator but keeps the space
					// before it: pairs "Qty 3" and "Ok yes" become "Qty 3 - Ok yes ".
					String descriptions = descriptionsAndAnswers.substring(0, descriptionsAndAnswers.lastIndexOf("-"));
					txtAdditionalInfoField.setText(descriptions);
					txtAdditionalInfoField.setVisibility(View.VISIBLE);
				}
				else{
					txtAdditionalInfoField.setVisibility(View.GONE);
				}
			}
			else{
				txtAdditionalInfoField.setVisibility(View.GONE);
			}
		}
		else{
			txtAdditionalInfoField.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves filtering into SQL only when the section has exactly one hiding expression and that
	 * expression passes the per-expression check; with none, or with two or more, items are
	 * evaluated one by one.
	 */
	public boolean shouldUseValidationExpressionFilterOnSQL(Section currentSection, TaskExecutionManager taskExecutionManager) {
		ValidationExpressionService validationExpressionService = getServiceProvider().getService(ValidationExpressionService.class);
		DataResult<ValidationExpressionVO> retrieveExpressionsThatHideSections = validationExpressionService.retrieveExpressionsThatHideItemsOfSection(currentSection.getId());
		List<ValidationExpressionVO> expressionsResult = retrieveExpressionsThatHideSections.getQueryResult();
		if (expressionsResult != null && expressionsResult.size() == 1)
			return shouldUseValidationExpressionFilterOnSQL(expressionsResult.get(0), taskExecutionManager);
		return false;
	}
	
	/**
	 * Reorders items in place to follow the order of item ids in a historical list grouped by item
	 * id. Each run of equal ids moves the matching item to the next front slot, and unmatched
	 * items keep their relative order after them. For example, items 1, 2, 3 with historical ids
	 * 3, 3, 1 give 3, 1, 2. The loop also ends when every slot is filled or after the run for item
	 * id 0.
	 */
	public void sortByFieldHistoricalItemOrdination(List<Item> itemsWithFieldHistorical, List<FieldHistorical> fieldHistoricalsOrderByItemId) {
		int indexFieldHistorical = 0;
		long itemId = 0;
		int indexItems = 0;

		do {
			if (indexFieldHistorical < fieldHistoricalsOrderByItemId.size())
				itemId = fieldHistoricalsOrderByItemId.get(indexFieldHistorical).getItemId();
			else
				break;
			while (indexFieldHistorical < fieldHistoricalsOrderByItemId.size() && itemId == fieldHistoricalsOrderByItemId.get(indexFieldHistorical).getItemId())
				indexFieldHistorical++;

			for (int i = indexItems; i < itemsWithFieldHistorical.size(); i++) {
				if (itemsWithFieldHistorical.get(i).getId() == itemId) {
					itemsWithFieldHistorical.add(indexItems, itemsWithFieldHistorical.remove(i));
					indexItems++;
					break;
				}
			}
		}while (indexItems != itemsWithFieldHistorical.size() && itemId != 0);

	}
	
	/**
	 * Runs the listener-based load on a new thread with the configured list limit and a batch size
	 * capped by it. Every listener callback runs on that thread, so view updates must be posted
	 * back to the main thread.
	 */
	public void startLoadOfItemsForList(final ItemsLoadListener itemsLoadListener, final Section currentSection, final ItemGroup currentItemGroup, 
			final Task currentLocationTask, final TaskExecutionManager currentApplicationState) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
				int limitItems = systemParametersService.getSystemParameters().getLimitListItems();
				int itemsLoadingBatchSize = calculateBatchSizeToLoadItems(limitItems);
				ItemService.this.retrieveItemsForList(itemsLoadListener, currentSection, currentItemGroup, currentLocationTask, itemsLoadingBatchSize, limitItems, currentApplicationState, false);
			}
		}).start();
	}
	
	public boolean thereAreNotItemsOnSection(Section section) {
		return this.itemDAO.thereAreNotItemsOnSection(section);
	}
	
	/**
	 * Returns the first matching row, or null when the query fails or finds nothing.
	 */
	public Item retrieveItemByIdFromSectionFilteredByItemsTask(long itemId, Section currentSection,
			Task currentTask) {
		Item foundItem = null;
		DataResult<Item> itemsFiltereByMasterGroup = retrieveItemByIdFromSectionFilteredByItemsTask(itemId,
				currentSection, currentTask.getId(), currentTask.getLocationId());
		if (itemsFiltereByMasterGroup.isOk() && !itemsFiltereByMasterGroup.getQueryResult().isEmpty())
			foundItem = itemsFiltereByMasterGroup.getQueryResult().get(0);
		return foundItem;
	}
	
	/**
	 * Runs the listener-based load synchronously and gathers every delivered batch into one
	 * result, then sets its ok flag and message from the total.
	 */
	public DataResult<Item> retrieveItemsForList(Section section,
			ItemGroup currentItemGroup, Task currentLocationTask, int itemsLoadingBatchSize, int limitItems, TaskExecutionManager currentApplicationState, boolean ignoreCaches) {
		
		final DataResult<Item> result = new DataResult<>(true, null, null);
		
		retrieveItemsForList(new ItemsLoadListener() {
			@Override
			public void onItemsLoadFinished() {
			}
			@Override
			public void onItemsLoadBegin() {
			}
			@Override
			public void onItemsLoaded(List<Item> items) {
				result.getQueryResult().addAll(items);
			}
		}, section, currentItemGroup, currentLocationTask, itemsLoadingBatchSize, limitItems, currentApplicationState, ignoreCaches);

		configureDataResultByQueryResult(result);
		return result; 
	}
	
	/**
	 * An ok but empty query becomes a not-ok result with the no-items text and no list, so callers
	 * that check isOk also skip empty sections.
	 */
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTask(Section currentSection, Task currentTask) {
		DataResult<Item> dataResult = retrieveItemsFromSectionFilteredByItemsTask(currentSection, currentTask.getId(), currentTask.getLocationId());
		if (dataResult.isOk() && dataResult.getQueryResult().isEmpty()) {
			dataResult = new DataResult<Item>(false, LanguageService.getValue(getContext(), "message.noItems"), null);
		}
		return dataResult;
	}

	/**
	 * The SQL filter is allowed only when the feature toggle is on, the expression exists, it has
	 * no parentheses and none of its operands is a custom entity multiple-filter function; the
	 * toggle is read fresh from the service on each call.
	 */
	public boolean shouldUseValidationExpressionFilterOnSQL(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager) {
		FeatureToggleService featureToggleService = getServiceProvider().getService(FeatureToggleService.class);
		FeatureToggle featureToggle = featureToggleService.getFeatureToggle();

		return
				featureToggle.isEnableValidationExpressionOnShowItemsBySql()
						&& validationExpressionVO != null
						&& !new ExpressionTree(validationExpressionVO).hasParentheses()
						&& !hasCustomEntityMultipleFilterFunctionOperand(validationExpressionVO, taskExecutionManager);
		
	}
	/**
	 * Main load path: it announces the start, reads the section's hiding expressions and the item
	 * fields they use (passed to the DAO), picks cached ids when caching applies, loads batches,
	 * and announces the end. With ignoreCaches true the cache is neither read nor extended,
	 * because useItemIDCache stays false.
	 */
	public void retrieveItemsForList(ItemsLoadListener itemsLoadListener, Section section, ItemGroup currentItemGroup, Task currentLocationTask, 
			int itemsLoadingBatchSize, int limitItems, TaskExecutionManager currentApplicationState, boolean ignoreCaches) {
		
		itemsLoadListener.onItemsLoadBegin();
		ValidationExpressionService validationExpressionService = new ValidationExpressionService(getContext());
		List<ValidationExpressionVO> validationExpressionVOs = validationExpressionService.retrieveExpressionsThatHideItemsOfSection(section.getId()).getQueryResult();
		Set<ItemOperandFieldType> itemFieldsUsedByValidationExpressions = validationExpressionService.getItemFieldsUsedByValidationExpressions(validationExpressionVOs);
		boolean useItemIDCache = false;
		List<Long> cacheItemIds = null;
		if (!ignoreCaches) {
			useItemIDCache = mustUseItemCacheIds(section, validationExpressionVOs, currentItemGroup);
			if (useItemIDCache) {
				HashMap<Long, List<Long>> itemIdsCacheByItemGroup = currentApplicationState.getItemIdsCacheByItemGroup();
				// A group with no cached list yet gives null, so loadItemsFromDatabase reads from
				// the database and starts the cache.
				cacheItemIds =
						itemIdsCacheByItemGroup.containsKey(currentItemGroup.getId()) ?
								itemIdsCacheByItemGroup.get(currentItemGroup.getId()) :
								null;
			}
		}

		loadItemsFromDatabase(itemsLoadListener, section, currentItemGroup, currentLocationTask, itemsLoadingBatchSize, limitItems, currentApplicationState, itemFieldsUsedByValidationExpressions, useItemIDCache, cacheItemIds);
		itemsLoadListener.onItemsLoadFinished();
	}
}
