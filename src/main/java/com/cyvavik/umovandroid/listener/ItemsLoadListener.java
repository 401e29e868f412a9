package com.cyvavik.umovandroid.listener;

import com.cyvavik.umovandroid.model.Item;

import java.util.List;

/**
 * Follows an items load that ItemService runs in batches: told when it begins, given each batch
 * as it is read, and told when the last batch was given. Calls may come off the main thread.
 */
public interface ItemsLoadListener {

    void onItemsLoadBegin();

    /**
     * Called once per batch, possibly many times between begin and finished.
     */
    void onItemsLoaded(List<Item> items);

    void onItemsLoadFinished();
}
