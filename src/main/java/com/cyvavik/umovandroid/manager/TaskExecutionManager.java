/*
 * Holds the state of one task execution as a process-wide singleton that screens read and write
 * through getters and setters. Nine values (task, task type, activity type, activity task,
 * activity historical, section, master group, item group and item) are written through to
 * TaskExecutionManagerStorableService by their setters whenever persistenceEnabled is true, and
 * their getters replace the in-memory value with what that service returns. All other fields, such
 * as lists, indexes, search text, flags and push messages, live only in memory. The clear methods
 * are nested: clearActivityTaskExecution resets the section state first, and clearExecution resets
 * the stored record and drops the singleton itself. The static search and display fields belong to
 * the class rather than the instance, so they outlive clearExecution.
 */
package com.cyvavik.umovandroid.manager;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SectionFieldAnswersOnListItems;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.TaskExecutionManagerStorableService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsável por armazenar informações de controle da execução da tarefa.
 */
public class TaskExecutionManager
{
	/**
	 * Created lazily by getInstance and set back to null by clearExecution, so the next
	 * getInstance call after a clear builds a fresh manager with empty state.
	 */
	private static TaskExecutionManager instance;
	/**
	 * Static, like modeShowTasks and valueToFindOnTasksSearch, so clearExecution does not reset
	 * it; only its own setter changes it.
	 */
	private static boolean checkGPSOnMenuAlreadyDone = false;
	private static int modeShowTasks = 0;
	private static String valueToFindOnTasksSearch = "";
	private boolean executionFromSideMenuActivityTask;


	/**
	 * Set and read only through its accessors here; no code in this class gives meaning to its int
	 * values.
	 */
	private int whereTheSearchComes;
	private String valueToFindOnItemsSearch = "";

	private Section currentSection;

	private MobileParameters mobileParameters;

	private Set<String> selectedItemsTags;

	private int modeShowItems;

	private List<ItemTag> itemsTags;

	public List<Item> items;

	private List<SuspendedActivityAndTask> suspendedActivityAndTasks;

	private List<MasterGroup> allGroups;

	/**
	 * Replaced wholesale by its setter and returned as the live map, so callers that change the
	 * returned map change this state directly.
	 */
	private HashMap<String, HashMap<Long, Long>> completedItemsBySectionAndItemGroup;

	private Agent currentAgent;

	/**
	 * Only getInstance sets this to true, and no setter exists, so every instance obtained through
	 * getInstance persists its nine stored values.
	 */
	private boolean persistenceEnabled;

	private ActivityType currentActivityType;

	private Task currentTask;

	private List<Task> tasksWhenHasNoTabs;

	private ActivityHistorical currentActivityHistorical;
	private ActivityTask currentActivityTask;

	private ItemGroup currentItemGroup;

	private Item currentItem;

	private ActivityTask currentActivityTaskForExpression;

	private Section currentSectionForExpression;

	private Item currentItemForExpression;

	private MasterGroup currentMasterGroup;

	private List<Section> currentSections;

	/**
	 * Starts at -1 and is changed only by setCurrentItemIndex; clearSectionExecution resets
	 * indexOfLastSelectedItem, not this index.
	 */
	private int currentItemIndex = -1;

	private List<Field> currentActivityFields;

	private List<ItemGroup> currentItemGroups;

	private List<ItemGroup> currentItemGroupsFromCurrentMasterGroup;

	private List<Item> currentItemsSearchResult;

	private TaskType currentTaskType;

	/**
	 * Nested map of field historicals; hasCollectedData treats it as collected data only when it
	 * is non-null and holds at least one outer key.
	 */
	private HashMap<Long, Map<String, Map<Long, FieldHistorical>>> currentFieldHistoricals;

	private List<TTComponent> currentComponents;

	/**
	 * Final and created once, so it is emptied with clear() in clearSectionExecution instead of
	 * being replaced, and the getter hands out this same live map.
	 */
	private final Map<Long, SectionFieldAnswersOnListItems> editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId = new HashMap<Long, SectionFieldAnswersOnListItems>();

	private final List<String> pushMessages = new ArrayList<String>();

