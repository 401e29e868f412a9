/*
 * Reads and writes item rows for sections and builds the SQL that lists, counts, filters and
 * searches them. Most queries start from a select or count statement produced by the custom
 * criteria classes for a section. They then add an optional task-and-location subquery and group
 * or id conditions. Free-text search needs criterionsForSearchItems to be set first, because the
 * search helpers loop over that list to decide which columns and custom fields to match. Rows are
 * mapped back through readFromCursor. cursorToList can insert header-only items while showHeaders
 * is switched on during a tag query.
 */
package com.cyvavik.umovandroid.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.customcriteria.CustomCountCriteriaItem;
import com.cyvavik.umovandroid.dao.customcriteria.CustomCriteriaItem;
import com.cyvavik.umovandroid.dao.customcriteria.CustomSelectCriteriaItemFactory;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.SearchItemsSettings;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.util.CleanerAccentsAndCedilla;
import com.cyvavik.umovandroid.util.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ItemDAO extends DAO<Item>{

    /**
     * Read by cursorToList for each row. Only retrieveByItemsTagsAndSectionId turns it on, and it
     * sets it back to false once its query has returned, so other queries get no header items.
     */
    private boolean showHeaders = false;

    /**
     * Search configuration consulted by every search helper. It is not null-checked, so it must be
     * set before any search runs, or the loops over it throw NullPointerException.
     */
    private List<SearchItemsSettings> criterionsForSearchItems;

    /**
     * Binds the base DAO to the ITEM table.
     */
    public ItemDAO(Context context){
        super("ITEM", context);
    }

    /**
     * Builds a count statement for the section with no extra criteria. Returns true only when that
     * count is exactly zero.
     */
    public boolean thereAreNotItemsOnSection(Section section){
        CustomCriteriaItem customSelectCriteriaItem = new CustomCountCriteriaItem(getContext(), section, false, true);
        return (getRecordsCountBySQL(customSelectCriteriaItem.toString()) == 0);
    }

    /**
     * Combines two optional filters: the item group and, for sections filtered by task and
     * location, the task-or-location subquery. With a null group and no task filter the criteria
     * stays null, and the count covers the whole section.
     */
    public int countItemsFromItemGroup(ItemGroup itemGroup, Section section, long taskId, long locationId){
        Criteria criteria = null;
        if (itemGroup != null){
            criteria = new Criteria("I.groupId", itemGroup.getId());
        }
        if (section.isTypeFilterItemsByTaskAndLocation()){
            if (criteria == null){
                criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
            }else{
                criteria = criteria.and(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
            }
        }
        CustomCriteriaItem customCountCriteriaItem =
                new CustomCountCriteriaItem(getContext(), section, criteria, false, false);
        return getRecordsCountBySQL(customCountCriteriaItem.toString());
    }

    /**
     * Returns one count row per item group rather than a single number. The group by clause is
     * appended to the text of the count statement.
     */
    public Cursor countItemsFromItemGroup(Section section, long taskId, long locationId) {
        Criteria criteriaByTask = null;
        if (section.isTypeFilterItemsByTaskAndLocation()){
            criteriaByTask = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
        }
        CustomCountCriteriaItem customCountCriteriaItem =
                new CustomCountCriteriaItem(getContext(), section, criteriaByTask, false, false, true, false);
        String sql = customCountCriteriaItem.toString() + " group by I.groupId ";
        return getCursorFromSQL(sql);
    }

    /**
     * Counts items per master group. The join condition between I.groupId and IG.id is always
     * added, with or without the task filter, before grouping by I.masterGroupId.
     */
    public Cursor countItemFromMasterGroup(Section section, long taskId, long locationId){
        Criteria criteriaByTask = null;
        if (section.isTypeFilterItemsByTaskAndLocation()){
            criteriaByTask = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
        }
        criteriaByTask = criteriaByTask == null ? new Criteria("I.groupId = IG.id") : criteriaByTask.and("I.groupId = IG.id");
        CustomCountCriteriaItem customCountCriteriaItem =
                new CustomCountCriteriaItem(getContext(), section, criteriaByTask, false, true, true, false);
        String sql = customCountCriteriaItem.toString();
        return getCursorFromSQL(sql + " group by I.masterGroupId");
    }

    /**
     * Lists all items of the section. When the section is not filtered by task and location, the
     * criteria passed is null and no extra condition applies.
     */
    public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTask(Section section, long taskId, long locationId){
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, fromSectionFilteredByItemsTaskCriteria(section, taskId, locationId), false, true,
                        false, false, locationId, false, null);
        return doQueryBySQL(customSelectCriteriaItem.toString());
    }

    /**
     * Same selection as retrieveItemsFromSectionFilteredByItemsTask, but paged with firstRow and
     * rowsCount.
     */
    public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(
            Section section, long taskId, int firstRow, int rowsCount,long locationId) {
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null,
                        fromSectionFilteredByItemsTaskCriteria(section, taskId, locationId), false, true, false, false,
                locationId, false, null);
        return doQueryBySQL(customSelectCriteriaItem.toString(), firstRow, rowsCount);
    }

    /**
     * Joins custom entity entries, two of their custom field values and fieldHistorical with fixed
     * ids. It keeps items whose alternativeId matches the first value, where the second value
     * equals the field value recorded for the given activity historical, ordered by description.
     */
    public DataResult<Item> retrieveItemsForRunSectionValueExpressionsDarcyPacheco1(long activityHistoricalId){
        String sql = "select item.* from customEntityEntry, customFieldValue, customFieldValue as cf2, item, fieldHistorical " +
                "where customEntityEntry.customEntityId = 270274 and customFieldValue.customFieldId = 635986 " +
                "and customFieldValue.entityType = 6 and customFieldValue.entityId = customEntityEntry.id and item.alternativeId = customFieldValue.externalValue " +
                "and cf2.customFieldId = 635987 and cf2.entityType = 6 and cf2.entityId = customEntityEntry.id and CF2.externalValue = fieldHistorical.value and fieldHistorical.fieldId = 5128540 " +
                "and fieldHistorical.activityHistoricalId = " + activityHistoricalId + " order by item.description";
        return doQueryBySQL(sql);
    }

    /**
     * Returns the items linked to the task through taskItem, ordered by description, without any
     * section filtering.
     */
    public DataResult<Item> retrieveItemsForRunSectionValueExpressionsDarcyPacheco2(long taskId){
        String sql = "select item.* from item, taskItem where taskItem.taskId = " + taskId + " and item.id = taskItem.itemId order by item.description";
        return doQueryBySQL(sql);
    }

    /**
     * Differs from the plain section listing only in the flag passed just before the parent
     * historical ids, which is true here.
     */
    public DataResult<Item> retrieveOnlyItemsWithAdditionalInfo(Section section, long locationId){
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, null, false, true,
                        false, false, locationId, true, null);
        return doQueryBySQL(customSelectCriteriaItem.toString());
    }

    public List<SearchItemsSettings> getCriterionsForSearchItems() {
        return criterionsForSearchItems;
    }

    public void setCriterionsForSearchItems(List<SearchItemsSettings> criterionsForSearchItems) {
        this.criterionsForSearchItems = criterionsForSearchItems;
    }

    /**
     * Returns the first setting whose record id equals the given one, or null when none matches.
     */
    private SearchItemsSettings getCriteriaByRecordId(String recordId) {
        for (SearchItemsSettings criterions : getCriterionsForSearchItems()) {
            if (criterions.getRecordId().equals(recordId)) {
                return criterions;
            }
        }
        return null;
    }

    /**
     * False both when no alternativeId setting exists and when it exists but is not marked to
     * consult.
     */
    private boolean isAlternativeIdAddToCriteriaBySearch() {
        SearchItemsSettings alternativeIdCriteria = getCriteriaByRecordId(SearchItemsSettings.Companion.getALTERNATIVE_ID_RECORD_ID());
        return alternativeIdCriteria != null ? alternativeIdCriteria.getToConsult() : false;
    }

    private boolean isAlternativeIdOrDescriptionAddCriteriaBySearch() {
        return isAlternativeIdAddToCriteriaBySearch() || isDescriptionAddToCriteriaBySearch();
    }

    /**
     * Collects the custom-field settings marked to consult. Returns an empty string when there are
     * none, so generateCustomFieldsIdsCriteria never gets an empty list.
     */
    private String getCustomFieldIdsAddToCriteriaBySearch() {
        List<SearchItemsSettings> customFieldsImportToSearch = new ArrayList<>();
        for (SearchItemsSettings criteria : getCriterionsForSearchItems()) {
            if (criteria.isCustomField() && criteria.getToConsult()) {
                customFieldsImportToSearch.add(criteria);
            }
        }

        if (customFieldsImportToSearch.isEmpty()) {
            return "";
        } else {
            return generateCustomFieldsIdsCriteria(customFieldsImportToSearch);
        }
    }

    /**
     * Joins the record ids with ", " and then deletes the comma of the last separator. For ids 5
     * and 7 the builder holds "5, 7, ", and deleting the character at length minus 2 leaves "5, 7
     * ". The list must not be empty, or the deleteCharAt index is negative.
     */
    private String generateCustomFieldsIdsCriteria(List<SearchItemsSettings> customFields) {
        StringBuilder criteria = new StringBuilder();
        for (SearchItemsSettings customField : customFields) {
            criteria.append(customField.getRecordId());
            criteria.append(", ");
        }
        criteria.deleteCharAt(criteria.toString().length() - 2);
        return criteria.toString();
    }

    private boolean isDescriptionAddToCriteriaBySearch() {
        SearchItemsSettings descriptionCriteria = getCriteriaByRecordId(SearchItemsSettings.Companion.getDESCRIPTION_RECORD_ID());
        return descriptionCriteria != null ? descriptionCriteria.getToConsult() : false;
    }

    private boolean isExistCustomFieldCriteriaForConsult() {
        for (SearchItemsSettings criteria : getCriterionsForSearchItems()) {
            if (criteria.isCustomField() && criteria.getToConsult()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The set removes duplicates, so a requested column that is also a fixed column appears once.
     * Because it is a HashSet, the order of the returned column names is not fixed.
     */
    public String[] getColumnsToListItems(Set<ItemOperandFieldType> ids, Section section) {
        Set<String> idsColumn = new HashSet<>();
        if (ids != null) {
            for (ItemOperandFieldType column : ids) {
                String fieldNameFromColumn = "I." + column.getDatabaseTableColumn();
                idsColumn.add(fieldNameFromColumn);
            }
        }

        idsColumn.add("I.id");
        idsColumn.add("I.alternativeId");
        idsColumn.add("I.description");

        // The SI alias is only referenced when the section link type is 0, the same condition
        // retrieveMandatoryItemsFromSectionFilteredByItemsTask checks before filtering on
        // SI.mandatory.
        if (section.getTypeLinkItems() == 0) {
            idsColumn.add("SI.mandatory");
        }

        idsColumn.add("I.urlIconDownload");
        idsColumn.add("I.groupId");
        idsColumn.add("I.masterGroupId");

        String[] columnsName = new String[idsColumn.size()];
        idsColumn.toArray(columnsName);
        return columnsName;
    }

    /**
     * Returns null when there is no group and the section has no task filter. Callers treat null
     * as no extra condition.
     */
    private Criteria getGroupFilteredByItemsTaskCriteria(Section section, ItemGroup itemGroup, long taskId, long locationId) {
        Criteria criteria = null;
        if (itemGroup != null){
            criteria = new Criteria("I.groupId", itemGroup.getId());
        }
        if (section.isTypeFilterItemsByTaskAndLocation()){
            if (criteria == null){
                criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
            }else{
                criteria = criteria.and(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
            }
        }
        return criteria;
    }

    private Criteria fromSectionFilteredByItemsTaskCriteria(Section section, long taskId, long locationId){
        Criteria criteria = null;
        if (section.isTypeFilterItemsByTaskAndLocation()){
            criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
        }
        return criteria;
    }

    /**
     * An item passes when it is linked to the task or to the location, because the two id lists
     * are joined with union. For task 5 and location 9 the result is I.id in (select TI.itemId ...
     * TI.taskId = 5 union select LI.itemId ... LI.locationId = 9).
     */
    private String getTaskItemAndLocationItemFilterSQLStatement(long taskId,long locationId){
        return "I.id in (select TI.itemId from TaskItem TI where TI.taskId = " + taskId +
                " union select LI.itemId from LocationItem LI where LI.locationId = " + locationId +")";
    }

    /**
     * Shared by the list, count and exclusion queries so that they apply the same filter.
     */
    private Criteria getCriteriaToListOrCountItems(Section section, ItemGroup itemGroup, long taskId, long locationId){
        return getGroupFilteredByItemsTaskCriteria(section, itemGroup, taskId, locationId);
    }

    /**
     * Uses the same criteria as retrieveItemsToList, so the count matches the number of rows that
     * method can page through.
     */
    public int countItemsToList(Section section, ItemGroup itemGroup, long taskId, long locationId){
        Criteria criteria = getCriteriaToListOrCountItems(section, itemGroup, taskId, locationId);
        CustomCriteriaItem customSelectCriteriaItem = new CustomCountCriteriaItem(getContext(), section, criteria, false, false);
        return getRecordsCountBySQL(customSelectCriteriaItem.toString());
    }

    /**
     * Column list and criteria come from the helpers shared with countItemsToList.
     */
    public DataResult<Item> retrieveItemsToList(Section section, ItemGroup itemGroup,  long taskId,
                                                Integer firstRow, Integer rowsCount,
                                                Set<ItemOperandFieldType> idsColumn,long locationId, List<Long> parentItemsHistoricalIds) {
        String[] columns = getColumnsToListItems(idsColumn, section);
        Criteria criteria = getCriteriaToListOrCountItems(section, itemGroup, taskId, locationId);
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, columns, criteria, false,
                        true, false, false, locationId, false, parentItemsHistoricalIds);

        // When parent item historical ids are given, paging is skipped and every matching row is
        // returned. A null or empty list keeps the firstRow and rowsCount window.
        if (parentItemsHistoricalIds != null && parentItemsHistoricalIds.size() > 0) {
            return doQueryBySQL(customSelectCriteriaItem.toString());
        } else {
            return doQueryBySQL(customSelectCriteriaItem.toString(), firstRow, rowsCount);
        }
    }

    /**
     * Same count as countItemsToList, built from the same group and task criteria.
     */
    public int countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(
            Section section, ItemGroup itemGroup, long taskId, long locationId) {
        Criteria groupCriteria = getGroupFilteredByItemsTaskCriteria(section, itemGroup, taskId, locationId);
        return getRecordsCountBySQL(new CustomCountCriteriaItem(getContext(), section, groupCriteria, false, false).toString());
    }

    /**
     * Only sections with link type 0 have the SI.mandatory column. Any other link type gets an
     * empty result without a query.
     */
    public DataResult<Item> retrieveMandatoryItemsFromSectionFilteredByItemsTask(Section section, long taskId, long locationId) {
        if (section.getTypeLinkItems() == 0) {
            Criteria mandatoryRelation = new Criteria("SI.mandatory", true);
            if (section.isTypeFilterItemsByTaskAndLocation()){
                mandatoryRelation = mandatoryRelation.and(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
            }
            CustomCriteriaItem customSelectCriteriaItem =
                    CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, mandatoryRelation, false,
                            true, false, false, locationId, false, null);
            return doQueryBySQL(customSelectCriteriaItem.toString());
        } else {
            return new DataResult<>(true, "", new ArrayList<Item>());
        }
    }

    /**
     * Starts from the section and task criteria without a group, then excludes the given ids with
     * NOT IN.
     */
    public DataResult<Item> retrieveWithoutFieldHistoricals(List<Long> ids, Section section, long taskId, long locationId) {
        Criteria criteria = getCriteriaToListOrCountItems(section, null, taskId, locationId);
        if (criteria == null){
            criteria = new Criteria("I.id", "NOT IN", ids);
        }else{
            criteria.and("I.id", "NOT IN", ids);
        }
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null,
                        criteria, false, true, false, false, locationId, false, null);
        DataResult<Item> dataResult = doQueryBySQL(customSelectCriteriaItem.toString());
        return dataResult;
    }

    /**
     * Selects the section items whose id is in the given list, with no task or location filter.
     */
    public DataResult<Item> retrieveByIdsAndSectionId(List<Long> ids, Section section, long locationId) {
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null,
                        new Criteria("I.id","IN", ids), false, true, false, false, locationId, false, null);
        DataResult<Item> dataResult = doQueryBySQL(customSelectCriteriaItem.toString());
        return dataResult;
    }

    /**
     * Subgroup-only and group-and-subgroup groupings both turn on headers. The same flag is passed
     * to the select factory, and showHeaders is set for the duration of this one query.
     */
    public DataResult<Item> retrieveByItemsTagsAndSectionId(Set<String> tags, Section section, long locationId, long taskId){
        boolean isOnlySubgroupGrouping = section.isItemGroupingByOnlySubgroup() || section.isItemGroupingByGroupAndSubgroup();
        showHeaders = isOnlySubgroupGrouping;
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null,
                        new Criteria(getCriteriaForItemTagsQuery(tags, taskId, section, locationId)), false,
                true, isOnlySubgroupGrouping, false, locationId, false, null);
        DataResult<Item> retrieve = doQueryBySQL(customSelectCriteriaItem.toString());
        showHeaders = false;
        return retrieve;
    }

    /**
     * Keeps items with at least one FIELDHISTORICAL row for this activity historical and section
     * whose completed column is 0. Distinct only dedupes the subquery ids.
     */
    public DataResult<Item> getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(long activityHistoricalId, Section section, long locationId) {
        String criteriaSQL = "I.id in (select distinct itemId from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId + " and sectionId = " + section.getId() + " and " +
                "completed = 0)";
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null,
                        new Criteria(criteriaSQL), false, true, false, false, locationId, false, null);
        DataResult<Item> dataResult = doQueryBySQL(customSelectCriteriaItem.toString());
        return dataResult;
    }

    /**
     * Each tag is matched between commas inside I.tags, and the terms are joined with or. Tags a
     * and b give I.tags like '%,a,%' or I.tags like '%,b,%'. Single quotes are doubled so a tag
     * cannot end the literal. An empty set yields an empty string.
     */
    private String getCriteriaForItemTagsQuery(Set<String> tags, long taskId, Section section, long locationId) {
        StringBuilder query = new StringBuilder();
        Iterator<String> iterator = tags.iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            if (tag != null) {
                tag = tag.replace("'", "''");
            }
            if (iterator.hasNext()) {
                query.append("I.tags like '%," + tag +",%' or ");
            } else {
                query.append("I.tags like '%," + tag +",%'");
            }
        }
        // The task and location filter is appended after the parenthesised OR chain with " and ".
        if (section.isTypeFilterItemsByTaskAndLocation()){
            // The parentheses keep the or chain together so the following and applies to all tag
            // terms, not just the last one.
            query.insert(0, "(").append(")");
            query.append(" and ");
            query.append(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
        }
        return query.toString();
    }

    @Override
    protected List<Item> cursorToList(Cursor cursor, boolean readOnlyImportantAttributes) {
        List<Item> items = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                // Starts empty, so a first row whose header equals "" ignoring case gets no header
                // item before it.
                String header = "";
                do {
                    Item item = null;
                    if (readOnlyImportantAttributes) {
                        item = readSimplifiedFromCursor(cursor);
                        items.add(item);
                    } else {
                        Item tempItem = readFromCursor(cursor);
                        // Inserts a header-only item whenever the grouping header changes
                        if (showHeaders && !tempItem.getHeader().equalsIgnoreCase(header)) {
                            items.add(createNewItemFromHeaderInRetrieveForTags(tempItem));
                            header = tempItem.getHeader();
                        }
                        items.add(tempItem);
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return items;
    }

    /**
     * The header-only item carries just the two group descriptions and the onlyHeader flag. Its
     * other fields keep the defaults of a new Item.
     */
    private Item createNewItemFromHeaderInRetrieveForTags(Item item) {
        Item itemWithHeader = new Item();
        itemWithHeader.setMasterGroupDescription(item.getMasterGroupDescription());
        itemWithHeader.setItemGroupDescription(item.getItemGroupDescription());
        itemWithHeader.setOnlyHeader(true);

        return itemWithHeader;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Item itemToSearch) {
        return new Criteria("id", itemToSearch.getId());
    }

    @Override
    protected Item readFromCursor(Cursor cursor) {
        CursorReader cursorReader = new CursorReader(cursor);
        Item item = new Item();

        item.setId(cursorReader.getLong("id"));
        item.setDescription(cursorReader.getString("description"));
        item.setItemGroupId(cursorReader.getLong("groupId"));
        item.setAlternativeId(cursorReader.getString("alternativeId"));
        item.setCustomField1(cursorReader.getString("customField1"));
        item.setCustomField2(cursorReader.getString("customField2"));
        item.setCustomField3(cursorReader.getString("customField3"));
        item.setCustomField4(cursorReader.getString("customField4"));
        item.setCustomField5(cursorReader.getString("customField5"));
        item.setCustomField6(cursorReader.getString("customField6"));
        item.setCustomField7(cursorReader.getString("customField7"));
        item.setCustomField8(cursorReader.getString("customField8"));
        item.setCustomField9(cursorReader.getString("customField9"));
        item.setCustomField10(cursorReader.getString("customField10"));
        item.setMasterGroupId(cursorReader.getLong("masterGroupId"));
        item.setUrlIconDownload(cursorReader.getString("urlIconDownload"));
        item.setMandatory(cursorReader.getInt("mandatory") == 1);
        item.setTags(cursorReader.getString("tags"));
        item.setCustomFieldsUniqueField(cursorReader.getString("customFieldsUniqueField"));
        // The description columns appear only in some select statements, so each is read only when
        // the cursor has that column.
        if (isColumnOnCursor(cursor, "itemGroupDescription")) {
            item.setItemGroupDescription(cursorReader.getString("itemGroupDescription"));
        }

        if (isColumnOnCursor(cursor, "masterGroupDescritpion")) {
            item.setMasterGroupDescription(cursorReader.getString("masterGroupDescritpion"));
        }
        item.setAdditionalInfo(cursorReader.getString("additionalInfo"));
        return item;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(Item item, ContentValues values) {

        values.put("id", item.getId());
        values.put("description", item.getDescription());
        // Stores a cleaned, lower-case copy of the description. Description search matches words
        // run through the same cleaner against this column.
        values.put("cleanDescription", CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(item.getDescription()));
        values.put("groupId", item.getItemGroupId());
        values.put("alternativeId", item.getAlternativeId());
        values.put("customField1", item.getCustomField1());
        values.put("customField2", item.getCustomField2());
        values.put("customField3", item.getCustomField3());
        values.put("customField4", item.getCustomField4());
        values.put("customField5", item.getCustomField5());
        values.put("customField6", item.getCustomField6());
        values.put("customField7", item.getCustomField7());
        values.put("customField8", item.getCustomField8());
        values.put("customField9", item.getCustomField9());
        values.put("customField10", item.getCustomField10());
        values.put("masterGroupId", item.getMasterGroupId());
        values.put("urlIconDownload", item.getUrlIconDownload());
        values.put("tags", item.getTags());
        values.put("customFieldsUniqueField", item.getCustomFieldsUniqueField());

    }

    /**
     * Keys the result by item id. If the same id came back twice, the later row would replace the
     * earlier one in the map.
     */
    public HashMap<Long, Item> getItemsByIds(List<Long> ids) {

        DataResult<Item> dataResult = retrieve(new Criteria("id", "IN", ids));
        List<Item> items = dataResult.getQueryResult();

        HashMap<Long, Item> itemsHashMap = new HashMap<>(items.size());
        for (Item item : items) {
            itemsHashMap.put(item.getId(), item);
        }

        return itemsHashMap;
    }

    /**
     * Selects one item by id within the section, adding the task-or-location subquery when the
     * section uses that filter.
     */
    public DataResult<Item> retrieveItemByIdFromSectionFilteredByItemsTask(long id, Section section, long taskId, long locationId) {
        Criteria criteria = null;
        if (section.isTypeFilterItemsByTaskAndLocation()){
            criteria = new Criteria("I.id", id).and(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId));
        }else{
            criteria = new Criteria("I.id", id);
        }
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria,
                        false, true, false, false, locationId, false, null);
        return doQueryBySQL(customSelectCriteriaItem.toString());
    }

    /**
     * Selects by id without the task filter. It differs from
     * retrieveItemByIdFromSectionFilteredByItemsTask also in the eighth argument to the factory,
     * which is true here.
     */
    public DataResult<Item> retrieveByIdAndSection(long id, Section section, long locationId){
        CustomCriteriaItem customSelectCriteriaItem =
                CustomSelectCriteriaItemFactory.getInstance(getContext(), section,
                        null, new Criteria("I.id", id), false, true, false, true, locationId, false, null);
        return doQueryBySQL(customSelectCriteriaItem.toString());
    }

    @SuppressLint("DefaultLocale")
    public DataResult<Item> searchByAttributesFilteredByItemsTask(String searchText, Section section,
                                                                  MasterGroup masterGroup, ItemGroup selectedGroup,
                                                                  Integer firstRow, Integer rowsCount, long taskId,long locationId) {
        // A null search text becomes empty. Otherwise the text is trimmed and lower-cased to match
        // the lower() columns it is compared against.
        if (searchText == null) {
            searchText = "";
        } else {
            // Quotes are doubled so the text stays inside the SQL string literals
            searchText = searchText.trim().toLowerCase().replace("'", "''");
        }
        StringBuilder statementBuilder = new StringBuilder();
        statementBuilder.append(createBaseSelectStatamentSearch(section, masterGroup, selectedGroup, taskId, locationId));
        statementBuilder.append("(");
        addStatementByAlternativeIdOrDescriptionForSearch(searchText, section, statementBuilder);
        addStatementByCustomFieldForSearch(searchText, statementBuilder);
        statementBuilder.append(")");
        statementBuilder.append(" ORDER by I.description");
        return doQueryBySQL(statementBuilder.toString(), firstRow, rowsCount);
    }

    /**
     * Asks the expressions controller whether the section has show-items validation expressions,
     * and passes that to the select factory. The where clause is then appended to the select text.
     */
    private String createBaseSelectStatamentSearch(Section section, MasterGroup masterGroup,
                                                   ItemGroup selectedGroup, long taskId,long locationId) {
        boolean hasRulesForShowItems = ExpressionsController.getInstance(getContext())
                .thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems(section.getId());
        CustomCriteriaItem selectCriteria = CustomSelectCriteriaItemFactory
                .getInstance(getContext(), section, null, null, true,
                true, false, hasRulesForShowItems, locationId, false, null);
        return selectCriteria.toString() + createMainWhereClauseForSearch(section, masterGroup, selectedGroup, taskId,locationId);
    }

    /**
     * Every filter added here ends with " AND", so the parenthesised search group appended by the
     * caller completes the condition. With link type 2 no leading AND is added, and the first
     * condition follows the base select text directly.
     */
    private String createMainWhereClauseForSearch(Section section, MasterGroup masterGroup, ItemGroup selectedGroup, long taskId,long locationId) {
        StringBuilder whereClause = new StringBuilder();
        if (section.getTypeLinkItems() != 2) {
            whereClause.append(" AND");
        }

        if (masterGroup != null) {
            whereClause.append(" I.masterGroupId = " + masterGroup.getId());
            whereClause.append(" AND");
        }
        if (selectedGroup != null) {
            whereClause.append(" I.groupId = " + selectedGroup.getId());
            whereClause.append(" AND");
        }
        if (section.isTypeFilterItemsByTaskAndLocation()){
            whereClause.append(" ");
            whereClause.append(new Criteria(getTaskItemAndLocationItemFilterSQLStatement(taskId, locationId)).toString());
            whereClause.append(" AND");
        }
        return whereClause.toString();
    }

    /**
     * Adds the alternativeId and description group only when at least one of the two is marked to
     * consult.
     */
    private void addStatementByAlternativeIdOrDescriptionForSearch(String initials,
                                                                   Section section, StringBuilder builder) {
        if (isAlternativeIdOrDescriptionAddCriteriaBySearch()) {
            builder.append(" ").append(addAlternativeIdAndDescriptionIfIsToConsult(initials, section));
        }
    }

    /**
     * The OR is needed only when the alternativeId/description group was written before; otherwise
     * the custom-field test stands alone in the parentheses.
     */
    private void addStatementByCustomFieldForSearch(String initials, StringBuilder builder) {
        if (isExistCustomFieldCriteriaForConsult()) {
            if (isAlternativeIdOrDescriptionAddCriteriaBySearch()) {
                builder.append(" OR ").append(createStatementByCustomFieldForSearch(initials));
            } else {
                builder.append(createStatementByCustomFieldForSearch(initials));
            }
        }
    }

    /**
     * Opens the group with the first enabled term and closes it after the last. With both enabled
     * and text abc: (lower(I.alternativeId)  LIKE '%abc%'  OR  followed by the description terms
     * and ). Its only caller runs it when at least one term is enabled.
     */
    private String addAlternativeIdAndDescriptionIfIsToConsult(String initials, Section section) {
        String  alternativeId = "lower(I.alternativeId) ", orDescription = " OR ";
        StringBuilder builder = new StringBuilder();
        boolean addAlternativeId = isAlternativeIdAddToCriteriaBySearch();
        boolean addDescription = isDescriptionAddToCriteriaBySearch();
        if (addAlternativeId) {
            builder.append("(");
            builder.append(alternativeId);
            builder.append(addOperatorLikeOrEqualsToClauseByAlternativeId(section, initials));
        }
        if (addDescription) {
            if (addAlternativeId) {
                builder.append(orDescription);
            } else {
                builder.append("(");
            }
            builder.append(addDescriptionCriteriaUsingFullTextSearch(initials));
            builder.append(")");
        } else {
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Search modes 1 and 2 require an exact alternativeId match, and any other mode matches a
     * substring. For ab this gives = 'ab' or LIKE '%ab%'.
     */
    private String addOperatorLikeOrEqualsToClauseByAlternativeId(Section section, String initials) {
        StringBuilder builder = new StringBuilder();
        if (section.getItemSearchMode() == 1 || section.getItemSearchMode() == 2) {
            builder.append(" = ");
            builder.append("'" + initials + "'").append(" ");
        } else {
            builder.append(" LIKE ");
            builder.append("'%" + initials + "%'").append(" ");
        }
        return builder.toString();
    }

    /**
     * Each word from SearchUtils becomes its own LIKE on cleanDescription, and the words are
     * joined with AND, so every word must appear. Words red and box give two LIKE terms. The
     * trailing " AND " is cut only when at least one word was added.
     */
    private String addDescriptionCriteriaUsingFullTextSearch(String initials) {
        StringBuilder criteria = new StringBuilder();
        String[] itemWords = SearchUtils.searchTextFormatted(initials);
        boolean addedOnce = false;
        for (String word : itemWords) {
            criteria.append("lower(I.cleanDescription) LIKE ");
            criteria.append("'%" + CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(word.trim()) + "%'");
            criteria.append(" AND ");
            addedOnce = true;
        }

        if (addedOnce) {
            criteria.delete(criteria.lastIndexOf(" AND "), criteria.length());
        }

        return criteria.toString();
    }

    /**
     * Matches when any value of a consulted custom field for the item contains the text, comparing
     * lower-case. The id list comes from getCustomFieldIdsAddToCriteriaBySearch, and this method
     * is only reached when at least one such field exists.
     */
    private String createStatementByCustomFieldForSearch(String initials) {
        return " exists(select 1 from customFieldValue CFV where CFV.entityId = I.id and (CFV.customFieldId " + "in ( " +
                getCustomFieldIdsAddToCriteriaBySearch() + ") and  lower(CFV.externalValue) LIKE '%" + initials + "%' ))";
    }

    /**
     * Returns one row per distinct item group id in the ITEM table. The rows carry only the
     * groupId column.
     */
    public DataResult<Item> retrieveItemGroupId(){
        String sql_query= "SELECT DISTINCT groupId FROM ITEM";
        return doQueryBySQL(sql_query);
    }

}
