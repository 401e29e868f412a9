/*
 * Holds one task record as mutable fields read and written through plain accessors: identifiers, a
 * location reference with its id and text, schedule strings, tolerance minutes kept as text, ten
 * custom fields, precomputed search columns, chat settings and display flags. Every setter only
 * assigns its own field, so related values, such as a source text and its searchable column or the
 * location object and locationId, stay in step only through callers. Tasks sort by their
 * ordination text under a pt-BR collator, print as their description and clone through the
 * superclass. The list-display methods report one fixed task drawable and ask for icons to be
 * loaded per record.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.reatop.R;

import java.text.Collator;
import java.util.Locale;

public class Task extends BaseEntity implements Comparable<Task>, Listable,
		Cloneable {

	/**
	 * An id greater than zero marks an accelerated activity task; zero, the default, or a negative
	 * value means none, as hasAcceleratedActivity checks.
	 */
	private long acceleratedActivityTaskId;
	private boolean allActivitiesConfiguredToKeepOnMobile;
	/**
	 * Strings given an initial empty value read as empty until set, while string fields with no
	 * initialiser, such as the chat, location text, token and icon URL fields, read as null until
	 * set, so callers must handle both forms.
	 */
	private String alternativeId = "";
	private long activityTypeId;
	private String chatGroupChannel;
	private String chatToken;
	private String chatUser;
	private String checkinStartTime;
	/**
	 * The ten custom fields are plain text slots with no meaning given in this class; each starts
	 * empty and is set on its own.
	 */
	private String customField1 = "";
	private String customField2 = "";
	private String customField3 = "";
	private String customField4 = "";
	private String customField5 = "";
	private String customField6 = "";
	private String customField7 = "";
	private String customField8 = "";
	private String customField9 = "";
	private String customField10 = "";
	private boolean onlyHeader;
	private String dateAndTime = "";
	private boolean firstTaskAvailable;
	private String groupingField;
	/**
	 * setLocation stores only this reference; locationId and the location text fields below are
	 * separate values it leaves unchanged, so callers keep them consistent.
	 */
	private Location location;
	private long locationId;
	private String locationAlternativeId;
	private String locationDescription;
	private String locationAddress;
	private String locationCorporateName;
	/**
	 * Defaults to 0; compareTo ignores it and orders tasks by ordination alone.
	 */
	private int priority;
	private String taskToken;
	private long taskTypeId;
	private String urlIconDownload;

	/**
	 * Sort key for compareTo, compared as text rather than as a number; it starts empty, so an
	 * unset task compares with an empty string rather than with null.
	 */
	private String ordination = "";
	/**
	 * Also the value toString returns, so changing it changes how a task prints.
	 */
	private String description = "";
	private String observation = "";
	/**
	 * The four tolerance values are minute counts held as strings that start empty, so any code
	 * doing arithmetic on them must parse them and decide how to treat an empty value.
	 */
	private String minutesOfToleranceBeforeDateTime = "";
	private String minutesOfToleranceAfterDateTime = "";
	private String minutesOfToleranceBeforeEnd = "";
	private String minutesOfToleranceAfterEnd = "";
	private boolean hasMandatoryActivity;
	private boolean hasBeginExecutionHistorical;
	/**
	 * Used in search
	 */
	private String searchableColumnWithoutAccentsAndCedilla = "";
	/**
	 * Like the other date and time fields it is kept as unparsed text; this class never checks its
	 * format or compares it with dateAndTime or expectedEndingDateAndTime.
	 */
	private String startDateAndTime = "";
	/**
	 * Each searchable column is independent of the field it mirrors: setting the location
	 * description, address, alternative id, corporate name or the observation does not refresh its
	 * searchable copy, so both setters must be called.
	 */
	private String searchableLocationAlternativeIdColumn = "";
	private String searchableLocationDescriptionColumn = "";
	private String searchableLocationAddressColumn = "";
	private String searchableObservationColumn = "";
	private String searchableLocationCorporateNameColumn = "";
	private boolean showTaskDataWhenShowFirstTaskOnlyDataIsTrue = false;
	// Only written, never read in this class
	private boolean taskRoutingByRadiusOrCurrentDate;
	private boolean enableChat;
	private boolean hasChatMessageNotRead;
	/**
	 * Read by mustRecreateTaskAfterFinish but written by setRecreateTaskAfterFinish, whose name
	 * drops the word must; search for both names when tracing this flag.
	 */
	private boolean mustRecreateTaskAfterFinish;
	private boolean mustShowWhatsAppActivityTaskIcon;
	private boolean hasSomeActivityTaskExecuted;
	private boolean usingInternalId;
	private boolean validateDateTime;

	private String expectedEndingDateAndTime = "";

	public long getAcceleratedActivityTaskId() {
		return acceleratedActivityTaskId;
	}

	public long getActivityTypeId() {
		return activityTypeId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public String getChatGroupChannel() {
		return chatGroupChannel;
	}

	public String getChatToken() {
		return chatToken;
	}

	public String getChatUser() {
		return chatUser;
	}

	public String getCheckinStartTime() {
		return checkinStartTime;
	}

	public String getCustomField1() {
		return customField1;
	}

	public String getCustomField10() {
		return customField10;
	}

	public String getCustomField2() {
		return customField2;
	}

	public String getCustomField3() {
		return customField3;
	}

	public String getCustomField4() {
		return customField4;
	}

	public String getCustomField5() {
		return customField5;
	}

	public String getCustomField6() {
		return customField6;
	}

	public String getCustomField7() {
		return customField7;
	}

	public String getCustomField8() {
		return customField8;
	}

	public String getCustomField9() {
		return customField9;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	/**
	 * Description of the task
	 *
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	public String getExpectedEndingDateAndTime() {
		return expectedEndingDateAndTime;
	}

	public String getGroupingField() {
		return groupingField;
	}

	/**
	 * @return the task's location object
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @return the location address.
	 */
	public String getLocationAddress() {
		return locationAddress;
	}

	/**
	 * @return the task's location alternative id.
	 */
	public String getLocationAlternativeId() {
		return locationAlternativeId;
	}

	public String getLocationCorporateName() {
		return locationCorporateName;
	}

	/**
	 * @return the location description.
	 */
	public String getLocationDescription() {
		return locationDescription;
	}

	/**
	 * @return the id of the location associated with this Task.
	 */
	public long getLocationId() {
		return locationId;
	}

	public String getMinutesOfToleranceAfterDateTime() {
		return minutesOfToleranceAfterDateTime;
	}

	public String getMinutesOfToleranceAfterEnd() {
		return minutesOfToleranceAfterEnd;
	}

	public String getMinutesOfToleranceBeforeDateTime() {
		return minutesOfToleranceBeforeDateTime;
	}

	public String getMinutesOfToleranceBeforeEnd() {
		return minutesOfToleranceBeforeEnd;
	}

	public String getObservation() {
		return observation;
	}

	public String getOrdination() {
		return ordination;
	}

	public int getPriority() {
		return priority;
	}

	public String getSearchableColumnWithoutAccentsAndCedilla() {
		return searchableColumnWithoutAccentsAndCedilla;
	}

	public String getSearchableLocationAddressColumn() {
		return searchableLocationAddressColumn;
	}

	public String getSearchableLocationAlternativeIdColumn() {
		return searchableLocationAlternativeIdColumn;
	}

	public String getSearchableLocationCorporateNameColumn() {
		return searchableLocationCorporateNameColumn;
	}

	public String getSearchableLocationDescriptionColumn() {
		return searchableLocationDescriptionColumn;
	}

	public String getSearchableObservationColumn() {
		return searchableObservationColumn;
	}

	public String getStartDateAndTime() {
		return startDateAndTime;
	}

	public String getTaskToken() {
		return taskToken;
	}

	public long getTaskTypeId() {
		return taskTypeId;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	@Override
	public String getUrlIconDownloadForAlertDialogList() {
		// Returns the same value as getUrlIconDownload, which is null until setUrlIconDownload is
		// called, so list code must cope with a missing URL.
		return getUrlIconDownload();
	}

	public boolean getValidateDateTime() {
		return validateDateTime;
	}

	/**
	 * Returns true if this task has an accelerated activity task.
	 *
	 * @return
	 */
	public boolean hasAcceleratedActivity() {
		// Example: an id of 57 returns true, while 0 or -3 return false.
		return (this.getAcceleratedActivityTaskId() > 0);
	}

	/**
	 * @return the hasBeginExecutionHistorical
	 */
	public boolean hasBeginExecutionHistorical() {
		return hasBeginExecutionHistorical;
	}

	public boolean isAllActivitiesConfiguredToKeepOnMobile() {
		return allActivitiesConfiguredToKeepOnMobile;
	}

	/**
	 * @return the enableChat
	 */
	public boolean isEnableChat() {
		return enableChat;
	}

	/**
	 * Returns true if this task is a fake one (id 0).
	 *
	 * @return
	 */
	public boolean isFake() {
		// Compares the id inherited from BaseEntity with zero, so any task whose id is zero counts
		// as fake whatever its other fields hold.
		return this.getId() == 0;
	}

	/**
	 * Returns if this task is the first task available.
	 *
	 * @return
	 */
	public boolean isFirstTaskAvailable() {
		return this.firstTaskAvailable;
	}

	/**
	 * @return the hasChatMessageNotRead
	 */
	public boolean isHasChatMessageNotRead() {
		return hasChatMessageNotRead;
	}

	public boolean isHasMandatoryActivity() {
		return hasMandatoryActivity;
	}

	public boolean isHasSomeActivityTaskExecuted() {
		return hasSomeActivityTaskExecuted;
	}

	/**
	 * @return the mustShowWhatsAppActivityTaskIcon
	 */
	public boolean isMustShowWhatsAppActivityTaskIcon() {
		return mustShowWhatsAppActivityTaskIcon;
	}

	/**
	 * @return the onlyHeader
	 */
	public boolean isOnlyHeader() {
		return onlyHeader;
	}

	public boolean isShowTaskDataWhenShowFirstTaskOnlyDataIsTrue() {
		return showTaskDataWhenShowFirstTaskOnlyDataIsTrue;
	}

	public boolean isUsingInternalId() {
		return usingInternalId;
	}

	public boolean mustRecreateTaskAfterFinish() {
		return this.mustRecreateTaskAfterFinish;
	}

	/**
	 * @param acceleratedActivityTaskId the acceleratedActivityTaskId to set
	 */
	public void setAcceleratedActivityTaskId(long acceleratedActivityTaskId) {
		this.acceleratedActivityTaskId = acceleratedActivityTaskId;
	}

	public void setActivityTypeId(long activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public void setAllActivitiesConfiguredToKeepOnMobile(
			boolean allActivitiesConfiguredToKeepOnMobile) {
		this.allActivitiesConfiguredToKeepOnMobile = allActivitiesConfiguredToKeepOnMobile;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public void setChatGroupChannel(String chatGroupChannel) {
		this.chatGroupChannel = chatGroupChannel;
	}

	public void setChatToken(String chatToken) {
		this.chatToken = chatToken;
	}

	public void setChatUser(String chatUser) {
		this.chatUser = chatUser;
	}

	public void setCheckinStartTime(String checkinStartTime) {
		this.checkinStartTime = checkinStartTime;
	}

	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

	public void setCustomField10(String customField10) {
		this.customField10 = customField10;
	}

	public void setCustomField2(String customField2) {
		this.customField2 = customField2;
	}

	public void setCustomField3(String customField3) {
		this.customField3 = customField3;
	}

	public void setCustomField4(String customField4) {
		this.customField4 = customField4;
	}

	public void setCustomField5(String customField5) {
		this.customField5 = customField5;
	}

	public void setCustomField6(String customField6) {
		this.customField6 = customField6;
	}

	public void setCustomField7(String customField7) {
		this.customField7 = customField7;
	}

	public void setCustomField8(String customField8) {
		this.customField8 = customField8;
	}

	public void setCustomField9(String customField9) {
		this.customField9 = customField9;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public void setDescription(String description) {
		// Stores the text as given; no searchable column is refreshed by this setter.
		this.description = description;
	}

	/**
	 * @param enableChat the enableChat to set
	 */
	public void setEnableChat(boolean enableChat) {
		this.enableChat = enableChat;
	}

	public void setExpectedEndingDateAndTime(String expectedEndingDateAndTime) {
		this.expectedEndingDateAndTime = expectedEndingDateAndTime;
	}

	public void setFirstTaskAvailable(boolean firstTaskAvailable) {
		this.firstTaskAvailable = firstTaskAvailable;
	}

	public void setGroupingField(String groupingField) {
		this.groupingField = groupingField;
	}

	/**
	 * @param hasBeginExecutionHistorical the hasBeginExecutionHistorical to set
	 */
	public void setHasBeginExecutionHistorical(boolean hasBeginExecutionHistorical) {
		this.hasBeginExecutionHistorical = hasBeginExecutionHistorical;
	}

	/**
	 * @param hasChatMessageNotRead the hasChatMessageNotRead to set
	 */
	public void setHasChatMessageNotRead(boolean hasChatMessageNotRead) {
		this.hasChatMessageNotRead = hasChatMessageNotRead;
	}

	public void setHasMandatoryActivity(boolean hasMandatoryActivity) {
		this.hasMandatoryActivity = hasMandatoryActivity;
	}

	public void setHasSomeActivityTaskExecuted(boolean hasSomeActivityTaskExecuted) {
		this.hasSomeActivityTaskExecuted = hasSomeActivityTaskExecuted;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @param locationAddress the locationAddress to set
	 */
	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	/**
	 * @param locationAlternativeId the locationAlternativeId to set
	 */
	public void setLocationAlternativeId(String locationAlternativeId) {
		this.locationAlternativeId = locationAlternativeId;
	}

	public void setLocationCorporateName(String locationCorporateName) {
		this.locationCorporateName = locationCorporateName;
	}

	/**
	 * @param locationDescription the locationDescription to set
	 */
	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public void setMinutesOfToleranceAfterDateTime(String minutesOfToleranceAfterDateTime) {
		this.minutesOfToleranceAfterDateTime = minutesOfToleranceAfterDateTime;
	}

	public void setMinutesOfToleranceAfterEnd(String minutesOfToleranceAfterEnd) {
		this.minutesOfToleranceAfterEnd = minutesOfToleranceAfterEnd;
	}

	public void setMinutesOfToleranceBeforeDateTime(String minutesOfToleranceBeforeDateTime) {
		this.minutesOfToleranceBeforeDateTime = minutesOfToleranceBeforeDateTime;
	}

	public void setMinutesOfToleranceBeforeEnd(String minutesOfToleranceBeforeEnd) {
		this.minutesOfToleranceBeforeEnd = minutesOfToleranceBeforeEnd;
	}

	/**
	 * @param mustShowWhatsAppActivityTaskIcon the mustShowWhatsAppActivityTaskIcon to set
	 */
	public void setMustShowWhatsAppActivityTaskIcon(boolean mustShowWhatsAppActivityTaskIcon) {
		this.mustShowWhatsAppActivityTaskIcon = mustShowWhatsAppActivityTaskIcon;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public void setOnlyHeader(boolean onlyHeader) {
		this.onlyHeader = onlyHeader;
	}

	public void setOrdination(String ordination) {
		this.ordination = ordination;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setRecreateTaskAfterFinish(boolean mustRecreateTaskAfterFinish) {
		this.mustRecreateTaskAfterFinish = mustRecreateTaskAfterFinish;
	}

	public void setSearchableColumnWithoutAccentsAndCedilla(
			String searchableColumnWithoutAccentsAndCedilla) {
		// Stores the value as given; no accent or cedilla stripping happens here, so callers must
		// pass text already prepared for search.
		this.searchableColumnWithoutAccentsAndCedilla = searchableColumnWithoutAccentsAndCedilla;
	}

	/**
	 * @param searchableLocationAddressColumn the searchableLocationAddressColumn to set
	 */
	public void setSearchableLocationAddressColumn(String searchableLocationAddressColumn) {
		this.searchableLocationAddressColumn = searchableLocationAddressColumn;
	}

	/**
	 * @param searchableLocationAlternativeIdColumn the
	 *                                              searchableLocationAlternativeIdColumn to set
	 */
	public void setSearchableLocationAlternativeIdColumn(String searchableLocationAlternativeIdColumn) {
		this.searchableLocationAlternativeIdColumn = searchableLocationAlternativeIdColumn;
	}

	public void setSearchableLocationCorporateNameColumn(
			String searchableLocationCorporateNameColumn) {
		this.searchableLocationCorporateNameColumn = searchableLocationCorporateNameColumn;
	}

	/**
	 * @param searchableLocationDescriptionColumn the searchableLocationDescriptionColumn to set
	 */
	public void setSearchableLocationDescriptionColumn(String searchableLocationDescriptionColumn) {
		this.searchableLocationDescriptionColumn = searchableLocationDescriptionColumn;
	}

	public void setSearchableObservationColumn(String searchableObservationColumn) {
		this.searchableObservationColumn = searchableObservationColumn;
	}

	public void setShowTaskDataWhenShowFirstTaskOnlyDataIsTrue(
			boolean showTaskDataWhenShowFirstTaskOnlyDataIsTrue) {
		this.showTaskDataWhenShowFirstTaskOnlyDataIsTrue = showTaskDataWhenShowFirstTaskOnlyDataIsTrue;
	}

	/**
	 * @param startDateAndTime the startDateAndTime to set
	 */
	public void setStartDateAndTime(String startDateAndTime) {
		this.startDateAndTime = startDateAndTime;
	}

	public void setTaskRoutingByRadiusOrCurrentDate(boolean taskRoutingByRadiusOrCurrentDate) {
		this.taskRoutingByRadiusOrCurrentDate = taskRoutingByRadiusOrCurrentDate;
	}

	public void setTaskToken(String taskToken) {
		this.taskToken = taskToken;
	}

	public void setTaskTypeId(long taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public void setUsingInternalId(boolean usingInternalId) {
		this.usingInternalId = usingInternalId;
	}

	public void setValidateDateTime(boolean validateDateTime) {
		this.validateDateTime = validateDateTime;
	}

	/**
	 * @return this task description.
	 */
	@Override
	public String toString() {
		// Returns the description, which starts empty, so a task with no description prints as an
		// empty string rather than as a class name or id.
		return getDescription();
	}

	/**
	 * @throws CloneNotSupportedException
	 * @see Object#clone()
	 */
	@Override
	public Task clone() throws CloneNotSupportedException {
		// Delegates to the superclass clone and casts the result; this method copies no field
		// itself, so whether the copy shares the Location reference depends on the superclass
		// clone.
		return (Task) super.clone();
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(Task another) {
		// A new pt-BR Collator is built on each call; at its default strength an accented letter
		// first ties with its base letter, so Área sorts before Arroz (e before r), while
		// String.compareTo would put it after because Á has a higher char value than A.
		Collator collator = Collator.getInstance(new Locale("pt", "BR"));
		// Digits are compared as text, so an ordination of 10 sorts before 9; equal ordinations
		// return 0 even for different tasks, and a TreeSet or TreeMap treats such tasks as the
		// same key.
		return collator.compare(this.getOrdination(), another.getOrdination());
	}

	/**
	 * @return icon
	 */
	@Override
	public int getDrawableResourceId() {
		// The same drawable for every task, whatever urlIconDownload holds; the two methods below
		// likewise return true for every task without reading any field.
		return R.drawable.icon_task;
	}

	@Override
	public boolean mustLoadIconByRecordOnAlertDialogList() {
		return true;
	}

	@Override
	public boolean mustReturnIconThroughGetDrawableResourceId() {
		return true;
	}

}
