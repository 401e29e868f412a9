package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.service.eca.EcaService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

/**
 * Reads the platform events of the ECA rules (event, condition, action): id and description, and
 * creates or updates each one.
 */
public class EcaEventExtractor extends EntityExtractor {
    private final EcaService ecaService;

    public EcaEventExtractor(Context context) {
        ecaService = new EcaService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // The id must be read before the description; the service takes both directly instead of a
        // model object.
        long id = record.getNextLong();
        String description = record.getNextString();
        ecaService.createOrUpdatePlatformEvent(id, description);
    }
}
