package com.cyvavik.umovandroid.sync.historical;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes one entity of the data sent to the server: its name, '=', then each record followed by
 * '^', and '*' to close it, e.g. "HISTORICOEXECUCAOTAREFA=12|I|2024-05-02 08:00:00|7^*". An entity
 * without records writes nothing. Subclasses add their records in generateRecordsData.
 */
public abstract class EntityHistoricalDataGenerator {

    private final String entityName;
    /**
     * Shared with the other generators; each appends its entity to the same text, in the order
     * they are called.
     */
    private final StringBuilder letterHC;
    private final List<HistoricalRecord> records = new ArrayList<HistoricalRecord>();

    public EntityHistoricalDataGenerator(String entityName, StringBuilder letterHC) {
        this.entityName = entityName;
        this.letterHC = letterHC;
    }

    protected void addRecord(HistoricalRecord record) {
        records.add(record);
    }

    public abstract void generateRecordsData();

    public void generateEntityData() {
        // Cleared first so a second call does not write the records of an earlier call again.
        records.clear();
        generateRecordsData();

        // No records means nothing is appended, not even the entity name.
        if (!records.isEmpty()) {
            letterHC.append(entityName).append('=');
            for (HistoricalRecord record : records) {
                letterHC.append(record.toString()).append('^');
            }
            letterHC.append('*');
        }
    }

    protected StringBuilder getLetterHC() {
        return letterHC;
    }
}
