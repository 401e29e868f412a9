package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.HashSet;

/**
 * Reads the values of custom fields: central id, custom field, owner entity type and record, the
 * chosen custom entity entry, and the internal and external values. Values are matched by their
 * central id.
 */
public class CustomFieldValueExtractor extends EntityExtractor {
    private final CustomFieldValueService customFieldValueService;
    /**
     * Ids already stored, loaded in onExtractBegin; a record with one of them updates its row.
     */
    private HashSet<Long> ids;

    public CustomFieldValueExtractor(Context context) {
        customFieldValueService = new CustomFieldValueService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // Each getNext call reads the next column, so these reads must keep the order the package
        // sends. Moving one line shifts every later value.
        CustomFieldValue customFieldValue = new CustomFieldValue();
        customFieldValue.setCentralId(record.getNextLong());
        customFieldValue.setCustomFieldId(record.getNextLong());
        customFieldValue.setEntityType(CustomFieldEntityType.parseByIdentifier(record.getNextInt()));
        customFieldValue.setRecordId(record.getNextLong());
        customFieldValue.setCustomEntityId(record.getNextLong());
        customFieldValue.setCustomEntityEntryId(record.getNextLong());
        customFieldValue.setInternalValue(record.getNextString());
        customFieldValue.setExternalValue(record.getNextString());

        // ids is null until onExtractBegin has run. A central id repeated in one package updates
        // the row its first record created.
        if (ids.contains(customFieldValue.getCentralId())) {
            customFieldValueService.update(customFieldValue);
        } else {
            customFieldValueService.create(customFieldValue);
            // This keeps a later record with the same central id in this run from creating a
            // second row.
            ids.add(customFieldValue.getCentralId());
        }
    }

    @Override
    public CrudService getService() {
        return customFieldValueService;
    }

    @Override
    public void onExtractBegin() {
        ids = customFieldValueService.retrieveAllIds();
    }
}
