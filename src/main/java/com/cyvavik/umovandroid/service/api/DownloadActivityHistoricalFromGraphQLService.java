/*
 * Checks that the downloaded history matches the execution held by TaskExecutionManager, then
 * clears the current answers before it stores any new one. The activity's sections are loaded once
 * into a map keyed by id, and that map also filters out answers of sections outside the activity.
 * Items come through a cache that lives for one call. Each answer is built by
 * createFieldHistorical from the downloaded value plus copies of the section, field and item
 * attributes, stored, then registered in memory. Only sections that got at least one stored answer
 * have their status managed at the end.
 */
package com.cyvavik.umovandroid.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.graphql.response.ActivityHistoricalResponseHistory;
import com.cyvavik.umovandroid.graphql.response.ActivityHistoricalResponseWrapper;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.Service;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the answers of an earlier execution, read from the GraphQL server (the executions shown
 * on the dashboard), into the execution of the same activity under way: its answers replace the
 * current ones, stored and in memory, and the sections are marked completed again by the new
 * answers.
 * <p>
 * Answers of media fields (pictures, audio, video, documents, drawings) refer to files kept on
 * the server and are left out, as are answers of sections or fields not on the device or not of
 * the activity.
 */
public class DownloadActivityHistoricalFromGraphQLService extends Service {

	/**
	 * Field type of list fields; their answers also carry a one-element list value built in
	 * createFieldHistorical.
	 */
	private static final String LIST_FIELD_TYPE = "L";
	/**
	 * Field type codes whose answers are skipped; compared with contains against the field's type.
	 */
	private static final List<String> MEDIA_FIELD_TYPES = new ArrayList<String>();

	static {
		Collections.addAll(MEDIA_FIELD_TYPES, "I", "AR", "VD", "DC", "M");
	}

	public DownloadActivityHistoricalFromGraphQLService(Context context) {
		super(context);
	}

