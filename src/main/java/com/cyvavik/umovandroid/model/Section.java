/*
 * Holds one section's configuration as plain fields and adds helpers that turn its int and String
 * codes into yes or no answers. Callers can then ask isTypeLinkItemsByMix or
 * isPaymentStructuralFunction instead of comparing raw numbers. Two helpers, isHidden and
 * isComplete, read none of the section's own fields. They ask shared singletons for the running
 * activity's state, so their answers change with that state and are false when it is absent. Other
 * getters return stored values unchanged, except the item exhibition type, which is converted on
 * every read.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.hidebyexpressionvalidation.EntityHideByValidationExpression;

/**
 * A section of an activity (SECTION table) and how its items are linked, grouped, searched,
 * executed and completed. The default item, the last groups selected and the two page flags
 * are kept only while the activity runs.
 */
public class Section extends BaseEntity {

	/** itemCompletionMode: complete when every item was executed. */
	private static final int ITEM_COMPLETION_MODE_ALL_ITEMS = 2;

	/** itemGrouping: items are grouped by item group only. */
	private static final int ITEM_GROUPING_BY_ONLY_SUBGROUP = 1;
	/** itemGrouping: items are grouped by master group and item group. */
	private static final int ITEM_GROUPING_BY_GROUP_AND_SUBGROUP = 2;

	/** typeLinkItems: the items linked to the section (SECTIONITEM). */
	private static final int TYPE_LINK_ITEMS_BY_ITEMS = 0;
	/** typeLinkItems: the items of the groups linked to the section (SECTIONITEMGROUP). */
	private static final int TYPE_LINK_ITEMS_BY_ITEM_GROUPS = 1;
	/** typeLinkItems: the items of the section's mix. */
	private static final int TYPE_LINK_ITEMS_BY_SECTION_MIX = 3;
	/** typeLinkItems: the items of the mix linked to the activity task and the location. */
	private static final int TYPE_LINK_ITEMS_BY_ACTIVITY_TASK_AND_LOCATION_MIX = 7;

	/** typeFilterItems: only the items linked to the task or its location. */
	private static final int TYPE_FILTER_ITEMS_BY_TASK_AND_LOCATION = 1;

	/** sectionStructuralFunctionType of the section that searches items for the others. */
	private static final String STRUCTURAL_FUNCTION_SEARCH_ITEMS = "pesquisa_itens";
	/** sectionStructuralFunctionType of the section that takes a payment. */
	private static final String STRUCTURAL_FUNCTION_PAYMENT = "pagamento";
	/** sectionStructuralFunctionType of the section that creates a task for a scheduling. */
	private static final String STRUCTURAL_FUNCTION_CREATE_TASK_FOR_SCHEDULING = "criar_tarefa_agendamento";

