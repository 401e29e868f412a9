package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;

/**
 * Resolves attributes of a task for expressions, each paired with a translated label. Task lists
 * publish the task of the row being drawn through setCurrentTaskFromTaskListAdapter, so its
 * exhibition expressions read that task; otherwise the task being executed is read.
 */
public class TaskAttributeRetriever extends DefaultEntitiesAttributeRetriever {

	/**
	 * This field is static, so while it is set it overrides the executing task for every instance.
	 * It must be cleared after each row.
	 */
	private static Task currentTaskFromTaskListAdapter;

	public TaskAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	/**
	 * Set before the exhibition expressions of a row are parsed, and set back to null after.
	 */
	public static void setCurrentTaskFromTaskListAdapter(Task task) {
		currentTaskFromTaskListAdapter = task;
	}

	private Task getTask() {
		if (currentTaskFromTaskListAdapter != null) {
			return currentTaskFromTaskListAdapter;
		}
		// With neither a list task nor a manager, there is no task and every attribute reads as
		// "".
		return getTaskExecutionManager() == null ? null : getTaskExecutionManager().getCurrentTask();
	}

	private ExpressionValue createValue(String attribute, String value) {
		// The label key is "task." plus the attribute, e.g. "task.description". A null value
		// becomes "".
		return new ExpressionValue(LanguageService.getValue(getContext(), "task." + attribute), value == null ? "" : value);
	}

	private ExpressionValue createCustomFieldValue(String number, String value) {
		// The label key is "task.customField" plus the number, e.g. "task.customField3".
		return new ExpressionValue(LanguageService.getValue(getContext(), "task.customField" + number), value == null ? "" : value);
	}

	/**
	 * Fixed attribute names are matched exactly; "1" to "10" are the task's fixed custom fields and
	 * any other number a task custom field by central id. With no task the value is "".
	 */
	public ExpressionValue getTaskAttribute(String attribute) {
		Task task = getTask();
		if (task == null) {
			// No label is given, only an empty value.
			return new ExpressionValue(null, "");
		}

		// Names are compared case-sensitively, so "ID" falls through to the custom field lookup.
		if (attribute.equals("id")) {
			return createValue(attribute, String.valueOf(task.getId()));
		} else if (attribute.equals("alternativeId")) {
			return createValue(attribute, task.getAlternativeId());
		} else if (attribute.equals("description")) {
			return createValue(attribute, task.getDescription());
		} else if (attribute.equals("observation")) {
			return createValue(attribute, task.getObservation());
		} else if (attribute.equals("dateAndTime")) {
			return createValue(attribute, task.getDateAndTime());
		} else if (attribute.equals("expectedEndingDateAndTime")) {
			return createValue(attribute, task.getExpectedEndingDateAndTime());
		} else if (attribute.equals("priority")) {
			return createValue(attribute, String.valueOf(task.getPriority()));
		} else if (attribute.equals("groupingField")) {
			return createValue(attribute, task.getGroupingField());
		} else if (attribute.equals("checkinStartTime")) {
			return createValue(attribute, task.getCheckinStartTime());
		} else if (attribute.equals("locationAlternativeId")) {
			return createValue(attribute, task.getLocationAlternativeId());
		} else if (attribute.equals("locationDescription")) {
			return createValue(attribute, task.getLocationDescription());
		} else if (attribute.equals("locationCorporateName")) {
			return createValue(attribute, task.getLocationCorporateName());
		} else if (attribute.equals("locationAddress")) {
			return createValue(attribute, task.getLocationAddress());
		} else if (attribute.equals("1")) {
			return createCustomFieldValue(attribute, task.getCustomField1());
		} else if (attribute.equals("2")) {
			return createCustomFieldValue(attribute, task.getCustomField2());
		} else if (attribute.equals("3")) {
			return createCustomFieldValue(attribute, task.getCustomField3());
		} else if (attribute.equals("4")) {
			return createCustomFieldValue(attribute, task.getCustomField4());
		} else if (attribute.equals("5")) {
			return createCustomFieldValue(attribute, task.getCustomField5());
		} else if (attribute.equals("6")) {
			return createCustomFieldValue(attribute, task.getCustomField6());
		} else if (attribute.equals("7")) {
			return createCustomFieldValue(attribute, task.getCustomField7());
		} else if (attribute.equals("8")) {
			return createCustomFieldValue(attribute, task.getCustomField8());
		} else if (attribute.equals("9")) {
			return createCustomFieldValue(attribute, task.getCustomField9());
		} else if (attribute.equals("10")) {
			return createCustomFieldValue(attribute, task.getCustomField10());
		}

		// Other names are task custom fields looked up by the task's id; a name that is not a
		// number fails there.
		return getCustomFieldValueService().retrieveExpressionValue(task.getId(), attribute, null,
				getTaskExecutionManager(), false, false);
	}

	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return CustomFieldEntityType.TASK;
	}
}
