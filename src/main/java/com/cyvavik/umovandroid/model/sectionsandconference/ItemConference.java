package com.cyvavik.umovandroid.model.sectionsandconference;

import android.view.View;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a section on the sections and conference screen: its answers, the views built for
 * it and whether its answers are expanded.
 */
public class ItemConference {

    private Item item;
    /**
     * Null until set. SectionConference treats a null list like an empty one when looking for
     * answers.
     */
    private List<FieldHistorical> fieldHistoricals;
    /**
     * Starts empty and is never replaced. The getter returns this list, so views are added to it
     * in place.
     */
    private List<View> views = new ArrayList<View>();
    private boolean expanded;

    public List<FieldHistorical> getFieldHistoricals() {
        return fieldHistoricals;
    }

    public Item getItem() {
        return item;
    }

    public List<View> getViews() {
        return views;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFieldHistoricals(List<FieldHistorical> fieldHistoricals) {
        this.fieldHistoricals = fieldHistoricals;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
