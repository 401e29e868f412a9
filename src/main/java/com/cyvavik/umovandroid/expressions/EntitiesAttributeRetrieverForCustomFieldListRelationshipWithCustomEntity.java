package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads, for expressions, a custom field of an entity (task, location, agent, item...) whose
 * answers are entries of a custom entity: the value is the list of those entries.
 */
public class EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity {

	private final Context context;
	private final TaskExecutionManager taskExecutionManager;

	public EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity(Context context,
			TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}

	/**
	 * The entry id stored on the value wins when it is non-zero. Otherwise the internal value is
	 * parsed, so "15" gives 15 and "abc" gives 0.
	 */
	private long getEntryId(CustomFieldValue customFieldValue) {
		if (customFieldValue.getCustomEntityEntryId() != 0) {
			return customFieldValue.getCustomEntityEntryId();
		}
		try {
			return Long.parseLong(customFieldValue.getInternalValue());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The argument is the custom field's central id. The record is the one of the field's entity
	 * in the current execution; each stored value names an entry, which becomes a model of its
	 * alternative id, description and id. A blank value means the field is not such a list or has
	 * no answer.
	 */
	public ExpressionValue getValue(String arguments) {
		long customFieldCentralId;
		try {
			// A non-numeric argument gives a blank value instead of an exception.
			customFieldCentralId = Long.parseLong(arguments);
		} catch (NumberFormatException e) {
			return new ExpressionValue("");
		}

		CustomField customField = new CustomFieldService(context).retrieveByCentralId(customFieldCentralId);
		// Data source id 0 means the field is not tied to a custom entity.
		if (customField == null || customField.getCustomEntityDataSourceId() == 0) {
			return new ExpressionValue("");
		}

		List<CustomFieldValue> customFieldValues = new CustomFieldValueService(context)
				.retrieveByCustomField(customField, taskExecutionManager).getQueryResult();
		CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(context);
		List<SimpleModel> entries = new ArrayList<SimpleModel>();

		if (customFieldValues != null) {
			for (CustomFieldValue customFieldValue : customFieldValues) {
				// Values whose entry is not found are dropped, so the list can be shorter than the
				// stored values.
				CustomEntityEntry entry = customEntityEntryService.retrieveById(getEntryId(customFieldValue));
				if (entry != null) {
					entries.add(new SimpleModel(entry.getAlternativeId(), entry.getDescription(), String.valueOf(entry.getId())));
				}
			}
		}

		// An empty list is reported as the same blank value used for a missing field.
		if (entries.isEmpty()) {
			return new ExpressionValue("");
		}

		ExpressionValue value = new ExpressionValue(entries);
		// The field description is set only on a list value. Blank results carry none.
		value.setFieldDescription(customField.getDescription());
		return value;
	}
}
