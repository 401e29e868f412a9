package com.cyvavik.umovandroid.lib.expressions.operand.item;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.List;

/**
 * Token "I": an attribute of the item being executed, "$I{description}". The attribute is "id",
 * "alternativeId", "description", "1" to "10" for the item's fixed custom fields, or the central
 * id of an item custom field; "[start;end]" after it takes part of the text.
 */
@FormulaOperandToken("I")
public class ItemOperand extends Operand {

	@FormulaOperandArg(0)
	private String attributeAndSubstring;

	private String[] getAttributeStartAndEnd() {
		return getAttributeIdStartAndEndSubstringIndexes(attributeAndSubstring);
	}

	/**
	 * The item set for expressions wins over the item being executed.
	 */
	private Item getCurrentItem() {
		// With no task manager there is no item, so calculateValue gives "".
		if (getTaskExecutionManager() == null) {
			return null;
		}
		Item item = getTaskExecutionManager().getCurrentItemForExpression();
		return item != null ? item : getTaskExecutionManager().getCurrentItem();
	}

	private String getItemAttribute(Item item, ItemOperandFieldType type) {
		switch (type) {
		case ID:
			return String.valueOf(item.getId());
		case ALTERNATIVEID:
			return item.getAlternativeId();
		case DESCRIPTION:
			return item.getDescription();
		case CUSTOMFIELD1:
			return item.getCustomField1();
		case CUSTOMFIELD2:
			return item.getCustomField2();
		case CUSTOMFIELD3:
			return item.getCustomField3();
		case CUSTOMFIELD4:
			return item.getCustomField4();
		case CUSTOMFIELD5:
			return item.getCustomField5();
		case CUSTOMFIELD6:
			return item.getCustomField6();
		case CUSTOMFIELD7:
			return item.getCustomField7();
		case CUSTOMFIELD8:
			return item.getCustomField8();
		case CUSTOMFIELD9:
			return item.getCustomField9();
		// CUSTOMFIELD10 lands here. CUSTOMFIELD never reaches this switch, because calculateValue
		// handles it first.
		default:
			return item.getCustomField10();
		}
	}

	/**
	 * With no item there is nothing to read and the value is "". An attribute the item does not
	 * have gives an invalid value.
	 */
	@Override
	public ExpressionValue calculateValue() {
		ItemOperandFieldType type = getItemField().getType();
		// A name that matches no type, as "name", is invalid even when no item is current.
		if (type == null) {
			return ExpressionValue.createInvalidValue();
		}

		Item item = getCurrentItem();
		if (item == null) {
			return new ExpressionValue("");
		}

		ExpressionValue value;
		if (type == ItemOperandFieldType.CUSTOMFIELD) {
			// Here the attribute name is the central id of the custom field.
			value = new CustomFieldValueService(getContext()).retrieveExpressionValue(item.getId(), getAttributeName(), null,
					getTaskExecutionManager(), false, false);
		} else {
			String attribute = getItemAttribute(item, type);
			value = new ExpressionValue(attribute == null ? "" : attribute);
		}

		// A null attribute has already become "", so the substring step always works on text.
		doSubstringOnValue(value, getAttributeStartAndEnd());
		return value;
	}

	/**
	 * Any attribute the operand knows maps to a column of the item table.
	 */
	@Override
	public boolean canBeConvertedToSQLClause(boolean isMultipleTask) {
		// A null type means the name is not an item attribute, so there is no column to use.
		return getItemField().getType() != null;
	}

	/**
	 * The item table is aliased I; a custom field is read from its first stored value.
	 */
	@Override
	public String convertToSQLClause(boolean isMultipleTask) {
		ItemOperandFieldType type = getItemField().getType();
		if (type == ItemOperandFieldType.CUSTOMFIELD) {
			return "(select CFV.internalValue from customFieldValue CFV where CFV.entityId = I.id and CFV.customFieldId = "
					+ Long.parseLong(getAttributeName()) + " limit 1)";
		}
		// Callers must check canBeConvertedToSQLClause first, because a null type throws here.
		return "I." + type.getDatabaseTableColumn();
	}

	/**
	 * The attribute without the substring part.
	 */
	public String getAttributeName() {
		String[] parts = getAttributeStartAndEnd();
		return parts == null ? null : parts[0];
	}

	public ItemField getItemField() {
		return new ItemField(ItemOperandFieldType.parseByAttributeName(getAttributeName()));
	}

	@Override
	public String getOperandDescription() {
		return getValue().getDescription();
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}

	/**
	 * The attribute of the item an operand reads.
	 */
	public static class ItemField {

		private final ItemOperandFieldType type;

		public ItemField(ItemOperandFieldType type) {
			this.type = type;
		}

		public ItemOperandFieldType getType() {
			return type;
		}
	}
}
