/*
 * Persists FieldHistorical rows in the FIELDHISTORICAL table on top of the generic DAO base class,
 * and maps every column to and from the model in readFromCursor and
 * setContentValuesToCreateOrUpdate, which must stay in agreement on column names. Most lookups,
 * counts and deletions build a Criteria over the activity historical, section, field, item and
 * groupingDuplicateItem columns and pass it to the inherited retrieve, delete or getRecordsCount.
 * A few methods use raw SQL, either through doQueryBySQL or directly on the SQLiteDatabase. The
 * class registers itself as its own deletion listener, so afterDelete receives the deleted rows
 * and removes the MediaHistorical that each media answer points to through its value.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavik.umovandroid.dao.listener.DeletionListener;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the data access object and the DeletionListener for its own deletions, so media
 * cleanup stays next to the mapping code.
 */
public class FieldHistoricalDAO extends DAO<FieldHistorical> implements DeletionListener<FieldHistorical> {

    public FieldHistoricalDAO(Context context) {
        // FIELDHISTORICAL is the table that every inherited query targets, and the raw SQL strings
        // below repeat the name by hand, so a rename has to change both places.
        super("FIELDHISTORICAL", context);
        // Registering this instance is what routes deleted rows to afterDelete. Without it, media
        // historicals referenced by deleted media answers would stay in storage.
        this.setDeletionListener(this);
    }

    /**
     * No work is done before deletion because afterDelete relies only on the list of deleted rows
     * it is given.
     */
    @Override
    public void beforeDelete(List<FieldHistorical> list) {
        // Nothing to do in before delete
    }

