package com.cyvavik.umovandroid.sync.extraction.onlinequery;

import com.cyvavik.umovandroid.model.onlinequery.FormOnlineQuery;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

/**
 * Reads an online query of the form type into the text shown to the agent: each record is a
 * line "label: value" (a record with one field is a line as it is).
 */
public class FormOnlineQueryExtractor extends EntityExtractor {
    private final FormOnlineQuery formOnlineQuery;
    private final StringBuilder data;

    public FormOnlineQueryExtractor() {
        this.formOnlineQuery = new FormOnlineQuery();
        this.data = new StringBuilder();
        // Starts as "" so a query with no records yields empty text rather than null.
        this.formOnlineQuery.setData("");
    }

    @Override
    public void extractRecord(RecordData record) {
        String label = record.getNextString();
        String value = record.getNextString();

        // A newline goes only between lines, never before the first or after the last: ("A","1")
        // then ("B",null) gives "A: 1\nB".
        if (data.length() > 0) {
            data.append('\n');
        }
        data.append(label == null ? "" : label);
        if (value != null) {
            data.append(": ").append(value);
        }

        // Set after every record, so the form always holds the text read so far.
        formOnlineQuery.setData(data.toString());
    }

    public FormOnlineQuery getFormOnlineQuery() {
        return formOnlineQuery;
    }
}
