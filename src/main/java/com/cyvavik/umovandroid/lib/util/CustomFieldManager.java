package com.cyvavik.umovandroid.lib.util;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.CustomFieldImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Works with the custom fields an entity keeps in its JSON field (keyed by central id, as text)
 * and with operands that read an entity attribute.
 */
public class CustomFieldManager {

	/**
	 * True for an operand that reads an attribute of a registered entity: location "$L{...}", agent
	 * "$P{...}", task "$T{...}" or item "$I{...}"; such a text is parsed as an operand instead of
	 * being taken as a field id.
	 */
	public static boolean isEntityCustomField(String operand) {
		// The text is trimmed first, so surrounding spaces still match. The prefix letter must be
		// uppercase, and the braces may hold anything, even nothing, as in "$T{}".
		return operand != null && operand.trim().matches("^\\$[LPTI]\\{.*\\}$");
	}

	/**
	 * The value of the custom field with the given central id: its list of identifiers and values
	 * when it has several, a single model when it has one, or its plain value. A field that is not
	 * there gives "".
	 */
	public ExpressionValue getCustomFieldExpressionValue(Hashtable<String, CustomFieldImpl> customFields, String argument,
			boolean legacyModeOnListExpressions) {
		if (customFields == null || argument == null) {
			return new ExpressionValue("");
		}

		// The table is keyed by central id as text, so central id 42 must be looked up as "42".
		CustomField customField = customFields.get(argument);
		if (customField == null) {
			return new ExpressionValue("");
		}

		List<?> identifiers = customField.getIdentifiers();
		List<?> values = customField.getValues();
		ExpressionValue expressionValue;

		// With no identifiers this is a plain field. A null value becomes "", so the result always
		// carries a value.
		if (identifiers == null || identifiers.isEmpty()) {
			expressionValue = new ExpressionValue(customField.getValue() == null ? "" : customField.getValue());
		} else if (identifiers.size() == 1) {
			expressionValue = new ExpressionValue(createModel(identifiers, values, 0));
		} else {
			List<SimpleModel> models = new ArrayList<SimpleModel>();
			for (int i = 0; i < identifiers.size(); i++) {
				models.add(createModel(identifiers, values, i));
			}
			expressionValue = new ExpressionValue(models, legacyModeOnListExpressions);
		}

		// Only a field that was found gets a description; the early "" results have none.
		expressionValue.setFieldDescription(customField.getDescription());
		return expressionValue;
	}

	private SimpleModel createModel(List<?> identifiers, List<?> values, int index) {
		String identifier = String.valueOf(identifiers.get(index));
		// When values is shorter, the identifier stands in for its value: identifiers [7, 9] with
		// values ["A"] give 7/"A" and 9/"9".
		String value = values != null && index < values.size() ? String.valueOf(values.get(index)) : identifier;
		return new SimpleModel(identifier, value, "");
	}

	/**
	 * The JSON an entity keeps its custom fields in, keyed by central id.
	 */
	public String getCustomFieldsAsJSON(Hashtable<String, CustomFieldImpl> customFields) {
		// Gson writes the Hashtable as one JSON object keyed by central id. A null table gives
		// "null".
		return new Gson().toJson(customFields);
	}
}
