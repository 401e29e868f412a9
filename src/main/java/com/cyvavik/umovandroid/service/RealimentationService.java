package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Realimentation: the data collected in an activity is written back to the local copies of the
 * entities of the task, so the new values are seen on the device before the server sends them.
 * A section field feeds the custom fields that share its alternative id (compared without regard
 * to case): custom fields of the task's location, of the task, and, for answers given to an
 * item, of the item on the task (task item) and on the location (location item). The answer's
 * value is the internal value and its text the external value; the location's list of custom
 * fields is rebuilt when any of its fields changed.
 * <p>
 * The server does the same when it receives the activity historical, so nothing is sent from
 * here.
 */
public class RealimentationService extends Service {

	public RealimentationService(Context context) {
		super(context);
	}

	/**
	 * Writes the answers of the activity historical (only those of the item when one is given)
	 * to the custom fields they feed. An answer left empty clears the custom field, unless
	 * keepValuesOfEmptyAnswers is set. A failure is recorded and does not stop the finalization.
	 */
	public void updateEntitiesByCollectedData(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical, Item item,
			boolean keepValuesOfEmptyAnswers, TaskExecutionManager taskExecutionManager) {
		// Without a task or an activity historical, there is nothing to write to or read from.
		if (task == null || activityHistorical == null) {
			return;
		}

		// Anything thrown is recorded and swallowed, so values saved before the failure stay
		// saved.
		try {
			Map<String, List<CustomField>> customFieldsByAlternativeId = retrieveCustomFieldsFedByAnswers();
			// No custom field can be fed, so the answers are not read at all.
			if (customFieldsByAlternativeId.isEmpty()) {
				return;
			}

			List<FieldHistorical> answers = retrieveAnswers(activityHistorical, item, taskExecutionManager);
			FieldService fieldService = new FieldService(getContext());
			CustomFieldValueService customFieldValueService = new CustomFieldValueService(getContext());
			// Alternative id per field id for this run, so each field is looked up once; null
			// results are cached too.
			Map<Long, String> alternativeIdByFieldId = new HashMap<Long, String>();
			List<CustomFieldValue> changedLocationValues = new ArrayList<CustomFieldValue>();

			for (FieldHistorical answer : answers) {
				String alternativeId = getFieldAlternativeId(answer, fieldService, alternativeIdByFieldId);
				List<CustomField> customFields = alternativeId == null ? null : customFieldsByAlternativeId.get(alternativeId);
				if (customFields == null) {
					continue;
				}

				// An empty answer becomes null, which clears the custom field; its external value
				// is then null as well.
				String internalValue = TextUtils.isEmpty(answer.getValue()) ? null : answer.getValue();
				if (internalValue == null && keepValuesOfEmptyAnswers) {
					continue;
				}
				// Example: value "3" with external value "Three" stores 3 as the internal value
				// and Three as the external one. An empty external value falls back to "3".
				String externalValue = internalValue == null || TextUtils.isEmpty(answer.getExternalValue())
						? internalValue : answer.getExternalValue();

				for (CustomField customField : customFields) {
					long recordId = getRecordId(customField.getOwnerEntityType(), task, answer);
					// 0 means no record could be found for this owner type, so only this custom
					// field is skipped.
					if (recordId == 0) {
						continue;
					}
					customFieldValueService.saveValue(customField.getCentralId(), customField.getOwnerEntityType(), recordId, 0,
							internalValue, externalValue);
					if (customField.getOwnerEntityType() == CustomFieldEntityType.LOCATION) {
						// Location values are gathered so that the location's field list is
						// rebuilt once, after all answers.
						changedLocationValues.add(newValueForLocation(customField, recordId, internalValue, externalValue));
					}
				}
			}

			if (!changedLocationValues.isEmpty()) {
				updateLocationCustomFields(task, changedLocationValues, customFieldValueService);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Custom fields that may be fed, by lower-case alternative id. Item fields (of the item
	 * catalogue, shared by every task) are not fed.
	 */
	private Map<String, List<CustomField>> retrieveCustomFieldsFedByAnswers() {
		Map<String, List<CustomField>> customFieldsByAlternativeId = new HashMap<String, List<CustomField>>();
		List<CustomField> customFields = new CustomFieldService(getContext()).retrieveByOwnerEntityType(CustomFieldEntityType.LOCATION,
				CustomFieldEntityType.TASK, CustomFieldEntityType.TASK_ITEM, CustomFieldEntityType.LOCATION_ITEM);
		for (CustomField customField : customFields) {
			// A custom field without an alternative id cannot be matched, and structural ones are
			// never fed.
			if (TextUtils.isEmpty(customField.getAlternativeId()) || customField.isStructural()) {
				continue;
			}
			// Trimmed and lower-cased with Locale.ROOT, as in getFieldAlternativeId, so " Code "
			// and "CODE" both become "code" whatever the device locale.
			String key = customField.getAlternativeId().trim().toLowerCase(Locale.ROOT);
			List<CustomField> list = customFieldsByAlternativeId.get(key);
			if (list == null) {
				list = new ArrayList<CustomField>();
				customFieldsByAlternativeId.put(key, list);
			}
			list.add(customField);
		}
		return customFieldsByAlternativeId;
	}

	/**
	 * The stored answers of the activity historical, or those of the execution when none is
	 * stored yet; only the item's (and its duplicate grouping's) when an item is given.
	 */
	private List<FieldHistorical> retrieveAnswers(ActivityHistorical activityHistorical, Item item, TaskExecutionManager taskExecutionManager) {
		List<FieldHistorical> answers = new ArrayList<FieldHistorical>();
		DataResult<FieldHistorical> dataResult = new FieldHistoricalService(getContext()).retrieveByActivityHistorical(activityHistorical.getId());
		if (dataResult != null && dataResult.isOk() && dataResult.getQueryResult() != null) {
			answers.addAll(dataResult.getQueryResult());
		}

		// Execution answers are used only when nothing is stored for the historical; the two
		// sources are never combined.
		if (answers.isEmpty() && taskExecutionManager != null && taskExecutionManager.getCurrentFieldHistoricals() != null) {
			for (Map<String, Map<Long, FieldHistorical>> itemsHistoricals : taskExecutionManager.getCurrentFieldHistoricals().values()) {
				if (itemsHistoricals == null) {
					continue;
				}
				for (Map<Long, FieldHistorical> fieldsHistoricals : itemsHistoricals.values()) {
					if (fieldsHistoricals != null) {
						answers.addAll(fieldsHistoricals.values());
					}
				}
			}
		}

		if (item == null) {
			return answers;
		}
		List<FieldHistorical> itemAnswers = new ArrayList<FieldHistorical>();
		for (FieldHistorical answer : answers) {
			// Both the item and its duplicate grouping must match, so answers given to another
			// copy of the same item are left out.
			if (answer.getItemId() == item.getId() && answer.getGroupingDuplicateItem() == item.getGroupingDuplicateItemId()) {
				itemAnswers.add(answer);
			}
		}
		return itemAnswers;
	}

	private String getFieldAlternativeId(FieldHistorical answer, FieldService fieldService, Map<Long, String> alternativeIdByFieldId) {
		// containsKey rather than a null check, so a field known to have no alternative id is not
		// looked up again.
		if (alternativeIdByFieldId.containsKey(answer.getFieldId())) {
			return alternativeIdByFieldId.get(answer.getFieldId());
		}
		String alternativeId = answer.getFieldAlternativeId();
		// The answer's own alternative id comes first; the field is read only when that is empty.
		if (TextUtils.isEmpty(alternativeId)) {
			Field field = fieldService.retrieveById(answer.getFieldId());
			alternativeId = field == null ? null : field.getAlternativeId();
		}
		alternativeId = TextUtils.isEmpty(alternativeId) ? null : alternativeId.trim().toLowerCase(Locale.ROOT);
		alternativeIdByFieldId.put(answer.getFieldId(), alternativeId);
		return alternativeId;
	}

	/**
	 * The record the custom field's value belongs to: the task's location, the task, or the
	 * answer's item on the task or on the location (0 when the answer is not of an item, or the
	 * item is not on the task or location).
	 */
	private long getRecordId(CustomFieldEntityType entityType, Task task, FieldHistorical answer) {
		switch (entityType) {
			case LOCATION:
				return task.getLocationId();
			case TASK:
				return task.getId();
			case TASK_ITEM:
				// An item id of 0 or less means the answer was not given to an item.
				return answer.getItemId() <= 0 ? 0 : new TaskItemService(getContext()).getIdByTaskAndItem(task.getId(), answer.getItemId());
			case LOCATION_ITEM:
				// A task without a location has no location item.
				return answer.getItemId() <= 0 || task.getLocationId() == 0 ? 0
						: new LocationItemService(getContext()).getIdByLocationAndItem(task.getLocationId(), answer.getItemId());
			default:
				return 0;
		}
	}

	private CustomFieldValue newValueForLocation(CustomField customField, long locationId, String internalValue, String externalValue) {
		CustomFieldValue customFieldValue = new CustomFieldValue();
		customFieldValue.setCustomFieldId(customField.getCentralId());
		customFieldValue.setEntityType(CustomFieldEntityType.LOCATION);
		customFieldValue.setRecordId(locationId);
		// Null values are stored as empty strings, which remove the field from the location's
		// list.
		customFieldValue.setInternalValue(internalValue == null ? "" : internalValue);
		customFieldValue.setExternalValue(externalValue == null ? "" : externalValue);
		return customFieldValue;
	}

	/**
	 * Rebuilds the list of custom fields kept with the location (an empty value removes the
	 * field from it) and stores the location.
	 */
	private void updateLocationCustomFields(Task task, List<CustomFieldValue> changedValues, CustomFieldValueService customFieldValueService) {
		LocationService locationService = new LocationService(getContext());
		// The task's location id is looked up as a central id. When the location is missing, only
		// the saved custom field values remain.
		Location location = locationService.retrieveByCentralId(task.getLocationId()).getFirstElementFromQueryResult();
		if (location == null) {
			return;
		}
		customFieldValueService.convertCustomFieldValuesToLocalCustomFields(changedValues, location);
		locationService.update(location);
		// The task's loaded location also gets the rebuilt list, so holders of the task see the
		// new values without reloading it.
		if (task.getLocation() != null && task.getLocation().getCentralId() == location.getCentralId()) {
			task.getLocation().setCustomFieldsUniqueField(location.getCustomFieldsUniqueField());
		}
	}
}
