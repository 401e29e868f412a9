/*
 * Turns each record of four long ids into an ActivityLocationMix and stores it with
 * createOrUpdate.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.service.ActivityLocationMixService;
import com.cyvavik.umovandroid.service.CrudService;

/**
 * Reads the item mix an activity uses at a location: id, activity, location and mix.
 */
public class ActivityLocationMixExtractor extends EntityExtractor {
    private final ActivityLocationMixService activityLocationMixService;

    public ActivityLocationMixExtractor(Context context) {
        activityLocationMixService = new ActivityLocationMixService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ActivityLocationMix activityLocationMix = new ActivityLocationMix();
        // Each getNextLong takes the next column, so the setters must follow the record layout:
        // id, activity, location, mix. Swapping two calls would store ids in the wrong fields.
        activityLocationMix.setId(record.getNextLong());
        activityLocationMix.setActivityTaskId(record.getNextLong());
        activityLocationMix.setLocationId(record.getNextLong());
        activityLocationMix.setMixId(record.getNextLong());
        // Created or updated rather than always created, so a record sent again does not add a
        // second row.
        activityLocationMixService.createOrUpdate(activityLocationMix);
    }

    @Override
    public CrudService getService() {
        return activityLocationMixService;
    }
}
