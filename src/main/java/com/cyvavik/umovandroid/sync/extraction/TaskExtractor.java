/*
 * Turns incoming task records into stored Task rows. Each record is read field by field into a
 * Task, given search copies of its location and observation text, then created or updated
 * depending on whether its id is already known. onExtractBegin must run before any record: it
 * resets the created-task flag, clears the tasks shown on the activity tasks list and loads the
 * stored ids that createOrUpdate checks. onExtractEnd then registers every extracted id with the
 * task conference service.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskConferenceService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.util.CleanerAccentsAndCedilla;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TaskExtractor extends EntityExtractor {
	private final TaskService taskService;
	private final SystemParameters systemParameters;
	/**
	 * Stored task ids, loaded in onExtractBegin and grown as tasks are created; it stays null
	 * until onExtractBegin runs.
	 */
	private HashSet<Long> ids;
	private final CleanerAccentsAndCedilla cleanerAccentsAndCedilla;
	private final String ungroupedDescription;
	/**
	 * Every extracted id in arrival order, duplicates included, later handed one by one to the
	 * task conference service.
	 */
	private final List<Long> confirmTasks;
	private final Context context;


	public TaskExtractor(Context context) {
		this.context = context;
		confirmTasks = new ArrayList<Long>();
		taskService = new TaskService(context);
		// Read once here; the created-task flag set during extraction is set on this same object.
		systemParameters = new SystemParametersService(context).getSystemParameters();
		cleanerAccentsAndCedilla = new CleanerAccentsAndCedilla();
		// Label given to tasks whose grouping field arrives null or empty.
		ungroupedDescription = context.getString(R.string.activityTaskGroupTitlekWithoutType);

	}

	/**
	 * An id already in ids is updated. Otherwise the task is created, the flag noting at least one
	 * created task is set, and the id joins ids, so a repeat of that id later in the same batch is
	 * updated rather than created again.
	 */
	private void createOrUpdate(Task task) {
		if (shouldUpdate(task.getId())) {
			taskService.update(task);
		} else {

			systemParameters.setHasCreateLeastOneTask(true);

			taskService.create(task);

			ids.add(task.getId());
		}
	}

	private boolean shouldUpdate(Long id) {
		return ids.contains(id);
	}

	@Override
	public CrudService getService() {
		return taskService;
	}

	/**
	 * Reads the record by position: each getNext or skip call consumes one column, 45 in all with
	 * 11 skipped, so adding, removing or reordering a call shifts every later field.
	 */
	@Override
	public void extractRecord(RecordData record) {
		Task task = new Task();
		task.setId(record.getNextLong());
		task.setLocationId(record.getNextLong());
		task.setDateAndTime(record.getNextString());
		task.setObservation(record.getNextString());
		task.setPriority(record.getNextInt());
		task.setCustomField1(record.getNextString());
		task.setCustomField2(record.getNextString());
		task.setCustomField3(record.getNextString());
		task.setCustomField4(record.getNextString());
		task.setCustomField5(record.getNextString());
		task.setCustomField6(record.getNextString());
		task.setCustomField7(record.getNextString());
		task.setCustomField8(record.getNextString());
		task.setCustomField9(record.getNextString());
		task.setCustomField10(record.getNextString());
		task.setDescription(record.getNextString());
		// Ordination is stored upper-cased.
		task.setOrdination(record.getNextString().toUpperCase());
		task.setExpectedEndingDateAndTime(record.getNextString());
		task.setMinutesOfToleranceBeforeDateTime(record.getNextString());
		task.setMinutesOfToleranceAfterDateTime(record.getNextString());
		record.skip();
		record.skip();
		task.setMinutesOfToleranceBeforeEnd(record.getNextString());
		task.setMinutesOfToleranceAfterEnd(record.getNextString());
		record.skip();
		record.skip();
		record.skip();
		record.skip();
		task.setRecreateTaskAfterFinish(record.getNextBooleanAs1Or0());
		task.setAcceleratedActivityTaskId(record.getNextLong());
		record.skip();
		record.skip();
		record.skip();
		record.skip();
		task.setLocationDescription(record.getNextString());
		task.setLocationAddress(record.getNextString());
		task.setLocationAlternativeId(record.getNextString());
		task.setUrlIconDownload(record.getNextString());
		task.setValidateDateTime(record.getNextBooleanAs1Or0());
		task.setGroupingField(record.getNextString());
		// TextUtils.isEmpty is true for both null and "", so either one falls back to the
		// ungrouped label.
		if (TextUtils.isEmpty(task.getGroupingField())) {
			task.setGroupingField(ungroupedDescription);
		}
		record.skip();
		task.setTaskTypeId(record.getNextLong());
		task.setAlternativeId(record.getNextString());
		task.setLocationCorporateName(record.getNextString());
		task.setTaskToken(record.getNextString());
		// The combined search column joins the four cleaned values with " | "; cleaned values a,
		// b, c and d give "a | b | c | d".
		task.setSearchableColumnWithoutAccentsAndCedilla(getValueForSearchableColumnWithoutAccentsAndCedilla(
				task.getLocationAlternativeId(),
				task.getLocationDescription(),
				task.getLocationAddress(),
				task.getObservation()));
		task.setSearchableLocationAlternativeIdColumn(
				getTextWithoutAccentsAndCedilla(task.getLocationAlternativeId()));
		task.setSearchableLocationDescriptionColumn(
				getTextWithoutAccentsAndCedilla(task.getLocationDescription()));
		task.setSearchableLocationAddressColumn(
				getTextWithoutAccentsAndCedilla(task.getLocationAddress()));
		task.setSearchableObservationColumn(getTextWithoutAccentsAndCedilla(task.getObservation()));
		task.setSearchableLocationCorporateNameColumn(
				getTextWithoutAccentsAndCedilla(task.getLocationCorporateName()));
		createOrUpdate(task);
		// The id is recorded after the save, so onExtractEnd confirms every record, whether it was
		// created or updated.
		confirmTasks.add(task.getId());
	}

	public String getTextWithoutAccentsAndCedilla(String text){
		return cleanerAccentsAndCedilla.getCleanAndLowerCase(text);
	}

	public String getValueForSearchableColumnWithoutAccentsAndCedilla(String locationAlternativeId,
																	  String locationDescription,
																	  String locationAddress,
																	  String observation) {
		return cleanerAccentsAndCedilla.getCleanAndLowerCase(locationAlternativeId) + " | " +
				cleanerAccentsAndCedilla.getCleanAndLowerCase(locationDescription) + " | " +
				cleanerAccentsAndCedilla.getCleanAndLowerCase(locationAddress)  + " | " +
				cleanerAccentsAndCedilla.getCleanAndLowerCase(observation);
	}

    /**
     * The flag starts false here, so only creations in this pass set it; ids is loaded here and
     * must exist before the first extractRecord.
     */
    @Override
    public void onExtractBegin() {
        systemParameters.setHasCreateLeastOneTask(false);
		taskService.clearTasksToShowOnActivityTasks();
		ids = taskService.retrieveAllIds();
    }

	@Override
	public void onExtractEnd() {
		CrudService<Long> taskConferenceService = new TaskConferenceService(context);
		for (Long confirmTaskId: confirmTasks) {
			taskConferenceService.create(confirmTaskId);
		}
	}
}
