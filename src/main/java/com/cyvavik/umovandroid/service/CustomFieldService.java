package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.CustomFieldDAO;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Custom fields the server defines for tasks, locations, people, items and custom entities
 * (CUSTOMFIELD, keyed by central id), and their values on the current task and location in the
 * old custom field structure.
 */
public class CustomFieldService extends CrudService<CustomField> {

	public CustomFieldService(Context context) {
		super(new CustomFieldDAO(context));
	}

	/**
	 * Returns null when no field has that central id.
	 */
	public CustomField retrieveByCentralId(long centralId) {
		// This relies on the DAO's default comparison matching on the central id. Only the first
		// match is returned.
		CustomField customFieldToFind = new CustomField();
		customFieldToFind.setCentralId(centralId);
		return retrieve(customFieldToFind).getFirstElementFromQueryResult();
	}

	/**
	 * The custom entity whose entries are the options of the field, or 0 when the field has none
	 * (or does not exist).
	 */
	public long getCustomEntityIdFromCustomFieldWithEntityRelationship(long customFieldCentralId) {
		CustomField customField = retrieveByCentralId(customFieldCentralId);
		// Since 0 means no relationship, callers cannot tell a missing field from a field without
		// a data source.
		return customField != null ? customField.getCustomEntityDataSourceId() : 0;
	}

	public boolean isCustomFieldWithCustomEntityRelationship(long customFieldCentralId) {
		CustomField customField = retrieveByCentralId(customFieldCentralId);
		return customField != null && customField.hasDataFromCustomEntity();
	}

	/**
	 * Fields of the given entity, in display order.
	 */
	public List<CustomField> retrieveByOwnerEntityType(CustomFieldEntityType... ownerEntityTypes) {
		List<CustomField> customFields = new ArrayList<CustomField>();
		// Every field is loaded and filtered in memory. The break adds a field only once even if
		// it matches several of the given types, and passing no types gives an empty list.
		for (CustomField customField : retrieveAll().getQueryResult()) {
			for (CustomFieldEntityType ownerEntityType : ownerEntityTypes) {
				if (customField.getOwnerEntityType() == ownerEntityType) {
					customFields.add(customField);
					break;
				}
			}
		}
		// The sort is ascending by display order. Collections.sort is stable, so fields with the
		// same order keep the order they were read in.
		Collections.sort(customFields, new Comparator<CustomField>() {
			@Override
			public int compare(CustomField first, CustomField second) {
				return first.getDisplayOrder() - second.getDisplayOrder();
			}
		});
		return customFields;
	}

	public List<CustomField> retrieveByEntityTypeItemAndAlowedToViewTrue() {
		List<CustomField> customFields = new ArrayList<CustomField>();
		for (CustomField customField : retrieveByOwnerEntityType(CustomFieldEntityType.ITEM)) {
			if (customField.isAllowedToView()) {
				customFields.add(customField);
			}
		}
		return customFields;
	}

	/**
	 * Task and location fields the agent may search tasks by.
	 */
	public List<CustomField> retrieveCustomFieldsFromTaskAndLocationUsedAsCriteriaOnSearch() {
		List<CustomField> customFields = new ArrayList<CustomField>();
		for (CustomField customField : retrieveByOwnerEntityType(CustomFieldEntityType.TASK, CustomFieldEntityType.LOCATION)) {
			if (customField.isShowAsSearchCriteria()) {
				customFields.add(customField);
			}
		}
		return customFields;
	}

	/**
	 * The structural fields of the entity that hold the item mix.
	 */
	public DataResult<CustomField> retrieveStructuralAndStructuralItemMixFunction(CustomFieldEntityType customFieldEntityType) {
		List<CustomField> customFields = new ArrayList<CustomField>();
		for (CustomField customField : retrieveByOwnerEntityType(customFieldEntityType)) {
			if (customField.isStructural() && customField.getStructuralFunction() == CustomFieldStructuralFunctionType.ITEM_MIX) {
				customFields.add(customField);
			}
		}
		// The result is always successful, and empty when no field matches.
		return new DataResult<CustomField>(true, "", customFields);
	}

	/**
	 * The structural field of the entity with the given function, or null.
	 */
	public CustomField retrieveStructuralCustomField(CustomFieldEntityType customFieldEntityType, CustomFieldStructuralFunctionType customFieldStructuralFunctionType) {
		// When several fields match, the first one in display order is returned.
		for (CustomField customField : retrieveByOwnerEntityType(customFieldEntityType)) {
			if (customField.isStructural() && customField.getStructuralFunction() == customFieldStructuralFunctionType) {
				return customField;
			}
		}
		return null;
	}

	/**
	 * Location fields of the current task's location with their values; with allFields false only
	 * those the agent may see.
	 */
	public List<CustomFieldImpl> getCustomFieldsLocationWithValues(boolean allFields) {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		// Without a current task, the values are looked up for record id 0.
		long locationId = task != null ? task.getLocationId() : 0;
		return getCustomFieldsWithValues(CustomFieldEntityType.LOCATION, locationId, allFields);
	}

	/**
	 * Task fields of the current task with their values, those the agent may see.
	 */
	public List<CustomFieldImpl> getCustomFieldsTaskWithValues() {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		long taskId = task != null ? task.getId() : 0;
		return getCustomFieldsWithValues(CustomFieldEntityType.TASK, taskId, false);
	}

	private List<CustomFieldImpl> getCustomFieldsWithValues(CustomFieldEntityType ownerEntityType, long recordId, boolean allFields) {
		CustomFieldValueService customFieldValueService = getServiceProvider().getService(CustomFieldValueService.class);
		List<CustomFieldImpl> customFieldsWithValues = new ArrayList<CustomFieldImpl>();

		for (CustomField customField : retrieveByOwnerEntityType(ownerEntityType)) {
			if (!allFields && !customField.isAllowedToView()) {
				continue;
			}

			List<CustomFieldValue> values = customFieldValueService.retrieveByRecordIdAndCustomFieldId(recordId, customField.getCentralId()).getQueryResult();
			// Fields without any stored value are left out, whatever allFields says.
			if (values.isEmpty()) {
				continue;
			}

			StringBuilder value = new StringBuilder();
			for (CustomFieldValue customFieldValue : values) {
				// The internal and external values are appended in step, so index i of both lists
				// belongs to the same stored value.
				customField.getIdentifiers().add(customFieldValue.getInternalValue());
				customField.getValues().add(customFieldValue.getExternalValue());
				if (value.length() > 0) {
					value.append(", ");
				}
				// The shown value joins the external values. For example, "Red" and "Blue" give
				// "Red, Blue".
				value.append(customFieldValue.getExternalValue());
			}
			customField.setValue(value.toString());
			customFieldsWithValues.add(new CustomFieldImpl(customField));
		}
		return customFieldsWithValues;
	}
}
