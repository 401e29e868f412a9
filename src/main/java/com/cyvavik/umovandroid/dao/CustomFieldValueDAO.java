package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.Set;

/**
 * Values of custom fields, kept in CUSTOMFIELDVALUE: the field (customFieldId), the kind of record
 * (entityType, stored by the CustomFieldEntityType identifier) and the record (entityId), the
 * internal and external value, and for values of custom entity entries the entity and entry ids.
 * Values are matched by the server's centralId; values made on the device get negative ones.
 */
public class CustomFieldValueDAO extends DAO<CustomFieldValue> {

	public CustomFieldValueDAO(Context context) {
		super("CUSTOMFIELDVALUE", context);
	}

	/**
	 * Removes the values of every entry of the custom entity.
	 */
	public DataResult<CustomFieldValue> deleteByCustomEntity(CustomEntity customEntity) {
		// Matches on the customEntityId column of each value; entityType is not checked.
		return delete(new Criteria("customEntityId", customEntity.getId()));
	}

	public DataResult<CustomFieldValue> deleteByCustomFieldIdAndRecordId(long customFieldCentralId, long recordId) {
		// entityId holds the model's recordId; entityType is not checked here.
		return delete(new Criteria("customFieldId", customFieldCentralId).and("entityId", recordId));
	}

	public DataResult<CustomFieldValue> deleteByCustomFieldIdIn(Set<Long> customFieldIds) {
		return delete(new Criteria("customFieldId", "IN", customFieldIds));
	}

	public DataResult<CustomFieldValue> deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType customFieldEntityType, Set<Long> recordIds) {
		// The type is compared by its identifier, the form in which entityType is stored.
		return delete(new Criteria("entityType", customFieldEntityType.getIdentifier()).and("entityId", "IN", recordIds));
	}

	public DataResult<CustomFieldValue> deleteByEntityTypeAndId(CustomFieldEntityType customFieldEntityType, long recordId) {
		return delete(new Criteria("entityType", customFieldEntityType.getIdentifier()).and("entityId", recordId));
	}

	/**
	 * Removes the values of items that are no longer stored.
	 */
	public DataResult<CustomFieldValue> deleteValuesFromUnknowItems() {
		// Only values of ITEM records are removed, those whose entityId no longer matches an id in
		// the ITEM table.
		return delete(new Criteria("entityType", CustomFieldEntityType.ITEM.getIdentifier())
				.and("entityId not in (select id from ITEM)"));
	}

	public DataResult<CustomFieldValue> retrieveByRecordIdAndCustomFieldId(long recordId, long customFieldId) {
		// Matches by record and field only; entityType is not checked.
		return retrieve(new Criteria("entityId", recordId).and("customFieldId", customFieldId));
	}

	/**
	 * Every value with only its field, record and central ids read.
	 */
	public DataResult<CustomFieldValue> retrieveCustomFieldIdAndEntityIdAndCentralId() {
		// Only three columns are selected; readFromCursor reads through CursorReader, so the
		// others come back as 0 or null.
		return doQueryBySQL("select customFieldId, entityId, centralId from CUSTOMFIELDVALUE");
	}

	/**
	 * Writes the value over the stored value of the same field and record.
	 */
	public DataResult<CustomFieldValue> updateByCustomFieldIdAndRecordId(CustomFieldValue customFieldValue) {
		// Matched by field and record instead of centralId, so it reaches the stored row whatever
		// its centralId.
		return update(customFieldValue, new Criteria("customFieldId", customFieldValue.getCustomFieldId())
				.and("entityId", customFieldValue.getRecordId()));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(CustomFieldValue object) {
		// centralId is the match key; values made on the device carry negative ones, so they never
		// match a server value.
		return new Criteria("centralId", object.getCentralId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Values come out in id order.
		return new String[] { "id" };
	}

	/**
	 * Columns a query leaves out read as 0 or null.
	 */
	@Override
	protected CustomFieldValue readFromCursor(Cursor cursor) {
		// CursorReader lets this method read rows from queries that select only some columns.
		CursorReader reader = new CursorReader(cursor);
		CustomFieldValue model = new CustomFieldValue();

		model.setId(reader.getLong("id"));
		model.setCustomFieldId(reader.getLong("customFieldId"));
		// The entity type is read back by the identifier that setContentValuesToCreateOrUpdate
		// writes.
		model.setEntityType(CustomFieldEntityType.parseByIdentifier(reader.getInt("entityType")));
		// The entityId column holds the model's recordId.
		model.setRecordId(reader.getLong("entityId"));
		model.setCustomEntityId(reader.getLong("customEntityId"));
		model.setCustomEntityEntryId(reader.getLong("customEntityEntryId"));
		model.setInternalValue(reader.getString("internalValue"));
		model.setExternalValue(reader.getString("externalValue"));
		model.setCentralId(reader.getLong("centralId"));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(CustomFieldValue model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("customFieldId", model.getCustomFieldId());
		values.put("entityType", model.getEntityType() == null ? null : model.getEntityType().getIdentifier());
		values.put("entityId", model.getRecordId());
		values.put("customEntityId", model.getCustomEntityId());
		values.put("customEntityEntryId", model.getCustomEntityEntryId());
		values.put("internalValue", model.getInternalValue());
		values.put("externalValue", model.getExternalValue());
		// centralId is always written, negative ones included, since it is the match key.
		values.put("centralId", model.getCentralId());
	}
}
