package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ItemService;

import java.util.HashSet;

/**
 * Reads item records: id, description, item group, alternative id, the ten custom fields, master
 * group, icon URL, tags and the custom fields given as one unique field.
 */
public class ItemExtractor extends EntityExtractor {
    private final ItemService itemService;
    /**
     * Ids already stored, loaded in onExtractBegin; a record with one of them updates its row.
     */
    private HashSet<Long> ids;

    public ItemExtractor(Context context) {
        itemService = new ItemService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // Each getNext call reads the next column, so these reads must keep the order the package
        // sends.
        Item item = new Item();
        item.setId(record.getNextLong());
        item.setDescription(record.getNextString());
        item.setItemGroupId(record.getNextLong());
        item.setAlternativeId(record.getNextString());
        item.setCustomField1(record.getNextString());
        item.setCustomField2(record.getNextString());
        item.setCustomField3(record.getNextString());
        item.setCustomField4(record.getNextString());
        item.setCustomField5(record.getNextString());
        item.setCustomField6(record.getNextString());
        item.setCustomField7(record.getNextString());
        item.setCustomField8(record.getNextString());
        item.setCustomField9(record.getNextString());
        item.setCustomField10(record.getNextString());
        item.setMasterGroupId(record.getNextLong());
        item.setUrlIconDownload(record.getNextString());
        item.setTags(record.getNextString());
        item.setCustomFieldsUniqueField(record.getNextString());

        // ids is null until onExtractBegin has run. An id repeated in one package updates the row
        // its first record created.
        if (ids.contains(item.getId())) {
            itemService.update(item);
        } else {
            itemService.create(item);
            // This keeps a later record with the same id in this run from creating a second item.
            ids.add(item.getId());
        }
    }

    @Override
    public CrudService getService() {
        return itemService;
    }

    @Override
    public void onExtractBegin() {
        ids = itemService.retrieveAllIds();
    }
}
