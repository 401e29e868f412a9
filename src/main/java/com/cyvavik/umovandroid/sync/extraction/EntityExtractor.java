package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.service.CrudService;

/**
 * Reads the records of one entity of a sync package. The ExtractionManager creates one extractor
 * per entity header, calls onExtractBegin, then extractRecord for each record in order, and
 * onExtractEnd after the last one.
 */
public abstract class EntityExtractor {

    /**
     * This must read the columns in the order they are sent. Each read moves to the next column.
     */
    public abstract void extractRecord(RecordData record);

    /**
     * The service that keeps the entity, or null for an entity that is not stored.
     */
    public CrudService getService() {
        return null;
    }

    /**
     * Called once before any record; the default does nothing.
     */
    public void onExtractBegin() {
    }

    public void onExtractEnd() {
    }
}
