package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.FieldHistoricalReadyToBeSentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds HISTORICOCAMPO records, one per answer of a finalized activity waiting to be sent, and
 * keeps their ids so they are deleted only after the send.
 */
public class FieldHistoricalSync extends EntityHistoricalDataGenerator {

    private final List<Long> idsToBeDeletedAfterSent;
    private final FieldHistoricalReadyToBeSentService fieldHistoricalService;

    public FieldHistoricalSync(StringBuilder letterHC, Context context) {
        super("HISTORICOCAMPO", letterHC);
        fieldHistoricalService = new FieldHistoricalReadyToBeSentService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();
    }

    /**
     * Field order: id, activity historical, section, item, field, value, list indexes, media
     * identifier, media answer (1 or 0), sync counter, item group, master group, duplicated item
     * grouping, json value, last modification and item insertion timestamps, custom entity.
     */
    @Override
    public void generateRecordsData() {
        // Every answer waiting is sent in one go; an empty result writes no HISTORICOCAMPO entity.
        for (FieldHistorical fieldHistorical : fieldHistoricalService.retrieveAll().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            record.addField(fieldHistorical.getId());
            record.addField(fieldHistorical.getActivityHistoricalId());
            record.addField(fieldHistorical.getSectionId());
            record.addField(fieldHistorical.getItemId());
            record.addField(fieldHistorical.getFieldId());
            // Value, list indexes, media identifier and json value are free text and go through
            // the encoding; ids, counters and timestamps are written plain.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(fieldHistorical.getValue());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(fieldHistorical.getListIndexesValue());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(fieldHistorical.getMediaIdentifier());
            // The boolean is sent as 1 or 0, not as "true" or "false".
            record.addField(fieldHistorical.isMediaAnswer() ? 1 : 0);
            record.addField(fieldHistorical.getSyncCounter());
            record.addField(fieldHistorical.getItemGroupId());
            record.addField(fieldHistorical.getMasterGroupId());
            record.addField(fieldHistorical.getGroupingDuplicateItem());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(fieldHistorical.getJsonValue());
            record.addField(fieldHistorical.getLastModificationTimestamp());
            record.addField(fieldHistorical.getDateTimeOnInsertOrUpdateItem());
            record.addField(fieldHistorical.getCustomEntityId());
            addRecord(record);
            // Only ids of records actually added are kept; deleting them is left to the caller,
            // after the send. The list is not cleared between calls.
            idsToBeDeletedAfterSent.add(fieldHistorical.getId());
        }
    }

    public List<Long> getFieldHistoricalsIdsToBeDeletedAfterSent() {
        return idsToBeDeletedAfterSent;
    }
}