	private boolean appRestored;

	private String pushNotificationMessage;

	private int currentPage;

	private int itemExecutionMode;

	private int indexOfLastSelectedMasterGroup;

	private String currentPhotoTip;

	/**
	 * Built when the singleton is first constructed, using the application instance, and shared by
	 * every persisted getter and setter plus clearExecution.
	 */
	private final TaskExecutionManagerStorableService storableService = new TaskExecutionManagerStorableService(UMovApplication.getInstance());

	private Section sectionBeforeSelectItemOfAnotherSectionBySectionFieldType;

	private int indexOfLastSelectedItem;

	private int indexOfLastSelectedItemGroup;

	/**
	 * Emptied together with the pending list answers in clearSectionExecution, so cached item ids
	 * never carry over from one section to the next.
	 */
	private HashMap<Long, List<Long>> itemIdsCacheByItemGroup = new HashMap<Long, List<Long>>();

	private boolean usingSectionList = false;

	private boolean usingGroupList = false;

	private boolean usingItemList = false;

	private boolean usingMasterGroupList = false;

	private String webRouterData;

	private ExpressionsFlow expressionsFlowForExecutionTypeByExpression;

	private ExpressionsController expressionsController;

	/**
	 * Synchronized so that concurrent first calls cannot create two managers; the new instance
	 * gets persistenceEnabled set before it is returned.
	 */
	public synchronized static TaskExecutionManager getInstance()
	{
		if (instance == null)
		{
			instance = new TaskExecutionManager();
			instance.persistenceEnabled = true;
		}
		return instance;
	}

	/**
	 * Messages are appended in arrival order; getAllDidNotReadPushMessages reads them back newest
	 * first.
	 */
	public void addPushMessages(String message)
	{
		pushMessages.add(message);
	}

	/**
	 * Resets section-level state first, then field historicals, the activity historical and the
	 * activity task; with persistence on, the last two setters also push null to the storable
	 * service.
	 */
	public void clearActivityTaskExecution()
	{
		clearSectionExecution();
		setCurrentFieldHistoricals(null);
		setCurrentActivityHistorical(null);
		setCurrentActivityTask(null);
	}

	public void clearCurrentItemForExpression()
	{
		this.setCurrentItemForExpression(null);
	}

	/**
	 * Resets the last selected item index to 0, empties the item search text and drops the cached
	 * search result list.
	 */
	public void clearLastItemIndexAndSearch()
	{
		setIndexOfLastSelectedItem(0);
		setValueToFindOnItemsSearch("");
		setCurrentItemsSearchResult(null);
	}

	public void clearPushMessages()
	{
		pushMessages.clear();
	}

	public void clearSectionBeforeSelectItemOfAnotherSectionBySectionFieldType()
	{
		this.sectionBeforeSelectItemOfAnotherSectionBySectionFieldType = null;
	}

	/**
	 * Clears the section, master group and item group through their setters, which also persist
	 * the nulls, then resets item search, tag filter, item display mode and both per-section maps.
	 * The current item is not cleared here.
	 */
	public void clearSectionExecution()
	{
		setCurrentSection(null);
		setCurrentMasterGroup(null);
		setCurrentItemGroup(null);
		clearLastItemIndexAndSearch();
		clearValueToFindOnItemsSearch();
		setSelectedItemsTags(null);
		setModeShowItems(0);
		editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId.clear();
		itemIdsCacheByItemGroup.clear();
	}

	public void clearValueToFindOnItemsSearch()
	{
		setValueToFindOnItemsSearch("");
	}

	/**
	 * True only while setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType has stored a
	 * section that has not yet been cleared.
	 */
	public boolean currentSectionOpennedBySectionFieldType()
	{
		return (this.sectionBeforeSelectItemOfAnotherSectionBySectionFieldType != null);
	}

