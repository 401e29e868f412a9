package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.service.eca.EcaService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ids of every platform event the agent still has; at the end the other events, with
 * their actions, are deleted.
 */
public class PlatformEventConferenceExtractor extends EntityExtractor {
    private final EcaService ecaService;
    /**
     * Collected across every record; the delete runs only in onExtractEnd, after the whole list
     * has been read.
     */
    private final List<Long> ids;

    public PlatformEventConferenceExtractor(Context context) {
        ecaService = new EcaService(context);
        ids = new ArrayList<Long>();
    }

    @Override
    public void extractRecord(RecordData record) {
        ids.add(record.getNextLong());
    }

    @Override
    public void onExtractEnd() {
        ecaService.deletePlatformEventsNotIn(ids);
    }
}
