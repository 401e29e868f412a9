package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ValueExpressionDAO;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Value expressions (VALUEEXPRESSION): each writes its result to a field, and is attached to an
 * activity (object type 1), a section (2) or a field (3).
 */
public class ValueExpressionService extends CrudService<ValueExpressionVO> {

	private static final int OBJECT_TYPE_ACTIVITY = 1;
	private static final int OBJECT_TYPE_SECTION = 2;
	private static final int OBJECT_TYPE_FIELD = 3;

	/**
	 * The function that measures the distance travelled since the activity started.
	 */
	private static final String LINEAR_DISTANCE_FUNCTION = "$M{LINEAR_DISTANCE}";

	public ValueExpressionService(Context context) {
		super(new ValueExpressionDAO(context));
	}

	/**
	 * Ids of the fields in the activity task's sections, looked up with an ActivityTask that
	 * carries only its id.
	 */
	private Set<Long> getFieldIdsOfActivity(long activityTaskId) {
		ActivityTask activityTask = new ActivityTask();
		activityTask.setId(activityTaskId);
		Set<Long> fieldIds = new HashSet<Long>();
		for (Field field : new FieldService(getContext()).retrieveActivityTaskSectionFields(activityTask).getQueryResult()) {
			fieldIds.add(field.getId());
		}
		return fieldIds;
	}

	/**
	 * True when a field of the activity gets its value from the linear distance function, which
	 * needs the location of the device.
	 */
	public boolean existsLinearDistanceValueExpression(long activityTaskId) {
		Set<Long> fieldIds = null;
		for (ValueExpressionVO valueExpression : retrieveAll().getQueryResult()) {
			String expression = valueExpression.getExpression();
			if (expression != null && expression.contains(LINEAR_DISTANCE_FUNCTION)) {
				// The field ids are loaded only once a linear distance expression turns up, so
				// activities without one never query their fields.
				if (fieldIds == null) {
					fieldIds = getFieldIdsOfActivity(activityTaskId);
				}
				// The expression counts only when the field it writes belongs to this activity.
				if (fieldIds.contains(valueExpression.getFieldId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when some value expression writes the field or reads it ("$F{id}").
	 */
	public boolean thereIsValueExpressionByField(long fieldId) {
		// Same id rule as in ValidationExpressionService: for field 5, "$F{5}" and "$F{5[" match,
		// "$F{50}" does not.
		Pattern fieldReference = Pattern.compile("\\$F\\{" + fieldId + "[\\[}]");
		for (ValueExpressionVO valueExpression : retrieveAll().getQueryResult()) {
			// A field counts when an expression writes it, is attached to it or reads it.
			if (valueExpression.getFieldId() == fieldId
					|| (valueExpression.getObjectType() == OBJECT_TYPE_FIELD && valueExpression.getObjectId() == fieldId)
					|| (valueExpression.getExpression() != null && fieldReference.matcher(valueExpression.getExpression()).find())) {
				return true;
			}
		}
		return false;
	}

	public boolean thereIsValueExpressionsForActivityTask(long activityTaskId) {
		for (ValueExpressionVO valueExpression : retrieveAll().getQueryResult()) {
			// Only expressions attached to the activity itself; those attached to its sections or
			// fields are not counted here.
			if (valueExpression.getObjectType() == OBJECT_TYPE_ACTIVITY && valueExpression.getObjectId() == activityTaskId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a value expression is attached to the section or writes one of its fields.
	 */
	public boolean thereIsValueExpressionsForSection(Section section) {
		// The section must not be null; its id is read for every expression.
		Set<Long> fieldIds = null;
		for (ValueExpressionVO valueExpression : retrieveAll().getQueryResult()) {
			if (valueExpression.getObjectType() == OBJECT_TYPE_SECTION && valueExpression.getObjectId() == section.getId()) {
				return true;
			}
			// The section's fields are read once, at the first expression not attached to the
			// section, and reused for the rest.
			if (fieldIds == null) {
				fieldIds = new HashSet<Long>();
				List<Field> fields = new FieldService(getContext()).retrieveBySection(section).getQueryResult();
				for (Field field : fields) {
					fieldIds.add(field.getId());
				}
			}
			if (fieldIds.contains(valueExpression.getFieldId())) {
				return true;
			}
		}
		return false;
	}
}
