/*
 * Keeps an activity execution's completed sections and item groups as comma-joined strings. Each
 * add or remove splits the string with splitList, changes the list, and joins it back with
 * TextUtils.join. So a null field reads as empty, and a list emptied by removals is stored as "",
 * not null. Entries are compared as whole trimmed texts, and after any change the stored string is
 * rewritten without blanks or stray spaces: removing 9 from " 12, ,15,9" stores "12,15".
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One execution of an activity task on a task (ACTIVITYHISTORICAL table). The sections completed in
 * it are kept in completedSectionsIdsList as their ids joined by commas ("12,15"), and the item
 * groups completed in each section in completedItemGroupsList as "sectionId:itemGroupId" pairs
 * joined by commas ("12:4,12:7"). gpsRetryCount and selectedToBeDeleted live only in memory.
 */
public class ActivityHistorical extends BaseEntity {

	/**
	 * Separates the entries in both completed lists.
	 */
	private static final String LIST_SEPARATOR = ",";
	/**
	 * Separates the section id from the item group id inside one pair.
	 */
	private static final String ITEM_GROUP_SEPARATOR = ":";

	private long taskId;
	private long activityId;
	private String dateAndTimeStart;
	private String dateAndTimeFinish;
	private String identifier;
	private boolean changeStatusToReturnedFromField;
	private long syncCounter;
	/**
	 * Null or "" means no section is completed; add and remove rewrite it.
	 */
	private String completedSectionsIdsList;
	private boolean taskUsingInternalId;
	private String activityTaskDescription;
	private String activityTaskAlternativeId;
	/**
	 * Null or "" means no item group is completed; the add and remove methods rewrite it.
	 */
	private String completedItemGroupsList;
	private boolean waitingForMandatorySync;
	private String locationDescription;
	private boolean backgroundExecution;
	private boolean blockActivityTaskExecutionEdit;
	private boolean completed;
	private boolean requestHistoricalApproval;
	private boolean hasAudioByActivityTask;
	private long downloadedActivityHistoricalId;
	private int mediaHistoricalCount;
	private int gpsRetryCount;
	private boolean selectedToBeDeleted;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public String getDateAndTimeStart() {
		return dateAndTimeStart;
	}

	public void setDateAndTimeStart(String dateAndTimeStart) {
		this.dateAndTimeStart = dateAndTimeStart;
	}

	public String getDateAndTimeFinish() {
		return dateAndTimeFinish;
	}

