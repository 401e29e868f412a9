package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ItemMix;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ItemMixService;

/**
 * Reads item mix records: id, mix, item and ordination. A section with a mix shows the items of
 * its mix in that order.
 */
public class ItemMixExtractor extends EntityExtractor {
    private final ItemMixService itemMixService;

    public ItemMixExtractor(Context context) {
        itemMixService = new ItemMixService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ItemMix itemMix = new ItemMix();
        itemMix.setId(record.getNextLong());
        itemMix.setMixId(record.getNextLong());
        itemMix.setItemId(record.getNextLong());
        itemMix.setOrdination(record.getNextInt());
        // A mix entry already stored is updated. Entries no longer sent are not removed here.
        itemMixService.createOrUpdate(itemMix);
    }

    @Override
    public CrudService getService() {
        return itemMixService;
    }
}
