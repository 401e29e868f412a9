package com.cyvavik.umovandroid.sync.extraction.onlinequery;

import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines of an online query of the list type: description, task id, task token,
 * activity id and the URL of the data that can be shared (empty when there is none).
 */
public class ListOnlineQueryExtractor extends EntityExtractor {
    private final List<ListItemOnlineQuery> items;

    /**
     * @param listQuery the name of the list (the query name after "lista"); the lines are read
     *                  the same way whatever the list is
     */
    public ListOnlineQueryExtractor(String listQuery) {
        this.items = new ArrayList<ListItemOnlineQuery>();
    }

    @Override
    public void extractRecord(RecordData record) {
        ListItemOnlineQuery item = new ListItemOnlineQuery();
        item.setDescription(record.getNextString());
        // The task and activity ids are longs between strings; the read order must match the
        // record.
        item.setTaskInternalId(record.getNextLong());
        item.setTaskToken(record.getNextString());
        item.setActivityTaskInternalId(record.getNextLong());
        String url = record.getNextString();
        // A missing URL is stored as "" so callers test for emptiness without a null check.
        item.setUrlForGetAndShareData(url == null ? "" : url);
        items.add(item);
    }

    public List<ListItemOnlineQuery> getItems() {
        return items;
    }
}