	/**
	 * Joins the stored push messages from newest to oldest, with a blank line between each pair
	 * and nothing after the last. For example, messages added as "a", "b", "c" give "c\n\nb\n\na".
	 * An empty list gives "". The stored messages are left in place.
	 */
	public String getAllDidNotReadPushMessages()
	{
		StringBuffer did = new StringBuffer("");

		// Iterating backwards is what puts the most recent message first; the i > 0 check keeps
		// the separator off the end of the string.
		for (int i = pushMessages.size() - 1; i >= 0; i--)
		{
			did.append(pushMessages.get(i));

			if (i > 0)
			{
				did.append('\n');
				did.append('\n');
			}
		}

		return did.toString();
	}

	public List<MasterGroup> getAllGroups()
	{
		return allGroups;
	}

	public HashMap<String, HashMap<Long, Long>> getCompletedItemsBySectionAndItemGroup()
	{
		return completedItemsBySectionAndItemGroup;
	}

	public List<Field> getCurrentActivityFields()
	{
		return currentActivityFields;
	}

	/**
	 * With persistence on, the current in-memory value is handed to the storable service and
	 * whatever it returns becomes the new field value. The other persisted getters follow the same
	 * pattern.
	 */
	public ActivityHistorical getCurrentActivityHistorical()
	{
		if (persistenceEnabled)
		{
			currentActivityHistorical = storableService.getCurrentActivityHistorical(currentActivityHistorical);
		}
		return currentActivityHistorical;
	}

	public ActivityTask getCurrentActivityTask()
	{
		if (persistenceEnabled)
		{
			currentActivityTask = storableService.getCurrentActivityTask(currentActivityTask);
		}
		return currentActivityTask;
	}

	/**
	 * Returns the expression override if one is set, otherwise the raw currentActivityTask field,
	 * which is read directly without refreshing it from the storable service.
	 */
	public ActivityTask getCurrentActivityTaskForExpression()
	{
		return (currentActivityTaskForExpression == null) ? currentActivityTask : currentActivityTaskForExpression;
	}

	public ActivityType getCurrentActivityType()
	{
		if (persistenceEnabled)
		{
			currentActivityType = storableService.getCurrentActivityType(currentActivityType);
		}
		return currentActivityType;
	}

	public Agent getCurrentAgent()
	{
		return currentAgent;
	}

	public List<TTComponent> getCurrentComponents()
	{
		return currentComponents;
	}

	public HashMap<Long, Map<String, Map<Long, FieldHistorical>>> getCurrentFieldHistoricals()
	{
		return currentFieldHistoricals;
	}

	/**
	 * Passes getCurrentSection() to the storable service, so reading the item also refreshes the
	 * current section from storage.
	 */
	public Item getCurrentItem()
	{
		if (persistenceEnabled)
		{
			currentItem = storableService.getCurrentItem(currentItem, getCurrentSection());
		}
		return currentItem;
	}

	/**
	 * Falls back to the in-memory currentItem field, not to getCurrentItem(), so no storage lookup
	 * happens on this path.
	 */
	public Item getCurrentItemForExpression()
	{
		return (currentItemForExpression == null) ? currentItem : currentItemForExpression;
	}

	public ItemGroup getCurrentItemGroup()
	{
		if (persistenceEnabled)
		{
			currentItemGroup = storableService.getCurrentItemGroup(currentItemGroup);
		}
		return currentItemGroup;
	}

	public List<ItemGroup> getCurrentItemGroups()
	{
		return currentItemGroups;
	}

	public List<ItemGroup> getCurrentItemGroupsFromCurrentMasterGroup()
	{
		return currentItemGroupsFromCurrentMasterGroup;
	}

	public int getCurrentItemIndex()
	{
		return currentItemIndex;
	}

	public List<Item> getCurrentItemsSearchResult()
	{
		return currentItemsSearchResult;
	}

