/*
 * Keeps the stored feature toggles in step with the received ids through two sets. onExtractBegin
 * loads the stored ids, and each record adds its id to the received set and inserts a toggle only
 * when that id is not stored yet. onExtractEnd then deletes each stored id the package did not
 * bring, so onExtractBegin must run before any record.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.HashSet;

/**
 * Reads the ids of the features turned on for the agent. The list is complete: a stored feature
 * that does not come is turned off (deleted) at the end.
 */
public class FeatureToggleExtractor extends EntityExtractor {
    private final FeatureToggleService featureToggleService;
    /**
     * Null until onExtractBegin; grows with each insert so later records see it.
     */
    private HashSet<Long> storedFeatureIds;
    /**
     * Never cleared, so one instance serves a single extraction.
     */
    private final HashSet<Long> receivedFeatureIds;

    public FeatureToggleExtractor() {
        featureToggleService = new FeatureToggleService();
        receivedFeatureIds = new HashSet<Long>();
    }

    @Override
    public void extractRecord(RecordData record) {
        long featureId = record.getNextLong();
        receivedFeatureIds.add(featureId);

        if (!storedFeatureIds.contains(featureId)) {
            featureToggleService.create(createFeatureToggle(featureId));
            // Adding here keeps a repeated id from being created twice: ids 5, 5 give one create.
            storedFeatureIds.add(featureId);
        }
    }

    @Override
    public CrudService getService() {
        return featureToggleService;
    }

    @Override
    public void onExtractBegin() {
        storedFeatureIds = featureToggleService.retrieveAllFeatureIds();
    }

    @Override
    public void onExtractEnd() {
        // Example: stored {1, 2} and received {2, 3}; record 3 was created and added, so stored is
        // {1, 2, 3} and only 1 is deleted.
        for (Long featureId : storedFeatureIds) {
            if (!receivedFeatureIds.contains(featureId)) {
                featureToggleService.delete(createFeatureToggle(featureId));
            }
        }
    }

    /**
     * A toggle carrying only the feature id, used both to create and to delete.
     */
    private FeatureToggle createFeatureToggle(long featureId) {
        FeatureToggle featureToggle = new FeatureToggle();
        featureToggle.setFeatureId(featureId);
        return featureToggle;
    }
}
