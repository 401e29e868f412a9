/*
 * Finds the entries of a custom entity that match several field conditions and returns one chosen
 * field of them as a list of models. calculateValue pairs each entity field id with one answer
 * read through getAnswerFieldIdRelationship, then lets CustomEntityEntryManipulator return the
 * matching values. Under the DarcyPacheco rules, a duplicated item narrows these values to one per
 * pass, using a static counter shared by every instance. When the feature toggle says the returned
 * field links to another entity, each value is treated as an entry id and turned into that entry's
 * alternative id, description and id.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.expressions.CustomEntityEntryManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Token "M" with first argument "CUSTOM_ENTITY_MULTIPLE_FILTER": a field of the entries of a
 * custom entity that meet several conditions at once,
 * "$M{CUSTOM_ENTITY_MULTIPLE_FILTER;entityId;fieldToReturn;entityField1,entityField2;answer1,answer2}".
 * Each entity field must hold the answer of the matching section field (or of an entity attribute
 * written "$L{...}", "$P{...}", "$T{...}", "$I{...}").
 * <p>
 * With the DarcyPacheco rules on, an item executed several times (duplicated item) takes one
 * matching entry per pass, in order; the position reached per expression and item is kept until
 * clearDarcyPachecoFieldItemAndIndex.
 */
@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CUSTOM_ENTITY_MULTIPLE_FILTER")
public class CustomEntityMultipleFilterFunctionOperand extends Operand {

	/**
	 * Maps "ownerExpressionId-itemId" to the next position to take. It is static, so positions
	 * persist across instances until cleared, and it is only touched through the two synchronized
	 * methods.
	 */
	private static final Map<String, Integer> darcyPachecoFieldItemAndIndex = new HashMap<String, Integer>();

	@FormulaOperandArg(1)
	private String customEntityId;

	@FormulaOperandArg(2)
	private String customFieldIdToReturn;

	@FormulaOperandArg(3)
	private String customFieldIds;

	@FormulaOperandArg(4)
	private String fieldIdsForRelationship;

	public static synchronized void clearDarcyPachecoFieldItemAndIndex() {
		darcyPachecoFieldItemAndIndex.clear();
	}

	/**
	 * Returns the stored position and stores the next one; the first call for "5-40" returns 0 and
	 * leaves 1, the second returns 1.
	 */
	private static synchronized int nextDarcyPachecoIndex(String key) {
		Integer index = darcyPachecoFieldItemAndIndex.get(key);
		int current = index == null ? 0 : index;
		darcyPachecoFieldItemAndIndex.put(key, current + 1);
		return current;
	}

	private List<String> splitIds(String ids) {
		return Arrays.asList(new StringUtils().split(ids, ",", false, true, true));
	}

	private Item getDuplicatedItemForExpression() {
		if (getTaskExecutionManager() == null) {
			return null;
		}
		Item item = getTaskExecutionManager().getCurrentItemForExpression();
		// An item counts as duplicated only when its grouping duplicate id is non-zero.
		return item != null && item.getGroupingDuplicateItemId() != 0 ? item : null;
	}

	private boolean isCustomFieldToReturnWithCustomEntityRelationship(FeatureToggle featureToggle) {
		if (!featureToggle.isCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction()) {
			return false;
		}
		try {
			// A return field id that is not a number skips the relationship lookup, so its values
			// stay plain text.
			return new CustomFieldService(getContext()).isCustomFieldWithCustomEntityRelationship(Long.parseLong(customFieldIdToReturn));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A different number of entity fields and answers gives an invalid value; no matching entry
	 * gives "".
	 */
	@Override
	public ExpressionValue calculateValue() {
		List<String> entityFieldIds = splitIds(customFieldIds);
		List<String> relationshipFieldIds = splitIds(fieldIdsForRelationship);
		// Fields and answers are matched by position, so "10,11" against "A" (2 against 1) cannot
		// be paired and gives an invalid value.
		if (entityFieldIds.isEmpty() || entityFieldIds.size() != relationshipFieldIds.size()) {
			return ExpressionValue.createInvalidValue();
		}

		List<String> answers = new ArrayList<String>();
		for (String relationshipFieldId : relationshipFieldIds) {
			try {
				answers.add(getAnswerFieldIdRelationship(relationshipFieldId));
			} catch (Exception e) {
				// An answer that cannot be read becomes "" so that it still takes its place and
				// the two lists stay aligned.
				answers.add("");
			}
		}

		List<String> values = new CustomEntityEntryManipulator(getContext(), getTaskExecutionManager())
				.getValuesOfFieldOfEntries(customFieldIdToReturn, customEntityId, entityFieldIds, answers);

		FeatureToggle featureToggle = new FeatureToggleService().getFeatureToggle();
		Item duplicatedItem = getDuplicatedItemForExpression();
		if (featureToggle.isEnableDarcyPachecoRules() && duplicatedItem != null && !values.isEmpty()) {
			// With no owner expression the key starts with 0, so such expressions share one
			// counter per item.
			long ownerId = getOwnerExpression() == null ? 0 : getOwnerExpression().getObjectId();
			int index = nextDarcyPachecoIndex(ownerId + "-" + duplicatedItem.getId());
			// A pass beyond the matches gets an empty list and thus "": with 2 values, the third
			// pass has index 2.
			values = index < values.size() ? Arrays.asList(values.get(index)) : new ArrayList<String>();
		}

		if (values.isEmpty()) {
			return new ExpressionValue("");
		}

		List<SimpleModel> models = new ArrayList<SimpleModel>();
		if (isCustomFieldToReturnWithCustomEntityRelationship(featureToggle)) {
			CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(getContext());
			for (String value : values) {
				try {
					// Entries that are not found are dropped; values that are not ids are kept as
					// their own text.
					CustomEntityEntry entry = customEntityEntryService.retrieveById(Long.parseLong(value));
					if (entry != null) {
						models.add(new SimpleModel(entry.getAlternativeId(), entry.getDescription(), String.valueOf(entry.getId())));
					}
				} catch (NumberFormatException e) {
					models.add(new SimpleModel(value, value, ""));
				}
			}
		} else {
			for (String value : values) {
				models.add(new SimpleModel(value, value, ""));
			}
		}
		return new ExpressionValue(models);
	}

	@Override
	public String getOperandDescription() {
		return getValue().getDescription();
	}

	/**
	 * The section fields whose answers filter the entries; entity attributes ("$...") are not
	 * fields.
	 */
	@Override
	public List<Long> getReferencedFieldIds() {
		List<Long> fieldIds = new ArrayList<Long>();
		for (String relationshipFieldId : splitIds(fieldIdsForRelationship)) {
			// Arguments starting with "$" are entity attributes, not section fields.
			if (!relationshipFieldId.startsWith("$")) {
				try {
					fieldIds.add(Long.parseLong(relationshipFieldId));
				} catch (NumberFormatException e) {
					// not a field id
				}
			}
		}
		return fieldIds;
	}
}
