package com.cyvavik.umovandroid.model.sectionsandconference;

import android.view.View;

import com.cyvavik.umovandroid.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * A section on the sections and conference screen: its items with their answers, the views built
 * for it (the section card first, then one per item) and whether it and its items' answers are
 * expanded. A section without items keeps its answers under one placeholder item.
 */
public class SectionConference {

    private Section section;
    /**
     * Both lists start empty and have no setters, so callers fill them through the getters.
     */
    private List<ItemConference> itemsConferences = new ArrayList<ItemConference>();
    private List<View> views = new ArrayList<View>();
    /**
     * Set for a section with no items, whose answers then sit under the single placeholder item.
     */
    private boolean sectionWithoutItems;
    private boolean expanded;
    /**
     * Kept apart from expanded, so the section card and its items' answers open and close on their
     * own.
     */
    private boolean allItemsAnswersExpanded;

    public List<ItemConference> getItemsConferences() {
        return itemsConferences;
    }

    public Section getSection() {
        return section;
    }

    public List<View> getViews() {
        return views;
    }

    /**
     * True when some item of the section has answers.
     */
    public boolean hasSomeHistoricalFromSection() {
        // Null and empty answer lists both count as no answers, and a section with no items gives
        // false.
        for (ItemConference itemConference : itemsConferences) {
            if (itemConference.getFieldHistoricals() != null && !itemConference.getFieldHistoricals().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllItemsAnswersExpanded() {
        return allItemsAnswersExpanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSectionWithoutItems() {
        return sectionWithoutItems;
    }

    public void setAllItemsAnswersExpanded(boolean allItemsAnswersExpanded) {
        this.allItemsAnswersExpanded = allItemsAnswersExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setSectionWithoutItems(boolean sectionWithoutItems) {
        this.sectionWithoutItems = sectionWithoutItems;
    }
}
