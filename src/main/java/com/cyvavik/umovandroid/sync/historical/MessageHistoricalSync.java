package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.MessageHistorical;
import com.cyvavik.umovandroid.service.MessageHistoricalService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds HISTORICOMENSAGEM records, one per message the agent wrote and did not send yet: id,
 * text, agent, date and time sent, the message it answers and the sync counter. After the send
 * they are marked as sent.
 */
public class MessageHistoricalSync extends EntityHistoricalDataGenerator {

    /**
     * Ids of the messages written to this letter, in record order. The caller acts on them after
     * the send.
     */
    private final List<Long> idsToBeDeletedAfterSent;
    private final MessageHistoricalService messageHistoricalService;

    public MessageHistoricalSync(StringBuilder letterHC, Context context) {
        super("HISTORICOMENSAGEM", letterHC);
        messageHistoricalService = new MessageHistoricalService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();
    }

    @Override
    public void generateRecordsData() {
        // Only messages not yet sent are read, so a message already marked is not sent twice. With
        // none, no record is written.
        for (MessageHistorical messageHistorical : messageHistoricalService.retrieveMessageHistoricalsNotSent().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            record.addField(messageHistorical.getId());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(messageHistorical.getMessage());
            record.addField(messageHistorical.getAgentId());
            record.addField(messageHistorical.getDateAndTimeSend());
            record.addField(messageHistorical.getMessageOriginId());
            record.addField(messageHistorical.getSyncCounter());
            addRecord(record);
            // The id is added after addRecord, so ids match the written records one to one. A
            // second call on the same instance adds them again.
            idsToBeDeletedAfterSent.add(messageHistorical.getId());
        }
    }

    public List<Long> getMessageHistoricalsIdsToBeDeletedAfterSent() {
        return idsToBeDeletedAfterSent;
    }
}