    /**
     * Deletes the media historical linked to each deleted media answer, using the answer's value
     * as the media historical id.
     */
    @Override
    public void afterDelete(List<FieldHistorical> list) {
        // A null or empty list returns at once, and the service is not created in that case.
        if(list != null && !list.isEmpty()){
            // One service instance is created per call and reused for every deleted row in the
            // list.
            MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(this.getContext());
            for(FieldHistorical fieldHistorical: list){
                // Only media answers store a media historical id in value, so all other rows are
                // skipped.
                if(fieldHistorical.isMediaAnswer()){
                    MediaHistorical mediaHistorical = new MediaHistorical();
                    // The value must be a decimal long. A value such as null or "abc" makes
                    // Long.parseLong throw NumberFormatException, which leaves afterDelete and
                    // skips any rows that follow.
                    mediaHistorical.setId(Long.parseLong(fieldHistorical.getValue()));
                    // The lookup is given a MediaHistorical that carries only the id taken from
                    // the answer.
                    DataResult<MediaHistorical> historical = mediaHistoricalService.retrieve(mediaHistorical);
                    // If the retrieve fails, this row is skipped without any error being reported.
                    if(historical.isOk()){
                        List<MediaHistorical> query = historical.getQueryResult() ;
                        // Only the first match is deleted. For example, a value of "42" that finds
                        // media historical 42 deletes that single record.
                        if(!query.isEmpty()){
                            mediaHistoricalService.delete(query.get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * No work is needed before or after a delete-all, because the per-row media cleanup is done
     * only in afterDelete.
     */
    @Override
    public void beforeDeleteAll() {
        // Nothing to do in before delete all
    }

    @Override
    public void afterDeleteAll() {
        // Nothing to do in after delete all
    }

    /**
     * Unlike deleteByActivityHistoricalWithoutTriggerDeletionListener, this goes through the
     * inherited delete, so the media of deleted answers are cleaned up by afterDelete.
     */
    public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        return this.delete(criteria);
    }

    public DataResult<FieldHistorical> deleteByActivityHistoricalAndSection(long activityHistoricalId, long sectionId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId).and("sectionId", sectionId);
        return this.delete(criteria);
    }

    /**
     * Deletes the fieldHistoricals of an activity historical with raw SQL, so the deletion listener is not triggered.
     */
    public DataResult<FieldHistorical> deleteByActivityHistoricalWithoutTriggerDeletionListener(long activityHistoricalId) {
        // The id is concatenated as a long. Because afterDelete is bypassed, media historicals
        // referenced by the removed rows are left in place.
        String sql = "delete from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId;
        return this.doQueryBySQL(sql);
    }

    /**
     * The key is copied from the old row, and sectionId is not part of it, so matching rows in
     * every section of the activity historical are removed.
     */
    public DataResult<FieldHistorical> deleteByFieldItemAndActivityHistorical(FieldHistorical oldFieldHistorical) {
        Criteria criteria = new Criteria("activityHistoricalId",oldFieldHistorical.getActivityHistoricalId())
                .and("fieldId",oldFieldHistorical.getFieldId())
                .and("itemId",oldFieldHistorical.getItemId())
                .and("groupingDuplicateItem", oldFieldHistorical.getGroupingDuplicateItem());
        return this.delete(criteria);
    }

    /**
     * The item supplies both its id and its grouping id, so only the row of that one duplicate
     * occurrence in the given section is removed.
     */
    public DataResult<FieldHistorical> deleteByFieldItemSectionAndActivityHistorical(long fieldId, Item item, long sectionId, long activityHistoricalId) {
        Criteria criteria = new Criteria("fieldId",fieldId).and("itemId",item.getId())
                .and("sectionId", sectionId).and("activityHistoricalId", activityHistoricalId)
                .and("groupingDuplicateItem", item.getGroupingDuplicateItemId());
        return this.delete(criteria);
    }

    /**
     * Removes every field answer of one item occurrence in a section, which is identified by its
     * groupingDuplicateItem.
     */
    public DataResult<FieldHistorical> deleteByItemSectionAndActivityHistorical(long itemId, long sectionId, long activityHistoricalId, long groupingDuplicateItem) {
        Criteria criteria = new Criteria("itemId",itemId)
                .and("sectionId", sectionId)
                .and("activityHistoricalId", activityHistoricalId)
                .and("groupingDuplicateItem", groupingDuplicateItem);
        return this.delete(criteria);
    }

    public boolean thereAreFieldHistoricalsByActivityHistoricalAndItem(long activityHistoricalId, long sectionId, long itemId){
        // This counts matches and tests for a count above zero. groupingDuplicateItem is not
        // filtered, so a row for any duplicate of the item is enough.
        String sql = "select count(1) from FIELDHISTORICAL FH where FH.activityHistoricalId = " + activityHistoricalId + " and FH.sectionId = " + sectionId + " and itemId = " + itemId;
        return this.getRecordsCountBySQL(sql) > 0;
    }

    /**
     * Returns the number of rows whose fieldId is in fieldIds, not a boolean. A result of 0 means
     * none of the listed fields has a row in this section and activity historical.
     */
    public int existsMandatoryFieldWithoutHistorical(long sectionId, long activityHistoricalId, String fieldIds) {
        Criteria criteria = new Criteria("sectionId", sectionId).and("activityHistoricalId", activityHistoricalId)
                .and("fieldId", "IN", fieldIds);
        return this.getRecordsCount(criteria);
    }

    /**
     * Uses the same criteria as getCountFieldHistoricalByActivityHistorical, so both return the
     * same number.
     */
    public int getFieldHistoricalsCountForActivityHistoricalId(long activityHistoricalId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        return this.getRecordsCount(criteria);
    }

    /**
     * Same filter as existsMandatoryFieldWithoutHistorical, narrowed to one item, and it returns
     * the rows rather than a count.
     */
    public DataResult<FieldHistorical> getHistoricalsWithMandatoryFieldsWhenHasItems(long sectionId, long activityHistoricalId,
                                                                                     long itemId, String fieldIds) {
        Criteria criteria = new Criteria("sectionId", sectionId).and("activityHistoricalId", activityHistoricalId)
                .and("fieldId", "IN", fieldIds).and("itemId", itemId);
        return this.retrieve(criteria);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsByActivityHistorical(long activityHistoricalId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        return this.retrieve(criteria);
    }

    /**
     * Builds the same criteria as retrieveFieldHistoricalsByActivityHistorical and returns the
     * same rows.
     */
    public DataResult<FieldHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        return this.retrieve(criteria);
    }

    public DataResult<FieldHistorical> retrieveByActivityHistoricalAndField(long activityHistoricalId, long fieldId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId).and("fieldId", fieldId);
        return this.retrieve(criteria);
    }

    public DataResult<FieldHistorical> retrieveBySection(long sectionId) {
        Criteria criteria = new Criteria("sectionId", sectionId);
        return this.retrieve(criteria);
    }

    /**
     * Supplies id as the ordering column requested by the base class.
     */
    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[] { "id" };
    }

    /**
     * Identifies a stored row by id alone, unlike createOrUpdate, which matches on the compound
     * key.
     */
    @Override
    protected Criteria getDefaultCriteriaToCompare(FieldHistorical fieldHistorical) {
        Criteria criteria = new Criteria("id", fieldHistorical.getId());
        return criteria;
    }

    /**
     * Every column read here must exist in the cursor, because getColumnIndex returns -1 for a
     * missing column and the following getter then fails.
     */
    @Override
    protected FieldHistorical readFromCursor(Cursor cursor) {
        FieldHistorical fieldHistorical = new FieldHistorical();

        fieldHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));
        fieldHistorical.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
        fieldHistorical.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
        fieldHistorical.setFieldId(cursor.getLong(cursor.getColumnIndex("fieldId")));
        fieldHistorical.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
        fieldHistorical.setValue(cursor.getString(cursor.getColumnIndex("value")));
        fieldHistorical.setListIndexesValue(cursor.getString(cursor.getColumnIndex("listIndexesValue")));

        // The column is named listValue but maps to externalValue, and
        // setContentValuesToCreateOrUpdate writes it back under the same name.
        fieldHistorical.setExternalValue(cursor.getString(cursor.getColumnIndex("listValue")));
        fieldHistorical.setLastValueSettedByValueExpressions(cursor.getString(cursor.getColumnIndex("lastValueSettedByValueExpressions")));
        fieldHistorical.setMediaIdentifier(cursor.getString(cursor.getColumnIndex("mediaIdentifier")));

        // Booleans are stored as integers. Only 1 maps to true, so 0 or any other number maps to
        // false.
        int aux = cursor.getInt(cursor.getColumnIndex("mediaAnswer"));
        fieldHistorical.setMediaAnswer(aux == 1);

        fieldHistorical.setItemDescription(cursor.getString(cursor.getColumnIndex("itemDescription")));

        fieldHistorical.setItemAlternativeId(cursor.getString(cursor.getColumnIndex("itemAlternativeId")));

        fieldHistorical.setSectionDescription(cursor.getString(cursor.getColumnIndex("sectionDescription")));

        fieldHistorical.setSectionAlternativeId(cursor.getString(cursor.getColumnIndex("sectionAlternativeId")));

        fieldHistorical.setFieldDescription(cursor.getString(cursor.getColumnIndex("fieldDescription")));

        // The model's fieldType is stored in the column fieldFieldType.
        fieldHistorical.setFieldType(cursor.getString(cursor.getColumnIndex("fieldFieldType")));

        fieldHistorical.setFieldAlternativeId(cursor.getString(cursor.getColumnIndex("fieldAlternativeId")));

        aux = cursor.getInt(cursor.getColumnIndex("fieldVisible"));
        fieldHistorical.setFieldVisible(aux == 1);

        aux = cursor.getInt(cursor.getColumnIndex("fieldShowAtCheckData"));
        fieldHistorical.setFieldShowAtCheckData(aux == 1);

        fieldHistorical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));

