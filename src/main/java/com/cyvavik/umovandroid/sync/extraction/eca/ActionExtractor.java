package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.service.eca.EcaService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

/**
 * Reads the actions of the ECA rules: id, the platform event that triggers the action and the
 * connector it calls, and creates or updates each one.
 */
public class ActionExtractor extends EntityExtractor {
    private final EcaService ecaService;

    public ActionExtractor(Context context) {
        ecaService = new EcaService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ActionImpl action = new ActionImpl();
        // Three longs in the record's order: action id, triggering platform event, called
        // connector. Reading them in another order stores a wrong link.
        action.setId(record.getNextLong());
        action.setEcaEventId(record.getNextLong());
        action.setConnectorId(record.getNextLong());
        ecaService.createOrUpdateAction(action);
    }
}