	private long activityId;
	private String description;
	private String alternativeId;
	private int exhibitionOrder;
	private String urlIconDownload;
	/**
	 * The default 0 means no previous section. hasPreviousSection treats only values above 0 as a
	 * link.
	 */
	private long previousSectionId;
	/**
	 * mandatory is kept as an int code, not a boolean, and is returned unchanged.
	 */
	private int mandatory;
	private boolean consultationSection;
	private boolean activityFinisher;
	/**
	 * This flag has a setter, but its reader is mustGoForwardAfterCompleted rather than a get or
	 * is accessor.
	 */
	private boolean goForwardAfterCompleted;
	/**
	 * Only the value 2 has a helper (isItemCompletionModeAllType); other values are stored and
	 * returned without checks.
	 */
	private int itemCompletionMode;
	private int groupAndSubgroupCheckCompletionMode;
	private int finalizationSectionIcon;
	private boolean acceleratedImplementationOfItems;
	/**
	 * Values 1 and 2 have helpers. The default 0, like any other value, matches neither of them.
	 */
	private int itemGrouping;
	/**
	 * The values 0 and 1 and the range 3 to 7 have helpers. A value of 2, or any value above 7,
	 * matches none of them.
	 */
	private int typeLinkItems;
	private int typeFilterItems;
	/**
	 * A mixId of 0, the default, means no mix for hasMixId. The value is not checked against
	 * typeLinkItems.
	 */
	private long mixId;
	private boolean usesDefaultItem;
	private boolean allowDuplicateItems;
	private boolean showSingleItem;
	private boolean mustGoToNextItem;
	private int modeExecuteItem;
	private int collectedItemsMode;
	/**
	 * Stored as the raw int. The setter takes an int, while getItemExhibitionType returns the
	 * converted ItemExhibitionType, so the getter and setter types differ.
	 */
	private int itemExhibitionType;
	private boolean canChangeExibitionType;
	private int itemsOrderType;
	private boolean showItemIcon;
	private int itemSearchMode;
	private int searchItemsType;
	private int additionalItemsSearch;
	private int playBeepOnItemsSearchMode;
	private boolean soundAudibleAlertItems;
	private boolean executeItemOnlyBySearch;
	private boolean executeItemByBarcodeFocus;
	private boolean executeItemBySearchOrSelectWithFocus;
	private boolean executeItemOnSearchResultWithOnlyOneElement;
	private boolean mustCleanSearchCriteriaAfterItemNotLocalized;
	private boolean enableItemIdsCacheWhenHasValidationExpressionItemsFilter;
	private boolean removeItemGroupsThroughItemValidationExpressions;
	private boolean canAlternateItemsOnFieldsScreen;
	private boolean focusOnFirstEditableField;
	private boolean quizMode;
	private int numberFieldsQuiz;
	private boolean mustExecuteAutomatically;
	/**
	 * The structural function helpers do not consult this flag. They look only at
	 * sectionStructuralFunctionType, so a matching type string gives true even when the flag is
	 * false.
	 */
	private boolean sectionStructuralFunction;
	/**
	 * The helpers compare this string exactly and case-sensitively against their constants. A null
	 * value matches none of them.
	 */
	private String sectionStructuralFunctionType;
	/**
	 * These three references start null and are stored as given, not copied. Changes made to the
	 * objects elsewhere therefore show through this section.
	 */
	private Item defaultItem;
	private MasterGroup lastMasterGroupSelected;
	private ItemGroup lastItemGroupSelected;
	/**
	 * This flag starts false and is set only through its setter; no helper here derives it from
	 * other fields.
	 */
	private boolean activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted;
	private boolean showSomeFieldsPage;

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public long getPreviousSectionId() {
		return previousSectionId;
	}

	public void setPreviousSectionId(long previousSectionId) {
		this.previousSectionId = previousSectionId;
	}