	public void setDateAndTimeFinish(String dateAndTimeFinish) {
		this.dateAndTimeFinish = dateAndTimeFinish;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public boolean isChangeStatusToReturnedFromField() {
		return changeStatusToReturnedFromField;
	}

	public void setChangeStatusToReturnedFromField(boolean changeStatusToReturnedFromField) {
		this.changeStatusToReturnedFromField = changeStatusToReturnedFromField;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public String getCompletedSectionsIdsList() {
		return completedSectionsIdsList;
	}

	public void setCompletedSectionsIdsList(String completedSectionsIdsList) {
		this.completedSectionsIdsList = completedSectionsIdsList;
	}

	public boolean isTaskUsingInternalId() {
		return taskUsingInternalId;
	}

	public void setTaskUsingInternalId(boolean taskUsingInternalId) {
		this.taskUsingInternalId = taskUsingInternalId;
	}

	public String getActivityTaskDescription() {
		return activityTaskDescription;
	}

	public void setActivityTaskDescription(String activityTaskDescription) {
		this.activityTaskDescription = activityTaskDescription;
	}

	public String getActivityTaskAlternativeId() {
		return activityTaskAlternativeId;
	}

	public void setActivityTaskAlternativeId(String activityTaskAlternativeId) {
		this.activityTaskAlternativeId = activityTaskAlternativeId;
	}

	public String getCompletedItemGroupsList() {
		return completedItemGroupsList;
	}

	public void setCompletedItemGroupsList(String completedItemGroupsList) {
		this.completedItemGroupsList = completedItemGroupsList;
	}

	public boolean isWaitingForMandatorySync() {
		return waitingForMandatorySync;
	}

	public void setWaitingForMandatorySync(boolean waitingForMandatorySync) {
		this.waitingForMandatorySync = waitingForMandatorySync;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public boolean isBackgroundExecution() {
		return backgroundExecution;
	}

	public void setBackgroundExecution(boolean backgroundExecution) {
		this.backgroundExecution = backgroundExecution;
	}

	public boolean isBlockActivityTaskExecutionEdit() {
		return blockActivityTaskExecutionEdit;
	}

	public void setBlockActivityTaskExecutionEdit(boolean blockActivityTaskExecutionEdit) {
		this.blockActivityTaskExecutionEdit = blockActivityTaskExecutionEdit;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isRequestHistoricalApproval() {
		return requestHistoricalApproval;
	}

	public void setRequestHistoricalApproval(boolean requestHistoricalApproval) {
		this.requestHistoricalApproval = requestHistoricalApproval;
	}

	public boolean isHasAudioByActivityTask() {
		return hasAudioByActivityTask;
	}

	public void setHasAudioByActivityTask(boolean hasAudioByActivityTask) {
		this.hasAudioByActivityTask = hasAudioByActivityTask;
	}

	public long getDownloadedActivityHistoricalId() {
		return downloadedActivityHistoricalId;
	}

	public void setDownloadedActivityHistoricalId(long downloadedActivityHistoricalId) {
		this.downloadedActivityHistoricalId = downloadedActivityHistoricalId;
	}

	public int getMediaHistoricalCount() {
		return mediaHistoricalCount;
	}

	public void setMediaHistoricalCount(int mediaHistoricalCount) {
		this.mediaHistoricalCount = mediaHistoricalCount;
	}

	public int getGpsRetryCount() {
		return gpsRetryCount;
	}

	public void setGpsRetryCount(int gpsRetryCount) {
		this.gpsRetryCount = gpsRetryCount;
	}

	public boolean isSelectedToBeDeleted() {
		return selectedToBeDeleted;
	}

	public void setSelectedToBeDeleted(boolean selectedToBeDeleted) {
		this.selectedToBeDeleted = selectedToBeDeleted;
	}

	public boolean containsCompletedSectionId(long sectionId) {
		// Whole entries are matched, so section 2 is not found in "12,15".
		return splitList(completedSectionsIdsList).contains(String.valueOf(sectionId));
	}

	/**
	 * Marks the section as completed; a section already marked is kept once.
	 */
	public void addCompletedSectionId(long sectionId) {
		// Adding keeps the order of first completion: "12,15" plus 12 stays "12,15", and plus 9
		// gives "12,15,9".
		List<String> sectionIds = splitList(completedSectionsIdsList);
		if (!sectionIds.contains(String.valueOf(sectionId))) {
			sectionIds.add(String.valueOf(sectionId));
		}
		completedSectionsIdsList = TextUtils.join(LIST_SEPARATOR, sectionIds);
	}

	public void removeCompletedSectionId(long sectionId) {
		List<String> sectionIds = splitList(completedSectionsIdsList);
		// List.remove(Object) drops only the first match. An id that is absent leaves the entries
		// as they were, but the string is still rewritten, and removing the last id stores "".
		sectionIds.remove(String.valueOf(sectionId));
		completedSectionsIdsList = TextUtils.join(LIST_SEPARATOR, sectionIds);
	}

	public boolean containsCompletedItemGroupId(long sectionId, long itemGroupId) {
		// The colon keeps pairs apart, so section 1 with group 24 ("1:24") never matches section
		// 12 with group 4 ("12:4").
		return splitList(completedItemGroupsList).contains(itemGroupEntry(sectionId, itemGroupId));
	}

	/**
	 * Marks the item group as completed in the section; a group already marked is kept once.
	 */
	public void addCompletedItemGroupId(long sectionId, long itemGroupId) {
		List<String> entries = splitList(completedItemGroupsList);
		// The same section-and-group format that contains and remove use, so the three methods
		// match the same text.
		String entry = itemGroupEntry(sectionId, itemGroupId);
		if (!entries.contains(entry)) {
			entries.add(entry);
		}
		completedItemGroupsList = TextUtils.join(LIST_SEPARATOR, entries);
	}

	public void removeCompletedItemGroupId(long sectionId, long itemGroupId) {
		List<String> entries = splitList(completedItemGroupsList);
		// Only the pair for this section is dropped, so the same group completed in another
		// section stays.
		entries.remove(itemGroupEntry(sectionId, itemGroupId));
		completedItemGroupsList = TextUtils.join(LIST_SEPARATOR, entries);
	}

	/**
	 * Drops every completed item group of the section.
	 */
	public void removeCompletedItemGroups(long sectionId) {
		List<String> entries = splitList(completedItemGroupsList);
		List<String> remaining = new ArrayList<String>();
		// The prefix ends with the colon, so clearing section 1 turns "1:3,12:4" into "12:4"
		// instead of dropping section 12's pair too.
		String sectionPrefix = sectionId + ITEM_GROUP_SEPARATOR;
		for (String entry : entries) {
			if (!entry.startsWith(sectionPrefix)) {
				remaining.add(entry);
			}
		}
		completedItemGroupsList = TextUtils.join(LIST_SEPARATOR, remaining);
	}

	private static String itemGroupEntry(long sectionId, long itemGroupId) {
		// Section 12 and group 4 give "12:4".
		return sectionId + ITEM_GROUP_SEPARATOR + itemGroupId;
	}

	private static List<String> splitList(String list) {
		// A new mutable list is returned each call, so callers may add or remove entries without
		// touching the field until they join it back.
		List<String> entries = new ArrayList<String>();
		if (!TextUtils.isEmpty(list)) {
			for (String entry : list.split(LIST_SEPARATOR)) {
				// Blank pieces from ",," or a trailing comma are dropped, and pieces are trimmed
				// so " 12" matches "12".
				if (entry.trim().length() > 0) {
					entries.add(entry.trim());
				}
			}
		}
		return entries;
	}
}
