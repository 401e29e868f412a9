/*
 * Works on one row read through getSingleRecord: createSingleRecord or resetSingleRecord must run
 * first, since every update method writes only when that row exists and otherwise does nothing.
 * Each update method rereads the row, sets one id (0 for null) and writes the whole row back, so
 * ids set by earlier calls are kept. Each getter takes the caller's object and compares its id
 * with the stored one. On a mismatch it loads the stored id through the service of that type, and
 * gives null when the stored id is 0.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskExecutionManagerStorableDAO;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionManagerStorable;
import com.cyvavik.umovandroid.model.TaskType;

/**
 * Keeps in one stored record the ids of what the agent is executing (task, activity, historical,
 * section, groups, item, types), so TaskExecutionManager can bring the execution back after
 * Android ends the process. Each getter is handed the object held in memory: it is kept when its
 * id is the stored one, and otherwise the stored id is read back from the database.
 */
public class TaskExecutionManagerStorableService extends CrudService<TaskExecutionManagerStorable> {

	public TaskExecutionManagerStorableService(Context context) {
		super(new TaskExecutionManagerStorableDAO(context));
	}

	/**
	 * Takes the first row of the table; createSingleRecord deletes all rows before creating one,
	 * so after it there is a single row to find.
	 */
	private TaskExecutionManagerStorable getSingleRecord() {
		return retrieveAll().getFirstElementFromQueryResult();
	}

	/**
	 * Starts an execution context for the logged agent: any stored record is replaced by an empty
	 * one.
	 */
	public void createSingleRecord() {
		// Deleting first keeps getSingleRecord from finding an earlier row ahead of the new one.
		deleteAll();
		create(new TaskExecutionManagerStorable());
	}

	/**
	 * Clears every stored id; activityTaskFinalized tells whether there is still an execution to
	 * bring back (false) or none (true).
	 */
	public void resetSingleRecord(boolean activityTaskFinalized) {
		TaskExecutionManagerStorable record = getSingleRecord();
		// Without a row one is created here, so the update methods have something to write to
		// afterwards.
		if (record == null) {
			record = new TaskExecutionManagerStorable();
			record.setActivityTaskFinalized(activityTaskFinalized);
			create(record);
		} else {
			// A new object carrying only the row's id and the flag is written over the row, so
			// every stored id goes back to the value of a freshly built record rather than being
			// cleared field by field.
			TaskExecutionManagerStorable emptyRecord = new TaskExecutionManagerStorable();
			emptyRecord.setId(record.getId());
			emptyRecord.setActivityTaskFinalized(activityTaskFinalized);
			update(emptyRecord);
		}
	}

	public void setActivityTaskAsFinalized() {
		TaskExecutionManagerStorable record = getSingleRecord();
		// Unlike resetSingleRecord, the stored ids stay; with no row nothing is created and
		// nothing is stored.
		if (record != null) {
			record.setActivityTaskFinalized(true);
			update(record);
		}
	}

	/**
	 * Null is stored as 0, which every getter reads as nothing stored and answers with null,
	 * unless the caller's object itself has id 0.
	 */
	private static long idOf(BaseEntity entity) {
		return entity != null ? entity.getId() : 0;
	}

	/**
	 * True when the object in memory is the stored one (or nothing is stored yet), so it is
	 * returned as it is.
	 */
	private static boolean keepsCurrent(TaskExecutionManagerStorable record, BaseEntity current, long storedId) {
		// Example: the stored task id is 5; an object in memory with id 5 is returned, while one
		// with id 7, or null, makes the getter load task 5. With no row the caller's object comes
		// back, even when it is null.
		return record == null || (current != null && current.getId() == storedId);
	}

	public Task getCurrentTask(Task currentTask) {
		TaskExecutionManagerStorable record = getSingleRecord();
		// The 0 passed when there is no row is never compared, since keepsCurrent returns true on
		// a null record first.
		if (keepsCurrent(record, currentTask, record == null ? 0 : record.getCurrentTaskId())) {
			return currentTask;
		}
		// A stored 0 gives null without a lookup; other ids are read again through TaskService.
		return record.getCurrentTaskId() == 0 ? null : new TaskService(getContext()).retrieveById(record.getCurrentTaskId());
	}

