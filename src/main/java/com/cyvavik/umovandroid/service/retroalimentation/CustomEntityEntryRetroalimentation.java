package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationFields;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.RetroalimentationRollbackService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Retroalimentation of the entries of a custom entity: the entity the retroalimentation's custom
 * fields belong to.
 * <p>
 * The entries to update are found by the key fields of the retroalimentation: the entries of the
 * entity whose key field (an attribute, "id", "alternativeId" or "description", or a custom field)
 * equals the answer of the key's section field. A field is a key when its operator is "key" (or
 * "=="); a field writing to the attribute "id" is always a key: the answer names the entry (for
 * example a list of the entity's entries). Without keys, or when a key was not answered, no entry
 * is updated. Keys are not changed by an update.
 * <p>
 * An insertion makes a new entry of the entity (with a negative id, as it does not come from the
 * server) holding the answers: attributes "description" and "alternativeId", and the custom
 * fields (keys included).
 */
public class CustomEntityEntryRetroalimentation extends EntityRetroalimentation {

	private static final String TYPE_PROPERTY = "property";
	private static final String TYPE_CUSTOM_FIELD = "customField";
	private static final String PROPERTY_ID = "id";
	private static final String PROPERTY_DESCRIPTION = "description";
	private static final String PROPERTY_ALTERNATIVE_ID = "alternativeId";
	private static final String KEY_OPERATOR = "key";
	private static final String KEY_OPERATOR_SYMBOL = "==";

	private final CustomEntityEntryService customEntityEntryService;
	/**
	 * Entries the following fields write to: the entries the keys matched, or the single entry
	 * just inserted.
	 */
	private List<CustomEntityEntry> customEntityEntriesToBeUpdated = new ArrayList<CustomEntityEntry>();
	private boolean recordsToBeInsertedAfterUpdateOperation;
	/**
	 * Entries made by this object: their changes register no rollback, as undoing the insertion
	 * removes them whole.
	 */
	private final Set<Long> insertedEntryIds = new HashSet<Long>();
	/**
	 * Attribute changes are gathered by entry id and stored once in onRetroalimentationFieldsEnd;
	 * the map keeps the order of first change.
	 */
	private final Map<Long, CustomEntityEntry> entriesWithChangedProperties = new LinkedHashMap<Long, CustomEntityEntry>();
	/**
	 * Null until first computed, then cached for the life of this object, 0 included.
	 */
	private Long customEntityId;

	public CustomEntityEntryRetroalimentation(Context context) {
		super(context);
		this.customEntityEntryService = new CustomEntityEntryService(context);
	}

	/**
	 * Finds the entries the key fields point to. With insertWhenNoneIsFound (insert or update) a
	 * new entry is to be made when none is found.
	 */
	public void loadCustomEntityEntriesToBeUpdated(ActivityHistorical activityHistorical, boolean insertWhenNoneIsFound) {
		customEntityEntriesToBeUpdated = retrieveEntriesMatchingKeyFields(activityHistorical);
		// An insertion is due only for insert-or-update with no entry found; any match means
		// update only.
		recordsToBeInsertedAfterUpdateOperation = insertWhenNoneIsFound && customEntityEntriesToBeUpdated.isEmpty();
	}

	public boolean thereAreRecordsToBeUpdated() {
		return !customEntityEntriesToBeUpdated.isEmpty();
	}

	public boolean thereAreRecordsToBeInsertedAfterUpdateOperation() {
		return recordsToBeInsertedAfterUpdateOperation;
	}

	/**
	 * Makes the entry with the answers of every field of the retroalimentation (keys included).
	 * Arithmetic operators are applied over an empty value. Nothing is made when the
	 * retroalimentation names no entity.
	 */
	public void insertCustomEntityEntry(ActivityHistorical activityHistorical) {
		// Cleared before anything else, so the insertion is not tried again even when no entity is
		// known.
		recordsToBeInsertedAfterUpdateOperation = false;
		long customEntityId = getCustomEntityId();
		if (customEntityId <= 0) {
			return;
		}

		List<RetroalimentationFields> fieldsList = getFields();
		CustomEntityEntry entry = new CustomEntityEntry();
		// A negative id marks the entry as made on the device rather than sent by the server.
		entry.setId(customEntityEntryService.getNextMinorNegativeId());
		entry.setCustomEntityId(customEntityId);
		for (RetroalimentationFields fields : fieldsList) {
			// First pass sets only attributes, before create, so the entry is stored with them;
			// "id" is not written.
			if (!TYPE_PROPERTY.equals(fields.getToFieldIdType())) {
				continue;
			}
			FieldHistorical answer = retrieveAnswer(fields.getFromSectionFieldId(), activityHistorical);
			if (PROPERTY_DESCRIPTION.equals(fields.getToFieldId())) {
				entry.setDescription(getExternalAnswer(answer));
			} else if (PROPERTY_ALTERNATIVE_ID.equals(fields.getToFieldId())) {
				entry.setAlternativeId(getInternalAnswer(answer));
			}
		}

		DataResult<CustomEntityEntry> dataResult = customEntityEntryService.create(entry);
		if (dataResult == null || !dataResult.isOk()) {
			// A failed create keeps the former entries to update and writes no custom field.
			return;
		}
		insertedEntryIds.add(entry.getId());
		if (canRegisterRollback()) {
			new RetroalimentationRollbackService(getContext()).registerInsertedCustomEntityEntry(entry, getRollbackActivityHistoricalId(),
					getRollbackSectionId(), getRollbackItemId(), getRollbackGroupingDuplicateItemId());
		}

		// From here the new entry is the only one later fields update.
		customEntityEntriesToBeUpdated = new ArrayList<CustomEntityEntry>(Collections.singletonList(entry));
		// Custom fields need the stored entry, so they come after create; keys are written too, as
		// a new entry has no value to match.
		for (RetroalimentationFields fields : fieldsList) {
			if (!TYPE_CUSTOM_FIELD.equals(fields.getToFieldIdType())) {
				continue;
			}
			long customFieldId = parseCustomFieldId(fields.getToFieldId());
			// A field id that is not a number parses to 0 and is skipped.
			if (customFieldId != 0) {
				writeCustomFieldValue(entry, customFieldId, retrieveAnswer(fields.getFromSectionFieldId(), activityHistorical),
						fields.isMustDeleteToFieldValueWhenFromSectionFieldIsNull(), RetroalimentationOperator.parse(fields.getOperator()));
			}
		}
	}

	@Override
	public void onRetroalimentationFieldsStart() {
		// Each pass over the fields starts with no pending attribute changes.
		entriesWithChangedProperties.clear();
	}

	/**
	 * Stores the entries whose attributes were changed.
	 */
	@Override
	public void onRetroalimentationFieldsEnd() {
		for (CustomEntityEntry entry : entriesWithChangedProperties.values()) {
			customEntityEntryService.update(entry);
		}
		entriesWithChangedProperties.clear();
	}

	@Override
	public void createOrUpdateCustomFieldValue(long toCustomFieldId, long fromSectionFieldId, ActivityHistorical activityHistorical,
			boolean mustDeleteWhenNull, String operator) {
		// Key custom fields are never written on update, so the entries keep matching their keys.
		if (customEntityEntriesToBeUpdated.isEmpty() || isKeyCustomField(toCustomFieldId)) {
			return;
		}

		FieldHistorical answer = retrieveAnswer(fromSectionFieldId, activityHistorical);
		RetroalimentationOperator retroalimentationOperator = RetroalimentationOperator.parse(operator);
		for (CustomEntityEntry entry : customEntityEntriesToBeUpdated) {
			writeCustomFieldValue(entry, toCustomFieldId, answer, mustDeleteWhenNull, retroalimentationOperator);
		}
	}

	/**
	 * Only "description" (with the answer as shown) and "alternativeId" (with the answer's value)
	 * are written; "id" only names the entries.
	 */
	@Override
	public void updateProperty(String property, long fromSectionFieldId, ActivityHistorical activityHistorical, boolean mustDeleteWhenNull) {
		boolean isDescription = PROPERTY_DESCRIPTION.equals(property);
		// Only description and alternativeId can change, and not when they are keys; "id" is
		// always a key.
		if (customEntityEntriesToBeUpdated.isEmpty() || (!isDescription && !PROPERTY_ALTERNATIVE_ID.equals(property))
				|| isKeyProperty(property)) {
			return;
		}

		FieldHistorical answer = retrieveAnswer(fromSectionFieldId, activityHistorical);
		String value = isDescription ? getExternalAnswer(answer) : getInternalAnswer(answer);
		// An empty answer changes nothing unless the field asks to clear the value; then the
		// attribute becomes null.
		if (value == null && !mustDeleteWhenNull) {
			return;
		}

		for (CustomEntityEntry entry : customEntityEntriesToBeUpdated) {
			String formerValue = isDescription ? entry.getDescription() : entry.getAlternativeId();
			// An unchanged value is neither stored nor registered for rollback.
			if (TextUtils.equals(formerValue, value)) {
				continue;
			}
			if (isDescription) {
				entry.setDescription(value);
			} else {
				entry.setAlternativeId(value);
			}
			entriesWithChangedProperties.put(entry.getId(), entry);

			// The former value is registered for each entry, so each can be restored on its own.
			if (canRegisterRollback() && !insertedEntryIds.contains(entry.getId())) {
				new RetroalimentationRollbackService(getContext()).registerPropertyChange(entry, property, formerValue,
						getRollbackActivityHistoricalId(), getRollbackSectionId(), getRollbackItemId(),
						getRollbackGroupingDuplicateItemId());
			}
		}
	}

	/**
	 * Writes one custom field of the entry and keeps how to undo it (not for entries this run
	 * made, which are removed whole). Arithmetic on a value that is not a number leaves it.
	 */
	private void writeCustomFieldValue(CustomEntityEntry entry, long customFieldId, FieldHistorical answer, boolean mustDeleteWhenNull,
			RetroalimentationOperator operator) {
		String internalAnswer = getInternalAnswer(answer);
		CustomFieldValue current = customEntityEntryService.retrieveCustomFieldValue(entry, customFieldId);
		String currentValue = current == null ? null : current.getInternalValue();

		String newInternal;
		String newExternal;
		RetroalimentationOperator appliedOperator = operator;
		// An empty answer clears the value only when asked and when there is one; it is recorded
		// as a replacement.
		if (internalAnswer == null) {
			if (!mustDeleteWhenNull || current == null) {
				return;
			}
			newInternal = null;
			newExternal = null;
			appliedOperator = RetroalimentationOperator.REPLACE;
		} else if (operator.isArithmetic()) {
			newInternal = operator.apply(currentValue, internalAnswer);
			if (TextUtils.equals(newInternal, currentValue)) {
				return;
			}
			newExternal = newInternal;
		} else {
			// A plain write always replaces; it is skipped when both the internal and the shown
			// value already match.
			newInternal = internalAnswer;
			newExternal = getExternalAnswer(answer);
			appliedOperator = RetroalimentationOperator.REPLACE;
			if (current != null && TextUtils.equals(currentValue, newInternal) && TextUtils.equals(current.getExternalValue(), newExternal)) {
				return;
			}
		}

		customEntityEntryService.saveCustomFieldValue(entry, customFieldId, newInternal, newExternal);

		if (canRegisterRollback() && !insertedEntryIds.contains(entry.getId())) {
			// Rollback keeps the operator actually applied, the answer and the former value of the
			// field.
			new RetroalimentationRollbackService(getContext()).registerCustomFieldValueChange(entry, customFieldId, appliedOperator,
					internalAnswer, currentValue, getRollbackActivityHistoricalId(), getRollbackSectionId(), getRollbackItemId(),
					getRollbackGroupingDuplicateItemId());
		}
	}

	/**
	 * The entries of the entity every key points to. A key answered with nothing matches no
	 * entry.
	 */
	private List<CustomEntityEntry> retrieveEntriesMatchingKeyFields(ActivityHistorical activityHistorical) {
		List<CustomEntityEntry> result = new ArrayList<CustomEntityEntry>();
		List<RetroalimentationFields> keyFields = getKeyFields();
		if (keyFields.isEmpty()) {
			return result;
		}

		List<String> keyAnswers = new ArrayList<String>();
		String answeredEntryId = null;
		for (RetroalimentationFields keyField : keyFields) {
			String answer = getInternalAnswer(retrieveAnswer(keyField.getFromSectionFieldId(), activityHistorical));
			// One unanswered key means no entry at all, not a looser search.
			if (answer == null) {
				return result;
			}
			keyAnswers.add(answer);
			if (isIdProperty(keyField)) {
				answeredEntryId = answer;
			}
		}

		long customEntityId = getCustomEntityId();
		List<CustomEntityEntry> candidates;
		// With an "id" key the only candidate is that entry, which must belong to the entity when
		// one is known.
		if (answeredEntryId != null) {
			candidates = new ArrayList<CustomEntityEntry>();
			// An answer that is not a number finds no entry; a fractional one is truncated by
			// longValue.
			BigDecimal id = RetroalimentationOperator.toNumber(answeredEntryId);
			CustomEntityEntry entry = id == null ? null : customEntityEntryService.retrieveById(id.longValue());
			if (entry != null && (customEntityId <= 0 || entry.getCustomEntityId() == customEntityId)) {
				candidates.add(entry);
			}
		} else if (customEntityId > 0) {
			DataResult<CustomEntityEntry> dataResult = customEntityEntryService.retrieveByCustomEntityId(customEntityId);
			candidates = dataResult != null && dataResult.isOk() && dataResult.getQueryResult() != null
					? dataResult.getQueryResult() : new ArrayList<CustomEntityEntry>();
		} else {
			return result;
		}

		for (CustomEntityEntry candidate : candidates) {
			boolean matches = true;
			// Every key must match, the "id" key included; keyAnswers holds the answers in the
			// order of keyFields.
			for (int i = 0; i < keyFields.size() && matches; i++) {
				String entryValue = customEntityEntryService.getEntryValueToFieldIdentifier(keyFields.get(i).getToFieldId(), candidate);
				matches = sameValue(entryValue, keyAnswers.get(i));
			}
			if (matches) {
				result.add(candidate);
			}
		}
		return result;
	}

	/**
	 * Texts are compared without regard to case or surrounding spaces, numbers by their value.
	 */
	private boolean sameValue(String entryValue, String answer) {
		if (entryValue == null) {
			return false;
		}
		BigDecimal entryNumber = RetroalimentationOperator.toNumber(entryValue);
		BigDecimal answerNumber = RetroalimentationOperator.toNumber(answer);
		// When both parse as numbers they are compared by value, ignoring scale: "5" matches
		// "5.00".
		if (entryNumber != null && answerNumber != null) {
			return entryNumber.compareTo(answerNumber) == 0;
		}
		// Otherwise as text: " Abc " matches "abc".
		return entryValue.trim().equalsIgnoreCase(answer.trim());
	}

	private List<RetroalimentationFields> getFields() {
		List<RetroalimentationFields> fields = getRetroalimentation().getRetroalimentationFields();
		return fields == null ? new ArrayList<RetroalimentationFields>() : fields;
	}

	private List<RetroalimentationFields> getKeyFields() {
		List<RetroalimentationFields> keyFields = new ArrayList<RetroalimentationFields>();
		for (RetroalimentationFields fields : getFields()) {
			if (isKeyOperator(fields.getOperator()) || isIdProperty(fields)) {
				keyFields.add(fields);
			}
		}
		return keyFields;
	}

	/**
	 * The custom entity of the entries: the entity the retroalimentation's custom fields belong
	 * to; 0 when none of them is a field of a custom entity.
	 */
	private long getCustomEntityId() {
		if (customEntityId == null) {
			customEntityId = 0L;
			CustomFieldService customFieldService = new CustomFieldService(getContext());
			for (RetroalimentationFields fields : getFields()) {
				if (!TYPE_CUSTOM_FIELD.equals(fields.getToFieldIdType())) {
					continue;
				}
				CustomField customField = customFieldService.retrieveByCentralId(parseCustomFieldId(fields.getToFieldId()));
				// The first custom field owned by a custom entity decides; fields of other owners
				// are skipped.
				if (customField != null && customField.getOwnerEntityType() == CustomFieldEntityType.CUSTOM_ENTITY
						&& customField.getCustomEntityId() > 0) {
					customEntityId = customField.getCustomEntityId();
					break;
				}
			}
		}
		return customEntityId;
	}

	private boolean isKeyOperator(String operator) {
		// "key" ignores case and surrounding spaces; "==" ignores only surrounding spaces.
		return operator != null && (KEY_OPERATOR.equalsIgnoreCase(operator.trim()) || KEY_OPERATOR_SYMBOL.equals(operator.trim()));
	}

	private boolean isIdProperty(RetroalimentationFields fields) {
		return TYPE_PROPERTY.equals(fields.getToFieldIdType()) && PROPERTY_ID.equals(fields.getToFieldId());
	}

	private boolean isKeyCustomField(long customFieldId) {
		for (RetroalimentationFields fields : getKeyFields()) {
			if (TYPE_CUSTOM_FIELD.equals(fields.getToFieldIdType()) && parseCustomFieldId(fields.getToFieldId()) == customFieldId) {
				return true;
			}
		}
		return false;
	}

	private boolean isKeyProperty(String property) {
		for (RetroalimentationFields fields : getKeyFields()) {
			if (TYPE_PROPERTY.equals(fields.getToFieldIdType()) && property.equals(fields.getToFieldId())) {
				return true;
			}
		}
		return false;
	}

	private long parseCustomFieldId(String toFieldId) {
		try {
			// A null or non-numeric id gives 0, which the callers treat as no field.
			return toFieldId == null ? 0 : Long.parseLong(toFieldId.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
