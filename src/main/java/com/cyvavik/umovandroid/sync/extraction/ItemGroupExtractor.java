package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ItemGroupService;

/**
 * Reads item group (subgroup) records: id, description, master group, icon URL, alternative id
 * and exhibition order. Groups no item refers to are removed by the ExtractionManager at the end.
 */
public class ItemGroupExtractor extends EntityExtractor {
    private final ItemGroupService itemGroupService;

    public ItemGroupExtractor(Context context) {
        itemGroupService = new ItemGroupService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ItemGroup itemGroup = new ItemGroup();
        itemGroup.setId(record.getNextLong());
        itemGroup.setDescription(record.getNextString());
        itemGroup.setMasterGroupId(record.getNextLong());
        itemGroup.setUrlIconDownload(record.getNextString());
        itemGroup.setAlternativeId(record.getNextString());
        // The exhibition order is read as an int.
        itemGroup.setExhibitionOrder(record.getNextInt());
        // A group already stored is updated. Nothing here removes groups that are no longer sent.
        itemGroupService.createOrUpdate(itemGroup);
    }

    @Override
    public CrudService getService() {
        return itemGroupService;
    }
}
