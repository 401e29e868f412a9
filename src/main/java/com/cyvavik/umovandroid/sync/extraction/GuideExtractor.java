package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.Guide;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the routes (guides) of the agent, id and description, into a list kept for the process
 * until the guides screen takes it and clears it.
 */
public class GuideExtractor extends EntityExtractor {
    /**
     * The list is static so the guides outlive the extractor. Every access locks the class because
     * readers may be on other threads.
     */
    private static final List<Guide> guides = new ArrayList<Guide>();

    public static synchronized List<Guide> getGuides() {
        // A copy is returned, so the caller can iterate while another extraction adds guides.
        return new ArrayList<Guide>(guides);
    }

    public static synchronized void clearGuides() {
        guides.clear();
    }

    @Override
    public void extractRecord(RecordData record) {
        Guide guide = new Guide();
        guide.setId(record.getNextLong());
        guide.setDescription(record.getNextString());

        synchronized (GuideExtractor.class) {
            guides.add(guide);
        }
    }

    /**
     * A new list of guides replaces the one kept before.
     */
    @Override
    public void onExtractBegin() {
        clearGuides();
    }
}
