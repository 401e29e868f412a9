/*
 * Creates one AdditionalItemInfo per record from four long ids and a text column, and stores it
 * with createOrUpdate.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.AdditionalItemInfo;
import com.cyvavik.umovandroid.service.AdditionalItemInfoService;
import com.cyvavik.umovandroid.service.CrudService;

/**
 * Reads the additional information shown with an item of a section at a location: id, location,
 * section, item and the information.
 */
public class AdditionalItemInfoExtractor extends EntityExtractor {
    private final AdditionalItemInfoService additionalItemInfoService;

    public AdditionalItemInfoExtractor(Context context) {
        additionalItemInfoService = new AdditionalItemInfoService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        AdditionalItemInfo additionalItemInfo = new AdditionalItemInfo();
        // Reads go in the order id, location, section, item, then the text. Each call consumes the
        // next column, so reordering these lines puts ids into the wrong fields.
        additionalItemInfo.setId(record.getNextLong());
        additionalItemInfo.setLocationId(record.getNextLong());
        additionalItemInfo.setSectionId(record.getNextLong());
        additionalItemInfo.setItemId(record.getNextLong());
        additionalItemInfo.setInfo(record.getNextString());
        // Created or updated, so information sent again for the same id replaces the stored text.
        additionalItemInfoService.createOrUpdate(additionalItemInfo);
    }

    @Override
    public CrudService getService() {
        return additionalItemInfoService;
    }
}
