package com.cyvavik.umovandroid.model.executionsondashboard;

/**
 * A filter of a management panel view: the kind of record (for example SERVICE_LOCAL) and the ids
 * kept.
 */
public class Filters {

    private String type;
    /**
     * The raw array is held as given, so later changes made by the caller show here.
     */
    private long[] values;

    public void setType(String type) {
        this.type = type;
    }

    public void setValues(long[] values) {
        this.values = values;
    }
}