	public int getMandatory() {
		return mandatory;
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isConsultationSection() {
		return consultationSection;
	}

	public void setConsultationSection(boolean consultationSection) {
		this.consultationSection = consultationSection;
	}

	public boolean isActivityFinisher() {
		return activityFinisher;
	}

	public void setActivityFinisher(boolean activityFinisher) {
		this.activityFinisher = activityFinisher;
	}

	public void setGoForwardAfterCompleted(boolean goForwardAfterCompleted) {
		this.goForwardAfterCompleted = goForwardAfterCompleted;
	}

	public int getItemCompletionMode() {
		return itemCompletionMode;
	}

	public void setItemCompletionMode(int itemCompletionMode) {
		this.itemCompletionMode = itemCompletionMode;
	}

	public int getItemGrouping() {
		return itemGrouping;
	}

	public void setItemGrouping(int itemGrouping) {
		this.itemGrouping = itemGrouping;
	}

	public int getTypeLinkItems() {
		return typeLinkItems;
	}

	public void setTypeLinkItems(int typeLinkItems) {
		this.typeLinkItems = typeLinkItems;
	}

	public int getTypeFilterItems() {
		return typeFilterItems;
	}

	public void setTypeFilterItems(int typeFilterItems) {
		this.typeFilterItems = typeFilterItems;
	}

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public boolean isUsesDefaultItem() {
		return usesDefaultItem;
	}

	public void setUsesDefaultItem(boolean usesDefaultItem) {
		this.usesDefaultItem = usesDefaultItem;
	}

	public boolean isAllowDuplicateItems() {
		return allowDuplicateItems;
	}

	public void setAllowDuplicateItems(boolean allowDuplicateItems) {
		this.allowDuplicateItems = allowDuplicateItems;
	}

	public boolean isShowSingleItem() {
		return showSingleItem;
	}

	public void setShowSingleItem(boolean showSingleItem) {
		this.showSingleItem = showSingleItem;
	}

	public boolean isMustGoToNextItem() {
		return mustGoToNextItem;
	}

	public void setMustGoToNextItem(boolean mustGoToNextItem) {
		this.mustGoToNextItem = mustGoToNextItem;
	}

	public int getModeExecuteItem() {
		return modeExecuteItem;
	}

	public void setModeExecuteItem(int modeExecuteItem) {
		this.modeExecuteItem = modeExecuteItem;
	}

	public int getCollectedItemsMode() {
		return collectedItemsMode;
	}

	public void setCollectedItemsMode(int collectedItemsMode) {
		this.collectedItemsMode = collectedItemsMode;
	}

	public ItemExhibitionType getItemExhibitionType() {
		// parseByIdentifier runs on every call, so the returned value always follows the latest
		// int that was set.
		return ItemExhibitionType.parseByIdentifier(itemExhibitionType);
	}

	public void setItemExhibitionType(int itemExhibitionType) {
		this.itemExhibitionType = itemExhibitionType;
	}

	public boolean isShowItemIcon() {
		return showItemIcon;
	}

	public void setShowItemIcon(boolean showItemIcon) {
		this.showItemIcon = showItemIcon;
	}

	public int getItemSearchMode() {
		return itemSearchMode;
	}

	public void setItemSearchMode(int itemSearchMode) {
		this.itemSearchMode = itemSearchMode;
	}

	public int getAdditionalItemsSearch() {
		return additionalItemsSearch;
	}

	public void setAdditionalItemsSearch(int additionalItemsSearch) {
		this.additionalItemsSearch = additionalItemsSearch;
	}

	public int getPlayBeepOnItemsSearchMode() {
		return playBeepOnItemsSearchMode;
	}

	public void setPlayBeepOnItemsSearchMode(int playBeepOnItemsSearchMode) {
		this.playBeepOnItemsSearchMode = playBeepOnItemsSearchMode;
	}

	public boolean isExecuteItemOnlyBySearch() {
		return executeItemOnlyBySearch;
	}

	public void setExecuteItemOnlyBySearch(boolean executeItemOnlyBySearch) {
		this.executeItemOnlyBySearch = executeItemOnlyBySearch;
	}

	public boolean isExecuteItemByBarcodeFocus() {
		return executeItemByBarcodeFocus;
	}

	public void setExecuteItemByBarcodeFocus(boolean executeItemByBarcodeFocus) {
		this.executeItemByBarcodeFocus = executeItemByBarcodeFocus;
	}

	public boolean isExecuteItemBySearchOrSelectWithFocus() {
		return executeItemBySearchOrSelectWithFocus;
	}

	public void setExecuteItemBySearchOrSelectWithFocus(boolean executeItemBySearchOrSelectWithFocus) {
		this.executeItemBySearchOrSelectWithFocus = executeItemBySearchOrSelectWithFocus;
	}

	public boolean isExecuteItemOnSearchResultWithOnlyOneElement() {
		return executeItemOnSearchResultWithOnlyOneElement;
	}

	public void setExecuteItemOnSearchResultWithOnlyOneElement(boolean executeItemOnSearchResultWithOnlyOneElement) {
		this.executeItemOnSearchResultWithOnlyOneElement = executeItemOnSearchResultWithOnlyOneElement;
	}

	public boolean isMustCleanSearchCriteriaAfterItemNotLocalized() {
		return mustCleanSearchCriteriaAfterItemNotLocalized;
	}

	public void setMustCleanSearchCriteriaAfterItemNotLocalized(boolean mustCleanSearchCriteriaAfterItemNotLocalized) {
		this.mustCleanSearchCriteriaAfterItemNotLocalized = mustCleanSearchCriteriaAfterItemNotLocalized;
	}

	public boolean isEnableItemIdsCacheWhenHasValidationExpressionItemsFilter() {
		return enableItemIdsCacheWhenHasValidationExpressionItemsFilter;
	}

	public void setEnableItemIdsCacheWhenHasValidationExpressionItemsFilter(boolean enableItemIdsCacheWhenHasValidationExpressionItemsFilter) {
		this.enableItemIdsCacheWhenHasValidationExpressionItemsFilter = enableItemIdsCacheWhenHasValidationExpressionItemsFilter;
	}

	public boolean isRemoveItemGroupsThroughItemValidationExpressions() {
		return removeItemGroupsThroughItemValidationExpressions;
	}

	public void setRemoveItemGroupsThroughItemValidationExpressions(boolean removeItemGroupsThroughItemValidationExpressions) {
		this.removeItemGroupsThroughItemValidationExpressions = removeItemGroupsThroughItemValidationExpressions;
	}

	public boolean isCanAlternateItemsOnFieldsScreen() {
		return canAlternateItemsOnFieldsScreen;
	}

	public void setCanAlternateItemsOnFieldsScreen(boolean canAlternateItemsOnFieldsScreen) {
		this.canAlternateItemsOnFieldsScreen = canAlternateItemsOnFieldsScreen;
	}

	public boolean isFocusOnFirstEditableField() {
		return focusOnFirstEditableField;
	}

	public void setFocusOnFirstEditableField(boolean focusOnFirstEditableField) {
		this.focusOnFirstEditableField = focusOnFirstEditableField;
	}

	public boolean isQuizMode() {
		return quizMode;
	}

	public void setQuizMode(boolean quizMode) {
		this.quizMode = quizMode;
	}

	public int getNumberFieldsQuiz() {
		return numberFieldsQuiz;
	}

	public void setNumberFieldsQuiz(int numberFieldsQuiz) {
		this.numberFieldsQuiz = numberFieldsQuiz;
	}

	public boolean isMustExecuteAutomatically() {
		return mustExecuteAutomatically;
	}

	public void setMustExecuteAutomatically(boolean mustExecuteAutomatically) {
		this.mustExecuteAutomatically = mustExecuteAutomatically;
	}

	public boolean isSectionStructuralFunction() {
		return sectionStructuralFunction;
	}

	public void setSectionStructuralFunction(boolean sectionStructuralFunction) {
		this.sectionStructuralFunction = sectionStructuralFunction;
	}

	public String getSectionStructuralFunctionType() {
		return sectionStructuralFunctionType;
	}

	public void setSectionStructuralFunctionType(String sectionStructuralFunctionType) {
		this.sectionStructuralFunctionType = sectionStructuralFunctionType;
	}

	public Item getDefaultItem() {
		return defaultItem;
	}

	public void setDefaultItem(Item defaultItem) {
		this.defaultItem = defaultItem;
	}

	public MasterGroup getLastMasterGroupSelected() {
		return lastMasterGroupSelected;
	}

	public void setLastMasterGroupSelected(MasterGroup lastMasterGroupSelected) {
		this.lastMasterGroupSelected = lastMasterGroupSelected;
	}

	public ItemGroup getLastItemGroupSelected() {
		return lastItemGroupSelected;
	}

	public void setLastItemGroupSelected(ItemGroup lastItemGroupSelected) {
		this.lastItemGroupSelected = lastItemGroupSelected;
	}

	public boolean isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted() {
		return activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted;
	}

	public void setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(boolean activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted) {
		this.activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted = activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted;
	}

	public boolean isShowSomeFieldsPage() {
		return showSomeFieldsPage;
	}

	public void setShowSomeFieldsPage(boolean showSomeFieldsPage) {
		this.showSomeFieldsPage = showSomeFieldsPage;
	}

	public int getSearchItemsType() {
		return searchItemsType;
	}

	public void setSearchItemsType(int searchItemsType) {
		this.searchItemsType = searchItemsType;
	}

	public boolean isSoundAudibleAlertItems() {
		return soundAudibleAlertItems;
	}

	public void setSoundAudibleAlertItems(boolean soundAudibleAlertItems) {
		this.soundAudibleAlertItems = soundAudibleAlertItems;
	}

	public boolean isCanChangeExibitionType() {
		return canChangeExibitionType;
	}

	public void setCanChangeExibitionType(boolean canChangeExibitionType) {
		this.canChangeExibitionType = canChangeExibitionType;
	}

	public int getItemsOrderType() {
		return itemsOrderType;
	}

	public void setItemsOrderType(int itemsOrderType) {
		this.itemsOrderType = itemsOrderType;
	}

	public int getGroupAndSubgroupCheckCompletionMode() {
		return groupAndSubgroupCheckCompletionMode;
	}

	public void setGroupAndSubgroupCheckCompletionMode(int groupAndSubgroupCheckCompletionMode) {
		this.groupAndSubgroupCheckCompletionMode = groupAndSubgroupCheckCompletionMode;
	}

	public int getFinalizationSectionIcon() {
		return finalizationSectionIcon;
	}

	public void setFinalizationSectionIcon(int finalizationSectionIcon) {
		this.finalizationSectionIcon = finalizationSectionIcon;
	}

	public boolean isAcceleratedImplementationOfItems() {
		return acceleratedImplementationOfItems;
	}

	public void setAcceleratedImplementationOfItems(boolean acceleratedImplementationOfItems) {
		this.acceleratedImplementationOfItems = acceleratedImplementationOfItems;
	}

	/**
	 * Whether a validation expression hid the section from the sections of the running activity.
	 */
	public boolean isHidden() {
		// Reads the single section that the shared singleton reports as hidden. Because only one
		// BaseEntity comes back, at most one section id can answer true at any moment.
		BaseEntity hiddenSection = EntityHideByValidationExpression.getInstance().getSectionHiddenByValidationExpression();
		// Compares ids, not instances, so any Section object with the same id counts as hidden. A
		// null result means nothing is hidden and gives false.
		return hiddenSection != null && hiddenSection.getId() == getId();
	}

	public boolean hasPreviousSection() {
		// Example: previousSectionId 0 gives false and 15 gives true; negative values also give
		// false.
		return previousSectionId > 0;
	}

	public boolean hasMixId() {
		// Same rule as for the previous section: a mixId of 0 or below gives false.
		return mixId > 0;
	}

	/**
	 * Whether the section is complete in the activity being executed, as its historical records.
	 */
	public boolean isComplete() {
		// Depends on global execution state. Outside a running activity this is null, and the
		// section reads as not complete whatever its fields say.
		ActivityHistorical currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		// The check is by section id against the completed ids of the current historical. The same
		// section can therefore read complete in one activity historical and not in another.
		return currentActivityHistorical != null && currentActivityHistorical.containsCompletedSectionId(getId());
	}

	/**
	 * Whether, once complete, the execution goes on to the next section by itself.
	 */
	public boolean mustGoForwardAfterCompleted() {
		// Returns the stored flag unchanged; no completion check happens here.
		return goForwardAfterCompleted;
	}

	/**
	 * Completion mode 2: the section is complete only when every item was executed.
	 */
	public boolean isItemCompletionModeAllType() {
		// Example: itemCompletionMode 2 gives true, while 0, 1 or 3 give false.
		return itemCompletionMode == ITEM_COMPLETION_MODE_ALL_ITEMS;
	}

	public boolean isItemGroupingByOnlySubgroup() {
		// Exact match on 1 only. A value of 2 answers through the next helper, and any other value
		// through neither.
		return itemGrouping == ITEM_GROUPING_BY_ONLY_SUBGROUP;
	}

	public boolean isItemGroupingByGroupAndSubgroup() {
		return itemGrouping == ITEM_GROUPING_BY_GROUP_AND_SUBGROUP;
	}

	public boolean isTypeLinkItemsByItems() {
		// Because typeLinkItems defaults to 0, a new Section answers true here until the field is
		// set.
		return typeLinkItems == TYPE_LINK_ITEMS_BY_ITEMS;
	}

	public boolean isTypeLinkItemsByItemGroups() {
		return typeLinkItems == TYPE_LINK_ITEMS_BY_ITEM_GROUPS;
	}

	/**
	 * Link types 3 to 7 take the items of a mix: the section's own (3), one read from a custom
	 * field of the location (4), the location type (5) or the person (6), or the one linked to
	 * the activity task and location (7).
	 */
	public boolean isTypeLinkItemsByMix() {
		// The range is inclusive: 3, 5 and 7 give true, while 2 and 8 give false.
		return typeLinkItems >= TYPE_LINK_ITEMS_BY_SECTION_MIX && typeLinkItems <= TYPE_LINK_ITEMS_BY_ACTIVITY_TASK_AND_LOCATION_MIX;
	}

	/**
	 * Whether only the items linked to the task or to its location are offered.
	 */
	public boolean isTypeFilterItemsByTaskAndLocation() {
		// Only 1 counts, so the default 0 gives false.
		return typeFilterItems == TYPE_FILTER_ITEMS_BY_TASK_AND_LOCATION;
	}

	public boolean isSearchItemsStructuralFunction() {
		// Calling equals on the constant keeps a null type from throwing and simply gives false.
		return STRUCTURAL_FUNCTION_SEARCH_ITEMS.equals(sectionStructuralFunctionType);
	}

	public boolean isPaymentStructuralFunction() {
		// Same exact, null-tolerant comparison as the search helper, against the payment constant.
		return STRUCTURAL_FUNCTION_PAYMENT.equals(sectionStructuralFunctionType);
	}

	public boolean isCreateTaskForSchedulingStructuralFunction() {
		// Same comparison again, against the scheduling constant; a type string holding extra
		// spaces or different case gives false.
		return STRUCTURAL_FUNCTION_CREATE_TASK_FOR_SCHEDULING.equals(sectionStructuralFunctionType);
	}
}