	public MasterGroup getCurrentMasterGroup()
	{
		if (persistenceEnabled)
		{
			currentMasterGroup = storableService.getCurrentMasterGroup(currentMasterGroup);
		}
		return currentMasterGroup;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public String getCurrentPhotoTip()
	{
		return currentPhotoTip;
	}

	public Section getCurrentSection()
	{
		if (persistenceEnabled)
		{
			currentSection = storableService.getCurrentSection(currentSection);
		}
		return currentSection;
	}

	/**
	 * Same fallback rule as the other expression getters: the override wins when it is non-null,
	 * otherwise the raw section field is returned.
	 */
	public Section getCurrentSectionForExpression()
	{
		return (currentSectionForExpression == null) ? currentSection : currentSectionForExpression;
	}

	public List<Section> getCurrentSections()
	{
		return currentSections;
	}

	public Task getCurrentTask()
	{
		if (persistenceEnabled)
		{
			currentTask = storableService.getCurrentTask(currentTask);
		}
		return currentTask;
	}

	public TaskType getCurrentTaskType()
	{
		if (persistenceEnabled)
		{
			currentTaskType = storableService.getCurrentTaskType(currentTaskType);
		}
		return currentTaskType;
	}

	public Map<Long, SectionFieldAnswersOnListItems> getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId()
	{
		return editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId;
	}

	/**
	 * When no controller has been injected through setExpressionsController, delegates to the
	 * application-wide ExpressionsController instance on each call without storing it.
	 */
	public ExpressionsController getExpressionsController()
	{
		return (expressionsController == null) ? ExpressionsController.getInstance(UMovApplication.getInstance()) : expressionsController;
	}

	public ExpressionsFlow getExpressionsFlowForExecutionTypeByExpression()
	{
		return expressionsFlowForExecutionTypeByExpression;
	}

	public int getIndexOfLastSelectedItem()
	{
		return indexOfLastSelectedItem;
	}

	public int getIndexOfLastSelectedItemGroup()
	{
		return indexOfLastSelectedItemGroup;
	}

	public int getIndexOfLastSelectedMasterGroup()
	{
		return indexOfLastSelectedMasterGroup;
	}

	public int getItemExecutionMode()
	{
		return itemExecutionMode;
	}

	/**
	 * Returns the live cache map as a raw HashMap, so callers must cast its keys and values
	 * themselves.
	 */
	public HashMap getItemIdsCacheByItemGroup()
	{
		return itemIdsCacheByItemGroup;
	}

	public List<Item> getItems()
	{
		return items;
	}

	/**
	 * When no tags are set, returns a new empty list on each call; that list is not stored, so
	 * adding to it does not change this manager.
	 */
	public List<ItemTag> getItemsTags()
	{
		return (itemsTags == null) ? new ArrayList<ItemTag>() : itemsTags;
	}

	public MobileParameters getMobileParameters()
	{
		return mobileParameters;
	}

	public int getModeShowItems()
	{
		return modeShowItems;
	}

	public static int getModeShowTasks()
	{
		return modeShowTasks;
	}

	public List<String> getPushMessages()
	{
		return pushMessages;
	}

	public Section getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType()
	{
		return sectionBeforeSelectItemOfAnotherSectionBySectionFieldType;
	}

	/**
	 * A null tag set yields a fresh empty HashSet that is not stored, so filtering code can
	 * iterate it without a null check.
	 */
	public Set<String> getSelectedItemsTags()
	{
		return (selectedItemsTags == null) ? new HashSet<String>() : selectedItemsTags;
	}

	public List<SuspendedActivityAndTask> getSuspendedActivityAndTasks()
	{
		return suspendedActivityAndTasks;
	}

	public List<Task> getTasksWhenHasNoTabs()
	{
		return tasksWhenHasNoTabs;
	}

	public static String getValueToFindOnTasksSearch()
	{
		return valueToFindOnTasksSearch;
	}

	public String getValueToFindOnItemsSearch()
	{
		return valueToFindOnItemsSearch;
	}

	public String getWebRouterData()
	{
		return webRouterData;
	}

	public int getWhereTheSearchComes()
	{
		return whereTheSearchComes;
	}

	/**
	 * Reads through getCurrentFieldHistoricals, so a null map and an empty map both count as no
	 * collected data.
	 */
	public boolean hasCollectedData()
	{
		HashMap<Long, Map<String, Map<Long, FieldHistorical>>> fieldHistoricalsFromTaskExecutionManager = getCurrentFieldHistoricals();
		return fieldHistoricalsFromTaskExecutionManager != null && !fieldHistoricalsFromTaskExecutionManager.isEmpty();
	}

	public boolean isAppRestored()
	{
		return appRestored;
	}

	public static boolean isCheckGPSOnMenuAlreadyDone()
	{
		return checkGPSOnMenuAlreadyDone;
	}

	public boolean isExecutionFromSideMenuActivityTask()
	{
		return executionFromSideMenuActivityTask;
	}

	/**
	 * True only when an expression flow is set and its flow code equals 9; isShouldFinalizeTask
	 * checks the same way for code 8.
	 */
	public boolean isShouldFinalizeActivityTask()
	{
		return (getExpressionsFlowForExecutionTypeByExpression() != null && getExpressionsFlowForExecutionTypeByExpression().getFlow() == 9);
	}

	public boolean isShouldFinalizeTask()
	{
		return (getExpressionsFlowForExecutionTypeByExpression() != null && getExpressionsFlowForExecutionTypeByExpression().getFlow() == 8);
	}

	public boolean isUsingGroupList()
	{
		return usingGroupList;
	}

	public boolean isUsingItemList()
	{
		return usingItemList;
	}

	public boolean isUsingMasterGroupList()
	{
		return usingMasterGroupList;
	}

	public boolean isUsingSectionList()
	{
		return usingSectionList;
	}

	/**
	 * The long id is boxed to a Long key; removing an id that has no pending answers leaves the
	 * map unchanged.
	 */
	public void removeSectionFieldValuesNotAppliedYetOnItemsList(long itemId)
	{
		editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId.remove(itemId);
	}

	public void setAllGroups(List<MasterGroup> allGroups)
	{
		this.allGroups = allGroups;
	}

	public void setAppRestored(boolean appRestored)
	{
		this.appRestored = appRestored;
	}

	public static void setCheckGPSOnMenuAlreadyDone(boolean checkGPSOnMenuAlreadyDone)
	{
		TaskExecutionManager.checkGPSOnMenuAlreadyDone = checkGPSOnMenuAlreadyDone;
	}

	public void setCompletedItemsBySectionAndItemGroup(HashMap<String, HashMap<Long, Long>> completedItemsBySectionAndItemGroup)
	{
		this.completedItemsBySectionAndItemGroup = completedItemsBySectionAndItemGroup;
	}

	public void setCurrentActivityFields(List<Field> currentActivityFields)
	{
		this.currentActivityFields = currentActivityFields;
	}

	/**
	 * Assigns the field first and then, with persistence on, writes the same value through the
	 * storable service. A null argument is passed through as well, which is how the clear methods
	 * reset stored state.
	 */
	public void setCurrentActivityHistorical(ActivityHistorical currentActivityHistorical)
	{
		this.currentActivityHistorical = currentActivityHistorical;
		if (persistenceEnabled)
		{
			storableService.updateCurrentActivityHistorical(currentActivityHistorical);
		}
	}

	public void setCurrentActivityTask(ActivityTask currentActivityTask)
	{
		this.currentActivityTask = currentActivityTask;
		if (persistenceEnabled)
		{
			storableService.updateCurrentActivityTask(currentActivityTask);
		}
	}

	public void setCurrentActivityTaskForExpression(ActivityTask currentActivityTaskForExpression)
	{
		this.currentActivityTaskForExpression = currentActivityTaskForExpression;
	}

	public void setCurrentActivityType(ActivityType currentActivityType)
	{
		this.currentActivityType = currentActivityType;
		if (persistenceEnabled)
		{
			storableService.updateCurrentActivityType(currentActivityType);
		}
	}

	public void setCurrentAgent(Agent currentAgent)
	{
		this.currentAgent = currentAgent;
	}

	public void setCurrentComponents(List<TTComponent> currentComponents)
	{
		this.currentComponents = currentComponents;
	}

	public void setCurrentFieldHistoricals(HashMap<Long, Map<String, Map<Long, FieldHistorical>>> currentFieldHistoricals)
	{
		this.currentFieldHistoricals = currentFieldHistoricals;
	}

	/**
	 * Writes through to storage like the other persisted setters; getCurrentItem later reloads
	 * this value together with the current section.
	 */
	public void setCurrentItem(Item currentItem)
	{
		this.currentItem = currentItem;
		if (persistenceEnabled)
		{
			storableService.updateCurrentItem(currentItem);
		}
	}

	public void setCurrentItemForExpression(Item currentItemForExpression)
	{
		this.currentItemForExpression = currentItemForExpression;
	}

	public void setCurrentItemGroup(ItemGroup currentItemGroup)
	{
		this.currentItemGroup = currentItemGroup;
		if (persistenceEnabled)
		{
			storableService.updateCurrentItemGroup(currentItemGroup);
		}
	}

	public void setCurrentItemGroups(List<ItemGroup> currentItemGroups)
	{
		this.currentItemGroups = currentItemGroups;
	}

	/**
	 * Named differently from its field, but it stores into
	 * currentItemGroupsFromCurrentMasterGroup, which getCurrentItemGroupsFromCurrentMasterGroup
	 * reads back.
	 */
	public void setCurrentItemGroupsByCurrentMasterGroup(List<ItemGroup> currentItemGroups)
	{
		this.currentItemGroupsFromCurrentMasterGroup = currentItemGroups;
	}

	public void setCurrentItemIndex(int currentItemIndex)
	{
		this.currentItemIndex = currentItemIndex;
	}

	public void setCurrentItemsSearchResult(List<Item> currentItemsSearchResult)
	{
		this.currentItemsSearchResult = currentItemsSearchResult;
	}

	public void setCurrentMasterGroup(MasterGroup currentMasterGroup)
	{
		this.currentMasterGroup = currentMasterGroup;
		if (persistenceEnabled)
		{
			storableService.updateCurrentMasterGroup(currentMasterGroup);
		}
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	public void setCurrentPhotoTip(String currentPhotoTip)
	{
		this.currentPhotoTip = currentPhotoTip;
	}

	public void setCurrentSection(Section currentSection)
	{
		this.currentSection = currentSection;
		if (persistenceEnabled)
		{
			storableService.updateCurrentSection(currentSection);
		}
	}

	public void setCurrentSectionForExpression(Section currentSectionForExpression)
	{
		this.currentSectionForExpression = currentSectionForExpression;
	}

	public void setCurrentSections(List<Section> currentSections)
	{
		this.currentSections = currentSections;
	}

	public void setCurrentTask(Task currentTask)
	{
		this.currentTask = currentTask;
		if (persistenceEnabled)
		{
			storableService.updateCurrentTask(currentTask);
		}
	}

	public void setCurrentTaskType(TaskType currentTaskType)
	{
		this.currentTaskType = currentTaskType;
		if (persistenceEnabled)
		{
			storableService.updateCurrentTaskType(currentTaskType);
		}
	}

	public void setExecutionFromSideMenuActivityTask(boolean executionFromSideMenuActivityTask)
	{
		this.executionFromSideMenuActivityTask = executionFromSideMenuActivityTask;
	}

	public void setExpressionsController(ExpressionsController controller)
	{
		this.expressionsController = controller;
	}

	public void setExpressionsFlowForExecutionTypeByExpression(ExpressionsFlow expressionsFlowForExecutionTypeByExpression)
	{
		this.expressionsFlowForExecutionTypeByExpression = expressionsFlowForExecutionTypeByExpression;
	}

	public void setIndexOfLastSelectedItem(int indexOfLastSelectedItem)
	{
		this.indexOfLastSelectedItem = indexOfLastSelectedItem;
	}

	public void setIndexOfLastSelectedItemGroup(int indexOfLastSelectedItemGroup)
	{
		this.indexOfLastSelectedItemGroup = indexOfLastSelectedItemGroup;
	}

	public void setIndexOfLastSelectedMasterGroup(int indexOfLastSelectedMasterGroup)
	{
		this.indexOfLastSelectedMasterGroup = indexOfLastSelectedMasterGroup;
	}

	public void setItemExecutionMode(int itemExecutionMode)
	{
		this.itemExecutionMode = itemExecutionMode;
	}

	public void setItems(List<Item> items)
	{
		this.items = items;
	}

	public void setItemsTags(List<ItemTag> itemsTags)
	{
		this.itemsTags = itemsTags;
	}

	public void setMobileParameters(MobileParameters mobileParameters)
	{
		this.mobileParameters = mobileParameters;
	}

	public void setModeShowItems(int modeShowItems)
	{
		this.modeShowItems = modeShowItems;
	}

	public static void setModeShowTasks(int modeShowTasks)
	{
		TaskExecutionManager.modeShowTasks = modeShowTasks;
	}

	public void setPushNotificationMessage(String pushNotificationMessage)
	{
		this.pushNotificationMessage = pushNotificationMessage;
	}

	public void setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(Section sectionBeforeSelectItemOfAnotherSectionBySectionFieldType)
	{
		this.sectionBeforeSelectItemOfAnotherSectionBySectionFieldType = sectionBeforeSelectItemOfAnotherSectionBySectionFieldType;
	}

	public void setSelectedItemsTags(Set<String> selectedItemsTags)
	{
		this.selectedItemsTags = selectedItemsTags;
	}

	public void setSuspendedActivityAndTasks(List<SuspendedActivityAndTask> suspendedActivityAndTasks)
	{
		this.suspendedActivityAndTasks = suspendedActivityAndTasks;
	}

	public void setTasksWhenHasNoTabs(List<Task> tasksWhenHasNoTabs)
	{
		this.tasksWhenHasNoTabs = tasksWhenHasNoTabs;
	}

	public void setUsingGroupList(boolean usingGroupList)
	{
		this.usingGroupList = usingGroupList;
	}

	public void setUsingItemList(boolean usingItemList)
	{
		this.usingItemList = usingItemList;
	}

	public void setUsingMasterGroupList(boolean usingMasterGroupList)
	{
		this.usingMasterGroupList = usingMasterGroupList;
	}

	public void setUsingSectionList(boolean usingSectionList)
	{
		this.usingSectionList = usingSectionList;
	}

	public static void setValueToFindOnTasksSearch(String valueToFindOnTasksSearch)
	{
		TaskExecutionManager.valueToFindOnTasksSearch = valueToFindOnTasksSearch;
	}

	public void setValueToFindOnItemsSearch(String valueToFindOnItemsSearch)
	{
		this.valueToFindOnItemsSearch = valueToFindOnItemsSearch;
	}

	public void setWebRouterData(String webRouterData)
	{
		this.webRouterData = webRouterData;
	}

	public void setWhereTheSearchComes(int whereTheSearchComes)
	{
		this.whereTheSearchComes = whereTheSearchComes;
	}

	/**
	 * Only the master group, group and item list flags count; usingSectionList does not affect the
	 * result.
	 */
	public boolean wasShownSomeItemStructureList()
	{
		return (usingMasterGroupList || usingGroupList || usingItemList);
	}

	/**
	 * Clears the static task search text and resets modeShowTasks to 0 only when both types are
	 * non-null and their ids differ. For example, ids 3 and 5 return true after clearing, equal
	 * ids return false, and a null on either side returns false with nothing changed.
	 */
	public static boolean clearSearchWhenChangeActivityType(ActivityType currentTaskActivityType, ActivityType activityType)
	{
		if (!(currentTaskActivityType == null || activityType == null) && (currentTaskActivityType.getId() != activityType.getId()))
		{
			TaskExecutionManager.clearValueToFindOnTasksSearch();
			setModeShowTasks(0);
			return true;
		}

		return false;
	}

	public static void clearValueToFindOnTasksSearch()
	{
		setValueToFindOnTasksSearch("");
	}

	/**
	 * Resets the persisted record only when a singleton exists and persistence is enabled, then
	 * drops the instance so later getInstance calls start from empty in-memory state. Static
	 * search and GPS fields are left as they are, and System.gc() is only a request to the garbage
	 * collector.
	 */
	public static void clearExecution(){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.instance;
		if (taskExecutionManager != null && taskExecutionManager.persistenceEnabled)
		{
			taskExecutionManager.storableService.resetSingleRecord(false);
		}
		TaskExecutionManager.instance = null;
		System.gc();
	}
}
