/*
 * Builds a Section from each record by reading forty-seven fields in a fixed order, then creates
 * or updates it depending on whether its id is in a set of stored ids. onExtractBegin loads that
 * set from the service and must run before any record. Ids created during the run are added to the
 * set, so it tracks what has been stored as the extraction proceeds.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SectionService;

import java.util.HashSet;

/**
 * Reads section records, in the column order of the SECTION table, and creates or updates each
 * section of the activities.
 */
public class SectionExtraction extends EntityExtractor {
    private final SectionService sectionService;
    /**
     * Ids already stored, loaded in onExtractBegin; a record with one of them updates its row.
     */
    private HashSet<Long> ids;

    public SectionExtraction(Context context) {
        sectionService = new SectionService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        Section section = new Section();
        // Each getNext call consumes one field, so this sequence must match the server's column
        // order exactly. Adding or dropping one read shifts every later field onto the wrong
        // setter, and a text field landing on a numeric read throws EntityExtractorException.
        section.setId(record.getNextLong());
        section.setActivityId(record.getNextLong());
        section.setDescription(record.getNextString());
        section.setAlternativeId(record.getNextString());
        section.setExhibitionOrder(record.getNextInt());
        // An empty previous-section field reads as 0, not null.
        section.setPreviousSectionId(record.getNextLong());
        section.setMandatory(record.getNextInt());
        section.setItemCompletionMode(record.getNextInt());
        section.setTypeLinkItems(record.getNextInt());
        section.setTypeFilterItems(record.getNextInt());
        // Boolean fields are true only for the value 1; 0, 2 or a missing field all give false.
        section.setMustGoToNextItem(record.getNextBooleanAs1Or0());
        section.setModeExecuteItem(record.getNextInt());
        section.setCollectedItemsMode(record.getNextInt());
        section.setItemSearchMode(record.getNextInt());
        section.setPlayBeepOnItemsSearchMode(record.getNextInt());
        section.setExecuteItemOnlyBySearch(record.getNextBooleanAs1Or0());
        section.setExecuteItemByBarcodeFocus(record.getNextBooleanAs1Or0());
        section.setExecuteItemBySearchOrSelectWithFocus(record.getNextBooleanAs1Or0());
        section.setMustCleanSearchCriteriaAfterItemNotLocalized(record.getNextBooleanAs1Or0());
        section.setQuizMode(record.getNextBooleanAs1Or0());
        section.setNumberFieldsQuiz(record.getNextInt());
        section.setAcceleratedImplementationOfItems(record.getNextBooleanAs1Or0());
        section.setUrlIconDownload(record.getNextString());
        section.setConsultationSection(record.getNextBooleanAs1Or0());
        section.setSoundAudibleAlertItems(record.getNextBooleanAs1Or0());
        section.setMixId(record.getNextLong());
        section.setSearchItemsType(record.getNextInt());
        section.setRemoveItemGroupsThroughItemValidationExpressions(record.getNextBooleanAs1Or0());
        section.setFocusOnFirstEditableField(record.getNextBooleanAs1Or0());
        section.setItemGrouping(record.getNextInt());
        section.setAllowDuplicateItems(record.getNextBooleanAs1Or0());
        section.setActivityFinisher(record.getNextBooleanAs1Or0());
        section.setShowSingleItem(record.getNextBooleanAs1Or0());
        section.setGoForwardAfterCompleted(record.getNextBooleanAs1Or0());
        section.setSectionStructuralFunction(record.getNextBooleanAs1Or0());
        section.setSectionStructuralFunctionType(record.getNextString());
        section.setMustExecuteAutomatically(record.getNextBooleanAs1Or0());
        section.setItemExhibitionType(record.getNextInt());
        section.setCanChangeExibitionType(record.getNextBooleanAs1Or0());
        section.setCanAlternateItemsOnFieldsScreen(record.getNextBooleanAs1Or0());
        section.setItemsOrderType(record.getNextInt());
        section.setFinalizationSectionIcon(record.getNextInt());
        section.setGroupAndSubgroupCheckCompletionMode(record.getNextInt());
        section.setAdditionalItemsSearch(record.getNextInt());
        section.setEnableItemIdsCacheWhenHasValidationExpressionItemsFilter(record.getNextBooleanAs1Or0());
        section.setExecuteItemOnSearchResultWithOnlyOneElement(record.getNextBooleanAs1Or0());
        // Fields missing from the end of a shorter record read as 0, false or null, so such a
        // record still yields a complete Section.
        section.setShowItemIcon(record.getNextBooleanAs1Or0());

        // Example: with stored ids {5}, a record with id 7 is created and 7 is added; a second
        // record with id 7 in the same run is then updated. If onExtractBegin has not run, ids is
        // null and this throws NullPointerException.
        if (ids.contains(section.getId())) {
            sectionService.update(section);
        } else {
            sectionService.create(section);
            ids.add(section.getId());
        }
    }

    @Override
    public CrudService getService() {
        return sectionService;
    }

    @Override
    public void onExtractBegin() {
        ids = sectionService.retrieveAllIds();
    }
}
