package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.MessageService;

/**
 * Reads the messages sent to the agent: id, text, sender id and name, date and hour sent, the
 * message it answers and whether it can be answered. A message already stored is left as it is,
 * so its read mark stays.
 */
public class MessageExtractor extends EntityExtractor {
    private final MessageService messageService;

    public MessageExtractor(Context context) {
        messageService = new MessageService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        Message message = new Message();
        message.setId(record.getNextLong());
        message.setMessage(record.getNextString());
        message.setSenderAgentId(record.getNextLong());
        message.setSenderAgent(record.getNextString());
        message.setDateAndHourSend(record.getNextString());
        // An empty origin id reads as 0.
        message.setMessageOriginId(record.getNextLong());
        // Any value other than 1, including an empty field, leaves notCanReply false.
        message.setNotCanReply(record.getNextBooleanAs1Or0());
        // This mark only reaches new rows, because create is the only write below.
        message.setAlreadyRead(false);

        // One lookup per record. A record whose id is already stored is read but dropped.
        if (messageService.retrieveById(message.getId()) == null) {
            messageService.create(message);
        }
    }

    @Override
    public CrudService getService() {
        return messageService;
    }
}
