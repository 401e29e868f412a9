/*
 * Builds a MasterGroup from each record, reading five fields in a fixed order, and passes it to
 * createOrUpdate on the service that getService also returns.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.MasterGroupService;

/**
 * Reads master group records: id, description, icon URL, alternative id and exhibition order.
 */
public class MasterGroupExtractor extends EntityExtractor {
    private final MasterGroupService masterGroupService;

    public MasterGroupExtractor(Context context) {
        masterGroupService = new MasterGroupService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        MasterGroup masterGroup = new MasterGroup();
        // The reads must follow the record's field order. The exhibition order is the fifth field
        // and, like the id, reads as 0 when missing or empty.
        masterGroup.setId(record.getNextLong());
        masterGroup.setDescription(record.getNextString());
        masterGroup.setUrlIconDownload(record.getNextString());
        masterGroup.setAlternativeId(record.getNextString());
        masterGroup.setExhibitionOrder(record.getNextInt());
        masterGroupService.createOrUpdate(masterGroup);
    }

    @Override
    public CrudService getService() {
        return masterGroupService;
    }
}