        fieldHistorical.setLastModificationTimestamp(cursor.getLong(cursor.getColumnIndex("lastModificationTimestamp")));

        aux = cursor.getInt(cursor.getColumnIndex("mustSaveHistorical"));
        fieldHistorical.setMustSaveHistorical(aux == 1);

        fieldHistorical.setItemGroupId(cursor.getLong(cursor.getColumnIndex("itemGroupId")));
        fieldHistorical.setJsonValue(cursor.getString(cursor.getColumnIndex("jsonValue")));

        // The stored integer is turned back into a FieldSingleValue, which mirrors getIdentifier
        // on write.
        int unique = cursor.getInt(cursor.getColumnIndex("fieldFieldUnique"));
        fieldHistorical.setFieldSingleValue(FieldSingleValue.parseByIdentifier(unique));

        // The multimediaType column holds the model's subType.
        String subType = cursor.getString(cursor.getColumnIndex("multimediaType"));
        fieldHistorical.setSubType(subType);

        fieldHistorical.setFieldShowAtItemsList(cursor.getInt(cursor.getColumnIndex("fieldShowAtItemsList")) == 1);
        fieldHistorical.setFieldListType(cursor.getString(cursor.getColumnIndex("fieldListType")));
        fieldHistorical.setGroupingDuplicateItem(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItem")));
        fieldHistorical.setFormattedListElementsWithAnswer(cursor.getString(cursor.getColumnIndex("formattedListElementsWithAnswer")));
        fieldHistorical.setExhibitionOrderSection(cursor.getInt(cursor.getColumnIndex("exhibitionOrderSection")));

        fieldHistorical.setCustomEntityId(cursor.getLong(cursor.getColumnIndex("customEntityId")));
        fieldHistorical.setApplyMask(cursor.getInt(cursor.getColumnIndex("applyMask")));
        fieldHistorical.setMasterGroupId(cursor.getInt(cursor.getColumnIndex("masterGroupId")));
        fieldHistorical.setSectionAllowsMultipleSameItemExecutions(cursor.getInt(cursor.getColumnIndex("sectionAllowsMultipleSameItemExecutions")) == 1);

        fieldHistorical.setDateTimeOnInsertOrUpdateItem(cursor.getLong(cursor.getColumnIndex("dateTimeOnInsertOrUpdateItem")));

        fieldHistorical.setFieldDecimalSize(cursor.getInt(cursor.getColumnIndex("fieldDecimalSize")));
        fieldHistorical.setFieldFinancialSymbol(cursor.getString(cursor.getColumnIndex("fieldFinancialSymbol")));

        return fieldHistorical;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(FieldHistorical fieldHistorical, ContentValues contentValues) {
        // An id of 0 is treated as unset and left out of the values, so no row is written with id
        // 0.
        if (fieldHistorical.getId() != 0) {
            contentValues.put("id", fieldHistorical.getId());
        }

        contentValues.put("activityHistoricalId", fieldHistorical.getActivityHistoricalId());
        contentValues.put("sectionId", fieldHistorical.getSectionId());
        contentValues.put("fieldId", fieldHistorical.getFieldId());
        contentValues.put("itemId", fieldHistorical.getItemId());
        contentValues.put("value", fieldHistorical.getValue());
        contentValues.put("listValue", fieldHistorical.getExternalValue());
        contentValues.put("listIndexesValue", fieldHistorical.getListIndexesValue());
        contentValues.put("lastValueSettedByValueExpressions", fieldHistorical.getLastValueSettedByValueExpressions());
        contentValues.put("mediaIdentifier", fieldHistorical.getMediaIdentifier());
        // The boolean is put directly, and readFromCursor reads it back as true only when the
        // stored value is 1.
        contentValues.put("mediaAnswer", fieldHistorical.isMediaAnswer());
        contentValues.put("itemDescription", fieldHistorical.getItemDescription());
        contentValues.put("itemAlternativeId", fieldHistorical.getItemAlternativeId());
        contentValues.put("sectionDescription", fieldHistorical.getSectionDescription());
        contentValues.put("sectionAlternativeId", fieldHistorical.getSectionAlternativeId());
        contentValues.put("fieldDescription", fieldHistorical.getFieldDescription());
        contentValues.put("fieldFieldType", fieldHistorical.getFieldType());
        contentValues.put("fieldVisible", fieldHistorical.isFieldVisible());
        contentValues.put("fieldShowAtCheckData", fieldHistorical.isFieldShowAtCheckData());
        contentValues.put("syncCounter", fieldHistorical.getSyncCounter());
        contentValues.put("fieldAlternativeId", fieldHistorical.getFieldAlternativeId());
        contentValues.put("lastModificationTimestamp", fieldHistorical.getLastModificationTimestamp());
        contentValues.put("mustSaveHistorical", fieldHistorical.isMustSaveHistorical());
        contentValues.put("itemGroupId", fieldHistorical.getItemGroupId());
        contentValues.put("jsonValue", fieldHistorical.getJsonValue());
        // getFieldSingleValue must not be null, or this call throws NullPointerException before
        // anything is saved.
        contentValues.put("fieldFieldUnique", fieldHistorical.getFieldSingleValue().getIdentifier());
        contentValues.put("multimediaType", fieldHistorical.getSubType());
        contentValues.put("fieldShowAtItemsList", fieldHistorical.isFieldShowAtItemsList());
        contentValues.put("fieldListType", fieldHistorical.getFieldListType());
        contentValues.put("groupingDuplicateItem", fieldHistorical.getGroupingDuplicateItem());
        contentValues.put("formattedListElementsWithAnswer", fieldHistorical.getFormattedListElementsWithAnswer());
        contentValues.put("exhibitionOrderSection", fieldHistorical.getExhibitionOrderSection());
        contentValues.put("customEntityId", fieldHistorical.getCustomEntityId());
        contentValues.put("applyMask", fieldHistorical.getApplyMask());
        contentValues.put("masterGroupId", fieldHistorical.getMasterGroupId());
        contentValues.put("sectionAllowsMultipleSameItemExecutions", fieldHistorical.isSectionAllowsMultipleSameItemExecutions());
        contentValues.put("dateTimeOnInsertOrUpdateItem", fieldHistorical.getDateTimeOnInsertOrUpdateItem());
        contentValues.put("fieldDecimalSize", fieldHistorical.getFieldDecimalSize());
        contentValues.put("fieldFinancialSymbol", fieldHistorical.getFieldFinancialSymbol());
    }

    /**
     * True when at least one row in any activity historical belongs to the item group.
     */
    public boolean hasAtLeastOneFieldHistoricalByItemGroup(long itemGroupId) {
        Criteria criteria = new Criteria("itemGroupId", itemGroupId);
        return this.getRecordsCount(criteria) > 0;
    }

    /**
     * Works like hasAtLeastOneFieldHistoricalByItemGroup, but filters on masterGroupId.
     */
    public boolean hasAtLeastOneFieldHistoricalByMasterGroup(long masterGroupId) {
        Criteria criteria = new Criteria("masterGroupId", masterGroupId);
        return this.getRecordsCount(criteria) > 0;
    }

    /**
     * Returns the first element of the query result, so the caller gets one arbitrary field of the
     * item in that section.
     */
    public FieldHistorical retrieveAnyFieldHistoricalByActivityHistoricalSectionAndItem(long activityHistoricalId, long sectionId, long itemId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        criteria.and("sectionId", sectionId).and("itemId", itemId);
        return (FieldHistorical) this.retrieve(criteria).getFirstElementFromQueryResult();
    }


    public int getRecordsCountBySectionAndActivityHistorical(long sectionId, long activityHistoricalId) {
        Criteria criteria = new Criteria("sectionId", sectionId).and("activityHistoricalId", activityHistoricalId);
        return this.getRecordsCount(criteria);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndFieldId(long sectionId, long fieldId) {
        Criteria criteria = new Criteria("fieldId", fieldId).and("sectionId", sectionId);
        return this.retrieve(criteria);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndItemId(long sectionId, long itemId) {
        Criteria criteria = new Criteria("itemId", itemId).and("sectionId", sectionId);
        return this.retrieve(criteria);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndActivityHistoricalId(long sectionId, long activityHistoricalId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId).and("sectionId", sectionId);
        return this.retrieve(criteria);
    }

    /**
     * The value is bound through a ? placeholder rather than concatenated. In SQLite, the
     * non-grouped columns of each row come from one row of its group.
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(long activityHistoricalId) {
        // Groups by sectionId with select *, so one whole row is returned for each distinct section.
        String sql = "select * from FIELDHISTORICAL where activityHistoricalId=? group by sectionId";
        return this.doQueryBySQL(sql, new Object[] { activityHistoricalId }, 0, false);
    }

    public int getCountFieldHistoricalByActivityHistorical(long activityHistoricalId) {
        return this.getRecordsCount(new Criteria("activityHistoricalId", activityHistoricalId));
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicatedItem) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        criteria.and("sectionId", sectionId);
        criteria.and("itemId", itemId);
        criteria.and("groupingDuplicateItem", groupingDuplicatedItem);
        return this.retrieve(criteria);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(long activityHistoricalId, long sectionId, long itemId) {
        // Returns one row per groupingDuplicateItem. For example, if an item has rows with
        // groupingDuplicateItem 1 and 2, two rows come back, each carrying one field's values.
        String sql = "select * from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId + " and sectionId = " + sectionId + " and itemId = " + itemId + " group by groupingDuplicateItem";
        return this.doQueryBySQL(sql);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsWithFieldAlternativeIdFromActivityHistoricalAndItemsAndTypes(long activityHistoricalId,
                                                                                                                            List<Long> itemsId, List<String> fieldTypes) {
        // Every condition below is added to this same criteria, so all of them must match.
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);

        // Ignore the fields without an alternative ID assigned to them
        criteria.and("fieldAlternativeId", "<>", "");
        // The row's itemId and fieldFieldType must each appear in the given lists.
        criteria.and("itemId", "in", itemsId);
        criteria.and("fieldFieldType", "in", fieldTypes);
        return this.retrieve(criteria);
    }

    /**
     * Not restricted to an activity historical, so the first row for that field is returned
     * whichever activity it belongs to.
     */
    public FieldHistorical retrieveByFieldId(long fieldId) {
        Criteria criteria = new Criteria("fieldId", fieldId);
        return (FieldHistorical) this.retrieve(criteria).getFirstElementFromQueryResult();
    }

    public void updateDateTimeOnInsertOrUpdateItem(long dateTime, long activityHistoricalId, long sectionId, long itemId){
        // SQLite table names are case-insensitive, so FieldHistorical targets the same
        // FIELDHISTORICAL table. The result is discarded and no listener is involved.
        String sql = "update FieldHistorical set dateTimeOnInsertOrUpdateItem = " + dateTime + " where activityHistoricalId = " + activityHistoricalId
                + " and sectionId = " + sectionId + " and itemId = " + itemId;
        this.doQueryBySQL(sql);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicateItem) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        criteria.and("sectionId", sectionId);
        criteria.and("itemId", itemId);
        // Only rows flagged to show at check data are returned for this one item occurrence.
        criteria.and("fieldShowAtCheckData", true);
        criteria.and("groupingDuplicateItem", groupingDuplicateItem);
        return this.retrieve(criteria);
    }

    /**
     * Reads the distinct (itemId, groupingDuplicateItem) pairs of a section directly from the
     * database instead of through readFromCursor.
     */
    public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(long activityHistoricalId, long sectionId) {
        List<ItemIdAndGroupingDuplicatedItem> itemIdAndGroupingDuplicatedItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDataBaseManager().getSqLiteDatabase();
            cursor = db.rawQuery("select distinct itemId, groupingDuplicateItem from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId + " and sectionId = " + sectionId, null);
            // moveToFirst returns false for an empty result, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    ItemIdAndGroupingDuplicatedItem itemIdAndGroupingDuplicatedItem = new ItemIdAndGroupingDuplicatedItem();

                    itemIdAndGroupingDuplicatedItem.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
                    itemIdAndGroupingDuplicatedItem.setGroupingDuplicatedItem(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItem")));
                    itemIdAndGroupingDuplicatedItems.add(itemIdAndGroupingDuplicatedItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released whether or not the query
            // succeeded.
            closeCursor(cursor);
        }
        return itemIdAndGroupingDuplicatedItems;
    }

    public List<ItemIdAndGroupingDuplicatedItem> retrieveDistinctItemsAndGroupingDuplicateItemsByActivityHistorical(long activityHistoricalId) {
        List<ItemIdAndGroupingDuplicatedItem> itemIdAndGroupingDuplicatedItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getDataBaseManager().getSqLiteDatabase();
            // Unlike getDistinctByItemIdAndGroupingDuplicatedId, this covers every section and
            // sorts the pairs by itemId, then by groupingDuplicateItem.
            cursor = db.rawQuery("select distinct itemId, groupingDuplicateItem from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId +
                    " order by itemId, groupingDuplicateItem", null);
            if (cursor.moveToFirst()) {
                do {
                    ItemIdAndGroupingDuplicatedItem itemIdAndGroupingDuplicatedItem = new ItemIdAndGroupingDuplicatedItem();

                    itemIdAndGroupingDuplicatedItem.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
                    itemIdAndGroupingDuplicatedItem.setGroupingDuplicatedItem(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItem")));
                    itemIdAndGroupingDuplicatedItems.add(itemIdAndGroupingDuplicatedItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return itemIdAndGroupingDuplicatedItems;
    }

    public DataResult<FieldHistorical> retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(long activityHistoricalId) {
        // Rows are sorted by exhibitionOrderSection, so fields of earlier-displayed sections come
        // first.
        String sql = "select * from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId + " order by exhibitionOrderSection";
        return this.doQueryBySQL(sql);
    }

    /**
     * Matches a single field of one item occurrence, but any section, since sectionId is not
     * filtered.
     */
    public DataResult<FieldHistorical> retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(long activityHistoricalId, long fieldId, long itemId, long groupingDuplicatedItem) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId).and("fieldId", fieldId).
                and("itemId", itemId).and("groupingDuplicateItem", groupingDuplicatedItem);
        return this.retrieve(criteria);
    }

    /**
     * Treats activity historical, section, field, item and groupingDuplicateItem as the key when
     * deciding whether to create or update, so each duplicate and section keeps its own rows.
     */
    public DataResult<FieldHistorical> createOrUpdate(FieldHistorical fieldHistorical){
         Criteria criteria = new Criteria("activityHistoricalId", fieldHistorical.getActivityHistoricalId())
                .and("fieldId", fieldHistorical.getFieldId())
                .and("itemId", fieldHistorical.getItemId())
                .and("sectionId", fieldHistorical.getSectionId())
                .and("groupingDuplicateItem", fieldHistorical.getGroupingDuplicateItem());

        // The retrieve on the compound key happens first and decides which branch runs. Its query
        // result is read without checking isOk.
        DataResult<FieldHistorical> result = this.retrieve(criteria);

        // With no match the row is created. Otherwise every row matching the key is updated. For
        // example, saving field 7 of item 3 with groupingDuplicateItem 2 again overwrites that row
        // instead of adding a second one.
        if (result.getQueryResult().isEmpty()) {
            return this.create(fieldHistorical);
        } else {
            return this.update(fieldHistorical, criteria);
        }
    }
}
