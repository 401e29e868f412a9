/*
 * Maps each five-field record onto a SectionItem and passes it to createOrUpdate on the same
 * service that getService returns, without checking stored ids first.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SectionItem;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SectionItemService;

/**
 * Reads the items linked to a section: id, section, item, whether the item is mandatory there and
 * its ordination.
 */
public class SectionItemExtractor extends EntityExtractor {
    private final SectionItemService sectionItemService;

    public SectionItemExtractor(Context context) {
        sectionItemService = new SectionItemService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        SectionItem sectionItem = new SectionItem();
        sectionItem.setId(record.getNextLong());
        sectionItem.setSectionId(record.getNextLong());
        sectionItem.setItemId(record.getNextLong());
        // The mandatory flag is true only for the value 1; a missing or empty field gives false,
        // as 0 does. A missing ordination reads as 0.
        sectionItem.setMandatory(record.getNextBooleanAs1Or0());
        sectionItem.setOrdination(record.getNextInt());
        sectionItemService.createOrUpdate(sectionItem);
    }

    @Override
    public CrudService getService() {
        return sectionItemService;
    }
}