	/**
	 * Replaces the answers of the current execution with those of the downloaded execution.
	 * False when there is no execution under way, the downloaded one is another execution or of
	 * another activity, or an answer could not be stored; the current answers may then already be
	 * gone, so the caller cancels the execution.
	 */
	public boolean createFieldHistoricalsFromActivityHistoricalWrapperResponse(ActivityHistoricalResponseWrapper.Data data, long historyId) {
		// Any exception, from the checks or from a service, is recorded to Crashlytics and turns
		// into false, the same result as a failed store.
		try {
			TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
			ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
			ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
			// A missing data object or history ends in false before anything is deleted.
			ActivityHistoricalResponseHistory history = data == null ? null : data.getHistory();
			if (activityHistorical == null || activityTask == null || history == null) {
				return false;
			}
			// An id of 0 skips the check; only a nonzero, different id rejects the response. With
			// historyId 42, a response id of 0 passes and 43 fails.
			if (history.getId() != 0 && history.getId() != historyId) {
				return false;
			}
			// Same rule for the activity: 0 passes, and any other value must equal the current
			// activity task's id.
			if (history.getActivityId() != 0 && history.getActivityId() != activityTask.getId()) {
				return false;
			}

			// Built before the removal so that the removal and the answer loop work on the same
			// sections.
			Map<Long, Section> sections = retrieveSectionsOfActivity(activityTask);
			FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
			// Runs before the loop, so a store failure below leaves the execution holding only
			// part of the downloaded answers.
			removeCurrentAnswers(activityHistorical, sections, fieldHistoricalService, taskExecutionManager);

			FieldService fieldService = new FieldService(getContext());
			ItemService itemService = new ItemService(getContext());
			// Answers that carry item id 0 are stored under this item.
			long defaultItemId = new SystemParametersService(getContext()).getSystemParameters().getDefaultItemId();
			// Cache so that each item is read at most once per call, even when many answers name
			// the same item.
			Map<Long, Item> itemsById = new HashMap<Long, Item>();
			// Keyed by section id, so each section's status is managed once, in the order it was
			// first answered.
			Map<Long, Section> answeredSections = new LinkedHashMap<Long, Section>();
			boolean allStored = true;

			for (ActivityHistoricalResponseHistory.FieldValue fieldValue : history.getFieldValues()) {
				Section section = sections.get(fieldValue.getSectionId());
				Field field = fieldService.retrieveById(fieldValue.getSectionFieldId());
				// Skips answers whose section is not in the activity, whose field is unknown or
				// belongs to a different section, whose field has a media type, or whose value is
				// null or empty.
				if (section == null || field == null || field.getSectionId() != section.getId()
						|| MEDIA_FIELD_TYPES.contains(field.getFieldType()) || TextUtils.isEmpty(fieldValue.getValue())) {
					continue;
				}

				// Item id 0 falls back to the default item; with a default of 7, an answer with
				// item 0 is stored under item 7.
				long itemId = fieldValue.getItemId() == 0 ? defaultItemId : fieldValue.getItemId();
				Item item = retrieveItem(itemId, defaultItemId, itemService, itemsById);
				FieldHistorical fieldHistorical = createFieldHistorical(fieldValue, activityHistorical, section, field, item);

				// A failed store only clears allStored; the loop goes on, so the other answers are
				// still stored and the call returns false.
				DataResult<FieldHistorical> dataResult = fieldHistoricalService.create(fieldHistorical);
				if (dataResult == null || !dataResult.isOk()) {
					allStored = false;
					continue;
				}
				// Registered in memory only after the store succeeded.
				fieldHistoricalService.addCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
				answeredSections.put(section.getId(), section);
			}

			SectionService sectionService = new SectionService(getContext());
			// Runs after the loop, once every new answer of the section is stored and registered.
			for (Section section : answeredSections.values()) {
				sectionService.manageSectionStatus(taskExecutionManager.getCurrentTask(), section, activityHistorical, taskExecutionManager);
			}
			// False only for a failed store; skipped answers do not count against the result.
			return allStored;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		}
	}

	/**
	 * An empty map when the lookup fails or has no list, and then every downloaded answer is
	 * skipped.
	 */
	private Map<Long, Section> retrieveSectionsOfActivity(ActivityTask activityTask) {
		Map<Long, Section> sections = new HashMap<Long, Section>();
		DataResult<Section> dataResult = new SectionService(getContext()).retrieveSectionsFromActivityId(activityTask.getId());
		if (dataResult != null && dataResult.isOk() && dataResult.getQueryResult() != null) {
			for (Section section : dataResult.getQueryResult()) {
				sections.put(section.getId(), section);
			}
		}
		return sections;
	}

	/**
	 * Deletes the answers of the execution, forgets them in memory with the completed items, and
	 * unmarks its completed sections.
	 */
	private void removeCurrentAnswers(ActivityHistorical activityHistorical, Map<Long, Section> sections,
			FieldHistoricalService fieldHistoricalService, TaskExecutionManager taskExecutionManager) {
		// Stored answers are deleted first, then the in-memory ones.
		fieldHistoricalService.deleteByActivityHistorical(activityHistorical.getId());
		fieldHistoricalService.clearCurrentFieldHistoricalsAndCompletedItems(taskExecutionManager);

		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		// Only sections of the activity that the execution lists as completed are unmarked.
		for (Section section : sections.values()) {
			if (activityHistorical.containsCompletedSectionId(section.getId())) {
				activityHistoricalService.removeCompletedSectionFromActivityHistorical(section, taskExecutionManager);
			}
		}
	}