	public ActivityTask getCurrentActivityTask(ActivityTask currentActivityTask) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentActivityTask, record == null ? 0 : record.getCurrentActivityTaskId())) {
			return currentActivityTask;
		}
		return record.getCurrentActivityTaskId() == 0 ? null : new ActivityTaskService(getContext()).retrieveById(record.getCurrentActivityTaskId());
	}

	public ActivityHistorical getCurrentActivityHistorical(ActivityHistorical currentActivityHistorical) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentActivityHistorical, record == null ? 0 : record.getCurrentActivityHistoricalId())) {
			return currentActivityHistorical;
		}
		return record.getCurrentActivityHistoricalId() == 0 ? null : new ActivityHistoricalService(getContext()).retrieveById(record.getCurrentActivityHistoricalId());
	}

	public ActivityType getCurrentActivityType(ActivityType currentActivityType) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentActivityType, record == null ? 0 : record.getCurrentActivityTypeId())) {
			return currentActivityType;
		}
		return record.getCurrentActivityTypeId() == 0 ? null : new ActivityTypeService(getContext()).retrieveById(record.getCurrentActivityTypeId());
	}

	public TaskType getCurrentTaskType(TaskType currentTaskType) {
		TaskExecutionManagerStorable record = getSingleRecord();
		// Task types are known by their central id.
		if (record == null || (currentTaskType != null && currentTaskType.getCentralId() == record.getCurrentTaskTypeId())) {
			return currentTaskType;
		}
		// The value looked up is the central id stored by updateCurrentTaskType, and it is handed
		// to retrieveById as it stands.
		return record.getCurrentTaskTypeId() == 0 ? null : new TaskTypeService(getContext()).retrieveById(record.getCurrentTaskTypeId());
	}

	public Section getCurrentSection(Section currentSection) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentSection, record == null ? 0 : record.getCurrentSectionId())) {
			return currentSection;
		}
		return record.getCurrentSectionId() == 0 ? null : new SectionService(getContext()).retrieveById(record.getCurrentSectionId());
	}

	public MasterGroup getCurrentMasterGroup(MasterGroup currentMasterGroup) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentMasterGroup, record == null ? 0 : record.getCurrentMasterGroupId())) {
			return currentMasterGroup;
		}
		return record.getCurrentMasterGroupId() == 0 ? null : new MasterGroupService(getContext()).retrieveById(record.getCurrentMasterGroupId());
	}

	public ItemGroup getCurrentItemGroup(ItemGroup currentItemGroup) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentItemGroup, record == null ? 0 : record.getCurrentItemGroupId())) {
			return currentItemGroup;
		}
		return record.getCurrentItemGroupId() == 0 ? null : new ItemGroupService(getContext()).retrieveById(record.getCurrentItemGroupId());
	}

	/**
	 * An item is read in the frame of its section (group and section answers), for the location
	 * of the stored task.
	 */
	public Item getCurrentItem(Item currentItem, Section currentSection) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (keepsCurrent(record, currentItem, record == null ? 0 : record.getCurrentItemId())) {
			return currentItem;
		}
		// A stored 0 returns null before any service is built.
		if (record.getCurrentItemId() == 0) {
			return null;
		}
		ItemService itemService = new ItemService(getContext());
		if (currentSection != null) {
			// The location comes from the task of the stored id, read again, not from the caller;
			// when no task is stored or none is found it is 0.
			Task task = record.getCurrentTaskId() == 0 ? null : new TaskService(getContext()).retrieveById(record.getCurrentTaskId());
			long locationId = task != null ? task.getLocationId() : 0;
			return itemService.retrieveByIdAndSection(record.getCurrentItemId(), currentSection, locationId).getFirstElementFromQueryResult();
		}
		// Without a section the item is read by id alone, outside any section's frame.
		return itemService.retrieveById(record.getCurrentItemId());
	}

	/**
	 * Called before any row exists, this stores nothing and gives no sign of it.
	 */
	public void updateCurrentTask(Task task) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentTaskId(idOf(task));
			update(record);
		}
	}

	public void updateCurrentActivityTask(ActivityTask activityTask) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentActivityTaskId(idOf(activityTask));
			update(record);
		}
	}

	public void updateCurrentActivityHistorical(ActivityHistorical activityHistorical) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentActivityHistoricalId(idOf(activityHistorical));
			update(record);
		}
	}

	public void updateCurrentActivityType(ActivityType activityType) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentActivityTypeId(idOf(activityType));
			update(record);
		}
	}

	public void updateCurrentTaskType(TaskType taskType) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			// The central id is stored, not getId, to match the comparison in getCurrentTaskType.
			record.setCurrentTaskTypeId(taskType != null ? taskType.getCentralId() : 0);
			update(record);
		}
	}

	public void updateCurrentSection(Section section) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentSectionId(idOf(section));
			update(record);
		}
	}

	public void updateCurrentMasterGroup(MasterGroup masterGroup) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentMasterGroupId(idOf(masterGroup));
			update(record);
		}
	}

	public void updateCurrentItemGroup(ItemGroup itemGroup) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentItemGroupId(idOf(itemGroup));
			update(record);
		}
	}

	/**
	 * Only the item id is kept; getCurrentItem needs the caller's section to read it back in that
	 * section's frame.
	 */
	public void updateCurrentItem(Item item) {
		TaskExecutionManagerStorable record = getSingleRecord();
		if (record != null) {
			record.setCurrentItemId(idOf(item));
			update(record);
		}
	}
}
