package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.EnabledActivityService;

/**
 * Reads the activities the agent may choose for a new task, id and description. The list
 * replaces the one stored before.
 */
public class EnabledActivityExtractor extends EntityExtractor {
    private final EnabledActivityService enabledActivityService;

    public EnabledActivityExtractor(Context context) {
        enabledActivityService = new EnabledActivityService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        EnabledActivity enabledActivity = new EnabledActivity();
        enabledActivity.setId(record.getNextLong());
        enabledActivity.setDescription(record.getNextString());
        // This is a plain create with no update check. It relies on onExtractBegin having emptied
        // the table.
        enabledActivityService.create(enabledActivity);
    }

    @Override
    public CrudService getService() {
        return enabledActivityService;
    }

    @Override
    public void onExtractBegin() {
        // This runs before the first record, so an entity sent with no records leaves no
        // activities stored.
        enabledActivityService.deleteAll();
    }
}
