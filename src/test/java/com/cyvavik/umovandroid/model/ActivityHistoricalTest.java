/*
 * Checks ActivityHistorical's stored id lists without the rest of the app. Section ids are kept
 * once each, in first-insertion order, and removed one by one. Item groups are tracked per
 * section, so removing a section drops only that section's groups.
 */
package com.cyvavik.umovandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The completed sections and item groups an execution keeps in its stored lists. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHistoricalTest {

    @Test
    public void completedSectionsAndItemGroupsAreKeptOnceAndDroppedPerSection() {
        ActivityHistorical historical = new ActivityHistorical();
        historical.addCompletedSectionId(12);
        historical.addCompletedSectionId(12);
        historical.addCompletedSectionId(1);
        // The repeated 12 is ignored and order follows first insertion, so the list reads "12,1",
        // not "1,12" or "12,12,1".
        assertEquals("12,1", historical.getCompletedSectionsIdsList());
        historical.removeCompletedSectionId(12);
        assertFalse(historical.containsCompletedSectionId(12));
        assertTrue(historical.containsCompletedSectionId(1));

        historical.addCompletedItemGroupId(1, 23);
        historical.addCompletedItemGroupId(12, 3);
        // Groups are keyed by their section: removing section 1 drops group 23, while group 3
        // under section 12 stays.
        historical.removeCompletedItemGroups(1);
        assertFalse(historical.containsCompletedItemGroupId(1, 23));
        assertTrue(historical.containsCompletedItemGroupId(12, 3));
    }
}
