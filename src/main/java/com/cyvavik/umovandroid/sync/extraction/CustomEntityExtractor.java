/*
 * Creates a CustomEntity from each two-column record and stores it with createOrUpdate.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomEntityService;

/**
 * Reads custom entity records: id and description.
 */
public class CustomEntityExtractor extends EntityExtractor {
    private final CustomEntityService customEntityService;

    public CustomEntityExtractor(Context context) {
        customEntityService = new CustomEntityService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        CustomEntity customEntity = new CustomEntity();
        // The id is read before the description; the reads must keep that order because each one
        // consumes the next column.
        customEntity.setId(record.getNextLong());
        customEntity.setDescription(record.getNextString());
        // Created or updated, so a resent entity refreshes its description.
        customEntityService.createOrUpdate(customEntity);
    }

    @Override
    public CrudService getService() {
        return customEntityService;
    }
}
