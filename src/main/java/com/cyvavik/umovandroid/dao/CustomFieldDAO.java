/*
 * Maps custom field rows to CustomField and back, matching them by centralId and listing them by
 * displayOrder, then description. The single customEntityId column carries two model fields. Which
 * field it fills on reading depends on the owner type read just before it, so the read and write
 * sides must stay in step. Both enum settings go through parseByIdentifier and getIdentifier: the
 * owner type as an int, the structural function as a string.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.vo.CustomField;

/**
 * Maps CustomField rows of the CUSTOMFIELD table, matched by the server's centralId. The entity a
 * field belongs to is kept in entityRelationship and its structural function in
 * structuralFunction, both by identifier.
 * <p>
 * The column customEntityId names the custom entity of the field: the entity the field belongs
 * to when that is a custom entity, otherwise the custom entity whose entries are the field's
 * options.
 */
public class CustomFieldDAO extends DAO<CustomField> {

	public CustomFieldDAO(Context context) {
		super("CUSTOMFIELD", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(CustomField customField) {
		// Rows are matched by the server's centralId; the mapping here uses no local id column.
		return new Criteria("centralId", customField.getCentralId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Fields sort by displayOrder, and description breaks ties.
		return new String[] { "displayOrder", "description" };
	}

	@Override
	protected CustomField readFromCursor(Cursor cursor) {
		CustomField customField = new CustomField();

		customField.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
		customField.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		customField.setType(cursor.getString(cursor.getColumnIndex("type")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		customField.setAllowedToView(cursor.getInt(cursor.getColumnIndex("allowedToView")) == 1);
		// The owner type is read before customEntityId because it decides which model field that
		// column fills.
		CustomFieldEntityType ownerEntityType = CustomFieldEntityType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("entityRelationship")));
		customField.setOwnerEntityType(ownerEntityType);
		long customEntityId = cursor.getLong(cursor.getColumnIndex("customEntityId"));
		// For a field owned by a custom entity, a stored 7 becomes customEntityId 7 with data
		// source 0. For any other owner, it becomes data source 7 with customEntityId 0.
		customField.setCustomEntityId(ownerEntityType == CustomFieldEntityType.CUSTOM_ENTITY ? customEntityId : 0);
		customField.setCustomEntityDataSourceId(ownerEntityType == CustomFieldEntityType.CUSTOM_ENTITY ? 0 : customEntityId);
		customField.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
		customField.setInternalListField(cursor.getString(cursor.getColumnIndex("internalListField")));
		customField.setExternalListField(cursor.getString(cursor.getColumnIndex("externalListField")));
		customField.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		customField.setDefaultValue(cursor.getString(cursor.getColumnIndex("defaultValue")));
		customField.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")) == 1);
		customField.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		customField.setStructural(cursor.getInt(cursor.getColumnIndex("structural")) == 1);
		// Unlike entityRelationship, this identifier is text, so it is read with getString.
		customField.setStructuralFunction(CustomFieldStructuralFunctionType.parseByIdentifier(cursor.getString(cursor.getColumnIndex("structuralFunction"))));
		customField.setFunction(cursor.getString(cursor.getColumnIndex("function")));
		customField.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
		customField.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1);
		customField.setSubType(cursor.getString(cursor.getColumnIndex("subType")));
		customField.setShowAsSearchCriteria(cursor.getInt(cursor.getColumnIndex("showAsSearchCriteria")) == 1);

		return customField;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(CustomField customField, ContentValues values) {
		values.put("centralId", customField.getCentralId());
		values.put("description", customField.getDescription());
		values.put("type", customField.getType());
		values.put("allowedToView", customField.isAllowedToView());
		// A null owner type is stored as NULL rather than as an identifier.
		values.put("entityRelationship", customField.getOwnerEntityType() == null ? null : customField.getOwnerEntityType().getIdentifier());
		// Writes customEntityId when it is non-zero and the data source id otherwise; for example,
		// 0 and 7 store 7. If both are non-zero, only customEntityId is kept. A field whose owner
		// is not a custom entity, saved with customEntityId set, reads back with that id as its
		// data source.
		values.put("customEntityId", customField.getCustomEntityId() != 0 ? customField.getCustomEntityId() : customField.getCustomEntityDataSourceId());
		values.put("displayOrder", customField.getDisplayOrder());
		values.put("internalListField", customField.getInternalListField());
		values.put("externalListField", customField.getExternalListField());
		values.put("alternativeId", customField.getAlternativeId());
		values.put("defaultValue", customField.getDefaultValue());
		values.put("mandatory", customField.isMandatory());
		values.put("size", customField.getSize());
		values.put("structural", customField.isStructural());
		// A null structural function is stored as NULL; otherwise its text identifier is stored,
		// and readFromCursor parses it back.
		values.put("structuralFunction", customField.getStructuralFunction() == null ? null : customField.getStructuralFunction().getIdentifier());
		values.put("function", customField.getFunction());
		// Flags go in as booleans, which SQLite stores as 1 or 0, matching the == 1 tests in
		// readFromCursor.
		values.put("active", customField.isActive());
		values.put("editable", customField.isEditable());
		values.put("subType", customField.getSubType());
		values.put("showAsSearchCriteria", customField.isShowAsSearchCriteria());
	}
}
