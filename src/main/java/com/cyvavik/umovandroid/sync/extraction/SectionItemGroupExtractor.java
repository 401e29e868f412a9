/*
 * Maps each three-field record onto a SectionItemGroup and passes it to createOrUpdate on the
 * service that getService also returns. No state is kept between records.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SectionItemGroup;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SectionItemGroupService;

/**
 * Reads the item groups linked to a section: id, section and item group.
 */
public class SectionItemGroupExtractor extends EntityExtractor {
    private final SectionItemGroupService sectionItemGroupService;

    public SectionItemGroupExtractor(Context context) {
        sectionItemGroupService = new SectionItemGroupService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        SectionItemGroup sectionItemGroup = new SectionItemGroup();
        // All three fields are numeric. A missing or empty one reads as 0, and a non-numeric one
        // throws EntityExtractorException before the row is passed on.
        sectionItemGroup.setId(record.getNextLong());
        sectionItemGroup.setSectionId(record.getNextLong());
        sectionItemGroup.setItemGroupId(record.getNextLong());
        sectionItemGroupService.createOrUpdate(sectionItemGroup);
    }

    @Override
    public CrudService getService() {
        return sectionItemGroupService;
    }
}
