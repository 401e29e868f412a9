package com.cyvavik.umovandroid.lib.expressions.operand;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Value that an operand or a whole expression yields. It is either a text (numbers, dates
 * "yyyy-MM-dd", times "HH:mm" and durations are texts read on demand) or a list of models, as a
 * multiple list answer or custom entity entries are. A text value may carry the list it came from
 * (a single list answer). The description is the label of where the value came from, such as the
 * field description.
 */
public class ExpressionValue {

	private static final String LEGACY_LIST_SEPARATOR = "@";
	private static final String LIST_SEPARATOR = ", ";

	private String description;
	private String stringValue;
	/**
	 * Never null: every constructor and setListValue copy into a fresh list, so later changes to
	 * the caller's list do not reach this value.
	 */
	private List<SimpleModel> listValue = new ArrayList<SimpleModel>();
	private boolean listTyped;
	private boolean legacyModeOnListExpressions;
	private boolean valid = true;

	private boolean dateTypeLoaded;
	private Date dateValue;
	private boolean yearMonthDayValue;
	private boolean timeValue;

	public ExpressionValue(String value) {
		this(null, value);
	}

	public ExpressionValue(String description, String value) {
		this.description = description;
		this.stringValue = value;
	}

	public ExpressionValue(SimpleModel model) {
		this.listTyped = true;
		if (model != null) {
			// A null model gives an empty list value that is still list-typed, so it reads as "".
			this.listValue.add(model);
		}
	}

	public ExpressionValue(List<SimpleModel> listValue) {
		this(listValue, false);
	}

	/**
	 * In legacy mode a list reads as its alternative ids joined by "@", as "A@B"; otherwise as its
	 * descriptions joined by ", ".
	 */
	public ExpressionValue(List<SimpleModel> listValue, boolean legacyModeOnListExpressions) {
		this.listTyped = true;
		this.legacyModeOnListExpressions = legacyModeOnListExpressions;
		if (listValue != null) {
			this.listValue.addAll(listValue);
		}
	}

	/**
	 * A value that could not be computed, such as a field that does not exist; it reads as "".
	 */
	public static ExpressionValue createInvalidValue() {
		ExpressionValue value = new ExpressionValue("");
		value.valid = false;
		return value;
	}

	/**
	 * Rebuilds a value written by toJsonString. Empty text gives "", and text that is not such a
	 * JSON is taken as a plain value.
	 */
	public static ExpressionValue createFromJsonString(String json) {
		if (StringUtils.isEmpty(json)) {
			return new ExpressionValue("");
		}
		try {
			JsonForm form = new Gson().fromJson(json, JsonForm.class);
			// Gson gives null for the JSON text null, which is then kept as a plain value.
			if (form == null) {
				return new ExpressionValue(json);
			}
			ExpressionValue value;
			if (form.listTyped) {
				value = new ExpressionValue(form.toModels(), form.legacy);
			} else {
				value = new ExpressionValue(form.description, form.value);
				// A text value keeps the list it carried, so a single list answer comes back with
				// its model.
				value.listValue.addAll(form.toModels());
			}
			// Set again because the list constructor takes no description.
			value.description = form.description;
			value.valid = form.valid;
			return value;
		} catch (JsonSyntaxException e) {
			return new ExpressionValue(json);
		} catch (IllegalStateException e) {
			return new ExpressionValue(json);
		}
	}

