/*
 * Reads the new-task confirmation that the service returns and writes it as one
 * CONFIRMACAONOVATAREFA record; when there is none, nothing is written. Start and end dates pass
 * through formatDate, which uses a DateFormatter created once per generator.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.NewTaskConfirmation;
import com.cyvavik.umovandroid.service.NewTaskConfirmationService;

import java.util.Date;

/**
 * Builds the CONFIRMACAONOVATAREFA record when the agent confirmed a new task for a location:
 * location, task type, start and end dates (yyyy-MM-dd HH:mm:ss), observation, the three
 * filters, the chosen activities ("4@9@12") and the sync counter.
 */
public class NewTaskConfirmationSync extends EntityHistoricalDataGenerator {

    private final NewTaskConfirmationService newTaskConfirmationService;
    private final DateFormatter dateFormatter;

    public NewTaskConfirmationSync(StringBuilder letterHC, Context context) {
        super("CONFIRMACAONOVATAREFA", letterHC);
        newTaskConfirmationService = new NewTaskConfirmationService(context);
        dateFormatter = new DateFormatter();
    }

    @Override
    public void generateRecordsData() {
        NewTaskConfirmation newTaskConfirmation = newTaskConfirmationService.getNewTaskConfirmation();
        // A null confirmation writes no record at all, so this entity can be empty for a sync.
        if (newTaskConfirmation == null) {
            return;
        }

        HistoricalRecord record = new HistoricalRecord();
        record.addField(newTaskConfirmation.getLocationId());
        record.addField(newTaskConfirmation.getTaskTypeId());
        // Dates, ids, the activities list and the counter go through plain addField; only the
        // observation and the filter values are escaped and URL-encoded.
        record.addField(formatDate(newTaskConfirmation.getStartDate()));
        record.addField(formatDate(newTaskConfirmation.getEndDate()));
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(newTaskConfirmation.getObservation());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(newTaskConfirmation.getFilter1());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(newTaskConfirmation.getFilter2());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(newTaskConfirmation.getFilter3());
        record.addField(newTaskConfirmation.getActivitiesList());
        record.addField(newTaskConfirmation.getSyncCounter());
        addRecord(record);
    }

    /**
     * A missing start or end date becomes an empty field instead of being skipped, so the later
     * fields keep their positions; a present date is converted by DateFormatter into its internal
     * date-and-time text.
     */
    private String formatDate(Date date) {
        return date == null ? "" : dateFormatter.convertDateAndTimeToStringInternalFormat(date);
    }
}
