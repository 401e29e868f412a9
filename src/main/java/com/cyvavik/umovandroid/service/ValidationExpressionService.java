package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ValidationExpressionDAO;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validation expressions (VALIDATIONEXPRESSION): conditions on activities (object type 1),
 * sections (2) and fields (3), checked at the moment each one names.
 */
public class ValidationExpressionService extends CrudService<ValidationExpressionVO> {

	private static final int OBJECT_TYPE_FIELD = 3;

	/**
	 * An item attribute read by an expression, "$I{description}".
	 */
	private static final Pattern ITEM_REFERENCE = Pattern.compile("\\$I\\{([^}\\[]*)");

	public ValidationExpressionService(Context context) {
		super(new ValidationExpressionDAO(context));
	}

	private static Pattern fieldReference(long fieldId) {
		// The id must be followed by "[" or "}", so for field 12, "$F{12}" and "$F{12[" match but
		// "$F{123}" does not.
		return Pattern.compile("\\$F\\{" + fieldId + "[\\[}]");
	}

	/**
	 * True when the list entries of the field are filtered by an expression that reads the other
	 * field, so a change in that field must reload the list.
	 */
	public boolean doesFieldFilterListContentByOtherField(Field field, long otherFieldId, TaskExecutionManager taskExecutionManager) {
		// A field never filters its list by its own value, and a null field has no list to reload.
		if (field == null || field.getId() == otherFieldId) {
			return false;
		}
		Pattern otherFieldReference = fieldReference(otherFieldId);
		for (ValidationExpressionVO validationExpression : retrieveAll().getQueryResult()) {
			// Only expressions that hide list entries when false and that belong to this field by
			// object id count.
			if (validationExpression.mustHideListEntryIfReturnFalse() && validationExpression.getObjectId() == field.getId()
					&& validationExpression.getExpression() != null
					&& otherFieldReference.matcher(validationExpression.getExpression()).find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The item attributes ("$I{...}") the expressions read.
	 */
	public Set<ItemOperandFieldType> getItemFieldsUsedByValidationExpressions(List<ValidationExpressionVO> validationExpressions) {
		Set<ItemOperandFieldType> itemFields = new HashSet<ItemOperandFieldType>();
		// A null list gives an empty set, never null.
		if (validationExpressions != null) {
			for (ValidationExpressionVO validationExpression : validationExpressions) {
				if (validationExpression.getExpression() == null) {
					continue;
				}
				Matcher matcher = ITEM_REFERENCE.matcher(validationExpression.getExpression());
				while (matcher.find()) {
					// Attribute names parseByAttributeName does not know give null and are left
					// out of the set.
					ItemOperandFieldType itemField = ItemOperandFieldType.parseByAttributeName(matcher.group(1));
					if (itemField != null) {
						itemFields.add(itemField);
					}
				}
			}
		}
		return itemFields;
	}

	/**
	 * The expressions that decide which items of the section are shown.
	 */
	public DataResult<ValidationExpressionVO> retrieveExpressionsThatHideItemsOfSection(long sectionId) {
		List<ValidationExpressionVO> expressions = new ArrayList<ValidationExpressionVO>();
		for (ValidationExpressionVO validationExpression : retrieveAll().getQueryResult()) {
			// Every stored expression is read on each call and filtered here by its hide flag and
			// object id.
			if (validationExpression.mustHideItemIfReturnFalse() && validationExpression.getObjectId() == sectionId) {
				expressions.add(validationExpression);
			}
		}
		// Always ok; the list is empty when no expression hides items of the section.
		return new DataResult<ValidationExpressionVO>(true, "", expressions);
	}

	/**
	 * True when a validation expression is attached to the field.
	 */
	public boolean thereAreValidationExpressionForField(long fieldId) {
		for (ValidationExpressionVO validationExpression : retrieveAll().getQueryResult()) {
			// Only expressions attached to the field count here; one that merely reads it is found
			// by thereIsValidationExpressionByField.
			if (validationExpression.getObjectType() == OBJECT_TYPE_FIELD && validationExpression.getObjectId() == fieldId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False for a null section; otherwise true when at least one expression hides items of it.
	 */
	public boolean thereAreValidationExpressionsThatHideItemsForSection(Section section) {
		return section != null && !retrieveExpressionsThatHideItemsOfSection(section.getId()).getQueryResult().isEmpty();
	}

	/**
	 * True when a validation expression is attached to the field or reads it ("$F{id}").
	 */
	public boolean thereIsValidationExpressionByField(long fieldId) {
		Pattern reference = fieldReference(fieldId);
		for (ValidationExpressionVO validationExpression : retrieveAll().getQueryResult()) {
			if ((validationExpression.getObjectType() == OBJECT_TYPE_FIELD && validationExpression.getObjectId() == fieldId)
					|| (validationExpression.getExpression() != null && reference.matcher(validationExpression.getExpression()).find())) {
				return true;
			}
		}
		return false;
	}
}