	/**
	 * Reads "12.5", "12,5" and "1.234,5"; null when the text is not a number.
	 */
	private static BigDecimal parseDecimal(String text) {
		if (text == null) {
			return null;
		}
		String number = text.trim();
		if (number.length() == 0) {
			return null;
		}
		int lastComma = number.lastIndexOf(',');
		int lastDot = number.lastIndexOf('.');
		// The separator seen last is the decimal one. "1.234,5" becomes "1234.5", and a lone comma
		// is decimal too: "1,234" reads as 1.234.
		if (lastComma > lastDot) {
			number = number.replace(".", "").replace(',', '.');
		} else if (lastComma != -1) {
			// A comma before the last dot is a thousands separator: "1,234.5" gives 1234.5.
			number = number.replace(",", "");
		}
		try {
			return new BigDecimal(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String joinList() {
		StringBuilder builder = new StringBuilder();
		for (SimpleModel model : listValue) {
			if (builder.length() > 0) {
				builder.append(legacyModeOnListExpressions ? LEGACY_LIST_SEPARATOR : LIST_SEPARATOR);
			}
			String text = legacyModeOnListExpressions ? model.getAlternativeId() : model.getDescription();
			// A null id or description leaves an empty slot between separators, as "A@@C".
			builder.append(text == null ? "" : text);
		}
		return builder.toString();
	}

	/**
	 * Works out once whether the text is a date, a time or a date and time.
	 */
	private void loadDateType() {
		if (dateTypeLoaded) {
			return;
		}
		// Set before the checks, so a text that is not a date is not examined again until
		// setStringValue clears the flag.
		dateTypeLoaded = true;
		yearMonthDayValue = false;
		timeValue = false;
		dateValue = null;

		if (isListTyped() || StringUtils.isEmpty(stringValue)) {
			return;
		}

		String text = stringValue.trim();
		DateFormatter dateFormatter = new DateFormatter();

		if (text.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
			dateValue = dateFormatter.convertStringDBFormatToDate(text, true, false);
			yearMonthDayValue = dateValue != null;
		} else if (text.matches("^\\d{1,2}:\\d{2}$")) {
			dateValue = dateFormatter.convertStringDBFormatToDate(text, false, true);
			timeValue = dateValue != null;
		} else if (text.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$")) {
			dateValue = dateFormatter.convertStringDBFormatToDate(text, true, true);
		} else if (text.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$")) {
			dateValue = dateFormatter.convertStringInternalFormatToDateAndTime(text);
		}
	}

	private boolean isListTyped() {
		return listTyped;
	}

	public String getDescription() {
		// Falls back to the value's own text, which toString never returns as null.
		return description != null ? description : toString();
	}

	/**
	 * True when the list holds entries of a custom entity, that is models carrying an object id.
	 */
	public boolean hasValueFromCustomEntity() {
		// Only the first model is looked at.
		return !listValue.isEmpty() && !StringUtils.isEmpty(listValue.get(0).getObjectId());
	}

	/**
	 * An empty text, or an empty list for list values.
	 */
	public boolean isBlankValue() {
		if (isListTyped()) {
			// A list value is blank only when its list is empty, whatever text it holds.
			return listValue.isEmpty();
		}
		return StringUtils.isEmpty(stringValue);
	}

	public boolean isIntegerValue() {
		// Only whole numbers count: "12.5" and "12,0" are not integers.
		return toInteger() != null;
	}

	public boolean isInvalid() {
		return !valid;
	}

	/**
	 * True for a time "HH:mm".
	 */
	public boolean isTimeValue() {
		loadDateType();
		return timeValue;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * True for a date "yyyy-MM-dd".
	 */
	public boolean isYearMonthDayValue() {
		loadDateType();
		return yearMonthDayValue;
	}

	public void setFieldDescription(String fieldDescription) {
		this.description = fieldDescription;
	}

	public void setListValue(List<SimpleModel> listValue) {
		this.listValue = new ArrayList<SimpleModel>();
		if (listValue != null) {
			this.listValue.addAll(listValue);
		}
	}

	/**
	 * Replaces the value by a text; a list value becomes a text value.
	 */
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
		// The former list is kept, so the text still carries it, as a single list answer does.
		this.listTyped = false;
		// Makes loadDateType read the new text instead of the cached result.
		this.dateTypeLoaded = false;
	}

	/**
	 * Date, time or date and time of the text, or null. It also records which of them the text
	 * is, read by isYearMonthDayValue and isTimeValue.
	 */
	public Date toDate() {
		loadDateType();
		return dateValue;
	}

	public BigDecimal toDecimal() {
		if (isListTyped()) {
			return null;
		}
		return parseDecimal(stringValue);
	}

	public BigInteger toInteger() {
		if (isListTyped() || stringValue == null) {
			return null;
		}
		try {
			return new BigInteger(stringValue.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String toJsonString() {
		JsonForm form = new JsonForm();
		// A list value writes no text, because its list already holds it.
		form.value = isListTyped() ? null : stringValue;
		form.description = description;
		form.listTyped = listTyped;
		form.legacy = legacyModeOnListExpressions;
		form.valid = valid;
		form.list = new ArrayList<JsonModel>();
		for (SimpleModel model : listValue) {
			JsonModel jsonModel = new JsonModel();
			jsonModel.alternativeId = model.getAlternativeId();
			jsonModel.description = model.getDescription();
			jsonModel.objectId = model.getObjectId();
			form.list.add(jsonModel);
		}
		return new Gson().toJson(form);
	}

	/**
	 * The models of the value: the list of a list value, or the list a text value carries (a
	 * single list answer); empty for a plain text.
	 */
	public List<SimpleModel> toList() {
		// This is the value's own list, not a copy, so changing it changes this value.
		return listValue;
	}

	/**
	 * Like toList, but a text value gives one model whose alternative id and description are the
	 * text.
	 */
	public List<SimpleModel> toModelList() {
		if (!listValue.isEmpty()) {
			return listValue;
		}
		List<SimpleModel> models = new ArrayList<SimpleModel>();
		if (!StringUtils.isEmpty(stringValue)) {
			models.add(new SimpleModel(stringValue, stringValue, ""));
		}
		return models;
	}

	/**
	 * The first model of the list, or a model made of the text.
	 */
	public SimpleModel toSimpleModel() {
		if (!listValue.isEmpty()) {
			return listValue.get(0);
		}
		String text = stringValue == null ? "" : stringValue;
		return new SimpleModel(text, text, "");
	}

	@Override
	public String toString() {
		if (isListTyped()) {
			return joinList();
		}
		return stringValue == null ? "" : stringValue;
	}

	/**
	 * Shape of a value in JSON, as components keep the last value set by expressions.
	 */
	private static class JsonForm {
		String value;
		String description;
		boolean listTyped;
		boolean legacy;
		/**
		 * Defaults to true so JSON written without this field reads back as a valid value.
		 */
		boolean valid = true;
		List<JsonModel> list;

		List<SimpleModel> toModels() {
			List<SimpleModel> models = new ArrayList<SimpleModel>();
			if (list != null) {
				for (JsonModel jsonModel : list) {
					models.add(new SimpleModel(jsonModel.alternativeId, jsonModel.description, jsonModel.objectId));
				}
			}
			return models;
		}
	}

	private static class JsonModel {
		String alternativeId;
		String description;
		String objectId;
	}
}
