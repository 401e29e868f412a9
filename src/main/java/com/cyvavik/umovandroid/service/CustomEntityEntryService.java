package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.CustomEntityEntryDAO;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Entries of the custom entities (CUSTOMENTITYENTRY: id, entity, alternative id, description);
 * their custom fields are kept as custom field values of entity type custom entity, by entry id.
 */
public class CustomEntityEntryService extends CrudService<CustomEntityEntry> {

	/**
	 * These identifiers name the entry's own attributes. Any other identifier is read as the
	 * central id of a custom field.
	 */
	private static final String DESCRIPTION = "description";
	private static final String ALTERNATIVE_ID = "alternativeId";
	private static final String ID = "id";

	/**
	 * This is the same DAO the base class holds, kept typed so its entry queries can be reached.
	 */
	private final CustomEntityEntryDAO dao;

	public CustomEntityEntryService(Context context) {
		super(new CustomEntityEntryDAO(context));
		// The cast holds because the constructor passes a CustomEntityEntryDAO to super.
		this.dao = (CustomEntityEntryDAO) getDAO();
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntityId(long customEntityId) {
		return dao.retrieveByCustomEntityId(customEntityId);
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntityIdAndAlternativeIdentifier(long customEntityId, String alternativeId) {
		return dao.retrieveByCustomEntityIdAndAlternativeId(customEntityId, alternativeId);
	}

	public DataResult<CustomEntityEntry> retrieveByIds(List<Long> ids) {
		return dao.retrieveByIds(ids);
	}

	/**
	 * The value of the entry for a field: "description", "alternativeId" and "id" are the entry's
	 * own attributes, a number is the central id of one of its custom fields. A custom field whose
	 * options are entries of another entity gives that entry's id. Null when there is no value.
	 */
	public String getEntryValueToFieldIdentifier(String fieldIdentifier, CustomEntityEntry entry) {
		if (fieldIdentifier == null || entry == null) {
			return null;
		}
		if (DESCRIPTION.equals(fieldIdentifier)) {
			return entry.getDescription();
		}
		if (ALTERNATIVE_ID.equals(fieldIdentifier)) {
			return entry.getAlternativeId();
		}
		if (ID.equals(fieldIdentifier)) {
			return String.valueOf(entry.getId());
		}

		long customFieldId;
		// A non-numeric identifier gives null rather than an error. For example, "123" reads the
		// field with central id 123, while "abc" gives null.
		try {
			customFieldId = Long.parseLong(fieldIdentifier);
		} catch (NumberFormatException e) {
			return null;
		}

		// Only the first value of the field is used when the entry has several.
		CustomFieldValue customFieldValue = new CustomFieldValueService(getContext())
				.retrieveByRecordIdAndCustomFieldId(entry.getId(), customFieldId).getFirstElementFromQueryResult();
		if (customFieldValue == null) {
			return null;
		}
		// A field whose definition is not stored falls back to the external value.
		CustomField customField = new CustomFieldService(getContext()).retrieveByCentralId(customFieldId);
		return customField != null && customField.hasDataFromCustomEntity()
				? customFieldValue.getInternalValue() : customFieldValue.getExternalValue();
	}

	/**
	 * The id for an entry made on the device, below every stored id (ids from the server are
	 * positive).
	 */
	public long getNextMinorNegativeId() {
		return dao.getNextMinorNegativeValue(ID);
	}

	/**
	 * The stored value of a custom field of the entry, or null.
	 */
	public CustomFieldValue retrieveCustomFieldValue(CustomEntityEntry entry, long customFieldId) {
		// Only the first stored value is returned when there are several.
		return new CustomFieldValueService(getContext())
				.retrieveByRecordIdAndCustomFieldId(entry.getId(), customFieldId).getFirstElementFromQueryResult();
	}

	/**
	 * Writes the value of a custom field of the entry (see CustomFieldValueService.saveValue); a
	 * null internal value removes the stored value.
	 */
	public void saveCustomFieldValue(CustomEntityEntry entry, long customFieldId, String internalValue, String externalValue) {
		// The value is filed under entity type custom entity, with the entry's id as record id.
		// Those are the keys the lookups and deletes in this class use.
		new CustomFieldValueService(getContext()).saveValue(customFieldId, CustomFieldEntityType.CUSTOM_ENTITY, entry.getId(),
				entry.getCustomEntityId(), internalValue, externalValue);
	}

	/**
	 * Removes the entry and the values of its custom fields.
	 */
	public void deleteWithCustomFieldValues(CustomEntityEntry entry) {
		// The custom field values are removed first, matched by entity type custom entity and the
		// one-element set holding the entry's id.
		new CustomFieldValueService(getContext()).deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType.CUSTOM_ENTITY,
				new HashSet<Long>(Collections.singletonList(entry.getId())));
		delete(entry);
	}

	/**
	 * The description of the entry being filtered (CUSTOMENTITYENTRY) as SQL, only for entries of
	 * the given entity.
	 */
	public String convertEntryDescriptionToSQLClauseWithCustomEntityId(long customEntityId, boolean firstOperand) {
		// The id is a long, so it enters the SQL only as digits. Rows of other entities yield
		// NULL, and a comparison with NULL is never true.
		return "(case when CUSTOMENTITYENTRY.customEntityId = " + customEntityId + " then CUSTOMENTITYENTRY.description end)";
	}

	/**
	 * The alternative id of the entry being filtered (CUSTOMENTITYENTRY) as SQL, only for entries
	 * of the given entity.
	 */
	public String convertEntryAlternativeIdToSQLClauseWithCustomEntityId(long customEntityId, boolean firstOperand) {
		return "(case when CUSTOMENTITYENTRY.customEntityId = " + customEntityId + " then CUSTOMENTITYENTRY.alternativeId end)";
	}

	/**
	 * The value of a custom field of the entry being filtered (CUSTOMENTITYENTRY) as SQL: the
	 * related entry's id for fields whose options are entries, the text otherwise.
	 */
	public String convertEntryCustomFieldToSQLClause(CustomField customField, boolean firstOperand) {
		if (customField == null) {
			// A missing field gives an empty string literal, which keeps the clause valid SQL.
			return "''";
		}
		String valueColumn = customField.hasDataFromCustomEntity() ? "internalValue" : "externalValue";
		// This subquery is correlated to the outer CUSTOMENTITYENTRY row. It takes one value
		// (limit 1) even when several are stored, and gives NULL when there is none.
		return "(select CFV." + valueColumn + " from CUSTOMFIELDVALUE CFV where CFV.entityId = CUSTOMENTITYENTRY.id"
				+ " and CFV.customFieldId = " + customField.getCentralId()
				+ " and CFV.entityType = " + CustomFieldEntityType.CUSTOM_ENTITY.getIdentifier() + " limit 1)";
	}
}
