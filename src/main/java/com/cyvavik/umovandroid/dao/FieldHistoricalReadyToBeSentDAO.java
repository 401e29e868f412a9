/*
 * Stores the field answers queued for sending and reads them back, while the DAO base class runs
 * the SQL; they can be read or removed by activity historical or removed by a set of ids.
 * readFromCursor and setContentValuesToCreateOrUpdate cover the same columns, and several of those
 * columns have names that differ from the model's properties: listValue holds the external value,
 * fieldFieldType the field type, fieldFieldUnique the identifier of the FieldSingleValue and
 * multimediaType the sub type. Lists read by criteria or in full come back sorted by id.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.util.List;

/**
 * The answers of finished activities waiting to be sent (FIELDHISTORICALREADYTOBESENT). The rows
 * are copies of FIELDHISTORICAL rows, with the same ids and the columns this table has, mapped as
 * FieldHistoricalDAO maps them.
 */
public class FieldHistoricalReadyToBeSentDAO extends DAO<FieldHistorical> {

	public FieldHistoricalReadyToBeSentDAO(Context context) {
		super("FIELDHISTORICALREADYTOBESENT", context);
	}

	/**
	 * Removes every queued answer of one activity historical. When a deletion listener is set, the
	 * removed rows are read first and come back as the result's list; otherwise the list is empty.
	 */
	public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
		return delete(new Criteria("activityHistoricalId", activityHistoricalId));
	}

	/**
	 * Removes the queued answers by the ids they share with their FIELDHISTORICAL rows. The
	 * Criteria built from the IN operator and the list becomes the WHERE clause of a DELETE.
	 */
	public DataResult<FieldHistorical> deleteByIds(List<Long> ids) {
		return delete(new Criteria("id", "IN", ids));
	}

	/**
	 * Reads the full rows of one activity historical through readFromCursor, sorted by id. A
	 * failed query gives a result that is not ok, with an empty list.
	 */
	public DataResult<FieldHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
		return retrieve(new Criteria("activityHistoricalId", activityHistoricalId));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(FieldHistorical fieldHistorical) {
		// update, delete and createOrUpdate of one answer find its row by the id it keeps from
		// FIELDHISTORICAL.
		return new Criteria("id", fieldHistorical.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// The base class appends ORDER BY id with no direction, so lists come back in ascending id
		// order.
		return new String[] { "id" };
	}

	@Override
	protected FieldHistorical readFromCursor(Cursor cursor) {
		FieldHistorical fieldHistorical = new FieldHistorical();

		// Every column named here must be in the cursor, because getColumnIndex gives -1 for a
		// missing one. Any query run through doQueryBySQL with its own SQL must therefore select
		// all of these columns, not just some of them.
		fieldHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));
		fieldHistorical.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		fieldHistorical.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		fieldHistorical.setFieldId(cursor.getLong(cursor.getColumnIndex("fieldId")));
		fieldHistorical.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		fieldHistorical.setValue(cursor.getString(cursor.getColumnIndex("value")));
		fieldHistorical.setListIndexesValue(cursor.getString(cursor.getColumnIndex("listIndexesValue")));
		fieldHistorical.setExternalValue(cursor.getString(cursor.getColumnIndex("listValue")));
		fieldHistorical.setLastValueSettedByValueExpressions(cursor.getString(cursor.getColumnIndex("lastValueSettedByValueExpressions")));
		fieldHistorical.setMediaIdentifier(cursor.getString(cursor.getColumnIndex("mediaIdentifier")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		fieldHistorical.setMediaAnswer(cursor.getInt(cursor.getColumnIndex("mediaAnswer")) == 1);
		fieldHistorical.setItemDescription(cursor.getString(cursor.getColumnIndex("itemDescription")));
		fieldHistorical.setItemAlternativeId(cursor.getString(cursor.getColumnIndex("itemAlternativeId")));
		fieldHistorical.setSectionDescription(cursor.getString(cursor.getColumnIndex("sectionDescription")));
		fieldHistorical.setSectionAlternativeId(cursor.getString(cursor.getColumnIndex("sectionAlternativeId")));
		fieldHistorical.setFieldDescription(cursor.getString(cursor.getColumnIndex("fieldDescription")));
		fieldHistorical.setFieldType(cursor.getString(cursor.getColumnIndex("fieldFieldType")));
		fieldHistorical.setFieldAlternativeId(cursor.getString(cursor.getColumnIndex("fieldAlternativeId")));
		fieldHistorical.setFieldVisible(cursor.getInt(cursor.getColumnIndex("fieldVisible")) == 1);
		fieldHistorical.setFieldShowAtCheckData(cursor.getInt(cursor.getColumnIndex("fieldShowAtCheckData")) == 1);
		fieldHistorical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		fieldHistorical.setLastModificationTimestamp(cursor.getLong(cursor.getColumnIndex("lastModificationTimestamp")));
		fieldHistorical.setMustSaveHistorical(cursor.getInt(cursor.getColumnIndex("mustSaveHistorical")) == 1);
		fieldHistorical.setItemGroupId(cursor.getLong(cursor.getColumnIndex("itemGroupId")));
		fieldHistorical.setJsonValue(cursor.getString(cursor.getColumnIndex("jsonValue")));
		// parseByIdentifier turns the stored integer back into a FieldSingleValue, reversing the
		// getIdentifier call written in setContentValuesToCreateOrUpdate.
		fieldHistorical.setFieldSingleValue(FieldSingleValue.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("fieldFieldUnique"))));
		fieldHistorical.setSubType(cursor.getString(cursor.getColumnIndex("multimediaType")));
		fieldHistorical.setFieldShowAtItemsList(cursor.getInt(cursor.getColumnIndex("fieldShowAtItemsList")) == 1);
		fieldHistorical.setFieldListType(cursor.getString(cursor.getColumnIndex("fieldListType")));
		fieldHistorical.setGroupingDuplicateItem(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItem")));
		fieldHistorical.setFormattedListElementsWithAnswer(cursor.getString(cursor.getColumnIndex("formattedListElementsWithAnswer")));
		// applyMask and masterGroupId are read as ints rather than turned into booleans.
		fieldHistorical.setApplyMask(cursor.getInt(cursor.getColumnIndex("applyMask")));
		fieldHistorical.setMasterGroupId(cursor.getInt(cursor.getColumnIndex("masterGroupId")));
		fieldHistorical.setSectionAllowsMultipleSameItemExecutions(cursor.getInt(cursor.getColumnIndex("sectionAllowsMultipleSameItemExecutions")) == 1);
		fieldHistorical.setDateTimeOnInsertOrUpdateItem(cursor.getLong(cursor.getColumnIndex("dateTimeOnInsertOrUpdateItem")));

		return fieldHistorical;
	}

	/**
	 * Writes every column that readFromCursor reads. Because id is among them, create keeps the
	 * copied id and does not set the generated row id back on the entity.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(FieldHistorical fieldHistorical, ContentValues values) {
		// The copy keeps the id of the FIELDHISTORICAL row it comes from.
		values.put("id", fieldHistorical.getId());
		values.put("activityHistoricalId", fieldHistorical.getActivityHistoricalId());
		values.put("sectionId", fieldHistorical.getSectionId());
		values.put("fieldId", fieldHistorical.getFieldId());
		values.put("itemId", fieldHistorical.getItemId());
		values.put("value", fieldHistorical.getValue());
		values.put("listValue", fieldHistorical.getExternalValue());
		values.put("listIndexesValue", fieldHistorical.getListIndexesValue());
		values.put("lastValueSettedByValueExpressions", fieldHistorical.getLastValueSettedByValueExpressions());
		values.put("mediaIdentifier", fieldHistorical.getMediaIdentifier());
		// ContentValues stores a Boolean in SQLite as 1 or 0, which is what the == 1 checks in
		// readFromCursor expect.
		values.put("mediaAnswer", fieldHistorical.isMediaAnswer());
		values.put("itemDescription", fieldHistorical.getItemDescription());
		values.put("itemAlternativeId", fieldHistorical.getItemAlternativeId());
		values.put("sectionDescription", fieldHistorical.getSectionDescription());
		values.put("sectionAlternativeId", fieldHistorical.getSectionAlternativeId());
		values.put("fieldDescription", fieldHistorical.getFieldDescription());
		values.put("fieldFieldType", fieldHistorical.getFieldType());
		values.put("fieldAlternativeId", fieldHistorical.getFieldAlternativeId());
		values.put("fieldVisible", fieldHistorical.isFieldVisible());
		values.put("fieldShowAtCheckData", fieldHistorical.isFieldShowAtCheckData());
		values.put("syncCounter", fieldHistorical.getSyncCounter());
		values.put("lastModificationTimestamp", fieldHistorical.getLastModificationTimestamp());
		values.put("mustSaveHistorical", fieldHistorical.isMustSaveHistorical());
		values.put("itemGroupId", fieldHistorical.getItemGroupId());
		values.put("jsonValue", fieldHistorical.getJsonValue());
		// The single value is stored by its integer identifier, so getFieldSingleValue must return
		// an object here; readFromCursor rebuilds it with parseByIdentifier.
		values.put("fieldFieldUnique", fieldHistorical.getFieldSingleValue().getIdentifier());
		values.put("multimediaType", fieldHistorical.getSubType());
		values.put("fieldShowAtItemsList", fieldHistorical.isFieldShowAtItemsList());
		values.put("fieldListType", fieldHistorical.getFieldListType());
		values.put("groupingDuplicateItem", fieldHistorical.getGroupingDuplicateItem());
		values.put("formattedListElementsWithAnswer", fieldHistorical.getFormattedListElementsWithAnswer());
		values.put("applyMask", fieldHistorical.getApplyMask());
		values.put("masterGroupId", fieldHistorical.getMasterGroupId());
		values.put("sectionAllowsMultipleSameItemExecutions", fieldHistorical.isSectionAllowsMultipleSameItemExecutions());
		values.put("dateTimeOnInsertOrUpdateItem", fieldHistorical.getDateTimeOnInsertOrUpdateItem());
	}
}
