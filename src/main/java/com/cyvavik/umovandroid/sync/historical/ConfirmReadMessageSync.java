/*
 * Reads every stored read confirmation and adds one record per confirmation to the shared letter
 * builder, which the base class writes. It also collects the confirmation row ids, so the caller
 * can delete those rows once the letter has been sent.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.ConfirmReadMessage;
import com.cyvavik.umovandroid.service.ConfirmReadMessageService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds CONFIRMACAOLEITURAMENSAGEM records, one per message the agent read: message id, date and
 * time read, sync counter.
 */
public class ConfirmReadMessageSync extends EntityHistoricalDataGenerator {

    private final List<Long> idsToBeDeletedAfterSent;
    private final ConfirmReadMessageService confirmReadMessageService;

    public ConfirmReadMessageSync(StringBuilder letterHC, Context context) {
        super("CONFIRMACAOLEITURAMENSAGEM", letterHC);
        confirmReadMessageService = new ConfirmReadMessageService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();
    }

    @Override
    public void generateRecordsData() {
        // All three values go through plain addField, so a null becomes an empty field; a
        // confirmation of message 42 with counter 3 gives "42|<date read>|3".
        for (ConfirmReadMessage confirmReadMessage : confirmReadMessageService.retrieveAll().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            record.addField(confirmReadMessage.getMessageId());
            record.addField(confirmReadMessage.getDateAndTimeRead());
            record.addField(confirmReadMessage.getSyncCounter());
            addRecord(record);
            // The stored row's own id is kept, not the message id sent above; the list follows the
            // record order.
            idsToBeDeletedAfterSent.add(confirmReadMessage.getId());
        }
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<Long> getConfirmReadMessageIdsToBeDeletedAfterSent() {
        return idsToBeDeletedAfterSent;
    }
}
