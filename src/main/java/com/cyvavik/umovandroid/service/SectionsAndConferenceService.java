/*
 * Assembles a read-only review of the answers recorded for one task. For each visible section it
 * finds which items were answered, clones those items and attaches each item's recorded field
 * answers. Every lookup goes to one of two parallel sources, the historical services or their
 * ready-to-be-sent versions, chosen by the readyToBeSent flag set at construction.
 * getSectionsConference drives the walk: it calls addItemsOnSectionConference for each section,
 * which calls addFieldHistoricalsOnItemsConference for each item. Media answers also receive their
 * stored file path and field definition.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.sectionsandconference.ItemConference;
import com.cyvavik.umovandroid.model.sectionsandconference.SectionConference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionsAndConferenceService {

    private final SectionService sectionService;

    private final FieldHistoricalService fieldHistoricalService;
    private final FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService;
    private final ItemService itemService;
    private final long taskId;
    private final List<Section> sections;
    private final MediaHistoricalService mediaHistoricalService;
    private final MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService;
    private final FieldService fieldService;
    private final SystemParameters systemParameters;
    /**
     * Chooses, for every query this object makes, between the ready-to-be-sent services and the
     * ordinary historical services.
     */
    private final boolean readyToBeSent;

    public SectionsAndConferenceService(Context context, long taskId, List<Section> sections, boolean readyToBeSent) {
        sectionService = new SectionService(context);
        fieldHistoricalService = new FieldHistoricalService(context);
        fieldHistoricalReadyToBeSentService = new FieldHistoricalReadyToBeSentService(context);
        itemService = new ItemService(context);
        this.taskId = taskId;
        this.sections = sections;
        mediaHistoricalService = new MediaHistoricalService(context);
        mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(context);
        fieldService = new FieldService(context);
        SystemParametersService systemParametersService = new SystemParametersService(context);
        systemParameters = systemParametersService.getSystemParameters();
        this.readyToBeSent = readyToBeSent;
    }

    public ArrayList<SectionConference> getSectionsConference() {
        // Only sections that SectionService reports as visible are included; each is added to the
        // result before its items are filled in.
        List<Section> usedSections = sectionService.getVisibleSections(sections);
        ArrayList<SectionConference> sectionsConference = new ArrayList<SectionConference>(usedSections.size());
        SectionConference sectionConference;
        for (Section section : usedSections) {
            sectionConference = new SectionConference();
            sectionConference.setSection(section);
            sectionsConference.add(sectionConference);
            this.addItemsOnSectionConference(sectionConference);
        }
        return sectionsConference;
    }

    public void addItemsOnSectionConference(SectionConference sectionConference) {
        List<ItemIdAndGroupingDuplicatedItem> itemIdAndGroupingDuplicatedId;
        if (readyToBeSent) {
            itemIdAndGroupingDuplicatedId = fieldHistoricalReadyToBeSentService.getDistinctByItemIdAndGroupingDuplicatedId(taskId, sectionConference.getSection().getId());
        } else {
            itemIdAndGroupingDuplicatedId = fieldHistoricalService.getDistinctByItemIdAndGroupingDuplicatedId(taskId, sectionConference.getSection().getId());
        }

        // A section with no recorded answers gets no item entries, and its sectionWithoutItems
        // value is left unset.
        if (itemIdAndGroupingDuplicatedId.size() > 0) {
            HashMap<Long, Item> resultItems = itemService.getItemsByIds(itemIdAndGroupingDuplicatedId);
            // If answers exist but none of their item ids match an item, the section is flagged as
            // having no items. Its answers are then shown under one synthetic item whose id is the
            // default item id from the system parameters.
            if (sectionWithoutItems(resultItems)) {
                sectionConference.setSectionWithoutItems(true);
                ItemConference itemConference = new ItemConference();
                Item item = new Item();
                item.setId(systemParameters.getDefaultItemId());
                itemConference.setItem(item);
                sectionConference.getItemsConferences().add(itemConference);
                addFieldHistoricalsOnItemsConference(sectionConference.getSection().getId(), itemConference);
            } else {
                sectionConference.setSectionWithoutItems(false);
                ItemConference itemConference;
                Item item;
                for (ItemIdAndGroupingDuplicatedItem it : itemIdAndGroupingDuplicatedId) {
                    // Answers whose item id matches no loaded item are skipped. Each remaining
                    // pair sets its grouping id on a clone of the item, so the same item answered
                    // under two grouping ids gives two entries.
                    if (resultItems.get(it.getItemId()) == null) {
                        continue;
                    }
                    itemConference = new ItemConference();
                    item = (Item) resultItems.get(it.getItemId()).clone();
                    item.setGroupingDuplicateItemId(it.getGroupingDuplicatedItem());
                    itemConference.setItem(item);
                    sectionConference.getItemsConferences().add(itemConference);
                    addFieldHistoricalsOnItemsConference(sectionConference.getSection().getId(), itemConference);
                }
            }
        }
    }

    /**
     * Loads the answers for one item and grouping id in this section. For a media answer, the
     * stored value is a media record id used to look up the file path, and the field definition is
     * attached as well.
     */
    public void addFieldHistoricalsOnItemsConference(long sectionId, ItemConference itemConference) {
        List<FieldHistorical> fieldHistoricals;
        if (readyToBeSent) {
            fieldHistoricals = fieldHistoricalReadyToBeSentService.retrieveFieldHistoricalsToShowOnConference(taskId, sectionId, itemConference.getItem().getId(), itemConference.getItem().getGroupingDuplicateItemId()).getQueryResult();
        } else {
            fieldHistoricals = fieldHistoricalService.retrieveFieldHistoricalsToShowOnConference(taskId, sectionId, itemConference.getItem().getId(), itemConference.getItem().getGroupingDuplicateItemId()).getQueryResult();
        }

        for (FieldHistorical f : fieldHistoricals) {
            if (f.isMediaAnswer()) {
                this.setFileNameWithPathOnFieldHistorical(f);
                this.setFieldOnFieldHistorical(f);
            }
        }
        itemConference.setFieldHistoricals(fieldHistoricals);

    }

    private void setFileNameWithPathOnFieldHistorical(FieldHistorical fieldHistorical) {
        //If MediaFile (image, video or audio)
        MediaHistorical media = new MediaHistorical();
        // The answer value must parse as a long and match at least one media record; the first
        // match supplies the file path.
        media.setId(Long.parseLong(fieldHistorical.getValue()));
        MediaHistorical mediaHistorical;
        List<MediaHistorical> medias;
        if (readyToBeSent) {
            medias = mediaHistoricalReadyToBeSentService.retrieve(media).getQueryResult();
        } else {
            medias = mediaHistoricalService.retrieve(media).getQueryResult();
        }
        mediaHistorical = medias.get(0);
        fieldHistorical.setMediaAnswerFileNameWithPath(mediaHistorical.getFileNameWithPath());
    }

    private void setFieldOnFieldHistorical(FieldHistorical fieldHistorical) {
        //If MediaFile (image, video or audio)
        fieldHistorical.setField(fieldService.retrieveById(fieldHistorical.getFieldId()));
    }

    private boolean sectionWithoutItems(HashMap<Long, Item> resultItems) {
        // An empty map means none of the requested item ids matched an item.
        return resultItems.isEmpty();
    }

}