	/**
	 * Returns the cached item if present. Otherwise it reads the item from storage, unless it is
	 * the default item. When no item is found, a new Item with only its id set is used, so the
	 * item description and group ids copied from it keep their unset values. Whichever result is
	 * chosen is cached.
	 */
	private Item retrieveItem(long itemId, long defaultItemId, ItemService itemService, Map<Long, Item> itemsById) {
		Item item = itemsById.get(itemId);
		if (item != null) {
			return item;
		}
		// The default item is never read from storage.
		if (itemId != defaultItemId) {
			item = itemService.retrieveById(itemId);
		}
		if (item == null) {
			item = new Item();
			item.setId(itemId);
		}
		itemsById.put(itemId, item);
		return item;
	}

	/**
	 * The answer as the fields screen would have stored it; a list answer keeps its value and
	 * text as the chosen element.
	 */
	private FieldHistorical createFieldHistorical(ActivityHistoricalResponseHistory.FieldValue fieldValue, ActivityHistorical activityHistorical,
			Section section, Field field, Item item) {
		// Falls back to the value when the external value is null or empty; a value "3" with no
		// external value stores "3" in both.
		String externalValue = TextUtils.isEmpty(fieldValue.getExternalValue()) ? fieldValue.getValue() : fieldValue.getExternalValue();

		FieldHistorical fieldHistorical = new FieldHistorical();
		fieldHistorical.setActivityHistoricalId(activityHistorical.getId());
		fieldHistorical.setSectionId(section.getId());
		fieldHistorical.setFieldId(field.getId());
		fieldHistorical.setItemId(item.getId());
		fieldHistorical.setValue(fieldValue.getValue());
		fieldHistorical.setExternalValue(externalValue);
		// A list answer gets a single element built from the value and external value, and its
		// formatted text is the external value.
		if (LIST_FIELD_TYPE.equals(field.getFieldType())) {
			List<SimpleModel> listValue = new ArrayList<SimpleModel>();
			listValue.add(new SimpleModel(fieldValue.getValue(), externalValue, ""));
			fieldHistorical.setListValue(listValue);
			fieldHistorical.setFormattedListElementsWithAnswer(externalValue);
		}
		// Media answers are filtered out before this point, so every stored answer is marked
		// non-media with an empty identifier.
		fieldHistorical.setMediaAnswer(false);
		fieldHistorical.setMediaIdentifier("");

		fieldHistorical.setItemDescription(item.getDescription());
		fieldHistorical.setItemAlternativeId(item.getAlternativeId());
		fieldHistorical.setItemGroupId(item.getItemGroupId());
		fieldHistorical.setMasterGroupId(item.getMasterGroupId());
		fieldHistorical.setGroupingDuplicateItem(0);

		fieldHistorical.setSectionDescription(section.getDescription());
		fieldHistorical.setSectionAlternativeId(section.getAlternativeId());
		fieldHistorical.setExhibitionOrderSection(section.getExhibitionOrder());
		fieldHistorical.setSectionAllowsMultipleSameItemExecutions(section.isAllowDuplicateItems());

		fieldHistorical.setFieldDescription(field.getDescription());
		fieldHistorical.setFieldType(field.getFieldType());
		fieldHistorical.setFieldAlternativeId(field.getAlternativeId());
		fieldHistorical.setFieldVisible(field.isVisible());
		fieldHistorical.setFieldShowAtCheckData(field.isShowAtCheckData());
		fieldHistorical.setMustSaveHistorical(field.isMustSaveHistorical());
		fieldHistorical.setFieldSingleValue(field.getSingleValue());
		fieldHistorical.setSubType(field.getSubType());
		// The field holds this setting as an int; only 1 becomes true.
		fieldHistorical.setFieldShowAtItemsList(field.getShowAtItemList() == 1);
		fieldHistorical.setFieldListType(field.getListType());
		fieldHistorical.setApplyMask(field.getApplyMask());
		fieldHistorical.setFieldDecimalSize(field.getDecimalSize());
		fieldHistorical.setFieldFinancialSymbol(field.getFinancialSymbol());
		// The time of this import, not of the downloaded execution.
		fieldHistorical.setLastModificationTimestamp(System.currentTimeMillis());
		return fieldHistorical;
	}
}
