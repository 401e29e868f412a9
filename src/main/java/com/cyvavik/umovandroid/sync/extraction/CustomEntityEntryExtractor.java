/*
 * Creates one CustomEntityEntry per record from two long ids and two string columns, and stores it
 * with createOrUpdate.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;

/**
 * Reads the entries of the custom entities: id, custom entity, alternative id and description.
 */
public class CustomEntityEntryExtractor extends EntityExtractor {
    private final CustomEntityEntryService customEntityEntryService;

    public CustomEntityEntryExtractor(Context context) {
        customEntityEntryService = new CustomEntityEntryService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        CustomEntityEntry customEntityEntry = new CustomEntityEntry();
        // Reads go in the order id, custom entity id, alternative id, description. Each call
        // consumes the next column, so changing the order shifts every later field.
        customEntityEntry.setId(record.getNextLong());
        customEntityEntry.setCustomEntityId(record.getNextLong());
        customEntityEntry.setAlternativeId(record.getNextString());
        customEntityEntry.setDescription(record.getNextString());
        // Created or updated, so an entry sent again refreshes the stored one.
        customEntityEntryService.createOrUpdate(customEntityEntry);
    }

    @Override
    public CrudService getService() {
        return customEntityEntryService;
    }
}
